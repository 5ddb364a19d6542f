/*
 * Builds the capture-adjust window for an SMD6M3-controlled camera and translates between three
 * views of its setup: the camera's serial state, the board's video format with its packed
 * initialargs words, and the trigger, rate and exposure widgets. Camera, adjust, serial and
 * white-balance state for each unit are restored from PIXCIDXXSmd6M3Parms.keeper in the
 * constructor and written back in dispose, so edits outlive the window. formatToCameraAndWidgets,
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat each fill adjstate and initialargs and end
 * with framemode; the last two first run ratecalc, which packs exposure and frame period into line
 * counts and a prescaler. getMuiInput and setMuiInput move values between widgets and adjstate,
 * while setMuiConstraints and setMuiDisable set widget limits and activation from the current
 * modes.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSmd6M3Adjust2 extends XCAPCaptureAdjust2
implements MuiInputee
{
	/**
	 * Adjust state for this window; the constructor also stores the same object in captadjparms,
	 * so the superclass and this class edit one instance.
	 */
	PIXCIDXXSmd6M3State adjstate = null;

	SMD6M3Control pan_camctrl;
	MuiDoxInput dox_mode;
	MuiNumInput ni_framerate, ni_exposure, ni_trigerate;
	MuiListInput lst_triggerinput;
	MuiListInput lst_syncmode;
	MuiFlip flp_framerate;
	/**
	 * card is the outer Capt/Preset/Color tab set and card0 the Buf/Res/Trig tabs inside Capt;
	 * setMuiDisable switches both to reveal newly activated trigger widgets.
	 */
	MuiCard card, card0;

	/**
	 * White-balance panel whose presets are chosen by an index that indexToTriplet unpacks into
	 * three byte fields.
	 */
	static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
	{
		private final PIXCIDXXSmd6M3Adjust2 adjustPanel;

		public WhiteBalance2Panel(PIXCIDXXSmd6M3Adjust2 adj,
			CameraControlPanel ccp, Kpxlib pxl, VideoImageObj v,
			ImageVorkerVideo gi,
			PIXCIDXXWhiteBalanceParms parms, int bits)
		{
			super(ccp, pxl, v, gi, parms, bits);
			adjustPanel = adj;
		}
		protected String nameOfStdFilter() {return null;}

		protected boolean enumModeParms(int mode,
					   PIXCIDXXWhiteBalanceParms.WBC wbc)
		{
			// A result of -1 means the index names no preset, so the caller gets false and nothing
			// is filled in.
			if(indexToTriplet(mode) == -1)
				return false;
			// The triplet packs mna in bits 16-23, mns in bits 8-15 and the filter in bits 0-7;
			// mna and mns select the preset below, fltr the filter code.
			int mna = (indexToTriplet(mode)>>16)&0xff;
			int mns = (indexToTriplet(mode)>>8)&0xff;
			int fltr = (indexToTriplet(mode)>>0)&0xff;
			wbc.vidimage = new Kpxvidimage();
			int j;

			// With option bit 0x200 set, or a filter value outside 0-4, bp.arg[0] keeps whatever
			// the new Kpxvidimage holds.
			if((options & 0x200) == 0)
				switch(fltr) {
				case 0: wbc.vidimage.bp.arg[0] = 0x1b;
					break;
				case 1: wbc.vidimage.bp.arg[0] = 0x33;
					break;
				case 2: wbc.vidimage.bp.arg[0] = 0x0f;
					break;
				case 3: wbc.vidimage.bp.arg[0] = 0x12;
					break;
				case 4: wbc.vidimage.bp.arg[0] = 0x00;
					break;
				}

			// The key is mna times _ncqmodes() plus mns; keys 0, 1 and any unlisted key give the
			// identity preset with no white-balance correction.
			switch(mna * _ncqmodes() + mns) {
			default:
			case 0: case 1:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				break;

			case 4:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.vidimage.wb.brightreference[0][0] = 3147;
				wbc.vidimage.wb.brightreference[0][1] = 2333;
				wbc.vidimage.wb.brightreference[0][2] = 1552;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.brighttarget[0][0] = 3147;
				wbc.saturation = 100;
				break;

			// Cases 2 and 3 share one set of bright references, and cases 4 and 5 another; the odd
			// case of each pair adds cs.mode 1 with 1.1 saturation.
			case 2:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.vidimage.wb.brightreference[0][0] = 2287;
				wbc.vidimage.wb.brightreference[0][1] = 1873;
				wbc.vidimage.wb.brightreference[0][2] = 1239;
				wbc.vidimage.wb.brighttarget[0][0] = 2287;
				wbc.saturation = 100;
				break;

			case 5:
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.vidimage.wb.brightreference[0][0] = 3147;
				wbc.vidimage.wb.brightreference[0][1] = 2333;
				wbc.vidimage.wb.brightreference[0][2] = 1552;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.brighttarget[0][0] = 3147;
				PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
				wbc.saturation = 110;
				break;

			case 3:
				wbc.vidimage.cs.mode = 1;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.vidimage.wb.brightreference[0][0] = 2287;
				wbc.vidimage.wb.brightreference[0][1] = 1873;
				wbc.vidimage.wb.brightreference[0][2] = 1239;
				wbc.vidimage.wb.brighttarget[0][0] = 2287;
				PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
				wbc.saturation = 110;
				break;
			}

			// ccintorgb becomes identity for cs.mode 0 and for any saturation other than 100, so
			// presets 3 and 5 keep their 1.1 saturation only in csintorgb.
			if(wbc.vidimage.cs.mode == 0)
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
			else if(wbc.saturation != 100)
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
			else
				LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

			// Spreads the single gamma, dark and bright-target values set above over all three
			// components, and copies the three bright references, into both rows 0 and 1.
			for(j = 0; j < 2; j++) {
				wbc.vidimage.wb.gamma[j][2] =
				wbc.vidimage.wb.gamma[j][1] =
				wbc.vidimage.wb.gamma[j][0] =
					wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[j][2] =
				wbc.vidimage.wb.darkreference[j][1] =
				wbc.vidimage.wb.darkreference[j][0] =
					wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[j][2] =
				wbc.vidimage.wb.brighttarget[j][1] =
				wbc.vidimage.wb.brighttarget[j][0] =
					wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brightreference[j][0] =
					wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[j][1] =
					wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[j][2] =
					wbc.vidimage.wb.brightreference[0][2];
			}

			return true;
		}
	}

	public PIXCIDXXSmd6M3Adjust2(MuiFrame frame,Kpxlib pxl, VideoImageObj v, ImageVorkerVideo gi,
		int options, int xcard, String cameraname)
	{
		super(frame, pxl, v, gi, true, options);
		MuiBoxN trigpanel, resol;

		// Bit 1 of options forces fresh camera and adjust state, and bit 4 forces fresh serial
		// parameters. Otherwise the per-unit copies kept from the last dispose are reused.
		if((options & 1)!= 0 ||
		   PIXCIDXXSmd6M3Parms.keeper.camstate[getUnitID()] == null)
			PIXCIDXXSmd6M3Parms.keeper.camstate[getUnitID()] = new SMD6M3State();
		// The adjust state is cloned out of the keeper, so changes stay local until dispose clones
		// it back.
		if((options & 1)!= 0 ||
		   PIXCIDXXSmd6M3Parms.keeper.adjstate[getUnitID()] == null)
			captadjparms = adjstate = new PIXCIDXXSmd6M3State();
		else
			captadjparms = adjstate =
				(PIXCIDXXSmd6M3State)PIXCIDXXSmd6M3Parms.keeper.adjstate[getUnitID()].clone();

		// Serial parameters are handed to the camera control as they stand in the keeper, not
		// cloned.
		if((options & 4)!= 0 ||
		   PIXCIDXXSmd6M3Parms.keeper.rs232parm[getUnitID()] == null)
			PIXCIDXXSmd6M3Parms.keeper.rs232parm[getUnitID()] =
				new RS232SerialControlParms();

		// Camera state is cloned as well; dispose reads the control panel's current state back
		// into the keeper.
		camstate = (SMD6M3State)PIXCIDXXSmd6M3Parms.keeper.camstate[getUnitID()].clone();

		MoiFrases fs = new MoiFrases(getClass());
		// Option bit 0x40 makes the camera control panel use its NOSHOWANDTELL mode.
		camctrl = pan_camctrl =
			new SMD6M3Control(this, (SMD6M3State)camstate,
				PIXCIDXXSmd6M3Parms.keeper.rs232parm[getUnitID()],
				"6M3_20", cameraname, (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		trigpanel = new MuiBoxN(fs, "Trigger", new GridBagLayout(),
				3407872);
		// Mirrors the camera control panel's own sync-mode list; muiAction forwards its changes
		// there.
		lst_syncmode = new MuiListInput(this, new RefIntVar(((SMD6M3State)camstate).syncMode),
				fs, "Camera Sync Mode", MuiStyle1.intWidth, true,
				32);
		lst_syncmode.addItem(fs, "Internal", 'i');
		lst_syncmode.addItem(fs, "External", 'e');
		lst_syncmode.fixVar();
		lst_syncmode.setTip(fs, "Camera's operating mode; a duplicate of "
				+ "the Sync Mode control for convenience. See "
				+ "the Dalsa (SMD) camera's manual for more "
				+ "information.");
		AwtX.gridBagAdd(trigpanel, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, lst_syncmode);
		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
				-1, true,
				131072);
		dox_mode.add(fs, "Single Shot", 's', true);
		dox_mode.add(fs, "Continuous" , 'c', true);
		dox_mode.fixVar();
		dox_mode.setTip(fs, "In camera modes where initiation of each "
				+ "exposure is controlled externally (to the "
				+ "camera), whether the imaging board is to "
				+ "continuously generate periodic exposure "
				+ "pulses.");
		lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
				fs, "Trigger Input", MuiStyle1.intWidth, true,
				32);
		lst_triggerinput.addItem(fs, "None", 'n');
		lst_triggerinput.addItem(fs, "Rising Edge", '+');
		lst_triggerinput.addItem(fs, "Falling Edge", '-');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(fs, "In camera modes where initiation of each "
				+ "exposure is controlled externally (to the "
				+ "camera), how each single exposure is to be "
				+ "triggered: By clicking Snap (no external "
				+ "trigger), the rising edge of an external "
				+ "trigger, or the falling edge of an external "
				+ "trigger.");
		// ni_framerate and ni_trigerate both edit adjstate.framerate, and flp_framerate shows only
		// one of them at a time.
		ni_framerate = new MuiNumInput(this, fs,
			"Controlled Frame Rate", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.01, 110.0),
			new MoiStrDblFreq(0x66, 3, MuiStyle1.intWidth,
				786438,
				0x40000, 0x40000),
			new MoiIncDecDbl(1.0),
			MuiStyle1.intWidth, -1069481952);
		ni_framerate.setTip(fs, "In camera modes where the "
				+ "initiation of each exposure is controlled "
				+ "externally (to the camera) and where the "
				+ "imaging board is generating periodic "
				+ "exposure pulses, the period, or rate, of "
				+ "the exposure pulses.");
		ni_trigerate = new MuiNumInput(this, fs,
			"Min. Retrigger Period", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.01, 110.0),
			new MoiStrDblFreq(0x66, 3, MuiStyle1.intWidth,
				786528,
				0x40, 0x40000),
			new MoiIncDecDbl(0.1),
			MuiStyle1.intWidth, -1069481952);
		ni_trigerate.setTip(fs, "The minimum period after application of "
				+ "one trigger during which any additional "
				+ "triggers are ignored.");
		// Initial upper limit is 65536 × 4 × 128 / 25000 ≈ 1342.18; setMuiConstraints later
		// replaces both limits from the camera clock.
		ni_exposure = new MuiNumInput(this, fs,
			"Controlled Exposure", null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(0.0128,
				Math.pow(2.0, 16.0) * 4.0 * Math.pow(2.0, 7.0) / 25000.0),
			new MoiStrDblTime(0x66, 3, MuiStyle1.intWidth, 7, 2, 2),
			new MoiIncDecDbl(10.0),
			MuiStyle1.intWidth, -1069481952);
		ni_exposure.setTip(fs, "In camera modes where the duration of "
				+ "each exposure is controlled externally (to "
				+ "the camera) and by the imaging board, the "
				+ "duration of the exposure pulses.");

		// Card 2057 alone gets the Bayer widgets and, further down, the colour tab; elsewhere
		// ni_sharpen and lst_bayeralg stay null and are skipped in the Resolution box.
		if(xcard == 2057) {
			super.addBayerSharpenWidget(fs);
			super.addBayerAlgWidget(fs);
		}

		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		// Reads the freshly built widgets into adjstate so setMuiDisable judges activation from
		// the values shown.
		getMuiInput(null);

		// Runs before card and card0 exist, which is why setMuiDisable checks them for null before
		// switching tabs.
		setMuiDisable(camstate);

		AwtX.gridBagAdd(trigpanel, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(trigpanel, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(trigpanel, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, lst_triggerinput);
		AwtX.gridBagAdd(trigpanel, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, dox_mode,
			MuiStyle.getScaledVerticalInsets(50));

		resol = new MuiBoxN(fs, "Resolution", new GridBagLayout(),
			3407872);
		if(ni_sharpen != null) {
			AwtX.gridBagAdd(resol, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, ni_sharpen);
		}
		if(lst_bayeralg != null) {
			AwtX.gridBagAdd(resol, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, lst_bayeralg);
		}
		AwtX.gridBagAdd(resol, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(resol, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		// Trigger rows were added above in the order sync mode, rate flip, exposure, trigger
		// input, single/continuous.
		card0 = new MuiCard(393216);
		card0.addCard(fs, "Buf", "Capt Buf", box_bufs);
		card0.addCard(fs, "Res", "Capt Res", resol);
		card0.addCard(fs, "Trig", "Capt Trig", trigpanel);

		card = new MuiCard(1310720);
		card.addCard(fs, "Capt", new MuiBox1(fs, "Capture",
			new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(fs, "Preset", pan_saved);

		if(xcard == 2057) {
			pan_whitebalance2 = new WhiteBalance2Panel(this,
				pan_camctrl, pxl, v, gi,
				PIXCIDXXSmd6M3Parms.keeper.wbparm[getUnitID()],
				513);
			card.addCard(fs, "Color", new MuiBox1(fs,
				"Color & White Balance", pan_whitebalance2));
		}

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.EAST, new MuiBox1(
			cameraname, pan_camctrl));
		// Titles the main box with the board name when there is no video object, otherwise with
		// the configured model name for its unit.
		swingAdd(BorderLayout.CENTER, new MuiBox1(
			(v == null ? pxl.getBoardName() : pxl.modelName(
				pxl.getConfModel(v.getUnitID()), true)),
			card));
		pack();
		setVisible(true);

		super.setHooks();
	}

	public void dispose()
	{
		// The control panel's state and serial parameters are read before pan_camctrl.dispose runs
		// further down.
		if(pan_camctrl != null) {
			try {
				PIXCIDXXSmd6M3Parms.keeper.camstate[getUnitID()] =
					(SMD6M3State)pan_camctrl.getCameraState();
			} catch(ClassCastException cce) {
				// state not of the expected type; keep the saved one
			}
			PIXCIDXXSmd6M3Parms.keeper.rs232parm[getUnitID()] =
				(RS232SerialControlParms)pan_camctrl.getRS232Parms();
			PIXCIDXXSmd6M3Parms.keeper.adjstate[getUnitID()] =
				(PIXCIDXXSmd6M3State)adjstate.clone();
		}
		if(pan_camctrl != null)
			pan_camctrl.dispose();
		// White-balance parameters are saved only on card 2057, the one case in which the colour
		// panel was built.
		if(pan_whitebalance2 != null)
			PIXCIDXXSmd6M3Parms.keeper.wbparm[getUnitID()] =
				pan_whitebalance2.getParmsCopy();
		super.dispose();
	}

	public static int getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}

	// ---------------------------------------------------------------
	// utility methods
	// ---------------------------------------------------------------

	void getMuiInput(Object w)
	{
		// Both rate widgets write adjstate.framerate, so each is read only when it is the widget
		// that changed; with w null the retrigger widget is read last and wins.
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		if(w == null || w == ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if(w == null || w == ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		super.getMuiInput(w);
	}

	void setMuiInput()
	{
		// Both rate widgets receive the same framerate value, so whichever the flip shows is
		// current.
		dox_mode.updateVar(adjstate.trigmode);
		lst_triggerinput.updateVar(adjstate.triginput);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_syncmode.updateVar(((SMD6M3State)camstate).syncMode);
		super.setMuiInput();
	}

	void setMuiConstraints(CameraState camst,
		Jxcformat jfmt, Jpxcamcard jcam, Jpxvidmode jmod)
	{
		// determine min & max rate and shutter
		double shmin = 256000.0 / adjstate.camclock;
		double shmax = Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) *
			256.0 * 1000.0 / adjstate.camclock;
		double frmin = 0.06;
		// frmax and camclock come from adjstate, where cameraToFormatAndWidgets sets them for each
		// binning mode.
		double frmax = adjstate.maxfr;

		ni_exposure.setConstraintsAndFix(
			new MoiConstraintDblTime(shmin, shmax));
		ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(frmin, frmax));
		ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(frmin, frmax));

		// Clamps the stored values to the new limits as well, so adjstate never holds a value the
		// widgets would reject.
		adjstate.exposure = Math.min(shmax,
			Math.max(shmin, adjstate.exposure));
		adjstate.framerate = Math.min(frmax,
			Math.max(frmin, adjstate.framerate));
	}

	void setMuiDisable(CameraState camst,
		Jxcformat jfmt, Jpxcamcard jcam, Jpxvidmode jmod)
	{
		SMD6M3State smd = (SMD6M3State)camst;
		boolean a0, a1, a2, a3, a4;

		// The duplicate sync-mode list is usable only while the camera's serial channel is open or
		// the control is offline.
		lst_syncmode.setActive(
			pan_camctrl.isChannelOpenOrOffline(), 0);

		// Activation is recorded before the changes below, so widgets that just became active can
		// be detected.
		a0 = dox_mode.getActive();
		a1 = ni_framerate.getActive();
		a2 = ni_exposure.getActive();
		a3 = lst_triggerinput.getActive();
		a4 = ni_trigerate.getActive();

		dox_mode.setActive(
			smd.syncMode == 'e', 0);

		// The frame rate is editable only when external sync, continuous mode and no trigger input
		// all hold.
		ni_framerate.setActive(
			smd.syncMode == 'e' &&
			adjstate.trigmode == 'c' &&
			adjstate.triginput == 'n', 0);

		ni_exposure.setActive(
			smd.syncMode == 'e' &&
			smd.integrateMode == 'e', 0);

		lst_triggerinput.setActive(
			smd.syncMode == 'e', 0);

		// An edge trigger puts the retrigger period in place of the frame rate; both edit the same
		// framerate value.
		ni_trigerate.setActive(adjstate.triginput == '+' ||
			adjstate.triginput == '-', 0);
		flp_framerate.setFlip(adjstate.triginput == '+' ||
			adjstate.triginput == '-' ? 't' : 'f');

		// move to more useful card if needed to see changed
		//   activation; ignore exceptions from setCard()
		if((!a0 && dox_mode.getActive()) ||
		   (!a1 && ni_framerate.getActive()) ||
		   (!a2 && ni_exposure.getActive()) ||
		   (!a3 && lst_triggerinput.getActive()) ||
		   (!a4 && ni_trigerate.getActive())) {
			// Shows the Capt/Trig tabs when a trigger widget has just become active; a missing
			// card name is ignored.
			try { if(card != null && card0 != null) {
				card.setCard("Capt");
				card0.setCard("Trig");
			} } catch(IllegalArgumentException iae) {}
		}

		super.setMuiDisable(camst, jfmt, jcam, jmod);
	}

	// ---------------------------------------------------------------
	// control methods
	// ---------------------------------------------------------------

	void formatToCameraAndWidgets(CameraState camst,
		Jxcformat jfmt, Jpxcamcard jcam, Jpxvidmode jmod,
		Jpxvidparm jvid)
	{
		// Derives the widget values from an existing format and camera-card setup, the reverse of
		// widgetsToCameraAndFormat.
		SMD6M3State smd = (SMD6M3State)camst;

		// Binning follows the captured width: 3072 gives 1, 1536 gives 2, 768 gives 4 and 384
		// gives 8, the widths cameraToFormatAndWidgets sets.
		smd.binningMode = 1;
		if(jfmt.pxform.xdim < 3000) smd.binningMode = 2;
		if(jfmt.pxform.xdim < 1500) smd.binningMode = 4;
		if(jfmt.pxform.xdim < 750) smd.binningMode = 8;

		// Bit 0x02 of initialargs[0] marks continuous pulse generation; without it the mode is
		// single shot.
		if((jcam.initialargs[0] & 0x02) == 0)
			adjstate.trigmode = 's';
		else
			adjstate.trigmode = 'c';

		if(smd.shutterPeriod != 0.0)
			adjstate.exposure = smd.shutterPeriod / 1000.0;
		// framePeriod is in microseconds, so 500000 gives 2.0 frames per second.
		adjstate.framerate = 1e6 / smd.framePeriod;

		adjstate.exposure = smd.shutterPeriod / 1000.0;
		// In external sync the rate comes from the packed counts: at camclock 2e7, cs is 25.6 µs,
		// so cn1 = cn2 = 1000 with cs1 = 0 gives 0.0256 s each and a rate of about 19.53.
		if(smd.syncMode == 'e') {
			double cs = 512.0 / adjstate.camclock;
			int cn1 = (jcam.initialargs[1] >> 16) & 0x0000ffff;
			int cn2 = (jcam.initialargs[0] >> 16) & 0x0000ffff;
			int cs1 = (jcam.initialargs[0] & 0x380) >> 7;
			double td = cn1 * cs * Math.pow(2.0, cs1);
			double tr = cn2 * cs * Math.pow(2.0, cs1);
			adjstate.framerate = 1.0 / (td + tr);
			if(smd.integrateMode != 'i')
				adjstate.exposure = td * 1000.0;
		}

		// Bits 0x01 and 0x10 encode the trigger edge: 0x01 alone is rising, both are falling, and
		// 0x01 clear means no trigger.
		switch(jcam.initialargs[0] & 0x11) {
		case 0x01:
			adjstate.triginput = '+';
			break;
		case 0x11:
			adjstate.triginput = '-';
			break;
		case 0:
		case 0x10:
			adjstate.triginput = 'n';
			break;
		}

		framemode(camst, jfmt, jcam);
	}

	void cameraToFormatAndWidgets(CameraState camst,
		Jxcformat jfmt, Jpxcamcard jcam, Jpxvidmode jmod,
		Jpxvidparm jvid)
	{
		SMD6M3State smd = (SMD6M3State)camst;

		// Defaults for full resolution (binning 1); the other binning modes below divide the clock
		// and replace these values.
		adjstate.fval = 0.3595;
		adjstate.maxfr = 2.75;
		adjstate.camclock = 20000000.0;
		// Bit 0x04 is cleared here and set again only for internal sync, which also forces single
		// shot with no trigger input.
		jcam.initialargs[0] &= ~0x04;
		if(smd.syncMode != 'e') {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			jcam.initialargs[0] &= ~0x03;
			jcam.initialargs[0] |= 0x04;
		}

		if(smd.binningMode == 1) {
			jfmt.pxform.xdim = 3072;
			jfmt.pxform.ydim = 2048;
			jfmt.hoffset = 26;
			jfmt.voffset = 6;
		} else if(smd.binningMode == 2) {
			adjstate.camclock /= 2.0;
			jfmt.pxform.xdim = 1536;
			jfmt.pxform.ydim = 1024;
			jfmt.hoffset = 17;
			jfmt.voffset = 3;
			adjstate.fval = 0.1987;
			adjstate.maxfr = 5.0;
		} else if(smd.binningMode == 4) {
			adjstate.camclock /= 4.0;
			jfmt.pxform.xdim = 768;
			jfmt.pxform.ydim = 512;
			jfmt.hoffset = 9;
			jfmt.voffset = 2;
			adjstate.fval = 0.1183;
			adjstate.maxfr = 8.25;
		} else if(smd.binningMode == 8) {
			adjstate.camclock /= 8.0;
			jfmt.pxform.xdim = 384;
			jfmt.pxform.ydim = 256;
			jfmt.hoffset = 5;
			jfmt.voffset = 0;
			adjstate.fval = 0.07825;
			adjstate.maxfr = 12.5;
		}
		// Pixel clock for the format: binning 4, for example, gives 20000000 / 4 = 5000000.
		jfmt.hclkfreq = (int)adjstate.camclock;
		adjstate.frametime = smd.framePeriod / 1e6;

		adjstate.framerate = 1e6 / smd.framePeriod;
		adjstate.exposure = smd.shutterPeriod / 1000.0;
		if(smd.syncMode == 'e') {
			double cs = 512.0 / adjstate.camclock;
			int cn1 = (jcam.initialargs[1] >> 16) & 0x0000ffff;
			int cn2 = (jcam.initialargs[0] >> 16) & 0x0000ffff;
			int cs1 = (jcam.initialargs[0] & 0x380) >> 7;
			double td = cn1 * cs * Math.pow(2.0, cs1);
			double tr = cn2 * cs * Math.pow(2.0, cs1);
			adjstate.framerate = 1.0 / (td + tr);
			if(smd.integrateMode != 'i')
				adjstate.exposure = td * 1000.0;
		}

		// ratecalc rebuilds the packed counts from the exposure and rate decoded just above.
		ratecalc(camst, jfmt, jcam);
		framemode(camst, jfmt, jcam);
	}

	void widgetsToCameraAndFormat(CameraState camst,
		Jxcformat jfmt, Jpxcamcard jcam, Jpxvidmode jmod,
		Jpxvidparm jvid, Object w)
	{
		SMD6M3State smd = (SMD6M3State)camst;

		// Both words are rebuilt from scratch; 0x04 starts set and ratecalc clears it in external
		// sync.
		jcam.initialargs[0] = 0;
		jcam.initialargs[1] = 0;
		jcam.initialargs[0] |= 0x04;

		// Any trigger edge forces continuous mode, so bit 0x02 is set whenever a trigger input is
		// chosen.
		if(adjstate.triginput != 'n')
			adjstate.trigmode = 'c';
		if(adjstate.trigmode == 'c')
			jcam.initialargs[0] |= 0x02;

		adjstate.frametime = smd.framePeriod / 1e6;

		// In external sync the rate is capped at maxfr; after an exposure edit it is raised to
		// maxfr, so ratecalc gives the shortest frame that holds the new exposure.
		if(smd.syncMode == 'e') {
			adjstate.framerate = Math.min(adjstate.framerate,
				adjstate.maxfr);
			if(w == ni_exposure)
				adjstate.framerate = adjstate.maxfr;
		}
		ratecalc(camst, jfmt, jcam);

		// Writes the trigger-edge bits that formatToCameraAndWidgets decodes.
		switch(adjstate.triginput) {
		case '+':
			jcam.initialargs[0] |= 0x01;
			jcam.initialargs[0] &= ~0x10;
			break;
		case '-':
			jcam.initialargs[0] |= 0x01;
			jcam.initialargs[0] |= 0x10;
			break;
		case 'n':
			jcam.initialargs[0] &= ~0x01;
			break;
		}

		framemode(camst, jfmt, jcam);
	}

	/**
	 * Converts exposure and frame rate into exposure lines cn1, remaining lines cn2 and a
	 * prescaler cs1, packed as cn1 in bits 16-31 of initialargs[1] and cn2 and cs1 in bits 16-31
	 * and 7-9 of initialargs[0].
	 */
	private void ratecalc(CameraState camst,
		Jxcformat jfmt, Jpxcamcard jcam)
	{
		SMD6M3State smd = (SMD6M3State)camst;
		double cs, cn1, tt, cn2;
		double td;
		int cs1;

		// The mask clears bits 7-9 and 16-31, the fields filled below, and keeps the mode bits.
		jcam.initialargs[0] &= 0xfc7f;
		jcam.initialargs[1] &= 0x0000ffff;
		cn1 = cn2 = 1;
		cs1 = 0;
		// Outside external sync the counts stay 1 with prescaler 0, and the rate follows the
		// frametime the caller set from framePeriod.
		if(smd.syncMode == 'e') {
		
			jcam.initialargs[0] &= ~0x04;
		 
			cs = 512.0 / adjstate.camclock;	// clocks/line / clock
			td = adjstate.exposure / 1000.0;	// exposure time
			adjstate.frametime = 1.0 / adjstate.framerate;
			cn1 = td / cs;				// lines
			cn2 = adjstate.frametime / cs - cn1;	// lines
			// With camclock 2e7, exposure 10 ms, rate 2.0 and delay 0: cs = 25.6 µs, cn1 = 390.625
			// and cn2 = 19140.625, above the 14043 floor from fval 0.3595, so the frame stays 0.5
			// s.
			if(cn2 < (adjstate.fval + adjstate.delay) / cs)
				 cn2 = (adjstate.fval + adjstate.delay) / cs;
			cn2 = Math.max(1.0, cn2);
			tt = (cn1 + cn2) * cs;
			adjstate.frametime = tt;
			// With a trigger the rest interval is one line; frametime has already been fixed from
			// the untriggered counts.
			if(adjstate.triginput != 'n')
				cn2 = 1.0;
			// halve both counts until they fit in 16 bits
			for(cs1 = 0; cs1 <= 7; cs1++) {
				if((int)cn1 <= 65535 && (int)cn2 <= 65535)
					break;
				cn1 /= 2.0;
				cn2 /= 2.0;
			}
			// When the counts still exceed 16 bits after every halving, the prescaler saturates at
			// 7 and the counts are capped at 65535.
			if(cs1 >= 8) {
				cs1 = 7;
				cn1 = Math.min(cn1, 65535.0);
				cn2 = Math.min(cn2, 65535.0);
			}
			cn1 = Math.max(1.0, cn1);
			cn2 = Math.max(1.0, cn2);
		 }
		// Outside external sync frametime is the one the caller set from framePeriod; in external
		// sync it is the rounded value from the line counts.
		adjstate.framerate = 1.0 / adjstate.frametime;

		jcam.initialargs[1] |= (int)cn1 << 16;
		jcam.initialargs[0] |= cs1 << 7;
		jcam.initialargs[0] |= (int)cn2 << 16;
		// vbfields counts frames in 10 seconds: a 0.5 s frame gives 20, and the timeout becomes 2
		// × ceil(100 / 20) = 10; max(1, …) avoids division by zero for frames longer than 10 s.
		jfmt.pxform.vbfields = (int)(10.0 / adjstate.frametime);
		jfmt.pxform.vbsecs = 10;
		jfmt.timeout = 2 *
			(int)Math.ceil(100.0 / Math.max(1, jfmt.pxform.vbfields));
	}

	/**
	 * Chooses the format's periodic mode from the three low bits of initialargs[0].
	 */
	private void framemode(CameraState camst,
		Jxcformat fmt, Jpxcamcard jcam)
	{
		// Trigger without continuous mode gives 2, continuous mode gives 1 and anything else gives
		// 4, all in external sync.
		if((jcam.initialargs[0] & 0x01) !=0&&
		   (jcam.initialargs[0] & 0x02) == 0 &&
		   (jcam.initialargs[0] & 0x04) == 0
		) {
			fmt.pxform.periodic = 2;
		} else if((jcam.initialargs[0] & 0x02) != 0  &&
		   (jcam.initialargs[0] & 0x04) == 0
		   ) {
			fmt.pxform.periodic = 1;
		} else {
			fmt.pxform.periodic = 4;
		}

		// Bit 0x04, set in internal sync, overrides the choice above with 1.
		if((jcam.initialargs[0] & 0x04) != 0)
			fmt.pxform.periodic = 1;
	}

	// ---------------------------------------------------------------
	// event methods
	// ---------------------------------------------------------------

	public void muiAction(Object invoker, Object obj, Object extra)
	{
		// The duplicate sync list is forwarded into the camera panel's own list and handled there,
		// so the camera state has a single owner.
		if(invoker == lst_syncmode) {
			pan_camctrl.lst_syncmode.updateVar(
				lst_syncmode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_syncmode, null);
		} else {
			// Other inputs update adjstate first; passing the invoker lets getMuiInput read only
			// the rate widget that changed.
			if(invoker instanceof MuiInput)
				getMuiInput(invoker);
			super.muiAction1(invoker, obj);
		}
	}
}
