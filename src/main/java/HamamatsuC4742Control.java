/*
 * Builds the control panel for a C4742 camera on a serial line and translates between its state
 * object and the camera's text command protocol. The constructor fixes the serial settings and
 * creates one input widget per state field. It arranges the widgets on four cards plus an exposure
 * box, which is hidden while the Port card shows. getMuiInput and setMuiInput copy values between
 * widgets and state, while setMuiConstraints and setMuiDisable recompute the exposure range and
 * which widgets are editable from the current modes. camUploadState sends only the fields that
 * differ from the previous state, camDownloadState and camDownloadID read them back through query,
 * and each serial exchange sends a CR-terminated command and reads one reply.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/** Control and display panel for a Hamamatsu C4742 camera. 
 @see HamamatsuC4742State	*/
class HamamatsuC4742Control extends CameraControlRS232 {
//	---------------- inst vars ------------------------------------

	/** MuiCard for basic, essential camera controls.	*/
	MuiCard card;
	/** MuiFlip between expert panel and card.	*/
	MuiFlip flp_panexp;

	/**
	 * Display-only identification strings, bound to state fields that camDownloadID fills from the
	 * camera.
	 */
	MuiTextInput txt_ver;
	MuiTextInput txt_ctn;
	MuiTextInput txt_ccdn;
	MuiTextInput txt_bin;
	/**
	 * Mode lists; each item stores either a plain number or a character code in the bound state
	 * field.
	 */
	MuiListInput lst_atp;
	MuiListInput lst_sha;
	MuiListInput lst_am;
	MuiListInput lst_netsm;
	MuiListInput lst_eets;
	MuiListInput lst_bin;
	MuiListInput lst_ads;
	/**
	 * Numeric inputs; ni_maxads has no constraint or step and is only ever set active false, so it
	 * just displays the converter width.
	 */
	MuiNumInput ni_ceo;
	MuiNumInput ni_ceg;
	MuiNumInput ni_maxads;
	MuiNumInput ni_exptime;

//	---------------- constructor ----------------------------------

