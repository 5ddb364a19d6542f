/*
 * Builds and runs a Swing adjustment panel for a frame grabber driving a CameraLink camera over a
 * serial link, keeping three views in step: trigger, exposure and bit-packing widgets; a camera
 * state shared with a PointGreyGazelleControl panel; and the grabber's video format.
 * cameraToFormatAndWidgets, widgetsToCameraAndFormat and formatToCameraAndWidgets convert between
 * camera fields, widget values held in adjstate, and the format's PRINC, EXSYNC, exsync and prin
 * timing registers. ratecalc and minfps turn exposure and rate into register counts. State is
 * handed to and from the per-unit keeper arrays at construction and in dispose. Serial uplink
 * bytes are spliced into the camera control table on export and read back on download.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Adjustment panel for PIXCI DX-series frame grabbers uplinked to a CameraLink
 * Point Grey Gazelle camera.
 *
 * @see PointGreyGazelleControl
 */

class PIXCIDXXPointGreyGazelleAdjust extends XCAPCaptureAdjustPanel
		implements MuiInputee {
	/**
	 * Shared per-unit store indexed by getUnitID(): the constructor reads camstate, adjstate and
	 * camlinkparm from it, and dispose writes them back, so settings outlive a single panel.
	 */
	final PIXCIDXXPointGreyGazelleParms keeper = PIXCIDXXPointGreyGazelleParms.keeper;
	MuiListInput lst_videoMode;
	MuiNumInput ni_exposure;
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate; /* shares a flip with ni_framerate */
	MuiListInput lst_triginput;
	MuiDoxInput dox_trigmode;
	MuiFlip flp_framerate;
	MuiListInput lst_bitpack;

	int submodel;
	int model;

	PIXCIDXXPointGreyGazelleState adjstate = null; /*** our parameters ***/
	PointGreyGazelleControl pan_camctrl;

	MuiCard card;
	MuiCard card0;
	MuiStdBtn btn_std;
	/**
	 * Tip dialog for the frame-rate help; it is created lazily by muiAction and reset to null when
	 * that dialog reports back, so the next click builds a new one.
	 */
	MuiDialog dlg_tip;
	Frase mesgTip;

	/**
	 * Kept as a field because snapExsyncParameters snaps the widgets inside this box.
	 */
	MuiBoxN box_trig;

	public PIXCIDXXPointGreyGazelleAdjust(MuiFrame muiparent, Kpxlib pxlib,
			VideoImageObj captobj, ImageVorkerVideo imageworker, int flags,
			int model, int submodel, String cameraname) {
		// The parent receives the caller's flags with 0x100 also set.
		super(muiparent, pxlib, captobj, imageworker, true, flags | 0x100);

		this.submodel = submodel;
		this.model = model;

		// Flag bit 1 discards any stored camera state, and the keeper entry is also created on
		// first use for this unit.
		if ((flags & 1) != 0 || keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new PointGreyGazelleState(
					cameraName(submodel));
		// The stored adjustment state is cloned, not shared, so edits stay local until dispose
		// copies them back. captadjparms and adjstate then refer to the same object.
		if ((flags & 1) == 0 && keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXPointGreyGazelleState) keeper.adjstate[getUnitID()]
					.clone();
		else
			captadjparms = adjstate = new PIXCIDXXPointGreyGazelleState();
		// Flag bit 4, or no stored parameters, gives fresh serial parameters. Without a capture
		// object, or with ctrlmode OFFLINE, the stored open flag is left alone.
		if ((flags & 4) == 0 && keeper.camlinkparm[getUnitID()] != null) {
			if ((captobj == null)
					|| (keeper.camstate[getUnitID()].ctrlmode == CameraState.OFFLINE))
				;
			else
				keeper.camlinkparm[getUnitID()].open = 1;
		} else
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(
					(captobj != null));

		// The panel and the camera control work on a clone, so the keeper copy changes only when
		// dispose saves it.
		camstate = (PointGreyGazelleState) keeper.camstate[getUnitID()].clone();

		// Without a capture object, the control gets the null serial parameters and null serial
		// control from the nullPxlib methods instead of the keeper's parameters and a live
		// KxclibCamLinkSerialControl. Flag 0x40 selects NOSHOWANDTELL.
		camctrl = pan_camctrl = new PointGreyGazelleControl(this,
				(PointGreyGazelleState) camstate,
				(captobj == null) ? nullPxlibCameraLinkSerialControlParms()
						: keeper.camlinkparm[getUnitID()], cameraname,
				cameraName(submodel),
				(captobj == null) ? nullPxlibCameraLinkSerialControl()
						: new KxclibCamLinkSerialControl(pxlib, getUnitID()),
				"",
				((flags & 0x40) != 0) ? CameraControlPanel.NOSHOWANDTELL : 0);

		MoiFrases moif = new MoiFrases(getClass());
		Kxcdevinfo devinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

		mesgTip = moif
				.ftext("Consult the camera manufacturer for allowable values of Controlled Frame Rate."
						+ "  Reminder: In Triggered Single mode, the frame rate will be reduced with as Exposure is increased.");

		// The acquisition-mode list mirrors the camera state's videoMode, not adjstate. muiAction
		// forwards its changes to the camera control's own list.
		lst_videoMode = new MuiListInput(this, new RefIntVar(
				((PointGreyGazelleState) camstate).videoMode), moif,
				"Camera Acquisition Mode", MuiStyle.intWidth, true, 32);
		lst_videoMode.addItem(moif, "Free-Running", 102);
		lst_videoMode.addItem(moif, "Triggered Single", IntX.CC(120, 115));
		lst_videoMode.addItem(moif, "Triggered Bulb", IntX.CC(120, 98));
		lst_videoMode.fixVar();
		lst_videoMode.setTip(moif,
				"Camera's operating mode; a duplicate of the Acquisition Mode control for convenience. See the Point Grey camera's manual for more information.");

		// The "On" item is added only for fpgaCL2E1Series models whose device info is missing or
		// reports an fpgalevel of at least 2. Elsewhere, only "Off" can be chosen.
		lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack),
				moif, "Bit Packing", MuiStyle.intWidth, true, 32);
		lst_bitpack.addItem(moif, "Off", 0);
		if (fpgaCL2E1Series(model)
				&& ((devinfo == null) || (devinfo.fpgalevel >= 2)))
			lst_bitpack.addItem(moif, "On", 1);
		lst_bitpack.fixVar();
		lst_bitpack
				.setTip(moif,
						"With a bit depth of 10: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer,"
								+ " more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

		// Only fpgaCL2E1Series models get the third mode, 23. Its last argument makes it
		// selectable only when device info is missing or fpgalevel is at least 37.
		dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
				-1, true, 131072);
		dox_trigmode
				.addItem(moif, "Single Shot", 115, true);
		dox_trigmode.addItem(moif, "Continuous", 99,
				true);
		if (fpgaCL2E1Series(model)) { /* XC2i-E1 special */
			dox_trigmode.addItem(moif, "Cont. TrigStart",
					23,
					(devinfo == null) || (devinfo.fpgalevel >= 37));
		}
		dox_trigmode.fixVar();
		dox_trigmode
				.setTip(moif,
						"In camera modes where initiation of each exposure is controlled externally"
								+ " (to the camera), whether the frame grabber is to continuously generate periodic"
								+ " exposure pulses.");

		lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
				moif, "Trigger Input", MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(moif, "None", 110);
		lst_triginput.addItem(moif, "Rising Edge", 43);
		lst_triginput.addItem(moif, "Falling Edge", 45);
		lst_triginput.addItem(moif, "Snap Button", "Button",
				98);
		lst_triginput.fixVar();
		lst_triginput
				.setTip(
						moif,
						"In camera modes where initiation of each exposure is controlled externally (to the camera),"
								+ " how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising"
								+ " edge of an external trigger, or the falling edge of an external trigger.");

		// Until setMuiConstraints runs, the limits use a fixed divisor of 40 in place of
		// camclock/1e6. That gives 1024/40 = 25.6 µs to 1024·2^7·2^16/40 ≈ 214.7 s.
		ni_exposure = new MuiNumInput(
				this,
				moif,
				"Controlled Exposure",
				null,
				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(
						1024.0 / (40.0 / 1.0),
						1024.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0)
								/ (40.0 / 1.0)),
				new MoiStrDblTime(
						102,
						3,
						MuiStyle.intWidth,
						15,
						2,
						1),
				new MoiIncDecDbl(10.0), MuiStyle.intWidth, -1069481952);
		ni_exposure
				.setTip(moif,
						"In camera modes where the duration of each exposure is controlled externally"
								+ " (to the camera) and by the frame grabber,"
								+ " the duration of the exposure pulses.");

		// The initial range of 1/200 Hz to 15 Hz is replaced by setMuiConstraints with minfps and
		// adjstate.maxframerate.
		ni_framerate = new MuiNumInput(this, moif, "Controlled Frame Rate",
				null, new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(1.0 / 200.0, 15.0),
				new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
						786438,
						262144, 262144),
				new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952);
		ni_framerate
				.setTip(moif,
						"In camera modes where the initiation of each exposure is controlled externally"
								+ " (to the camera) and where the frame grabber is generating periodic exposure pulses,"
								+ " the period, or rate, of the exposure pulses.");

		// This is bound to the same adjstate.framerate as ni_framerate. Only its display format
		// differs, and setMuiDisable picks which one the flip shows.
		ni_trigerate = new MuiNumInput(this, moif, "Min. Retrigger Period",
				null, new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(1.0 / 200.0, 15.0),
				new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
						786528,
						32, 262144),
				new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952);

		// The button code 134217728 given here is the event value that muiAction tests to open the
		// tip dialog.
		btn_std = new MuiStdBtn(this, 134217728,
				64);

		// Flip key 102 shows ni_framerate and key 116 shows ni_trigerate. setMuiDisable switches
		// between them from the trigger input.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);

		// Both calls run before layout: getMuiInput(null) loads every widget value into adjstate,
		// and setMuiDisable sets the initial enablement from camstate.
		getMuiInput(null);
		setMuiDisable(camstate);

		// Grid column and width arguments put the mode list and trigger-mode choices across two
		// columns and the numeric inputs in column 1. The help button goes at row 3, column 0.
		box_trig = new MuiBoxN(moif, "Capture - Trigger", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(box_trig, 0, -1, 2, 2, GridBagConstraints.EAST,
				lst_videoMode);
		AwtX.gridBagAdd(box_trig, 1, -1, 1, 1,
				GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trig, 1, -1, 1, 1,
				GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(box_trig, 1, -1, 1, 1,
				GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, -1, 2, 1,
				GridBagConstraints.EAST, dox_trigmode,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(box_trig, 0, 3, 1, 1, GridBagConstraints.SOUTHWEST, btn_std);

		MuiBoxN box_res = new MuiBoxN(moif, "Capture - Resolution",
				new GridBagLayout(), 3407872);
		if (ni_sharpen != null)
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
					GridBagConstraints.EAST, ni_sharpen);
		if (lst_bayeralg != null)
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
					GridBagConstraints.EAST, lst_bayeralg);
		// The bit-packing list is shown only for fpgaCL2E1Series models, matching where
		// bitdepthToFormat honours adjstate.bitpack.
		if (fpgaCL2E1Series(model))
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
					GridBagConstraints.EAST, lst_bitpack);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoiall,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoisub);

		MuiBoxN box_note = new MuiBoxN(moif, "Note", new GridBagLayout(),
				3407872);
		addPreliminaryWarning(box_note);

		// Card names matter: setMuiDisable selects "Capt" on card and "Trig" on card0 by name.
		// Flag bit 2 leaves out the note card.
		card0 = new MuiCard(393216);
		if ((flags & 2) == 0)
			card0.addCard(moif, "!!", "Capt !!", box_note);
		card0.addCard(moif, "Buf", "Capt Buf", box_bufs);
		card0.addCard(moif, "Res", "Capt Res", box_res);
		card0.addCard(moif, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(1310720);
		card.addCard(
				moif,
				"Capt",
				new MuiBorderPanel(null, null, new MuiInsetPanel(card0,
						4, 0, 0, 0), null, box_live));
		card.addCard(moif, "Preset", pan_saved);

		swingSetLayout(new BorderLayout());
		// The camera control panel sits East, and the capture cards sit Center under the board or
		// model name.
		swingAdd("East", new MuiBox1(cameraname, pan_camctrl));
		swingAdd("Center", new MuiBox1(
				(captobj == null) ? pxlib.getBoardName() : pxlib.modelName(
						pxlib.getConfModel(captobj.getUnitID()), true),
				card));

		pack();
		setDefaultLocation();
		setVisible(true);

		// With flag 0x40 the constructor skips installing hooks. The setHooks override below is
		// what shows the camera control panel in that mode.
		if ((flags & 0x40) == 0)
			super.setHooks();
	}

	/*
	 ****************************************************************************
	 * Install hooks. With option 0x40, also show the camera control panel.
	 ***************************************************************************/
	@Override
	protected void setHooks() {
		// Only when option 0x40 is set is showAndTell run before the parent's hooks.
		if (((_options & 0x40) != 0)
				&& (pan_camctrl instanceof PointGreyGazelleControl)) {
			pan_camctrl.showAndTell();
		}

		super.setHooks();
	}

	/**
	 * Saves the camera, serial link and adjustment states to the keeper, then
	 * disposes the camera control panel.
	 */
	@Override
	public void dispose() {
		// All three keeper entries are saved before pan_camctrl.dispose, while the control panel
		// can still report its state.
		if (pan_camctrl != null) {
			try {
				keeper.camstate[getUnitID()] = (PointGreyGazelleState) pan_camctrl
						.getCameraState();
			} catch (ClassCastException e) {
				/* ignore */
			}

			// The serial parameters go back to the keeper only when they are of the same class as
			// the stored entry, which keeps the cast on the next line from failing.
			if (pan_camctrl.getRS232Parms().getClass().getName()
					.equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl
						.getRS232Parms();

			// A clone is stored so a later panel starts from these values without sharing the
			// object.
			keeper.adjstate[getUnitID()] = (PIXCIDXXPointGreyGazelleState) adjstate
					.clone();
		}

		if (pan_camctrl != null)
			pan_camctrl.dispose();

		super.dispose();
		return;
	}

	/*------------------------------getAdjustPanelType----------------------------*/
	/**
	 * Type code of this adjustment panel.
	 */

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	/*---------------------------snapExsyncParameters-------------------------------*/
	/**
	 * Snap the parameters of the trigger box and the acquisition mode.
	 */

	@Override
	protected void snapExsyncParameters(RefString ret, Object args[]) {
		snapParameters(ret, args, box_trig, lst_videoMode);
	}

	/*------------------------------getMuiInput-------------------------------*/
	/*
	 ****************************************************************************
	 * Save updated state from input widgets into "adjstate". ** If "object" is
	 * not null, the frame rate is taken only from that widget.
	 ***************************************************************************/

	@Override
	void getMuiInput(Object object) {
		// Every widget is read on each call, whatever the object argument is. Only the frame-rate
		// pair depends on it.
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		// Both rate widgets write the same field. With object null both lines run and
		// ni_trigerate, read last, wins. Passing one widget takes the value from that widget
		// alone.
		if ((object == null) || (object == ni_framerate))
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if ((object == null) || (object == ni_trigerate))
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

		super.getMuiInput(object);

		return;
	}

	/*------------------------------setMuiInput-------------------------------*/
	/**
	 * Update input widgets from "adjstate" structure and "camstate" <i>CameraState</i>
	 * object.
	 * See parent class for additional details.
	 */

	@Override
	void setMuiInput() {
		// The widgets are loaded from state here. The parent's setMuiInput is then run for its own
		// widgets.
		lst_videoMode.updateVar(((PointGreyGazelleState) camstate).videoMode);
		lst_bitpack.updateVar(adjstate.bitpack);
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);

		super.setMuiInput();
		return;
	}

	/*------------------------------setMuiDisable-----------------------------*/
	/*
	 ****************************************************************************
	 * Enable/Disable input widgets. ** If a trigger widget becomes active, show
	 * the trigger card.
	 ***************************************************************************/

	@Override
	void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
		PointGreyGazelleState state = (PointGreyGazelleState) camstate;

		/***** Enable/disable input widgets ********/
		lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		// Bit packing can be chosen only when the low byte of videoFormat, the pixel depth set in
		// formatToCameraAndWidgets, is not 8. For example, 0x020A (10 bits) enables it.
		lst_bitpack.setActive((state.videoFormat & 0xff) != 8, 0);
		{
			// The old active flags are recorded so that a widget which goes from inactive to
			// active can bring the trigger card forward.
			boolean oldsense_trigmode = dox_trigmode.getActive();
			boolean oldsense_framerate = ni_framerate.getActive();
			boolean oldsense_exposure = ni_exposure.getActive();
			boolean oldsense_triginput = lst_triginput.getActive();
			boolean oldsense_trigerate = ni_trigerate.getActive();

			pan_camctrl.isChannelOpenOrOffline();

			// Trigger mode and trigger input are usable only in the modes whose videoMode shifted
			// right by 8 equals 120, the same test cameraToFormatAndWidgets uses before calling
			// ratecalc.
			dox_trigmode
					.setActive(((state.videoMode >> 8) == 120), 0);
			// The periodic frame rate applies only to continuous mode 99 with no external input
			// (110) in those modes.
			ni_framerate.setActive((adjstate.trigmode == 99)
					&& (adjstate.triginput == 110)
					&& ((state.videoMode >> 8) == 120), 0);
			// Exposure is editable only in the mode IntX.CC(120, 98), the same mode in which
			// formatToCameraAndWidgets takes exposure from the grabber registers.
			ni_exposure
					.setActive((state.videoMode == IntX.CC(120, 98)), 0);
			lst_triginput
					.setActive(((state.videoMode >> 8) == 120), 0);
			// With edge input 43 or 45, the retrigger-period widget is shown and active in place
			// of the frame-rate widget.
			ni_trigerate
					.setActive((adjstate.triginput == 43)
							|| (adjstate.triginput == 45), 0);
			flp_framerate
					.setFlip((adjstate.triginput == 43)
							|| (adjstate.triginput == 45) ? 116
							: 102);

			// Any widget going from inactive to active switches to the Capt and Trig cards. A
			// missing card name, signalled by IllegalArgumentException, is ignored.
			if (((oldsense_trigmode == false) && (dox_trigmode.getActive() == true))
					|| ((oldsense_framerate == false) && (ni_framerate.getActive() == true))
					|| ((oldsense_exposure == false) && (ni_exposure.getActive() == true))
					|| ((oldsense_triginput == false) && (lst_triginput.getActive() == true))
					|| ((oldsense_trigerate == false) && (ni_trigerate.getActive() == true))) {
				try {
					if ((card != null) && (card0 != null)) {
						card.setCard("Capt");
						card0.setCard("Trig");
					}
				} catch (IllegalArgumentException e) {
				}
			}
		}

		super.setMuiDisable(camstate, vidstate);

		return;
	}

	/*------------------------------setMuiConstraints-------------------------*/
	/**
	 * Modify widget constraints to match the frame rate and exposure limits
	 * of the camera clock. See the parent class for additional details.
	 * 
	 * @see PointGreyGazelleState
	 */

	@Override
	void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
		PointGreyGazelleState state = (PointGreyGazelleState) camstate;

		/**** min/max framerate constraints *****/
		{
			// The lower bound depends on the current exsync and scale in vidstate, so it moves as
			// exposure changes.
			double lowlim = minfps(camstate, vidstate);

			// adjstate.framerate is clamped into [lowlim, maxframerate] before the constraints are
			// applied. For example, with maxframerate 5000, a rate of 6000 becomes 5000.
			adjstate.framerate = Math.min(adjstate.maxframerate,
					Math.max(lowlim, adjstate.framerate));

			ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(lowlim,
					adjstate.maxframerate));
			ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(lowlim,
					adjstate.maxframerate));

			// The exposure limits are in microseconds: one 1024-clock unit minimum, up to 65535
			// units scaled by 2^7. At camclock 41.5e6, expmin ≈ 24.67 µs and expmax =
			// 1024·128·65536/41.5 ≈ 206.99 s.
			double expmin = 1024.0 / (adjstate.camclock / 1e6);
			double expmax = 1024.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0)
					/ (adjstate.camclock / 1e6);
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(expmin,
					expmax));
			adjstate.exposure = Math.max(expmin, Math.min(expmax,
					adjstate.exposure));
		}

		super.setMuiConstraints(camstate, vidstate);

		return;
	}

	/*------------------------------muiAction---------------------------------*/

	@Override
	public void muiAction(Object source, Object event, Object obj) {
		synchronized (this) {
			// A MuiDialog event from the tip dialog means it has closed, so the reference is
			// dropped and the next click builds a new dialog.
			if ((source instanceof MuiDialog) && (source == dlg_tip)) {
				dlg_tip = null;
				return;
			}
		}

		synchronized (this) {
			if ((source instanceof MuiDialog) && (source == dlg_tip)) {
				dlg_tip = null;
				return;
			}
		}
		// The help button reports code 134217728. The tip is wrapped to half the screen work width
		// and shown in a non-modal message dialog, or the existing dialog is shown again.
		if (source.equals(btn_std) && (event instanceof Integer)) {
			switch (((Integer) event).intValue()) {
			case 134217728:
				synchronized (this) {
					if (dlg_tip != null)
						dlg_tip.setVisible(true);
					else {
						Frase q[] = Frase.roff(MuiStyle.largeLabelFont(),
								MuiAWT.getScreenWorkWidth() / 2, mesgTip);
						dlg_tip = MuiMesgDialog.makeMuiMesgDialog(
								MuiWindowX.parentMuiWindowOf(this), this,
								false, new Frase(
										MuiWindowX.parentMuiWindowOf(this)
												.getTitle()),
								MuiWindowX.parentMuiWindowOf(this)
										.getScriptTitle(), q,
								MuiStyle.largeLabelFont());
					}
				}
				return;
			}
		}

		/******************************************************************/
		/*** Forward to the related control for convenience ***/
		/******************************************************************/
		if (source == lst_videoMode) {
			// A change to this duplicate acquisition-mode list is copied into the camera control's
			// list and handled there, so that panel remains the one that changes the camera mode.
			pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar()
					.get());
			pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null, null);
			return;
		}

		/*** Save state ***/
		if (source instanceof MuiInput)
			getMuiInput(source);

		/*** Some other panel action ***/
		super.muiAction1(source, event);

		return;
	}

	/*------------------------------formatToCameraAndWidgets------------------*/
	/**
	 * Update the <i>camstate</i> <i>CameraState</i> object and widgets from
	 * the <i>vidstate</i> <i>Kpxvidstate</i> object. See the parent class for
	 * additional details.
	 * 
	 * @see PointGreyGazelleState
	 */

	@Override
	void formatToCameraAndWidgets(CameraState camstate,
			Kpxvidstate capturestate) {
		PointGreyGazelleState state = (PointGreyGazelleState) camstate;

		/*** Transfer digitizer resolution into camera state ***/
		int binning = 0;
		// Binning packs horizontal into the upper byte and vertical into the low byte. For
		// example, 2×2 gives 0x0202. cameraToFormatAndWidgets unpacks it with >>8 and &0xff.
		binning = (binning << 8) | capturestate.vidformat.pixelwidth[0];
		binning = (binning << 8) | capturestate.vidformat.pixelheight[0];
		state.binning = binning;

		/* AOI dimensions are in unbinned pixels */
		{
			// If the AOI heights, in unbinned rows, no longer add up to the format height, they
			// collapse into one AOI. For example, yviddim 512 with pixelheight 2 gives a single
			// 1024-row AOI.
			int sumof = state.aoiHeight[0];
			for (int j = 1; j < state.aoiN; j++)
				sumof += state.aoiHeight[j];
			if (sumof != capturestate.vidformat.yviddim[1]
					* capturestate.vidformat.pixelheight[0]) {
				state.aoiHeight[0] = capturestate.vidformat.yviddim[1]
						* capturestate.vidformat.pixelheight[0];
				state.aoiN = 1;
			}
		}
		// The width is likewise converted to unbinned pixels: for example, 640 columns × 2 = 1280.
		state.aoiWidth = capturestate.vidformat.xviddim[1]
				* capturestate.vidformat.pixelwidth[0];

		/*** Transfer format/subformat into camera state ***/
		state.videoFormat = (capturestate.vidformat.is.pixelsperclock << 8)
				| capturestate.vidformat.dat.pixbits[0][0][0];

		// The packed codes that bitdepthToFormat writes, 4101 and 4099, both contain bit 0x1000,
		// so this recovers bitpack. At 8 bits or less, bitpack is left unchanged.
		if ((capturestate.vidformat.dat.pixbits[0][0][0]) > 8)
			adjstate.bitpack = ((capturestate.vidformat.dat.pixmems[0] & 0x1000) != 0) ? 1
					: 0;

		/*** Transfer timing ***/
		double basetime = 1024.0 / adjstate.camclock;
		// The 16-bit counts are masked because ratecalc stores them as short. A count of 65535
		// stored as -1 reads back as 65535.
		int exsync = (capturestate.xcdxxformat.exsync & 0xffff);
		int prin = (capturestate.xcdxxformat.prin & 0xffff);
		int princ = ((capturestate.xcdxxformat.PRINC & 0x0380) >> 7);

		// Each count is in units of basetime = 1024/camclock seconds, scaled by 2^princ. For
		// example, at 41.5e6 with exsync 405 and princ 0, exposure ≈ 405 × 24.67 µs ≈ 9.99 ms.
		double exposure = exsync * basetime * Math.pow(2.0, princ);
		double frameperiod = prin * basetime * Math.pow(2.0, princ);
		adjstate.exposure = exposure * 1e6;
		// The rate covers exposure plus the period gap. For example, 9.99 ms + 23.34 ms gives
		// about 30 Hz.
		adjstate.framerate = 1 / (exposure + frameperiod);
		// Outside mode IntX.CC(120, 98), the grabber does not set the exposure, so the camera
		// state's exposure is shown instead.
		if (state.videoMode != IntX.CC(120, 98))
			adjstate.exposure = state.exposure;

		/*** Transfer camera mode from format ***/
		if ((capturestate.xcdxxformat.EXSYNC & 0x40) == 64) {
			// EXSYNC bit 0x40 marks mode 23, and PRINC bit 0x10 then chooses falling (45) over
			// rising (43).
			switch (capturestate.xcdxxformat.PRINC & 0x10) {
			case 0:
				adjstate.triginput = 43;
				break;
			case 16:
				adjstate.triginput = 45;
				break;
			}
			adjstate.trigmode = 23;
		} else
			switch (capturestate.xcdxxformat.PRINC & 0x13) {
			// The PRINC mask 0x13 leaves out the polarity bit 4 and the scale bits. For example,
			// PRINC 2 (periodic, no edge) decodes as input 110 with continuous mode 99.
			case 0:
			case 16:
				adjstate.triginput = 98;
				adjstate.trigmode = 115;
				break;
			case 1:
			case 3:
				adjstate.triginput = 43;
				adjstate.trigmode = ((capturestate.xcdxxformat.PRINC & 2) != 0) ? 99 : 115;
				break;
			// PRINC bit 2 alone means periodic pulses without an external input. With 0x10 also
			// set (18), the result is the same.
			case 2:
			case 18:
				adjstate.triginput = 110;
				adjstate.trigmode = 99;
				break;
			case 17:
			case 19:
				adjstate.triginput = 45;
				adjstate.trigmode = ((capturestate.xcdxxformat.PRINC & 2) != 0) ? 99 : 115;
				break;
			}

		// fieldperiodicity is recalculated from the decoded trigger mode before the parent
		// processes the format.
		framemode(capturestate);
		super.formatToCameraAndWidgets(camstate, capturestate);

		return;
	}

	/**
	 * Writes pixel depth and the memory layout for it into the format, taking the depth from the
	 * low byte of videoFormat. Packed layouts are used only for fpgaCL2E1Series models with
	 * bitpack 1. Other depths leave pixmems and the dimension multiples unchanged.
	 */
	private void bitdepthToFormat(PointGreyGazelleState state,
			Kpxvidstate capturestate) {
		// The same depth is written to both pixbits entries [0][0][0] and [0][0][1].
		capturestate.vidformat.dat.pixbits[0][0][1] = capturestate.vidformat.dat.pixbits[0][0][0] = state.videoFormat & 0xff;

		/*** determine memory storage format ***/
		switch (state.videoFormat & 0xff) {
		case 8:
			/**** 8-bit ***/
			capturestate.vidformat.dat.pixmems[0] = 1;
			capturestate.vidformat.xviddim[3] = 4;
			capturestate.vidformat.xdatdim[3] = 4;
			break;

		case 10:
			/**** 10-bit unpacked ***/
			capturestate.vidformat.dat.pixmems[0] = 2;
			capturestate.vidformat.xviddim[3] = 2;
			capturestate.vidformat.xdatdim[3] = 2;
			// In this packed 10-bit case, the dimension multiples go from 2 to 4.
			if (fpgaCL2E1Series(model) && (adjstate.bitpack == 1)) {
				/**** 10-bit packed ***/
				capturestate.vidformat.dat.pixmems[0] = 4101;
				capturestate.vidformat.xviddim[3] = 4;
				capturestate.vidformat.xdatdim[3] = 4;
			}
			break;

		case 12:
			/**** 12-bit unpacked ***/
			capturestate.vidformat.dat.pixmems[0] = 2;
			capturestate.vidformat.xviddim[3] = 2;
			capturestate.vidformat.xdatdim[3] = 2;
			// The packed 12-bit code differs from unpacked only in pixmems. The dimension
			// multiples stay at 2.
			if (fpgaCL2E1Series(model) && (adjstate.bitpack == 1)) {
				/**** 12-bit packed ***/
				capturestate.vidformat.dat.pixmems[0] = 4099;
				capturestate.vidformat.xviddim[3] = 2;
				capturestate.vidformat.xdatdim[3] = 2;
			}
			break;
		}

		return;
	}

	/*------------------------------cameraToFormatAndWidgets------------------*/
	/**
	 * Update the <i>vidstate</i> <i>Kpxvidstate</i> object and widgets from
	 * the <i>camstate</i> <i>CameraState</i> object. See the parent class for
	 * additional details.
	 * 
	 * @see PointGreyGazelleState
	 */

	@Override
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
		PointGreyGazelleState state = (PointGreyGazelleState) camstate;

		bitdepthToFormat(state, vidstate);

		/*** Transfer resolution ***/
		int binx = state.binning >> 8;
		// binx and biny must be nonzero, or the integer divisions below throw ArithmeticException.
		int biny = state.binning & 0xff;
		vidstate.vidformat.pixelwidth[1] = 1;
		vidstate.vidformat.pixelheight[1] = 1;
		vidstate.vidformat.pixelwidth[0] = binx;
		vidstate.vidformat.pixelheight[0] = biny;

		// The upper byte of videoFormat returns to pixelsperclock, reversing the packing done in
		// formatToCameraAndWidgets.
		vidstate.vidformat.is.pixelsperclock = state.videoFormat >> 8;
		{
			int sumof = state.aoiHeight[0];
			for (int j = 1; j < state.aoiN; j++)
				sumof += state.aoiHeight[j];
			// The summed AOI heights in unbinned rows are divided by the binning. For example,
			// 1024 rows at biny 2 give 512 format lines.
			vidstate.vidformat.yviddim[1] = sumof / biny;
			vidstate.vidformat.ydatdim[1] = sumof / biny;
		}
		vidstate.vidformat.xviddim[1] = state.aoiWidth / binx;
		vidstate.vidformat.xdatdim[1] = state.aoiWidth / binx;

		/**** for calculation ***/
		switch (state.sensorClock) {
		// camclock sets the base time unit used everywhere: 1024/camclock seconds. A sensorClock
		// value not listed here leaves the previous camclock in place.
		case 10:
			adjstate.camclock = 21e6;
			break;

		case 20:
			adjstate.camclock = 41.5e6;
			break;

		case 30:
			adjstate.camclock = 62e6;
			break;

		case 40:
			adjstate.camclock = 83e6;
			break;
		}

		// Any rate set here is clamped later by setMuiConstraints to at most 5000.
		adjstate.maxframerate = 5000;

		/*** Transfer timing and trigger and # field/frame for mem determination **/
		vidstate.xcdxxformat.PRINC |= 4;
		// PRINC bit 4 follows the camera's trigger polarity and is cleared only for polarity 45.
		if (state.trigPolarity == 45)
			vidstate.xcdxxformat.PRINC &= ~4;

		// Only the triggered modes derive exsync and prin from the widgets. In all other modes,
		// triggering is forced off with minimum counts of 1.
		if ((state.videoMode >> 8) == 120)
			ratecalc(camstate, vidstate);
		else {
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			vidstate.xcdxxformat.PRINC &= ~1;
			vidstate.xcdxxformat.PRINC &= ~2;
			vidstate.xcdxxformat.exsync = 1;
			vidstate.xcdxxformat.prin = 1;
		}
		// Bit 0x40 is cleared in PRINC. The EXSYNC register is left as it is.
		vidstate.xcdxxformat.PRINC &= ~0x40;

		// framemode must run after the PRINC bits are final, because it reads them.
		framemode(vidstate);

		super.cameraToFormatAndWidgets(camstate, vidstate);
		return;
	}

	/*------------------------------widgetsToCameraAndFormat------------------*/
	/**
	 * Update the <i>camstate</i> <i>CameraState</i> and <i>vidstate</i> <i>Kpxvidstate</i>
	 * objects from the widgets. See the parent class for additional details.
	 * 
	 * @see PointGreyGazelleState
	 */

	@Override
	void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate capturestate,
			Object object) {
		PointGreyGazelleState state = (PointGreyGazelleState) camstate;

		bitdepthToFormat(state, capturestate);

		/*** Determine camera and format from adjstate ***/
		capturestate.xcdxxformat.PRINC = 0;
		capturestate.xcdxxformat.EXSYNC = 0;

		/**** pick sensible defaults ***/
		if ((object == lst_triginput)
				&& ((adjstate.triginput == 43) || (adjstate.triginput == 45))
				&& (adjstate.trigmode != 23))
			adjstate.trigmode = 99;
		// Choosing a trigger mode resets the input to match: continuous 99 gets no input (110),
		// and single shot 115 gets the snap button (98). This is done only when pxlib is present.
		if ((object == dox_trigmode) && (pxlib != null)) { /* correct input from mode */
			if (adjstate.trigmode == 99)
				adjstate.triginput = 110;
			if (adjstate.trigmode == 115)
				adjstate.triginput = 98;
		}

		/**** calculate internal coercions ****/
		if (adjstate.trigmode == 99)
			capturestate.xcdxxformat.PRINC |= 2;

		// PRINC and EXSYNC were zeroed above, so every bit is rebuilt here from adjstate and
		// camstate.
		capturestate.xcdxxformat.PRINC |= 4;
		if (state.trigPolarity == 45)
			capturestate.xcdxxformat.PRINC &= ~4;

		// Outside mode 23, the input chooses the PRINC bits. Bit 1 means an external edge, and bit
		// 0x10 means a falling one.
		if (adjstate.trigmode != 23) {
			switch (adjstate.triginput) {
			// With input 110, bit 1 is cleared, so a continuous mode 99 leaves PRINC bits 0–1 at
			// 2. framemode then gives fieldperiodicity 1.
			case 110:
				capturestate.xcdxxformat.PRINC &= ~1;
				break;

			// An edge input also sets bit 2, so single-shot mode 115 with 43 is encoded the same
			// way as continuous mode 99.
			case 43:
				capturestate.xcdxxformat.PRINC |= 2;
				capturestate.xcdxxformat.PRINC |= 1;
				capturestate.xcdxxformat.PRINC &= ~0x10;
				break;

			case 45:
				capturestate.xcdxxformat.PRINC |= 2;
				capturestate.xcdxxformat.PRINC |= 1;
				capturestate.xcdxxformat.PRINC |= 0x10;
				break;

			case 98:
				capturestate.xcdxxformat.PRINC &= ~1;
				capturestate.xcdxxformat.PRINC &= ~2;
				break;
			}

			// EXSYNC bit 0x40 is what formatToCameraAndWidgets tests to recognise mode 23.
			capturestate.xcdxxformat.EXSYNC &= ~0x40;
		} else { /*** XC2i-E1 ***/
			capturestate.xcdxxformat.EXSYNC |= 0x40;
			capturestate.xcdxxformat.PRINC |= 2;
			if (adjstate.triginput == 45)
				capturestate.xcdxxformat.PRINC |= 0x10;
		}

		// ratecalc needs the final triginput and trigmode, because edge inputs force prin to 1.
		ratecalc(camstate, capturestate);

		framemode(capturestate);

		super.widgetsToCameraAndFormat(camstate, capturestate, object);
		return;
	}

	/**
	 * Converts adjstate.exposure (µs) and adjstate.framerate (Hz) into 16-bit exsync and prin
	 * counts of basetime units, with a shared power-of-two scale of 0 to 7 written to PRINC bits
	 * 7–9. formatToCameraAndWidgets reverses this.
	 */
	private void ratecalc(CameraState camstate, Kpxvidstate capturestate) {
		double basetime = 1024.0 / adjstate.camclock;
		// Exposure has a lower bound of 0.2 ms. The remaining period goes to the gap count, which
		// has a minimum of 325 units.
		double desired_exposure = Math.max(adjstate.exposure / 1e6, 0.2e-3);
		double desired_frameperiod = (1.0 / adjstate.framerate)
				- desired_exposure;
		// Worked example at 41.5e6, with 10000 µs at 30 Hz: exposuref ≈ 0.01/24.67e-6 ≈ 405.3 and
		// frameperiodf ≈ 0.02333/24.67e-6 ≈ 945.6. Both fit in 16 bits, so power stays 0.
		double exposuref = (desired_exposure) / basetime;
		double frameperiodf = Math
				.max(325, (desired_frameperiod) / basetime);
		int power = 0;

		/* scale both counts by powers of two until they fit in 16 bits */
		while ((power < 7)
				&& (((int) exposuref > 65535) || ((int) frameperiodf > 65535))) {
			exposuref = exposuref / 2.0;
			frameperiodf = frameperiodf / 2.0;
			power++;
		}

		// After at most 7 halvings, both counts are clamped to 65535. For example, a 2 s exposure
		// gives 81054.7, which one halving turns into 40527 with power 1.
		frameperiodf = Math.min(frameperiodf, 65535);
		exposuref = Math.min(exposuref, 65535);

		// For edge-triggered modes other than 23, the period count is forced to 1, so exposures
		// follow the external edges.
		if (((adjstate.triginput == 43) || (adjstate.triginput == 45))
				&& (adjstate.trigmode != 23))
			frameperiodf = 1.0;

		// Each count is at least 1 and is rounded. A count of 65535 becomes short -1, which
		// readers recover with & 0xffff.
		double exsyncd = Math.max(1.0, exposuref);
		double prind = Math.max(1.0, frameperiodf);

		// Bits 7-9 are cleared before the scale is OR-ed into them.
		capturestate.xcdxxformat.PRINC &= ~0x380;
		capturestate.xcdxxformat.PRINC |= power << 7;
		capturestate.xcdxxformat.exsync = (short) IntX.round(exsyncd);
		capturestate.xcdxxformat.prin = (short) IntX.round(prind);
		return;
	}

	/**
	 * Returns the lowest allowed rate: one frame made of the current exposure plus the largest
	 * gap, 65535 units at scale 2^7. setMuiConstraints uses it as the lower bound for both rate
	 * widgets.
	 */
	private double minfps(CameraState camstate, Kpxvidstate capturestate) {
		double basetime = 1024.0 / adjstate.camclock;
		int exsync = (capturestate.xcdxxformat.exsync & 0xffff);
		int princ = (capturestate.xcdxxformat.PRINC & 0x0380) >> 7;
		int k = (capturestate.xcdxxformat.PRINC & 0x0040) >> 6;

		final double maxexp = (Math.pow(2.0, 16.0) - 1);

		// With basetime ≈ 24.67 µs, the largest gap is 65535 × 24.67e-6 × 128 ≈ 207 s. The limit
		// is therefore just under 1/207 Hz.
		return 1.0 / ((exsync * basetime * Math.pow(2.0, princ)) + (maxexp
				* basetime * Math.pow(2.0, 7.0)));
	}

	/*------------------------------framemode----------------------------------*/
	/**
	 * Update the <i>is.fieldperiodicity</i> parameter. This method assumes the
	 * camera state and timing parameters have been assigned to <i>vidformat</i>.
	 * 
	 * @see cameraToFormatAndWidgets
	 * @see widgetsToCameraAndFormat
	 */

	private void framemode(Kpxvidstate capturestate) {
		// Free-running mode 102 gives 1 whatever the bits are. Otherwise, an edge input gives 8 in
		// mode 99 or 2 in mode 115, periodic pulses give 1, and no pulses give 4.
		if (((PointGreyGazelleState) camstate).videoMode == 102)
			capturestate.vidformat.is.fieldperiodicity = 1;
		else if ((capturestate.xcdxxformat.PRINC & 1) == 1
				&& (adjstate.trigmode == 99))
			capturestate.vidformat.is.fieldperiodicity = 8;
		else if ((capturestate.xcdxxformat.PRINC & 1) == 1
				&& (adjstate.trigmode == 115))
			capturestate.vidformat.is.fieldperiodicity = 2;
		else if ((capturestate.xcdxxformat.PRINC & 3) == 2)
			capturestate.vidformat.is.fieldperiodicity = 1;
		else if ((capturestate.xcdxxformat.PRINC & 3) == 0)
			capturestate.vidformat.is.fieldperiodicity = 4;
		else
			capturestate.vidformat.is.fieldperiodicity = 1;
		return;
	}

	/*------------------------------exportCameraToFormat----------------------*/
	/**
	 * Update <i>vidstate</i> <i>Kpxvidstate</i> object from camera control
	 * parameters. See the parent class for additional details.
	 * <p>
	 * This method appends the uplink data of the camera control panel
	 * <i>PointGreyGazelleControl</i> to the camera control data of the
	 * <i>Kpxvidstate</i> object.
	 */

	@Override
	protected void exportCameraToFormat(CameraState camstate,
			Kpxvidstate capturestate) {
		if (pan_camctrl == null)
			return;

		// Keeps the table's leading reset, transmit, receive and init sections, and replaces
		// anything after them with the control panel's current uplink bytes.
		try {
			/* preserve non-uplink data */
			int len = capturestate.camcntl.cntlcntreset
					+ capturestate.camcntl.cntlcntxmteot
					+ capturestate.camcntl.cntlcntrcveot
					+ capturestate.camcntl.cntlcntinit;
			// Worked example: section counts 4+2+2+8 = 16 and 30 uplink bytes give a 46-byte array
			// with the uplink data at offset 16.
			byte[] olddata8 = pan_camctrl.getUploadDataStream();
			/* append uplink data */
			byte[] newdata8 = new byte[len + olddata8.length];
			System.arraycopy(capturestate.camcntl.cntldata8, 0, newdata8, 0, len);
			System.arraycopy(olddata8, 0, newdata8, len, olddata8.length);

			capturestate.camcntl.cntldata8 = newdata8;

			// cntlcntadj records how long the appended uplink is. downloadFormatToCamera reads
			// that many bytes from the same offset.
			capturestate.camcntl.cntlcntadj = olddata8.length;

			// The timeout and retry count can only rise to meet the control panel's needs. Retries
			// get one more than the panel's count.
			capturestate.camcntl.cntlrcvtout = Math.max(
					capturestate.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
			capturestate.camcntl.cntlretries = Math.max(
					capturestate.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries() + 1);

			// The first control parameter is set to the baud rate times 10 when the parameters are
			// present.
			SerialControlParms parms = pan_camctrl.getRS232Parms();
			if (parms != null)
				capturestate.camcntl.cntlparms[0] = parms.baud * 10;

		} catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
		return;
	}

	/*------------------------------downloadFormatToCamera--------------------*/
	/*
	 ****************************************************************************
	 * In uplink mode with adjust data present, pass the adjust data of the
	 * camera control table to the camera control panel.
	 ***************************************************************************/

	@Override
	void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl) {
		// Only cntlmode 4 with a nonzero adjust count is handled. Any other table leaves the
		// control panel untouched.
		if ((camcntl.cntlmode != 4)
				|| (camcntl.cntlcntadj == 0))
			return; /* uplink not set or no adjust */

		try {
			byte[] data8 = new byte[camcntl.cntlcntadj];

			// The offset is the sum of the same four section counts that exportCameraToFormat
			// keeps, so the adjust bytes are read from where they were appended.
			int len = camcntl.cntlcntreset + camcntl.cntlcntxmteot
					+ camcntl.cntlcntrcveot + camcntl.cntlcntinit;
			System.arraycopy(camcntl.cntldata8, len, data8, 0, data8.length);
			pan_camctrl.setUploadDataStream(data8);

		} catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
		return;
	}

	/*------------------------------aoiToWidgetsAndCameraAndFormat------------*/
	/**
	 * Update the <i>vidstate</i> <i>Kpxvidstate</i>, <i>camstate</i> <i>CameraState</i>
	 * objects and widgets from the AOI window. See the parent class for
	 * additional details.
	 * <p>
	 * This method sets <i>aoiWidth</i> and the first AOI height to the
	 * dimensions of <i>newviewle</i>, rounded down to the allowed multiples.
	 * <p>
	 * When <i>newviewle</i> is null, this routine sets the <i>camstate</i>
	 * object fields to maxima.
	 * 
	 * @see cameraToFormatAndWidgets
	 */

	@Override
	protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate,
			Kpxvidstate capturestate, Jpxywindow viewLe, Jpxywindow prevViewLe,
			Jpxywindow newviewle) {
		PointGreyGazelleState state = (PointGreyGazelleState) camstate;
		/**** Compute snap and minimum increments ***/
		int xfactor;
		int yfactor;

		/**** set camera state to full ***/
		if (newviewle == null) {
			// With no window, the AOI resets to one full-sensor AOI, and each setmax field is set
			// to 3.
			state.aoiWidth = state.MAXWIDTH;
			state.aoiHeight[0] = state.MAXHEIGHT;
			state.aoiN = 1;
			capturestate.vidres.x.setmaxdatsamples = 3;
			capturestate.vidres.x.setmaxvidsamples = 3;
			capturestate.vidres.y.setmaxdatsamples = 3;
			capturestate.vidres.y.setmaxvidsamples = 3;
		} else {
			// The snap step is the least common multiple of the camera's modulus and the format's
			// storage multiple. For example, MODWIDTH 8 with xdatdim[3] 4 gives 8.
			xfactor = IntX.lcm(state.MODWIDTH,
					Math.max(1, capturestate.vidformat.xdatdim[3]));
			yfactor = IntX.lcm(state.MODHEIGHT,
					Math.max(1, capturestate.vidformat.ydatdim[3]));
			// The size is rounded down to a multiple of the step, with one step as the minimum.
			// For example, a width of 1001 gives 1000, and a width of 5 gives 8.
			state.aoiWidth = Math.max(xfactor, xfactor
					* (newviewle.xdim() / xfactor));
			state.aoiHeight[0] = Math.max(yfactor, yfactor
					* (newviewle.ydim() / yfactor));
			state.aoiN = 1;
		}

		/*** Enforce value constraints and propagate new AOI geometry to the camera control panel */
		pan_camctrl.setStateConstraints(null, state);

		/**** update camera state and resolution ***/
		cameraToFormatAndWidgets(state, capturestate);

		return;
	}

	/*------------------------------isCaptureSubEnabled-----------------------*/
	/**
	 * Determine if the "AOI Subsection" button or menu item should be enabled.
	 * See the parent class for additional details.
	 * <p>
	 * This method returns true if <i>camstate</i> describes a single AOI
	 * having the maximum allowable AOI dimensions.
	 * 
	 * @see isCaptureAllEnabled
	 */

	@Override
	protected boolean isCaptureSubEnabled(CameraState camstate,
			Kpxvidstate capturestate) {
		PointGreyGazelleState state = (PointGreyGazelleState) camstate;

		/*** more than one AOI ***/
		if (state.aoiN != 1)
			return false;

		// The sub-AOI action is offered only from a single full-frame AOI. isCaptureAllEnabled
		// returns the exact opposite for every input.
		if ((state.aoiWidth == state.MAXWIDTH)
				&& (state.aoiHeight[0] == state.MAXHEIGHT))
			return true;

		return false;
	}

	/*------------------------------isCaptureAllEnabled-----------------------*/
	/**
	 * Determine if the "AOI Full Frame" button or menu item should be enabled.
	 * See the parent class for additional details.
	 * <p>
	 * This method returns true if <i>camstate</i> describes multiple AOIs,
	 * or a single AOI not having the maximum allowable AOI dimensions.
	 * 
	 * @see isCaptureSubEnabled
	 */

	@Override
	protected boolean isCaptureAllEnabled(CameraState camstate,
			Kpxvidstate capturestate) {
		PointGreyGazelleState state = (PointGreyGazelleState) camstate;

		/*** more than one AOI ***/
		if (state.aoiN != 1)
			return true;

		// Full frame is offered whenever there is more than one AOI or the single AOI is not at
		// maximum size.
		if ((state.aoiWidth == state.MAXWIDTH)
				&& (state.aoiHeight[0] == state.MAXHEIGHT))
			return false;

		return true;
	}

	/**
	 * Determine string name for specific model.
	 */
	private String cameraName(int submodel) {
		String panelname = "";
		// Each of the four known submodels maps to a camera state name. Any other value gives an
		// empty name.
		switch (submodel) {
		case 16897:
			panelname = "GZL_CL_22C5_8";
			break;
		case 16898:
			panelname = "GZL_CL_22C5_10";
			break;
		case 16899:
			panelname = "GZL_CL_41C6_8";
			break;
		case 16900:
			panelname = "GZL_CL_41C6_10";
			break;
		}
		return panelname;
	}
}
