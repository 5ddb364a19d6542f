/*
 * Builds the capture adjustment panel for this camera: widgets for trigger source, frame rate or
 * retrigger period, binning and internal or external control, laid out in nested card panels. Its
 * working state, adjstate, is either a clone of the per-unit state held by
 * PIXCIDXXHamamatsuC7942Parms.keeper or a fresh default, and it is cloned back on dispose. Widget
 * edits reach adjstate through muiAction and getMuiInput. widgetsToCameraAndFormat encodes
 * adjstate into the PRINC, EXSYNC, exsync and prin format fields and the video dimensions, using
 * ratecalc to turn a frame rate into 16-bit counts with a power-of-two divisor;
 * formatToCameraAndWidgets decodes those fields back into adjstate.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Adjustment panel for Hamamatsu C7942 video.
 */

class PIXCIDXXHamamatsuC7942Adjust2 extends XCAPCaptureAdjustPanel
	implements MuiInputee {

	/** Frame rate adjustment. */
	MuiNumInput			ni_framerate;
        /**
         * Retrigger-period input bound to the same adjstate.framerate as ni_framerate;
         * flp_framerate shows only one of the two at a time.
         */
        MuiNumInput                     ni_trigerate;

	/** Trigger adjustment. */
	MuiListInput			lst_triggerinput;

	/** Binning adjustment. */
	MuiListInput			lst_binning;

	/** Int / Ext trigger adjustment. */
	MuiListInput			lst_intext;

	/** Flip frame rate. */
	MuiFlip flp_framerate;

	/** State. */
	PIXCIDXXHamamatsuC7942State	adjstate;

        /** Card panel. */
        MuiCard	card;

        /** Card panel. */
        MuiCard	card0;

	/** Constructor. */

	public PIXCIDXXHamamatsuC7942Adjust2(

		MuiFrame		frame,
		Kpxlib			kpxlib,
		VideoImageObj		vimgobj,
                ImageVorkerVideo        imagevor,
		int			options,
		int			unit,
		String			title

	) {

		// After the base constructor, an even options reuses a clone of the state kept for this
		// unit, falling back to defaults when none is kept. The clone keeps edits here from
		// changing the kept copy until dispose.
		super(frame, kpxlib, vimgobj, imagevor, true, options);

		/* State. */

		if ((options & 1) == 0 && PIXCIDXXHamamatsuC7942Parms
				.keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXHamamatsuC7942State)
				PIXCIDXXHamamatsuC7942Parms.keeper.adjstate
				[getUnitID()].clone();

		else
			captadjparms = adjstate = new
					PIXCIDXXHamamatsuC7942State();

		MoiFrases frases = new MoiFrases(getClass());

                // Trigger source
                lst_triggerinput = new MuiListInput(this,
                        new RefIntVar(adjstate.triginput), frases,
                        "Trigger Input", MuiStyle1.intWidth, true, 0x20);
                // Item codes are the values stored in adjstate.triginput: 0x6e none, 0x2b rising
                // edge, 0x2d falling edge. setMuiDisable, formatToCameraAndWidgets and
                // widgetsToCameraAndFormat test these same codes.
                lst_triggerinput.addItem(frases,
                        "None", 0x6e); // Snap, no external trigger
                lst_triggerinput.addItem(frases,
                        "Rising Edge", 0x2b);
                lst_triggerinput.addItem(frases,"Falling Edge", 0x2d);

                // Called after all items are added, so the list is fixed before any updateVar.
                lst_triggerinput.fixVar();
                lst_triggerinput.setTip(frases,
                        "In camera modes where initiation of each exposure is controlled "
                        + "externally (to the camera), how each single exposure is to be " +
                        "triggered: By clicking Snap (no external trigger), the rising " +
                        "edge of an external trigger, or the falling edge of an external " +
                        "trigger.");

                // fps
                ni_framerate = new MuiNumInput(this,
                        frases, "Controlled Frame Rate", null,
                        new RefDblVar(adjstate.framerate),
                        new MoiConstraintDblFreq(0.01, 8),
                        new MoiStrDblFreq(0x66, 3, MuiStyle1.intWidth, 0xc0006, 0x40000, 0x40000),
                        new MoiIncDecDbl(1),
                        MuiStyle1.intWidth, -1069481952);
                ni_framerate.setTip(frases,
                        "In camera modes where the initiation of each exposure is controlled "
                        + "externally (to the camera) and where the imaging board is generating "
                        + "periodic exposure pulses, the period, or rate, of the exposure pulses.");

          //--- min retrigger period
                ni_trigerate = new MuiNumInput(this,
                        frases, "Min. Retrigger Period", null,
                        new RefDblVar(adjstate.framerate),
                        new MoiConstraintDblFreq(0.01, 8),
                        new MoiStrDblFreq(0x66, 3, MuiStyle1.intWidth, 0xC0060, 0x40, 0x40000),
                        new MoiIncDecDbl(0.1),
                        MuiStyle1.intWidth, -1069481952);
                ni_trigerate.setTip(frases,
                        "The minimum period after application of one trigger "
                        + "during which any additional " +
                        "triggers are ignored.");


                // Binning.
                lst_binning = new MuiListInput(this,
                        new RefIntVar(adjstate.binning), frases,
                        "Binning", MuiStyle1.intWidth, true, 0x20);
                // Each binning code holds the vertical factor in its low nibble and the horizontal
                // factor in bits 8 to 11, which widgetsToCameraAndFormat divides the maximum
                // dimensions by.
                lst_binning.addItem(frases, "1 \u00d7 1", 0x101);
                lst_binning.addItem(frases, "2 \u00d7 2", 0x202);
                lst_binning.addItem(frases, "4 \u00d7 4", 0x404);
                lst_binning.fixVar();

                // Int - Ext
                lst_intext = new MuiListInput(this,
                        new RefIntVar(adjstate.intext), frases,
                        "IntExt", MuiStyle1.intWidth, true, 0x20);
                // 105 and 101 are the intext codes that setMuiDisable, ratecalc, framemode and
                // widgetsToCameraAndFormat compare against.
                lst_intext.addItem(frases,"Internal Control", 105);
                lst_intext.addItem(frases,"External Control", 101);
                lst_intext.fixVar();

                // toggle between frame rate and retrigger period
                flp_framerate = new MuiFlip();
                // The keys 0x66 and 0x74 are the values setMuiDisable passes to setFlip to choose
                // which rate widget is shown.
                flp_framerate.addFlip(0x66, ni_framerate);
                flp_framerate.addFlip(0x74, ni_trigerate);

		/* Pass inputs. */

		getMuiInput(null);
		setMuiDisable(camstate);

		/* Box. */

                MuiBoxN tempBox1 = new MuiBoxN(frases, "Trigger",
                                        new GridBagLayout(), 3407872);
                // Both trigger widgets sit in one column, each added on the next row.
                AwtX.gridBagAdd(tempBox1, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
                AwtX.gridBagAdd(tempBox1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);

                MuiBoxN tempBox2 = new MuiBoxN(frases, "Resolution",
                                        new GridBagLayout(), 3407872);

                AwtX.gridBagAdd(tempBox2, 0, -1, 1, 1, GridBagConstraints.EAST,
                                        GridBagConstraints.HORIZONTAL, btn_aoiall,
                                     MuiStyle.getScaledVerticalInsets());
                AwtX.gridBagAdd(tempBox2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

                // The card names Buf, Res and Trig, together with Capt on the outer card, are the
                // names setMuiDisable switches to with setCard.
                card0 = new MuiCard(393216);
                card0.addCard(frases, "Buf", "Capt Buf", box_bufs);

                card0.addCard(frases, "Res", "Capt Res",tempBox2);


                card0.addCard(frases, "Trig", "Capt Trig",tempBox1);

                card = new MuiCard(1310720);
                card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
                    new MuiBorderPanel(null,
                                   null,card0,null,box_live)));
                card.addCard(frases, "Preset", pan_saved);

                MuiPanel mp = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(mp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning);
		AwtX.gridBagAdd(mp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_intext);

		/* Frame. */

		swingSetLayout(new BorderLayout());

		// Without a video object, the left box is titled with the board name; otherwise it uses
		// the model name configured for that object's unit.
		swingAdd("West", new MuiBox1(vimgobj == null ?
				kpxlib.getBoardName() : kpxlib.modelName
				(kpxlib.getConfModel(vimgobj.getUnitID()), true),
				card));
		swingAdd("Center", new MuiBox1(title, mp));

		pack();
		setVisible(true);
		super.setHooks();

	}

	/** Destructor. */

	public void dispose() {

		// Keep a clone of the state for this unit, so a later panel opened with an even options
		// starts from it.
		if (adjstate != null)
			PIXCIDXXHamamatsuC7942Parms.keeper.adjstate
					[getUnitID()] = (PIXCIDXXHamamatsuC7942State)
				adjstate.clone();
		// The state is stored in the keeper before the base class releases the panel.
		super.dispose();

	}

	/** Get type of panel as it was registered. */

	public static int getAdjustPanelType() {

		return TYPECAMERACUSTOM;

	}

	/*
	 * Receive data from GUI.
	 */

	void getMuiInput(Object src) {

		/* State. */

		adjstate.triginput = lst_triggerinput.getTheVar().get();
		// List values are read on every call, whichever widget changed.
		adjstate.binning = lst_binning.getTheVar().get();
		adjstate.intext = lst_intext.getTheVar().get();

		// src names the widget that changed, and null reads all of them. Reading only the changed
		// rate widget keeps the other one from overwriting framerate. With null both are read, and
		// ni_trigerate, read last, wins.
		if (src == null || src == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if (src == null || src == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		super.getMuiInput(src);

	}

	/*
	 * Set GUI by data.
	 */

	void setMuiInput() {

		/* State. */

		ni_framerate.updateVar(adjstate.framerate);
                // Both rate widgets show the single framerate value, so whichever one is visible
                // stays current.
                ni_trigerate.updateVar(adjstate.framerate);
		lst_binning.updateVar(adjstate.binning);
		lst_triggerinput.updateVar(adjstate.triginput);
		lst_intext.updateVar(adjstate.intext);

		super.setMuiInput();

	}

	/*
	 * Enable and disable GUI elements.
	 */

	void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {

		/* Make widgets available. */

		lst_binning.setActive(true, 0);
		lst_intext.setActive(true, 0);

		// Snapshot of which widgets are active before this update; the test below compares against
		// it to spot widgets that have just become active.
		boolean triginput = lst_triggerinput.getActive();
		boolean fr        = ni_framerate.getActive();
		boolean tire      = ni_trigerate.getActive();


		/* Make widgets unavailable. */

		lst_triggerinput.setActive(
			adjstate.intext == 101, 0);

		// Frame rate is editable only under external control with no trigger; for example, intext
		// 101 with triginput 0x2b disables it and enables the retrigger period instead.
		ni_framerate.setActive(
			adjstate.intext == 101 &&
			adjstate.triginput == 0x6e, 0);

                ni_trigerate.setActive(
                        adjstate.triginput == 0x2b ||
			adjstate.triginput == 0x2d, 0);

                // Edge triggers show the retrigger-period widget (0x74), and every other triginput
                // shows the frame-rate widget (0x66).
                int x1;

                x1 = adjstate.triginput == 0x2b ||
                                 adjstate.triginput == 0x2d
                                 ? 0x74 : 0x66;
                flp_framerate.setFlip(x1);


		// Show the trigger card when a trigger widget became available
		if ((!triginput && lst_triggerinput.getActive()) ||
			(!fr && ni_framerate.getActive()) ||
			(!tire && ni_trigerate.getActive()))
                    try {
                        // The null test covers the call made from the constructor, which runs
                        // before either card exists.
                        if(card != null && card0 != null){
                            card.setCard("Capt");
                            card0.setCard("Trig");
                        }
                    }
                    catch (IllegalArgumentException e) {
                    }

		super.setMuiDisable(camstate, vidstate);

	}

	/*
	 * Set constraints to camera adjustments.
	 */

	void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {

		// These ranges replace the initial 0.01 to 8 range given at construction, so the upper
		// bound follows maxframerate for the current binning.
		ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.005, adjstate.maxframerate));
                ni_trigerate.setConstraintsAndFix(
                        new MoiConstraintDblFreq(0.005, adjstate.maxframerate));

		// Clamps the stored rate into the same range as the widgets; for example, framerate 8 with
		// maxframerate 2 becomes 2.
		adjstate.framerate = Math.min(adjstate.maxframerate,
			Math.max(0.005, adjstate.framerate));

		super.setMuiConstraints(camstate, vidstate);

	}

	/*
	 * Copy camera and format to widgets.
	 */

	void formatToCameraAndWidgets(

		CameraState		camstate,
		Kpxvidstate	vidstate

	) {

                // One count lasts two camera clocks; at 15150000 Hz that is about 1.3201e-7 s.
                adjstate.pixcistep = 2. / adjstate.camclock;

                 // get framerate
                int exsync = vidstate.xcdxxformat.exsync & 0xffff;
                int expos = vidstate.xcdxxformat.prin & 0xffff;
                // Bits 7 to 9 of PRINC hold the divisor exponent, from 0 to 7.
                int expdivisor = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;

                double readoutps = exsync * adjstate.pixcistep *
                                        Math.pow(2,expdivisor);
                double exposureps = expos * adjstate.pixcistep *
                                        Math.pow(2,expdivisor);

                // Example: exsync = prin = 59179 with divisor 5 gives 59179 × 1.3201e-7 × 32 ≈
                // 0.25 s each, so about 0.5 s in all and a frame rate of about 2.0.
                adjstate.framerate =  1 / (readoutps + exposureps);

                // get trigger

                switch (vidstate.xcdxxformat.PRINC & 17) {

                    // PRINC bit 0 marks an external trigger and bit 4 the falling edge. Masking
                    // with 17 leaves only 0, 1, 16 or 17, so every case is covered.
                    case 1: // external     x01
                        adjstate.triginput = 0x2b;
                        break;

                    case 17: // negative     1x01

                        adjstate.triginput = 0x2d;
                        break;

                    case 0:       //  x0x0
                    case 16:      //  10x0
                        adjstate.triginput = 0x6e;
                        break;
                }

                // int ext

                framemode(vidstate);

		// The base class runs after the trigger and frame mode are decoded.
		super.formatToCameraAndWidgets(camstate, vidstate);

	}

	/*
	 * Copy camera and format from widgets. Set camstate if one changes.
	 */

	void cameraToFormatAndWidgets(

		CameraState		camstate,
		Kpxvidstate	vidstate

	) {

		/* Resolution. */

		super.cameraToFormatAndWidgets(camstate, vidstate);

	}

	/*
	 * Copy widgets to camera and format.
	 */

	void widgetsToCameraAndFormat(

		CameraState		camstate,
		Kpxvidstate		vidstate,
		Object			movvor

	) {

		int viddimy;
		int viddimx;

		// Example: maxlinframe 2400 with binning 0x202 gives 2400 / 2 = 1200 lines, and 0x404
		// gives 600.
		viddimy = adjstate.maxlinframe / ((adjstate.binning & 0x00f) >> 0);
		viddimx = adjstate.maxpixline / ((adjstate.binning & 0x0f00) >> 8);

		// The sample-limit flags are set only when the binned size differs from the current
		// format.
		if (viddimy != vidstate.vidformat.yviddim[1] ||
				viddimx != vidstate.vidformat.xviddim[1]) {

			vidstate.vidres.y.setmaxdatsamples = 1;
			vidstate.vidres.y.setmaxvidsamples = 1;
			vidstate.vidres.x.setmaxdatsamples = 1;
			vidstate.vidres.x.setmaxvidsamples = 1;

		}

		vidstate.vidformat.yviddim[1] = viddimy;
		vidstate.vidformat.xviddim[1] = viddimx;


                // PRINC bits 1 and 2 are set on every pass, before the rate and trigger are
                // encoded.
                vidstate.xcdxxformat.PRINC |= 0x02;
                vidstate.xcdxxformat.PRINC |= 0x04;

                // binning
                switch (adjstate.binning) {
                    // EXSYNC bits 5 and 6 encode the binning: both clear for 1×1, 0x20 for 2×2 and
                    // both set for 4×4. maxframerate doubles with each step (2, 4, 8).
                    case 0x101:
                        vidstate.xcdxxformat.EXSYNC &= ~0x60;
                        adjstate.maxframerate = 2.00;
                        break;
                    case 0x202:
                        vidstate.xcdxxformat.EXSYNC |= 0x20;
                        vidstate.xcdxxformat.EXSYNC &= ~0x40;
                        adjstate.maxframerate = 4.00;
                        break;
                    case 0x404:
                        vidstate.xcdxxformat.EXSYNC |= 0x60;
                        adjstate.maxframerate = 8.00;
                        break;
                }

                // int ext
                switch (adjstate.intext){
                    case 101: // external
                        vidstate.xcdxxformat.EXSYNC |= 0x10;
                        break;

                    // Internal control also clears the trigger bit and forces triginput to none,
                    // so the trigger switch below takes the 0x6e branch.
                    case 105: // internal
                        vidstate.xcdxxformat.EXSYNC &= ~0x10;
                        vidstate.xcdxxformat.PRINC &= ~1;
                        adjstate.triginput = 0x6e;
                        break;
                }

                // calculate rate

                ratecalc(camstate, vidstate);

		// set trigger

		switch (adjstate.triginput) {

                    case 0x2b: // external

                        vidstate.xcdxxformat.PRINC |= 2;
                        vidstate.xcdxxformat.PRINC |= 1;
                        vidstate.xcdxxformat.PRINC &= ~ 0x10;
			break;

                    case 0x2d: // negative

                        vidstate.xcdxxformat.PRINC |= 2;
                        vidstate.xcdxxformat.PRINC |= 1;
                        vidstate.xcdxxformat.PRINC |= 0x10;
			break;

                    case 0x6e: // none

                        vidstate.xcdxxformat.PRINC &= ~ 0x01;

                        break;

		}

                // Called after the trigger bits are final, so the periodicity matches the PRINC
                // value being written.
                framemode(vidstate);

		super.widgetsToCameraAndFormat(camstate, vidstate, movvor);

	}

        /**
         * Turns adjstate.framerate into equal readout and exposure counts. Under internal control
         * both counts stay at 1 with divisor 0.
         */
        private void ratecalc(CameraState    camstate,
                              Kpxvidstate vidstate){

                short expos;
                short exsync;
                int   expdivisor;

                // Clears the divisor bits and the counts before new values are written.
                vidstate.xcdxxformat.PRINC &= ~0x380; // divisor
                vidstate.xcdxxformat.prin &= ~0xffff;
                vidstate.xcdxxformat.EXSYNC &= ~0x0000;
                vidstate.xcdxxformat.exsync &= ~0xffff;
                double exposureps = 1;
                double readoutps = 1;
                expdivisor = 0;
                if (adjstate.intext == 101) {                                   // external
                    adjstate.pixcistep = 2. / adjstate.camclock;
                    // Half the frame period, expressed in counts. Example: 2 fps with a 15150000
                    // Hz clock gives 0.25 s / 1.3201e-7 s = 1893750 counts.
                    readoutps = 1 / adjstate.framerate / 2 / adjstate.pixcistep;
                    exposureps = readoutps;
                    // Recomputed from the unscaled counts; in the 2 fps example this gives 2
                    // again.
                    adjstate.framerate = 1 / (adjstate.pixcistep *
                                              (exposureps + readoutps));
                    // halve the periods until they fit 16 bits, up to divisor 7
                    while ((int)exposureps > 65535 ||
				       (int)readoutps > 65535) {

			// At divisor 7 both counts are clamped to 65535, which is a period of about 2.2 s
			// (about 0.45 fps), instead of halving further.
			if (!(expdivisor < 7)) {
                            exposureps = Math.min(exposureps, 65535);
			    readoutps = Math.min(readoutps, 65535);
                            break;
			}

			// Example: 1893750 needs five halvings to reach 59179.69, which fits in 16 bits, so
			// expdivisor ends at 5; at 8 fps, 473437.5 needs three.
			exposureps /= 2;
			readoutps /= 2;

			expdivisor ++;
                    }
                 }

                    // The narrowing cast keeps the low 16 bits, so 59179 is stored as a negative
                    // short; formatToCameraAndWidgets masks with 0xffff to read it back as 59179.
                    expos = (short) Math.max(exposureps, 1);
                    exsync = (short) Math.max(readoutps, 1);
                    vidstate.xcdxxformat.exsync = exsync;
                    vidstate.xcdxxformat.prin = expos;
                    vidstate.xcdxxformat.PRINC |= expdivisor << 7;
                    vidstate.vidformat.is.framerate = IntX.doubleToRatio
                    (adjstate.framerate, 0x40000000, 0);
                }

        /**
         * Sets fieldperiodicity from PRINC and the mode: under external control, bit 0 set gives 8
         * for trigmode 0x63 and 2 for 0x73; bits 0 and 1 as binary 10 give 1; both clear give 4.
         * Internal control always ends with 1.
         */
        private void framemode(Kpxvidstate vidstate) {

                if (((vidstate.xcdxxformat.PRINC &1) == 1) &&
                    (adjstate.trigmode == 0x63) && (adjstate.intext == 101))
                   vidstate.vidformat.is.fieldperiodicity = 8;
                else if (((vidstate.xcdxxformat.PRINC &1) == 1) &&
                    (adjstate.trigmode == 0x73) && (adjstate.intext == 101))
                   vidstate.vidformat.is.fieldperiodicity = 2;
                 else if (((vidstate.xcdxxformat.PRINC &3) == 2) &&
                    (adjstate.intext == 101))
                    vidstate.vidformat.is.fieldperiodicity = 1;
                 else if (((vidstate.xcdxxformat.PRINC &3) == 0) &&
                    (adjstate.intext == 101))
                    vidstate.vidformat.is.fieldperiodicity = 4;
                //  internal trigger
                if (adjstate.intext == 105)
                    vidstate.vidformat.is.fieldperiodicity = 1;
        }


	public void muiAction(Object src, Object prj, Object extra) {

		// Only input widgets update adjstate; the source is passed so that only the changed rate
		// widget is read.
		if (src instanceof MuiInput)
			getMuiInput(src);
		// Every action, input or not, is passed to the base handler afterwards; extra is not
		// passed on.
		super.muiAction1(src, prj);

	}

}
