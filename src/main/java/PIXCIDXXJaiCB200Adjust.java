/*
 * Builds and runs a capture-adjustment panel for camera submodels 8200, 8201, 8204 and 8205. It
 * translates between the panel's trigger, exposure, rate and bit-packing widgets, a camera state
 * edited by an embedded JaiCB200Control panel, and the grabber's video format words. Per-unit
 * state lives in the shared keeper arrays indexed by getUnitID(); the constructor works on clones
 * of it and dispose writes the clones back. widgetsToCameraAndFormat and cameraToFormatAndWidgets
 * encode state into PRINC, exsync and prin through ratecalc, and formatToCameraAndWidgets decodes
 * those words back into adjstate. setMuiConstraints and setMuiDisable bound and enable the
 * widgets, framemode derives field periodicity from the final trigger bits, and color submodels
 * get a white-balance panel whose presets come from the inner WhiteBalance2Panel.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXJaiCB200Adjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee {

	/**
	 * Shared per-unit store whose adjstate, camstate, camlinkparm and wbparm arrays are indexed by
	 * getUnitID(); this panel reads clones of its entries at construction, so its edits reach the
	 * keeper only in dispose.
	 */
	final PIXCIDXXJaiCB200Parms keeper = PIXCIDXXJaiCB200Parms.keeper;

	/**
	 * Panel copy of the camera trigger mode; muiAction mirrors its changes into pan_camctrl's own
	 * list.
	 */
	MuiListInput lst_triggerMode;

	MuiDoxInput  dox_trigmode;
	MuiListInput lst_bitpack;
	MuiNumInput  ni_framerate;
	MuiNumInput  ni_exposure;
	MuiNumInput  ni_trigerate;
	MuiListInput lst_triginput;
	/**
	 * Shows either ni_framerate (key 102) or ni_trigerate (key 116) in one grid cell;
	 * setMuiDisable picks which one from triginput.
	 */
	MuiFlip      flp_framerate;

	/**
	 * Same object as the inherited captadjparms, so base-class code and this class read and write
	 * the same fields.
	 */
	PIXCIDXXJaiCB200State adjstate;
	/**
	 * Also assigned to the inherited camctrl; holds the camera state and serial control it is
	 * given in the constructor.
	 */
	JaiCB200Control   pan_camctrl;
	int model;
	int submodel;

	MuiCard card;
	MuiCard card0;

	MuiStdBtn  btn_std;
	MuiDialog dlg_tip;
	Frase    mesgTip;
	MuiBoxN box_trig;

	public
	PIXCIDXXJaiCB200Adjust(
		MuiFrame frame,
		Kpxlib kpxlib,
		VideoImageObj imageobj,
		ImageVorkerVideo ximgw,
		int options,
		int model,
		int submodel,
		String camtitle) {
		super(frame, kpxlib, imageobj, ximgw, true, options);
		this.model = model;
		this.submodel = submodel;

		// Bit 0 of options forces fresh state; otherwise a stored adjstate for this unit is
		// cloned, so edits stay local until dispose.
		if ((options&1) == 0 && keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate =
				(PIXCIDXXJaiCB200State)keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXJaiCB200State(submodel);
		// After this the keeper's camstate entry is non-null, which the clone below and dispose
		// rely on.
		if ((options&1) != 0 || keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new JaiCB200State();

		// Bit 4 forces new serial parameters. A reused link is marked open when a video object
		// exists and the camera's ctrlmode is not OFFLINE.
		if ((options&4) != 0 || keeper.camlinkparm[getUnitID()] == null)
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(imageobj != null);
		else if (imageobj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
			keeper.camlinkparm[getUnitID()].open = 1;
		// The control panel gets a clone rather than the keeper's object; dispose stores its final
		// state back.
		camstate = (JaiCB200State)keeper.camstate[getUnitID()].clone();

		// Without an image object the control gets the null serial parms and control instead of
		// the unit's link. The option string lists features to turn off, with No10BitDualChan
		// added when fpgaD2XCL1Series(model) holds; bit 0x40 passes NOSHOWANDTELL, and setHooks
		// then calls showAndTell instead.
		camctrl = pan_camctrl = new JaiCB200Control(this,
			(JaiCB200State)camstate,
			imageobj == null ? nullPxlibCameraLinkSerialControlParms() : keeper.camlinkparm[getUnitID()],
			camtitle,
			cameraName(submodel),
			imageobj == null ? nullPxlibCameraLinkSerialControl() : new KxclibCamLinkSerialControl(kpxlib, getUnitID()),
			fpgaD2XCL1Series(model) ? "NoRestartCont,NoBurstEPS,No10BitDualChan" : "NoRestartCont,NoBurstEPS",
			(options&0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		MoiFrases frases = new MoiFrases(getClass());
		// May be null; the bit-packing list below treats a null dinfo as supporting packing.
		Kxcdevinfo dinfo = ((Kxclib)kpxlib).getKxcdevinfo(getUnitID());

		mesgTip = frases.ftext("Consult the camera manufacturer for " +
						"allowable values of Controlled Frame Rate.");

		// camera trigger modes: 110 continuous, 115 edge preselect, 119 pulse width
		lst_triggerMode = new MuiListInput(this, new RefIntVar(((JaiCB200State)camstate).triggerMode), frases,
			"Camera Trigger Mode", MuiStyle.intWidth, true, 32);
		// The list starts from the camera state's triggerMode, not adjstate; muiAction forwards
		// changes to pan_camctrl and setMuiInput refreshes the list from camstate.
		lst_triggerMode.addItem(frases, "Continuous", 110);
		lst_triggerMode.addItem(frases, "Edge Preselect", 115);
		lst_triggerMode.addItem(frases, "Pulse Width", 119);
		lst_triggerMode.fixVar();
		lst_triggerMode.setTip(frases,
				"Camera's operating mode; a duplicate of the Trigger Mode " +
				"control for convenience. See the Jai camera's manual for " +
				"more information.");

		// grabber trigger modes: 115 single shot, 99 continuous
		dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
			-1, true, 131072);
		dox_trigmode.addItem(frases, "Single Shot",
			115, true);
		dox_trigmode.addItem(frases, "Continuous",
			99, true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(frases,
				"In camera modes where initiation of each exposure is " +
				"controlled externally (to the camera), whether the frame " +
				"grabber is to continuously generate periodic exposure pulses.");

		// trigger inputs: 110 none, 43 rising edge, 45 falling edge, 98 snap button
		lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
			frases, "Trigger Input", MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(frases, "None",
			110);
		lst_triginput.addItem(frases, "Rising Edge",
			43);
		lst_triginput.addItem(frases, "Falling Edge",
			45);
		lst_triginput.addItem(frases, "Snap Button", "Button",
			98);
		lst_triginput.fixVar();
		lst_triginput.setTip(frases,
				"In camera modes where initiation of each exposure is " +
				"controlled externally (to the camera), how each single " +
				"exposure is to be triggered: None (for use with Continuous), " +
				"the rising edge of an external trigger, the falling edge of " +
				"an external trigger, or by clicking Snap.");

		// Initial range of 1e-3 to 48 Hz is replaced by setMuiConstraints with minfps up to
		// maxframerate.
		ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(1E-3, 48.0),
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
				786438,
				262144, 262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth,
			-1069481952);
		ni_framerate.setTip(frases,
				"In camera modes where the initiation of each " +
				"exposure is controlled externally (to the camera) and " +
				"where the frame grabber is generating periodic exposure " +
				"pulses, the period, or rate, of the exposure pulses.");

		// Shares adjstate.framerate with ni_framerate: both widgets edit one value, and
		// flp_framerate shows only one of them at a time.
		ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period", null,
			new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(1E-3, 48.0),
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
				786528,
				32, 262144),
			new MoiIncDecDbl (1.0, 1.0, 5, 4), MuiStyle.intWidth,
			-1069481952);
		ni_trigerate.setTip(frases,
				"The minimum period after application of one trigger " +
				"during which any additional triggers to the frame " +
				"grabber are ignored.");

		// Initial bounds in microseconds equal the setMuiConstraints formula with 40 in place of
		// camclock/1E6: 1024/40 = 25.6 and 1024*2^7*2^16/40 ≈ 214.7 million. setMuiConstraints
		// later replaces them using the real camclock.
		ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure", null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(
				25.6,
				1024.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)/40.0),
			new MoiStrDblTime(102,
				3, MuiStyle.intWidth, 15, 2, 1),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth, -1069481952);
		ni_exposure.setTip(frases,
				"In camera modes where the duration of each exposure " +
				"is controlled externally (to the camera) and by the " +
				"frame grabber, the duration of the exposure pulses.");

		// Off is always offered; On is added for fpgaCL2E1Series grabbers at FPGA level 2 or above
		// (or with no device info), or when XXAP.okObscureRD() holds.
		lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack),
			frases, "Bit Packing", MuiStyle.intWidth, true, 32);
		lst_bitpack.addItem(frases, "Off", 0);
		if (fpgaCL2E1Series(model)     &&
			    (dinfo         == null ||
					 dinfo.fpgalevel >= 2))
			lst_bitpack.addItem(frases, "On", 1);
		if (XXAP.okObscureRD())
			lst_bitpack.addItem(frases, "On", 1);
		lst_bitpack.fixVar();
		lst_bitpack.setTip(frases,
				"With a bit depth of 10: " +
				"Select unpacked, Off, for " +
				"faster display rates and processing; select " +
				"On for a smaller frame buffer, more frame " +
				"buffers in a given amount of memory, and " +
				"smaller and more efficient video to disk files."
				);

		// 134217728 is the action code muiAction matches to open the frame-rate tip dialog.
		btn_std = new MuiStdBtn(this, 134217728, 64);

			// color models: CB-200MCL, CB-140PMCL
			if (submodel == 8200     ||
				  submodel == 8204) {
			// Only submodels 8200 and 8204 build this panel and the Bayer widgets; the layout
			// below adds sharpen, Bayer and Color entries only when they are non-null.
			pan_whitebalance2 =
				new WhiteBalance2Panel(null, kpxlib, imageobj, ximgw,
					keeper.wbparm[getUnitID()], 513);
			addBayerSharpenWidget(frases);
			addBayerAlgWidget(frases);
		}

		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);

		// Copies every widget's initial value into adjstate (a null ui selects all of them) before
		// setMuiDisable reads them; the cards don't exist yet, which setMuiDisable guards against.
		getMuiInput(null);
		setMuiDisable(camstate);

		// LAY OUT COMPONENTS

		box_trig = new MuiBoxN(frases,"Trigger",new GridBagLayout(),3407872);

			AwtX.gridBagAdd(box_trig, 0, -1, 2, 2, GridBagConstraints.EAST,  lst_triggerMode);
  				AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST,  ni_exposure);
  				AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST,  flp_framerate);
  				AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST,  lst_triginput);
				AwtX.gridBagAdd(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST,  dox_trigmode,
		  		MuiStyle.getScaledVerticalInsets(50));
			AwtX.gridBagAdd(box_trig, 0, 3, 1, 1, GridBagConstraints.SOUTHWEST,  btn_std);

		MuiBoxN box_res = new MuiBoxN (frases,"Resolution",new GridBagLayout(),3407872);

			// Bit packing is laid out under the same grabber test as its On item, except that the
			// FPGA level is not checked here.
			if (fpgaCL2E1Series(model)     ||
					XXAP.okObscureRD())
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_bitpack);
			if (ni_sharpen != null)
				AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
					ni_sharpen);
			if (lst_bayeralg != null)
				AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
					lst_bayeralg);
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoisub);

		// The card names "Capt" and "Trig" are what setMuiDisable selects when a trigger control
		// becomes active, so renaming them breaks that tab switch.
		card0 = new MuiCard(393216);
			card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
			card0.addCard(frases, "Res", "Capt Res", box_res);
			card0.addCard(frases, "Trig", "Capt Trig", box_trig);
		
		card = new MuiCard(1310720);
			card.addCard(frases, "Capt", new MuiBox1(frases,"Capture",
				new MuiBorderPanel(null, null, card0, null, box_live)));
				card.addCard(frases, "Preset", pan_saved);
			if (pan_whitebalance2 != null)
			card.addCard(frases, "Color", new MuiBox1(frases,
				"Color & White Balance", pan_whitebalance2));

			swingSetLayout (new BorderLayout());
			swingAdd("East", new MuiBox1(camtitle, pan_camctrl));
			swingAdd("Center", new MuiBox1(imageobj == null ?
					kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(imageobj.getUnitID()), true),
					card));

			pack();
		setDefaultLocation();
		setVisible(true);

		// With bit 0x40 the hooks are not set here; the overriding setHooks, when called, runs
		// showAndTell before the base hooks.
		if ((options&0x40) == 0)
			super.setHooks();
	}

	protected
	void setHooks(){
		// Runs the deferred show-and-tell only when construction passed NOSHOWANDTELL because of
		// bit 0x40.
		if ((_options&0x40) != 0 && pan_camctrl instanceof JaiCB200Control) {
			pan_camctrl.showAndTell();
		}
		super.setHooks();
	}

	/**
	 * Pulls widget values into adjstate, then lets the base class read its own widgets.
	 */
	void
	getMuiInput(Object ui) {
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		// Both rate widgets write adjstate.framerate, so only the one named by ui is read; with ui
		// null both are read and ni_trigerate's value wins because it is assigned last.
		if (ui == null || ui == ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if (ui == null || ui == ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		super.getMuiInput(ui);
	}

	void
	setMuiInput() {
		// Reverse of getMuiInput: pushes adjstate and camstate values into the widgets, with both
		// rate widgets showing the same framerate.
		dox_trigmode.updateVar(adjstate.trigmode);
		lst_triginput.updateVar(adjstate.triginput);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triggerMode.updateVar(((JaiCB200State)camstate).triggerMode);
		lst_bitpack.updateVar(adjstate.bitpack);
		super.setMuiInput();
	}

	void
	setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {

		JaiCB200State jaistate = (JaiCB200State)camstate;

		// The camera trigger mode is editable only while the control panel's channel is open or
		// offline; bit packing only for depths other than 8.
		lst_triggerMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		lst_bitpack.setActive(jaistate.bits != 8, 0);

		// Records which trigger widgets were active before recomputing, to detect any that have
		// just turned on.
		boolean trigmodelActive = dox_trigmode.getActive();
		boolean framerateActive = ni_framerate.getActive();
		boolean exposureActive = ni_exposure.getActive();
		boolean triginputActive = lst_triginput.getActive();
		boolean trigerateActive = ni_trigerate.getActive();

		pan_camctrl.isChannelOpenOrOffline();
		// Grabber mode and trigger input matter only when the camera is not in continuous mode
		// (110).
		dox_trigmode.setActive(jaistate.triggerMode != 110, 0);
		// The controlled rate applies only with grabber continuous (99), no trigger input (110)
		// and a camera not in continuous mode.
		ni_framerate.setActive(adjstate.trigmode == 99 &&
							     adjstate.triginput == 110 &&
								      jaistate.triggerMode != 110, 0);
		// Grabber-controlled exposure applies only in pulse width mode (119); the retrigger period
		// applies only to edge inputs 43 and 45.
		ni_exposure.setActive(jaistate.triggerMode == 119, 0);
		lst_triginput.setActive(jaistate.triggerMode != 110, 0);
		ni_trigerate.setActive(adjstate.triginput == 43 ||
						adjstate.triginput == 45, 0);
		// Edge inputs show the retrigger-period widget; any other input shows the controlled-rate
		// widget.
		flp_framerate.setFlip(adjstate.triginput != 43 &&
							  adjstate.triginput != 45 ?
								102 :
								116);

				// show the Trigger tab when one of its controls
		 		// has just become active
		if ((!trigmodelActive && dox_trigmode.getActive()) ||
			  (!framerateActive && ni_framerate.getActive()) ||
			  (!exposureActive && ni_exposure.getActive()) ||
			  (!triginputActive && lst_triginput.getActive()) ||
			  (!trigerateActive && ni_trigerate.getActive())) {
		 	try {
		 		// Cards are null during the constructor's first setMuiDisable, so the tab switch
		 		// is skipped then; any IllegalArgumentException from switching is ignored.
		 		if (card != null && card0 != null) {
			 	card.setCard("Capt");
			 	card0.setCard("Trig");
			 }
			}
			catch (IllegalArgumentException exc) {}
		}

		super.setMuiDisable(camstate, vidstate);
	}

	void
	setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
		JaiCB200State jaistate = (JaiCB200State)camstate;

		// Lowest rate the counters can express for the current exsync, e.g. a little under 0.0076
		// Hz at a 65 MHz camclock.
		double mref = minfps(camstate, vidstate);

		// Clamps framerate into [mref, maxframerate]; with maxframerate 5000 a value of 10000
		// becomes 5000, and 0.001 becomes mref.
		adjstate.framerate = Math.min(adjstate.maxframerate, Math.max(mref, adjstate.framerate));
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(mref, adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(mref, adjstate.maxframerate));

		// Shortest exposure in microseconds is one 1024-cycle tick, 1024/65 ≈ 15.75 at 65 MHz; the
		// longest is 2^16 × 2^7 ticks, ≈ 132.15 million microseconds there.
		double que = 1024.0/(adjstate.camclock/1E6);
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(que,
			1024.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)/(adjstate.camclock/1E6)));
		// Clamped like framerate, so a stored exposure outside the new bounds is pulled inside
		// them.
		adjstate.exposure = Math.max(que, Math.min(1024.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0)/(adjstate.camclock/1E6), adjstate.exposure));

		super.setMuiConstraints(camstate, vidstate);
	}

	void
	formatToCameraAndWidgets(CameraState inState, Kpxvidstate vidstate) {
		// Inverse of widgetsToCameraAndFormat: decodes the grabber format back into the camera
		// state and adjstate.
		JaiCB200State camstate = (JaiCB200State)inState;

		camstate.bits = vidstate.vidformat.dat.pixbits[0][0][1];
		// Packing is read back only for depths above 8, from bit 0x1000 of pixmems, which
		// bitdepthToFormat sets in its packed value 4101.
		if (vidstate.vidformat.dat.pixbits[0][0][1] > 8)
			adjstate.bitpack = (vidstate.vidformat.dat.pixmems[0]&0x1000) != 0 ? 1 : 0;

		int nb0 = vidstate.vidformat.pixelwidth [0];
		int nb1 = vidstate.vidformat.pixelheight[0];
		// Horizontal binning goes in bits 8 and up and vertical in the low byte, e.g. 2x2 gives
		// 0x0202; cameraToFormatAndWidgets unpacks it the same way.
		camstate.binning = (nb0<<8)|nb1;
		// Scanformat is the format's line count times vertical binning.
		camstate.scanformat = vidstate.vidformat.ydatdim[1]*nb1;
			// For these submodels 614 becomes 615 and 268 becomes 269; e.g. 307 lines × 2 = 614 is
			// stored as 615, and cameraToFormatAndWidgets gives back 615/2 = 307 by integer
			// division.
			switch (submodel) {
			default:
				break;
			case 8200:
			case 8201:
				if (camstate.scanformat == 614)
					camstate.scanformat = 615;
				break;
			case 8204:
			case 8205:
				if (camstate.scanformat == 268)
					camstate.scanformat = 269;
				break;
			}

		// One tick is 1024 camclock cycles, ≈ 15.75 µs at 65 MHz. This undoes ratecalc: exsync
		// 635, prin 5713 and count 0 give 0.010004 s plus 0.090001 s, so framerate ≈ 10 Hz.
		double clkp = 1024.0/adjstate.camclock;
		// The counters are stored as shorts; masking with 0xffff recovers 0 to 65535.
		int exsync = vidstate.xcdxxformat.exsync&0xffff;
		int prin = vidstate.xcdxxformat.prin&0xffff;
		int count = (vidstate.xcdxxformat.PRINC&0x380) >> 7;
		double exposure = exsync*clkp*Math.pow(2.0, count);
		double period = prin*clkp*Math.pow(2.0, count);
		adjstate.exposure = exposure*1E6;
		adjstate.framerate = 1.0/(exposure + period);
		// Only pulse width mode (119) keeps the grabber-derived exposure; in other modes the
		// camera's own exposure is shown.
		if (camstate.triggerMode != 119)
			adjstate.exposure = camstate.exposure;

		// Only PRINC bits 0, 1 and 4 choose the input and grabber mode here; polarity bit 2 and
		// the prescale bits are ignored.
		switch(vidstate.xcdxxformat.PRINC&0x13) {
		default: break;
		case 0x00: // snap button, single shot
		case 0x10:
			adjstate.triginput = 98;
			adjstate.trigmode = 115;
			break;
		case 0x02: // no trigger input, continuous
		case 0x12:
			adjstate.triginput = 110;
			adjstate.trigmode = 99;
			break;
		case 0x01: // rising edge, single shot
			adjstate.triginput = 43;
			adjstate.trigmode = 115;
			break;
		// widgetsToCameraAndFormat sets bit 1 along with bit 0 for edge inputs, so 0x03 and 0x13
		// are the edge encodings it writes.
		case 0x03:
			adjstate.triginput = 43;
			adjstate.trigmode = 115;
			break;
		case 0x11: // falling edge, single shot
		case 0x13:
			adjstate.triginput = 45;
			adjstate.trigmode = 115;
			break;
		}

		// Recomputes field periodicity from the decoded trigger state.
		framemode(vidstate);

		super.formatToCameraAndWidgets(camstate, vidstate);
	}

	/**
	 * Writes the camera bit depth into the format: 8 bits use pixmems 1; 10 bits use 2 unpacked,
	 * or 4101 packed, whose bit 0x1000 marks packing. Any other depth leaves pixmems and the dims
	 * as they are.
	 */
	private
	void bitdepthToFormat(JaiCB200State camstate, Kpxvidstate vidstate) {

		vidstate.vidformat.dat.pixbits[0][0][0] = camstate.bits;
		vidstate.vidformat.dat.pixbits[0][0][1] = camstate.bits;
		switch (camstate.bits) {
		case 8:
			vidstate.vidformat.dat.pixmems[0] = 1;
			vidstate.vidformat.xviddim[3] = 4;
			vidstate.vidformat.xdatdim[3] = 4;
			break;
		case 10:
			// Since && binds tighter than ||, the output is unpacked when the grabber lacks
			// support (neither fpgaCL2E1Series nor XXAP.okObscureRD) or when bitpack is not 1.
			if ( ! fpgaCL2E1Series(model) && ! XXAP.okObscureRD() || adjstate.bitpack != 1) {
				vidstate.vidformat.dat.pixmems[0] = 2;
				vidstate.vidformat.xviddim[3] = 2;
				vidstate.vidformat.xdatdim[3] = 2;
			}
			else {
				vidstate.vidformat.dat.pixmems[0] = 4101;	// packed
				vidstate.vidformat.xviddim[3] = 4;
				vidstate.vidformat.xdatdim[3] = 4;
			}
			break;
		default:
			break;
		}
	}

	void
	cameraToFormatAndWidgets(CameraState inState, Kpxvidstate vidstate) {
		JaiCB200State camstate = (JaiCB200State)inState;
		bitdepthToFormat(camstate, vidstate);

		// Unpacks binning as formatToCameraAndWidgets packed it; nb1 must be nonzero or the
		// integer divisions throw ArithmeticException.
		int nb0 = camstate.binning >> 8;
		int nb1 = camstate.binning&0xff;
		vidstate.vidformat.yviddim[1] = camstate.scanformat/nb1;
		vidstate.vidformat.ydatdim[1] = camstate.scanformat/nb1;
		vidstate.vidformat.pixelwidth[0] = nb0;
		vidstate.vidformat.pixelheight[0] = nb1;

			// All four known submodels use 65 MHz; for any other submodel camclock keeps its
			// previous value.
			switch (submodel) {
			case 8200:
					adjstate.camclock = 65.0E6;
				break;
			case 8201:
					adjstate.camclock = 65.0E6;
				break;
			case 8204:
					adjstate.camclock = 65.0E6;
				break;
			case 8205:
					adjstate.camclock = 65.0E6;
				break;
			}

		// Upper rate bound that setMuiConstraints applies to both rate widgets.
		adjstate.maxframerate = 5000.0;

			// set trigger edge/polarity
		vidstate.xcdxxformat.PRINC |= 0x04;
		// Polarity 78 clears bit 2; any other value leaves it set.
		if (camstate.triggerPolarity == 78)
			vidstate.xcdxxformat.PRINC &=~ 0x04;

		// set trigger source
		if (camstate.triggerMode != 110) {
			// A triggered camera gets exsync, prin and the prescale from adjstate.
			ratecalc(camstate, vidstate);
		}
		else {
			// With the camera in continuous mode the grabber is forced to single shot with no
			// input, bits 0 and 1 are cleared, and both counters are set to 1.
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			vidstate.xcdxxformat.PRINC &=~ 1;
			vidstate.xcdxxformat.PRINC &=~ 2;
			vidstate.xcdxxformat.exsync = 1;
			vidstate.xcdxxformat.prin = 1;
		}
		vidstate.xcdxxformat.PRINC &=~ 0x40;

		framemode(vidstate);

		super.cameraToFormatAndWidgets(camstate, vidstate);
	}

	void
	widgetsToCameraAndFormat(CameraState inState, Kpxvidstate vidstate, Object ui) {
		JaiCB200State camstate = (JaiCB200State)inState;
		bitdepthToFormat(camstate, vidstate);

		// Rebuilt from zero so that no bit from the previous format survives; EXSYNC is a separate
		// field from the lowercase exsync counter.
		vidstate.xcdxxformat.PRINC = 0;	// 0 to disable all
		vidstate.xcdxxformat.EXSYNC = 0;

		// set trigger edge/polarity
			vidstate.xcdxxformat.PRINC |= 0x04;
			if (camstate.triggerPolarity == 78)
				vidstate.xcdxxformat.PRINC &=~ 0x04;

		// Grabber continuous sets bit 1 before the input cases, which may clear it (snap) or set
		// it regardless (edges).
		if (adjstate.trigmode == 99)
			vidstate.xcdxxformat.PRINC |= 0x02;

			// When the user has just picked a trigger input other than none, grabber mode falls
			// back to single shot; when they have just picked continuous, the input falls back to
			// none. Both rules run only when pxlib is non-null.
			if((ui == lst_triginput) && pxlib != null && adjstate.triginput != 110) {
			adjstate.trigmode = 115;
			}

			if((ui == dox_trigmode) && pxlib != null && adjstate.trigmode == 99) {
			adjstate.triginput = 110;
			}

		// Bit 0 enables an edge input and bit 4 selects falling over rising;
		// formatToCameraAndWidgets decodes these same combinations.
		switch (adjstate.triginput) {
		case 110:
			vidstate.xcdxxformat.PRINC &=~ 0x01;
			break;
		case 43:
		vidstate.xcdxxformat.PRINC |= 0x02;
			vidstate.xcdxxformat.PRINC |= 0x01;
			vidstate.xcdxxformat.PRINC &=~ 0x10;
			break;
		case 45:
		vidstate.xcdxxformat.PRINC |= 0x02;
			vidstate.xcdxxformat.PRINC |= 0x01;
			vidstate.xcdxxformat.PRINC |= 0x10;
			break;
		case 98:
			vidstate.xcdxxformat.PRINC &=~ 0x01;
			vidstate.xcdxxformat.PRINC &=~ 0x02;
			break;
		}

		// ratecalc clears PRINC bits 7..9 and ORs the prescale count into them.
		ratecalc(camstate, vidstate);
		// Must follow ratecalc and the bit settings, because framemode reads PRINC bits 0 and 1.
		framemode(vidstate);
		super.widgetsToCameraAndFormat(camstate, vidstate, ui);
	}

	/**
	 * Converts the adjstate exposure (µs) and framerate (Hz) into exsync and prin tick counts plus
	 * a power-of-two prescale. Exposure has a 200 µs floor and prin a 325-tick floor, and both are
	 * halved together until each fits 16 bits, at most 7 times.
	 */
	private
	void ratecalc (CameraState inState, Kpxvidstate vidstate) {
		JaiCB200State camstate = (JaiCB200State)inState;
			double clkp = 1024.0/adjstate.camclock;
			double exposure = Math.max(adjstate.exposure/1E6, 0.0002);
			double period = 1.0/adjstate.framerate - exposure;
			double exsync = exposure/clkp;
			double prin = Math.max(325.0, period/clkp);
			int count = 0;
			// At 65 MHz, 0.1 Hz with a 10 ms exposure gives prin ≈ 634,127 ticks; four halvings
			// give ≈ 39,633 and count 4, with exsync ≈ 635 halved to ≈ 40.
			while (count < 7 && ((int)exsync > 0xffff || (int)prin > 0xffff)) {
				exsync = exsync/2;
				prin = prin/2;
				count++;	// prescale count, kept in PRINC bits 7..9
			}

			// If seven halvings are not enough, the counts are clamped to 0xffff.
			prin = Math.min(prin, 0xffff);
				exsync = Math.min(exsync, 0xffff);

			// With any trigger input other than none, the period count is forced to 1.
			if (adjstate.triginput != 110)
			prin = 1;

			// After heavy prescaling a short exposure can drop below one tick, e.g. 12.7 ticks /
			// 128 ≈ 0.1, so counts are raised to 1.
			exsync = Math.max(1, exsync);
			prin = Math.max(1, prin);

			vidstate.xcdxxformat.PRINC &=~ 0x380;
			vidstate.xcdxxformat.PRINC |= (count << 7);
			// Values above 32767 wrap negative as shorts; readers mask them with 0xffff.
			vidstate.xcdxxformat.exsync = (short)IntX.round(exsync);
			vidstate.xcdxxformat.prin = (short)IntX.round(prin);

	}

	/**
	 * Reciprocal of the current exposure plus the largest period the counters allow, 65535 ticks ×
	 * 2^7; at 65 MHz that period is about 132.15 s.
	 */
	private
	double minfps(CameraState inState, Kpxvidstate vidstate) {
		JaiCB200State camstate = (JaiCB200State)inState;
			double clkp = 1024.0/adjstate.camclock;

 		int exsyncxx = vidstate.xcdxxformat.exsync&0xffff;
 		int count = (vidstate.xcdxxformat.PRINC&0x380) >> 7;
 		int princBit6 = (vidstate.xcdxxformat.PRINC&0x40) >> 6;

		// current exposure plus the longest possible prescaled period
		return (1.0/(exsyncxx*clkp*Math.pow(2.0, count) + (Math.pow(2.0, 16.0) - 1)*clkp*Math.pow(2.0, 7.0)));
	}

	/**
	 * Sets fieldperiodicity: camera continuous gives 1; bit 0 set with grabber continuous gives 8,
	 * or 2 with single shot; only bit 1 of bits 0..1 gives 1, neither bit gives 4. Any other
	 * combination leaves it unchanged.
	 */
	private
	void framemode (Kpxvidstate vidstate) {
		JaiCB200State camstate = (JaiCB200State)this.camstate;
		if (camstate.triggerMode == 110)
			vidstate.vidformat.is.fieldperiodicity = 1;
		else if ((vidstate.xcdxxformat.PRINC&0x1) == 1 && adjstate.trigmode == 99 && camstate.triggerMode != 110)
			vidstate.vidformat.is.fieldperiodicity = 8;
		else if ((vidstate.xcdxxformat.PRINC&0x1) == 1 && adjstate.trigmode == 115 && camstate.triggerMode != 110)
			vidstate.vidformat.is.fieldperiodicity = 2;
		else if ((vidstate.xcdxxformat.PRINC&3) == 2 && camstate.triggerMode != 110)
			vidstate.vidformat.is.fieldperiodicity = 1;
		else if ((vidstate.xcdxxformat.PRINC&3) == 0 && camstate.triggerMode != 110)
			vidstate.vidformat.is.fieldperiodicity = 4;
	}

	/**
	 * Saves this panel's state to the keeper, so the next panel for this unit starts from it.
	 */
	public
	void dispose() {
		if (pan_camctrl != null) {
			try {
				// A state of another type throws ClassCastException, which leaves the keeper's old
				// state in place.
				keeper.camstate[getUnitID()] = (JaiCB200State)pan_camctrl.getCameraState();
			} catch (ClassCastException exc) {	}
			// Serial parms are stored back only when their runtime class matches the keeper's
			// entry.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
					 keeper.camlinkparm[getUnitID()].getClass().getName()))
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
			keeper.adjstate[getUnitID()] = (PIXCIDXXJaiCB200State)adjstate.clone();
		}
		// The control panel is disposed only after its state and parms have been read.
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		if (pan_whitebalance2 != null)
			keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
		super.dispose();
	}
	public
	static int getAdjustPanelType() {return TYPECAMERACUSTOM;};

	protected
	void snapExsyncParameters (RefString ret, Object[] args) {
			snapParameters (ret, args, box_trig, lst_triggerMode);

	}

	public
	void muiAction(Object target, Object what, Object how) {
		synchronized(this) {
   		// Closing the tip dialog clears dlg_tip, so the next tip click builds a new one.
   		if (target instanceof MuiDialog) {
					if (target == dlg_tip) {
						dlg_tip = null;
						return;
					}
				}
		}
   	// While the tip dialog exists it is reshown; otherwise it is built from mesgTip wrapped to
   	// half the screen work width.
   	if (target.equals(btn_std) && what instanceof Integer) {
				switch (((Integer)what).intValue()) {
				case 134217728:	// tip button
					synchronized(this) {
						if (dlg_tip != null)
							dlg_tip.setVisible(true);
						else {
							Frase[] fraMesg = Frase.roff(MuiStyle.largeLabelFont(),
								MuiAWT.getScreenWorkWidth()/2, mesgTip);
							Frase fraTitle = new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle());
						   dlg_tip = MuiMesgDialog.makeMuiMesgDialog(MuiWindowX.parentMuiWindowOf(this),
						   	this, false, fraTitle, MuiWindowX.parentMuiWindowOf(this).getScriptTitle(), fraMesg,
						   	MuiStyle.largeLabelFont());
						}
					}
					return;
				}
			}
			// Camera trigger mode changes go to the control panel's own list and action handler;
			// adjstate is not read on this path.
			if (target == lst_triggerMode) {
				pan_camctrl.lst_triggerMode.updateVar(lst_triggerMode.getTheVar().get());	// sync them
				pan_camctrl.muiAction(pan_camctrl.lst_triggerMode, null, null);
				return;
			}
   	// Other inputs read only their own rate widget (see getMuiInput) before the base handler runs.
   	if (target instanceof MuiInput)
			getMuiInput(target);
			super.muiAction1(target, what);
	}

	/**
	 * Keeps the first k0 bytes of cntldata8, the sections counted by cntlcntreset, cntlcntxmteot,
	 * cntlcntrcveot and cntlcntinit, and appends the control panel's upload stream. E.g. k0 10 and
	 * a 50-byte stream give a 60-byte buffer with cntlcntadj 50.
	 */
	protected
	void exportCameraToFormat(CameraState camstate, Kpxvidstate vidstate) {
			if (pan_camctrl == null)
			return;
		try {
			int k0 = vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot + vidstate.camcntl.cntlcntrcveot + vidstate.camcntl.cntlcntinit;
				byte[] jdat = pan_camctrl.getUploadDataStream();
				byte[] xdat = new byte[k0 + jdat.length];
				System.arraycopy(vidstate.camcntl.cntldata8, 0, xdat, 0, k0);
				System.arraycopy(jdat, 0, xdat, k0, jdat.length);
				vidstate.camcntl.cntldata8 = xdat;
				vidstate.camcntl.cntlcntadj = jdat.length;
				// Timeout and retries only grow; retries get one more than the control panel asks
				// for.
				vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
				vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries() + 1);
				SerialControlParms rs232Parms = pan_camctrl.getRS232Parms();
				if (rs232Parms != null)
					vidstate.camcntl.cntlparms[0] = rs232Parms.baud*10;
		}
		catch (SerialControlException exc) {
				ErrLog.post(this, exc);
		}
	}

	/**
	 * Reverse of exportCameraToFormat: for cntlmode 4 with a nonzero cntlcntadj, copies the
	 * cntlcntadj bytes after the leading sections and hands them to the control panel.
	 */
	void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl) {
			if (camcntl.cntlmode != 4 || camcntl.cntlcntadj == 0)
			return;
		try {
			byte[] jdat = new byte[camcntl.cntlcntadj];
			System.arraycopy(camcntl.cntldata8, camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot +
				camcntl.cntlcntinit, jdat, 0, jdat.length);
			pan_camctrl.setUploadDataStream(jdat);
		}
		catch (SerialControlException exc) {
				ErrLog.post(this, exc);
		}
	}

	/**
	 * Maps a submodel to its display name; unknown submodels give an empty string.
	 */
	private
	String cameraName(int submodel) {
			switch (submodel) {
			default:
				return "";
			case 8200:
				return "CB-200MCL";
			case 8201:
				return "CM-200MCL";
			case 8204:
				return "CB-140PMCL";
			case 8205:
				return "CM-140PMCL";
			}
	}

	/**
	 * White-balance panel for the color submodels, with presets built in enumModeParms.
	 */
	class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
		public
		WhiteBalance2Panel (CameraControlPanel control, Kpxlib kpxlib,
					VideoImageObj imageobj,
					ImageVorkerVideo ximgw,
					PIXCIDXXWhiteBalanceParms parms,
					int options) {
			super(control, kpxlib, imageobj, ximgw, parms, options);
		}

		protected
		String nameOfStdFilter() {
			return null;
		}

		/**
		 * Fills wbc for preset idx. indexToTriplet packs three byte fields, and -1 means no such
		 * preset, so false is returned.
		 */
		protected
		boolean enumModeParms (int idx, PIXCIDXXWhiteBalanceParms.WBC wbc) {
			if (indexToTriplet(idx) == -1)
				return false;
			int ftt = (indexToTriplet(idx)>>16)&0xff;
			int adlt = (indexToTriplet(idx)>> 8)&0xff;
			int mux = (indexToTriplet(idx)>> 0)&0xff;

			wbc.vidimage = new Kpxvidimage();

			// Unless options bit 0x200 is set, mux picks the Bayer argument; mux values above 4
			// leave it unset.
			if ((options&0x200) == 0) {
				switch (mux) {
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

			// Presets are keyed by ftt*_ncqmodes()+adlt. Keys 2, 4 and 6 use cs.mode 0 and
			// saturation 100; keys 3, 5 and 7 repeat the same references with cs.mode 1,
			// saturation 120 and a 1.1 saturation factor. Any other key sets wb.mode 0.
			switch ((ftt*_ncqmodes() + adlt)) {
			case 2:
				wbc.vidimage.wb.brightreference[0][0] = 2475;
				wbc.vidimage.wb.brightreference[0][1] = 5108;
				wbc.vidimage.wb.brightreference[0][2] = 3629;

				wbc.vidimage.wb.brighttarget[0][0] = 4120;
				wbc.vidimage.wb.brighttarget[0][1] = 4152;
				wbc.vidimage.wb.brighttarget[0][2] = 4216;

				wbc.vidimage.wb.darkreference[0][0] = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.saturation = 100;
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;

			case 3:
				wbc.vidimage.wb.brightreference[0][0] = 2475;
				wbc.vidimage.wb.brightreference[0][1] = 5108;
				wbc.vidimage.wb.brightreference[0][2] = 3629;

				wbc.vidimage.wb.brighttarget[0][0] = 4120;
				wbc.vidimage.wb.brighttarget[0][1] = 4152;
				wbc.vidimage.wb.brighttarget[0][2] = 4216;

				wbc.vidimage.wb.darkreference[0][0] = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				setSaturationAndBrightness (wbc.csintorgb, 1.1, 1.);
				wbc.saturation = 120;
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;

			case 4:
				wbc.vidimage.wb.brightreference[0][0] = 2651;
				wbc.vidimage.wb.brightreference[0][1] = 5084;
				wbc.vidimage.wb.brightreference[0][2] = 2646;

				wbc.vidimage.wb.brighttarget[0][0] = 4100;
				wbc.vidimage.wb.brighttarget[0][1] = 4068;
				wbc.vidimage.wb.brighttarget[0][2] = 4132;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.saturation = 100;
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;

			case 5:
				wbc.vidimage.wb.brightreference[0][0] = 2651;
				wbc.vidimage.wb.brightreference[0][1] = 5084;
				wbc.vidimage.wb.brightreference[0][2] = 2646;

				wbc.vidimage.wb.brighttarget[0][0] = 4100;
				wbc.vidimage.wb.brighttarget[0][1] = 4068;
				wbc.vidimage.wb.brighttarget[0][2] = 4132;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				setSaturationAndBrightness (wbc.csintorgb, 1.1, 1.);
				wbc.saturation = 120;
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;

			case 6:
				wbc.vidimage.wb.brightreference[0][0] = 3688;
				wbc.vidimage.wb.brightreference[0][1] = 4629;
				wbc.vidimage.wb.brightreference[0][2] = 2058;

				wbc.vidimage.wb.brighttarget[0][0] = 4074;
				wbc.vidimage.wb.brighttarget[0][1] = 4042;
				wbc.vidimage.wb.brighttarget[0][2] = 4106;

				wbc.vidimage.wb.darkreference[0][0] = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.saturation = 100;
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;

			case 7:
				wbc.vidimage.wb.brightreference[0][0] = 3688;
				wbc.vidimage.wb.brightreference[0][1] = 4629;
				wbc.vidimage.wb.brightreference[0][2] = 2058;

				wbc.vidimage.wb.brighttarget[0][0] = 4074;
				wbc.vidimage.wb.brighttarget[0][1] = 4042;
				wbc.vidimage.wb.brighttarget[0][2] = 4106;

				wbc.vidimage.wb.darkreference[0][0] = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				setSaturationAndBrightness (wbc.csintorgb, 1.1, 1.);
				wbc.saturation = 120;
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				break;

			default:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				break;
			}

			// The color-correction matrix is the identity unless cs.mode is nonzero and saturation
			// is exactly 100, in which case it copies csintorgb.
			if (wbc.vidimage.cs.mode == 0)
				setIdentity(wbc.ccintorgb);
			else if (wbc.saturation != 100)
				setIdentity(wbc.ccintorgb);
			else
				LinearAlgebra.copy (wbc.ccintorgb, wbc.csintorgb);

			// copy the first channel's settings to all channels and components
			for (int i = 0; i < 2; i++) {
				// Channel 0 is written first (i = 0), so later indices read the values set in the
				// switch.
				wbc.vidimage.wb.gamma[i][2] =
				wbc.vidimage.wb.gamma[i][1] =
				wbc.vidimage.wb.gamma[i][0] = wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[i][2] =
				wbc.vidimage.wb.darkreference[i][1] =
				wbc.vidimage.wb.darkreference[i][0] = wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[i][0] = wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[i][1] = wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[i][2] = wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[i][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[i][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[i][2] = wbc.vidimage.wb.brightreference[0][2];
			}

			return true;
		}

	}
}
