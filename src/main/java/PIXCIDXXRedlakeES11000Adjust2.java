/*
 * Builds the capture-adjustment window for one camera unit and keeps three sets of settings in
 * step: the widgets, a clone of the camera's serial-control state, and the board's video format
 * registers. The constructor loads or creates per-unit state in the static keeper arrays and picks
 * a minimum frame time from the submodel. It then lays out trigger, resolution, AGC, preset and,
 * for some submodels, color tabs around a camera control panel. formatToCameraAndWidgets reads
 * register counts back into adjstate, while cameraToFormatAndWidgets and widgetsToCameraAndFormat
 * write them, using ratecalc to turn integration and frame rate into 16-bit counts with a
 * power-of-two scale; all three call uploadCameraToFormat at the end, except that
 * cameraToFormatAndWidgets returns earlier while the serial channel is neither open nor offline.
 * dispose writes the working copies back to the keeper, so the next window for the same unit
 * starts from them.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;

/**
 * adjstate and the inherited captadjparms refer to one object, and the inherited camstate holds
 * the camera state clone that is passed to pan_camctrl.
 */
class PIXCIDXXRedlakeES11000Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {

	// widgets...
	MuiNumInput			ni_integrationtime, ni_framerate, ni_trigerate;
	/**
	 * Both lists hold one code per item, and getMuiInput copies the selection into
	 * adjstate.triginput and adjstate.bitpack.
	 */
	MuiListInput		lst_triggerinput, lst_bitpack;
	/**
	 * Holds single shot 's' or continuous 'c' as adjstate.trigmode.
	 */
	MuiDoxInput			dox_mode;
	/**
	 * Shows ni_framerate under key 'f' or ni_trigerate under key 't'; setMuiDisable picks 't' when
	 * the trigger input is an edge.
	 */
	MuiFlip				flp_framerate;
	// ...widgets

	PIXCIDXXRedlakeES11000State	adjstate;
	/**
	 * The same object as the inherited camctrl; dispose saves its camera state and serial
	 * parameters to the keeper.
	 */
	RedlakeES11000Control	pan_camctrl;

	/**
	 * card holds the top tabs and card0 the capture sub-tabs; both are built late in the
	 * constructor, after the first getMuiInput and setMuiDisable calls, so the code that switches
	 * tabs tests them for null.
	 */
	MuiCard				card, card0;
	/**
	 * submodel selects frame-time tables, pixels per clock and the color features; model is tested
	 * with the fpga series helpers and against 14, which forces 8-bit windowing or single-tap
	 * readout.
	 */
	int					submodel, model;

