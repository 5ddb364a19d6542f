/*
 * Builds a tabbed settings panel for capturing video into memory-held image sequences, and
 * overrides the capture hooks of PIXCISequencePanel so that each frame is read into a per-unit
 * slave image object of seqio. Units are always walked through the video control bitmap, where bit
 * jj selects slaveio[jj]. The constructor builds the widgets, picks a memory ceiling from the
 * licence mode, lays out the Capture and Display cards and, when the live viewer is the sequence
 * viewer, registers for its notices. Read-time and queue-fill counters are shared state:
 * startCapture zeroes them, statBuf and statXCqueue add to them during capture, and captUpdateGUI
 * turns them into text.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;

class PIXCISeqMemAdjustPanel extends PIXCISequencePanel implements MuiInputee {

	/**
	 * Same object as the superclass xcio, kept under its sequence type so slaveio and the
	 * virtual-library flag can be reached without casts.
	 */
	protected PIXCISeqMemImageObj seqio;	// local copy of PIXCISequencePanel.xcio

	protected ImageVorker seqiv;	// local copy of PIXCISequencePanel.xciv

	protected MuiButton btn_driverassist;
			// only one for all units!

	protected Frase mesgSlow;

	protected Frase mesgMem;

	protected MuiButton btn_style1;

	protected MuiButton btn_style2;

	protected MuiButton btn_preview;

	protected MuiNumInput ni_memused;

	/**
	 * Running read-time totals in milliseconds: sample count, sum, sum of squares and maximum,
	 * from which captUpdateGUI derives mean and variance.
	 */
	protected long readbufstatN, readbufstatS, readbufstatS2, readbufstatMax;

	/**
	 * Per-unit queue-fill totals, indexed by bit position in the video control map, so up to 16
	 * units fit.
	 */
	protected long[] xcqueuestatN = new long[16];

	protected long[] xcqueuestatS = new long[16];

	protected long[] xcqueuestatMax = new long[16];

	/**
	 * Queue text fields exist only for units whose map bit is set; the other entries stay null and
	 * are skipped wherever the array is walked.
	 */
	protected MuiTextInput txt_readbufstats, txt_xcqueuestats[] = new MuiTextInput[16];

	protected MuiNumInput ni_xcqueueN;

						// 0=do not complain.
	protected long maxMbytes = 0L;

	protected MuiCard cardcapt, cardpause;

	public PIXCISeqMemAdjustPanel(MuiInputee localdlg,
										Kpxlib apxlib,
										PIXCISeqMemImageObj axcio,
										ImageVorker axciv,
										VideoImageObj axcilive,
										ImageVorkerVideo ayciv,
										PIXCISeqMemParms xciparms) {
		super(apxlib, axcilive, ayciv, axcio, axciv, xciparms);
		seqio = axcio;    
		seqiv = axciv;    

		MoiFrases frases = new MoiFrases(getClass());

		mesgSlow = frases.ferror("A captured image could not be saved.\n" +
									"Previous image is still being stored.\n" +
									"Use a faster computer, a computer with more memory, a faster hard drive (to swap virtual memory), or a slower capture rate.");
		mesgMem = frases.ferror("Video to Virtual Memory using more than {0} MiBytes of virtual memory ({1} images at the current resolution) is");

		imagessaved = seqio.imdim3.sez;
		playbuffer = axciv.getCurrentBuffer();

		setStampText(playbuffer, 0);
	  
					// XxapIpr.isLiteMode--> Lite mode uses at most 1 GiByte.
					// XxapIpr.isLtdMode--> Limited Mode uses at most 4 GiBytes.

		if (XxapIpr.isLtdMode(false)) {
			// Order matters: a later mode test overwrites an earlier one, so Lite (1024) beats
			// Limited (4096) and Demo resets to 0.
			maxMbytes = 4 * 1024L;
		}
		if (XxapIpr.isLiteMode(false)) {
			maxMbytes = 1024L;	// 1 GiByte
		}
		if (XxapIpr.isDemoMode(false)) {
			maxMbytes = 0;
		}


					// Show either Driver Assistant or Buffer Setup,
					// depending on the application style.
		if (!apxlib.hasOnBoardFrameBuffers(axcilive.getUnitID())) {
			// With none of these styles matched the button stays null, and the Configure box below
			// is then left out.
			if (XXAP.isXXAPStyle() ||
				 XXAP.isICASStyle() ||
				 XXAP.isWatchGuardStyle()) {
				btn_driverassist = new MuiButton(this, frases, "Driver Assistant", 0, 64);
			}
			if (XXAP.isCViewStyle()) {
				btn_driverassist = new MuiButton(this, frases, "Buffer Setup", 0, 64);
			}
		}

		btn_style1 = new MuiButton(this, frases, "Single Image Viewer Style");
		btn_style2 = new MuiButton(this, frases, "Dual Image Viewer Style");

		// Preview is offered only when the live viewer and the sequence viewer are the same
		// object; the watcher registration further down uses the same test.
		if (ayciv == axciv) {
			btn_preview = new MuiButton(this, frases, "Preview");
		}

		ni_memused = new MuiNumInput(this, frases, "Memory Space Used", null, new RefLongVar(0L), null, new MoiStrLongBytes(2, 990, 4, 1), null, MuiStyle.intWidth, false, 35);

		txt_readbufstats = new MuiTextInput(this, frases, "Read Buffer Time Stats", null, new RefStringVar("0/0/0/0"), MuiStyle.strWidth, false, 3);
		txt_readbufstats.setUnits(frases, "N/Mean/Variance/Max " + MoiStrDblTime.xMesgMilliSec);

		int temp, ii, jj;
		// Shifts the unit bitmap right one bit per pass, so map 0b101 gives fields for units 0 and
		// 2; the unit suffix is dropped when there is only one unit.
		for (temp = axcilive.getVideoControlMap(), ii = 0; temp != 0; temp >>=1, ii++) {
			if ((temp & 0x01) != 0) {
				String progname = (axcilive.getVideoControlUnitCount() == 1) ? "" : " Unit " + Integer.toString(ii);
				txt_xcqueuestats[ii] = new MuiTextInput(this, frases, apxlib.getBoardName() + progname + " Queue Used Stats", null, new RefStringVar("0/0/0"), MuiStyle.strWidth, false, 3);
				txt_xcqueuestats[ii].setUnits(frases, "N/Mean/Max");
			}
		}
			  
		// Shows the live image count, one less when the virtual library is not in use; for
		// example, 8 images show as 7.
		ni_xcqueueN = new MuiNumInput(this, frases, apxlib.getBoardName() + " Queue Size", null, new RefIntVar(axcilive.getImdim3().sez - (seqio.useVirtualPxlib ? 0 : 1)), null, new MoiStrLong(10), null, MuiStyle.strWidth, false, 3);


		// Runs before layout so the play range limits and the fastest-mode settings hold before
		// any field is shown.
		setMuiConstraints(null);


					  /************* Captf Capture*************************/

		MuiBoxN boxbuffers = new MuiBoxN(frases, "Capture Buffers", new GridBagLayout());
					// weightx--> expands bag to use space.
		AwtX.gridBagAdd(boxbuffers, 1,
							  GridBagConstraints.RELATIVE, 1, 1,
							  1.0, 0.0,
							  GridBagConstraints.EAST,
							  ni_captmaximages);

		MuiBoxN boxtiming = new MuiBoxN(frases, "Capture Timing", new GridBagLayout());
		AwtX.gridBagAdd(boxtiming, 0,
						  GridBagConstraints.RELATIVE, 1,
						  3, GridBagConstraints.WEST, dox_captmode);
		AwtX.gridBagAdd(boxtiming, 1,
							  GridBagConstraints.RELATIVE, 1, 1,
							  1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Label(""));
		AwtX.gridBagAdd(boxtiming, 2,
						  GridBagConstraints.RELATIVE, 1, 1,
						  GridBagConstraints.EAST, on_captfastest);
		AwtX.gridBagAdd(boxtiming, 2,
						  GridBagConstraints.RELATIVE, 1, 1,
						  GridBagConstraints.EAST, ni_captfieldint);
		AwtX.gridBagAdd(boxtiming, 2,
							  GridBagConstraints.RELATIVE, 1, 1,
							  GridBagConstraints.EAST, ni_capttimeint);

		MuiBoxN boxmode = new MuiBoxN(frases, "Capture Mode", new GridBagLayout());
		dox_captop0.setLayout(new GridLayout(0, 1));
		dox_captop1.setLayout(new GridLayout(-1, 2, 0, 0));
		AwtX.gridBagAdd(boxmode, 0, GridBagConstraints.RELATIVE, 1, 2, GridBagConstraints.WEST, dox_captop0);
						// empty column stretches for center space.
		AwtX.gridBagAdd(boxmode, 1, GridBagConstraints.RELATIVE, 1, 2, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Label(""));
		AwtX.gridBagAdd(boxmode, 2, GridBagConstraints.RELATIVE, 2, 2, GridBagConstraints.EAST, dox_captop1);

		MuiBoxN boxadvanced = new MuiBoxN(frases, "Capture Advanced", new GridBagLayout());
		AwtX.gridBagAdd(boxadvanced, 0,
							  GridBagConstraints.RELATIVE, 2,
							  3, GridBagConstraints.WEST,
							  dox_captfifomode,
							  MuiStyle.getScaledVerticalInsets(200));
	  
		MuiBoxN boxstatus = new MuiBoxN(frases, "Status", new GridBagLayout());
		AwtX.gridBagAdd(boxstatus, 1,
							  GridBagConstraints.RELATIVE, 1, 1,
							  GridBagConstraints.EAST, ni_captrate2);
		AwtX.gridBagAdd(boxstatus, 1,
							  GridBagConstraints.RELATIVE, 1, 1,
							  GridBagConstraints.EAST, ni_captrate1);
		AwtX.gridBagAdd(boxstatus, 1,
							  GridBagConstraints.RELATIVE, 1, 1,
							  GridBagConstraints.EAST, ni_captsaved);
		AwtX.gridBagAdd(boxstatus, 1,
							  GridBagConstraints.RELATIVE, 1, 1,
							  GridBagConstraints.EAST, ni_captured);
		AwtX.gridBagAdd(boxstatus, 1,
							  GridBagConstraints.RELATIVE, 1, 1,
							  GridBagConstraints.EAST, ni_memused);

		MuiBoxN boxstats = new MuiBoxN(frases, "Capture Stats", new GridBagLayout());
		AwtX.gridBagAdd(boxstats, 1,
							  GridBagConstraints.RELATIVE, 1, 1,
							  GridBagConstraints.EAST, txt_readbufstats);
		for (ii = 0; ii < txt_xcqueuestats.length; ii++) {
			if (txt_xcqueuestats[ii] != null) {
				AwtX.gridBagAdd(boxstats, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_xcqueuestats[ii]);
			}
		}
		AwtX.gridBagAdd(boxstats, 1,
							  GridBagConstraints.RELATIVE, 1, 1,
							  GridBagConstraints.EAST, ni_xcqueueN);

		AwtX.gridBagAdd(boxstats, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_skipperformancestats, MuiStyle.getScaledVerticalInsets(50));


					  /************* Driver Assistant *******************/

		MuiBoxN boxconfig = null;

		if (btn_driverassist != null) {
			boxconfig = new MuiBoxN(frases, "Configure", new GridBagLayout());
			AwtX.gridBagAdd(boxconfig, 0, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_driverassist);
		}


					  /************* Captf Display *****************************/

		MuiBoxN boxrate = new MuiBoxN(frases, "Display Rate", new GridBagLayout());
		dox_playslowmode.setLayout(new GridLayout(0, 1));
		AwtX.gridBagAdd(boxrate, 0,
										  GridBagConstraints.RELATIVE, 1, 1,
										  GridBagConstraints.WEST,
										  on_playseqrepeat);
		AwtX.gridBagAdd(boxrate, 0,
										  GridBagConstraints.RELATIVE, 1, 1,
										  GridBagConstraints.WEST,
										  on_playseqreverse);
		AwtX.gridBagAdd(boxrate, 0,
										  GridBagConstraints.RELATIVE, 1, 1,
										  GridBagConstraints.WEST,
										  on_playaoilink);
		AwtX.gridBagAdd(boxrate, 1,
										  GridBagConstraints.RELATIVE, 1, 1,
										  GridBagConstraints.EAST,
										  new Label("  "));
		AwtX.gridBagAdd(boxrate, 2,
										  GridBagConstraints.RELATIVE, 1, 1,
										  GridBagConstraints.EAST,
										  ni_playseqstart);
		AwtX.gridBagAdd(boxrate, 3,
										  GridBagConstraints.RELATIVE, 1, 1,
										  GridBagConstraints.EAST,
										  btn_playstarthere);
		AwtX.gridBagAdd(boxrate, 4,
										  GridBagConstraints.RELATIVE, 1, 1,
										  GridBagConstraints.EAST,
										  btn_playstartrst);
		AwtX.gridBagAdd(boxrate, 2,
										  GridBagConstraints.RELATIVE, 1, 1,
										  GridBagConstraints.EAST,
										  ni_playseqend);
		AwtX.gridBagAdd(boxrate, 3,
										  GridBagConstraints.RELATIVE, 1, 1,
										  GridBagConstraints.EAST,
										  btn_playendhere);
		AwtX.gridBagAdd(boxrate, 4,
										  GridBagConstraints.RELATIVE, 1, 1,
										  GridBagConstraints.EAST,
										  btn_playendrst);
		AwtX.gridBagAdd(boxrate, 2,
										  GridBagConstraints.RELATIVE, 1, 1,
										  GridBagConstraints.EAST,
										  ni_playseqperiod);
		AwtX.gridBagAdd(boxrate, 0,
										  GridBagConstraints.RELATIVE, 1, 2,
										  GridBagConstraints.WEST,
										  dox_playslowmode);
	  
		MuiBoxN boxbuffer = new MuiBoxN(frases, "Display Buffer", new GridBagLayout());
		AwtX.gridBagAdd(boxbuffer, 0,
							  GridBagConstraints.RELATIVE,
							  3, 1, GridBagConstraints.EAST, ni_playbuffer);
		AwtX.gridBagAdd(boxbuffer, 0,
							  GridBagConstraints.RELATIVE,
							  3, 1,
							  GridBagConstraints.EAST,
							  GridBagConstraints.HORIZONTAL,
							  ni_playbuffer.getScrollPot(),
							  new Insets(0,0,0,0));

		MuiBoxN boxstamp = new MuiBoxN(frases, "Display Stamp", new GridBagLayout());
		if (XXAP.isXXAPStyle() || XXAP.isCViewStyle()) {
			// Adds one date field per unit present in the map, only for the two styles named.
			for (jj = axcilive.getVideoControlMap(), ii = 0; jj != 0; jj >>= 1, ii++) {
				if ((jj & 0x01) != 0) {
					AwtX.gridBagAdd(boxstamp, 0,
										  GridBagConstraints.RELATIVE,
										  3, 1, 
										  GridBagConstraints.EAST,
										  ni_dates[ii]);
				}
			}
		}

		MuiBoxN boxoverlay = new MuiBoxN(frases, "Display Overlay", new GridBagLayout());
		AwtX.gridBagAdd(boxoverlay, 0,
							  GridBagConstraints.RELATIVE,
							  1,
							  1, GridBagConstraints.EAST, on_overlaydate);
		AwtX.gridBagAdd(boxoverlay, 0,
							  GridBagConstraints.RELATIVE,
							  1,
							  1, GridBagConstraints.EAST, on_overlaybufn);
		AwtX.gridBagAdd(boxoverlay, 0,
							  GridBagConstraints.RELATIVE,
							  1,
							  1, GridBagConstraints.EAST, on_stampdate);
		AwtX.gridBagAdd(boxoverlay, 0,
							  GridBagConstraints.RELATIVE,
							  1,
							  1, GridBagConstraints.EAST, on_stampbufn);
		AwtX.gridBagAdd(boxoverlay, 1,
							  GridBagConstraints.RELATIVE,
							  1,
							  1, GridBagConstraints.EAST, 
							  new Label(" "));
		AwtX.gridBagAdd(boxoverlay, 2,
							  0, 1,
							  1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_textstyle);
		AwtX.gridBagAdd(boxoverlay, 2,
							  2, 1,
							  1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_marktext);

		MuiBoxN boxstyle = new MuiBoxN(frases, "Style", new GridBagLayout());
		AwtX.gridBagAdd(boxstyle, 0,
							  GridBagConstraints.RELATIVE,
							  1,
							  1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_style1);
		AwtX.gridBagAdd(boxstyle, 0,
							  GridBagConstraints.RELATIVE,
							  1,
							  1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_style2);



					  /************* R&D *****************************/

		MuiBoxN boxrd = new MuiBoxN(frases, "R&D", new GridBagLayout());

		if (XXAP.okObscureEPIX()) {

			AwtX.gridBagAdd(boxrd, 2,
							  GridBagConstraints.RELATIVE, 1, 1,
							  GridBagConstraints.EAST,
							  ni_captpriority);
			AwtX.gridBagAdd(boxrd, 2,
							  GridBagConstraints.RELATIVE, 1, 1,
							  GridBagConstraints.EAST,
							  ni_captsleep);
			AwtX.gridBagAdd(boxrd, 2,
							  GridBagConstraints.RELATIVE, 1, 1,
							  GridBagConstraints.EAST,
							  ni_capttout);
			AwtX.gridBagAdd(boxrd, 2,
							  GridBagConstraints.RELATIVE, 1, 1,
							  GridBagConstraints.EAST,
							  lst_captwait);
		}

		MuiCard pmajor = new MuiCard();
		MuiCard pdisplay = new MuiCard(131072);
		cardpause = new MuiCard(131072);

		cardpause.addCard(frases, "Pause On", "Capture Pause On", pik_pause1);
		cardpause.addCard(frases, "Pause Off", "Capture Pause Off", pik_pause0);

		cardcapt = new MuiCard(131072);
		cardcapt.addCard(frases, "Capture Rate & Mode", new MuiBorderPanel(boxbuffers, null, boxtiming, null, boxmode));
		cardcapt.addCard(frases, "Event Start", "Capture Event Start", pik_trigger0);
		cardcapt.addCard(frases, "Event Stop", "Capture Event Stop", pik_trigger1);
		cardcapt.addCard(frases, "Pause", "Capture Pause", cardpause);
		cardcapt.addCard(frases, "Advanced", "Capture Advanced", boxadvanced);
		cardcapt.addCard(frases, "Stats", "Capture Stats", boxstats);

		pdisplay.addCard(frases, "Display Rate", boxrate);
		pdisplay.addCard(frases, "Display Stamp", boxstamp);
		pdisplay.addCard(frases, "Display Overlay", boxoverlay);

		// The Configure box is passed even when null, so the Capture card simply has no Configure
		// area without driver-assist support.
		pmajor.addCard(frases, "Capture", new MuiBorderPanel(null, cardcapt, null, new MuiBorderPanel(null, null, boxstatus, null, boxconfig), null));
		pmajor.addCard(frases, "Display", new MuiBorderPanel(null, null, pdisplay, null, boxbuffer));
		if (XXAP.okObscureEPIX()) {
			pmajor.addCard(frases, "R&D", boxrd);
		}
		if (!XXAP.isCViewStyle() && XXAP.okObscureRD()) {
			pmajor.addCard(frases, "Style", boxstyle);
		}

		swingSetLayout(new BorderLayout());
		swingAdd("Center", pmajor);

		MuiFlowPanel pfooter = new MuiFlowPanel(btn_preview, btn_record, new Label("  "), btn_std);

		swingAdd("South", pfooter);


		// Sets enable states only after every widget exists, because setMuiDisable reads most of
		// them.
		setMuiDisable();

		if (ayciv == axciv) {
			axcilive.addVatcher(this);
		}


		// Fills the memory-used field from whatever the slave objects already hold.
		updateMemSpaceGUI();
	}


	/**
	 * Narrows the shared parms field to the sequence-memory type for windowStyle access.
	 */
	protected final PIXCISeqMemParms parms() {
		return (PIXCISeqMemParms) parms;
	}

	/**
	 * Unregisters only in the case where the constructor's test could have registered, then hands
	 * the parameters back to the viewer and the keeper before the superclass tears down.
	 */
	public void dispose() {
		if (xciv == seqiv && xcio != null) {
			xcio.removeVatcher(this);
		}
		if (xciv != null) {
			xciv.setImageContextParms(parms);
		}
		PIXCISeqMemParms.setKeeper(parms);

		super.dispose();
	}

	protected void finalize() throws Throwable {

		super.finalize();

	}
 
 
	/**
	 * Returns the viewer of unit ii's slave image, or null when the object is not a
	 * sequence-memory one.
	 */
	protected ImageVorker getPlayIV(ImageObj axcio, int ii) {
		if (axcio instanceof PIXCISeqMemImageObj) {
			return ((PIXCISeqMemImageObj) axcio).slaveio[ii].findAVorker(null, false);
		}
		return null;
	}


	protected ImageObj getPlayIO(ImageObj axcio, int ii) {
		if (axcio instanceof PIXCISeqMemImageObj) {
			return ((PIXCISeqMemImageObj) axcio).slaveio[ii];
		}
		return null;
	}


