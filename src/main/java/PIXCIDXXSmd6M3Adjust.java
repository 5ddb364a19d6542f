import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
Defines the Camera Adjust dialog box for SMD 6M3 camera formats.
**/

class PIXCIDXXSmd6M3Adjust
	extends XCAPCaptureAdjust2
	implements MuiInputee {
	/**
	 * Shared across dialog instances; its per-unit arrays, indexed by getUnitID, keep camera,
	 * adjust, serial and white-balance state between one dialog and the next.
	 */
	final PIXCIDXXSmd6M3Parms keeper = PIXCIDXXSmd6M3Parms.keeper;
	/**
	 * Also assigned to captadjparms in the constructor, so the superclass and this class act on
	 * the same object.
	 */
	PIXCIDXXSmd6M3State adjstate = null;

	SMD6M3Control pan_camctrl;

	MuiDoxInput dox_trigmode;
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiListInput lst_syncmode;
	MuiFlip flp_framerate;

	MuiCard card;
	MuiCard card0;
	MuiBoxN box_trig;

	/**
	 * Constructs an instance of the Adjust dialog.
	 */
	public PIXCIDXXSmd6M3Adjust(MuiFrame _parent, Kpxlib _pxl,
		VideoImageObj _imobj, ImageVorkerVideo _worker, 
		int _options, int _variant, String title) {
		super(_parent, _pxl, _imobj, _worker, true, _options);

		// import shared parms and state;
		if ((_options & 1) != 0 
			|| keeper.camstate[getUnitID()] == null) {
			// Option bit 0 forces a fresh camera state and, in the next test, a fresh adjust
			// state, discarding whatever the keeper held.
			keeper.camstate[getUnitID()] = new SMD6M3State();
		}
		if ((_options & 1) == 0 
			&& keeper.adjstate[getUnitID()] != null) {
			// A saved adjust state is cloned, so edits made here reach the keeper only when
			// dispose stores a clone back.
			captadjparms = adjstate = (PIXCIDXXSmd6M3State)
				keeper.adjstate[getUnitID()].clone();
		}
		else {
			captadjparms = adjstate = new PIXCIDXXSmd6M3State();
		}

		if ((_options & 4) != 0 
			|| keeper.rs232parm[getUnitID()] == null) {
			// Option bit 2 likewise forces fresh serial parameters.
			keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		}
		// The dialog works on a clone; the camera panel's state is copied back to the keeper in
		// dispose.
		camstate = (SMD6M3State) keeper.camstate[getUnitID()].clone();

		MoiFrases fp = new MoiFrases(getClass());

		// With option 0x40 the panel is told not to show itself yet; setHooks performs that
		// deferred showAndTell.
		camctrl = pan_camctrl = new SMD6M3Control(this, (SMD6M3State) camstate, 
			keeper.rs232parm[getUnitID()], "6M3_20", title,
			(_options & 0x40) != 0
				? CameraControlPanel.NOSHOWANDTELL : 0);

		// Bound to the camera state's syncMode; the 'i' and 'e' item keys are the values tested in
		// setMuiDisable, ratecalc and the conversion methods, and muiAction forwards changes to
		// the camera panel's own list.
		lst_syncmode = new MuiListInput(this, new RefIntVar(
				((SMD6M3State)camstate).syncMode), fp, "Camera Sync Mode", 
			MuiStyle.intWidth, true, 32);
		lst_syncmode.addItem(fp, "Internal", 'i');
		lst_syncmode.addItem(fp, "External", 'e');
		lst_syncmode.fixVar();
		lst_syncmode.setTip(fp, "Camera's operating mode; a duplicate of the"
			+ " Sync Mode control for convenience. See the Dalsa (SMD) camera's"
			+ " manual for more information.");

		// Item keys 's' and 'c' are the trigmode values that widgetsToCameraAndFormat maps to bit
		// 1 of initialargs[0].
		dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), 
			-1, true, 131072);
		dox_trigmode.addItem(fp, "Single Shot", 's', true);
		dox_trigmode.addItem(fp, "Continuous", 'c', true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(fp, "In camera modes where initiation of each"
			+ " exposure is controlled externally (to the camera),"
			+ " whether the frame grabber is to continuously generate"
			+ " periodic exposure pulses.");

		// Keys 'n', '+' and '-' map to bits 0 and 4 of initialargs[0]: none clears bit 0, rising
		// sets bit 0, falling sets bits 0 and 4.
		lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
			fp, "Trigger Input", MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(fp, "None", 'n');
		lst_triginput.addItem(fp, "Rising Edge", '+');
		lst_triginput.addItem(fp, "Falling Edge", '-');
		lst_triginput.fixVar();
		lst_triginput.setTip(fp, "In camera modes where initiation of each"
			+ " exposure is controlled externally (to the camera),"
			+ " how each single exposure is to be triggered:"
			+ " By clicking Snap (no external trigger),"
			+ " the rising edge of an external trigger,"
			+ " or the falling edge of an external trigger.");

		// These starting limits are replaced by setMuiConstraints with 0.06 up to adjstate.maxfr.
		ni_framerate = new MuiNumInput(this, fp, "Controlled Frame Rate", 
			null, new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.01, 110),
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 
				786438,
				262144, 262144),
			new MoiIncDecDbl(1, 1, 5, 4), MuiStyle.intWidth, 
			-1069481952);
		ni_framerate.setTip(fp, "In camera modes where the initiation of"
			+ " each exposure is controlled externally (to the camera)"
			+ " and where the frame grabber is generating periodic exposure"
			+ " pulses, the period, or rate, of the exposure pulses.");

		// Edits the same adjstate.framerate field as ni_framerate; flp_framerate shows only one of
		// the two, chosen in setMuiDisable by the trigger input.
		ni_trigerate = new MuiNumInput(this, fp, "Min. Retrigger Period", 
			null, new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.01, 110),
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 
				786528,
				32, 262144),
			new MoiIncDecDbl(1, 1, 5, 4), MuiStyle.intWidth, 
			-1069481952);
		ni_trigerate.setTip(fp, "The minimum period after application"
			+ " of one trigger during which any additional triggers to"
			+ " the frame grabber are ignored.");

		// The starting upper limit works out to 65536 * 4 * 128 / 25000, about 1342.18;
		// setMuiConstraints replaces both limits with values derived from adjstate.camclock.
		ni_exposure = new MuiNumInput(this, fp, "Controlled Exposure", null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(0.0128, 
				Math.pow(2.0, 16.0) * 4.0 * Math.pow(2.0, 7.0) / 25000.0),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth, 
				15, 2, 2),
			new MoiIncDecDbl(10), MuiStyle.intWidth, 
			-1069481952);
		ni_exposure.setTip(fp, "In camera modes where the duration of"
			+ " each exposure is controlled externally (to the camera)"
			+ " and by the frame grabber, the duration of the exposure pulses.");

		// Variant 2057 also gets a Color tab further down; both add widgets used only in that
		// case.
		if (_variant == 2057) {
			addBayerSharpenWidget(fp);
			addBayerAlgWidget(fp);
		}

		// Flip keys 'f' and 't' are the values setMuiDisable passes to setFlip.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		// must call here!
		getMuiInput(null);
		// to set grayout conditions
		setMuiDisable(camstate);

		// Built before the cards because card0 takes this box as its "Trig" tab.
		box_trig = new MuiBoxN(fp, "Trigger", new GridBagLayout(), 
			3407872);

		// add to content pane.
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_syncmode);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN pan_res = new MuiBoxN(fp, "Resolution", 
			new GridBagLayout(), 
			3407872);

		// The sharpen and Bayer widgets are added only if they were created; otherwise the box
		// holds just the AOI buttons.
		if (ni_sharpen != null) {
			AwtX.gridBagAdd(pan_res, 0, -1, 1, 1, 
				GridBagConstraints.EAST, ni_sharpen);
		}
		if (lst_bayeralg != null) {
			AwtX.gridBagAdd(pan_res, 0, -1, 1, 1, 
				GridBagConstraints.EAST, lst_bayeralg);
		}

		AwtX.gridBagAdd(pan_res, 0, -1, 1, 1, 
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, 
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_res, 0, -1, 1, 1, 
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		// Tab names "Capt" and "Trig" here and in card are the ones setMuiDisable selects when a
		// trigger control becomes active.
		card0 = new MuiCard(393216);
		card0.addCard(fp, "Buf", "Capt Buf", box_bufs);
		card0.addCard(fp, "Res", "Capt Res", pan_res);
		card0.addCard(fp, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(1310720);
		card.addCard(fp, "Capt", new MuiBox1(fp, "Capture", 
			new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(fp, "Preset", pan_saved);

		if (_variant == 2057) {
			pan_whitebalance2 = new WhiteBalance2Panel(pan_camctrl, _pxl, 
				_imobj, _worker, keeper.wbparm[getUnitID()], 
				513);
			card.addCard(fp, "Color", new MuiBox1(fp, "Color & White Balance", 
				pan_whitebalance2));
		}

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.EAST, new MuiBox1(title, pan_camctrl));
		// Without an image object the box is titled with the board name; otherwise with the model
		// configured for the image's unit.
		swingAdd(BorderLayout.CENTER, new MuiBox1(_imobj == null 
				? _pxl.getBoardName()
				: _pxl.modelName(_pxl.getConfModel(_imobj.getUnitID()), 
				true), 
			card));
		pack();
		setDefaultLocation();
		setVisible(true);
		// With option 0x40 hooks are not installed here; the setHooks override handles that case
		// and first shows the camera control.
		if ((_options & 0x40) == 0) super.setHooks();
	}

	/**
	 * Overrides superclass, 
	 * handles a postponed show of the camera control.
	 */
	protected void setHooks() {
		// Only when option 0x40 deferred the show at construction does showAndTell run, before the
		// superclass hooks.
		if ((_options & 0x40) != 0
			&& pan_camctrl instanceof SMD6M3Control) {
			pan_camctrl.showAndTell();
		}
		super.setHooks();
	}

	/**
	UI-dependent cleanup.
	Also saves and cleans up camctrl and whitebalance.
	*/
	public void dispose() {
		if (pan_camctrl != null) {
			// GUI cases
			try {
				// A state that is not an SMD6M3State throws ClassCastException and is not stored,
				// leaving the keeper's earlier camera state.
				keeper.camstate[getUnitID()] = 
					(SMD6M3State) pan_camctrl.getCameraState();
			}
			catch(ClassCastException e) {
				// API case: do not save silly state.
			}
			keeper.rs232parm[getUnitID()] = 
				(RS232SerialControlParms) pan_camctrl.getRS232Parms();
			// A clone is stored so later edits to this dialog's adjstate cannot change the saved
			// copy.
			keeper.adjstate[getUnitID()] = 
				(PIXCIDXXSmd6M3State) adjstate.clone();
		}
		if (pan_camctrl != null) {
			pan_camctrl.dispose();
		}
		if (pan_whitebalance2 != null) {
			// Saved after the camera panel is disposed but before the superclass dispose.
			keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
		} 
		super.dispose();
	}
	
	/** Returns 8. */
	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	/**
	 * Overridden to add trigger controls to parms.
	 */
	protected void snapExsyncParameters(RefString ret, Object[] args) {
		// Passes the trigger box and sync list so they are included with the snap parameters.
		snapParameters(ret, args, box_trig, lst_syncmode);
	}

	// muiinputee:

	/**
	 * Overridden to save trigger controls and camera control.
	 */
	void getMuiInput(Object source) {
		// Trigger mode, trigger input and exposure are copied on every call, whatever the source.
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.exposure = ((RefDbl)(ni_exposure.getTheVar())).get();

		// Frame rate is taken only from the widget that changed; with a null source both are read
		// and ni_trigerate, read last, decides the value.
		if (source==null || source == ni_framerate) {
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		}
		if (source==null || source == ni_trigerate) {
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		}

		super.getMuiInput(source);
	}

	/**
	 * Overridden to update trigger controls.
	 */
	void setMuiInput() {
		// Both frame-rate widgets load the same adjstate.framerate, so whichever one the flip
		// shows is current.
		dox_trigmode.updateVar(adjstate.trigmode); // this is not via updt chain
		lst_triginput.updateVar(adjstate.triginput);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_syncmode.updateVar(((SMD6M3State)camstate).syncMode);
		super.setMuiInput();
	}

	/**
	 * Overridden to set constraints on framerate and exposure,
	 * then call super.
	 * @param fmstate may be null
	 * @param fmframer may be null
	 * @param vidmode may be null
	 */
	void setMuiConstraints(CameraState fmstate, Jxcformat fmframer, 
		Jpxcamcard fmcard, Jpxvidmode vidmode) {
		// Exposure bounds in milliseconds from the camera clock; at 20 MHz tmin = 256 * 1000 /
		// 20e6 = 0.0128 and tmax = 65536 * 128 * 256 * 1000 / 20e6, about 107374.18; at 10 MHz
		// (binning 2) both double.
		double tmin = ((double) (1L<<8)) * 1000 / adjstate.camclock;
		double tmax = (Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) * 256.0 
			* 1000) / adjstate.camclock;
		double fmin = 0.06;
		double fmax = adjstate.maxfr;

		ni_exposure.setConstraintsAndFix(
			new MoiConstraintDblTime(tmin, tmax));
		ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(fmin, fmax));
		ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(fmin, fmax));

		// Values are clamped into the new ranges before the superclass runs, so later encoding in
		// ratecalc never sees out-of-range settings.
		adjstate.exposure = Math.min(tmax, 
			Math.max(tmin, adjstate.exposure));
		adjstate.framerate = Math.min(fmax, 
			Math.max(fmin, adjstate.framerate));

		super.setMuiConstraints(fmstate, fmframer, fmcard, vidmode);
	}

	/**
	 * Overridden to grayout various trigger controls
	 * approriately;
	 * also switches tabs if diff was in one that is graying.
	 */
	void setMuiDisable(CameraState fstate, Jxcformat fmframer, 
		Jpxcamcard fmcard, Jpxvidmode vidmode) {
		SMD6M3State fms = (SMD6M3State) fstate;

		lst_syncmode.setActive(pan_camctrl.isChannelOpenOrOffline(), 
			0);
		// Prior active states are kept so newly enabled controls can be detected after the updates
		// below.
		boolean wasActive1 = dox_trigmode.getActive();
		boolean wasActive2 = ni_framerate.getActive();
		boolean wasActive3 = ni_exposure.getActive();
		boolean wasActive4 = lst_triginput.getActive();
		boolean wasActive5 = ni_trigerate.getActive();

		dox_trigmode.setActive(fms.syncMode == 'e', 
			0);

		// Frame rate is editable only in external sync, continuous mode, with no trigger input,
		// since only then is the frame period generated periodically without a trigger.
		ni_framerate.setActive(fms.syncMode == 'e'
			&& adjstate.trigmode == 'c' 
			&& adjstate.triginput == 'n',
			0);

		// Exposure needs both external sync and integrate mode 'e'.
		ni_exposure.setActive(fms.syncMode == 'e'
			&& fms.integrateMode == 'e',
			0);

		lst_triginput.setActive(fms.syncMode == 'e', 
			0);

		// Unlike the others, the retrigger period depends only on the trigger input, not on sync
		// mode.
		ni_trigerate.setActive(adjstate.triginput == '+' 
			|| adjstate.triginput == '-',
			0);
		flp_framerate.setFlip(
			adjstate.triginput == '+' || adjstate.triginput == '-'
				? 't'
				: 'f');
		// If any trigger control has just become active, the Capture tab and its Trig sub-tab are
		// selected so the change is visible.
		if ((!wasActive1 && dox_trigmode.getActive())
			|| (!wasActive2 && ni_framerate.getActive())
			|| (!wasActive3 && ni_exposure.getActive())
			|| (!wasActive4 && lst_triginput.getActive())
			|| (!wasActive5 && ni_trigerate.getActive())) {
				// show the trigger tab when one of its controls became active
				try {
					// The cards are still null until the constructor builds them, so earlier calls
					// skip the tab switch.
					if (card!=null && card0!=null) {
						card.setCard("Capt"); 
						card0.setCard("Trig"); 
					}
				}
				catch(IllegalArgumentException iae) {
				}
		}

		super.setMuiDisable(fstate, fmframer, fmcard, vidmode);
	}

	void formatToCameraAndWidgets(CameraState fmstate, Jxcformat fmframer, 
		Jpxcamcard fmcard, Jpxvidmode vidmode, Jpxvidparm vidparm) {
		SMD6M3State fms = (SMD6M3State) fmstate;

		// Binning is inferred from width thresholds: 3072 gives 1, 1536 gives 2, 768 gives 4 and
		// 384 gives 8.
		fms.binningMode = 1;
		if (fmframer.pxform.xdim < 3000) fms.binningMode = 2;
		if (fmframer.pxform.xdim < 1500) fms.binningMode = 4;
		if (fmframer.pxform.xdim < 750) fms.binningMode = 8;

		// Bit 1 of initialargs[0] marks continuous trigger mode.
		if ((fmcard.initialargs[0] & 0x2) == 0) {
			adjstate.trigmode = 's';
		}
		else {
			adjstate.trigmode = 'c';
		}

		if (fms.shutterPeriod != 0.0) {
			adjstate.exposure = fms.shutterPeriod / 1000.0;
		}
		// framePeriod and shutterPeriod are treated as microseconds: a framePeriod of 500000 gives
		// 2.0 frames per second, and exposure is held in milliseconds.
		adjstate.framerate = 1000000.0 / fms.framePeriod;
		adjstate.exposure = fms.shutterPeriod / 1000.0;

		// In external sync the rate and exposure are recovered from the packed line counts
		// instead: linetime is 512 / camclock seconds, 25.6 microseconds at 20 MHz, so 1000
		// exposure lines and 15000 spare lines at scale 0 give 25.6 ms plus 384 ms, a rate of
		// about 2.44.
		if (fms.syncMode == 'e') {
			double linetime = 0x200 / adjstate.camclock;
			int exposurelines = (fmcard.initialargs[1] >> 16) & 0xffff;
			int sparelines = (fmcard.initialargs[0] >> 16) & 0xffff;
			int scale = (fmcard.initialargs[0] & 0x380) >> 7;
			double time_exp = exposurelines * linetime 
				* java.lang.Math.pow(2L, scale);
			double time_spare = sparelines * linetime 
				* java.lang.Math.pow(2L, scale);

			adjstate.framerate = 1 / (time_exp + time_spare);
			// With integrate mode 'i' the exposure stays at the shutter period instead of the
			// line-count time.
			if (fms.integrateMode != 'i') {
				adjstate.exposure = time_exp * 1000.0;
			}
		}

		// Bit 0 enables the trigger and bit 4 selects the falling edge; bit 4 alone still means no
		// trigger input.
		switch (fmcard.initialargs[0] & (1 | (1 << 4))) {
		case 1:
			adjstate.triginput = '+';
			break;
		case 1 | (1 << 4):
			adjstate.triginput = '-';
			break;
		case 0:
		case 1 << 4:
			adjstate.triginput = 'n';
			break;
		};

		framemode(fmstate, fmframer, fmcard);
	}

	/**
	 * @param fmstate not modified
	 * @param fmframer is modified
	 * @param vidmode not modified
	 * @param fmcard is modified
	 * @param vidparm not used
	 */
	void cameraToFormatAndWidgets(CameraState fmstate, Jxcformat fmframer, 
		Jpxcamcard fmcard, Jpxvidmode vidmode, Jpxvidparm vidparm) {
		SMD6M3State fms = (SMD6M3State) fmstate;

		// Defaults for unbinned readout; each binned branch below overrides the clock, fval and
		// maxfr.
		adjstate.fval = 359.5/1000;
		adjstate.maxfr = 2.75;
		adjstate.camclock = 20000000.0;

		// Bit 2 is cleared first and set again only for internal sync, where trigger bits 0 and 1
		// are also cleared.
		fmcard.initialargs[0] &= ~(1<<2); // clear internal bit
		if (fms.syncMode != 'e') {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			fmcard.initialargs[0] &= ~(1 | (1 << 1));
			fmcard.initialargs[0] |= 1 << 2; // set internal
		}

		// Each binning step divides the clock and both dimensions by the binning factor; a binning
		// value other than 1, 2, 4 or 8 leaves the format's size and offsets unchanged at the 20
		// MHz clock.
		if (fms.binningMode == 1) {
			fmframer.pxform.xdim = 3072;
			fmframer.pxform.ydim = 2048;
			fmframer.hoffset = 26;
			fmframer.voffset = 6;
		}
		else if (fms.binningMode == 2) {
			adjstate.camclock = adjstate.camclock / 2;
			fmframer.pxform.xdim = 3072/2;
			fmframer.pxform.ydim = 2048/2;
			fmframer.hoffset = 17;
			fmframer.voffset = 3;

			adjstate.fval = 198.7/1000;
			adjstate.maxfr = 5.0;
		}
		else if (fms.binningMode == 4) {
			adjstate.camclock = adjstate.camclock / 4;
			fmframer.pxform.xdim = 3072/4;
			fmframer.pxform.ydim = 2048/4;
			fmframer.hoffset = 9;
			fmframer.voffset = 2;

			adjstate.fval = 118.3/1000;
			adjstate.maxfr = 8.25;
		}
		else if (fms.binningMode == 8) {
			adjstate.camclock = adjstate.camclock / 8;
			fmframer.pxform.xdim = 3072/8;
			fmframer.pxform.ydim = 2048/8;
			fmframer.hoffset = 5;
			fmframer.voffset = 0;

			adjstate.fval = 78.25/1000;
			adjstate.maxfr = 12.5;
		}
		// The format's clock is set from the binning-adjusted camclock, which the line-time
		// calculations below also use.
		fmframer.hclkfreq = (int) adjstate.camclock;
		adjstate.frametime = fms.framePeriod / 1000000.0;

		adjstate.framerate = 1000000.0 / fms.framePeriod;
		adjstate.exposure = fms.shutterPeriod / 1000.0;

		// Same decoding as formatToCameraAndWidgets, using the clock just chosen for the binning
		// mode.
		if (fms.syncMode == 'e') {
			double linetime = 0x200 / adjstate.camclock;
			int exposurelines = (fmcard.initialargs[1] >> 16) & 0xffff;
			int sparelines = (fmcard.initialargs[0] >> 16) & 0xffff;
			int scale = (fmcard.initialargs[0] & 0x380) >> 7;
			double time_exp = exposurelines * linetime 
				* java.lang.Math.pow(2L, scale);
			double time_spare = sparelines * linetime 
				* java.lang.Math.pow(2L, scale);

			adjstate.framerate = 1.0 / (time_exp + time_spare);
			if (fms.integrateMode != 'i') {
				adjstate.exposure = time_exp * 1000.0;
			}
		}

		// ratecalc re-encodes the line counts from the derived rate and exposure, and framemode
		// then reads the finished bits.
		ratecalc(fmstate, fmframer, fmcard);
		framemode(fmstate, fmframer, fmcard);
	}

	/**
	 * @param fmstate not modified
	 * @param fmframer is modified
	 * @param vidmode not modified
	 * @param fmcard is modified
	 * @param vidparm not used
	 * @param from is Source which initiated (required) change
	 */
	void widgetsToCameraAndFormat(CameraState fmstate, Jxcformat fmframer, 
		Jpxcamcard fmcard, Jpxvidmode vidmode, Jpxvidparm vidparm, 
		Object from) {
		SMD6M3State fms = (SMD6M3State) fmstate;

		// rebuild the card arguments from scratch

		fmcard.initialargs[0] = 0;
		// Both words are cleared so no bit from a previous format survives; ratecalc and the
		// trigger switch below fill them in.
		fmcard.initialargs[1] = 0;

		// The internal bit is set by default; ratecalc clears it in external sync.
		fmcard.initialargs[0] |= 1 << 2; // set internal

		// An edge trigger forces continuous mode, so bit 1 is always set with bit 0.
		if (adjstate.triginput != 'n') {
			adjstate.trigmode = 'c';
		}
		if (adjstate.trigmode == 'c') {
			fmcard.initialargs[0] |= 1 << 1; // set trig mode;
		}

		adjstate.frametime = fms.framePeriod / 1000000.0;

		if (fms.syncMode == 'e') {
			adjstate.framerate = Math.min(adjstate.framerate, 
				adjstate.maxfr);

			// After an exposure change the rate is reset to the maximum, so ratecalc's spare-line
			// minimum yields the shortest frame time the new exposure allows.
			if (from == ni_exposure) {
				adjstate.framerate = adjstate.maxfr;
			}
		}

		ratecalc(fmstate, fmframer, fmcard);

		// The trigger bits 0 and 4 lie outside the ranges ratecalc masks, so setting them after
		// ratecalc is kept.
		switch(adjstate.triginput) {
		case 'n':
			fmcard.initialargs[0] &= ~1;
			break;
		case '+':
			fmcard.initialargs[0] |= 1;
			fmcard.initialargs[0] &= ~(1 << 4);
			break;
		case '-':
			fmcard.initialargs[0] |= 1;
			fmcard.initialargs[0] |= 1 << 4;
			break;
		};

		framemode(fmstate, fmframer, fmcard);
	}

	private void ratecalc(CameraState fmstate, Jxcformat fmframer, 
			Jpxcamcard fmcard) {
		SMD6M3State fms = (SMD6M3State) fmstate;

		// Clears the prescale field (bits 7 to 9) and spare-line field (bits 16 to 31) of word 0,
		// and the exposure-line field (upper 16 bits) of word 1.
		fmcard.initialargs[0] &= ~((0x7<<7)|(0xffff<<16));
		fmcard.initialargs[1] = (fmcard.initialargs[1] & 0xffff);
		// Internal sync keeps these values of 1 line and prescale 0, and the frame rate comes from
		// the frametime the caller set from framePeriod.
		double exposurelines = 1.0;
		double sparelines = 1.0;
		int prescale = 0;

		if (fms.syncMode == 'e') {
			fmcard.initialargs[0] &= ~(1<<2); // clear internal bit

			// Choose prescale to keep the number of lines
			// within the 16-bit max; 7 is the max value of prescale.

			double ltime = 0x200 / adjstate.camclock;
			double exptime = adjstate.exposure / 1000.0;
			// At 20 MHz, 10 ms exposure and rate 2.0: 390.625 exposure lines, 19531.25 frame
			// lines, so 19140.625 spare lines, above the minimum of 0.3595 / 25.6e-6, about 14043,
			// and frametime stays 0.5.
			adjstate.frametime = 1.0 / adjstate.framerate;

			exposurelines = exptime / ltime;
			sparelines = adjstate.frametime / ltime - exposurelines;
			// Spare time is never less than fval plus delay, which lengthens the frame time when
			// exposure and rate leave too little gap.
			if (sparelines < ((adjstate.fval + adjstate.delay) / ltime)) {
				sparelines = (adjstate.fval + adjstate.delay) / ltime;
			}
			sparelines = Math.max(1, sparelines);
			adjstate.frametime = (sparelines + exposurelines) * ltime;

			// Set after frametime is computed, so an edge trigger packs a single spare line while
			// the reported rate still reflects the computed frame time.
			if (adjstate.triginput != 'n') {
				sparelines = 1;
			}

			// Each halving doubles the line time through the prescale; a 5000 ms exposure at 20
			// MHz is 195312.5 lines, halved twice to about 48828, giving prescale 2.
			while (prescale <= 7 
				&& ((int) exposurelines > 0xffff || (int) sparelines > 0xffff)) {
				exposurelines = exposurelines / 2;
				sparelines = sparelines / 2;
				++prescale;
			}
 
			// The loop can stop with prescale 8; that case is pulled back to 7 with both counts
			// clamped to 0xffff.
			if (prescale >= 8) {
				prescale = 7;
				exposurelines = Math.min(exposurelines, 0x10000 - 1);
				sparelines = Math.min(sparelines, 0x10000 - 1);
			}
			exposurelines = Math.max(1, exposurelines);
			sparelines = Math.max(1, sparelines);
		}
			
		adjstate.framerate = 1.0 / adjstate.frametime;
		// Counts are truncated to whole lines before packing into the upper 16 bits.
		fmcard.initialargs[1] |= ((int) exposurelines) << 16;
		fmcard.initialargs[0] |= prescale << 7;
		fmcard.initialargs[0] |= ((int) sparelines) << 16;

		// vbfields is the number of frames in 10 seconds; a 0.5 s frame gives 20 and a timeout of
		// 2 * ceil(100 / 20) = 10, while frames longer than 10 s give 0, which the max with 1
		// turns into a timeout of 200.
		fmframer.pxform.vbfields = (int)(10.0 / adjstate.frametime);
		fmframer.pxform.vbsecs = 10;

		fmframer.timeout = 2 * ((int) Math.ceil(100.0 / Math.max(1, fmframer.pxform.vbfields)));
	}

	private void framemode(CameraState fmstate, Jxcformat fmframer, 
		Jpxcamcard fmcard) {
		// Trigger enabled without continuous mode or internal bit gives periodic mode 2,
		// continuous without internal gives 1, anything else 4; a single-shot falling-edge trigger
		// (bits 0 and 4) thus gives 2.
		if (((fmcard.initialargs[0] & 1) != 0)
			&& ((fmcard.initialargs[0] & (1 << 1)) == 0)
			&& ((fmcard.initialargs[0] & (1 << 2)) == 0)) {
			fmframer.pxform.periodic = 2;
		}
		else if (((fmcard.initialargs[0] & (1 << 1)) != 0)
			&& ((fmcard.initialargs[0] & (1 << 2)) == 0)) {
			fmframer.pxform.periodic = 1;
		}
		else {
			fmframer.pxform.periodic = 4;
		}

		// internal bit set: always periodic mode 1
		if ((fmcard.initialargs[0] & (1 << 2)) != 0) {
			fmframer.pxform.periodic = 1;
		}
	}

	/**
	 * Forwards sync mode changes to the camera control;
	 * otherwise updates inputs and calls the standard handling.
	 */
	public void muiAction(Object source, Object p2, Object p3) {
		// Sync mode belongs to the camera state, so the value is pushed into the camera panel's
		// list and handled by that panel instead of by getMuiInput here.
		if (source == lst_syncmode) {
			pan_camctrl.lst_syncmode.updateVar(lst_syncmode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_syncmode, null, null);
		}
		else {
			if (source instanceof MuiInput) {
				getMuiInput(source);
			}
			// Every other source reaches the standard handling, after widget values are copied
			// into adjstate if it is an input.
			super.muiAction1(source,p2);
		}
	}

	/**
	 * Overridden to exclude a standard gain modifier.
	 */
	class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
		public WhiteBalance2Panel(CameraControlPanel _cp,
			Kpxlib _pxl, VideoImageObj _imobj, ImageVorkerVideo _worker,
			PIXCIDXXWhiteBalanceParms _pxps, int _options) {
			super(_cp, _pxl, _imobj, _worker, _pxps, 
				_options | 0);
		}
		/**
		 * Returning null gives no standard filter name.
		 */
		protected java.lang.String nameOfStdFilter() { return null; }

		protected boolean enumModeParms(int ix, PIXCIDXXWhiteBalanceParms.WBC wbc) {
			// A triplet of -1 ends the enumeration, reported by returning false.
			if (indexToTriplet(ix) == -1) {
				return false;
			}

			// The triplet packs mode, order and pattern into bytes 2, 1 and 0.
			int mode = (indexToTriplet(ix) >> 16) & 0xff;
			int order = (indexToTriplet(ix) >> 8) & 0xff;
			int pattern = (indexToTriplet(ix) >> 0) & 0xff;

			wbc.vidimage = new Kpxvidimage();

			// The Bayer argument is chosen from the pattern only when option bit 0x200 is clear; a
			// pattern outside 0 to 4 leaves it unset.
			if ((options & 0x200) == 0) {
				switch (pattern) {
				case 0: wbc.vidimage.bp.arg[0] = 27; break;
				case 1: wbc.vidimage.bp.arg[0] = 51; break;
				case 2: wbc.vidimage.bp.arg[0] = 15; break;
				case 3: wbc.vidimage.bp.arg[0] = 18; break;
				case 4: wbc.vidimage.bp.arg[0] = 0; break;
				};
			}

			// The case number combines mode and order; cases 2 and 4 use color-space mode 0, and
			// cases 3 and 5 use mode 1 with saturation raised to 1.1, the pairs differing in their
			// bright references.
			switch(mode * _ncqmodes() + order) {
			case 2: 
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 2287;
				wbc.vidimage.wb.brightreference[0][1] = 1873;
				wbc.vidimage.wb.brightreference[0][2] = 1239;
				wbc.vidimage.wb.brighttarget[0][0] = 2287;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				break;
			case 3: 
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 2287;
				wbc.vidimage.wb.brightreference[0][1] = 1873;
				wbc.vidimage.wb.brightreference[0][2] = 1239;
				wbc.vidimage.wb.brighttarget[0][0] = 2287;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
				wbc.saturation = 110;
				break;
			case 4: 
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 3147;
				wbc.vidimage.wb.brightreference[0][1] = 2333;
				wbc.vidimage.wb.brightreference[0][2] = 1552;
				wbc.vidimage.wb.brighttarget[0][0] = 3147;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				break;
			case 5: 
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 3147;
				wbc.vidimage.wb.brightreference[0][1] = 2333;
				wbc.vidimage.wb.brightreference[0][2] = 1552;
				wbc.vidimage.wb.brighttarget[0][0] = 3147;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
				wbc.saturation = 110;
				break;
			default:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				break;
			}

			// color space mode 0 or adjusted saturation: identity matrix
			if (wbc.vidimage.cs.mode == 0) {
				setIdentity(wbc.ccintorgb);
			} else {
				if (wbc.saturation != 100) {
					setIdentity(wbc.ccintorgb);
				} else {
					LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
				}
			}

			// Both rows take channel 0 of row 0 for gamma, dark reference and bright target, while
			// the three bright-reference channels of row 0 are copied to row 1 unchanged.
			for(int i=0;i<2;i++) {
				wbc.vidimage.wb.gamma[i][0]
				=wbc.vidimage.wb.gamma[i][1]
				=wbc.vidimage.wb.gamma[i][2]
				=wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[i][0]
				=wbc.vidimage.wb.darkreference[i][1]
				=wbc.vidimage.wb.darkreference[i][2]
				=wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[i][0]
				=wbc.vidimage.wb.brighttarget[i][1]
				=wbc.vidimage.wb.brighttarget[i][2]
				=wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brightreference[i][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[i][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[i][2] = wbc.vidimage.wb.brightreference[0][2];
			}
			
			return true;
		}
	}
}
