/*
 * Builds a camera adjustment panel and converts between its trigger, exposure and rate widgets,
 * the camera's switch settings, and two packed board control words in cardprm.initialargs. The
 * constructor restores per-unit state from PIXCIDXXPulnixTM1000Parms.keeper, and dispose writes it
 * back. Widget events go through muiAction to getMuiInput, which fills adjstate.
 * widgetsToCameraAndFormat packs adjstate into the words via ratecalc and framemode, and
 * formatToCameraAndWidgets decodes the words back into adjstate. setMuiDisable enables each
 * control from the camera's nrm_asy and shutter settings and the chosen trigger input.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXPulnixTM1000Adjust2
	extends XCAPCaptureAdjust2
	implements MuiInputee
{
	/**
	 * Working copy of the adjustment values; captadjparms refers to the same object, and dispose
	 * stores a clone of it in the keeper.
	 */
	PIXCIDXXPulnixTM1000State	adjstate;

	/**
	 * ni_framerate and ni_trigerate both read and write adjstate.framerate, and flp_framerate
	 * shows only one of them at a time.
	 */
	MuiNumInput					ni_exposure, ni_framerate, ni_trigerate;
	MuiListInput				lst_triggerinput, lst_triggermode;
	MuiDoxInput					dox_mode;
	MuiFlip						flp_framerate;
	MuiStdBtn					btn_std;
	String						camtitle;
	int							model;
	int							submodel;
	MuiCard						card, card0;
	PulnixTM1000Switches		pan_camctrl;
	MuiDialog					dlg_info;

	public PIXCIDXXPulnixTM1000Adjust2(MuiFrame win, Kpxlib bd, VideoImageObj iobj, ImageVorkerVideo ivw,
			int flags, int model, int submodel, String camtitle)
	{
		super(win, bd, iobj, ivw, true, flags);
		adjstate = null;
		this.camtitle = camtitle;
		this.submodel = submodel;
		this.model = model;

		// Flag value 1 discards the camera settings and adjustment state kept from an earlier
		// panel on this unit and starts from fresh objects.
		if ((flags & 1) != 0
				|| PIXCIDXXPulnixTM1000Parms.keeper.camstate[getUnitID()] == null)
			PIXCIDXXPulnixTM1000Parms.keeper.camstate[getUnitID()] = new PulnixTM1000Settings();
		if ((flags & 1) == 0
				&& PIXCIDXXPulnixTM1000Parms.keeper.adjstate[getUnitID()] != null) {
			// Clones are taken so that edits stay out of the keeper until dispose stores them.
			captadjparms = adjstate = (PIXCIDXXPulnixTM1000State) PIXCIDXXPulnixTM1000Parms.keeper.adjstate[getUnitID()]
					.clone();
		} else
			captadjparms = adjstate = new PIXCIDXXPulnixTM1000State();
		camstate = (PulnixTM1000Settings) PIXCIDXXPulnixTM1000Parms.keeper.camstate[getUnitID()]
				.clone();

		camctrl = pan_camctrl = new PulnixTM1000Switches(this,
				(PulnixTM1000Settings) camstate, "TM1000");

		MoiFrases mfr = new MoiFrases(this.getClass());

		// Each choice's char code is the int stored in adjstate; for example, 'a' means
		// asynchronous, which the conversion methods test.
		lst_triggermode = new MuiListInput(this, new RefIntVar(adjstate.videomode), mfr,
				"Trigger Mode", MuiStyle1.intWidth, true, 32);
		lst_triggermode.addItem(mfr, "Normal", 'n');
		lst_triggermode.addItem(mfr, "Asynchronous", 'a');
		lst_triggermode.addItem(mfr, "Integrating", 'i');
		lst_triggermode.fixVar();

		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true,
				131072);
		dox_mode.add(mfr, "Single Shot", 's', true);
		dox_mode.add(mfr, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode
				.setTip(
						mfr,
						"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

		lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput), mfr,
				"Trigger Input", MuiStyle1.intWidth, true, 32);
		lst_triggerinput.addItem(mfr, "None", 'n');
		lst_triggerinput.addItem(mfr, "Rising Edge", '+');
		lst_triggerinput.addItem(mfr, "Falling Edge", '-');
		lst_triggerinput.fixVar();
		lst_triggerinput
				.setTip(
						mfr,
						"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

		// The upper bound is 2^16 × 2^7 / 15.75, the same limit that setConstraints reapplies.
		ni_exposure = new MuiNumInput(
				this,
				mfr,
				"Controlled Exposure",
				null,
				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(
						0.06349206349206349, Math.pow(2., 16.) * Math.pow(2., 7.)
								* 1. / 15.75),
				new MoiStrDblTime(0x66, 3, MuiStyle1.intWidth, 7, 2, 2),
				new MoiIncDecDbl(0.1), MuiStyle1.intWidth, -1069481952);
		ni_exposure
				.setTip(
						mfr,
						"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

		ni_framerate = new MuiNumInput(
				this,
				mfr,
				"Controlled Frame Rate",
				null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005, 15.),
				new MoiStrDblFreq(0x66, 3, MuiStyle1.intWidth, 786438, 262144, 262144),
				new MoiIncDecDbl(1.), MuiStyle1.intWidth, -1069481952);
		ni_framerate
				.setTip(
						mfr,
						"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		// Bound to framerate like ni_framerate, so switching the flip keeps one shared value.
		ni_trigerate = new MuiNumInput(
				this,
				mfr,
				"Min. Retrigger Period",
				null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005, 15.),
				new MoiStrDblFreq(0x66, 3, MuiStyle1.intWidth, 786528, 64, 262144), new MoiIncDecDbl(
						0.1), MuiStyle1.intWidth, -1069481952);
		ni_trigerate
				.setTip(mfr,
						"The minimum period after application of one trigger during which any additional triggers are ignored.");

		btn_std = new MuiStdBtn(this, 4194816, 64);

		// setMuiDisable chooses which of the two rate widgets is shown: 't' when a trigger edge is
		// selected, 0x66 otherwise.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(0x66, ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		// Reads the initial widget values into adjstate before the first enable pass; with a null
		// source both rate widgets are read.
		getMuiInput(null);
		setMuiDisable(camstate);

		MuiBoxN box = new MuiBoxN(mfr, "Trigger", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(box, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, lst_triggerinput);
		// Trigger mode is placed in the layout only when XXAP.okObscureEPIX() is true, and
		// setMuiDisable keeps it inactive in any case.
		if (XXAP.okObscureEPIX())
			AwtX.gridBagAdd(box, 0, GridBagConstraints.RELATIVE, 1, 1,
					GridBagConstraints.EAST, lst_triggermode);
		AwtX.gridBagAdd(box, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN boxresolution = new MuiBoxN(mfr, "Resolution", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(boxresolution, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(boxresolution, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		card0 = new MuiCard(393216);
		card0.addCard(mfr, "Buf", "Capt Buf", box_bufs);
		card0.addCard(mfr, "Res", "Capt Res", boxresolution);
		card0.addCard(mfr, "Trig", "Capt Trig", box);
		card = new MuiCard(1310720);
		card.addCard(mfr, "Capt", new MuiBox1(mfr, "Capture", new MuiBorderPanel(null, null, card0,
				null, box_live)));
		card.addCard(mfr, "Preset", pan_saved);

		swingSetLayout(new BorderLayout());
		swingAdd(
				"West",
				new MuiBox1(
						iobj == null ? bd.getBoardName() : bd.modelName(bd
								.getConfModel(iobj.getUnitID()), true), card));
		swingAdd("Center", new MuiBox1(camtitle, new MuiBorderPanel(null, pan_camctrl, null, null,
				new MuiBox1(btn_std, 3407872))));

		pack();
		setVisible(true);

		super.setHooks();
	}

	public void dispose()
	{
		// Saves the panel's camera settings and a clone of adjstate so the next panel on this unit
		// restores them; this must run before pan_camctrl is disposed.
		if (pan_camctrl != null) {
			// If the panel returns another settings type, the keeper keeps its previous camera
			// settings.
			try {
				PulnixTM1000Settings cs = (PulnixTM1000Settings) pan_camctrl.getCameraState();
				PIXCIDXXPulnixTM1000Parms.keeper.camstate[getUnitID()] = cs;
			} catch (ClassCastException e) {
			}
			PIXCIDXXPulnixTM1000Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXPulnixTM1000State) adjstate
					.clone();
		}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		super.dispose();
	}

	public static int getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}

	void getMuiInput(Object src)
	{
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.videomode = lst_triggermode.getTheVar().get();
		adjstate.trigmode = dox_mode.getTheVar().get();

		// Only the rate widget that fired is read, so the hidden one does not overwrite the shared
		// framerate. When src is null, both are read and the retrigger value wins.
		if (src == null || src == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if (src == null || src == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		super.getMuiInput(src);
	}

	void setMuiInput()
	{
		ni_exposure.updateVar(adjstate.exposure);

		// Both rate widgets receive framerate, so whichever one the flip shows is current.
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triggerinput.updateVar(adjstate.triginput);
		lst_triggermode.updateVar(adjstate.videomode);
		dox_mode.updateVar(adjstate.trigmode);
		super.setMuiInput();
	}

	void setConstraints(CameraState camstate, Jxcformat format, Jpxcamcard cardprm,
			Jpxvidmode vidmode)
	{
		// Exposure bounds are in ms; emax is 2^16 counts times the largest 2^7 shift that ratecalc
		// can pack, divided by 15.75, and the current exposure is then clamped into [emin, emax].
		double emin = 0.06349206349206349;
		double emax = Math.pow(2., 16.) * Math.pow(2., 7.)
				* 1. / 15.75;

		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(emin, emax));
		adjstate.exposure = Math.min(emax, Math.max(emin, adjstate.exposure));
	}

	void setMuiDisable(CameraState camstate, Jxcformat format, Jpxcamcard cardprm, Jpxvidmode vidmode)
	{
		PulnixTM1000Settings pulnsets = (PulnixTM1000Settings) camstate;
		// Active states before this pass, compared below to detect controls that have just become
		// enabled.
		boolean av = lst_triggerinput.getActive();
		boolean af = ni_framerate.getActive();
		boolean ad = dox_mode.getActive();
		boolean ai = lst_triggermode.getActive();
		boolean at = ni_trigerate.getActive();

		lst_triggerinput.setActive(pulnsets.nrm_asy != 'n', 0);
		// The board-generated rate applies only outside normal camera mode, with no trigger input
		// and with continuous mode (bit 0x2) set.
		ni_framerate.setActive(pulnsets.nrm_asy != 'n' && adjstate.triginput == 'n'
				&& (cardprm.initialargs[0] & 0x2) != 0, 0);
		// The board programs the exposure only in asynchronous mode with shutter setting 9,
		// matching formatToCameraAndWidgets.
		ni_exposure.setActive(pulnsets.shutter == 9 && pulnsets.nrm_asy == 'a', 0);
		dox_mode.setActive(pulnsets.nrm_asy != 'n', 0);
		lst_triggermode.setActive(false, 0);
		ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);

		flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-' ? 't'
				: 0x66);

		// When any control turns on, the Capt card and its Trig page are brought forward so the
		// user sees it; an IllegalArgumentException from setCard is ignored.
		if ((!av && lst_triggerinput.getActive()) || (!af && ni_framerate.getActive())
				|| (!ad && dox_mode.getActive()) || (!ai && lst_triggermode.getActive())
				|| (!at && ni_trigerate.getActive())) {
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {
			}
		}
		super.setMuiDisable(camstate, format, cardprm, vidmode);
	}

	/**
	 * Decodes the board words into adjstate: bit 0x2 selects continuous or single-shot, bit 0x08
	 * selects normal or asynchronous, bit 0x4000 selects integrating, and the packed counts give
	 * the rate and exposure.
	 */
	void formatToCameraAndWidgets(CameraState camstate, Jxcformat format, Jpxcamcard cardprm,
			Jpxvidmode vidmode, Jpxvidparm vidparms)
	{
		PulnixTM1000Settings pulnsets = (PulnixTM1000Settings) camstate;

		// pixcistep is seconds per count: 1/maxlinerate, or 1024/camclock for the models that
		// fpgaCL2E1Series accepts.
		adjstate.pixcistep = 1. / adjstate.maxlinerate;
		if (fpgaCL2E1Series(model))
			adjstate.pixcistep = 1024. / adjstate.camclock;

		if ((cardprm.initialargs[0] & 0x2) == 0)
			adjstate.trigmode = 's';
		else
			adjstate.trigmode = 'c';

		if ((cardprm.initialargs[0] & 0x08) == 0)
			adjstate.videomode = 'a';
		else
			adjstate.videomode = 'n';

		if ((cardprm.initialargs[0] & 0x4000) != 0)
			adjstate.videomode = 'i';

		double exp_sec, framer_sec;
		// Counts sit in bits 16 to 31 of each word, and a shared 3-bit shift sits in bits 7 to 9
		// of initialargs[0]. For example, 892 and 157 counts with shift 0 at 1/15750 s each give a
		// period of 1049/15750 s, about 15.01 Hz.
		int exp_pclks = (cardprm.initialargs[1] >> 0x10) & 0xFFFF;
		int framer_pclks = (cardprm.initialargs[0] >> 0x10) & 0xFFFF;
		int lsh = (cardprm.initialargs[0] & 0x380) >> 7;

		exp_sec = ((double) exp_pclks) * adjstate.pixcistep * Math.pow(2., lsh);
		framer_sec = ((double) framer_pclks) * adjstate.pixcistep * Math.pow(2., lsh);

		adjstate.framerate = 1. / (exp_sec + framer_sec);

		// The default exposure in ms is one frame at maxframerate. The tables below map the
		// camera's shutter setting, ascending in asynchronous mode and descending otherwise, with
		// 9 meaning the board-programmed exposure.
		adjstate.exposure = 1000. / adjstate.maxframerate;

		if (pulnsets.nrm_asy == 'a') {
			switch (pulnsets.shutter) {
				case 0:
					adjstate.exposure = 1000. / adjstate.maxframerate;
					break;
				case 1:
					adjstate.exposure = 1. / 16.;
					break;
				case 2:
					adjstate.exposure = 1. / 8.;
					break;
				case 3:
					adjstate.exposure = 1. / 4.;
					break;
				case 4:
					adjstate.exposure = 1. / 2.;
					break;
				case 5:
					adjstate.exposure = 1.;
					break;
				case 6:
					adjstate.exposure = 2.;
					break;
				case 7:
					adjstate.exposure = 4.;
					break;
				case 8:
					adjstate.exposure = 8.;
					break;
				case 9:
					adjstate.exposure = exp_sec * 1000.;
					break;
			}
		} else {
			switch (pulnsets.shutter) {
				case 0:
					adjstate.exposure = 1000. / adjstate.maxframerate;
					break;
				case 1:
					adjstate.exposure = 8.;
					break;
				case 2:
					adjstate.exposure = 4.;
					break;
				case 3:
					adjstate.exposure = 2.;
					break;
				case 4:
					adjstate.exposure = 1.;
					break;
				case 5:
					adjstate.exposure = 1. / 2.;
					break;
				case 6:
					adjstate.exposure = 1. / 4.;
					break;
				case 7:
					adjstate.exposure = 1. / 8.;
					break;
				case 8:
					adjstate.exposure = 1. / 16.;
					break;
			}
		}

		if (pulnsets.nrm_asy == 'a' && pulnsets.shutter == 9)
			adjstate.exposure = exp_sec * 1000.;

		// In integrating mode with shutter 0, the exposure is the board-programmed one.
		if ((cardprm.initialargs[0] & 0x4000) != 0 && pulnsets.shutter == 0)
			adjstate.exposure = exp_sec * 1000.;

		// A periodic format outside integrating mode, with bit 0x08 set, runs at the maximum rate.
		if (format.pxform.periodic == 1
				&& (cardprm.initialargs[0] & 0x4000) == 0
				&& (cardprm.initialargs[0] & 0x08) != 0)
			adjstate.framerate = adjstate.maxframerate;

		// Bit 0x01 enables the trigger input and bit 0x10 selects the falling edge, mirroring
		// widgetsToCameraAndFormat.
		switch (cardprm.initialargs[0] & 0x11) {
			case 0:
			case 0x10:
				adjstate.triginput = 'n';
				break;

			case 0x01:
				adjstate.triginput = '+';
				break;

			case 0x11:
				adjstate.triginput = '-';
				break;
		}

		framemode(camstate, format, cardprm);
	}

	/**
	 * Adjusts the board words to the camera's current settings. Asynchronous mode gets
	 * single-shot, no trigger input and bit 0x08 cleared; other modes keep bit 0x08. The rate is
	 * reset to the maximum before ratecalc repacks the counts.
	 */
	void cameraToFormatAndWidgets(CameraState camstate, Jxcformat format, Jpxcamcard cardprm,
			Jpxvidmode vidmode, Jpxvidparm vidparms)
	{
		PulnixTM1000Settings pulnsets = (PulnixTM1000Settings) camstate;

		cardprm.initialargs[0] |= 0x4;

		adjstate.pixcistep = 1. / adjstate.maxlinerate;
		if (fpgaCL2E1Series(model))
			adjstate.pixcistep = 1024. / adjstate.camclock;

		cardprm.initialargs[1] |= 0x2;

		if (pulnsets.nrm_asy == 'a') {
			adjstate.videomode = 'n';
			cardprm.initialargs[0] |= 0x08;
			adjstate.triginput = 'n';
			adjstate.trigmode = 's';
			cardprm.initialargs[0] &= ~(0x2 | 0x1);
		}

		cardprm.initialargs[0] |= 0x08;

		if (pulnsets.nrm_asy == 'a') {
			adjstate.videomode = 'a';
			cardprm.initialargs[0] &= ~0x08;
		}

		adjstate.framerate = adjstate.maxframerate;

		// Integrating mode is kept only with shutter setting 0.
		if (adjstate.videomode == 'i' && pulnsets.shutter != 0)
			adjstate.videomode = 'n';

		ratecalc(camstate, format, cardprm);
		framemode(camstate, format, cardprm);
	}

	/**
	 * Rebuilds both words from zero out of adjstate, so any bit not set here is dropped on every
	 * widget change.
	 */
	void widgetsToCameraAndFormat(CameraState camstate, Jxcformat format, Jpxcamcard cardprm,
			Jpxvidmode vidmode, Jpxvidparm vidparms, Object arg)
	{
		PulnixTM1000Settings pulnsets = (PulnixTM1000Settings) camstate;

		cardprm.initialargs[0] = 0;
		cardprm.initialargs[1] = 0;

		cardprm.initialargs[0] |= 0x4;
		cardprm.initialargs[1] |= 0x2;

		cardprm.initialargs[0] |= 0x40;

		// Any external trigger input forces continuous mode.
		if (adjstate.triginput != 'n')
			adjstate.trigmode = 'c';
		if (adjstate.trigmode == 'c')
			cardprm.initialargs[0] |= 0x2;

		if (adjstate.videomode == 'i' && pulnsets.shutter != 0)
			adjstate.videomode = 'n';

		if (adjstate.videomode != 'a')
			cardprm.initialargs[0] |= 0x08;

		if (adjstate.videomode == 'i') {
			cardprm.initialargs[0] |= 0x08;
			cardprm.initialargs[0] |= 0x4000;
		}

		// Editing exposure resets the rate to maxframerate, so ratecalc picks the shortest period
		// that fits the new exposure.
		if (arg == ni_exposure)
			adjstate.framerate = adjstate.maxframerate;

		ratecalc(camstate, format, cardprm);

		switch (adjstate.triginput) {
			case '+':
				cardprm.initialargs[0] |= 0x1;
				cardprm.initialargs[0] &= ~0x10;
				break;

			case '-':
				cardprm.initialargs[0] |= 0x1;
				cardprm.initialargs[0] |= 0x10;
				break;

			case 'n':
				cardprm.initialargs[0] &= ~0x1;
				break;
		}

		// At 15 Hz, vbfields is 150 per 10 s and timeout is 2*ceil(100/150)=2. Below 0.1 Hz,
		// vbfields truncates to 0, and max(1, …) gives a timeout of 200.
		format.pxform.vbfields = (int) (10 * adjstate.framerate);
		format.pxform.vbsecs = 10;
		format.timeout = 2 * (int) Math.ceil(100. / Math.max(1, format.pxform.vbfields));

		framemode(camstate, format, cardprm);
	}

	/**
	 * Converts exposure (ms) and framerate into an exposure count and a remaining-period count of
	 * pixcistep each, writes the achievable rate back into framerate, and packs both counts with
	 * the shift. For example, 10 ms at 15 Hz with 1/15750 s steps gives 157.5 and 892.5, stored as
	 * 157 and 892.
	 */
	private void ratecalc(CameraState camstate, Jxcformat format, Jpxcamcard cardprm)
	{
		PulnixTM1000Settings pulnsets = (PulnixTM1000Settings) camstate;

		// Clears the count fields and the shift bits while keeping the low mode bits, including
		// 0x4000.
		cardprm.initialargs[0] &= 0xFC7F;
		cardprm.initialargs[1] &= 0xFFFF;

		double exp_pclks = 1., framer_pclks = 1.;
		adjstate.pixcistep = 1. / adjstate.maxlinerate;
		if (fpgaCL2E1Series(model))
			adjstate.pixcistep = 1024. / adjstate.camclock;
		int shift = 0;
		if (pulnsets.nrm_asy != 'n') {
			double exp = adjstate.exposure / 1000., earliest_framer = 1.;
			double pixci = adjstate.pixcistep;

			// In integrating mode, exposure is rounded up to whole frames: 100 ms at maxframerate
			// 15 becomes ceil(1.5)=2 frames, about 133 ms.
			if (adjstate.videomode == 'i') {
				earliest_framer = 1. / adjstate.maxframerate;
				exp = Math.max(Math.ceil(exp / earliest_framer) * earliest_framer, earliest_framer);
			}
			exp_pclks = Math.max(exp, 0.) / adjstate.pixcistep;
			framer_pclks = Math.max(1. / (adjstate.pixcistep * adjstate.framerate) - exp_pclks, 0.);
			adjstate.framerate = 1. / ((framer_pclks + exp_pclks) * adjstate.pixcistep);
			// halve both counts until they fit in 16 bits, recording the scale shift
			while (shift < 0x07 && ((int) exp_pclks > 0xFFFF || (int) framer_pclks > 0xFFFF)) {
				exp_pclks /= 2.;
				framer_pclks /= 2.;
				shift++;
			}
			// For example, 0.1 Hz needs 157342.5 period counts, which are halved twice to about
			// 39335 with shift 2. Beyond shift 7 the counts are clamped to 65535, which shortens
			// very long periods.
			if (shift >= 7) {
				shift = 7;
				exp_pclks = Math.min(exp_pclks, 65535.);
				framer_pclks = Math.min(framer_pclks, 65535);
			}
		}
		// Each count is at least 1; in normal camera mode both counts stay 1 with shift 0.
		framer_pclks = Math.max(framer_pclks, 1);
		exp_pclks = Math.max(exp_pclks, 1);
		cardprm.initialargs[1] |= ((int) exp_pclks) << 0x10;
		cardprm.initialargs[0] |= ((int) (framer_pclks)) << 0x10;
		cardprm.initialargs[0] |= shift << 0x07;
	}

	/**
	 * Sets format.pxform.periodic from the mode bits: 1 whenever bit 0x08 is set; otherwise 2 for
	 * a trigger input without continuous mode, 1 for continuous mode, and 4 for anything else.
	 */
	private void framemode(CameraState camstate, Jxcformat format, Jpxcamcard cardprm)
	{
		@SuppressWarnings("unused")
		PulnixTM1000Settings pulnsets = (PulnixTM1000Settings) camstate;

		if ((cardprm.initialargs[0] & 0x1) != 0 && (cardprm.initialargs[0] & 0x2) == 0
				&& (cardprm.initialargs[0] & 0x08) == 0)
			format.pxform.periodic = 2;
		else if ((cardprm.initialargs[0] & 0x2) != 0
				&& (cardprm.initialargs[0] & 0x08) == 0)
			format.pxform.periodic = 0x1;
		else
			format.pxform.periodic = 4;
		if ((cardprm.initialargs[0] & 0x08) != 0)
			format.pxform.periodic = 1;
	}

	/**
	 * Closing the info dialog clears dlg_info. The standard button's 512 opens the sketch message,
	 * and 4194304 shows or creates the description dialog. Any input widget is read into adjstate
	 * before the base handler runs.
	 */
	public void muiAction(Object source, Object arg, Object extra)
	{
		// dlg_info is read and written only while holding the panel's lock.
		synchronized (this) {
			if (source instanceof MuiDialog && source == dlg_info) {
				dlg_info = null;
				return;
			}
		}
		if (source.equals(btn_std) && arg instanceof Integer) {
			switch (((Integer) arg).intValue()) {
				case 512:
					mesgAdjustSketch();
					return;

				case 4194304:
					synchronized (this) {
						if (dlg_info != null)
							dlg_info.setVisible(true);
						else {
							dlg_info = MuiDialog.makeMuiDialog(
									getMuiWindow(),
									this,
									camtitle,
									false,
									new MuiScrollPanel(new PulnixTM1000Description(
											"TM1000")));
						}
					}
					return;
			}
		}

		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source, arg);
	}
}