/***************** MUI stuff ***********************/

	protected void setMuiDisable() {
		setMuiDisable(false);
	}

	/**
	 * Buttons that change setup are enabled only while seqstate is 0; the style buttons each
	 * enable only when the other style is current, since btn_style1 switches to 49 and is on under
	 * 50.
	 */
	protected void setMuiDisable(boolean force) {
		if (btn_driverassist != null) {
			btn_driverassist.setEnabled(seqstate == 0);
		}

		if (ni_memused != null) {
			ni_memused.setActive(true, 3);
		}

		if (btn_style1 != null) {
			btn_style1.setEnabled(seqstate == 0 && parms().windowStyle == 50);
			btn_style2.setEnabled(seqstate == 0 && parms().windowStyle == 49);
		}

		if (btn_preview != null) {
			// Preview stays clickable in state 108 so the same footer can lead back out of
			// preview.
			btn_preview.setEnabled((seqstate == 0 || seqstate == 108) && xcivgetVideoControlareLiveModesSupported(xciv));
			btn_preview.setForeground((seqstate == 108) ? MuiStyle.activityhighlightColor : MuiStyle.foreColor);
		}

		if (cardcapt != null) {
			// Event Start is enabled when captop has any bit of mask 0x30 set.
			cardcapt.setEnabled((parms.captop & 0x30) != 0, "Event Start");
			cardcapt.setEnabled((parms.captop & PIXCISeqCaptureParms.ISTRIGSTOP) != 0, "Event Stop");
		}

		super.setMuiDisable(force);

		// Runs after the superclass call so these two switches stay on whatever it decided.
		on_stampdate.setActive(true, 0);	// lock as true!
		on_stampbufn.setActive(true, 0);	// lock as true!
	}


	protected void setMuiConstraints(Object arg) {

		// Math.max keeps the upper bound at 0 when no images are saved yet, so the range never
		// becomes 0..-1.
		ni_playseqstart.setConstraints(new MoiConstraintLong(0, Math.max(0, imagessaved - 1)));
		ni_playbuffer.setConstraints(new MoiConstraintLong(0, Math.max(0, imagessaved - 1), 'i', imagessaved));
		ni_playseqend.setConstraints(new MoiConstraintLong(0, Math.max(0, imagessaved - 1)));

		// Fastest mode overwrites the interval and mode: with live modes, every field through the
		// library loop; otherwise snap every two fields per frame, for example 1 frame per snap
		// gives an interval of 2.
		if ((parms.captfastest != 0)) {
			if (xciv.getVideoControl().areLiveModesSupported()) {
				parms.captfieldint = 1;
				parms.captmode = PIXCISeqCaptureParms.LIVELIB;
			} else {
				parms.captfieldint = xciv.getVideoControl().getFramesPerSnap() * 2;
				parms.captmode = PIXCISeqCaptureParms.SNAPFIELD;
			}
		}

		super.setMuiConstraints(arg);
		
	}


	/**
	 * Style, preview, leave-preview and driver-assist are handled here and return; any other
	 * source goes to the superclass.
	 */
	public void muiAction(Object source, Object arg, Object extra) {

		if (source.equals(btn_style1)) {
			seqio.seqdlg.setNewStyle(49);
			return;
		}
		if (source.equals(btn_style2)) {
			seqio.seqdlg.setNewStyle(50);
			return;
		}

		if (source.equals(btn_preview)) {
			seqio.seqdlg.disconnect();
			// Preview drops the sequence link and runs the camera live; the btn_std code 32 branch
			// below restores it.
			seqstate = 108;	// preview state!
			setMuiDisable();
			xciv.getVideoControl().goLive(false);
			return;
		}
		if (source.equals(btn_std)) {
			if (arg instanceof Integer) {
				switch (((Integer) arg).intValue()) {
				case 32:
					// Only in preview does code 32 reconnect and reset the state; otherwise the
					// event falls through to the superclass.
					if (seqstate == 108) {	// preview state!
						seqio.seqdlg.reconnect();
						seqstate = 0;
						setMuiDisable();
						return;
					}
					break;
				}
			}
		}

		if ((btn_driverassist != null) && (source == btn_driverassist)) {
			captureDriverAssistant(pxlib, "");
			return;
		}		   

		super.muiAction(source, arg, null);

	}

	protected ImageVorkerVideoControl xcivgetVideoControl(ImageVorkerVideo ayciv) {
		return ayciv.getVideoControl();
	}

	/**
	 * The sequence video control hides the hardware's real abilities, so these helpers ask it for
	 * the real answer.
	 */
	protected boolean xcivgetVideoControlareLiveModesSupported(ImageVorkerVideo ayciv) {
		ImageVorkerVideoControl xcv = ayciv.getVideoControl();
		if (xcv instanceof PIXCISeqMemVideoControl) {
			return ((PIXCISeqMemVideoControl) xcv).realAreLiveModesSupported();
		}
		return xcv.areLiveModesSupported();
	}

	protected boolean xcivgetVideoControlareSnapModesSupported(ImageVorkerVideo ayciv) {
		ImageVorkerVideoControl xcv = ayciv.getVideoControl();
		if (xcv instanceof PIXCISeqMemVideoControl) {
			return ((PIXCISeqMemVideoControl) xcv).realAreSnapModesSupported();
		}
		return xcv.areSnapModesSupported();
	}



	/**
	 * When the panel's viewer is the sequence viewer, the unaltered dimensions are used so the
	 * buffer count reflects the hardware.
	 */
	private Jpxyzwindow xciogetImdim3() {
		if (xciv == seqiv) {
			return xcio.unAlternateImdim3();
		} else {
			return xcio.getImdim3();
		}
	}


	/**
	 * Sums the space reported by each present slave object; units with a clear bit or null slave
	 * add nothing.
	 */
	protected void updateMemSpaceGUI() {
		long total = 0;
		int ii, jj;
		for (ii = xcio.getVideoControlMap(), jj = 0; ii != 0; ii >>= 1, jj++) {	// slaveio!!
			if (((ii & 0x01) != 0) && seqio.slaveio[jj] != null) {
				total += seqio.slaveio[jj].getSpaceUsed();
			}
		}
		ni_memused.setVar(new RefLongVar(total));
	}



	protected synchronized void startCapture(int startindex) {

		int ii;

		// Checks the image count against the ceiling; for 1024 MiB and a 1,048,568-byte buffer (+8
		// per image) the limit is 1,073,741,824 / 1,048,576 = 1024 images.
		if (XXAP.getCompiledVersion() >= 30 && maxMbytes > 0) {
			int maxAllowed = (int)(1024L * 1024L * maxMbytes / (seqio.getBufferXYSize() + 8));
			if (parms.captmaximages > maxAllowed) {
				String mesg = mesgMem.string();
				mesg = StringX.format(mesg, Long.toString(maxMbytes), Integer.toString(maxAllowed));
				// Capture is refused only when one of the mode tests called with the message
				// returns true; otherwise it goes on.
				if (XxapIpr.isDemoMode(true, mesg)) {
					return;
				} else if (XxapIpr.isLiteMode(true, mesg)) {
					return;
				} else if (XxapIpr.isLtdMode(true, mesg)) {
					return;
				}
			}
		}

		// A capture thread already present means capture is running, so a second start is ignored.
		if (captthrd != null) {
			return;
		}


		try {
			// Slave buffers are reset before anything else; a library error is logged and capture
			// is not started.
			unitSet0Buffers();
		} catch (JpxerrnoException je) {
			ErrLog.post(this, je);
			return;
		}

		if (parms.captmode == PIXCISeqCaptureParms.LIVELIB) {
			// Live library capture needs at least 3 buffers, or 2 with the virtual library; the
			// error names the button or board setup to fix it.
			if (xciogetImdim3().sez < 3 - (seqio.useVirtualPxlib ? 1 : 0)) {
				ErrLog.postErrorECS(0, this, Frase.format(mesgNeedNBufs,
															 new Frase(Integer.toString(3 - (seqio.useVirtualPxlib ? 1 : 0))), 
															 new Frase(btn_driverassist != null ? btn_driverassist.getLabel() : pxlib.getBoardName() + " Video Setup")));
				return;
			}
		}

		// Counters restart for every run so the stats describe only this capture.
		readbufstatN = readbufstatS = readbufstatS2 = readbufstatMax = 0;
		for (ii = 0; ii < xcqueuestatN.length; ii++) {
			xcqueuestatN[ii] = xcqueuestatS[ii] = xcqueuestatMax[ii] = 0;
		}
		if (parms.skipperformancestats == 0) {
			txt_readbufstats.setVar(new RefStringVar("0/0/0/0"));
			for (ii = 0; ii < txt_xcqueuestats.length; ii++) {
				if (txt_xcqueuestats[ii] != null) {
					txt_xcqueuestats[ii].setVar(new RefStringVar("0/0/0"));
				}
			}
		}


		super.startCapture(startindex);
	}


	protected void stopCapture() {

		// Memory use is refreshed after the superclass stops so it reflects the final buffers.
		super.stopCapture();

		updateMemSpaceGUI();

	}



	protected void setCurrentBuffer(int bufno, int livelock) {
		setCurrentBuffer(bufno, livelock, false);
	}

	protected void setCurrentBuffer(int bufno, int livelock, boolean contigonly) {
		int ii, jj;
		// When the panel shows the sequence itself the superclass handles it; otherwise every
		// present unit's viewer is moved to the same buffer.
		if (xciv == seqiv) {
			super.setCurrentBuffer(bufno, livelock, contigonly);

		} else for (ii = xcio.getVideoControlMap(), jj = 0; ii != 0; ii >>= 1, jj++) {	// slaveio!!
			if (((ii & 0x01) != 0) && seqio.slaveio[jj] != null) {
					ImageVorker curxciv = seqio.slaveio[jj].findAVorker(null, false);
					if (curxciv != null) {
						curxciv.setCurrentBuffer(bufno, livelock, contigonly);
					}
			}
		}
	}


	/**
	 * Returns the buffer of the first present unit with a viewer, or 0 when none is found.
	 */
	protected int getCurrentBuffer() {

		int bufno;
		int ii, jj;
		if (xciv == seqiv) {
			return super.getCurrentBuffer();

		} else for (ii = xcio.getVideoControlMap(), jj = 0; ii != 0; ii >>= 1, jj++) {	// slaveio!!
			if (((ii & 0x01) != 0) && seqio.slaveio[jj] != null) {
					ImageVorker curxciv = seqio.slaveio[jj].findAVorker(null, false);
					if (curxciv != null) {
						bufno = curxciv.getCurrentBuffer();
						return bufno;
					}
			}
		}
		return 0;
	}


	/**
	 * Times are in ms; for samples of 2 and 4, N=2, S=6, S2=20, giving mean 3 and variance 20/2 -
	 * 9 = 1.
	 */
	private void statBuf(long begtime, long endtime) {
		if (parms.skipperformancestats == 0) {
			readbufstatN++;
			readbufstatS += endtime - begtime;
			readbufstatS2 += (endtime - begtime) * (endtime - begtime);
			readbufstatMax = Math.max(readbufstatMax, endtime - begtime);
		}
	}

	/**
	 * Fill is the distance from tail to each unit's available index, wrapped by ematrans: avail 2,
	 * tail 14, ematrans 16 gives -12 + 16 = 4; empty queues (0) are not counted.
	 */
	protected void statXCqueue(int fifo_tail, int[] fifo_avail, int ematrans) {
		int ii, jj;
		if (parms.skipperformancestats == 0) {
			for (ii = xcio.getVideoControlMap(), jj = 0; ii != 0; ii >>= 1, jj++) {	// update throughout loop, outside of condition test!
				if ((ii & 0x01) != 0) {
					int hmn = fifo_avail[jj] - fifo_tail;
					if (hmn < 0) {
						hmn += ematrans;
					}
					if (hmn != 0) {
						xcqueuestatN[jj]++;
						xcqueuestatS[jj] +=  hmn; 
						xcqueuestatMax[jj] =  Math.max(xcqueuestatMax[jj], hmn); 
					}
				}
			}
		}
	}

	private int vbTime() {

		return pxlib.getVidStatusTimeVcnt(xcio.getUnitBit(), 16384);

	}

	/**
	 * Resets each present slave's buffers; the first library error stops the loop and reaches the
	 * caller.
	 */
	private void unitSet0Buffers() throws JpxerrnoException {

		int ii, jj;
		for (ii = xcio.getVideoControlMap(), jj = 0; ii != 0; ii >>= 1, jj++) {	// slaveio!!
			if (((ii & 0x01) != 0) && seqio.slaveio[jj] != null) {
				seqio.slaveio[jj].set0Buffers();
			}
		}
	}




