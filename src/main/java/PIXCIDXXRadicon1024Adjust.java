/*
 * Builds and runs the adjustment panel for a Radicon 1024 camera. It has widgets for frame rate,
 * retrigger period, trigger mode, trigger input and binning, all backed by a state object that is
 * cloned from a per-unit keeper at construction and cloned back into it on dispose. Widget events
 * go through muiAction to getMuiInput, which copies widget values into adjstate.
 * widgetsToCameraAndFormat then encodes adjstate into the PRINC control bits, the 16-bit prin and
 * exsync counts and the image dimensions. formatToCameraAndWidgets decodes those same fields back
 * into adjstate, and both directions finish with framemode to set the field periodicity.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/** The adjustment panel for the Radicon 1024 camera.
  * @see   XCAPCaptureAdjustPanel
  */
class PIXCIDXXRadicon1024Adjust
		extends XCAPCaptureAdjustPanel implements MuiInputee {
	
	/**
	 * Shared by every instance; its adjstate array is indexed by unit ID, so each unit keeps its
	 * own settings between panel instances.
	 */
	final PIXCIDXXRadicon1024Parms keeper = PIXCIDXXRadicon1024Parms.keeper;
	
	/* mui object pointers */
	MuiDoxInput dox_trigmode;
	MuiListInput lst_binning,
		lst_triginput;
	MuiNumInput ni_framerate,
		ni_trigerate;
	MuiFlip flp_framerate;
		
	/* current state container */
	PIXCIDXXRadicon1024State adjstate;
		
	/** The top-level (region) container for this panel */
	MuiCard card;
	
	MuiCard card0;
	MuiBoxN box_trig;
		
	/**
	 * Option bit 0 forces a fresh state instead of the kept one, and option bit 0x40 skips
	 * installing hooks at the end.
	 */
	public PIXCIDXXRadicon1024Adjust (
			MuiFrame parent, 
			Kpxlib kpxlib, 
			VideoImageObj vio,
			ImageVorkerVideo imagevorker, 
			int options,
			int submodel, 
			String title
	) {
		super (parent, kpxlib, vio, imagevorker, true, options);

		final MoiFrases mui = new MoiFrases (this.getClass ());
		
		// reuse the kept state unless option bit 0 is set or none is kept
		if ((options & 1) != 0
				|| keeper.adjstate[getUnitID()] == null)
			captadjparms = adjstate = new PIXCIDXXRadicon1024State ();
		else captadjparms = adjstate = (PIXCIDXXRadicon1024State)
			keeper.adjstate[getUnitID()].clone ();
		
		/* create the muinps */
		
		ni_framerate = new MuiNumInput (this, mui, "Controlled Frame Rate",
				null, new RefDblVar (adjstate.framerate),
				new MoiConstraintDblFreq (0.01, 2.7),
				new MoiStrDblFreq (102, 3,
				MuiStyle.intWidth,
				786438, 262144,
				262144),
				new MoiIncDecDbl (1.0, 1., 5, 4),
				MuiStyle.intWidth,
				-1069481952);
			ni_framerate.setTip (mui, 
				"In camera modes where the initiation of each exposure is "
				+ "controlled externally (to the camera) and where the frame "
				+ "grabber is generating periodic exposure pulses, the period,"
				+ " or rate, of the exposure pulses.");
			
		ni_trigerate = new MuiNumInput (this, mui, "Min. Retrigger Period",
				null, new RefDblVar (adjstate.framerate),
				new MoiConstraintDblFreq (0.01, 2.7),
				new MoiStrDblFreq (102, 3,
				MuiStyle.intWidth,
				786528, 32,
				262144),
				new MoiIncDecDbl (1.0, 1., 5, 4),
				MuiStyle.intWidth,
				-1069481952);
			ni_trigerate.setTip (mui, "The minimum period after application "
				+ "of one trigger during which any additional triggers to the "
				+ "frame grabber are ignored.");
			
		// Bound to trigmode, which holds the character code of the chosen item: 's' for single
		// shot or 'c' for continuous.
		dox_trigmode = new MuiDoxInput (this, new RefIntVar (adjstate.trigmode),
		    -1, true, 131072);
		dox_trigmode.addItem (mui, "Single Shot", 's', true);
		dox_trigmode.addItem (mui, "Continuous", 'c', true);
		dox_trigmode.fixVar ();
		dox_trigmode.setTip (mui,
				"In camera modes where initiation of each exposure is "
				+ "controlled externally (to the camera), whether the "
				+ "frame grabber is to continuously generate periodic "
				+ "exposure pulses.");

		lst_triginput = new MuiListInput (this,
			new RefIntVar (adjstate.triginput),
			mui, "Trigger Input", MuiStyle.intWidth, true,
			32);
		lst_triginput.addItem (mui, "None", 'n');
		lst_triginput.addItem (mui, "Rising Edge", '+');
		lst_triginput.addItem (mui, "Falling Edge", '-');
		lst_triginput.addItem (mui, "Snap Button", "Button", 'b');
		lst_triginput.fixVar ();
		lst_triginput.setTip (mui,
			"In camera modes where initiation of each exposure is controlled "
			+ "externally (to the camera), how each single exposure is to be "
			+ "triggered: By clicking Snap (no external trigger), the rising "
			+ "edge of an external trigger, or the falling edge of an "
			+ "external trigger.");
			
		// Binning values carry the factor in each byte, so 0x101 means 1 × 1 and 0x202 means 2 ×
		// 2; the low nibble is later used as the dimension divisor.
		lst_binning = new MuiListInput (this, new RefIntVar (adjstate.binning),
			mui, "Binning", MuiStyle.intWidth, true, 32);
		lst_binning.addItem (mui, "1 \u00D7 1", 0x101);
		lst_binning.addItem (mui, "2 \u00D7 2", 0x202);
		lst_binning.fixVar ();
		
		// mutual exclusions
		
		flp_framerate = new MuiFlip ();
		flp_framerate.addFlip ('f', ni_framerate);
		flp_framerate.addFlip ('t', ni_trigerate);
		
		// set initial values and constraints
		
		getMuiInput (null);
		setMuiDisable (camstate);
		
		// the trigger box
		
		box_trig = new MuiBoxN (mui, "Trigger", new GridBagLayout ());
		
		AwtX.gridBagAdd (box_trig, 0,-1,1,1, GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd (box_trig, 0,-1,1,1, GridBagConstraints.EAST, lst_binning);
		AwtX.gridBagAdd (box_trig, 0,-1,1,1, GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd (box_trig, 0,-1,1,1, GridBagConstraints.EAST, dox_trigmode,
			MuiStyle.getScaledVerticalInsets (50));
		
		// the resolution box
		
		MuiBoxN box_reso = new MuiBoxN (mui, "Resolution",
				new GridBagLayout (), 3407872);
			
		AwtX.gridBagAdd (box_reso, 0,-1,1,1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets ());
		AwtX.gridBagAdd (box_reso, 0,-1,1,1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoisub);
		
		card0 = new MuiCard (0x60000);
		card0.addCard (mui, "Buf", "Capt Buf", box_bufs);
		card0.addCard (mui, "Trig", "Capt Trig", box_trig);
		
		card = new MuiCard (0x140000);
		card.addCard (mui, "Capt", new MuiBox1 (mui, "Capture",
			new MuiBorderPanel (null, null, card0, null, box_live)));
		card.addCard (mui, "Preset", pan_saved);
		
		this.swingSetLayout (new BorderLayout ());
		this.swingAdd (BorderLayout.WEST, new MuiBox1
			(vio == null ? kpxlib.getBoardName () : kpxlib.modelName
				(kpxlib.getConfModel (vio.getUnitID()), true), card));
		
		pack ();
		setDefaultLocation ();
		setVisible (true);
			
		// The hooks are installed only after the panel is shown, and only when option bit 0x40 is
		// clear.
		if ((options & 0x40) == 0)
			super.setHooks ();
	}
	
	/**	Sets the hooks.
	 */
	@Override
	protected void setHooks () {
		if ((_options & 0x40) != 0);
			
		super.setHooks ();
	}
	
	/** Keeps a copy of the current state for the next panel instance,
	  * then disposes of this panel.
	  */
	@Override
	public void dispose () {
		// The clone goes into this unit's keeper slot, so the next constructor can start from it
		// unless option bit 0 is set.
		if (adjstate != null)
			keeper.adjstate[getUnitID()] = (PIXCIDXXRadicon1024State) adjstate.clone ();
		super.dispose ();
	}
	
	// the panel type
	public static int getAdjustPanelType ()
		{ return TYPECAMERACUSTOM; }
	
	// snap the parameters of the trigger box
	@Override
	protected void
	snapExsyncParameters (RefString ret, Object[] args) {
		// Only the widgets in the trigger box are snapped.
		snapParameters (ret, args, box_trig);
	}
	
	/* the composed MuiInputee interface, along with auxillary methods
	 */
	 
	@Override
	void getMuiInput (Object ob) {
		
		// A null source refreshes both numeric inputs; otherwise only the input that fired is
		// read. The three list inputs are always read.
		if (ob == null || ob == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar ()).get();
		if (ob == null || ob == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar ()).get();
			
		adjstate.binning = lst_binning.getTheVar ().get ();
		adjstate.triginput = lst_triginput.getTheVar ().get();
		adjstate.trigmode = dox_trigmode.getTheVar ().get();
		
		super.getMuiInput (ob);
	}
		
	@Override
	void setMuiInput () {
		
		// Pushes adjstate back into the widgets, the reverse of getMuiInput.
		ni_framerate.setVar (new RefDblVar (adjstate.framerate));
		lst_binning.updateVar (adjstate.binning);
		lst_triginput.updateVar (adjstate.triginput);
		dox_trigmode.updateVar (adjstate.trigmode);
		
		super.setMuiInput ();
	}

	@Override
	void setMuiDisable (CameraState cs, Kpxvidstate kvs) {
		
		// The frame-rate input is enabled only when there is no trigger input and the mode is not
		// single shot, so the grabber is generating periodic pulses.
		ni_framerate.setActive (adjstate.triginput == 'n'
		    && adjstate.trigmode != 's', 0);
		    
		lst_binning.setActive (true, 0);
		lst_triginput.setActive (true, 0);
		dox_trigmode.setActive (true, 0);
		
		super.setMuiDisable (cs, kvs);
	}
	
	@Override
	void setMuiConstraints (CameraState cs, Kpxvidstate kvs) {
		
		final double ct = 0.00017066666666666668, // the clock period
					 max16 = 0x10000 - 1.;
		
		// This is the slowest rate the widest count and the largest prescale (2^7) can express:
		// 1/(65535 × ct × 128) ≈ 0.000698 Hz. The upper limit rises from 2.7 to 10.4 with 2 × 2
		// binning.
		double minfr = 1. / (max16 * ct * (1<<7));
		double maxfr = 2.70;
		if (adjstate.binning == 0x202) maxfr = 10.4;
		
		ni_framerate.setConstraintsAndFix
			(new MoiConstraintDblFreq (minfr, maxfr));
		super.setMuiConstraints (cs, kvs);
	}
	
	@Override
	void widgetsToCameraAndFormat (CameraState cs, Kpxvidstate kvs, Object src) {
		
		// Keeps both counts at least 1 before they are written.
		adjstate.princ = Math.max (1, adjstate.princ);
		adjstate.exsync = Math.max (1, adjstate.exsync);
		
		int princ = 0;
		// 2 × 2 binning sets PRINC bit 0x400, and each binning clamps the frame rate to its own
		// maximum.
		switch (adjstate.binning) {
			
		case 0x101:
			princ = 0;
			adjstate.framerate = Math.min (2.7, adjstate.framerate);
			break;
			
		case 0x202:
			princ = 0x400;
			adjstate.framerate = Math.min (10.4, adjstate.framerate);
			break;
		}
		
		// Any external or button trigger forces single shot mode, so the trigmode switch below
		// leaves bit 0x2 clear.
		if (adjstate.triginput != 'n')
				adjstate.trigmode = 's';
		
		// These prin and exsync values are overwritten below by the counts derived from the frame
		// rate.
		kvs.xcdxxformat.PRINC = (short) princ;
		kvs.xcdxxformat.prin = (short) 
			IntX.round (adjstate.princ);
		kvs.xcdxxformat.exsync = (short) 
			IntX.round (adjstate.exsync);
		
		
		// src must not be null. The image dimensions change only when the binning list caused the
		// update. For example, 0x202 & 0xf = 2, which gives 1024/2 = 512.
		if (src.equals (lst_binning))
			kvs.vidformat.yviddim [1] = kvs.vidformat.xviddim [1] =
				1024 / (adjstate.binning & 0xf);
		
		// the clock period
		
		final double ct = 0.00017066666666666668;
		double minfr = 0.01;
		// The frame period is split into a fixed 0.01 s rsync part and the remainder. At 2.7 Hz
		// the period is 0.37037 s, which gives rsync = 0.01/ct ≈ 58.6 counts and prin = 0.36037/ct
		// ≈ 2111.5 counts, both already within 16 bits.
		double exsync = Math.max (0., 1. / adjstate.framerate - minfr);
		
		double rsync = minfr / ct;
		double prin = exsync / ct;
		
		int mapix = 0;
		
		// scale the counts down by powers of 2 until they fit in 16 bits
		for ( ; mapix <= 7 && ((int)rsync > 0xFFFF || (int)prin > 0xFFFF); ++mapix) {
			rsync /= 2.0f;
			prin /= 2.0f;
		}
				
		// If the counts still exceed 16 bits, they are clamped to 0xFFFF and the prescale stays at
		// its 3-bit maximum of 7.
		if (mapix >= 8) {
			mapix = 7;
			rsync = Math.min (rsync, 0xFFFF);
			prin = Math.min (prin, 0xFFFF);
		}
		
		// keep the counts at least 1
		prin = Math.max (1.0f, prin);
		rsync = Math.max (1.0f, rsync);
			
		// mapix occupies bits 7–9 (mask 0x380), which formatToCameraAndWidgets reads back as the
		// power-of-two prescale.
		kvs.xcdxxformat.PRINC |= mapix<<7;							
		kvs.xcdxxformat.exsync = (short) (
			IntX.round (rsync));
		kvs.xcdxxformat.prin = (short) (IntX.round (prin));
		
		kvs.vidformat.is.framerate = 
			IntX.doubleToRatio (adjstate.framerate, 0x40000000, 0);
			
		// '+' and '-' enable the external trigger (bit 0x1) and differ only in edge bit 0x10. 'n'
		// clears the trigger enable, and 'b' also clears bit 0x2.
		switch (adjstate.triginput) {
		
		case '+':
			kvs.xcdxxformat.PRINC |= 0x2;
			kvs.xcdxxformat.PRINC |= 0x1;
			kvs.xcdxxformat.PRINC &= ~0x10;
			break;
			
		case '-':
			kvs.xcdxxformat.PRINC |= 0x2;
			kvs.xcdxxformat.PRINC |= 0x1;
			kvs.xcdxxformat.PRINC |= 0x10;
			break;
			
		case 'n':
			kvs.xcdxxformat.PRINC &= ~0x1;
			break;
			
		case 'b':
			kvs.xcdxxformat.PRINC &= ~0x1;
			kvs.xcdxxformat.PRINC &= ~0x2;
			break;
		}
		
		// 'c' can reach this switch only with trigger input 'n', because every other input has
		// already forced 's'.
		switch (adjstate.trigmode) {
			
		case 'c':
			kvs.xcdxxformat.PRINC |= 0x2;
			break;
			
		case 's':
			kvs.xcdxxformat.PRINC &= ~0x2;
			break;
		}
		
		// Runs after PRINC is final, because the periodicity depends on its low bits.
		framemode (kvs);	
		super.widgetsToCameraAndFormat (cs, kvs, src);
	}

	@Override
	void cameraToFormatAndWidgets (CameraState cs, Kpxvidstate kvs) {
		super.cameraToFormatAndWidgets (cs, kvs);
	}

	@Override
	void formatToCameraAndWidgets (CameraState cs, Kpxvidstate kvs) {
		
		adjstate.trigmode = (kvs.xcdxxformat.PRINC & 0x2) == 0 ?
			's' : 'c';
		adjstate.princ = kvs.xcdxxformat.prin & 0xFFFF;
		adjstate.exsync = kvs.xcdxxformat.exsync & 0xFFFF;
		
		
		final double ct = 0.00017066666666666668;
		// This is the inverse of the encoding: period = (exsync + prin) × ct × 2^mapix. With
		// exsync 59, prin 2112 and mapix 0, the period is 2171 × ct ≈ 0.3705 s, so the rate is ≈
		// 2.699 Hz.
		double rsync = (kvs.xcdxxformat.exsync & 0xFFFF) * ct
			* Math.pow (2.0, (kvs.xcdxxformat.PRINC & 0x380)>>7);
		double prin = (kvs.xcdxxformat.prin & 0xFFFF) * ct
			* Math.pow (2.0, (kvs.xcdxxformat.PRINC & 0x380)>>7);
		adjstate.framerate = 1.0 / (rsync + prin);
		
		// A height of 512 rows or fewer is taken as 2 × 2 binning.
		if (kvs.vidformat.yviddim [1] <= 0x200)
			adjstate.binning = 0x202;
		else
			adjstate.binning = 0x101;
		// Mask 0x13 selects the edge, continuous and trigger-enable bits, and the result overrides
		// the trigmode decoded above. 0x2B and 0x2D are the codes for '+' and '-'.
		switch (kvs.xcdxxformat.PRINC & 0x13) {		
		
		case 0:  case 0x10:
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;
			
		case 1: case 3:
			adjstate.triginput = 0x2B;
			adjstate.trigmode = 's';
			break;
			
		case 2:  case 0x12:
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
			
		case 0x11: case 0x13:
			adjstate.triginput = 0x2D;
			adjstate.trigmode = 's';
			break;
		}
		
		framemode (kvs);		
		super.formatToCameraAndWidgets (cs, kvs);
	}

	private void framemode (Kpxvidstate kvs) {
		// Periodicity follows the mode: external trigger with continuous gives 0x08, external
		// trigger with single shot gives 0x02, free-running continuous gives 0x01, and neither bit
		// set gives 0x04.
		if (((kvs.xcdxxformat.PRINC & 0x1) == 1 && adjstate.trigmode == 'c'))
				kvs.vidformat.is.fieldperiodicity = 0x08;
		else if (((kvs.xcdxxformat.PRINC & 0x1) == 1 && adjstate.trigmode == 's'))
				kvs.vidformat.is.fieldperiodicity = 0x02;
		else if ((kvs.xcdxxformat.PRINC & 0x3) == 2)
			kvs.vidformat.is.fieldperiodicity = 0x01;
		else if ((kvs.xcdxxformat.PRINC & 0x3) == 0)
			kvs.vidformat.is.fieldperiodicity = 0x04;
	}
		
	/* composed MuiActionee interface.
	 * update this panel's state from inputs and then
	 * handle standard ones.
	 */
	@Override
	public void muiAction (Object ob, Object mevent, Object data) {
			
		// Only input widgets update adjstate before the base action handling runs.
		if (ob instanceof MuiInput)
				getMuiInput (ob);		
		super.muiAction1 (ob, mevent);
	}
}
