/*
 * Builds a Swing panel that edits contrast-enhancement settings for a video image object and keeps
 * them in step with the library's video state. Settings live in a PIXCIDXXACEParms object:
 * setMuiInput fills the widgets from it, getMuiInput reads them back, and setXXLIB pushes them to
 * the library by reading the current state, overwriting the enhancement fields and defining it
 * again. On construction the panel pulls the library state through updateFromXXLIB and registers
 * as a watcher of the image object. dispose unregisters and stores the parameters as the shared
 * keeper, so the next panel starts from them.
 */
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXACEPanel extends MuiPanel
			       implements MuiInputee, ImageVatcher {

	protected MuiOnBtnInput			on_aceonoff;
	protected MuiDoxInput			dox_automode;
	protected MuiListInput			lst_aoisample;
	protected MuiListInput			lst_aoisize;
	protected MuiNumInput			ni_conlow;
	protected MuiNumInput			ni_conhigh;
	protected MuiNumInput			ni_conperclow;
	protected MuiNumInput			ni_conperchigh;
	protected MuiNumInput			ni_updatetime;
	protected MuiNumInput			ni_updatefield;
	protected VideoImageObj			imageobj;
	protected ImageVorkerVideo		imagevorker;
	protected Kpxlib			pxlib;

	/**
	 * Nonzero when enhancement is on; it lives outside parms and is set from the library mode in
	 * updateFromXXLIB and from the on button in getMuiInput.
	 */
	protected int aceonoff;
	/**
	 * Working parameters edited by the widgets: either the caller's object or a clone of the
	 * keeper, and handed to the keeper by reference on dispose.
	 */
	protected PIXCIDXXACEParms parms;

	protected String mesgNameACE;		/* "Automatic Contrast Enhancement" */
	protected String mesgNounACE;		/* "ACE" */
	protected String mesgNounMCE;		/* "MCE" */
	/**
	 * Shows the manual pixel-limit block under key 109 and the percentile block under key 97;
	 * setMuiDisable picks the page from parms.automode.
	 */
	protected MuiFlip flp_auto;

	/*
	** bit flags for options
	*/
	public static final int LITEACE = 0x2;
	/**
	 * Bit flags; with LITEACE set, the demo and lite checks that force manual mode are skipped in
	 * the constructor, muiAction and updateFromXXLIB.
	 */
	protected int options;

	public PIXCIDXXACEPanel(Kpxlib pxlib,
				VideoImageObj imageobj,
				ImageVorkerVideo imagevorker,
				PIXCIDXXACEParms parms,
				int options)
	{
		// Delegates with the default nouns and feature name; all three are also looked up through
		// MoiFrases for display text.
		this(pxlib, imageobj, imagevorker, parms, options,
		     "ACE", "MCE", "Automatic Contrast Enhancement");
	}
	public PIXCIDXXACEPanel(Kpxlib pxlib,
				VideoImageObj imageobj,
				ImageVorkerVideo imagevorker,
				PIXCIDXXACEParms parms,
				int options,
				String aceNoun,
				String mceNoun,
				String aceName)
	{
		super();

		MoiFrases mf = new MoiFrases(this.getClass());

		this.imageobj = imageobj;
		this.imagevorker = imagevorker;
		this.pxlib = pxlib;
		this.options = options;

		// A null parms yields a clone of the keeper, so edits leave the keeper alone until
		// dispose.
		if (parms != null) {
			this.parms = parms;
		} else {
			this.parms = PIXCIDXXACEParms.getKeeperCopy();
		}

		// Without an image object an 8-bit image is assumed, so the pixel-limit ranges still have
		// a bit depth.
		Jpximagedata idata;
		if (this.imageobj != null) {
			idata = this.imageobj.getImageData();
		} else {
			idata = new Jpximagedata();
			idata.i_bitsused = 8;
		}

		// Pixel limits are reset to the image's used bit count only for unsigned integer data.
		if (idata.isUint()) {
			this.parms.conlow.resetPixieBits(idata.i_bitsused);
			this.parms.conhigh.resetPixieBits(idata.i_bitsused);
		}

		/* automode: 109 ('m') is manual, 97 ('a') is auto */
		if ((XXAP.isXXAPStyle() ||
		     XXAP.isICASStyle() ||
		     XXAP.isWatchGuardStyle()) && (options & LITEACE) == 0 &&
		    (XxapIpr.isDemoMode(false) || XxapIpr.isLiteMode(false))) {
			// Forces manual mode when the style checks match, LITEACE is off and demo or lite mode
			// holds; muiAction and updateFromXXLIB repeat the check so auto mode cannot be entered
			// or loaded that way.
			this.parms.automode = 109;
		}

		mesgNameACE = mf.text(aceName);
		mesgNounACE = mf.text(aceNoun);
		mesgNounMCE = mf.text(mceNoun);
		// The untranslated noun with a trailing space prefixes the long labels, e.g. "ACE" gives
		// "ACE Manual".
		String checkbox = aceNoun;
		if (!checkbox.endsWith(" ")) {
			checkbox += " ";
		}

		// RefIntVar receives the int by value, so the widget starts from aceonoff's current value;
		// the field is refreshed from the widget in getMuiInput.
		on_aceonoff = new MuiOnBtnInput(this,
						   new RefIntVar(aceonoff), -1,
						   1,
						   mf, aceNoun + " On",
						   MuiStyle.intWidth,
						   true, true, 32816);
		on_aceonoff.setTip(mf, "Enable or disable " +
				   aceName +
				   " (" + aceNoun + ").");

		dox_automode = new MuiDoxInput(this,
					    new RefIntVar(this.parms.automode),
					    -1, true, 16384);
		dox_automode.addItem(mf, "Manual", checkbox + "Manual",
				     checkbox + "Manual",
				     109, true);
		dox_automode.addItem(mf, "Auto", checkbox + "Auto",
				     checkbox + "Auto",
				     97, true);
		dox_automode.setTip(mf, "Explicit low and high pixel values specify the contrast enhancement.", 109);
		dox_automode.setTip(mf, "Low and high image histogram percentiles specify the contrast enhancement.", 97);


		ni_conperclow = new MuiNumInput(this, mf,
			"Low Percentile Limit",
			checkbox + "Low Percentile Limit",
			new RefDblVar(this.parms.loperc),
			new MoiConstraintDbl(0.0, 100.0),
			new MoiStrDbl(102, 0, 6*MuiStyle.intWidth/8),
			new MoiIncDecDbl(1.0),
			6*MuiStyle.intWidth/8,
			4276256);
		ni_conperclow.setUnits(mf, "%");
		ni_conperclow.setTip(mf,
"The histogram low percentile's corresponding pixel value specifies contrast enhancement; it, and lower value pixels, become black.");

		ni_conperchigh = new MuiNumInput(this, mf,
			"High Percentile Limit",
			checkbox + "High Percentile Limit",
			new RefDblVar(this.parms.hiperc),
			new MoiConstraintDbl(0.0, 100.0),
			new MoiStrDbl(102, 0, 6*MuiStyle.intWidth/8),
			new MoiIncDecDbl(1.0),
			6*MuiStyle.intWidth/8,
			4276256);
		ni_conperchigh.setUnits(mf, "%");
		ni_conperchigh.setTip(mf,
"The histogram high percentile's corresponding pixel value specifies contrast enhancement; it, and higher value pixels, become white.");

		// Range is 0 to the mask of the image's used bits, so a deeper image allows larger limits.
		ni_conlow = new MuiNumInput(this, mf, "Low Pixel Limit",
		    			checkbox + "Low Pixel Limit",
					new RefIntVar(this.parms.conlow.getIntValue()[0]),
					new MoiConstraintLong(0L, IntX.mask(idata.i_bitsused), 'i'),
					new MoiStrLong(10), new MoiIncDecLong(1L),
					6*MuiStyle.intWidth/8, 541147168);
		ni_conlow.setTip(mf,
"The low pixel value for contrast enhancement; it, and lower value pixels, become black.");

		ni_conhigh = new MuiNumInput(this, mf, "High Pixel Limit",
		    			checkbox + "High Pixel Limit",
					new RefIntVar(this.parms.conhigh.getIntValue()[0]),
					new MoiConstraintLong(0L, IntX.mask(idata.i_bitsused), 'i'),
					new MoiStrLong(10), new MoiIncDecLong(1L),
					6*MuiStyle.intWidth/8, 541147168);
		ni_conhigh.setTip(mf,
"The high pixel value for contrast enhancement; it, and higher value pixels, become white.");

		// The period is held between 1.0 and 10000.0 by its constraint and steps by 0.1.
		ni_updatetime = new MuiNumInput(this, mf, "Update Period",
		    			checkbox + "Update Period",
					new RefDblVar(this.parms.updateperiod),
					new MoiConstraintDblTime(1.0, 10000.0),
					new MoiStrDblTime(102, 3, 6*MuiStyle.intWidth/8, 1.0,
					                        131086, 4, 2),
					new MoiIncDecDbl(0.1),
					6*MuiStyle.intWidth/8, 4276256);
		ni_updatetime.setTip(mf,
				"How often the software driven " + checkbox + "analyzes the newest captured image, in seconds. " +
				"Longer periods require less overhead, shorter periods adapt to intensity changes quicker.");

		ni_updatefield = new MuiNumInput(this, mf, "Update Interval",
		    			checkbox + "Update Interval",
					new RefIntVar(this.parms.updatefields),
					new MoiConstraintLong(1L, 100L),
					new MoiStrLong(10), new MoiIncDecLong(5L),
					6*MuiStyle.intWidth/8, 4276256);
		ni_updatefield.setUnits(mf, "fields");
		ni_updatefield.setTip(mf,
				"How often the software driven " + checkbox + "analyzes the newest captured image, in video fields.  " +
				"Longer intervals require less overhead, shorter intervals adapt to intensity changes quicker.");

		// Item values are the subsample bit patterns from parms, so the selected value can be ORed
		// straight into the library argument in setXXLIB.
		lst_aoisample = new MuiListInput(this,
			new RefIntVar(this.parms.aoisample), mf,
			"Subsample", checkbox + "Subsample",
			6*MuiStyle.intWidth/8,
			true, 16416);
		lst_aoisample.addItem(mf, "All Lines", "All AOI Lines",
					   this.parms.PXIMAGC_SUB0);
		lst_aoisample.addItem(mf, "1/2 Lines", "1/2 AOI Lines",
					   this.parms.PXIMAGC_SUB2);
		lst_aoisample.addItem(mf, "1/5 Lines", "1/5 AOI Lines",
					   this.parms.PXIMAGC_SUB5);
		lst_aoisample.addItem(mf, "1/10 Lines", "1/10 AOI Lines",
					   this.parms.PXIMAGC_SUB10);
		lst_aoisample.setTip(mf,
"The density of the image analyzed to obtain the histogram.  Analyzing fewer lines is quicker, but small image features might not contribute to the histogram.");

		lst_aoisize = new MuiListInput(this,
			new RefIntVar(this.parms.aoisize), mf,
			"AOI Sample", checkbox + "AOI Sample",
			6*MuiStyle.intWidth/8,
			true, 16416);
		lst_aoisize.addItem(mf, "Full Image", "Full Image",
					 this.parms.PXIMAGC_AOI0);
		lst_aoisize.addItem(mf, "Center 1/2", "Center 1/2 Image",
					    this.parms.PXIMAGC_AOI2);
		lst_aoisize.addItem(mf, "Center 1/4", "Center 1/4 Image",
					    this.parms.PXIMAGC_AOI4);
		lst_aoisize.setTip(mf,
"The area of the image area analyzed to obtain the histogram.  Analyzing a smaller area is quicker and prioritizes the center of the image.");

		// Widgets stack in one column: on button, mode choice, then the flip panel holding either
		// block.
		swingSetLayout(new GridBagLayout());
		dox_automode.setLayout(new FlowLayout());

		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.CENTER, on_aceonoff);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.CENTER, dox_automode, MuiStyle.getScaledVerticalInsets());

		MuiPanel blk = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(blk, 0, -1, 1, 1, GridBagConstraints.EAST, ni_conlow);
		AwtX.gridBagAdd(blk, 0, -1, 1, 1, GridBagConstraints.EAST, ni_conhigh);

		MuiPanel blkperc = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(blkperc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_conperclow);
		AwtX.gridBagAdd(blkperc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_conperchigh);

		AwtX.gridBagAdd(blkperc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_aoisample);
		AwtX.gridBagAdd(blkperc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_aoisize);


		flp_auto = new MuiFlip();
		flp_auto.addFlip(109, blk);
		flp_auto.addFlip(97, blkperc);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.CENTER, flp_auto, MuiStyle.getScaledVerticalInsets(25));
		// Selects the flip page and enables widgets for the starting automode before showAndTell
		// loads the library state.
		setMuiDisable();

		showAndTell();
	}

	/* return status string when on, "" when off */
	public String getOnStatus()
	{
		// Reads the mode from the widget variable rather than parms: manual (109) reports the MCE
		// noun, anything else the ACE noun.
		if (aceonoff != 0) {
			return dox_automode.getTheVar().get()==
			    109 ? mesgNounMCE : mesgNounACE;
		} else {
			return "";
		}
	}


	protected void showAndTell()
	{
		// Library state is loaded before registering, so image events only arrive once the widgets
		// hold current values.
		updateFromXXLIB();

		if (imageobj != null) {
			imageobj.addVatcher(this);
		}

	}
	public void dispose()
	{
		// Unregisters first so no image event reaches a disposed panel, then makes this panel's
		// parms the keeper.
		if (imageobj != null) {
			imageobj.removeVatcher(this);
		}

		/* save persistent parms for later pop up */
		PIXCIDXXACEParms.setKeeper(parms);
		super.dispose();
	}


	public void eventFromImageObj(ImageObj imageobj,
				      ImageObjEvent event,
				      int id)
	{
		// Either flag disposes the panel, which also unregisters it and saves parms to the keeper.
		if ((event.flags & (0x100 | 0x800)) != 0) {

			dispose();
			return;

		} else if ((event.flags & 0x40) != 0) {

			// For unsigned data the limits are reset to the new bit depth, reconciled, widget
			// ranges narrowed, widgets refreshed and the library updated, in that order, so
			// setXXLIB sends already reconciled values.
			Jpximagedata idata;
			idata = this.imageobj.getImageData();
			if (idata.isUint()) {
				this.parms.conlow.resetPixieBits(idata.i_bitsused);
				this.parms.conhigh.resetPixieBits(idata.i_bitsused);
				setStateConstraints(null);
				this.ni_conlow.setConstraints(new MoiConstraintLong(0L, IntX.mask(idata.i_bitsused)));
				this.ni_conhigh.setConstraints(new MoiConstraintLong(0L, IntX.mask(idata.i_bitsused)));
				setMuiInput();
				setXXLIB();
			}
			return;
		}

	}
	public void eventFromImageViewer(ImageObj imageobj,
					 ImageVorker imageviewer,
					 ImageObjEvent event,
					 int id)
	{
	}

	/**
	 * Keeps conlow below conhigh and loperc below hiperc, moving the value the user did not just
	 * edit. E.g. conlow 200, conhigh 100: editing conlow gives conhigh min(mask, 201) = 201 and
	 * conlow 200; editing another widget gives conlow 99 and conhigh 100. At the top, conlow equal
	 * to the mask edited gives conhigh = mask and conlow = mask - 1.
	 */
	protected void setStateConstraints(Object client)
	{
		if (parms.conlow.getIntValue()[0] >= parms.conhigh.getIntValue()[0]) {
			Jpximagedata idata;
			if (this.imageobj != null) {
				idata = this.imageobj.getImageData();
			} else {
				idata = new Jpximagedata();
				idata.i_bitsused = 8;
			}
			int clow, chigh;
			clow = parms.conlow.getIntValue()[0];
			chigh = parms.conhigh.getIntValue()[0];
			if (client == ni_conlow) {
				chigh = Math.min(IntX.mask(idata.i_bitsused),
					     clow+1);
				clow = Math.max(0, chigh-1);
			} else {
				clow = Math.max(0, chigh-1);
				chigh = Math.min(IntX.mask(idata.i_bitsused),
					     clow+1);
			}
			parms.conlow.setPixie(clow, 0);
			parms.conhigh.setPixie(chigh, 0);
		}

		// Same rule for percentiles: loperc 50, hiperc 40 edited at the low end gives hiperc 51;
		// otherwise loperc 39. loperc 100 edited gives hiperc 100 and loperc 99.
		if (parms.loperc >= parms.hiperc) {
			if (client == ni_conperclow) {
				parms.hiperc = Math.min(100.0, parms.loperc+1);
				parms.loperc = Math.max(0.0, parms.hiperc-1);
			} else {
				parms.loperc = Math.max(0.0, parms.hiperc-1);
				parms.hiperc = Math.min(100.0, parms.loperc+1);
			}
		}
	}

	/**
	 * Pushes aceonoff and every parms field into its widget; callers run setStateConstraints first
	 * when consistency matters.
	 */
	protected void setMuiInput()
	{
		on_aceonoff.updateVar(aceonoff);

		/*
		** set GUI components from all states with no constraints check
		*/

		ni_conlow.updateVar(parms.conlow.getIntValue()[0]);
		ni_conhigh.updateVar(parms.conhigh.getIntValue()[0]);

		ni_conperclow.updateVar(parms.loperc);
		ni_conperchigh.updateVar(parms.hiperc);

		ni_updatetime.updateVar(parms.updateperiod);
		ni_updatefield.updateVar(parms.updatefields);

		lst_aoisample.updateVar(parms.aoisample);
		lst_aoisize.updateVar(parms.aoisize);

		dox_automode.updateVar(parms.automode);
	}

	/**
	 * Copies every widget variable into parms and aceonoff; the client argument is not used here.
	 */
	protected void getMuiInput(Object client)
	{
		/*
		** get all states from GUI components with no constraints check
		*/
		parms.conlow.setPixie(((RefInt)ni_conlow.getTheVar()).get(), 0);
		parms.conhigh.setPixie(((RefInt)ni_conhigh.getTheVar()).get(), 0);

		aceonoff = on_aceonoff.getTheVar().get();

		parms.aoisample = lst_aoisample.getTheVar().get();
		parms.aoisize = lst_aoisize.getTheVar().get();
		parms.automode = dox_automode.getTheVar().get();

		parms.updateperiod = ((RefDbl)ni_updatetime.getTheVar()).get();
		parms.updatefields = ((RefInt)ni_updatefield.getTheVar()).get();

		parms.loperc = ((RefDbl)ni_conperclow.getTheVar()).get();
		parms.hiperc = ((RefDbl)ni_conperchigh.getTheVar()).get();
	}

	/**
	 * Manual mode (109) enables only the pixel limits among the mode-specific widgets; any other
	 * value enables the percentile and sampling widgets; the on button, timing and mode choice
	 * stay enabled.
	 */
	protected void setMuiDisable() {

		on_aceonoff.setActive(true, 0);
		ni_updatetime.setActive(true, 0);
		ni_updatefield.setActive(true, 0);

		lst_aoisample.setActive(parms.automode!=109, 0);
		lst_aoisize.setActive(parms.automode!=109, 0);
		ni_conperclow.setActive(parms.automode!=109, 0);
		ni_conperchigh.setActive(parms.automode!=109, 0);

		ni_conlow.setActive(parms.automode==109, 0);
		ni_conhigh.setActive(parms.automode==109, 0);
		dox_automode.setActive(true, 0);

		flp_auto.setFlip(parms.automode);
	}

	public void muiAction(Object client, Object ref1, Object ref2)
	{
		// The on button path skips constraints and widget refresh, since only aceonoff can have
		// changed in a way that needs sending.
		if (client.equals(on_aceonoff)) {

			getMuiInput(client);
			setXXLIB();
			setMuiDisable();
			return;

		} else if (client instanceof MuiInput) {

			getMuiInput(client);

			setStateConstraints(client);
			// Uses the demo and lite checks that take true and the feature name, unlike the silent
			// checks in the constructor.
			if ((XXAP.isXXAPStyle() ||
			     XXAP.isICASStyle() ||
			     XXAP.isWatchGuardStyle()) &&
			    (options & LITEACE) == 0 &&
			    parms.automode==97 &&
			    (XxapIpr.isDemoMode(true, mesgNameACE) ||
			     XxapIpr.isLiteMode(true, mesgNameACE))) {
				parms.automode = 109;
			}

			// Widgets are refreshed because constraints or the forced manual mode may have changed
			// parms after they were read.
			setMuiInput();
			setXXLIB();
			setMuiDisable();
			return;
		}


	}


	/**
	 * Reads the image's video state at its define-state index plus a fixed offset; on a library
	 * error the error is posted to ErrLog and the widgets are not refreshed.
	 */
	protected void updateFromXXLIB()
	{
		if (imageobj == null) {
			return;
		}

		try {
			Kpxvidstate state = new Kpxvidstate();

			pxlib.getState(0, imageobj.getDefineState() +
					  31232, state);


			updateFromXXLIB(state);

			/*
			** Update GUI components along with validation rules
			*/
			setMuiInput();
			setMuiDisable();

		} catch (JpxerrnoException ex) {
			ErrLog.post(this, ex);
		}
	}

	/**
	 * arg[0] and arg[1] carry the low and high limits, arg[2] the auto bit plus the area and
	 * density bits. In auto mode they are percent scaled to 0..0xffff, e.g. 16384 gives
	 * 100*16384/65535, about 25.0. When arg[0] equals arg[1], the limits, aoisize and aoisample
	 * keep their previous values.
	 */
	protected void updateFromXXLIB(Kpxvidstate state)
	{
		aceonoff = state.vidimage.no.mode ==
			IntX.CCC('a','g','c') ? 1 : 0;
		// Clears the auto bit in the local state copy in demo or lite mode, so the panel loads as
		// manual.
		if ((state.vidimage.no.arg[2] & parms.PXIMAGC_AUTO) != 0 &&
		    (options & LITEACE) == 0 &&
		    (XxapIpr.isDemoMode(false) || XxapIpr.isLiteMode(false))) {
			state.vidimage.no.arg[2] &= ~parms.PXIMAGC_AUTO;
		}
		if ((state.vidimage.no.arg[2] & parms.PXIMAGC_AUTO) != 0) {

			parms.automode = 97;
			if (state.vidimage.no.arg[0] !=
			    state.vidimage.no.arg[1]) {

				parms.loperc = (100*state.vidimage.no.arg[0]) /
					(double)0xffff;

				parms.hiperc = (100*state.vidimage.no.arg[1]) /
					(double)0xffff;
			}
		} else {
			parms.automode = 109;
			if (state.vidimage.no.arg[0] !=
			    state.vidimage.no.arg[1]) {
				parms.conlow.setPixie(state.vidimage.no.arg[0], 0);
				parms.conhigh.setPixie(state.vidimage.no.arg[1], 0);
			}

		}
		if (state.vidimage.no.arg[0] !=
		    state.vidimage.no.arg[1]) {
			// Extracts the area bits with mask 0x300 and the density bits with mask 0x30, matching
			// the list item values.
			parms.aoisize = state.vidimage.no.arg[2]&parms.PXIMAGC_AOI;
			parms.aoisample = state.vidimage.no.arg[2] & parms.PXIMAGC_SUB;
		}
	}

	/**
	 * Read-modify-write keeps the state's other fields, then notifies the image object so views
	 * pick up the change.
	 */
	protected void setXXLIB()
	{
		if (imageobj == null) {
			return;
		}

		try {
			Kpxvidstate state = new Kpxvidstate();

			pxlib.getState(0, imageobj.getDefineState() +
					  31232, state);

			setXXLIB(state);

			pxlib.defineState(0, imageobj.getDefineState() +
					     31232, state);
			imageobj.notifyImageObjUpdate(
			 new ImageObjEvent(2, 0, Integer.MAX_VALUE),
			 1);

		} catch (JpxerrnoException ex) {
			ErrLog.post(this, ex);
		}
	}

	/**
	 * Manual mode sends raw pixel limits with arg[2] cleared; auto mode scales percent to
	 * 0..0xffff, e.g. 25% gives 16383.75, rounded to about 16384, and sets the auto bit. Area and
	 * density bits are ORed in in both modes, e.g. AOI2 | SUB10 = 0x130.
	 */
	protected void setXXLIB(Kpxvidstate state)
	{
		state.vidimage.no.mode = aceonoff!=0 ?  IntX.CCC('a','g','c') : 0;
		if (parms.automode == 109) {
			state.vidimage.no.arg[0] = parms.conlow.getIntValue()[0];
			state.vidimage.no.arg[1] = parms.conhigh.getIntValue()[0];
			state.vidimage.no.arg[2] = 0;
		} else {
			state.vidimage.no.arg[0] = IntX.round(
				(parms.loperc*0xffff)/100.0);
			state.vidimage.no.arg[1] = IntX.round(
				(parms.hiperc*0xffff)/100.0);
			state.vidimage.no.arg[2] = parms.PXIMAGC_AUTO;
		}
		state.vidimage.no.arg[2] |= parms.aoisize | parms.aoisample;
	}

	/**
	 * getParms and getParmsCopy both return clones; getTheParms returns the live object, whose
	 * changes do not reach the widgets until setMuiInput runs.
	 */
	public PIXCIDXXACEParms getParms()
	{
		return (PIXCIDXXACEParms)parms.clone();
	}

	public PIXCIDXXACEParms getParmsCopy()
	{
		return (PIXCIDXXACEParms)parms.clone();
	}

	public PIXCIDXXACEParms getTheParms()
	{
		return parms;
	}

	public void setParms(PIXCIDXXACEParms parms)
	{
		// conlow and conhigh are copied, so the panel shares no PixelValue objects with the
		// argument.
		this.parms.copy(parms, this.parms);
		// Widgets are refreshed without setStateConstraints, so the copied limits are shown as
		// given.
		setMuiInput();
		setMuiDisable();
	}


} /* PIXCIDXXACEPanel */