	public PIXCIDXXRedlakeES11000Adjust2 (
		final MuiFrame			frame,
		final Kpxlib			kpxlib,
		final VideoImageObj		imageobj,
		final ImageVorkerVideo	imagevorker,
		final int				options,
		final int				model,
		final int				submodel,
		final String			suffix
	) {
		super (frame, kpxlib, imageobj, imagevorker, true, options | 0x10);

		// Stored before the switches below and before any conversion method reads them.
		this.submodel = submodel;
		this.model = model;
		///
		if (((options & 1) != 0) || PIXCIDXXRedlakeES11000Parms.keeper.camstate[getUnitID()] == null) {
			// Bit 0 of options discards any saved camera state. A fresh state is also made when none
			// has been saved for this unit yet.
			PIXCIDXXRedlakeES11000Parms.keeper.camstate[getUnitID()] = new RedlakeES11000State (suffix);
		}
		///
		if (((options & 1) != 0) || PIXCIDXXRedlakeES11000Parms.keeper.adjstate[getUnitID()] == null) {
			// A fresh adjust state built for this submodel; assigning it to captadjparms as well
			// lets the base panel work on the same object.
			captadjparms = adjstate = new PIXCIDXXRedlakeES11000State (submodel);
		}
		else {
			// Works on a clone, so the keeper copy stays untouched until dispose stores a new
			// clone.
			captadjparms = adjstate = (PIXCIDXXRedlakeES11000State) PIXCIDXXRedlakeES11000Parms.keeper.adjstate[getUnitID()].clone ();
		}
		///
		if ((options & 4) != 0 || PIXCIDXXRedlakeES11000Parms.keeper.rs232parm[getUnitID()] == null) {
			// Bit 2 of options resets the three serial parameter slots. Otherwise they are made only
			// when still null, so dispose can always call getClass on them.
			PIXCIDXXRedlakeES11000Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms ();
		}
		///
		if ((options & 4) != 0 || PIXCIDXXRedlakeES11000Parms.keeper.camlinkparm[getUnitID()] == null) {
			// The control built below uses this slot when imageobj is non-null and clserparm
			// otherwise.
			PIXCIDXXRedlakeES11000Parms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkCOMSerialControlParms (imageobj != null);
		}
		///
		if ((options & 4) != 0 || PIXCIDXXRedlakeES11000Parms.keeper.clserparm[getUnitID()] == null) {
			PIXCIDXXRedlakeES11000Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms ("EPX", 8);
		}
		// camstate is a working clone of the saved camera state; dispose stores the control's
		// current camera state into the keeper rather than this clone.
		camstate = (RedlakeES11000State) PIXCIDXXRedlakeES11000Parms.keeper.camstate[getUnitID()].clone ();

		// Sets the starting minimum frame time in seconds for each supported submodel, which caps
		// the frame rate at 1/minframetime, e.g. 0.400 gives 2.5 frames per second;
		// cameraToFormatAndWidgets may later replace it with a clock- and tap-dependent value. An
		// unlisted submodel disposes the half-built panel and throws IllegalArgumentException;
		// because pan_camctrl is still null, dispose skips the keeper save.
		switch (submodel){
			case 5637:
			case 5638:
			case 5650:
			case 5656:
			case 5657:
			case 5658:
			case 5660:
			case 5661:
				adjstate.minframetime = 0.400;
				break;
			case 5639:
			case 5640:
			case 5649:
			case 5654:
				adjstate.minframetime = 0.156;
				break;
			case 5641:
			case 5642:
			case 5648:
				adjstate.minframetime = 0.0776;
				break;
			case 5643:
			case 5644:
			case 5647:
			case 5651:
			case 5652:
			case 5653:
				adjstate.minframetime = 0.0735;
				break;
			case 5645:
				adjstate.minframetime = 0.1557632398753894;
				break;
			case 5646:
				adjstate.minframetime = 0.3236245954692557;
				break;
			case 5655:
			case 5659:
			case 5663:
				adjstate.minframetime = 0.400;
				break;
			default:
				dispose ();
				throw new IllegalArgumentException ();
		}
		
		// Flags these submodels so cameraToFormatAndWidgets doubles the computed video width; the
		// same set gets two pixels per clock there.
		if(submodel==5650 || submodel==5657||submodel==5660||submodel==5649||submodel==5648||submodel==5647)
				
				{adjstate.doublecamera=1;
				
				}
		
		// Flags these for four times the width, and the same set gets four pixels per clock.
		if(submodel==5653||submodel==5661||submodel==5654)
		
		{adjstate.quadcamera=1;
		
		}

		///
		camctrl = pan_camctrl = new RedlakeES11000Control (
			this,
			(RedlakeES11000State) camstate,
			(imageobj == null)?
				(SerialControlParms) PIXCIDXXRedlakeES11000Parms.keeper.clserparm[getUnitID()]:
				(SerialControlParms) PIXCIDXXRedlakeES11000Parms.keeper.camlinkparm[getUnitID()],
			suffix, "",
			(imageobj == null)?
				(SerialControl) new CamLinkCOMSerialControl ("EPX", 8):
				(SerialControl) new KxclibCamLinkCOMSerialControl (kpxlib, getUnitID ()),
			((options & 0x40) != 0)? CameraControlPanel.NOSHOWANDTELL: 0
		);
		///
		final MoiFrases	frases = new MoiFrases (getClass ());
		// May be null; the bit-pack test below then offers On without checking the FPGA level.
		final Kxcdevinfo kxcdevinfo = ((Kxclib)kpxlib).getKxcdevinfo (getUnitID ());

		///
		dox_mode = new MuiDoxInput (
			this,
			new RefIntVar (adjstate.trigmode),
				-1, true,
				131072
		);
		// 's' and 'c' are the codes that widgetsToCameraAndFormat and framemode compare
		// adjstate.trigmode against.
		dox_mode.add (frases, "Single Shot", 's', true);
		dox_mode.add (frases, "Continuous", 'c', true);
		dox_mode.fixVar ();
		dox_mode.setTip (frases,
			"In camera modes where initiation of each exposure is controlled " +
			"externally (to the camera), whether the imaging board is to " +
			"continuously generate periodic exposure pulses."
		);

		///
		lst_triggerinput = new MuiListInput (
			this,
			new RefIntVar (adjstate.triginput),
				frases, "Trigger Input", MuiStyle1.intWidth, true,
				32
		);
		// The codes 'n', '+', '-' and 'b' are mapped onto PRINC bits in widgetsToCameraAndFormat
		// and decoded back in formatToCameraAndWidgets.
		lst_triggerinput.addItem (frases, "None", 'n');
		lst_triggerinput.addItem (frases, "Rising Edge", '+');
		lst_triggerinput.addItem (frases, "Falling Edge", '-');
		lst_triggerinput.addItem (frases, "Snap Button", "Button", 'b');
		lst_triggerinput.fixVar ();
		lst_triggerinput.setTip (frases,
			"In camera modes where initiation2 of each exposure is controlled " +
			"externally (to the camera), how each single exposure is to be triggered: " +
			"By clicking Snap (no external trigger), the rising edge of an external " +
			"trigger, or the falling edge of an external trigger."
		);

		///
		lst_bitpack = new MuiListInput (
			this,
			new RefIntVar (adjstate.bitpack),
				frases, "Bit Packing", MuiStyle1.intWidth, true,
				32
		);
		// 0 and 1 are the adjstate.bitpack values; the format code packs pixels only for 1 at 10
		// or 12 bits, and resets the value to 0 at 8 bits or when the series test fails.
		lst_bitpack.addItem (frases, "Off", 0);
		// On is offered when fpgaCL2E1Series(model) holds and the device info is missing or
		// reports an fpgalevel of 2 or more.
		if (
			fpgaCL2E1Series(model) &&
			(
				kxcdevinfo == null ||
				kxcdevinfo.fpgalevel >= 2
			)
		) {
			lst_bitpack.addItem (frases, "On", 1);
		}
		if (XXAP.okObscureRD ()) {
			lst_bitpack.addItem (frases, "On", 1);
		}
		lst_bitpack.fixVar ();
		lst_bitpack.setTip (frases,
			"With a Bit Depth of 10 or 12: Select unpacked, Off, for faster " +
			"display rates and processing; select On for a smaller frame buffer, more " +
			"frame buffers in a given amount of memory, and smaller and more efficient " +
			"video to disk files."
		);

		///
		ni_integrationtime = new MuiNumInput (
			this,
			frases, "Controlled Integration", null,
			new RefDblVar (adjstate.integration),
				new MoiConstraintDblTime ((double)2 * (((double)512 / adjstate.camclock)), (double)497),
				new MoiStrDblTime (102, 3, MuiStyle1.intWidth, 7, 2, 2),
				new MoiIncDecDbl (0.1), MuiStyle1.intWidth,
			-1069481952
		);
		ni_integrationtime.setTip (frases,
			"In camera modes where the duration of each exposure is controlled " +
			"externally (to the camera) and by the imaging board, the duration " +
			"of the exposure pulses."
		);
		
		// Bounds run from 1/497 to 1/minframetime, e.g. 1/0.156 ≈ 6.41 for the 0.156 group;
		// setConstraints later replaces them with limits derived from the current registers.
		ni_framerate = new MuiNumInput (
			this,
			frases, "Controlled Frame Rate", null,
			new RefDblVar (adjstate.framerate),
				new MoiConstraintDblFreq ((double)1 / 497, (double) 1 / adjstate.minframetime),
				new MoiStrDblFreq (102, 3, MuiStyle1.intWidth, 786438,262144,262144),
				new MoiIncDecDbl (1), MuiStyle1.intWidth,
			-1069481952
		);
		ni_framerate.setTip (frases,
			"In camera modes where the initiation of each exposure is " +
			"controlled externally (to the camera) and where the imaging board is " +
			"generating periodic exposure pulses, the period, or rate, of the exposure pulses."
		);
		
		// Bound to the same adjstate.framerate as ni_framerate and given the same bounds; its
		// label, display format and step differ, and flp_framerate shows it in place of
		// ni_framerate for edge triggers.
		ni_trigerate = new MuiNumInput (
			this,
			frases, "Min. Retrigger Period", null,
			new RefDblVar (adjstate.framerate),
				new MoiConstraintDblFreq ((double)1 / 497, (double) 1 / adjstate.minframetime),
				new MoiStrDblFreq (102, 3, MuiStyle1.intWidth, 786528,64,262144),
				new MoiIncDecDbl (0.1), MuiStyle1.intWidth,
			-1069481952
		);
		ni_trigerate.setTip (frases,
			"The minimum period after application of one trigger during which any " +
			"additional triggers are ignored."
		);
		
		// These seven submodels get the white-balance panel and the sharpen and Bayer widgets; for
		// other submodels the layout and setMuiDisable skip those widgets when they are null.
		if (
			submodel == 5638 ||
			submodel == 5660 ||
			submodel == 5658 ||
			submodel == 5640 ||
			submodel == 5642 ||
			submodel == 5644 ||
			submodel == 5652
		) {
			///
			pan_whitebalance2 = new WhiteBalance2Panel (
				this,
				pan_camctrl,
				kpxlib, imageobj, imagevorker,
				PIXCIDXXRedlakeES11000Parms.keeper.wbparm[getUnitID()],
				513
			);
			addBayerSharpenWidget (frases); addBayerAlgWidget (frases);
		}

		///
		flp_framerate = new MuiFlip ();
		// The keys must match the 'f' and 't' chosen in setMuiDisable.
		flp_framerate.addFlip ('f', ni_framerate);
		flp_framerate.addFlip ('t', ni_trigerate);

		///
		pan_agc = new AGCPanel (
			this,
			this,
			(RedlakeES11000State) camstate,
			pan_camctrl,
			PIXCIDXXRedlakeES11000Parms.keeper.agcparm[getUnitID()],
			PIXCIDXXRedlakeES11000Parms.keeper.rs232parm[getUnitID()]
		);

		///
		getMuiInput (null);
		// getMuiInput(null) has just copied every widget of this class into adjstate; this sets
		// enablement from the camera state before the tab cards exist.
		setMuiDisable (camstate);

		///
		final MuiBoxN box_trigger = new MuiBoxN (frases, "Trigger", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd (
			box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, ni_integrationtime
		);
		AwtX.gridBagAdd (
			box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate
		);
		AwtX.gridBagAdd (
			box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput
		);
		AwtX.gridBagAdd (
			box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode,
			MuiStyle.getScaledVerticalInsets (50)
		);

		final MuiBoxN box_resolution = new MuiBoxN (frases, "Resolution", new GridBagLayout (), 3407872);
		// Bit packing is listed when the series test or okObscureRD passes, the same test the
		// format code applies before honoring adjstate.bitpack.
		if (fpgaCL2E1Series(model) || XXAP.okObscureRD ()) {
			AwtX.gridBagAdd (
				box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack
			);
		}
		if (ni_sharpen != null) {
			AwtX.gridBagAdd (
				box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen
			);
		}
		if (lst_bayeralg != null) {
			AwtX.gridBagAdd (
				box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg
			);
		}
		// The AOI buttons come from the base panel and are stretched horizontally to the column
		// width.
		AwtX.gridBagAdd (
			box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
			MuiStyle.getScaledVerticalInsets ()
		);
		AwtX.gridBagAdd (
			box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub
		);

		///
		card0 = new MuiCard (393216);
		card0.addCard (frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard (frases, "Res", "Capt Res", box_resolution);
		card0.addCard (frases, "Trig", "Capt Trig", box_trigger);

		///
		card = new MuiCard (1310720);
		// "Capt" is the name setMuiDisable selects before it picks the trigger sub-tab.
		card.addCard (frases, "Capt", new MuiBox1 (frases, 
			"Capture",
			new MuiBorderPanel (null, null, card0, null, box_live)));
		card.addCard (frases, "Agc", new MuiBox1 (frases,
			"Auto Gain & Exposure Control",
			pan_agc));
		card.addCard (frases, "Preset", pan_saved);
		if (
			submodel == 5638 ||
			submodel == 5660 ||
			submodel == 5658 ||
			submodel == 5640 ||
			submodel == 5642 ||
			submodel == 5644 ||
			submodel == 5652
		) {
			///
			pan_whitebalance2 = new WhiteBalance2Panel (
				this,
				pan_camctrl,
				kpxlib, imageobj, imagevorker,
				PIXCIDXXRedlakeES11000Parms.keeper.wbparm[getUnitID()],
				513
			);
			// The color tab exists only for the same seven submodels.
			card.addCard (frases, "Clr", "Color", new MuiBox1 (frases, "Color & White Balance", pan_whitebalance2));
		}

		///
		swingSetLayout (new BorderLayout ());
		// The camera control panel sits on the right, titled with the caller's suffix.
		swingAdd (BorderLayout.EAST, new MuiBox1 (suffix, pan_camctrl));
		// With no image object the title is the board name; otherwise it is the configured model
		// name for the image's unit.
		swingAdd (BorderLayout.CENTER, new MuiBox1 (
			(imageobj == null)? kpxlib.getBoardName (): kpxlib.modelName (kpxlib.getConfModel (imageobj.getUnitID ()), true),
			card
		));
		pack ();
		setVisible (true);

		///
		super.setHooks ();
	}
	/**
	 * Saves the working states back to the keeper for this unit, then disposes the children; the
	 * save is skipped when pan_camctrl was never built, as after an unknown submodel.
	 */
	public void dispose () {
		if (pan_camctrl != null) {
			try {
				// A camera state of another class is ignored, and the keeper keeps its earlier
				// entry.
				PIXCIDXXRedlakeES11000Parms.keeper.camstate[getUnitID()] = (RedlakeES11000State) pan_camctrl.getCameraState ();
			} catch (final ClassCastException e) {
			}
			// The control's serial parameters are stored into whichever of the three slots holds
			// an object of the same class; the constructor fills all three before pan_camctrl is
			// built, so these comparisons have objects to compare.
			if (pan_camctrl.getRS232Parms().getClass().getName ().equals (PIXCIDXXRedlakeES11000Parms.keeper.rs232parm[getUnitID()].getClass().getName ())) {
				PIXCIDXXRedlakeES11000Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms ();
			}
			if (pan_camctrl.getRS232Parms().getClass().getName ().equals (PIXCIDXXRedlakeES11000Parms.keeper.camlinkparm[getUnitID()].getClass().getName ())) {
				PIXCIDXXRedlakeES11000Parms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms ();
			}
			if (pan_camctrl.getRS232Parms().getClass().getName ().equals (PIXCIDXXRedlakeES11000Parms.keeper.clserparm[getUnitID()].getClass().getName ())) {
				PIXCIDXXRedlakeES11000Parms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms ();
			}
			// Stores a clone, so later edits to this panel's adjstate do not reach the keeper.
			PIXCIDXXRedlakeES11000Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXRedlakeES11000State) this.adjstate.clone();
		}
		// Disposed only after its state and parameters have been read above.
		if (pan_camctrl != null) {
			pan_camctrl.dispose ();
		}
		// Copies of the color and AGC parameters replace the keeper entries.
		if (pan_whitebalance2 != null) {
			PIXCIDXXRedlakeES11000Parms.keeper.wbparm[getUnitID()] =
				
					pan_whitebalance2.getParmsCopy ();
		}
		if (pan_agc != null) {
			PIXCIDXXRedlakeES11000Parms.keeper.agcparm[getUnitID()] =
				(PIXCIDXXRedlakeES11000AGCParms)
					pan_agc.getParmsCopy ();
		}
		super.dispose ();
	}
	
	/**
	 * Static, so callers can learn the panel type without building one.
	 */
	public static int getAdjustPanelType (
	) {
		return TYPECAMERACUSTOM;
	}


	////////
	// MuiInputee...
	// widgets -> CamState
	void getMuiInput (
		final Object	m
	) {
		// The two rate widgets share adjstate.framerate, so only the widget that fired supplies
		// it; with m null both are read, and ni_trigerate, read last, wins.
		adjstate.integration	= ((RefDbl) ni_integrationtime.getTheVar ()).get ();
		adjstate.triginput		= lst_triggerinput.getTheVar ().get ();
		adjstate.bitpack		= lst_bitpack.getTheVar ().get ();
		adjstate.trigmode			= dox_mode.getTheVar ().get ();
		if (m == null || m == ni_framerate) {
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar ()).get ();
		}
		if (m == null || m == ni_trigerate) {
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar ()).get ();
		}
		// The base class then reads its own widgets.
		super.getMuiInput (m);
	}
	void setMuiInput (
	) {
		// Pushes adjstate back into the widgets; both rate widgets get the one shared frame rate.
		ni_integrationtime.updateVar (adjstate.integration);
		ni_framerate.updateVar (adjstate.framerate);
		ni_trigerate.updateVar (adjstate.framerate);
		lst_triggerinput.updateVar (adjstate.triginput);
		lst_bitpack.updateVar (adjstate.bitpack);
		dox_mode.updateVar (adjstate.trigmode);
		super.setMuiInput ();
	}
	/**
	 * Enables each widget from the camera's trigger mode and source and from the current trigger
	 * selections, and switches to the trigger tab when one becomes active.
	 */
	void setMuiDisable (
		final CameraState		camstate,
		final Kpxvidstate		vidstate
	) {
		final RedlakeES11000State state = (RedlakeES11000State) camstate;

		if (ni_sharpen != null) {
			// The sharpen and Bayer widgets are active only when pixhints[0] is 33, the value
			// formatToCameraAndWidgets reads as muxData 1.
			ni_sharpen.setActive (vidstate.vidformat.dat.pixhints[0] == 33, 0);
		}
		if (lst_bayeralg != null) {
			lst_bayeralg.setActive (vidstate.vidformat.dat.pixhints[0] == 33, 0);
		}

		///
		lst_bitpack.setActive ( state.bitDepth != 8, 0);

		///
		final boolean integrationWasActive = ni_integrationtime.getActive ();
		// Enablement is recorded before the updates below and compared afterwards to spot a widget
		// that has just turned on.
		final boolean framerateWasActive = ni_framerate.getActive ();
		final boolean triggerinputWasActive = lst_triggerinput.getActive ();
		final boolean modeWasActive = dox_mode.getActive ();
		final boolean trigerateWasActive = ni_trigerate.getActive ();

		///
		ni_integrationtime.setActive (
(state.triggerMode== IntX.CC ('t','l')&& 
			 
			state.triggerSource== 'c')  , 0);
		// The frame rate is editable only outside the CC('f','r') and CC('i','p') modes, with
		// source 'c', continuous mode and trigger input 'n'.
		ni_framerate.setActive (

	(state.triggerMode!= IntX.CC ('f','r')&& 
			state.triggerMode!= IntX.CC ('i','p')&&
			adjstate.trigmode == 'c' &&
		 state.triggerSource== 'c') && (adjstate.triginput == 'n')
 
			,0);
		///
		lst_triggerinput.setActive ( 
			 (state.triggerMode!= IntX.CC ('f','r')&& 
				  state.triggerMode!= IntX.CC ('i','p')) &&   
				  state.triggerSource== 'c' 
 ,0);
		///
		dox_mode.setActive ( 

			 (state.triggerMode!= IntX.CC ('f','r')&& 
			 state.triggerMode!= IntX.CC ('i','p')) && 
			  state.triggerSource== 'c' 

					 ,  0);
		///
		ni_trigerate.setActive (
				
					(adjstate.triginput == '+') ||
					(adjstate.triginput == '-')
					
					, 0);
		///
		flp_framerate.setFlip (
			(
					(adjstate.triginput != '+') &&
					(adjstate.triginput != '-')
			)?
				'f':
				't'
		);

		// switch to the trigger tab when a trigger widget has just become active
		if (
			!integrationWasActive && ni_integrationtime.getActive () || 
			!framerateWasActive && ni_framerate.getActive () ||
			!triggerinputWasActive && lst_triggerinput.getActive () ||
			!modeWasActive && dox_mode.getActive () ||
			!trigerateWasActive && ni_trigerate.getActive ()
		) {
			// An IllegalArgumentException from setCard is ignored, so the rest of the update still
			// runs.
			try {
				if (card != null && card0 != null) {
					card.setCard ("Capt");
					card0.setCard ("Trig");
				}
			} catch (final IllegalArgumentException e) {
			}
		}

		///
		if (pan_agc != null) {
			// AGC can be used only while the serial channel is open or offline.
			pan_agc.setActive (pan_camctrl.isChannelOpenOrOffline ());
		}
	

		super.setMuiDisable (camstate, vidstate);
	}
	/**
	 * Recomputes the rate widgets' limits from the current registers and clamps adjstate.framerate
	 * into them.
	 */
	void setConstraints (
		final CameraState			camstate,
		final Kpxvidstate			vidstate
	) {
		final RedlakeES11000State state = (RedlakeES11000State) camstate;
		// The lowest rate uses the current exposure count plus the largest gap ratecalc can
		// encode.
		final double newframerate_min = minfps (vidstate);
		// e.g. a minframetime of 0.0735 gives about 13.6 frames per second.
		final double newframerate_max = (double)1 / adjstate.minframetime;
		ni_framerate.setConstraintsAndFix (
			new MoiConstraintDblFreq (newframerate_min, newframerate_max)
		);
		ni_trigerate.setConstraintsAndFix (
			new MoiConstraintDblFreq (newframerate_min, newframerate_max)
		);
		// e.g. a rate of 20 with that maximum is clamped to 13.6, and a rate below the minimum is
		// raised to it.
		adjstate.framerate = Math.min (newframerate_max, Math.max (newframerate_min, adjstate.framerate));
	}
	/**
	 * Reads the board's current format registers back into the camera state and adjstate, the
	 * reverse of ratecalc and of the PRINC encoding in widgetsToCameraAndFormat.
	 */
	void formatToCameraAndWidgets (
		final CameraState		camstate,
		final Kpxvidstate		vidstate
	) {
		final RedlakeES11000State state = (RedlakeES11000State) camstate;
		// For the color submodels muxData follows the format: 1 when pixhints[0] is 33, and 0
		// otherwise.
		switch(submodel){
			case 5638: 
			case 5640: 
			case 5642: 
			case 5644: 
			case 5652: 
			case 5658: 
			case 5660: 

				if ((vidstate.vidformat.dat.pixhints[0]==33)){
					state.muxData = 1;
				}
				if ((vidstate.vidformat.dat.pixhints[0]!=33)){
					state.muxData = 0;
				}
				break;
		}
	
			// A nonzero bitWindDope[1] makes bitDepth follow the format's pixbits, with bitPos =
			// max(0, dope − 8), e.g. a dope of 12 gives 4 and 8 gives 0; with windowing on this
			// happens when the depth differs from pixbits, and with it off windowing is switched
			// on when the dope differs from pixbits.
			if (IntX.round(state.bitWindDope[1]) != 0) {
				if (state.bitWindowing==1) {
					if(state.bitDepth!=vidstate.vidformat.dat.pixbits[0][0][0]) {
						state.bitDepth = vidstate.vidformat.dat.pixbits[0][0][0];
						state.bitPos= Math.max (0,(IntX.round(state.bitWindDope[1])) - 8);
					}
				}
				else {
					if (IntX.round(state.bitWindDope[1]) != vidstate.vidformat.dat.pixbits[0][0][0]) {
						state.bitWindowing=1;
						state.bitDepth= vidstate.vidformat.dat.pixbits[0][0][0];
						state.bitPos= Math.max (0,(IntX.round(state.bitWindDope[1])) - 8);
					}
				}
				}
		{
			final double clkFreq = state.clkFreq; // MHz
			double headExposure = state.headExposure[0];
			// muxHead values 1 to 4 pick that head's exposure; larger values keep headExposure[0].
			final int head = state.muxHead - 1;
			if (head < 4) {
				headExposure = state.headExposure[head];
			}
			// One register count lasts 1024 pixel clocks: clocks is clkFreq in MHz times 1e6 times
			// the tap count, so 40 MHz with 2 taps gives 8e7 clocks and a period of 1.28e-5 s;
			// with zero clocks the fixed 5.12e-5 s is used.
			final double clocks = clkFreq*1E+006*state.tapReadout;
			double period = 5.12e-05;
			if (clocks != 0) {
				period = (double)1024/clocks;
			}
			// Masking to 16 bits reads the short registers as unsigned, undoing the short cast in
			// ratecalc.
			final int exsync = (0x00FFFF & ((int)vidstate.xcdxxformat.exsync));
			final int prin = (0x00FFFF & ((int)vidstate.xcdxxformat.prin));
			// PRINC bits 7 to 9 hold the power-of-two scale, 0 to 7.
			final int increment = (0x000380 & vidstate.xcdxxformat.PRINC) >> 7;
			
			// Integration in ms, e.g. exsync 1000, a period of 1.28e-5 s and scale 0 give 12.8 ms.
			adjstate.integration = (exsync*period*(java.lang.Math.pow (2, increment)))*1000;
			// The frame period is the exposure plus the prin gap at the same scale; adding prin
			// 2000 to the example gives 1/(3000 × 1.28e-5) ≈ 26 frames per second.
			adjstate.framerate = 1/(((exsync*period*(java.lang.Math.pow (2, increment)))) + ((prin*period*(java.lang.Math.pow (2, increment)))));
			///
			if (state.triggerMode==IntX.CC ('t','p'))
			{adjstate.integration = headExposure;
			 }
		
			///
			if (
				(state.triggerMode== IntX.CC ('f','r'))||
				(state.triggerMode== IntX.CC ('i','p'))

			) {
				// In the CC('f','r') and CC('i','p') modes integration takes the head exposure
				// instead of the counts; the PRINC switch below still sets the trigger input
				// afterwards.
				adjstate.integration = headExposure;
				adjstate.triginput = 'n';
			}
			
			
			///
			switch (vidstate.xcdxxformat.PRINC & 0x13) {
				// Decodes PRINC bits 0, 1 and 4 into trigger and mode. The edge triggers set bit 1
				// too, unless the 'td' mode clears it, so 1 and 3, and 17 and 19, decode alike.
				case 0:
				case 16:
					adjstate.triginput = 'b';
					adjstate.trigmode = 's';
					break;
				case 1:
				case 3:
					adjstate.triginput = '+';
					adjstate.trigmode = 's';
					break;
				case 2:
				case 18:
					adjstate.triginput = 'n';
					adjstate.trigmode = 'c';
					break;
				case 17:
				case 19:
					adjstate.triginput = '-';
					adjstate.trigmode = 's';
					break;
			}
			
		}
		{
			// framemode runs once the new framerate and trigmode are known, and the base
			// conversion follows before the upload.
			framemode (vidstate);
			super.formatToCameraAndWidgets (camstate, vidstate);
		}///
		uploadCameraToFormat (camstate, vidstate);
	}
	/**
	 * Writes the camera state into the video format: color multiplexing, sizes, bit depth, pixels
	 * per clock, trigger polarity and the exposure counts.
	 */
	void cameraToFormatAndWidgets (
		final CameraState		camstate,
		final Kpxvidstate		vidstate
	) {
		// camstate -> adjustable format & widgets
		final RedlakeES11000State	state = (RedlakeES11000State) camstate;
		
		// Cleared first, so only the color branches below set them.
		vidstate.vidformat.is.pixiesperclock = 0;
		vidstate.vidformat.camlinkconfig = 0;
		
		switch(submodel){
			case 5638: 
			case 5640: 
			case 5642: 
			case 5644: 
			case 5652: 
			case 5658: 
			case 5660: 
				// For the color submodels muxData 1 selects pixhints 33, and muxData 0 turns a 33
				// into 36.
				if ((state.muxData == 1)&&(vidstate.vidformat.dat.pixhints [0]!=33)) {
					vidstate.vidformat.dat.pixhints [0]=33;
				}
				if (state.muxData == 0) {
					if ((vidstate.vidformat.dat.pixhints [0]==33)) {
						vidstate.vidformat.dat.pixhints [0]=36;
					}
					
					// model 14 forces 8-bit windowing with bitPos = max(0, dope − 8); other models
					// set pixiesperclock to 4 and, above 8 bits, a fixed camlinkconfig.
					if(model==14 ) {
						state.bitDepth=8;
						state.bitWindowing=1;
						state.bitPos=Math.max (0,(IntX.round(state.bitWindDope[1])) - 8);
							
						}
					
					else{
						vidstate.vidformat.is.pixiesperclock=4;
						if(state.bitDepth!=8)	{
							vidstate.vidformat.camlinkconfig= 16945;
							
						}
					}
				}
				break;
			
		}
		
	
		// Without an open or offline channel the method returns here, leaving the rest of the
		// format, minframetime and the upload as they were.
		if	(!(pan_camctrl.isChannelOpenOrOffline())) return;
		///
		switch (this.submodel) {
		case 5637:
		case 5638:
		case 5650:
		case 5656:
		case 5657:
		case 5658:
		case 5660:
		case 5661:
			// minframetime is recomputed from clkSpeed and tapReadout, replacing the constructor's
			// value; two taps roughly halve it, e.g. 0.405 becomes 0.221.
			adjstate.minframetime = 0.405;
			if (state.tapReadout == 2) {
				adjstate.minframetime = 0.221;
			}
			break;
		case 5639:
		case 5640:
		case 5649:
		case 5654:
			if (state.clkSpeed == 1) {
				adjstate.minframetime = 0.161;
				if (state.tapReadout == 2) {
					adjstate.minframetime = 0.08940000000000001;
				}
			}
			else {
				adjstate.minframetime = 0.128;
				if (state.tapReadout == 2) {
					adjstate.minframetime = 0.0717;
				}
			}
			break;
		case 5641:
		case 5642:
		case 5648:
			if (state.clkSpeed == 1) {
				adjstate.minframetime = 0.0826;
				if (state.tapReadout == 2) {
					adjstate.minframetime = 0.047;
				}
			}
			else {
				adjstate.minframetime = 0.066;
				if (state.tapReadout == 2) {
					adjstate.minframetime = 0.0382;
				}
			}
			break;
		case 5643:
		case 5644:
		case 5647:
		case 5651:
		case 5652:
		case 5653:
			if (state.clkSpeed == 1) {
				adjstate.minframetime = 0.0785;
				if (state.tapReadout == 2) {
					adjstate.minframetime = 0.046;
				}
			}
			else {
				adjstate.minframetime = 0.063;
				if (state.tapReadout == 2) {
					adjstate.minframetime = 0.037399999999999996;
				}
			}
			break;
		case 5645:
			adjstate.minframetime = 0.1607632398753894;
			break;
		case 5646:
			adjstate.minframetime = 0.3286245954692557;
			break;
		case 5655:
		case 5659:
		case 5663:
			adjstate.minframetime = 0.405;
			if (state.tapReadout == 2) {
				adjstate.minframetime = 0.221;
			}
			break;
		}

		// Uses the same muxHead rule as formatToCameraAndWidgets.
		double headExposure = state.headExposure[0];
		final int head = state.muxHead - 1;
		if (head < 4) {
			headExposure = state.headExposure[head];
		}
		
		// Binning 0x0101 puts 1 in both nibbles, so these series keep full size.
		if (fpgaD2XCL1Series(model)) state.headBinning[0] = 0x0101;
		///
		vidstate.vidformat.yviddim[1] = state.headVSize[0]/((state.headBinning[0]&0x00000f)>>0);
		// Width divides headHSize by the horizontal binning in bits 8–11, and height uses bits
		// 0–3; e.g. 4000 with binning 0x0202 gives 2000.
		vidstate.vidformat.xviddim[1] = state.headHSize[0]/((state.headBinning[0]&0x000f00)>>8);
		vidstate.vidformat.pixelheight[0] =
		vidstate.vidformat.pixelwidth [0] = 1;
		vidstate.vidformat.pixelheight[1] =
		vidstate.vidformat.pixelwidth [1] = 1;
		//
		vidstate.vidformat.pixelheight[0] = (state.headBinning[0]&0x00000f)>>0;
		// Pixel aspect becomes the binning factors, after both rows were first reset to 1.
		vidstate.vidformat.pixelwidth [0] = (state.headBinning[0]&0x000f00)>>8;
		
		// e.g. 4000 wide with binning 2 becomes (2 × 4000)/2 = 4000 for the double flag, or 8000
		// for the quad flag below.
		if (adjstate.doublecamera==1){
			vidstate.vidformat.xviddim[1] = (2*state.headHSize[0])/((state.headBinning[0]&0x000f00)>>8);
			
		}
		if (adjstate.quadcamera==1){
			vidstate.vidformat.xviddim[1] = (4*state.headHSize[0])/((state.headBinning[0]&0x000f00)>>8);
			
		}
		

		// Both pixbits entries follow the camera bit depth.
		vidstate.vidformat.dat.pixbits[0][0][0] = state.bitDepth;
		vidstate.vidformat.dat.pixbits[0][0][1] = state.bitDepth;

		///
		switch (state.bitDepth) {
		// At 8 bits adjstate.bitpack is reset to 0, matching the bit-pack widget being disabled at
		// that depth.
		case 8: 
				vidstate.vidformat.dat.pixmems[0] = 0x0001;
				vidstate.vidformat.xviddim[3] = 4;
				vidstate.vidformat.xdatdim[3] = 4;
				adjstate.bitpack = 0;
	
				break;
		case 10: 
		case 12: 
			vidstate.vidformat.dat.pixmems[0] = 0x0802;
			vidstate.vidformat.xviddim[3] = 2;
			vidstate.vidformat.xdatdim[3] = 2;
			
			// model 14 is forced to single-tap readout at 10 or 12 bits, which feeds the
			// pixels-per-clock switch below.
			if(model==14){
				state.tapReadout =1;}
				
			// Packing is used only for bitpack 1 when the series or okObscureRD test passes;
			// otherwise bitpack is reset to 0. Depths other than 8, 10 and 12 leave these fields
			// unchanged.
			if ((fpgaCL2E1Series(model))||(XXAP.okObscureRD ())) {
				if (adjstate.bitpack== 1 && state.bitDepth == 10) {
					vidstate.vidformat.dat.pixmems[0] = 0x1005;
					vidstate.vidformat.xviddim[3] = 2;
					vidstate.vidformat.xdatdim[3] = 2;
				}
				else if (adjstate.bitpack== 1 && state.bitDepth == 12) {
					vidstate.vidformat.dat.pixmems[0] = 0x1003;
					vidstate.vidformat.xviddim[3] = 2;
					vidstate.vidformat.xdatdim[3] = 2;
				}
				else {
					vidstate.vidformat.dat.pixmems[0] = 0x0002;
					vidstate.vidformat.xviddim[3] = 2;
					vidstate.vidformat.xdatdim[3] = 2;
					adjstate.bitpack = 0;
				}
			}
			else {
				vidstate.vidformat.dat.pixmems[0] = 0x0802;
				vidstate.vidformat.xviddim[3] = 2;
				vidstate.vidformat.xdatdim[3] = 2;
				adjstate.bitpack = 0;
			}
		}
		
		//
		switch (state.tapReadout) {
		// Two taps give 2 pixels per clock only when camlinkClass is 2; other tap counts leave the
		// value as it was.
		case 1:
			vidstate.vidformat.is.pixelsperclock = 1;
			break;
		case 2:
			vidstate.vidformat.is.pixelsperclock = 1;
			if (state.camlinkClass == 2) {
				vidstate.vidformat.is.pixelsperclock = 2;
			}
			break;
		}
		
		// The double- and quad-width submodels flagged in the constructor override this with 2 and
		// 4.
		switch(submodel){
			case 5647: 
			case 5648: 
			case 5649: 
			case 5650: 
			case 5657: 
			case 5660: 

				vidstate.vidformat.is.pixelsperclock= 2;
			break;
			
			case 5653: 
			case 5654: 
			case 5661: 
			
				vidstate.vidformat.is.pixelsperclock= 4;
				break;	
		
		}
			
		////
		vidstate.xcdxxformat.PRINC |=  4;		//always set
		// Bit 2 of PRINC is set for every polarity except '+'.
		if (state.triggerPolarity=='+' ) {
			vidstate.xcdxxformat.PRINC &=  ~4;	//clear to set opposite
		}

		// synthesized constant values
		vidstate.vidformat.is.framespertrigger		= 1;

		// In CC('t','p') mode integration shows the head exposure.
		if (state.triggerMode== IntX.CC ('t','p') ) {
			adjstate.integration = headExposure;
		}
		
		// CC('t','d') takes two frames per trigger, forces single shot and clears the bit that
		// continuous mode sets.
		if (state.triggerMode== IntX.CC ('t','d') ) {
			vidstate.vidformat.is.framespertrigger = 2;
			adjstate.trigmode = 's';	
			vidstate.xcdxxformat.PRINC &=  ~2;
		} 

		////
		if (
		state.triggerMode==IntX.CC ('f','r')||
		state.triggerMode==IntX.CC ('i','p')  ||
		(state.triggerSource!= 'c' ) 

		
		) {
			// In the CC('f','r') and CC('i','p') modes, or with a source other than 'c', the board
			// gets single shot, no trigger input, cleared bits 0 and 1 and counts of 1; otherwise
			// ratecalc derives the counts from adjstate.
			adjstate.trigmode = 's';
			adjstate.triginput = 'n' ;		
			vidstate.xcdxxformat.PRINC &=  ~1;
			vidstate.xcdxxformat.PRINC &=  ~2;
			vidstate.xcdxxformat.exsync = 1;
			vidstate.xcdxxformat.prin = 1;
		} 
		else {
			ratecalc (state, vidstate);
		}
		////
		vidstate.xcdxxformat.PRINC &=  ~0x40;
		// framemode sees the final PRINC, with bit 6 cleared just before.
		framemode (vidstate);
		// ...camstate -> adjustable format & widgets

		///
		vidstate.vidimage.bp.arg[1] = 0;
		// bp.arg[1] is cleared above; configuration 1 or 2 then sets it per group of color
		// submodels, and other cases keep 0.
		if  ((state.camCrntConfiguration) == 1) {
			
			final int index = 1;
				switch (submodel){
					case 5638: 
					case 5658: 
					case 5660: 

					vidstate.vidimage.bp.arg[index] = 3;
					break;
			
				
				case 5640:
				case 5642:
				case 5644:
				case 5652:
					vidstate.vidimage.bp.arg[index] = 1;
					break;	
				}
		}
		if  ((state.camCrntConfiguration) == 2) {
			
			final int index = 1;
				switch (submodel){
					case 5638: 
					case 5658: 
					case 5660: 

					vidstate.vidimage.bp.arg[index] = 2;
					break;
			
				
				case 5640:
				case 5642:
				case 5644:
				case 5652:
					vidstate.vidimage.bp.arg[index] = 0;
					break;	
				}
		}
		///
		super.cameraToFormatAndWidgets (camstate, vidstate);
		// Copies the control's byte stream into the format after the base conversion.
		uploadCameraToFormat (camstate, vidstate);
	}
	/**
	 * Rebuilds PRINC from zero out of the widget values after widget event m, then recomputes the
	 * counts, the frame mode and the upload.
	 */
	void widgetsToCameraAndFormat (
		final CameraState		camstate,
		final Kpxvidstate		vidstate,
		final Object	m
	) {
		final RedlakeES11000State state = (RedlakeES11000State) camstate;
		/////
		vidstate.xcdxxformat.PRINC = 0;
		vidstate.xcdxxformat.EXSYNC = 0;
		/////
		vidstate.xcdxxformat.PRINC |=  4;			//always set
	
		if (state.triggerPolarity==
			'+'
			) {
			vidstate.xcdxxformat.PRINC &=  ~4;	//clear to set opposite
		}
		
		// Bit 3 is set on every widget-driven rebuild.
		vidstate.xcdxxformat.PRINC |= 8;	//always set
		
		////
		// choosing a trigger input forces single shot
		if (m == lst_triggerinput && pxlib != null && adjstate.triginput != 'n') {
				
			adjstate.trigmode = 's';
		}
		
		// choosing continuous mode clears the trigger input
		if (m == dox_mode && pxlib != null && adjstate.trigmode == 'c') {
			
			adjstate.triginput = 'n';
		}
		
		////
		if (adjstate.trigmode == 'c') {
			// Continuous mode sets bit 1; the trigger switch below can add or clear bits.
			vidstate.xcdxxformat.PRINC |=  2;
		} // ON

		// Editing the integration resets the rate to the maximum 1/minframetime, so ratecalc then
		// uses the shortest allowed gap; e.g. 1/0.156 ≈ 6.41.
		if (m == ni_integrationtime)	{
				adjstate.framerate = 1/adjstate.minframetime;
		
		}
			
		////
		switch (adjstate.triginput) {
			// '+' sets bits 0 and 1 and clears bit 4, giving 3; '-' also sets bit 4, giving 19;
			// 'b' clears bits 0 and 1; 'n' clears only bit 0, so continuous mode leaves 2. These
			// are the values formatToCameraAndWidgets decodes.
			case '+':
				vidstate.xcdxxformat.PRINC |=  2;
				vidstate.xcdxxformat.PRINC |=  1;
				vidstate.xcdxxformat.PRINC &= ~0x10;
				break;
			case '-':
				vidstate.xcdxxformat.PRINC |=  2;
				vidstate.xcdxxformat.PRINC |=  1;
				vidstate.xcdxxformat.PRINC |=  0x10;
				break;
			case 'b':
				vidstate.xcdxxformat.PRINC &= ~1;
				vidstate.xcdxxformat.PRINC &= ~2;
				break;
			case 'n':
				vidstate.xcdxxformat.PRINC &= ~1;
				break;
		}
		
		//
		switch (state.bitDepth) {
		// The same bit-depth handling as in cameraToFormatAndWidgets, so widget edits of bitpack
		// take effect.
		case 8: 
				vidstate.vidformat.dat.pixmems[0] = 0x0001;
				vidstate.vidformat.xviddim[3] = 4;
				vidstate.vidformat.xdatdim[3] = 4;
				adjstate.bitpack = 0;
				break;
		case 10: 
		case 12: 
			vidstate.vidformat.dat.pixmems[0] = 0x0802;
			vidstate.vidformat.xviddim[3] = 2;
			vidstate.vidformat.xdatdim[3] = 2;
			
			if(model==14)
			{state.tapReadout = 1;
		
			}
			
			if ((fpgaCL2E1Series(model))||(XXAP.okObscureRD ())) {
				if (adjstate.bitpack== 1 && state.bitDepth == 10) {
					vidstate.vidformat.dat.pixmems[0] = 0x1005;
					vidstate.vidformat.xviddim[3] = 2;
					vidstate.vidformat.xdatdim[3] = 2;
				}
				else if (adjstate.bitpack== 1 && state.bitDepth == 12) {
					vidstate.vidformat.dat.pixmems[0] = 0x1003;
					vidstate.vidformat.xviddim[3] = 2;
					vidstate.vidformat.xdatdim[3] = 2;
				}
				else {
					vidstate.vidformat.dat.pixmems[0] = 0x0002;
					vidstate.vidformat.xviddim[3] = 2;
					vidstate.vidformat.xdatdim[3] = 2;
					adjstate.bitpack = 0;
				}
			}
			else {
				vidstate.vidformat.dat.pixmems[0] = 0x0802;
				vidstate.vidformat.xviddim[3] = 2;
				vidstate.vidformat.xdatdim[3] = 2;
				adjstate.bitpack = 0;
			}
		}


		////
		this.ratecalc (state, vidstate);
		////
		framemode (vidstate);
		super.widgetsToCameraAndFormat (camstate, vidstate, m);
		uploadCameraToFormat (camstate, vidstate);
	}
	
	/**
	 * Turns adjstate.integration in ms and adjstate.framerate into exsync and prin counts with a
	 * shared power-of-two scale, the inverse of formatToCameraAndWidgets.
	 */
	private void ratecalc (
		final CameraState		camstate,
		final Kpxvidstate		vidstate
	) {
		final RedlakeES11000State state = (RedlakeES11000State) camstate;
		///
		vidstate.xcdxxformat.prin = 0;
		vidstate.xcdxxformat.exsync = 0;

		//// constants
		{
			final double clkFreq = state.clkFreq; // MHz
			final double headExposure = (state.muxHead-1>=4? state.headExposure[0]: state.headExposure[state.muxHead-1]);
			// Uses the same period as formatToCameraAndWidgets: 1024 clocks per count.
			final double clocks = clkFreq*1E+006*state.tapReadout;
			double period = 5.12e-05;
			if (clocks != 0) {
				period = (double)1024/clocks;
			}
		
			final double integ = adjstate.integration/1000;
			// The gap is the frame period minus the exposure, at least 0 and, outside CC('t','o')
			// mode, at least minframetime; e.g. a rate of 10 with 20 ms gives 0.08 s, which stays
			// above 0.0735.
			double notIntegDeltaMin = Math.max (0, 1/adjstate.framerate - integ);
		
			
			if (state.triggerMode != IntX.CC ('t','o')) {
				notIntegDeltaMin = Math.max (adjstate.minframetime, notIntegDeltaMin);
			}
		
		////
			double exsyncCount = integ/period;
			// With a 1.28e-5 s period that example gives 1562.5 and 6250 counts, which fit at
			// scale 0; a 2 s exposure gives 156250 counts and needs two halvings, scale 2 and
			// 39062.5.
			double prinCount = (notIntegDeltaMin)/period;
			int scale = 0;
			// halve both counts until each fits in 16 bits
			while (scale < 7 && !((int) exsyncCount <= 0xFFFF & (int) prinCount <= 0xFFFF)) {
				exsyncCount /= 2;
				prinCount /= 2;
				scale++;
			}
			// At scale 7, counts that are still too large are clamped to 0xFFFF.
			if (scale >= 7) { scale = 7; exsyncCount = Math.min (0xFFFF, exsyncCount); prinCount = Math.min (0xFFFF, prinCount); }
		//
			if (adjstate.triginput != 'n') {
				// With a trigger input the gap count drops to 1.
				prinCount = 1;
			}
			// Both counts are at least 1, so a zero exposure still yields one count.
			exsyncCount = Math.max (1, exsyncCount);
			prinCount = Math.max (1, prinCount);
		////
			vidstate.xcdxxformat.PRINC &= ~0x380;
			// The scale goes into PRINC bits 7–9, where formatToCameraAndWidgets and minfps read
			// it.
			vidstate.xcdxxformat.PRINC |= (scale << 7);
			// Counts are truncated, and values above 0x7FFF become negative shorts that the 0xFFFF
			// mask on reading restores.
			vidstate.xcdxxformat.exsync = (short) ((int) exsyncCount);
			vidstate.xcdxxformat.prin = (short) ((int) prinCount);
		}////
	
	}
	/**
	 * Finds the lowest reachable frame rate from the inherited camstate and the current registers.
	 */
	private double minfps (final Kpxvidstate vidstate) {
		{
			final RedlakeES11000State state = (RedlakeES11000State) camstate;
			final double clkfreq = state.clkFreq;
			final double headExposure = (state.muxHead-1>=4? state.headExposure[0]: state.headExposure[state.muxHead-1]);
			final double clocks = clkfreq*1E+006*state.tapReadout;
			double period = 5.12e-05;
			if (clocks != 0) {
				period = (double)1024/clocks;
			}
		
			final int exsync = (0x00FFFF & ((int) vidstate.xcdxxformat.exsync));
			// e.g. exsync 1000, scale 0 and a 1.28e-5 s period give 1/(0.0128 + 65535 × 1.28e-5 ×
			// 128) ≈ 1/107.4 ≈ 0.0093 frames per second.
			final int increment = (0x000380 & vidstate.xcdxxformat.PRINC) >> 7;
	
			// slowest rate: current exposure plus the largest possible inter-exposure period
			return (double)1/((exsync*period*java.lang.Math.pow (2, increment))
				+ ((java.lang.Math.pow (2, 16) - 1)*period*java.lang.Math.pow (2, 7)));
		}
	}
	/**
	 * Writes the frame rate and field periodicity into the format from adjstate and PRINC.
	 */
	private void framemode (final Kpxvidstate vidstate) {

		final RedlakeES11000State state = (RedlakeES11000State) camstate;
		
		double framerate = adjstate.framerate;
		
		// In CC('f','r') mode the rate is the maximum 1/minframetime instead of
		// adjstate.framerate.
		if (
			(state.triggerMode== IntX.CC ('f','r'))
		)	
		{framerate = (double)1 / adjstate.minframetime;
		
		}
		
		vidstate.vidformat.is.framerate = IntX.doubleToRatio (framerate, 1073741824, 0);	// 2**30
		if (
			(state.triggerMode!= IntX.CC ('f','r')&& 
				state.triggerMode!= IntX.CC ('i','p')&&
				 state.triggerSource== 'c') 
		) {
			// force widgets
			if (
				( (vidstate.xcdxxformat.PRINC & 1 ) == 1) &&
				(adjstate.trigmode == 'c')&&
				(
				  state.triggerMode!= IntX.CC ('f','r')&& 
					state.triggerMode!= IntX.CC ('i','p')
				)
			) {
				// Bit 0 set with continuous mode gives periodicity 8, bit 0 set with single shot
				// gives 2, bits 1–0 equal to 2 give 1, and bits 1–0 equal to 0 give 4.
				vidstate.vidformat.is.fieldperiodicity = 8;
			}
			
			else {
				if (
					((vidstate.xcdxxformat.PRINC & 1 )== 1) &&
					(adjstate.trigmode == 's')&&
					(
					state.triggerMode!= IntX.CC ('f','r')&& 
					state.triggerMode!= IntX.CC ('i','p')
					)
				) {
					vidstate.vidformat.is.fieldperiodicity = 2;
				}
				else
				if ((vidstate.xcdxxformat.PRINC & 3 ) == 2&&
					state.triggerMode!= IntX.CC ('f','r')&& 
					state.triggerMode!= IntX.CC ('i','p')
				) {
					vidstate.vidformat.is.fieldperiodicity = 1;
				}
				else
				if ((vidstate.xcdxxformat.PRINC & 3 ) == 0&&
					state.triggerMode!= IntX.CC ('f','r')&& 
					state.triggerMode!= IntX.CC ('i','p')
				) {
					vidstate.vidformat.is.fieldperiodicity = 4;
				}
				
			}
		} // forced mode
		else { // frame rate mode
			// Outside those modes the periodicity is 1.
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
	}
	// ...MuiInputee
	
	////////
	// MuiActionee...
	public void muiAction (
		final Object		m,
		final Object		arg,
		final Object		extra
	) {
		// Only input widgets copy values into adjstate; every event then goes to the base handler.
		if (m instanceof MuiInput) {
			getMuiInput (m);
		}
		super.muiAction1 (m, arg);
			
	}
	// ..MuiActionee
		
	////////
	// support...
	private void uploadCameraToFormat (
		final CameraState		camstate,
		final Kpxvidstate		vidstate
	) {
		// camstate -> camcntl
		try {
			// A SerialControlException here, or a stream too large for cntldata8, is posted as an
			// error and leaves cntlcntadj unchanged.
			final byte [] datastream = pan_camctrl.getUploadDataStream ();
	
			// The adjust bytes follow the cntlcntreset, cntlcntxmteot, cntlcntrcveot and
			// cntlcntinit bytes, e.g. counts of 4, 1, 1 and 10 place them at offset 16.
			System.arraycopy (datastream, 0, vidstate.camcntl.cntldata8, vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot + vidstate.camcntl.cntlcntrcveot + vidstate.camcntl.cntlcntinit, datastream.length);
			vidstate.camcntl.cntlcntadj = datastream.length;
			// Timeout and retries are only raised to the control's needs, never lowered.
			vidstate.camcntl.cntlrcvtout = Math.max (vidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout ());
			vidstate.camcntl.cntlretries = Math.max (vidstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries () + 1);
		} catch (final ArrayIndexOutOfBoundsException e) {
			ErrLog.postError ((Component) this, mesgCamDataNotFit);
		} catch (final SerialControlException e) {
			ErrLog.post ((Component) this, e);
		} // end catch SerialControlException
	}

	/**
	 * Reverse of uploadCameraToFormat: reads the adjust bytes from the same offset and gives them
	 * to the control.
	 */
	void downloadFormatToCamera (
		final CameraState		camstate,
		final Kpxcamcntl		camcntl
	) {
		// camcntl -> camstate
		if	(camcntl.cntlmode != 4)	return;
		// Nothing is read when cntlmode is not 4 or no adjust bytes are stored.
		if	(camcntl.cntlcntadj == 0)	return;
		try {
			final byte [] datastream = new byte [camcntl.cntlcntadj];
			System.arraycopy (camcntl.cntldata8, camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit, datastream, 0, datastream.length);
			pan_camctrl.setUploadDataStream (datastream);
		} catch (final SerialControlException e) {
			ErrLog.post ((Component) this, e);
		} // end catch SerialControlException
	}
	// ...support


	static class AGCPanel extends PIXCIDXXAGCPanel {
		/**
		 * These fields hide the base class's fields of the same names, so base code keeps using
		 * its own.
		 */
		@SuppressWarnings("hiding")	protected final PIXCIDXXRedlakeES11000Adjust2		adjust;
		@SuppressWarnings("hiding")	protected final RedlakeES11000State							cam_state;
		@SuppressWarnings("hiding")	protected final RedlakeES11000Control				cam_ctrl;

		@SuppressWarnings("hiding")	protected final PIXCIDXXRedlakeES11000AGCParms		parms;

		@SuppressWarnings("hiding")	protected final SerialControlParms			rs232parms;

		@SuppressWarnings("hiding")	protected final MuiFlip						flp_parms;
		@SuppressWarnings("hiding")	protected final MuiFlip						flp_btn;
		@SuppressWarnings("hiding")	protected final MuiButton					btn_advanced;
		@SuppressWarnings("hiding")	protected final MuiButton					btn_standard;
		@SuppressWarnings("hiding")	protected final MuiNumInput					ni_minexp;
		@SuppressWarnings("hiding")	protected final MuiNumInput					ni_maxexp;
		@SuppressWarnings("hiding")	protected final MuiNumInput					ni_mingain;
		@SuppressWarnings("hiding")	protected final MuiNumInput					ni_maxgain;
		@SuppressWarnings("hiding")	protected final MuiGOnInput					gon_control;
		@SuppressWarnings("hiding")	protected final MuiListInput				lst_priority;
		/**
		 * Holds the enclosing adjust panel passed as adjustAdj.
		 */
		private final PIXCIDXXRedlakeES11000Adjust2 outer;


		public AGCPanel (
			final PIXCIDXXRedlakeES11000Adjust2	adjustAdj,
			final PIXCIDXXRedlakeES11000Adjust2			adjust,
			final RedlakeES11000State					cam_state,
			final RedlakeES11000Control					cam_ctrl,
			final PIXCIDXXRedlakeES11000AGCParms		agcparms,
			final SerialControlParms					rs232parms
		) {
			// Without saved AGC parameters, a keeper copy is used.
			super (
				adjust.pxlib,
				adjust.imageobj,
				adjust.imagevorker,
				cam_ctrl,
				(agcparms != null)? agcparms: (PIXCIDXXRedlakeES11000AGCParms) PIXCIDXXRedlakeES11000AGCParms.getKeeperCopy (),
				2
			);
			outer = adjustAdj;

			this.adjust = adjust;

			this.cam_state = cam_state;
			this.cam_ctrl = cam_ctrl;

			this.rs232parms = rs232parms;

			// A re-typed view of the base class's parms object, so both see the same values.
			this.parms = (PIXCIDXXRedlakeES11000AGCParms) super.parms;

			final MoiFrases	frases = new MoiFrases (getClass ());
			
			///
			lst_priority = new MuiListInput (
				this,
				new RefIntVar (parms.priority),
					frases, "AGC Adjust Priority", "AGC Adjust Priority", MuiStyle1.intWidth, true,
					32
			);
			// priority packs the first choice in the low byte and the second in the next, e.g.
			// Gain/Integ. is GAIN | EXPOSURE<<8; run1 reads the bytes in either order.
			lst_priority.addItem (frases, "Gain/Integ.", (PIXCIDXXRedlakeES11000AGCParms.GAIN<<0) | (PIXCIDXXRedlakeES11000AGCParms.EXPOSURE<<8));
			lst_priority.addItem (frases, "Integ./Gain", (PIXCIDXXRedlakeES11000AGCParms.EXPOSURE<<0) | (PIXCIDXXRedlakeES11000AGCParms.GAIN<<8));
			lst_priority.fixVar ();
			lst_priority.setTip (frases,
				"For an image which is too dark, whether the gain or the integration is adjusted first.  The opposite is done for images which are too bright."
			);

			///
			gon_control = new MuiGOnInput (
				this,
				new RefIntVar (parms.control),
					true,
					131120
			);
			// control is a bitmask of GAIN and EXPOSURE, and run1 and setMuiDisable test each bit.
			gon_control.addItem (frases, "AGC Adjusts Gain", "AGC Adjusts Gain", PIXCIDXXRedlakeES11000AGCParms.GAIN, PIXCIDXXRedlakeES11000AGCParms.GAIN, true);
			gon_control.addItem (frases, "AGC Adjusts Integ.", "AGC Adjusts Integration", PIXCIDXXRedlakeES11000AGCParms.EXPOSURE, PIXCIDXXRedlakeES11000AGCParms.EXPOSURE, true);
			gon_control.setTip (frases,
				"AGC will operate by adjusting the camera's gain.",
					PIXCIDXXRedlakeES11000AGCParms.GAIN, PIXCIDXXRedlakeES11000AGCParms.GAIN
			);
			gon_control.setTip (frases,
				"AGC will operate by adjusting the camera's integration.",
					PIXCIDXXRedlakeES11000AGCParms.EXPOSURE, PIXCIDXXRedlakeES11000AGCParms.EXPOSURE
			);

			///
			ni_mingain = new MuiNumInput (
				this,
				frases, "Min Gain", "ACG Min Gain",
				new RefDblVar (parms.mingain),
					new MoiConstraintDbl (0D - (double) Float.MAX_VALUE, 0 + (double) Float.MAX_VALUE),
					new MoiStrDbl (102, 1, MuiStyle1.intWidth),
					new MoiIncDecDbl (1), MuiStyle1.intWidth * 6 / 8,
				1078001696
			);
			// Max gain is limited to 0 and above, while min gain also accepts negative values.
			ni_maxgain = new MuiNumInput (
				this,
				frases, "Max Gain", "ACG Max Gain",
				new RefDblVar (parms.maxgain),
					new MoiConstraintDbl (0, 0 + (double) Float.MAX_VALUE),
					new MoiStrDbl (102, 1, MuiStyle1.intWidth),
					new MoiIncDecDbl (1), MuiStyle1.intWidth * 6 / 8,
				1078001696
			);
			ni_maxgain.setTip (frases,
				"Maximum value of gain set by AGC when the current image is too dark."
			);
			ni_mingain.setTip (frases,
				"Minimum value of gain set by AGC when the current image is too bright."
			);

			///
			ni_minexp = new MuiNumInput (
				this,
				frases, "Min Integration", "ACG Min Integration",
				new RefDblVar (parms.minexp),
					new MoiConstraintDblTime ((double) 0 * 1E-6D, 0 + (double) Float.MAX_VALUE),
					new MoiStrDblTime (102, 1, MuiStyle1.intWidth, 7, 2, 2),
					new MoiIncDecDbl (1), MuiStyle1.intWidth * 6 / 8,
				1078001696
			);
			ni_maxexp = new MuiNumInput (
				this,
				frases, "Max Integration", "ACG Max Integration",
				new RefDblVar (parms.maxexp),
					new MoiConstraintDblTime (0D * 1E-6D, 0 + (double) Float.MAX_VALUE),
					new MoiStrDblTime (102, 1, MuiStyle1.intWidth, 7, 2, 2),
					new MoiIncDecDbl (1), MuiStyle1.intWidth * 6 / 8,
				1078001696
			);
			ni_maxexp.setTip (frases,
				"Maximum value of integration set by AGC when the current image is too dark."
			);
			ni_minexp.setTip (frases,
				"Minimum value of integration set by AGC when the current image is too bright."
			);
			
			///
			btn_advanced = new MuiButton (
				this,
				frases, "Advanced >>", "AGC Advanced", MuiStyle1.intWidth,
				64
			);
			btn_standard = new MuiButton (
				this,
				frases, "<< Standard", "AGC Standard", MuiStyle1.intWidth,
				64
			);

			///
			final MuiPanel pan_advancedparms = new MuiPanel (new GridBagLayout ());
			// The advanced view stacks base widgets and the gain and integration limits in one
			// column.
			AwtX.gridBagAdd (pan_advancedparms, 0, -1, 1, 1, GridBagConstraints.CENTER, lst_statistic);
			AwtX.gridBagAdd (pan_advancedparms, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_target);
			AwtX.gridBagAdd (pan_advancedparms, 0, -1, 1, 1, GridBagConstraints.CENTER, lst_hysteresis);
			AwtX.gridBagAdd (pan_advancedparms, 0, -1, 1, 1, GridBagConstraints.CENTER, lst_aoisample);
			AwtX.gridBagAdd (pan_advancedparms, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_accelerator);
			AwtX.gridBagAdd (pan_advancedparms, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_updatetime);
			AwtX.gridBagAdd (pan_advancedparms, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_updatefield);
			AwtX.gridBagAdd (pan_advancedparms, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_mingain);
			AwtX.gridBagAdd (pan_advancedparms, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_maxgain);
			AwtX.gridBagAdd (pan_advancedparms, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_minexp);
			AwtX.gridBagAdd (pan_advancedparms, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_maxexp);

			///
			final MuiBoxN box_mode = new MuiBoxN (frases, "", new GridBagLayout (), 3473408);
			// on_mode comes from the base class; muiAction checks the channel before honoring it.
			AwtX.gridBagAdd (box_mode, 0, -1, 1, 1, GridBagConstraints.CENTER, on_mode, MuiStyle.getScaledVerticalInsets (0, 75));

			final MuiBoxN box_progressive = new MuiBoxN (frases, "", new GridBagLayout (), 3473408);
			AwtX.gridBagAdd (box_progressive, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_statistic2);
			AwtX.gridBagAdd (box_progressive, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, ni_target2);
			AwtX.gridBagAdd (box_progressive, 0, -1, 1, 1, GridBagConstraints.CENTER, gon_control,
				MuiStyle.getScaledVerticalInsets (50)
			);
			AwtX.gridBagAdd (box_progressive, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_priority,
				MuiStyle.getScaledVerticalInsets (50)
			);

			///
			flp_btn = new MuiFlip ();
			// flp_btn shows the button that leads to the other view, and muiAction flips both
			// together.
			flp_btn.add ("a", btn_advanced);
			flp_btn.add ("s", btn_standard);

			///
			flp_parms = new MuiFlip ();
			// The keys "s" and "a" must match those used in muiAction.
			flp_parms.add ("s", box_progressive);
			flp_parms.add ("a", new MuiScrollPanel (pan_advancedparms, 0, 3));

			///
			swingSetLayout (new BorderLayout ());
			swingAdd (BorderLayout.NORTH, box_mode);
			swingAdd (BorderLayout.CENTER, flp_parms);
			swingAdd (BorderLayout.SOUTH, new MuiBorderPanel (
				btn_aoi,
					null, null, null,
				flp_btn
			));

			// Sets enablement once all widgets exist.
			setMuiDisable ();
		} // end PIXCIDXXRedlakeES11000Adjust2.AGCPanel.AGCPanel


		////////
		// Overridables...
		public void dispose () {
			// Stores this panel's parms as the keeper's value before base disposal.
			PIXCIDXXRedlakeES11000AGCParms.setKeeper (parms);
			super.dispose ();
		}
		protected void finalize () throws Throwable {
			super.finalize ();
		}
		public void setMuiDisable (
		) {
			// disable fields not enabled by control
			if (ni_mingain != null) {
				// The null test lets this run while the widgets are not yet built; the limits are
				// editable only for the quantities set in control.
				lst_priority.setActive (this.active, 0);
				gon_control.setActive (this.active, 0);
				ni_mingain.setActive (this.active && (this.parms.control & PIXCIDXXRedlakeES11000AGCParms.GAIN) != 0, 0);
				ni_maxgain.setActive (this.active && (this.parms.control & PIXCIDXXRedlakeES11000AGCParms.GAIN) != 0, 0);
				ni_minexp.setActive (this.active && (this.parms.control & PIXCIDXXRedlakeES11000AGCParms.EXPOSURE) != 0, 0);
				ni_maxexp.setActive (this.active && (this.parms.control & PIXCIDXXRedlakeES11000AGCParms.EXPOSURE) != 0, 0);
			}

			super.setMuiDisable ();
		}

		/**
			To "widgets to parms".
		*/
		protected void getMuiInput (
			final Object		m
		) {
			// widgets -> parms

			// widgets...
			parms.mingain = ((RefDbl) ni_mingain.getTheVar ()).get ();
			// Copies all AGC limits, the control mask and the priority into parms before the base
			// reads its own widgets.
			parms.maxgain = ((RefDbl) ni_maxgain.getTheVar ()).get ();
			parms.minexp = ((RefDbl) ni_minexp.getTheVar ()).get ();
			parms.maxexp = ((RefDbl) ni_maxexp.getTheVar ()).get ();
			parms.control = gon_control.getTheVar ().get ();
			parms.priority = lst_priority.getTheVar ().get ();
			// ...widgets

			///
			super.getMuiInput (m);
		}
		// ...Overridables


		////////
		// Callbacks...
		public void muiAction (
			final Object		m,
			final Object		arg,
			final Object		extra
		) {
			// The two buttons swap both the parameter view and the button shown.
			if (m.equals (btn_advanced)) {
				flp_parms.setFlip ("a");
				flp_btn.setFlip ("s");
			} else
			if (m.equals (btn_standard)) {
				flp_parms.setFlip ("s");
				flp_btn.setFlip ("a");
			} else
			if (m.equals (on_mode)) {
				// Without an open or offline channel, the switch is reset to 0 and an error names
				// the serial parameters.
				if	(!cam_ctrl.isChannelOpenOrOffline ()) {
					ErrLog.postError ((Component) this, Frase.format (mesgNeeds232, new Frase (rs232parms.guiName ())));
					on_mode.updateVar (0);
					return;
				}
				// Lite mode also resets the switch.
				if (XxapIpr.isLiteMode (true, mesgNameAGC)) {
					on_mode.updateVar (0);
					return;
				}

				setOnOff (on_mode.getTheVar ().get () == 1, true);
				setMuiDisable ();
			} else {
				super.muiAction (m, arg, extra);
			}
		} // end PIXCIDXXRedlakeES11000Adjust2.AGCPanel.muiAction
		// ...Callbacks


		////////
		// agc...
		public void run1 (
			final double		targetval,
			final double		val,
			final double		relerrallow,
			final double		gain
		) {
			// Acts only when the measured value misses the target by more than relerrallow.
			if (Math.abs (val - targetval) > relerrallow) {
				// The camera's limits and its smallest step, the atom, for each head.
				final RedlakeES11000State		minstate = cam_ctrl.getMinState ();
				final RedlakeES11000State		maxstate = cam_ctrl.getMaxState ();
				final RedlakeES11000State		atomstate = cam_ctrl.getAtomState ();
				boolean force = false;
			
				// Each head is adjusted in turn, but the camera is sent the state once, after the
				// loop.
				for (int iter = 0;  iter < cam_state.infoHeads; ++iter) {
					double newgain = cam_state.headGain[iter];
					double newexposure = cam_state.headExposure[iter];
	
					// dir is −1 when the value is below the target and +1 otherwise.
					final double dir = (val < targetval)? -1: 1;
		
					final double ratio_output = (targetval > 0)?  val/targetval: 0;
					// ratio of the current to the target level, both measured above the black level
					final double black = cam_state.headBright[0] / IntX.mask (cam_state.bitDepth);
					final double ratio = (targetval - black > 0)? (val - black)/(targetval - black): 0;
					idxloop: for (int idx = 0; idx < 2; ++idx) {
						// For dir +1 the low priority byte is tried first; for −1 the high byte is
						// tried first.
						switch (((dir > 0)? (parms.priority >> (idx * 8)): (parms.priority >> ((1 - idx) * 8))) & 0xFF) {
							case PIXCIDXXRedlakeES11000AGCParms.GAIN: {
								if ((parms.control & PIXCIDXXRedlakeES11000AGCParms.GAIN) != 0) {
									// delta = 6·log2(ratio), e.g. ratio 0.5 gives −6 and, with
									// gain 1, a step of −3 added to the current gain.
									final double delta = 6 * Math.log (ratio) / Math.log (2);
									double target = delta * (gain/(double)2);
									if (
										ratio == 0 ||
										gain == 0 ||
										newgain == 0
										||
										(
											Math.abs (delta - newgain) >= atomstate.headGain[iter] &&
											Math.abs (target - newgain) < atomstate.headGain[iter]
										)
									) {
										// When ratio, gain or the current gain is 0, or target
										// lies within one atom of the current gain while delta
										// does not, the gain moves by exactly one atom in
										// direction dir.
										target = newgain + (atomstate.headGain[iter] * dir);
									}
									else
										target = newgain + target;

									// Clamped first to the AGC limits, then to the camera's.
									target = Math.max (parms.mingain, Math.min (parms.maxgain, target));
									newgain = Math.max (minstate.headGain[iter], Math.min (maxstate.headGain[iter], target));
									if (Math.abs (newgain - cam_state.headGain[iter])
										>= atomstate.headGain[iter] * 0.9999
									)	{
									}
								}
								break;
							}
							case PIXCIDXXRedlakeES11000AGCParms.EXPOSURE: {
								if ((parms.control & PIXCIDXXRedlakeES11000AGCParms.EXPOSURE) != 0) {
									// delta is the exposure times the fractional error, e.g.
									// exposure 10, ratio 0.5 and dir −1 give delta 5, target 2.5
									// and a new exposure of 10 − 2.5 = 7.5.
									final double delta = newexposure * ((dir > 0)? (ratio - 1): (1 - ratio));
									double target = delta * (gain/(double)2);
									if (
										ratio == 0 ||
										gain == 0
										||
										newexposure < 1
										||
										(
											Math.abs (delta - newexposure) >= atomstate.headExposure[iter] &&
											Math.abs (target - newexposure) < atomstate.headExposure[iter]
										)
									) {
										// Exposures below 1 and the other fallback cases step by
										// one atom in direction dir.
										target = newexposure + (atomstate.headExposure[iter] * dir);
									}
									else
										target = newexposure + (target * dir);
	
									target = Math.max (parms.minexp, Math.min (parms.maxexp, target));
									newexposure = Math.max (minstate.headExposure[iter], Math.min (maxstate.headExposure[iter], target));
									if (Math.abs (newexposure - cam_state.headExposure[iter])
											>= atomstate.headExposure[iter] * 0.9999
									)	{
										
									}
								}
								break;
							}
							// A priority byte matching neither quantity ends the search for this
							// head.
							default: {
								break idxloop;
							}
						}
					} // end for idx
	
					// A head is updated only if gain or exposure moved by about one atom or more;
					// the factor 0.9999 absorbs rounding.
					if (
						Math.abs (newgain - cam_state.headGain[iter])
								>= atomstate.headGain[iter] * 0.9999 ||
						Math.abs (newexposure - cam_state.headExposure[iter])
								>= atomstate.headExposure[iter] * 0.9999
					) {
						cam_state.headGain[iter] = newgain;
						cam_state.headExposure[iter] = newexposure;
						force = true;
					}
				} // end for iter
	
				// 'f' is passed to the control when any head changed.
				if (force) cam_ctrl.setCameraState (cam_state, 'f');
			} // end if
		} // end PIXCIDXXRedlakeES11000Adjust2.AGCPanel.run1
		// ...agc
		
	} // end PIXCIDXXRedlakeES11000Adjust2.AGCPanel


	static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
		/**
		 * Holds the enclosing adjust panel passed as adjustAdj.
		 */
		private final PIXCIDXXRedlakeES11000Adjust2 outer;

		// constructor
		public WhiteBalance2Panel (
			final PIXCIDXXRedlakeES11000Adjust2	adjustAdj,
			final CameraControlPanel					parent,
			final Kpxlib								kpxlib,
			final VideoImageObj							imageobj,
			final ImageVorkerVideo						imagevorker,
			final PIXCIDXXWhiteBalanceParms				parms,
			final int									options
		) {
			// The base gets the caller's options plus bit 0x1000.
			super (parent, kpxlib, imageobj, imagevorker, parms, options | 0x1000);
			outer = adjustAdj;
		}

		protected Panel buildIntroNotePanel (
		) {
			final MuiPanel pan_note = new MuiPanel (new GridBagLayout ());
			final MoiFrases frases = new MoiFrases (getClass ());

			// The note is wrapped to 7/4 of the standard field width in the hint font.
			final Frase[] fs = Frase.roff (MuiStyle.hintFont(), MuiStyle.getFieldSize (MuiStyle1.intWidth * 7 / 4, MuiStyle.hintFont()).width,
				Frase.format (
					frases.fhint ("Note: The underlying color controls are in addition to, and separate from, the camera's color controls. Generally: first set white balance via the camera's 'White' tab; use these controls for fine tuning and additional enhancements.")
				)
			);
			// Each wrapped line becomes its own label, stacked in one column.
			for (int idx = 0;  idx < fs.length;  ++idx) {
				AwtX.gridBagAdd (pan_note, 0, -1, 1, 1, GridBagConstraints.WEST, new MuiLabel (fs[idx], MuiStyle.hintFont()));
			}

			return pan_note;
		} // end PIXCIDXXRedlakeES11000Adjust2.WhiteBalance2Panel.buildIntroNotePanel

		protected void colorBalanceHelp (
			final MuiFrame		frm,
			final Frase			head,
			final String		help
		) {
			MoiFrases	frases = new MoiFrases (getClass ());
			// The help text is wrapped to half the screen width.
			final Frase[] fs = Frase.roff (MuiStyle.largeLabelFont(), MuiAWT.screenSize.width / 2,
				frases.ftext (
					"For most common illumination conditions:\n" +
					"a) Choose one of the predefined color qualities, trading quality for speed,\n" +
					"b) Cover lens and do 'Adjust Black Balance',\n" +
					"c) Point camera at white target, but preferably a target not using fluorescent brighteners, and do 'Adjust White Balance'.\n" +
					"d) Optionally, point the camera at a Macbeth chart and do 'Advanced Color Space Calibration'."
				)
			);
			new MuiMesgDialog (frm, head, help, fs, MuiStyle.largeLabelFont());
		}

		protected int _nctmodes (
		) {
			// Must equal the length of the array from _ctmodes.
			return 2;
		}
		protected String[] _ctmodes (
		) {
			return new String[] {
				"Uncorrected",
				"Corrected"
			};
		}

		protected String nameOfStdFilter (
		) {
			return null;
		}
		
		protected boolean enumModeParms (
			final int				idx,
			final PIXCIDXXWhiteBalanceParms.WBC		mode
		) {
			// indexToTriplet returns -1 for an unused index
			if ((indexToTriplet (idx)) == -1) return false;

			// Unpacks three bytes, e.g. 0x010203 gives cm 1, cq 2 and bpm 3.
			final int cm		= (indexToTriplet (idx) >> 16) & 0xFF;		// color mode
			final int cq		= (indexToTriplet (idx) >> 8) & 0xFF;		// color quality
			final int bpm		= (indexToTriplet (idx) >> 0) & 0xFF;		// bayer pattern mode

			///
			mode.vidimage = new Kpxvidimage ();
			// The Bayer argument is set only when option bit 0x200 is clear; bpm values above 4
			// leave it unchanged.
			if ((options & 0x200) == 0) {
			switch (bpm) {
				case 0: {
					mode.vidimage.bp.arg[0] = 27;
					break;
				}
				case 1: {
					mode.vidimage.bp.arg[0] = 51;
					break;
				}
				case 2: {
					mode.vidimage.bp.arg[0] = 15;
					break;
				}
				case 3: {
					mode.vidimage.bp.arg[0] = 18;
					break;
				}
				case 4: {
					mode.vidimage.bp.arg[0] = 0;
					break;
				}
			}
			}
			///
			mode.vidimage.cs.mode = 0;
			// The index combines cm and cq; case 3 falls through into case 2, so it gets every
			// case-2 setting plus cs.mode 1.
			switch (cm * _ncqmodes () + cq) {
				case 3: {
					mode.vidimage.cs.mode = 1;
				}
				case 2: {
					mode.vidimage.cs.order = 1;
					mode.vidimage.wb.mode = 3;
					mode.vidimage.wb.brightreference[0][0] = 1000;
					mode.vidimage.wb.brightreference[0][1] = 1000;
					mode.vidimage.wb.brightreference[0][2] = 1000;
					mode.vidimage.wb.brighttarget[0][0] = 1000;
					mode.vidimage.wb.brighttarget[0][1] = 1000;
					mode.vidimage.wb.brighttarget[0][2] = 1000;
					mode.vidimage.wb.darkreference[0][0] = 0;
					mode.vidimage.wb.gamma[0][0] = 1000;
			
					///
					mode.ccintorgb[1][1] = 1D;
					mode.ccintorgb[1][2] = 0D;
					mode.ccintorgb[1][3] = 0D;
					mode.ccintorgb[1][4] = 0D;

					mode.ccintorgb[2][1] = 0D;
					mode.ccintorgb[2][2] = 1D;
					mode.ccintorgb[2][3] = 0D;
					mode.ccintorgb[2][4] = 0D;

					mode.ccintorgb[3][1] = 0D;
					mode.ccintorgb[3][2] = 0D;
					mode.ccintorgb[3][3] = 1D;
					mode.ccintorgb[3][4] = 0D;
					///
					mode.saturation = 100;
					break;
				}
				// Every other index gets cs.mode 0, wb.mode 0 and an identity matrix.
				default: {
					mode.vidimage.cs.mode = 0;
					mode.vidimage.cs.order = 1;
					mode.vidimage.wb.mode = 0;
					mode.vidimage.wb.gamma[0][0] = 1000;
					mode.saturation = 100;
					PIXCIDXXWhiteBalance2Panel.setIdentity (mode.ccintorgb);
					break;
				}
			}

			///
			if  (mode.vidimage.wb.mode != 0) {
				// Modes with white balance also copy the color matrix into csintorgb.
				LinearAlgebra.copy (mode.ccintorgb, mode.csintorgb);
			}

			// Gamma and dark reference take row 0 channel 0's value for all channels, while bright
			// target and reference copy row 0 channel by channel, so both rows end up alike.
			for (int jdx = 0;  jdx < 2;  ++jdx) {
				mode.vidimage.wb.gamma[jdx][2] = mode.vidimage.wb.gamma[jdx][1] = mode.vidimage.wb.gamma[jdx][0] = mode.vidimage.wb.gamma[0][0];
				mode.vidimage.wb.darkreference[jdx][2] = mode.vidimage.wb.darkreference[jdx][1] = mode.vidimage.wb.darkreference[jdx][0] = mode.vidimage.wb.darkreference[0][0];
				mode.vidimage.wb.brighttarget[jdx][0] = mode.vidimage.wb.brighttarget[0][0];
				mode.vidimage.wb.brighttarget[jdx][1] = mode.vidimage.wb.brighttarget[0][1];
				mode.vidimage.wb.brighttarget[jdx][2] = mode.vidimage.wb.brighttarget[0][2];
				mode.vidimage.wb.brightreference[jdx][0] = mode.vidimage.wb.brightreference[0][0];
				mode.vidimage.wb.brightreference[jdx][1] = mode.vidimage.wb.brightreference[0][1];
				mode.vidimage.wb.brightreference[jdx][2] = mode.vidimage.wb.brightreference[0][2];
			}

			return true;
		} // end PIXCIDXXRedlakeES11000Adjust2.WhiteBalance2Panel.enumModeParms
	} // end PIXCIDXXRedlakeES11000Adjust2.WhiteBalance2Panel

} // end PIXCIDXXRedlakeES11000Adjust2
