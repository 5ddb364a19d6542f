/*
 * Builds a capture-adjustment window that places a Q650 camera control panel beside trigger,
 * frame-rate and capture card widgets. It converts settings among three forms: widget values, the
 * adjstate fields, and the bit-packed words jpxcamcard.initialargs[0] and [1] together with the
 * jxcfmt.pxform timing fields. Per-unit state persists in PIXCIDXXBiophQ650Parms.keeper; the
 * constructor seeds or clones from it according to option bits, and dispose writes it back.
 * getMuiInput and setMuiInput move values between widgets and adjstate, widgetsToCameraAndFormat
 * and cameraToFormatAndWidgets encode settings into initialargs, and formatToCameraAndWidgets
 * decodes them. ratecalc turns the requested frame rate into a line count, a binning exponent and
 * an achieved rate, then framemode picks pxform.periodic from the resulting bits.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBiophQ650Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee {
	/**
	 * The constructor assigns this and the inherited captadjparms to the same object, so edits
	 * made here are what the superclass sees; dispose stores a clone of it in the keeper.
	 */
	PIXCIDXXBiophQ650State adjstate;

	/**
	 * Also held in the inherited camctrl field; dispose reads its camera state and RS-232
	 * parameters back into the keeper before disposing it.
	 */
	BioPhotonicsQ650Control pan_camctrl;

	MuiDoxInput dox_mode;

	/**
	 * Bound to adjstate.framerate just like ni_trigerate; flp_framerate shows only one of the two
	 * at a time.
	 */
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triggerinput;
	MuiFlip flp_framerate;

	/**
	 * card0 holds the Buf, Res and Trig boxes inside the Capt page of card; setMuiDisable selects
	 * pages on both by name, and both stay null until late in the constructor.
	 */
	MuiCard card0;
	MuiCard card;

	// non-abstract layer to allow extra retrievals
	void getMuiInput(Object source) {
		// Trigger mode and trigger input are read on every call, whatever the source.
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		if (source == null || source == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		// Both numeric widgets write adjstate.framerate; with a null source both are read, and the
		// retrigger widget, read second, decides the value.
		if (source == null || source == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		super.getMuiInput(source);
	}

	/**
	 * Both numeric widgets receive the same adjstate.framerate, which keeps them in step with the
	 * one field they share.
	 */
	void setMuiInput() {
		dox_mode.updateVar(adjstate.trigmode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triggerinput.updateVar(adjstate.triginput);
		super.setMuiInput();
	}

	/**
	 * Option bit 0x40 passes NOSHOWANDTELL to the camera panel; the keeper slots are indexed by
	 * getUnitID(), so that index must be below 16.
	 */
	public PIXCIDXXBiophQ650Adjust2(MuiFrame parent, Kpxlib kpxlib,
			VideoImageObj vio, ImageVorkerVideo ivv, int options, int submodel,
			String title) {

		// options bit 0 (value 1) means full init. Bit 2 (value 4) resets the serial parameters.
		super(parent, kpxlib, vio, ivv, true, options);

		// if full init or no camera defaults, then set camera hardware defaults
		if ((options & 1) != 0
				|| PIXCIDXXBiophQ650Parms.keeper.camstate[getUnitID()] == null)
			PIXCIDXXBiophQ650Parms.keeper.camstate[getUnitID()] = new BioPhotonicsQ650State();

		// if not a full init and saved adjustment state is available
		// then use it
		if ((options & 1) == 0
				&& PIXCIDXXBiophQ650Parms.keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXBiophQ650State) PIXCIDXXBiophQ650Parms.keeper.adjstate[getUnitID()]
					.clone();
		else
			captadjparms = adjstate = new PIXCIDXXBiophQ650State();

		// if requested or no RS232 defaults available, then use defaults
		if ((options & 4) != 0
				|| PIXCIDXXBiophQ650Parms.keeper.rs232parm[getUnitID()] == null)
			PIXCIDXXBiophQ650Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

		// load camera state on heap
		camstate = (BioPhotonicsQ650State) PIXCIDXXBiophQ650Parms.keeper.camstate[getUnitID()]
				.clone();
		// The camstate handed to the panel is a clone of the keeper entry, so panel edits reach
		// the keeper only through dispose.
		camctrl = pan_camctrl = new BioPhotonicsQ650Control(this,
				(BioPhotonicsQ650State) camstate,
				PIXCIDXXBiophQ650Parms.keeper.rs232parm[getUnitID()],
				title, "", (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		// Construct Widgets
		MoiFrases mfr = new MoiFrases(getClass());

		// trigger specs
		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1,
				true, 131072);
		// The character codes 's' and 'c' become adjstate.trigmode; they are the values
		// setMuiDisable and widgetsToCameraAndFormat test.
		dox_mode.add(mfr, "Single Shot", 's', true);
		dox_mode.add(mfr, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode
				.setTip(mfr,
						"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

		lst_triggerinput = new MuiListInput(this,
				new RefIntVar(adjstate.triginput), mfr, "Trigger Input",
				MuiStyle1.intWidth, true, 32);
		// The codes 'n', '+' and '-' become adjstate.triginput; widgetsToCameraAndFormat maps '+'
		// to bit 0x1 of initialargs[0] and '-' to bits 0x1 and 0x10.
		lst_triggerinput.addItem(mfr, "None", 'n');
		lst_triggerinput.addItem(mfr, "Rising Edge", '+');
		lst_triggerinput.addItem(mfr, "Falling Edge", '-');
		lst_triggerinput.fixVar();
		lst_triggerinput
				.setTip(mfr,
						"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

		// frame rate (depends on jpx info and jxc info)
		ni_framerate = new MuiNumInput(this, mfr, "Controlled Frame Rate",
				null, new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(adjstate.frameratemin
						* adjstate.camclock, adjstate.frameratemax),
				new MoiStrDblFreq(102, 3,
						MuiStyle1.intWidth, 786438, 262144, 262144),
				new MoiIncDecDbl(1.), MuiStyle1.intWidth, -1069481952);
		ni_framerate
				.setTip(mfr,
						"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		// retrigger period
		ni_trigerate = new MuiNumInput(this, mfr, "Min. Retrigger Period",
				null, new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(adjstate.frameratemin
						* adjstate.camclock, adjstate.frameratemax),
				new MoiStrDblFreq(102, 3,
						MuiStyle1.intWidth, 786528, 64, 262144),
				new MoiIncDecDbl(.1), MuiStyle1.intWidth, -1069481952);
		ni_trigerate
				.setTip(mfr,
						"The minimum period after application of one trigger during which any additional triggers are ignored.");

		// Keys 'f' and 't' select the frame-rate widget or the retrigger widget; setMuiDisable
		// picks 't' for edge triggers.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		// read initial widget values and set enables
		getMuiInput(null);
		// getMuiInput(null) must fill adjstate first because the enable rules read it; card and
		// card0 are still null here, and the card switch in setMuiDisable below tests them for
		// null.
		setMuiDisable(camstate);

		// trigger box (including camera trigger state)
		MuiBoxN bx_trigger = new MuiBoxN(mfr, "Trigger", new GridBagLayout(),
				3407872);
		// Each call uses GridBagConstraints.RELATIVE for y, so rows stack in call order:
		// frame-rate flip, then trigger input, then mode.
		AwtX.gridBagAdd(bx_trigger, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
				flp_framerate);
		AwtX.gridBagAdd(bx_trigger, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
				lst_triggerinput);
		AwtX.gridBagAdd(bx_trigger, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
				dox_mode, MuiStyle.getScaledVerticalInsets(50));

		// all resolution box
		MuiBoxN bx_resolution = new MuiBoxN(mfr, "Resolution",
				new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(bx_resolution, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle
						.getScaledVerticalInsets());
		AwtX.gridBagAdd(bx_resolution, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		// The page names "Trig" here and "Capt" below are the keys setMuiDisable passes to
		// setCard.
		card0 = new MuiCard(393216);

		card0.addCard(mfr, "Buf", "Capt Buf", box_bufs);
		card0.addCard(mfr, "Res", "Capt Res", bx_resolution);
		card0.addCard(mfr, "Trig", "Capt Trig", bx_trigger);

		// all capture parameters
		card = new MuiCard(1310720);
		card
				.addCard(
						mfr,
						"Capt",
						new MuiBox1(
								mfr,
								"Capture",
								new MuiBorderPanel(null, null, card0, null,
										box_live)));
		card.addCard(mfr, "Preset", pan_saved);

		// all adjustments
		swingSetLayout(new BorderLayout());
		// The camera panel fills the center; the west side is titled with the board name from
		// kpxlib, or with the configured model of vio's unit when vio is non-null.
		swingAdd("Center", new MuiBox1(title, pan_camctrl));

		// card all adjustments by putting whole side in a card
		swingAdd("West", new MuiBox1(vio == null ? kpxlib.getBoardName()
				: kpxlib.modelName(kpxlib.getConfModel(vio.getUnitID()), true),
				card));

		// visibility last
		pack();
		setVisible(true);

		// hook on stuff
		super.setHooks();
	}

	/**
	 * Copies the panel's camera state, its RS-232 parameters and a clone of adjstate into this
	 * unit's keeper slots, so a later constructor without option bit 0 restores them; the panel is
	 * disposed only after it has been read.
	 */
	public void dispose() {
		// automatic copies from panel
		if (pan_camctrl != null) {
			try {
				// A camera state of another class leaves the previous keeper entry in place.
				PIXCIDXXBiophQ650Parms.keeper.camstate[getUnitID()] = (BioPhotonicsQ650State) pan_camctrl
						.getCameraState();
			} catch (ClassCastException e) {
			}
			PIXCIDXXBiophQ650Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl
					.getRS232Parms();
			PIXCIDXXBiophQ650Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXBiophQ650State) adjstate
					.clone();
		}

		// clean up widget
		if (pan_camctrl != null)
			pan_camctrl.dispose();

		super.dispose();
	}

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	/**
	 * l0 to l3 record which widgets were active before the rules are reapplied, so that only
	 * widgets that become active cause a card switch.
	 */
	void setMuiDisable(CameraState cs, Jxcformat jxcfmt, Jpxcamcard jpxcamcard,
			Jpxvidmode jpxvidmode) {
		BioPhotonicsQ650State cst = (BioPhotonicsQ650State) cs;

		boolean l0 = dox_mode.getActive();
		boolean l1 = ni_framerate.getActive();
		boolean l2 = lst_triggerinput.getActive();
		boolean l3 = ni_trigerate.getActive();

		// The mode choice applies only with camera timing 'p' and no external trigger input.
		dox_mode.setActive(
				(cst.timing == 'p')
						&& (adjstate.triginput == 'n'),
				0);
		// The frame-rate widget is live only in continuous mode without an external trigger, and
		// never when timing is 'c'; the second argument is 3 when timing is 'c' and 0 otherwise.
		ni_framerate
				.setActive(
						cst.timing != 'c'
								&& adjstate.trigmode == 'c'
								&& adjstate.triginput == 'n',
						cst.timing == 'c' ? 3
								: 0);
		lst_triggerinput.setActive(
				cst.timing == 'p', 0);
		// The retrigger period applies only to rising or falling edge triggers, matching the flip
		// choice below.
		ni_trigerate.setActive(
				adjstate.triginput == '+'
						|| adjstate.triginput == '-',
				0);
		flp_framerate.setFlip((adjstate.triginput == '+'
				|| adjstate.triginput == '-') ? 't'
				: 'f');

		// pop capture trigger card if any enable relevant to Trig card changes
		if ((!l0 && dox_mode.getActive())
				|| (!l1 && ni_framerate.getActive())
				|| (!l2 && lst_triggerinput.getActive())
				|| (!l3 && ni_trigerate.getActive())) {
			// Reached only on a false-to-true change of an enable, so disabling widgets never
			// changes the selected card; it selects Capt on the outer card and then Trig inside
			// it.
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {
			} // permit disassembly

		}

		super.setMuiDisable(cs, jxcfmt, jpxcamcard, jpxvidmode);
	}

	/**
	 * Both numeric widgets get the same range, from frameratemin × camclock up to frameratemax;
	 * with the defaults that is about 0.3725 Hz (1.25e7 / 33554432) to 30 Hz.
	 */
	void setMuiConstraints(CameraState cs, Jxcformat jxcfmt,
			Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode) {
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(
				adjstate.frameratemin * adjstate.camclock,
				adjstate.frameratemax));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(
				adjstate.frameratemin * adjstate.camclock,
				adjstate.frameratemax));
		// framerate is clamped to that same range; for example, 45 becomes 30 and 0.1 becomes
		// about 0.3725.
		adjstate.framerate=Math.min(adjstate.frameratemax,
				Math.max(adjstate.frameratemin * adjstate.camclock,
						adjstate.framerate));
	}

	/**
	 * Works as the inverse of widgetsToCameraAndFormat and ratecalc, rebuilding trigmode,
	 * framerate and triginput from the words they encoded.
	 */
	void formatToCameraAndWidgets(CameraState cs, Jxcformat jxcfmt,
			Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm) {
		BioPhotonicsQ650State cst = (BioPhotonicsQ650State) cs;

		// bit 1: board controlled (continuous) exposure pulses
		if ((jpxcamcard.initialargs[0] & 2) == 0)
			adjstate.trigmode = 's';
		else
			adjstate.trigmode = 'c';

		// Without timing 'p' the decoded rate is simply frameratemax.
		adjstate.framerate = adjstate.frameratemax;
		if (cst.timing == 'p') {
			// based on linetime
			int lineoverhead = 4;
			// The unit of line time is 4 / camclock, which is 3.2e-7 s at the default clock.
			double lt = 4 / adjstate.camclock;
			double ft = (jpxcamcard.initialargs[1] >> 16 & 0xffff)
					+ lineoverhead;
			// This is the upper 16 bits of word 1 plus the 4-line overhead that ratecalc
			// subtracted; it is then scaled by 2 to the binning exponent held in bits 7..9 of word
			// 0.
			lt *= ft;
			// hbinx * hperiod / camclk
			lt *= Math.pow(2, (jpxcamcard.initialargs[0]
					& 0x380)
					>> 7);
			double t = lt;
			// vres*vperiod/camclockin
			lt = adjstate.framevalid * adjstate.pixperchannel
					/ adjstate.camclock;
			// Adds the readout time framevalid × pixperchannel / camclock, about 0.02889 s for 496
			// × 728 at 1.25e7.
			t += lt;
			// exposure time
			lt = cst.exposure / 1000.;
			// exposure / 1000 is added to times in seconds, so exposure is taken in milliseconds.
			t += lt;

			// Example: a line field of 1000, binning 0 and 1 ms exposure give t ≈ 3.213e-4 +
			// 0.02889 + 0.001 ≈ 0.03021 s, which is about 33.1 Hz.
			adjstate.framerate = 1 / t;
		}
		// bit 0: external trigger input, bit 4: falling edge
		switch (jpxcamcard.initialargs[0]
				& (0x1 | 0x10)) {
		// 0x1 alone is a rising-edge trigger, and 0x1 together with 0x10 is a falling edge.
		case 0x1:
			adjstate.triginput = '+';
			break;
		case 0x1
				| 0x10:
			adjstate.triginput = '-';
			break;
		// The edge bit 0x10 without 0x1 still means no trigger input.
		case 0:
		case 0x10:
			adjstate.triginput = 'n';
			break;
		}

		// Recomputes pxform.periodic from the decoded bits.
		framemode(cs, jxcfmt, jpxcamcard);
	}

	void cameraToFormatAndWidgets(CameraState cs, Jxcformat jxcfmt,
			Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm) {
		BioPhotonicsQ650State cst = (BioPhotonicsQ650State) cs;

		// In timing 'c' both words are cleared and the trigger is forced to single shot with no
		// input; otherwise bits 4 and 8 are added to whatever word 0 already holds.
		if (cst.timing == 'c') {
			// freerunning
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			jpxcamcard.initialargs[0] = 0;
			jpxcamcard.initialargs[1] = 0;

		} else {
			jpxcamcard.initialargs[0] |= 4;
			jpxcamcard.initialargs[0] |= 8;
		}

		// based on timing mode
		if (cst.scanmode == 'p')
			adjstate.framevalid = 496;
		else
			adjstate.framevalid = 243;

		// framevalid time
		// not used for double scan
		if (cst.scanmode == 'p') {
			// double scanned
			jxcfmt.pxform.ydim = (int) adjstate.framevalid;
			// Scan mode 'p' gives 496 valid lines and a 30 Hz cap, and any other mode gives 243
			// lines and 60 Hz; ydim follows framevalid in both cases.
			adjstate.frameratemax = 30;
		} else {
			// single scanned
			jxcfmt.pxform.ydim = (int) adjstate.framevalid;
			adjstate.frameratemax = 60;
		}

		// Requesting the cap lets ratecalc settle the achievable rate; in timing 'c', ratecalc
		// writes 1 << 16 into both words, and framemode then sets periodic to 1 because bit 4 is
		// clear.
		adjstate.framerate = adjstate.frameratemax;
		ratecalc(cs, jxcfmt, jpxcamcard);
	}

	void widgetsToCameraAndFormat(CameraState cs, Jxcformat jxcfmt,
			Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm,
			Object source) {
		BioPhotonicsQ650State cst = (BioPhotonicsQ650State) cs;

		// init JXCFMT for vdim, vbfield rates may have to be changed
		jpxcamcard.initialargs[0] = 0;
		jpxcamcard.initialargs[1] = 0;

		// Both words are rebuilt from zero on each call, so word 0 always starts from 0xC here and
		// no bits from an earlier call survive.
		jpxcamcard.initialargs[0] |= 4;
		jpxcamcard.initialargs[0] |= 8;

		// Any external trigger forces continuous mode, so bit 2 is set for every edge trigger.
		if ((adjstate.triginput != 'n'))
			adjstate.trigmode = 'c';
		if (adjstate.trigmode == 'c')
			jpxcamcard.initialargs[0] |= 2;

		// set rates
		ratecalc(cs, jxcfmt, jpxcamcard);

		switch (adjstate.triginput) {
		case 'n':
			// 'n' only needs to clear 0x1, because 0x10 is already clear from the reset above.
			jpxcamcard.initialargs[0] &= ~0x1;
			break;
		case '+':
			jpxcamcard.initialargs[0] |= 0x1;
			jpxcamcard.initialargs[0] &= ~0x10;
			break;
		case '-':
			jpxcamcard.initialargs[0] |= 0x1;
			jpxcamcard.initialargs[0] |= 0x10;
			break;
		}
	}

	private void ratecalc(CameraState cs, Jxcformat jxcfmt,
			Jpxcamcard jpxcamcard) {
		BioPhotonicsQ650State cst = (BioPhotonicsQ650State) cs;

		double hraw = 1;
		double vraw = 1;
		int hbinx = 0;

		// from achieved frame rate (only valid if timing not freerun)

		// clear values to be calculated (binning bits 7..9 and upper word)
		jpxcamcard.initialargs[0] &= 0xfc7f;
		// Word 1 keeps its low half; its upper half receives the line count.
		jpxcamcard.initialargs[1] &= 0xffff;

		// Without timing 'p', vraw and hraw stay 1 and binning stays 0, so both upper halves
		// become 1.
		if (cst.timing == 'p') {
			// based on achieved framerate etc.

			double lt = 4 / adjstate.camclock;
			double ft = adjstate.framevalid * adjstate.pixperchannel
					/ adjstate.camclock;
			double et = cst.exposure / 1000.;
			// t is what remains of the requested period after exposure and readout, clamped at 0;
			// a rate above 1/(ft + et) cannot be reached, and the rate written back is then about
			// 33.46 Hz with a 1 ms exposure.
			double t = Math.max(0, 1 / adjstate.framerate - et - ft);
			// lines from time per line
			vraw = t / lt;
			// adjusted achieved framerate
			adjstate.framerate = 1 / (ft + et + t);

			// while vraw or hraw > 0xffff, halve both and increase binning
			hraw = 1;
			int lineoverhead = 4;
			// Each halving is undone by the 2^hbinx factor in formatToCameraAndWidgets; for
			// example, 1 Hz with 1 ms exposure gives vraw ≈ 3031603, which needs six halvings to
			// come down to about 47369.
			while (hbinx < 7
					&& ((int) vraw > 0xffff || (int) hraw > 0xffff)) {
				vraw /= 2;
				hraw /= 2;
				hbinx++;
			}
			// At the cap of 7 halvings the counts saturate at 0xffff.
			if (hbinx >= 7) {
				hbinx = 7;
				vraw = Math.min(vraw, 0xffff);
				hraw = Math.min(hraw, 0xffff);
			}
			// remove line overhead
			vraw = vraw - lineoverhead;
		}

		// final structure modified at this point
		vraw = Math.max(vraw, 1);
		// hraw starts at 1 and is only halved, so it is always 1 here; vraw, after losing the
		// 4-line overhead, is raised to at least 1.
		hraw = Math.max(hraw, 1);
		// Example: 30 Hz with 1 ms exposure gives t ≈ 0.0034463 s and vraw ≈ 10769.7, so 10765 is
		// stored in the upper half of word 1.
		jpxcamcard.initialargs[1] = ((int) vraw) << 16;
		jpxcamcard.initialargs[0] |= ((int) hraw) << 16;
		jpxcamcard.initialargs[0] |= (hbinx << 7);

		// update framerate
		jxcfmt.pxform.vbfields = (int) (100 * adjstate.framerate);
		// vbfields / vbsecs equals the rate truncated to two decimals, so 30 Hz becomes 3000 over
		// 100; the timeout below is twice ceil(1000 / vbfields), which gives 2 for 3000.
		jxcfmt.pxform.vbsecs = 100;

		// update frame acq time
		jxcfmt.timeout = 2 * (int) Math.ceil(1000. / jxcfmt.pxform.vbfields);

		// determine frame mode singles -> one snap and one play
		framemode(cs, jxcfmt, jpxcamcard);
	}

	/**
	 * Trigger bit 1 without bit 2 gives periodic 2, bit 2 gives 1, and anything else gives 4, each
	 * only with bit 4 set; whenever bit 4 is clear the final test overrides the result to 1.
	 */
	private void framemode(CameraState cs, Jxcformat jxcfmt,
			Jpxcamcard jpxcamcard) {
		if ((jpxcamcard.initialargs[0] & 1) != 0
				&& (jpxcamcard.initialargs[0]
						& 2) == 0
				&& (jpxcamcard.initialargs[0]
						& 4) != 0) {
			// single
			jxcfmt.pxform.periodic = 2;
		} else if ((jpxcamcard.initialargs[0]
				& 2) != 0
				&& (jpxcamcard.initialargs[0]
						& 4) != 0) {
			// continuous snapshottable
			jxcfmt.pxform.periodic = 1;
		} else {
			// freerun last grab from external buffer
			jxcfmt.pxform.periodic = 4;
		}
		if ((jpxcamcard.initialargs[0]
				& 4) == 0)
			jxcfmt.pxform.periodic = 1;
	}

	/**
	 * Only input widgets refresh adjstate, reading the numeric field that belongs to that source,
	 * before the inherited muiAction1 runs.
	 */
	public void muiAction(Object source, Object actions, Object extra) {
		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source, actions);
	}
}