/***************** PxlibCapture section ***********************/
 
	protected void captureRun(boolean grabbed, boolean contmoved) {

		// Constraints are applied first so the fastest-mode overrides are in parms before the
		// superclass reads them.
		setMuiConstraints(null);

		// The caller's flags are replaced: grabbed follows the single-viewer style, and contmoved
		// holds only for live-library single-sequence trigger-start capture.
		super.captureRun(parms().windowStyle == 49, (parms.captmode == PIXCISeqCaptureParms.LIVELIB) && (parms.captop == PIXCISeqCaptureParms.SINGSEQTRIGSTART));
	}
 
 
	protected void captureRunInitTrigLive(Trigger trigstart, PIXCISeqCaptureParms parms) throws JpxerrnoException {
		// For a single interrupt-triggered sequence, the live sequence is programmed here directly
		// over buffers 1 to the image count, minus one without the virtual library.
		if (((parms.captop & PIXCISeqCaptureParms.ISSINGSEQ) != 0) && ((parms.captop & PIXCISeqCaptureParms.ISTRIGGER) != 0) && trigstart instanceof PIXCITrigger && ((PIXCITrigger) trigstart).isTrigIrq()) {
			int		stop = xcio.getImdim3().sez;
			pxlib.setLiveSeqBuf(xcio.getVideoControlMap(), ((PIXCIGpTrigTrigger) trigstart).getEncoding(115), 31232 + xcio.getDefineState(), null, 1, stop - (seqio.useVirtualPxlib ? 0 : 1), 1, 0, parms.captfieldint, 0x61);
		} else {
			super.captureRunInitTrigLive(trigstart, parms);
		}
	}
 

	protected void captureRunLibLoopInitLiveSeq(Trigger trighead, int vcmask) throws JpxerrnoException {
		// This test is the exact negation of the one above, so in that case the sequence is not
		// set up a second time.
		if (((parms.captop & PIXCISeqCaptureParms.ISSINGSEQ) == 0) || ((parms.captop & PIXCISeqCaptureParms.ISTRIGGER) == 0) || !(trighead instanceof PIXCITrigger) || !((PIXCITrigger) trighead).isTrigIrq()) {
			super.captureRunLibLoopInitLiveSeq(trighead, vcmask);
		}
	}



	protected void captureRunBody(Trigger trigstart, Trigger trigstop, Trigger trigpause, Trigger trigresume) {

		try {
			if ((parms.captmode == PIXCISeqCaptureParms.LIVELIB)) {
				// The last argument is 0 with the virtual library and 1 without, matching the
				// buffer offsets used elsewhere.
				captureRunLibLoop(trigstart, trigstop, trigpause, trigresume, seqio.useVirtualPxlib ? 0 : 1);
			}
			if ((parms.captmode == PIXCISeqCaptureParms.SNAPTIMED) || (parms.captmode == PIXCISeqCaptureParms.SNAPFIELD)) {
				captureRunSnapLoop(trigstart, trigstop, trigpause, trigresume, seqiv);
			}
		} finally {
			// In finally so the display and stats are refreshed even when a loop ends by
			// exception.
			captUpdateGUI(true);
		}
	}

 
	protected void captReportOverrun() {
		ErrLog.postErrorECS(0, this, mesgSlow);
	}


	/**
	 * Reads frame vno of unit vc into a fresh address for slot fno, timing the read only when
	 * stats are on; the time stamp is taken from vno - 1.
	 */
	protected long[] captIOReadBuffer(int vc, int vno, int dkno, int fno) throws JpxerrnoException {
		long[] timstamp;
		long begtime, endtime;
		if (parms.skipperformancestats == 0) {
			begtime = WinPeer.QueryPerformanceMillis();
		} else {
			begtime = 0;
		}
		if (seqio.slaveio[vc] != null) {
			seqio.slaveio[vc].getNewBufferAdrs(fno);
			pxlib.readbuffer(seqio.slaveio[vc].getBufferAdrs(fno), 0x01 << vc, 31232 + xcio.getDefineState(), pxlib.getConfModel(xcio.getUnitID()), vno, 0, seqio.slaveio[vc].getBufferXYSize(), 0);
		}
		if (parms.skipperformancestats == 0) {
			endtime = WinPeer.QueryPerformanceMillis();
		} else {
			endtime = 0;
		}		   
		statBuf(begtime, endtime);
		timstamp = captBufferStatTimeStamp0(vno - 1, vc);
		return timstamp;
	}


	protected void captIOSaveBuffers(long[][] timstamp, int offset) throws JpxerrnoException {
		boolean okloaded = true;
		int ii, jj;
		// The slot wraps around the capacity: 25 images captured with a capacity of 10 gives slot
		// 5.
		int buffno = (int) (imagescaptured % parms.captmaximages);
		for (ii = xcio.getVideoControlMap(), jj = 0; ii != 0; ii >>= 1, jj++) {	// slaveio!!
			if (((ii & 0x01) != 0) && seqio.slaveio[jj] != null) {
				if (!seqio.slaveio[jj].addNewBuffer(buffno, timstamp[jj], buffno)) {
					okloaded = false;
				}
				markStampText0(seqio.slaveio[jj], getMarkStampText(timstamp[jj], jj), buffno);
			}
		}
		// When any unit failed to add its buffer, display moves straight to that slot.
		if (!okloaded) {
			setCurrentBuffer(buffno, 2, true);
		}
	}

	/**
	 * Reads, stamps and adds each unit's frame to slot fno in one pass, timing the whole pass as
	 * one sample; frame vno + 1 is read.
	 */
	protected void captIOReadSaveBuffers(int vno, int dkno, int fno) throws JpxerrnoException {
		boolean okloaded = true;
		long begtime, endtime;
		int ii, jj;
		if (parms.skipperformancestats == 0) {
			begtime = WinPeer.QueryPerformanceMillis();
		} else {
			begtime = 0;
		}
		for (ii = xcio.getVideoControlMap(), jj = 0; ii != 0; ii >>= 1, jj++) {
			if (((ii & 0x01) != 0) && seqio.slaveio[jj] != null) {
				seqio.slaveio[jj].getNewBufferAdrs(fno);
				pxlib.readbuffer(seqio.slaveio[jj].getBufferAdrs(fno), 0x01 << jj, 31232 + xcio.getDefineState(), pxlib.getConfModel(xcio.getUnitID()), vno + 1, 0, seqio.slaveio[jj].getBufferXYSize(), 0);
				long[] timstamp = captVideoStatTimeStamp(jj);
				if (!seqio.slaveio[jj].addNewBuffer(fno, timstamp, fno)) {
					okloaded = false;
				}
				markStampText0(seqio.slaveio[jj], getMarkStampText(timstamp, jj), fno);
			}
		}
		if (parms.skipperformancestats == 0) {
			endtime = WinPeer.QueryPerformanceMillis();
		} else {
			endtime = 0;
		}
		statBuf(begtime, endtime);
		if (!okloaded) {
			setCurrentBuffer(fno, 2, true);
		}
	}


	protected boolean captUpdateGUI(boolean del) {
		int ii, jj;
		// Stats and memory are refreshed only when the superclass reports an update, and that
		// result is passed back.
		if (super.captUpdateGUI(false, true, del)) {
			updateMemSpaceGUI();
			if (parms.skipperformancestats == 0) {
				if (readbufstatN != 0) {
					// Variance is E[x²] - mean², computed from the running sums.
					double readbufstatM = (double) readbufstatS / readbufstatN;
					double readbufstatV = (double) readbufstatS2 / readbufstatN - readbufstatM * readbufstatM;
					txt_readbufstats.setVar(new RefStringVar(Long.toString(readbufstatN) + "/" + MuiPeer.doubleToFF(readbufstatM, 2) + "/" + MuiPeer.doubleToFF(readbufstatV, 2) + "/" + MuiPeer.doubleToFF(readbufstatMax, 2)));
				}
				for (ii = xcio.getVideoControlMap(), jj = 0; ii != 0; ii >>= 1, jj++) {
					if (((ii & 0x01) != 0) && xcqueuestatN[jj] != 0) {
						double qm = (double) xcqueuestatS[jj] / xcqueuestatN[jj];
						txt_xcqueuestats[jj].setVar(new RefStringVar(Long.toString(xcqueuestatN[jj]) + "/" + MuiPeer.doubleToFF(qm, 2) + "/" + MuiPeer.doubleToFF(xcqueuestatMax[jj], 2)));
					}
				}
			}
		   return true;
		} else {
			return false;
		}
	}


	/**
	 * Returns a two-element zero stamp when there is no sequence object or no slave for that unit.
	 */
	protected long[] getTimeStamp(int index, int unit) {
		if (seqio == null) {
			return new long[2];
		} else if (seqio.slaveio[unit] == null) {
			return new long[2];
		} else {
			return seqio.slaveio[unit].getTimeStamp(index);
		}
	}

/***************** PxlibCapture section ends ***********************/
  
}