	/** @param	parms		serial parameters to try
		@param	initflags	MuiModule flags		*/
	public HamamatsuC4742Control(MuiInputee inputee,
			HamamatsuC4742State state, SerialControlParms parms, int initflags) {
	super(inputee, state, "Hamamatsu C4742", parms, 0x38BF, "");
	MoiFrases strs;
	String REFandEXP = "  See the Hamamatsu camera's manual for more information.";

		// The caller's parms object is overwritten with the camera's fixed line settings, so
		// whatever serial parameters were passed in are replaced before the parameter picker
		// receives them.
		parms.baud = 9600;
		parms.bits = 8;
		parms.parity = 'n';
		parms.stopbits = 10; // 1.5
		parms.flow = 0;
		pck_rs232parm.setParms(parms);
		// -- define info panel components --
		strs = new MoiFrases(getClass());
		final String INFset = "Adjustment of the camera's operating mode.";
		final String INFver = "Identification, as reported by the camera.";
		final String INFsta = "Status, as reported by the camera.";
			txt_ver = new MuiTextInput(this, strs, "Version", new RefStringVar(state.version), MuiStyle.intWidth, false, 3);
			txt_ctn = new MuiTextInput(this, strs, "Camera Name", new RefStringVar(state.cameraTypeName), MuiStyle.intWidth, false, 3);
			txt_ccdn = new MuiTextInput(this, strs, "CCD Name", new RefStringVar(state.ccdName), MuiStyle.intWidth, false, 3);
			txt_bin = new MuiTextInput(this, strs, "Binning Feature", new RefStringVar(state.allowedBinning), MuiStyle.intWidth, false, 3);
			txt_ver.setTip(strs, INFver + REFandEXP);
			txt_ctn.setTip(strs, INFver + REFandEXP);
			txt_ccdn.setTip(strs, INFver + REFandEXP);
			txt_bin.setTip(strs, INFver + REFandEXP);
		// -- control parameters -- 
			lst_bin = new MuiListInput(this, new RefIntVar(state.binning), strs, "Binning", MuiStyle.intWidth, true, 0);
			lst_bin.addItem(strs, "1",1);
			lst_bin.addItem(strs, "2",2);
			lst_bin.addItem(strs, "4",4);
			lst_bin.addItem(strs, "8",8);
			lst_bin.fixVar();
			lst_bin.setTip(strs, INFset + REFandEXP);
			lst_atp = new MuiListInput(this, new RefIntVar(state.activeTriggerPolarity), strs, "Active Trigger Polarity", MuiStyle.intWidth, true, 0);
			lst_atp.addItem(strs, "Negative",'N');
			lst_atp.addItem(strs, "Positive",'P');
			lst_atp.fixVar();
			lst_atp.setTip(strs, INFset + REFandEXP);
			// Stored as a pixel count; camUploadState maps 1024 to K and anything else to F.
			lst_sha = new MuiListInput(this, new RefIntVar(state.scanHorizontalArea), strs, "Scan Horizontal Area", MuiStyle.intWidth, true, 0);
			lst_sha.addItem(strs, "1024",1024);
			lst_sha.addItem(strs, "1280",1280);
			lst_sha.fixVar();
			lst_sha.setTip(strs, INFset + REFandEXP);
			lst_am = new MuiListInput(this, new RefIntVar(state.acquireMode), strs, "Acquire Mode", MuiStyle.intWidth, true, 0);
			lst_am.addItem(strs, "Normal",'N');
			lst_am.addItem(strs, "External",'E');
			lst_am.fixVar();
			lst_am.setTip(strs, INFset + REFandEXP);
			lst_netsm = new MuiListInput(this, new RefIntVar(state.normalExpTimeSetMode), strs, "Normal Exposure Mode", MuiStyle.intWidth, true, 0);
			lst_netsm.addItem(strs, "Normal",'N');
			lst_netsm.addItem(strs, "Electrical Shutter",'S');
			lst_netsm.addItem(strs, "Frame Blanking",'F');
			lst_netsm.fixVar();
			lst_netsm.setTip(strs, INFset + REFandEXP);
			lst_eets = new MuiListInput(this, new RefIntVar(state.extExpTimeSetting), strs, "External Exposure Mode", MuiStyle.intWidth, true, 0);
			lst_eets.addItem(strs, "Edge Triggered",'E');
			lst_eets.addItem(strs, "Level Triggered",'L');
			lst_eets.fixVar();
			lst_eets.setTip(strs, INFset + REFandEXP);
			lst_ads = new MuiListInput(this, new RefIntVar(state.bitdepth), strs, "Bit Depth", MuiStyle.intWidth, true, 0);
			lst_ads.addItem(strs, "8 Bits",8);
			lst_ads.addItem(strs, "10 Bits",10);
			lst_ads.addItem(strs, "12 Bits",12);
			lst_ads.fixVar();
			lst_ads.setTip(strs, INFset + REFandEXP);
			// The offset is kept between -255 and 0; camUploadState sends it negated and
			// camDownloadState negates the reply, so an offset of -100 travels as CEO 100.
			ni_ceo = new MuiNumInput(this, strs, "Contrast Offset", "Contrast Enhance Offset", 
					new RefIntVar(state.contrastEnhanceOffset), new MoiConstraintLong(-255L, 0L, 'i', 256), new MoiStrLong(10), new MoiIncDecLong(2L), MuiStyle.intWidth, -732889088);
			ni_ceo.setTip(strs, INFset + REFandEXP);
			ni_ceg = new MuiNumInput(this, strs, "Contrast Gain", "Contrast Enhance Gain", 
					new RefIntVar(state.contrastEnhanceGain), new MoiConstraintLong(0L, 255L, 'i', 256), new MoiStrLong(10), new MoiIncDecLong(2L), MuiStyle.intWidth, -732889088);
			ni_ceg.setTip(strs, INFset + REFandEXP);
			ni_maxads = new MuiNumInput(this, strs, "Max Bit Depth", null, new RefIntVar(state.ADConverterBits), null, new MoiStrLong(10), null, MuiStyle.intWidth, 3);
			ni_maxads.setTip(strs, INFset + REFandEXP);
			// This 1 to 100000 range is only a starting point; setMuiConstraints replaces it
			// whenever the acquire and exposure modes define their own range.
			ni_exptime = new MuiNumInput(this, strs, "Shutter/Exposure", null, new RefDblVar(state.exposure), 
					new MoiConstraintDblTime(1.0, 100000.0, 'i', 1000), new MoiStrDblTime(
					102, 3, MuiStyle.intWidth, 6, 2,2),
					new MoiIncDecDbl(10.0), MuiStyle.intWidth, -732889088);
			ni_exptime.setTip(strs, INFset + REFandEXP);
		// -- lay out OUT panel --
			getMuiInput(state, null);
			setMuiConstraints(null, state);
		MuiPanel pan_cards, pan_exp, pan_gain, pan_mode, pan_stat;

		// The Port card holds the inherited serial, control-mode, logging and export widgets.
		pan_cards = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_cards, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, pck_rs232parm);
			AwtX.gridBagAdd(pan_cards, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, lst_ctrlmode);
			AwtX.gridBagAdd(pan_cards, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(pan_cards, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
			
		// Each numeric input gets a second row holding its slider, stretched horizontally.
		pan_exp = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_exp, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, ni_exptime);
			AwtX.gridBagAdd(pan_exp, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, /*vcnv*/GridBagConstraints.HORIZONTAL, ni_exptime.getScrollPot(), new Insets(0,0,0,0));
		pan_gain = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_gain, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, ni_ceo);
			AwtX.gridBagAdd(pan_gain, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, /*vcnv*/GridBagConstraints.HORIZONTAL, ni_ceo.getScrollPot(), new Insets(0,0,0,0));
			AwtX.gridBagAdd(pan_gain, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, ni_ceg);
			AwtX.gridBagAdd(pan_gain, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, /*vcnv*/GridBagConstraints.HORIZONTAL, ni_ceg.getScrollPot(), new Insets(0,0,0,0));
		pan_mode = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_mode, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, lst_am);
			AwtX.gridBagAdd(pan_mode, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, lst_netsm);
			AwtX.gridBagAdd(pan_mode, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, lst_eets);
			AwtX.gridBagAdd(pan_mode, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, lst_atp);
			AwtX.gridBagAdd(pan_mode, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, lst_sha);
			AwtX.gridBagAdd(pan_mode, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, lst_ads);
			AwtX.gridBagAdd(pan_mode, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, lst_bin);
		pan_stat = new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(pan_stat, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, txt_ctn);
			AwtX.gridBagAdd(pan_stat, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, txt_ver);
			AwtX.gridBagAdd(pan_stat, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, txt_ccdn);
			AwtX.gridBagAdd(pan_stat, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, txt_bin);
			AwtX.gridBagAdd(pan_stat, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, ni_maxads);
			// Load and save buttons are added only when the base class created them.
			if (btn_load != null) 
				AwtX.gridBagAdd(pan_stat, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, /*vcnv*/GridBagConstraints.HORIZONTAL, btn_load);
			if (btn_save != null) 
				AwtX.gridBagAdd(pan_stat, 0,-1,1,1, /*hcnv*/GridBagConstraints.EAST, /*vcnv*/GridBagConstraints.HORIZONTAL, btn_save);

		// Cards are added in the order Port, Gain, Mode, Stat; harvestCameraSettings relies on
		// Port being index 0 so it can skip it.
		card = new MuiCard(this, 589824);
			card.addCard(strs, "Port", "CamPort", pan_cards, "Communication");
			card.addCard(strs, "Gain", "CamGain", pan_gain, "Gain & Offset");
			card.addCard(strs, "Mode", "CamMode", pan_mode, "Timing & Mode");
			card.addCard(strs, "Stat", "CamStat", pan_stat, "Status");

		// false shows an empty panel and true shows the exposure box, which lets the exposure
		// control disappear while the Port card is chosen.
		flp_panexp = new MuiFlip();
			flp_panexp.addFlip(false, new MuiPanel()); // zero size
			flp_panexp.addFlip(true, new MuiBox1(strs, "Exposure", pan_exp, 3407872, 0.5));
	
		swingSetLayout(new BorderLayout());
			swingAdd("North",  card);
			swingAdd("Center", flp_panexp);
			swingAdd("South",  new MuiBox1(pan_status, 3407872));

		// With NOSHOWANDTELL set, the port opening and the first enable pass wait until
		// showAndTell is called.
		if ((initflags & NOSHOWANDTELL) == 0) showAndTell();
	} 
	
	/**
	 * Refreshes enabling and the exposure range, opens the serial port, and, once the channel is
	 * usable, moves off the Port card so the Gain card and exposure box appear. An
	 * IllegalArgumentException from the card lookups is ignored and leaves the card as it was.
	 */
	public void showAndTell() {
		setMuiDisable(state);
		setMuiConstraints(null, state);
		rs232open(true); // opens the rs232 if it had been closed
		try {
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain"); flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException exc) {
		}
	} 
	
	/** Collects the settings of the exposure panel and of every card after the first. */
	protected void harvestCameraSettings(RefString rs, Object[] params) {
		snapSettings(rs, params, flp_panexp);
		try {
			// The loop has no bound of its own and ends only when getCardComponent throws
			// IllegalArgumentException for an index past the last card.
			for (int i=1;  ;  i++) 
				snapSettings(rs, params, card.getCardComponent(i)); // start at one intentionally
		} catch (IllegalArgumentException exc) {  }
	}

	protected void setStateConstraints(Object source, CameraState state) {
		// The cast makes a CameraState of another subclass fail here with ClassCastException.
		super.setStateConstraints(source, (HamamatsuC4742State)state);
	}

	protected void setMuiConstraints(Object source, CameraState cs) {
	HamamatsuC4742State state = (HamamatsuC4742State)cs;
	double min_exp = 0, max_exp = 0;
		// Electrical shutter mode: the range runs from one slot of 0.1321 to one slot per row,
		// adding 0.1069 per row after the first; binning 1 gives 0.1321 + 0.1069 * 1038 =
		// 111.0943, binning 2 gives 55.5063. Any other binning leaves currrows at 1, so minimum
		// and maximum are both 0.1321.
		if (state.acquireMode == 'N' && state.normalExpTimeSetMode == 'S') {
		int currrows = 1;
			switch(state.binning) {
			case 1: currrows = 1039; break;
			case 2: currrows = 519;  break;
			case 4: currrows = 260;  break;
			default: break; 
			}
			min_exp = 0.1321;
			max_exp = 0.1321 + 0.1069 * (currrows - 1);
		} 
		// Frame blanking mode: the step is 1/framerate, which camDownloadState sets per binning;
		// with binning 1 framerate is 1/9.0, so the range is 9 to 90 * 9 = 810. Binning 8 leaves
		// currrows at 1, collapsing the range to 64.
		if (state.acquireMode == 'N' && state.normalExpTimeSetMode == 'F') {
		int currrows = 1;
			switch(state.binning) {
			case 1: currrows = 90; break;
			case 2: currrows = 180; break;
			case 4: currrows = 325; break;
			default: break; 
			}
			min_exp = 1.0/state.framerate;
			max_exp = currrows/state.framerate;
		} 
		// External edge-triggered mode uses a fixed range whose upper bound is exactly 93600 slots
		// under the formula 0.1321 + 0.1069 * (n - 1).
		if (state.acquireMode == 'E' && state.extExpTimeSetting == 'E') {
			min_exp = 0.1321;
			max_exp = 10005.8652;
		} 
		// Other mode combinations, such as external level-triggered, leave max_exp at 0 and keep
		// the previous range. Example: exposure 200 in shutter mode with binning 1 is pulled down
		// to 111.0943.
		if (max_exp != 0) { // redo range constraints for exposure
			ni_exptime.setConstraintsAndFix(new MoiConstraintDblTime(
					min_exp, max_exp, 'i', 1000));
			state.exposure = Math.min(max_exp, Math.max(min_exp, state.exposure)); // clamp into the new range
		}

		super.setMuiConstraints(source, state);
	}

	protected void setMuiDisable(CameraState cs) {
	HamamatsuC4742State state = (HamamatsuC4742State)cs;
	boolean isopen = isChannelOpenOrOffline();
	boolean online = isChannelOpen();

		// Every control needs an open or offline channel. The normal-exposure list is active only
		// in Normal acquire mode and the external list only in External mode, matching which one
		// setMuiConstraints and camUploadState consult.
		lst_bin.setActive(isopen, 0);
		lst_atp.setActive(isopen, 0);
		lst_sha.setActive(isopen, 0);
		lst_am.setActive(isopen, 0);
		lst_netsm.setActive(isopen && state.acquireMode == 'N', 0);
		lst_eets.setActive(isopen && state.acquireMode == 'E', 0);
		lst_ads.setActive(isopen, 0);

		ni_exptime.setActive(isopen, 0);
		ni_ceo.setActive(isopen, 0);
		ni_ceg.setActive(isopen, 0);

		// **** NOTE THESE ARE MEANT TO BE READONLY ****
		txt_ver.setActive(false, isopen? 3: 0);
		txt_ctn.setActive(false, isopen? 3: 0);
		txt_ccdn.setActive(false, isopen? 3: 0);
		txt_bin.setActive(false, isopen? 3: 0);
		ni_maxads.setActive(false, isopen? 3: 0);
		try {
			// Re-evaluated on every call, so a card change routed here by muiAction shows or hides
			// the exposure box.
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException exc) {  }
		super.setMuiDisable(state);
	}
	
	/**
	 * Copies each editable widget value into state before the base class does its share; ni_maxads
	 * is not read back, since it is display-only.
	 */
	protected void getMuiInput(CameraState cs, Object source) {
	HamamatsuC4742State state = (HamamatsuC4742State)cs;

			state.version =  ((RefString)txt_ver.getTheVar()).get();
			state.cameraTypeName =  ((RefString)txt_ctn.getTheVar()).get();
			state.ccdName =  ((RefString)txt_ccdn.getTheVar()).get();
			state.allowedBinning =  ((RefString)txt_bin.getTheVar()).get();
			// List variables hold the item value given in the constructor, so acquireMode receives
			// a character code and binning a number.
			state.activeTriggerPolarity =  (lst_atp.getTheVar()).get();
			state.scanHorizontalArea =  (lst_sha.getTheVar()).get();
			state.acquireMode =  (lst_am.getTheVar()).get();
			state.normalExpTimeSetMode =  (lst_netsm.getTheVar()).get();
			state.extExpTimeSetting =  (lst_eets.getTheVar()).get();
			state.binning =  (lst_bin.getTheVar()).get();
			state.bitdepth =  (lst_ads.getTheVar()).get();
			state.contrastEnhanceOffset =  ((RefInt)ni_ceo.getTheVar()).get();
			state.contrastEnhanceGain =  ((RefInt)ni_ceg.getTheVar()).get();
			state.exposure =  ((RefDbl)ni_exptime.getTheVar()).get();
		super.getMuiInput(state, source);
	}

	/**
	 * Reverse of getMuiInput: pushes state into each widget, ni_maxads included, so downloaded
	 * values appear on screen.
	 */
	protected void setMuiInput(CameraState cs) {
	HamamatsuC4742State state = (HamamatsuC4742State)cs;
			txt_ver.updateVar(state.version);
			txt_ctn.updateVar(state.cameraTypeName);
			txt_ccdn.updateVar(state.ccdName);
			txt_bin.updateVar(state.allowedBinning);
			lst_atp.updateVar(state.activeTriggerPolarity);
			lst_sha.updateVar(state.scanHorizontalArea);
			lst_am.updateVar(state.acquireMode);
			lst_netsm.updateVar(state.normalExpTimeSetMode);
			lst_eets.updateVar(state.extExpTimeSetting);
			lst_bin.updateVar(state.binning);
			lst_ads.updateVar(state.bitdepth);
			ni_ceo.updateVar(state.contrastEnhanceOffset);
			ni_ceg.updateVar(state.contrastEnhanceGain);
			ni_maxads.updateVar(state.ADConverterBits);
			ni_exptime.updateVar(state.exposure);
		super.setMuiInput(state);
	}

	/**
	 * Sends a lone carriage return and waits up to 500 ms for a CR/NL in the receive data; the
	 * base reset runs whether or not one arrived.
	 */
	protected void camReset(boolean hard) throws SerialControlException {
		rs232.xmt(StringX.getLowBytes("\r")); logXmt("\r"); 
		for(int i= 0;  i < 20;  i++) { // 25 ms/loop, up to 20 tries
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasCRNL())
				break;
			rs232.sleep(25);
		}
		super.camReset(hard);
	}

	// one-character string from a character code
	private String ctos(int c) {
		// Turns a character code held in an int state field back into a command argument, e.g. 'N'
		// becomes "N" in "AMD N".
		char array[] = new char[1];
			array[0] = (char)c;
		return new String(array);
	}

	/**
		@exception SerialControlException	aborted for whatever reason
		@param newstate		must not be null
		@param oldstate		if null, then upload absolutely everything*/
	protected int camUploadState(OutputStream out, CameraState newstate, CameraState oldstate)
			throws SerialControlException {
	// Each block compares one field with oldstate and sends only on a difference. All sends go
	// through send, so camera error replies are logged and the upload continues, while a missing
	// reply or a stream failure aborts it.
	HamamatsuC4742State state = (HamamatsuC4742State)newstate;
	HamamatsuC4742State diffstate = (HamamatsuC4742State)oldstate;

			if (diffstate == null || state.contrastEnhanceOffset != diffstate.contrastEnhanceOffset
					|| state.contrastEnhanceGain != diffstate.contrastEnhanceGain) { // send gain and offset together
				// Even when only one of the two values changed, gain and offset are both sent; the
				// offset is negated, so -100 goes out as CEO 100.
				send(out, "CEG "+Integer.toString(state.contrastEnhanceGain));
				send(out, "CEO "+Integer.toString(-state.contrastEnhanceOffset));
			}
			if (diffstate == null || state.binning != diffstate.binning) { 
				// Binning 1 sends mode N alone; other values select mode S and then the factor,
				// e.g. 4 sends SMD S then SPX 4.
				if (state.binning == 1) 
					send(out, "SMD N");
				else {
					send(out, "SMD S");
					send(out, "SPX "+Integer.toString(state.binning));
				}
			}
			if (diffstate == null || state.activeTriggerPolarity != diffstate.activeTriggerPolarity) 
				send(out, "ATP "+ctos(state.activeTriggerPolarity));
			if (diffstate == null || state.frontDummy != diffstate.frontDummy) 
				send(out, "SFD "+ctos(state.frontDummy));
			if (diffstate == null || state.scanHorizontalArea != diffstate.scanHorizontalArea) 
				send(out, "SHA "+ (state.scanHorizontalArea == 1024? 'K' : 'F'));
			if (diffstate == null || state.acquireMode != diffstate.acquireMode) 
				send(out, "AMD "+ctos(state.acquireMode));
			if (diffstate == null || state.normalExpTimeSetMode != diffstate.normalExpTimeSetMode) 
				send(out, "NMD "+ctos(state.normalExpTimeSetMode));
			if (diffstate == null || state.extExpTimeSetting != diffstate.extExpTimeSetting) 
				send(out, "EMD "+ctos(state.extExpTimeSetting));
			if (diffstate == null || state.bitdepth != diffstate.bitdepth) {
				// The clamp is written back into newstate: bitdepth 12 with ADConverterBits 10
				// sends ADS 10 and leaves bitdepth at 10.
				if (state.bitdepth > state.ADConverterBits)
						state.bitdepth = state.ADConverterBits; // auto shift 
				send(out, "ADS "+Integer.toString(state.bitdepth));
			}
		// Exposure is converted to the count the active mode expects, truncating toward zero: in
		// shutter mode 10.0 gives (int)(1 + 9.8679 / 0.1069) = 93 slots, which camDownloadState
		// reads back as 9.9669. In frame-blanking mode with framerate 1/9.0, 810 gives 90 rows.
		// External level-triggered mode sends no exposure command.
		if (diffstate == null || state.exposure != diffstate.exposure) {
			if (state.acquireMode == 'N' && state.normalExpTimeSetMode == 'S') {
				int slots = (int)(1.0+(state.exposure-0.1321)/0.1069);
				send(out, "SHT "+Integer.toString(slots));
			}
			if (state.acquireMode == 'N' && state.normalExpTimeSetMode == 'F') {
				int rows = (int)(state.exposure/(1.0/state.framerate));
				send(out, "FBL "+Integer.toString(rows));
			}
			if (state.acquireMode == 'E' && state.extExpTimeSetting == 'E') {
				int slots = (int)(1.0+(state.exposure-0.1321)/0.1069);
				send(out, "EST "+Integer.toString(slots));
			}
		}

		// The base class receives the possibly clamped state and supplies the return value.
		return super.camUploadState(out, state, diffstate);
	}

	// -- query camera identification
	protected void camDownloadID(CameraState scs) throws SerialControlException {
	HamamatsuC4742State state = (HamamatsuC4742State)scs;
		// Fields are blanked first, so if a query fails part-way the ones not yet read stay empty
		// instead of keeping an earlier camera's values.
		state.ccdName = "";
		state.cameraTypeName = "";
		state.version = "";
		state.cameraOptions = "";
		state.effectivePixelsH = 0;
		state.effectivePixelsV = 0;
		state.blackPixelsAbove = 0;
		state.blackPixelsUnder = 0;
		state.blackPixelsLeft = 0;
		state.blackPixelsRight = 0;
		state.ADConverterBits = 0;
		state.allowedBinning = "";

		// Any failure propagates before RES Y is sent, so that command goes out only after every
		// identification query succeeded.
		try {
			state.version = query("VER");
			state.cameraTypeName = query("CAI T");
			state.ccdName = query("CAI C");
			state.cameraOptions = query("CAI O");
			state.effectivePixelsH = queryN("CAI H");
			state.effectivePixelsV = queryN("CAI V");
			state.blackPixelsAbove = queryN("CAI U");
			state.blackPixelsUnder = queryN("CAI W");
			state.blackPixelsLeft = queryN("CAI L");
			state.blackPixelsRight = queryN("CAI R");
			state.ADConverterBits = queryN("CAI I");
			state.allowedBinning = query("CAI B");
		} catch (SerialControlException exc) {
			throw exc;
		}
		// A null stream sends this to the serial port; an error reply from the camera is only
		// logged.
		send(null, "RES Y");

		super.camDownloadID(state);
	}


	// -- communicate with camera (set state); minor errors are only logged
	private void send(OutputStream otest, String str) throws SerialControlException {
		try { send1(otest, str); 
		} catch (SerialControlException exc) {
			// Codes of -15 and below, such as -20 for no reply and -22 for a stream write failure,
			// abort the caller; -8, the camera's error reply, is posted to the error log and the
			// call returns normally.
			if (exc.code <= -15) throw exc;
			MuiSystem.theErrorLog.post(this, exc);
		}
	}

	/**
	 * With a stream, the command and its CR are written there instead of to the port, and no reply
	 * is awaited.
	 */
	private void send1(OutputStream otest, String str) throws SerialControlException {
	int i;
		if (otest != null) {
			try {
				otest.write(StringX.getLowBytes(str));
				otest.write(StringX.getLowBytes("\r"));
			} catch (java.io.IOException exc) {
				throw new SerialControlException(-22, 
					errorMessage(SerialControlException.mesgIO, exc.getMessage()));
			}
			return;
		}
		rs232.rcvPollAndQueue();
		// Stale received data is discarded before sending, so the reply read afterwards is not
		// mixed with older bytes.
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(str +"\r")); logXmt(str +"\r");
		for(i= 0;  i < 20;  i++) { // 50 ms/loop, up to 20 tries
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements(); 
			if (rs232.rcvHasByte(StringX.getLowBytes("\r")[0]))
				break;
			rs232.sleep(50);
			if (pan_status != null) pan_status.tickle();
		}
		// Merging again folds bytes from the last poll into one element; if no CR came within
		// about one second, whatever arrived is still taken as the reply.
		rs232.rcvMergeElements(); 
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20, 
				errorMessage(SerialControlException.mesgNoResponse, str));
		byte b[] = rs232.rcvQueueElementAt(0);
			logRcv(b);
		rs232.rcvQueueRemoveElementAt(0);
		String s = new String(b);
		// A three-character reply of E, one digit and CR counts as the camera rejecting the
		// command; any other reply counts as acceptance.
		if (s.length() == 3 && s.charAt(0) == 'E' && Character.isDigit(s.charAt(1)) && s.charAt(2) == '\r')
			throw new SerialControlException(-8, 
				errorMessage(SerialControlException.mesgNackBadUse, str, s));
	}

	/**
	 * Reads each setting back through query, queryN or queryC; the first failure propagates and
	 * the base camDownloadState is not reached.
	 */
	protected void camDownloadState(CameraState scs) throws SerialControlException {
	HamamatsuC4742State state = (HamamatsuC4742State)scs;
		try {
			state.contrastEnhanceOffset = -queryN("CEO"); // camera reports the offset negated
			state.contrastEnhanceGain = queryN("CEG");
			// range checking by queryC for the rest
			state.activeTriggerPolarity = queryC("ATP", "NP");
			state.frontDummy = queryC("SFD", "OF");
			state.acquireMode = queryC("AMD", "NE");
			state.normalExpTimeSetMode = queryC("NMD", "NSF");
			state.extExpTimeSetting = queryC("EMD", "EL");
			// SMD N means binning 1; SMD S needs a second query, whose one-character reply '2',
			// '4' or '8' Character.digit turns into the number.
			switch(queryC("SMD", "NS")) {
			case 'N': state.binning = 1; break;
			default: case 'S':
				state.binning = Character.digit((char)queryC("SPX", "248"), 10);
				break;
			}
			// framerate is derived from binning here and used as 1/framerate by setMuiConstraints
			// and both exposure conversions, so binning must be read first.
			switch(state.binning) {
			case 1: state.framerate = 1/9.0; break;
			case 2: state.framerate = 1/18.0; break;
			case 4: state.framerate = 1/32.0; break;
			case 8: state.framerate = 1/64.0; break;
			default: break; 
			}
			// F means 1280 and K means 1024, the inverse of the upload mapping.
			state.scanHorizontalArea = queryC("SHA", "FK") == 'F'? 1280 : 1024;
			state.bitdepth = queryN("ADS");
			// Exposure is rebuilt from the mode's count: SHT 93 gives 0.1321 + 92 * 0.1069 =
			// 9.9669, and FBL 90 with binning 1 gives 90 * 9 = 810. In external level-triggered
			// mode no count is read and exposure keeps its previous value.
			if (state.acquireMode == 'N' && state.normalExpTimeSetMode == 'S')
				state.exposure = 0.1321+(queryN("SHT")-1)*0.1069;
			if (state.acquireMode == 'N' && state.normalExpTimeSetMode == 'F')
				state.exposure = queryN("FBL")*(1.0/state.framerate);
			if (state.acquireMode == 'E' && state.extExpTimeSetting == 'E')
				state.exposure = 0.1321+(queryN("EST")-1)*0.1069;
		} catch (SerialControlException exc) {
			throw exc;
		}
		super.camDownloadState(state);
	}
	/**
	 * Any reply that Integer.parseInt rejects, including an empty one, becomes error -15 naming
	 * the query and the reply.
	 */
	private int queryN(String q1) throws SerialControlException {
		String s1 = query(q1);
		try {
			return Integer.parseInt(s1);
		} catch (NumberFormatException exc) {
			throw new SerialControlException(-15, 
					errorMessage(SerialControlException.mesgBadResponse, q1, s1));
		}
	}
	/**
	 * Accepts only a single-character reply found in parr, e.g. N or P for ATP, and returns its
	 * character code; anything else becomes error -15.
	 */
	private int queryC(String q1, String parr) throws SerialControlException {
		String s1 = query(q1);
		if (s1.length() != 1 || parr.indexOf(s1) < 0)
			throw new SerialControlException(-15, 
					errorMessage(SerialControlException.mesgBadResponse, q1, s1));
		return (int)s1.charAt(0);
	}
	// -- communicate with camera (query value)
	private String query(String qcmd) throws SerialControlException {
		String s;
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
			rs232.xmt(StringX.getLowBytes("?"+qcmd+"\r"));
			logXmt("?"+qcmd+"\r");
		for(int i= 0;  i < 20;  i++) { // 50 ms/loop, up to 20 tries
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements(); 
			if (rs232.rcvHasByte(StringX.getLowBytes("\r")[0]))
				break;
			rs232.sleep(50);
			if (pan_status != null) pan_status.tickle();
		}
		rs232.rcvMergeElements(); 
		if (rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20, 
					errorMessage(SerialControlException.mesgNoResponse, qcmd));
		byte b[] = rs232.rcvQueueElementAt(0);
			logRcv(b);
		rs232.rcvQueueRemoveElementAt(0);
		s = new String(b);
		if (s.length() == 3 && s.charAt(0) == 'E' && Character.isDigit(s.charAt(1)) && s.charAt(2) == '\r')
			throw new SerialControlException(-8, 
					errorMessage(SerialControlException.mesgNackBadUse, qcmd, s));
		// The reply must start with the command and a space and end with CR; asking CEG and
		// receiving "CEG 128" plus CR returns "128".
		if (s.length() < qcmd.length()+1+1 || ! s.startsWith(qcmd+" ") || s.charAt(s.length()-1) != '\r')
			throw new SerialControlException(-15, 
					errorMessage(SerialControlException.mesgBadResponse, qcmd, s));
		return s.substring(qcmd.length()+1, s.length()-1);
	}

	public void setState(HamamatsuC4742State newstate) {
		// Returns early when the new state equals the current one, so no update reaches
		// setCameraState.
		if (state.equals(newstate)) return;
		newstate.copy(newstate, state);
		super.setCameraState(newstate);
	} 
	
	public HamamatsuC4742State getState() { return (HamamatsuC4742State)state.clone(); } 	

	// -- react to watcher events --
	public void muiAction(Object source, Object why, Object what) {
		// A card switch only refreshes enabling, which shows or hides the exposure box.
		if (source == card) {
			setMuiDisable(state); 
			return;
		}

	// Other input events are copied into state first, so the binning check below sees the value
	// just picked.
	if (source instanceof MuiInput) getMuiInput(source);
		// A binning other than 1 must appear in the camera's comma-separated allowedBinning list;
		// "2,4" accepts 4 but not 8. An unlisted value, or an empty list, resets binning to 1 in
		// both state and widget.
		if (source == lst_bin) {
		boolean allowed = false;
			if (((HamamatsuC4742State)state).binning == 1) 
				allowed = true;
			else {
				java.util.StringTokenizer tok = new java.util.StringTokenizer(
					((HamamatsuC4742State)state).allowedBinning, ",", false);
				try {
					// The loop has no exit test; it ends when nextToken throws after the last
					// token, or early at a token that is not a number, keeping any match found
					// before it.
					do {
						if (Integer.parseInt(tok.nextToken(), 10) == ((HamamatsuC4742State)state).binning)
							allowed = true;
					} while (true);
				} catch (java.util.NoSuchElementException exc) { } // falls through when done
				 catch (NumberFormatException exc) { } // bad OR EMPTY, the default case works either way
			}
			if (!allowed) {
				((HamamatsuC4742State)state).binning = 1;
				lst_bin.updateVar(1);
			}
		}
		// The base handler runs after any binning reset, so it sees the corrected value.
		super.muiAction1(source, why);
	}

}
