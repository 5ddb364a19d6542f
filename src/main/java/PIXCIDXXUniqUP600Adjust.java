/*
 * Runs the capture-adjustment window for one unit, with the camera chosen by a numeric submodel
 * code. It keeps three views of the same settings in step: the widget values held in adjstate, the
 * camera settings object and the grabber's video format registers. The constructor loads this
 * unit's state from the shared keeper arrays, sets timing limits for the submodel, and builds the
 * widgets and tabbed layout; dispose writes the state back. widgetsToCameraAndFormat turns widget
 * choices into PRINC trigger bits and, through ratecalc, into 16-bit line counts.
 * formatToCameraAndWidgets and cameraToFormatAndWidgets work the other way, using setexp to
 * recover exposure and rate from the registers or from shutter tables. framemode derives field
 * periodicity from the final trigger bits, and the nested panel supplies white-balance presets.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Adds this camera family's trigger, exposure, rate and bit-depth controls to the generic
 * capture-adjust panel, and receives widget events through MuiInputee.muiAction.
 */
class PIXCIDXXUniqUP600Adjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
	
	/**
	 * State that outlives this window. camstate, adjstate and wbparm are arrays indexed by
	 * getUnitID(). The constructor reads them and dispose writes them back, so a reopened panel
	 * for the same unit starts from where the last one closed.
	 */
	final PIXCIDXXUniqUP600Parms keeper
				= PIXCIDXXUniqUP600Parms.keeper;
	MuiNumInput ni_exposure;
	/**
	 * ni_framerate and ni_trigerate are both bound to adjstate.framerate, and flp_framerate shows
	 * only one of them at a time.
	 */
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiListInput lst_bits;
	MuiDoxInput dox_trigmode;
	MuiFlip flp_framerate;
	MuiStdBtn btn_std;
	/**
	 * Working adjustment state. The constructor stores the same object in captadjparms, so this
	 * class and the superclass read and write one instance.
	 */
	PIXCIDXXUniqUP600State adjstate = null;
	UniqUP600Switches pan_camctrl;
	String camtitle;
	/**
	 * Numeric camera code that is checked throughout to choose timing limits, image geometry and
	 * shutter tables. The constructor rejects any code that has no case in its switch.
	 */
	int submodel;
	/**
	 * card and card0 stay null until late in the constructor, after setMuiDisable has already run
	 * once; this is why setMuiDisable tests both before switching tabs.
	 */
	MuiCard card;
	MuiCard card0;
	/**
	 * Camera description dialog, or null when none is open. It is created on demand in muiAction
	 * and cleared when that dialog reports back. Access is guarded by synchronizing on this.
	 */
	MuiDialog dlg_info;
	/**
	 * Trigger group box, also passed to snapParameters by snapExsyncParameters.
	 */
	MuiBoxN box_trig;
	
	/**
	 * Every argument except submodel and camtitle goes to the superclass. The window is packed and
	 * shown before the constructor returns. A submodel the switch below does not list ends in
	 * IllegalArgumentException.
	 */
	public PIXCIDXXUniqUP600Adjust(
				MuiFrame mwnd,
				Kpxlib pxlib,
				VideoImageObj vimobj,
				ImageVorkerVideo capter,
				int options,
				int submodel,
				String camtitle )
	{
		super( mwnd, pxlib, vimobj, capter, true, options );
		
		this.camtitle = camtitle;
		this.submodel = submodel;
	
		// Bit 0 of options discards any saved camera settings and starts from a new
		// UniqUP600Settings; the same happens when this unit has nothing saved yet.
		if (((options & 1) != 0)
			|| keeper.camstate[getUnitID()] == null)
		{
			keeper.camstate[getUnitID()] = new UniqUP600Settings();
		}
		
		// Without bit 0, the kept adjustment state is cloned, so edits here leave the keeper's
		// copy alone until dispose stores a new clone. Otherwise a fresh state object is made.
		if (((options & 1) == 0)
			&& keeper.adjstate[getUnitID()] != null)
		{
			captadjparms =
			adjstate = (PIXCIDXXUniqUP600State)
					keeper.adjstate[getUnitID()].clone();
		}
		else captadjparms = adjstate = new PIXCIDXXUniqUP600State();
		
		// The camera settings are cloned too, so the keeper changes only when dispose runs.
		super.camstate = (UniqUP600Settings)
			keeper.camstate[getUnitID()].clone();
		
		// per submodel: frame rate limit, line period (seconds), minimum readout lines
		switch (submodel)
		{
		// pan_camctrl is still null at this point, so dispose skips writing any state back to
		// keeper before the exception leaves the constructor.
		default: dispose();
				throw new IllegalArgumentException();
			case 4865:
			case 4871:
			case 4885:
			case 4886:
				adjstate.maxframerate = 60.0;
				adjstate.linetime = 3.176115610608226e-05;
				adjstate.minrnl = 521;
				break;
			case 4866:
			case 4880:
				adjstate.maxframerate = 45.0;
				adjstate.linetime = 2.8304557033682423e-05;
				adjstate.minrnl = 780;
				break;
				
			case 4867:
			case 4872:
				adjstate.maxframerate = 15.0;
				adjstate.linetime = 6.357279084551812e-05;
				adjstate.minrnl = 1046;
				break;
			case 4868:
			case 4869:
				adjstate.maxframerate = 15.0;
				adjstate.linetime = 6.357279084551812e-05;
				adjstate.minrnl = 1044;
				break;
			case 4870:
			case 4875:
				adjstate.maxframerate = 30.0;
				adjstate.linetime = 3.22061191626409e-05;
				adjstate.minrnl = 1031;
				break;
			case 4873:
			case 4874:
			case 4882:
			case 4883:
			case 4884:
				adjstate.maxframerate = 110.0;
				adjstate.linetime = 1.8000504014112395e-05;
				adjstate.minrnl = 521;
			break;
			case 4876:
			case 4877:
			case 4881:
			case 4898:
				adjstate.maxframerate = 30.0;
				adjstate.linetime = 3.183902190524707e-05;
				adjstate.minrnl = 50; 
				break;
			case 4878:
			case 4879:
				adjstate.maxframerate = 30.0;
				adjstate.linetime = 3.186844705057522e-05;
				adjstate.minrnl = 1046;
				break;
		}
			
	
		// Stored both as super.camctrl and as pan_camctrl. A non-null pan_camctrl is what makes
		// dispose save the camera and adjustment state.
		super.camctrl = pan_camctrl = new UniqUP600Switches(
					this,
					(UniqUP600Settings) super.camstate,
					camtitle, "" )
			;
	
		MoiFrases phr = new MoiFrases(getClass());

		
		// Each widget is seeded with a copy of a primitive adjstate field. Because Java passes
		// primitives by value, edits reach adjstate only when getMuiInput copies them back.
		dox_trigmode = new MuiDoxInput( this,
					new RefIntVar(adjstate.trigmode), -1,
					true, 131072 );
		// The item characters 's' and 'c' become the trigmode values that setMuiDisable,
		// widgetsToCameraAndFormat and framemode compare against.
		dox_trigmode.addItem( phr, "Single Shot", 's', true );
		dox_trigmode.addItem( phr, "Continuous", 'c', true );
		dox_trigmode.fixVar();
		dox_trigmode.setTip( phr, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses." );
		
			lst_triginput = new MuiListInput( this,
					new RefIntVar(adjstate.triginput), phr,
					"Trigger Input", MuiStyle.intWidth,
					true, 32 );
			// The characters 'n', '+', '-' and 'b' become triginput values.
			// widgetsToCameraAndFormat turns them into PRINC bits, and formatToCameraAndWidgets
			// decodes the bits back into them.
			lst_triginput.addItem( phr, "None", 'n' );
			lst_triginput.addItem( phr, "Rising Edge", '+' );
			lst_triginput.addItem( phr, "Falling Edge", '-' );
			lst_triginput.addItem( phr, "Snap Button", "Button", 'b' );
			lst_triginput.fixVar();
			lst_triginput.setTip( phr, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");
			
			
		// The exposure range is one line period up to 2^16 * 2^7 line periods, in milliseconds.
		// With linetime 3.176e-05 s that is about 0.0318 ms up to 8388608 * 0.03176 ms, roughly
		// 266,430 ms. setMuiConstraints rebuilds the same bounds.
		ni_exposure = new MuiNumInput( this, phr, "Controlled Exposure", null,
				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(
				1*adjstate.linetime*1000.0,
				Math.pow(2,16)*Math.pow(2,7)*adjstate.linetime*1000.0),
				new MoiStrDblTime( 102, 3, MuiStyle.intWidth, 15, 2, 2 ),
				new MoiIncDecDbl( 1.0 ),
				MuiStyle.intWidth,
				-1069481952 );
		ni_exposure.setTip( phr, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses." );
	
		// 0.005 to 15.0 is only the starting range. setMuiConstraints replaces the upper limit
		// with adjstate.maxframerate.
		ni_framerate = new MuiNumInput( this, phr, "Controlled Frame Rate", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq( 0.005,
				 15.0 ),
				new MoiStrDblFreq( 102, 3, MuiStyle.intWidth,
					786438, 262144, 262144 ),
					new MoiIncDecDbl( 1.0, 1.0, 5, 4 ),
				MuiStyle.intWidth,
				-1069481952 );
		ni_framerate.setTip( phr, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses." );
	
		
		// Holds the same adjstate.framerate value as ni_framerate but has a different label and
		// display format. setMuiDisable decides which of the two flp_framerate shows.
		ni_trigerate = new MuiNumInput( this, phr, "Min. Retrigger Period", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq( 0.005,
				 15.0 ),
				new MoiStrDblFreq( 102, 3, MuiStyle.intWidth,
					786528, 32, 262144 ),
					new MoiIncDecDbl( 1.0, 1.0, 5, 4 ),
				MuiStyle.intWidth,
				-1069481952 );
		ni_trigerate.setTip( phr, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored." );
	
		
		// The chosen depth drives widgetsToCameraAndFormat. Anything above 8 stores two bytes per
		// pixel; 8 stores one.
		lst_bits = new MuiListInput( this, new RefIntVar(adjstate.bits), phr,
			"Bit Depth", MuiStyle.intWidth, true, 32 );
		lst_bits.addItem( phr, "8 Bits", 8 );
		lst_bits.addItem( phr, "10 Bits", 10 );
		lst_bits.fixVar();
		lst_bits.setTip( phr, "Capture 10 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead." );
	
		
		btn_std = new MuiStdBtn( this, 4194816, 64 );
	

		// color submodels get white balance and Bayer widgets
		if (submodel == 4871
			|| submodel == 4886
			|| submodel == 4873
			|| submodel == 4880
			|| submodel == 4872
			|| submodel == 4869
			|| submodel == 4870
			|| submodel == 4877)
		{
			// Starts from this unit's kept white-balance parameters; dispose saves a copy of the
			// panel's parameters back to keeper.wbparm.
			super.pan_whitebalance2 = new WhiteBalance2Panel( null, pxlib, vimobj,
				capter, keeper.wbparm[getUnitID()],
				513 );
			addBayerSharpenWidget(phr);
			
			addBayerAlgWidget(phr);
			

			addOrientWidget(phr,false);
		}
		else
		{
			addOrientWidget(phr, true);
		}

		// Keys 102 and 116 are the values setMuiDisable passes to setFlip to pick the rate widget
		// or the retrigger widget.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip( 102, ni_framerate );
		flp_framerate.addFlip( 116, ni_trigerate );
	
		// Loads the new widget values into adjstate before setMuiDisable uses triginput and
		// trigmode to decide which widgets are active. This runs before card and card0 exist.
		getMuiInput(null);
		setMuiDisable( super.camstate );

		// Trigger box, top to bottom: exposure, the rate flip, trigger input, then trigger mode
		// with extra vertical inset.
		box_trig = new MuiBoxN( phr, "Trigger", new GridBagLayout(),
				3407872 );
		AwtX.gridBagAdd( box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_exposure );
		AwtX.gridBagAdd( box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				flp_framerate );
		AwtX.gridBagAdd( box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_triginput );
		AwtX.gridBagAdd( box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				dox_trigmode, MuiStyle.getScaledVerticalInsets(50) );

		
		MuiBoxN box_res = new MuiBoxN( phr, "Resolution", new GridBagLayout(),
				3407872 );
		AwtX.gridBagAdd( box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_bits );
		// Each optional widget is added only if it is non-null, because which ones exist depends
		// on the submodel branch above.
		if (ni_sharpen != null)
		{
			AwtX.gridBagAdd( box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
					ni_sharpen );
		}
		if (this.lst_bayeralg != null)
		{
			AwtX.gridBagAdd( box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
					lst_bayeralg );
		}
		if (this.lst_orient != null)
		{
			AwtX.gridBagAdd( box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
					lst_orient );
		}
		
		
		AwtX.gridBagAdd( box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, this.btn_aoiall,
			MuiStyle.getScaledVerticalInsets() );
		AwtX.gridBagAdd( box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, this.btn_aoisub );
	
		// The tab names "Trig" and "Capt" used here are the ones setMuiDisable selects when a
		// trigger widget becomes active.
		card0 = new MuiCard( 393216 );
		card0.addCard( phr, "Buf", "Capt Buf", box_bufs );
		card0.addCard( phr, "Res", "Capt Res", box_res );
		card0.addCard( phr, "Trig", "Capt Trig", box_trig );

		
		card = new MuiCard( 1310720 );
		card.addCard( phr, "Capt", new MuiBox1( phr, "Capture", new MuiBorderPanel( null, null, card0, null, box_live ) ) );
		card.addCard( phr, "Preset", super.pan_saved );
		// The Color tab appears only when the white-balance panel was created above.
		if (super.pan_whitebalance2 != null)
		{
			card.addCard( phr, "Color", new MuiBox1( phr, 
					"Color & White Balance", super.pan_whitebalance2 ) );
		}

		super.swingSetLayout( new BorderLayout() );
		
		// The title is the board name when there is no vimobj; otherwise it is the model name of
		// the configured model for vimobj's unit.
		super.swingAdd( BorderLayout.CENTER, new MuiBox1( vimobj == null
				? pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(
				vimobj.getUnitID()), true), card ) );
		super.swingAdd( BorderLayout.EAST, new MuiBox1( camtitle,
				new MuiBorderPanel( null, pan_camctrl, null, null,
						new MuiBox1( btn_std, 3407872 ) ) ) );

		pack();
		setDefaultLocation();
		setVisible(true);

		// Hooks are installed here only when option bit 0x40 is clear.
		if ((options & 0x40) == 0)
		{
			super.setHooks();
		}
	}

	
	/**
	 * Passes the call on to the superclass in every case.
	 */
	protected void setHooks()
	{
		if ((super._options & 0x40) != 0)
		{
		}
		super.setHooks();		
	}

	/**
	 * Order matters. Camera state is read from pan_camctrl before that panel is disposed, and
	 * adjstate is cloned so later edits to this object cannot reach the keeper. Then the
	 * white-balance parameters are copied, and the superclass is released last.
	 */
	public void dispose()
	{
		if (pan_camctrl != null)
		{
			// If getCameraState returns something other than UniqUP600Settings, the cast fails and
			// the keeper keeps its earlier camera state.
			try { keeper.camstate[getUnitID()] = (UniqUP600Settings)
							pan_camctrl.getCameraState(); }
			catch (ClassCastException e) {;}
			keeper.adjstate[getUnitID()] = (PIXCIDXXUniqUP600State)
					adjstate.clone();
		}
		if (pan_camctrl != null)
		{
			pan_camctrl.dispose();
		}
		if (pan_whitebalance2 != null)
		{
			keeper.wbparm[getUnitID()] =
				pan_whitebalance2.getParmsCopy();
		}
		super.dispose();
	}

	
	/**
	 * Static, so the panel type can be asked without creating a window.
	 */
	public static int getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}

	/**
	 * Delegates to snapParameters, naming box_trig as the source of the trigger settings.
	 */
	protected void snapExsyncParameters(
				RefString ret,
				Object[] args )
	{
		snapParameters( ret, args, box_trig );
	}
	
	/**
	 * Copies the current widget values into adjstate, then lets the superclass do the same for its
	 * own widgets. src is the widget that changed, or null to read them all.
	 */
	void getMuiInput( Object src )
	{
		adjstate.bits = lst_bits.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		// Both rate widgets write adjstate.framerate. When src is null, the retrigger widget is
		// read last and its value wins.
		if (src == null || src == ni_framerate)
		{
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		}
		if (src == null || src == ni_trigerate)
		{
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		}
		
		super.getMuiInput(src);
	}
	
	/**
	 * The reverse of getMuiInput: pushes adjstate into the widgets. Both rate widgets receive the
	 * same framerate value, so whichever one is shown is current.
	 */
	void setMuiInput()
	{
		lst_bits.updateVar( adjstate.bits );
		ni_exposure.updateVar( adjstate.exposure );
		ni_framerate.updateVar( adjstate.framerate );
		ni_trigerate.updateVar( adjstate.framerate );
		lst_triginput.updateVar( adjstate.triginput );
		dox_trigmode.updateVar( adjstate.trigmode );
		super.setMuiInput();
	}
	
	/**
	 * Rebuilds the widget ranges from the current linetime and maxframerate, which
	 * cameraToFormatAndWidgets may have changed. It then clamps the stored values into those
	 * ranges before the superclass runs.
	 */
	void setMuiConstraints(
				CameraState cams,
				Kpxvidstate vids )
	{
		UniqUP600Settings uups = (UniqUP600Settings) cams;
		double pmin =  1 * adjstate.linetime * 1000.0;
		double pmax =  Math.pow(2,16)*Math.pow(2,7)*adjstate.linetime*1000.0; 
		double qmin =  0.005;
		double qmax =  adjstate.maxframerate;
	
		ni_exposure.setConstraintsAndFix( new MoiConstraintDblTime( pmin, pmax ) );
		ni_framerate.setConstraintsAndFix( new MoiConstraintDblFreq( qmin, qmax ) );
		ni_trigerate.setConstraintsAndFix( new MoiConstraintDblFreq( qmin, qmax ) );
		// Example: with maxframerate 60, a stored framerate of 100 becomes 60 and one of 0.001
		// becomes 0.005. Exposure is clamped the same way to between one line and 2^23 lines.
		adjstate.exposure = Math.min( pmax,
			Math.max( pmin, adjstate.exposure ) );
		adjstate.framerate = Math.min( qmax,
			Math.max( qmin, adjstate.framerate ) );
		super.setMuiConstraints( cams, vids );
	}
	
	/**
	 * Sets which trigger widgets are active. All trigger controls need asyncMode except the
	 * retrigger widget, which depends only on the trigger input being an edge.
	 */
	void setMuiDisable(
				CameraState cams,
				Kpxvidstate vids )
	{
		UniqUP600Settings uups = (UniqUP600Settings) cams;
		// Activity before the update is recorded, so that only a widget turning from inactive to
		// active brings the trigger tab forward.
		boolean was_trigmode = dox_trigmode.getActive();
		boolean was_triginput = lst_triginput.getActive();
		boolean was_framerate = ni_framerate.getActive();
		boolean was_exposure = ni_exposure.getActive();
		boolean was_trigerate = ni_trigerate.getActive();
		
		dox_trigmode.setActive( uups.asyncMode, 0 );
		lst_triginput.setActive( uups.asyncMode, 0 );
		// The rate widget is active only for free-running pulses: async, input None, mode
		// Continuous.
		ni_framerate.setActive( uups.asyncMode
				&& adjstate.triginput == 'n' && adjstate.trigmode == 'c', 0 );
		// Exposure is editable only at shutter 15 in async mode. This matches setexp, where
		// shutter 15 takes the exposure from the register counts instead of a table.
		ni_exposure.setActive( uups.shutter == 15 && uups.asyncMode, 0 );
		ni_trigerate.setActive(
					adjstate.triginput == '+'
					|| adjstate.triginput == '-', 0 );
		// Example: triginput '+' or '-' shows key 116 (retrigger period); 'n' or 'b' shows key 102
		// (frame rate).
		flp_framerate.setFlip(
				adjstate.triginput != '+' && adjstate.triginput != '-'
				? 102 : 116 );
		// bring the trigger tab forward when a trigger widget becomes active
		if ((!was_trigmode && dox_trigmode.getActive())
			|| (!was_triginput && lst_triginput.getActive())
			|| (!was_framerate && ni_framerate.getActive())
			|| (!was_exposure && ni_exposure.getActive())
			|| (!was_trigerate && ni_trigerate.getActive()))
		{
			// An IllegalArgumentException from setCard is ignored, leaving the tabs as they were.
			try {
				if (card != null && card0 != null)
				{
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			}
			
			catch (IllegalArgumentException e) {;}
		}
		super.setMuiDisable( cams, vids );
	}

	/**
	 * Reads the current format back into adjstate. setexp first recovers frame rate and exposure,
	 * then the trigger bits choose triginput and trigmode, framemode refreshes field periodicity,
	 * and the bit depth comes from pixbits.
	 */
	void formatToCameraAndWidgets(
				CameraState cams,
				Kpxvidstate vids )
	{
		final UniqUP600Settings uups = (UniqUP600Settings) cams;
		setexp (cams, vids);
		// The mask keeps bits 0, 1 and 4, and all eight possible values are handled. Example: 0x13
		// (19) gives falling edge with single shot, 0x3 gives rising edge, 0x2 gives None with
		// continuous, and 0 gives the Snap button. This mirrors the encoding in
		// widgetsToCameraAndFormat.
		switch (vids.xcdxxformat.PRINC & 0x13)
		{
			case 0:
			case 16:
				adjstate.triginput = 'b';
				adjstate.trigmode = 's';
				break;
			case 1:
			case 3:
				adjstate.triginput = '+';
				adjstate.trigmode = 's';
				break;
			case 2:
			case 18:
				adjstate.triginput = 'n'; 
				adjstate.trigmode = 'c';
				break;
			case 17:
			case 19:
				adjstate.triginput = '-';
				adjstate.trigmode = 's';
				break;
		}
		
		framemode (vids);
		// widgetsToCameraAndFormat writes the same depth to pixbits[0][0][0] and [0][0][1], so
		// either entry can be read back.
		adjstate.bits = vids.vidformat.dat.pixbits[0][0][1];
		super.formatToCameraAndWidgets( cams, vids );
	}

	/**
	 * Applies the camera settings to the format. It fixes trigger choices when async is off, sets
	 * per-submodel geometry and limits, then recomputes exposure, register counts and field
	 * periodicity in that order.
	 */
	void cameraToFormatAndWidgets(
				CameraState cams,
				Kpxvidstate vids2 )
	{
		final UniqUP600Settings uups = (UniqUP600Settings) cams;
		
		// Without asyncMode, trigger input and mode are forced to None and single shot. Bits 0, 1
		// and the 0x800 bit that ratecalc sets for async mode are cleared.
		if (!uups.asyncMode)
		{
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			vids2.xcdxxformat.PRINC &= ~0x803;
		}
		vids2.vidformat.pixelwidth[0] = vids2.vidformat.pixelheight[0] = 1;
		vids2.vidformat.pixelwidth[1] = vids2.vidformat.pixelheight[1] = 1;

	
		// Submodels with no branch below keep their current format geometry and the limits set by
		// the constructor.
		if (submodel == 4865
				|| submodel == 4871
				|| submodel == 4885
				|| submodel == 4886 )
		{
			vids2.vidformat.yviddim[1] = 494;
			vids2.vidformat.is.voffset = 27;
			adjstate.minrnl = 521;	
			
			adjstate.maxframerate = 60;
			
			// doubleSpeed overrides the values just set. For these submodels it lowers the active
			// height from 494 to 252 and doubles maxframerate from 60 to 120.
			if (uups.doubleSpeed)
			{
				vids2.vidformat.yviddim[1] = 252;	
				vids2.vidformat.is.voffset = 5;	
				adjstate.minrnl = 258;	
				adjstate.maxframerate = 120;	
			}
		}
		
		// Example: 4868 with both asyncMode and doubleSpeed ends at yviddim 515, voffset 5, minrnl
		// 521 and maxframerate 30, because the doubleSpeed block runs last and overwrites the
		// async height of 1014.
		if (submodel == 4868
				|| submodel == 4869)
		{
			vids2.vidformat.yviddim[1] = 1030;
			vids2.vidformat.is.voffset = 14;	
			adjstate.minrnl = 1044;
			adjstate.maxframerate = 15;
			if (uups.asyncMode)
			{	
				vids2.vidformat.yviddim[1] = 1014;
			}
			
			if (uups.doubleSpeed)
			{
				vids2.vidformat.yviddim[1] = 515;	
				vids2.vidformat.is.voffset = 5;	 
				adjstate.minrnl = 521;	
				adjstate.maxframerate = 30;	
			}
			
		}
		
		// These submodels change only the active height here. maxframerate and minrnl keep the
		// constructor's values of 110 and 521.
		if (submodel == 4874
							|| submodel == 4873
							|| submodel == 4884
						 || submodel == 4883
						 || submodel == 4882
						 )
		{
			vids2.vidformat.yviddim[1] = 494;	
			if (uups.asyncMode)
			{ 
				vids2.vidformat.yviddim[1] = 491;
			}
			
		}
		
		if (submodel == 4876
						 || submodel == 4881
						 || submodel == 4877
						 || submodel == 4898
						 )
		{
			vids2.vidformat.xviddim[1] = 1024;
			vids2.vidformat.yviddim[1] = 1024;
			
			vids2.vidformat.is.hoffset = 121;
			vids2.vidformat.is.voffset = 10;

			adjstate.minrnl = 50;	
			
			adjstate.maxframerate = 30;	
			
			// linetime is reset to the constructor value on every call. Without this, the
			// different linetime set by the 4881 doubleSpeed branch would remain after doubleSpeed
			// is switched off.
			adjstate.linetime = 3.183902190524707e-05;

			if (uups.doubleSpeed
				&& (submodel != 4881))
			{
				vids2.vidformat.xviddim[1] = 532;	
				vids2.vidformat.yviddim[1] = 515;	
				vids2.vidformat.is.hoffset = 204;	
				vids2.vidformat.is.voffset = 6;	
				adjstate.minrnl = 50;	
				adjstate.maxframerate = 50;	
				adjstate.linetime = 3.183902190524707e-05;	
			}
			// This branch and the one above cannot both run: the first excludes 4881 and this one
			// requires it. Here pixelheight[0] becomes 2, replacing the 1 set earlier.
			if (uups.doubleSpeed
					 && (submodel == 4881))
					{
						vids2.vidformat.xviddim[1] = 1024;	
						vids2.vidformat.yviddim[1] = 513;	
						vids2.vidformat.pixelheight[0] = 2;
						vids2.vidformat.is.hoffset = 368;	
						vids2.vidformat.is.voffset = 0;	
						adjstate.minrnl = 50;	
						adjstate.maxframerate = 50;	
						adjstate.linetime = 3.8200015280006115e-05;	
					}
		}
		
		// setexp must run before ratecalc so the counts are rebuilt from the recovered exposure
		// and rate under the linetime and minrnl chosen above.
		setexp (cams, vids2);
		ratecalc (cams, vids2);
		
		framemode (vids2);
		super.cameraToFormatAndWidgets( cams, vids2 );
	}
	
	/**
	 * Turns the widget choices into format fields. It sets pixel storage from the bit depth,
	 * rebuilds the PRINC trigger bits after settling conflicting trigger choices, then recomputes
	 * the register counts and field periodicity.
	 */
	void widgetsToCameraAndFormat(
				CameraState cams,
				Kpxvidstate vids,
				Object src )
	{
		UniqUP600Settings uups = (UniqUP600Settings) cams;
		vids.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
		vids.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
		if (adjstate.bits > 8)
		{
			vids.vidformat.dat.pixmems[0] = 2;
			vids.vidformat.xviddim[3] = 2;
			vids.vidformat.xdatdim[3] = 2;
		}
		else 
		{
			vids.vidformat.dat.pixmems[0] = 1;
			vids.vidformat.xviddim[3] = 4;	
			vids.vidformat.xdatdim[3] = 4;
		}

		// Keeps only bit 5 of PRINC and zeroes prin, so every trigger and scale bit is rebuilt
		// from adjstate below.
		vids.xcdxxformat.PRINC &= 0x20;	
		vids.xcdxxformat.prin = 0;
	
		// Single shot with no trigger input cannot fire. If the user just set the input to None,
		// the mode becomes Continuous; for any other change the input becomes the Snap button.
		if (adjstate.trigmode == 's' && adjstate.triginput == 'n')
		{
			if (src == lst_triginput)
			{
				adjstate.trigmode = 'c';
			}
			else adjstate.triginput = 'b';
		}
		if (adjstate.trigmode == 'c')
		{
			vids.xcdxxformat.PRINC |= 2;
		}
		// A new exposure asks for the highest rate, and ratecalc then lowers it to what fits.
		// Example: maxframerate 60, linetime 3.176e-05 s, exposure 1 ms gives about 31.5 exposure
		// lines, and the readout count is raised to minrnl 521. The rate becomes
		// 1/(3.176e-05*552.5), about 57.0.
		if (src == ni_exposure)
		{
			adjstate.framerate = adjstate.maxframerate;
		}
		// Choosing any trigger input other than None forces single shot. Choosing continuous
		// forces the input to None. Only the widget named by src takes precedence.
		if (src == lst_triginput
			&& super.pxlib != null
			&& !(adjstate.triginput == 'n'))
		{
			adjstate.trigmode = 's'; 
		}

		if (src == dox_trigmode
			&& super.pxlib != null
			&& adjstate.trigmode == 'c')
		{
			adjstate.triginput = 'n';	
		}
		
		// The resulting bits are: 'n' with Continuous gives 2, 'b' gives 0, '+' gives 3 and '-'
		// gives 0x13. These are the values formatToCameraAndWidgets decodes.
		switch (adjstate.triginput)
		{
			case 'n':
				vids.xcdxxformat.PRINC &= ~1;
				break;
			case 'b':
				vids.xcdxxformat.PRINC &= ~1;
				vids.xcdxxformat.PRINC &= ~2;
				break;
			case '+':
				vids.xcdxxformat.PRINC |= 2;
				vids.xcdxxformat.PRINC |= 1;
				vids.xcdxxformat.PRINC &= ~0x10;
				break;
			case '-':
				vids.xcdxxformat.PRINC |= 2;
				vids.xcdxxformat.PRINC |= 1;
				vids.xcdxxformat.PRINC |= 0x10;
		}
	
		ratecalc (cams, vids);
		
		framemode (vids);
		super.widgetsToCameraAndFormat( cams, vids, src );
	}

	
	/**
	 * Converts exposure (ms) and framerate into 16-bit line counts in exsync and prin, plus a
	 * halving bit (bit 6) and a 3-bit scale count (bits 7 to 9) in PRINC. framerate is then
	 * rewritten to the rate those counts actually give. setexp performs the inverse.
	 */
	private void ratecalc(CameraState cams, Kpxvidstate vids)
	{
		UniqUP600Settings uups = (UniqUP600Settings) cams;
		
		// Clears the scale and halving bits and the count registers before they are rewritten, so
		// values left from an earlier call cannot be ORed into the new ones.
		vids.xcdxxformat.PRINC &= ~0x3c0; 
		vids.xcdxxformat.prin &= ~0xffff;
		vids.xcdxxformat.EXSYNC &= ~0;
		vids.xcdxxformat.exsync &= ~0xffff;
	
		double period, exposure_lines;
		double exsync_lines = 1.0;
		double rnl_lines = 1.0;
		int exp_FCNT = 0;
		int bh = 0;
	
		// Only async mode sets bit 0x800 and computes counts. Otherwise both counts stay 1 and
		// framerate is left as it was.
		if (uups.asyncMode)
		{
			vids.xcdxxformat.PRINC |= 0x800;	
			period = adjstate.linetime;
			// exposure_lines starts out as the exposure in seconds and becomes a line count after
			// dividing by period. Exposure is never shorter than two lines. Example: 1 ms at
			// linetime 3.176e-05 gives about 31.5 lines.
			exposure_lines = adjstate.exposure/1000.0;
			exsync_lines = Math.max( 2 * adjstate.linetime, exposure_lines )
				/ period;
			// The readout count is the frame period in lines minus the exposure lines, but never
			// less than minrnl. Example: at 30 per second, 1049.5 - 31.5 = 1018 lines, and the
			// rate recomputes to 30.
			rnl_lines = 1.0 / (period * adjstate.framerate);
			rnl_lines = Math.max( rnl_lines - exsync_lines, adjstate.minrnl );
			adjstate.framerate = 1.0 / (period * (rnl_lines + exsync_lines));
		
			// scale the line counts down until they fit the 16 bit registers
			if (((int) exsync_lines > 65535) | ((int) rnl_lines > 65535))
			{
				bh = 1;
				exsync_lines /= 2;
				rnl_lines /= 2;
			}
			while ((exp_FCNT <= 7) && (((int) exsync_lines > 65535)
				| ((int) rnl_lines > 65535)))
			{
				exsync_lines /= 2;
				rnl_lines /= 2;
				exp_FCNT++;
			}
			// If eight loop halvings are still not enough, the scale count is capped at 7 and both
			// counts saturate at 65535.
			if ( exp_FCNT >= 8 )
			{
				exp_FCNT = 7;
				exsync_lines = Math.min(exsync_lines, 65535.0);
				rnl_lines = Math.min(rnl_lines, 65535.0);
			}
		}
		
		// A count of at least 1 is kept even outside async mode.
		rnl_lines = Math.max( rnl_lines, 1.0 );
		exsync_lines = Math.max( exsync_lines, 1.0 );
		
		// Counts up to 65535 wrap to negative shorts; setexp masks them with 0xffff to read them
		// back unsigned.
		vids.xcdxxformat.exsync = (short) IntX.round( exsync_lines );
		vids.xcdxxformat.prin = (short) IntX.round( rnl_lines );
		vids.xcdxxformat.PRINC |= (exp_FCNT << 7);
		vids.xcdxxformat.PRINC |= (bh << 6);
		vids.vidformat.is.framerate = IntX.doubleToRatio(
				adjstate.framerate, 1 << 30, 0);
	}
	
	/**
	 * Recovers frame rate and exposure (ms) from the format and camera settings. In async mode the
	 * rate comes from the register counts, and exposure comes from the submodel's shutter table,
	 * or from the counts at shutter 15. Without async mode only the tables are used and framerate
	 * is left unchanged.
	 */
	private void setexp(CameraState cams, Kpxvidstate vids)
	{
		UniqUP600Settings uups = (UniqUP600Settings) cams;
		double period, fcnt, bh, exsync_count, rnl_count, exsync, rnlsync;

		if (uups.asyncMode)	
		{
			period = adjstate.linetime;	
			exsync_count = vids.xcdxxformat.exsync & 0xffff;
			rnl_count = vids.xcdxxformat.prin & 0xffff;
			fcnt = ((vids.xcdxxformat.PRINC & 0x380) >> 7);
			bh = ((vids.xcdxxformat.PRINC & 0x40) >> 6);
			// Each count times the line period, scaled by 2^fcnt, plus one more doubling when bh
			// is set. This undoes the halvings done by ratecalc.
			exsync = exsync_count * period * Math.pow(2, fcnt);
			rnlsync = rnl_count * period * Math.pow( 2, fcnt );
			if ( bh == 1 )	
			{
				exsync = exsync_count * period * Math.pow( 2, fcnt + 1 );
				rnlsync = rnl_count * period * Math.pow( 2, fcnt + 1 );
			}
			adjstate.framerate = 1.0 / (exsync + rnlsync);
			// This value remains only when shutter is outside 0 to 15, because every submodel the
			// constructor accepts has a table below.
			adjstate.exposure = 66.66666666666667;
			
			// exposure in milliseconds for each shutter setting
			if (submodel == 4865
				|| submodel == 4871
				|| submodel == 4885
				|| submodel == 4886 )
			{
				if (!uups.doubleSpeed)
				{
					switch (uups.shutter)
					{
						case 0: adjstate.exposure = 16.666666666666668; break;
						case 1: adjstate.exposure = 4.0; break;
						case 2: adjstate.exposure = 2.0; break;
						case 3: adjstate.exposure = 1.0; break;
						case 4: adjstate.exposure = 0.5; break;
						case 5: adjstate.exposure = 0.25; break;
						case 6: adjstate.exposure = 0.2; break;
						case 7: adjstate.exposure = 0.16666666666666666; break;
						case 8: adjstate.exposure = 0.125; break;
						case 9: adjstate.exposure = 0.1; break;
						case 10: adjstate.exposure = 0.08333333333333333; break;
						case 11: adjstate.exposure = 0.06666666666666667; break;
						case 12: adjstate.exposure = 0.05; break;
						case 13: adjstate.exposure = 0.03225806451612903; break;
						case 14: adjstate.exposure = 0.016129032258064516; break;
						// Shutter 15 is the externally controlled exposure: the exposure register
						// count converted from seconds to milliseconds.
						case 15: adjstate.exposure = exsync * 1000.0; break;
					}
				}
				else 	 
				{
					switch (uups.shutter)
					{
						case 0: adjstate.exposure = 8.333333333333334; break;
						case 1: adjstate.exposure = 4.0; break;
						case 2: adjstate.exposure = 2.0; break;
						case 3: adjstate.exposure = 1.0; break;
						case 4: adjstate.exposure = 0.5; break;
						case 5: adjstate.exposure = 0.25; break;
						case 6: adjstate.exposure = 0.2; break;
						case 7: adjstate.exposure = 0.16666666666666666; break;
						case 8: adjstate.exposure = 0.125; break;
						case 9: adjstate.exposure = 0.1; break;
						case 10: adjstate.exposure = 0.08333333333333333; break;
						case 11: adjstate.exposure = 0.06666666666666667; break;
						case 12: adjstate.exposure = 0.05; break;
						case 13: adjstate.exposure = 0.03225806451612903; break;
						case 14: adjstate.exposure = 0.016129032258064516; break;
						case 15: adjstate.exposure = exsync * 1000.0; break;
					}
				}
			}
		
			if (submodel == 4874
					 || submodel == 4873
					 || submodel == 4884
					 || submodel == 4883
					 || submodel == 4882)
			{
			 	switch (uups.shutter)
				{
					// Shutter 0 is one full frame period at maxframerate. Example: 1000/110 is
					// about 9.09 ms for these submodels.
					case 0: adjstate.exposure = 1000.0 / adjstate.maxframerate; break;
					case 1: adjstate.exposure = 4.0; break;
					case 2: adjstate.exposure = 2.0; break;
					case 3: adjstate.exposure = 1.0; break;
					case 4: adjstate.exposure = 0.5; break;
					case 5: adjstate.exposure = 0.25; break;
					case 6: adjstate.exposure = 0.2; break;
					case 7: adjstate.exposure = 0.16666666666666666; break;
					case 8: adjstate.exposure = 0.125; break;
					case 9: adjstate.exposure = 0.1; break;
					case 10: adjstate.exposure = 0.08333333333333333; break;
					case 11: adjstate.exposure = 0.06666666666666667; break;
					case 12: adjstate.exposure = 0.05; break;
					case 13: adjstate.exposure = 0.03225806451612903; break;
					case 14: adjstate.exposure = 0.016129032258064516; break;
					case 15: adjstate.exposure = exsync * 1000.0; break;
				}
			}
			
			if (submodel == 4866
				 || submodel == 4880)
			{
			  	switch (uups.shutter)
				{
					case 0: adjstate.exposure = 1000.0 / adjstate.maxframerate; break;
					case 1: adjstate.exposure = 4.0; break;
					case 2: adjstate.exposure = 2.0; break;
					case 3: adjstate.exposure = 1.0; break;
					case 4: adjstate.exposure = 0.6666666666666666; break;
					case 5: adjstate.exposure = 0.5; break;
					case 6: adjstate.exposure = 0.25; break;
					case 7: adjstate.exposure = 0.2; break;
					case 8: adjstate.exposure = 0.1111111111111111; break;
					case 9: adjstate.exposure = 0.08333333333333333; break;
					case 10: adjstate.exposure = 0.07142857142857142; break;
					case 11: adjstate.exposure = 0.05555555555555555; break;
					case 12: adjstate.exposure = 0.041666666666666664; break;
					case 13: adjstate.exposure = 0.02857142857142857; break;
					case 14: adjstate.exposure = 0.014084507042253521; break;
					case 15: adjstate.exposure = exsync * 1000.0; break;
				}
			}
			if (submodel == 4867
					 || submodel == 4872
					 || submodel == 4868
					 || submodel == 4869
					 || submodel == 4875
					 || submodel == 4870)
			{
				switch (uups.shutter)
				{
					case 0: adjstate.exposure = 1000.0 / adjstate.maxframerate; break;
					case 1: adjstate.exposure = 2.0; break;
					case 2: adjstate.exposure = 1.3333333333333333; break;
					case 3: adjstate.exposure = 1.0; break;
					case 4: adjstate.exposure = 0.5; break;
					case 5: adjstate.exposure = 0.3333333333333333; break;
					case 6: adjstate.exposure = 0.2857142857142857; break;
					case 7: adjstate.exposure = 0.25; break;
					case 8: adjstate.exposure = 0.2222222222222222; break;
					case 9: adjstate.exposure = 0.2; break;
					case 10: adjstate.exposure = 0.16666666666666666; break;
					case 11: adjstate.exposure = 0.13333333333333333; break;
					case 12: adjstate.exposure = 0.1; break;
					case 13: adjstate.exposure = 0.06666666666666667; break;
					case 14: adjstate.exposure = 0.03225806451612903; break;
					case 15: adjstate.exposure = exsync * 1000.0; break;
				}
			}
			if (submodel == 4878
					 || submodel == 4879)
			{
			 	switch (uups.shutter)
				{
					case 0: adjstate.exposure = 1000.0 / adjstate.maxframerate; break;
					case 1: adjstate.exposure = 8.474576271186441; break;
					case 2: adjstate.exposure = 4.0; break;
					case 3: adjstate.exposure = 2.0; break;
					case 4: adjstate.exposure = 1.0; break;
					case 5: adjstate.exposure = 0.5; break;
					case 6: adjstate.exposure = 0.25; break;
					case 7: adjstate.exposure = 0.16666666666666666; break;
					case 8: adjstate.exposure = 0.125; break;
					case 9: adjstate.exposure = 0.1; break;
					case 10: adjstate.exposure = 0.08333333333333333; break;
					case 11: adjstate.exposure = 0.06666666666666667; break;
					case 12: adjstate.exposure = 0.05; break;
					case 13: adjstate.exposure = 0.03225806451612903; break;
					case 14: adjstate.exposure = 0.016129032258064516; break;
					case 15: adjstate.exposure = exsync * 1000.0; break;
				}
			}
			if (submodel == 4876
					 || submodel == 4881
					 || submodel == 4877
					 || submodel == 4898)
			{
				switch (uups.shutter)
				{
					case 0: adjstate.exposure = 33.333333333333336; break;
					case 1: adjstate.exposure = 8.333333333333334; break;
					case 2: adjstate.exposure = 4.166666666666667; break;
					case 3: adjstate.exposure = 2.0; break;
					case 4: adjstate.exposure = 1.0; break;
					case 5: adjstate.exposure = 0.5; break;
					case 6: adjstate.exposure = 0.25; break;
					case 7: adjstate.exposure = 0.16666666666666666; break;
					case 8: adjstate.exposure = 0.125; break;
					case 9: adjstate.exposure = 0.1; break;
					case 10: adjstate.exposure = 0.08333333333333333; break;
					case 11: adjstate.exposure = 0.06666666666666667; break;
					case 12: adjstate.exposure = 0.05; break;
					case 13: adjstate.exposure = 0.03225806451612903; break;
					case 14: adjstate.exposure = 0.016129032258064516; break;
					case 15: adjstate.exposure = exsync * 1000.0; break;
				}
			}
		} 
		else 
		{
			if (submodel == 4865
				|| submodel == 4871
				|| submodel == 4885
				|| submodel == 4886 )
			{
				if (!uups.doubleSpeed)
				{
					switch (uups.shutter)
					{
						case 0: adjstate.exposure = 16.666666666666668; break;
						case 1: adjstate.exposure = 8.0; break;
						case 2: adjstate.exposure = 4.0; break;
						case 3: adjstate.exposure = 2.0; break;
						case 4: adjstate.exposure = 1.0; break;
						case 5: adjstate.exposure = 0.5; break;
						case 6: adjstate.exposure = 0.25; break;
						case 7: adjstate.exposure = 0.2; break;
						case 8: adjstate.exposure = 0.16666666666666666; break;
						case 9: adjstate.exposure = 0.125; break;
						case 10: adjstate.exposure = 0.1; break;
						case 11: adjstate.exposure = 0.08; break;
						case 12: adjstate.exposure = 0.06666666666666667; break;
						case 13: adjstate.exposure = 0.05; break;
						case 14: adjstate.exposure = 0.03225806451612903; break;
						case 15: adjstate.exposure = 0.016129032258064516; break;
					}
				}
				else	
				{
					switch (uups.shutter)
					{
						case 0: adjstate.exposure = 8.333333333333334; break;
						case 1: adjstate.exposure = 4.0; break;
						case 2: adjstate.exposure = 2.0; break;
						case 3: adjstate.exposure = 1.0; break;
						case 4: adjstate.exposure = 0.5; break;
						case 5: adjstate.exposure = 0.25; break;
						case 6: adjstate.exposure = 0.2; break;
						case 7: adjstate.exposure = 0.16666666666666666; break;
						case 8: adjstate.exposure = 0.125; break;
						case 9: adjstate.exposure = 0.1111111111111111; break;
						case 10: adjstate.exposure = 0.1; break;
						case 11: adjstate.exposure = 0.08; break;
						case 12: adjstate.exposure = 0.06666666666666667; break;
						case 13: adjstate.exposure = 0.05; break;
						case 14: adjstate.exposure = 0.03225806451612903; break;
						case 15: adjstate.exposure = 0.016129032258064516; break;
					}
				}
			}
	
			if (submodel == 4874
					 || submodel == 4873
					 || submodel == 4884
					 || submodel == 4883
					 || submodel == 4882)
			{
				switch (uups.shutter)
				{
					case 0: adjstate.exposure = 1000.0 / adjstate.maxframerate; break;
					case 1: adjstate.exposure = 8.0; break;
					case 2: adjstate.exposure = 4.0; break;
					case 3: adjstate.exposure = 2.0; break;
					case 4: adjstate.exposure = 1.0; break;
					case 5: adjstate.exposure = 0.5; break;
					case 6: adjstate.exposure = 0.25; break;
					case 7: adjstate.exposure = 0.2; break;
					case 8: adjstate.exposure = 0.16666666666666666; break;
					case 9: adjstate.exposure = 0.125; break;
					case 10: adjstate.exposure = 0.1; break;
					case 11: adjstate.exposure = 0.08; break;
					case 12: adjstate.exposure = 0.06666666666666667; break;
					case 13: adjstate.exposure = 0.05; break;
					case 14: adjstate.exposure = 0.03225806451612903; break;
					case 15: adjstate.exposure = 0.016129032258064516; break;
				}
			}
			if (submodel == 4866
					 || submodel == 4880)
			{
				switch (uups.shutter)
				{
					case 0: adjstate.exposure = 1000.0 / adjstate.maxframerate; break;
					case 1: adjstate.exposure = 8.333333333333334; break;
					case 2: adjstate.exposure = 4.0; break;
					case 3: adjstate.exposure = 2.0; break;
					case 4: adjstate.exposure = 1.0; break;
					case 5: adjstate.exposure = 0.6666666666666666; break;
					case 6: adjstate.exposure = 0.5; break;
					case 7: adjstate.exposure = 0.25; break;
					case 8: adjstate.exposure = 0.2; break;
					case 9: adjstate.exposure = 0.1111111111111111; break;
					case 10: adjstate.exposure = 0.08333333333333333; break;
					case 11: adjstate.exposure = 0.07142857142857142; break;
					case 12: adjstate.exposure = 0.05555555555555555; break;
					case 13: adjstate.exposure = 0.041666666666666664; break;
					case 14: adjstate.exposure = 0.02857142857142857; break;
					case 15: adjstate.exposure = 0.014084507042253521; break;
				}
			}
			if (submodel == 4867
					 || submodel == 4872
					 || submodel == 4868
					 || submodel == 4869
					 || submodel == 4875
					 || submodel == 4870)
			{
				switch (uups.shutter)
				{
					case 0: adjstate.exposure = 1000.0 / adjstate.maxframerate; break;
					case 1: adjstate.exposure = 4.0; break;
					case 2: adjstate.exposure = 2.0; break;
					case 3: adjstate.exposure = 1.3333333333333333; break;
					case 4: adjstate.exposure = 1.0; break;
					case 5: adjstate.exposure = 0.5; break;
					case 6: adjstate.exposure = 0.3333333333333333; break;
					case 7: adjstate.exposure = 0.2857142857142857; break;
					case 8: adjstate.exposure = 0.25; break;
					case 9: adjstate.exposure = 0.2222222222222222; break;
					case 10: adjstate.exposure = 0.2; break;
					case 11: adjstate.exposure = 0.16666666666666666; break;
					case 12: adjstate.exposure = 0.13333333333333333; break;
					case 13: adjstate.exposure = 0.1; break;
					case 14: adjstate.exposure = 0.06666666666666667; break;
					case 15: adjstate.exposure = 0.03225806451612903; break;
				}
			}
			if (submodel == 4878
					 || submodel == 4879)
			{
			 	switch (uups.shutter)
				{
					case 0: adjstate.exposure = 1000.0 / adjstate.maxframerate; break;
					case 1: adjstate.exposure = 16.666666666666668; break;
					case 2: adjstate.exposure = 8.474576271186441; break;
					case 3: adjstate.exposure = 4.0; break;
					case 4: adjstate.exposure = 2.0; break;
					case 5: adjstate.exposure = 1.0; break;
					case 6: adjstate.exposure = 0.5; break;
					case 7: adjstate.exposure = 0.25; break;
					case 8: adjstate.exposure = 0.16666666666666666; break;
					case 9: adjstate.exposure = 0.125; break;
					case 10: adjstate.exposure = 0.1; break;
					case 11: adjstate.exposure = 0.08333333333333333; break;
					case 12: adjstate.exposure = 0.06666666666666667; break;
					case 13: adjstate.exposure = 0.05; break;
					case 14: adjstate.exposure = 0.03225806451612903; break;
					case 15: adjstate.exposure = 0.016129032258064516; break;
				}
			}
			if (submodel == 4876
					 || submodel == 4881
					 || submodel == 4877
					 || submodel == 4898)
			{
				if (!uups.doubleSpeed)
				{
					switch (uups.shutter)
					{
						case 0: adjstate.exposure = 33.333333333333336; break;
						case 1: adjstate.exposure = 16.666666666666668; break;
						case 2: adjstate.exposure = 8.333333333333334; break;
						case 3: adjstate.exposure = 4.166666666666667; break;
						case 4: adjstate.exposure = 2.0; break;
						case 5: adjstate.exposure = 1.0; break;
						case 6: adjstate.exposure = 0.5; break;
						case 7: adjstate.exposure = 0.25; break;
						case 8: adjstate.exposure = 0.16666666666666666; break;
						case 9: adjstate.exposure = 0.125; break;
						case 10: adjstate.exposure = 0.1; break;
						case 11: adjstate.exposure = 0.08333333333333333; break;
						case 12: adjstate.exposure = 0.06666666666666667; break;
						case 13: adjstate.exposure = 0.05; break;
						case 14: adjstate.exposure = 0.03225806451612903; break;
						case 15: adjstate.exposure = 0.016129032258064516; break;
					}
				}
				else
				{
					switch (uups.shutter)
					{
						// With doubleSpeed these submodels use a separate table, starting at 20 ms
						// for shutter 0.
						case 0: adjstate.exposure = 20.0; break;
						case 1: adjstate.exposure = 10.0; break;
						case 2: adjstate.exposure = 7.518796992481203; break;
						case 3: adjstate.exposure = 4.761904761904762; break;
						case 4: adjstate.exposure = 2.5; break;
						case 5: adjstate.exposure = 1.1627906976744187; break;
						case 6: adjstate.exposure = 0.5882352941176471; break;
						case 7: adjstate.exposure = 0.2857142857142857; break;
						case 8: adjstate.exposure = 0.2; break;
						case 9: adjstate.exposure = 0.15384615384615385; break;
						case 10: adjstate.exposure = 0.11494252873563218; break;
						case 11: adjstate.exposure = 0.1; break;
						case 12: adjstate.exposure = 0.07692307692307693; break;
						case 13: adjstate.exposure = 0.058823529411764705; break;
						case 14: adjstate.exposure = 0.038461538461538464; break;
						case 15: adjstate.exposure = 0.019230769230769232; break;
					}
				}
			}
		}
	}
	
	/**
	 * Chooses field periodicity from PRINC and trigmode. An edge or async single-shot setup (bits
	 * 0x801) gives 2, or 8 when Continuous. Async continuous without an edge (0x802) gives 1.
	 * Async with neither bit (0x800) gives 4.
	 */
	private void framemode(Kpxvidstate vids)
	{
		if ((vids.xcdxxformat.PRINC & 0x801) == 0x801
			&& adjstate.trigmode == 'c')
		{
			vids.vidformat.is.fieldperiodicity = (byte) 8;	
		}
		else if ((vids.xcdxxformat.PRINC & 0x801)
				== 0x801
			&& adjstate.trigmode == 's')
		{
			vids.vidformat.is.fieldperiodicity = (byte) 2;	
		}
		else if ((vids.xcdxxformat.PRINC & 0x803)
			== 0x802)
		{
			vids.vidformat.is.fieldperiodicity = (byte) 1;
		}
		
		else if (((vids.xcdxxformat.PRINC & 0x803)
			== 0x800))
		{
			vids.vidformat.is.fieldperiodicity = (byte) 4;
		}
		// Without bit 0x800 the result is always 1, overriding any choice above.
		if ((vids.xcdxxformat.PRINC & 0x800) == (0))
		{
			vids.vidformat.is.fieldperiodicity = (byte) 1;
		}
	}

	/**
	 * Handles widget and dialog events. Closing the info dialog clears dlg_info. Two
	 * standard-button codes open the sketch message or the camera description. Any other input
	 * widget is read into adjstate before the superclass handles the event.
	 */
	public void muiAction( Object knob, Object arg, Object obj )
	{
	
		synchronized (this)
		{
			// The closing dialog reports itself as knob. Clearing dlg_info makes the next info
			// request build a new dialog instead of reshowing a closed one.
			if (knob instanceof MuiDialog
				&& knob == dlg_info)
			{
				dlg_info = null;
				return;
			}
		}
		// A standard-button code not listed in the switch falls through to muiAction1 below.
		if (knob.equals(btn_std) && arg instanceof Integer)
		{
			switch (((Integer) arg).intValue())
			{
				case 512:
					mesgAdjustSketch(); 
					return;
				case 4194304:
					synchronized (this)
					{
						if (dlg_info != null)
						{
							dlg_info.setVisible( true );
						} else
						{
							// The dialog options add 512 when explicit close buttons are
							// configured. The description is built from this submodel's linetime.
							int options = 0x64
								| (XXAP.guiExplicitCloseButton()
								? 512 : 0);
							dlg_info = MuiDialog.makeMuiDialog(
									getMuiWindow(), this,
									camtitle, false, options,
									new MuiScrollPanel( new UniqUPXXXDescription(
									adjstate.linetime )));
						}
					}
					return;
			}
		}
		if (knob instanceof MuiInput)
		{
			// The changed widget is passed as src, so getMuiInput copies only that rate widget
			// into adjstate.framerate.
			getMuiInput( knob );
		}
		super.muiAction1( knob, arg );
	}
	
	
	/**
	 * White-balance panel whose presets match this camera family; it adds option 0x1000 to
	 * whatever the caller passes.
	 */
	class WhiteBalance2Panel
		extends PIXCIDXXWhiteBalance3Panel
	{
		public WhiteBalance2Panel(
					CameraControlPanel ccpan,
					Kpxlib pxlib,
					VideoImageObj vimobj,
					ImageVorkerVideo dispview,
					PIXCIDXXWhiteBalanceParms parms,
					int options )
		{
			super( ccpan, pxlib, vimobj, dispview, parms, options
						| 0x1000 );
		}
		
		
		
		/**
		 * Fills result with the preset for mode index wbmode, and returns false when
		 * indexToTriplet reports -1 for that index. Bayer phase, color-space mode, white-balance
		 * targets and the color matrix are set from the decoded triplet.
		 */
		protected boolean enumModeParms(
					int wbmode,
					PIXCIDXXWhiteBalanceParms.WBC result )
		{
			int modecode = indexToTriplet(wbmode);
			if (modecode == -1)
			{
				return false;
			}
			// The triplet packs three bytes. Example: 0x010302 decodes to depth 1, mono_rgb 3,
			// sensorindex 2.
			int depth = modecode >> 16 & 0xff;
			int mono_rgb = modecode >> 8 & 0xff;
			int sensorindex  = modecode >> 0 & 0xff;
			
			result.vidimage = new Kpxvidimage();
	
			// A sensorindex outside 0 to 4 leaves bp.arg[0] as the new Kpxvidimage has it.
			if ((options & 0x200) == 0)
			{
			switch (sensorindex)
			{
				case 0: 
					result.vidimage.bp.arg[0] = 27;
					break;
				case 1:
					result.vidimage.bp.arg[0] = 51;
					break;
				case 2: 
					result.vidimage.bp.arg[0] = 15;
					break;
				case 3: 
					result.vidimage.bp.arg[0] = 18;
					break;
				case 4: 
					result.vidimage.bp.arg[0] = 0;
					break;
				}
			}
	
			
			result.vidimage.cs.mode = 0;
			
			// Cases come in pairs. Each odd case sets cs.mode to 1 and falls through to the even
			// case below it, which shares the targets and color matrix. The three pairs differ
			// only in bright targets and references. The default case turns white balance off and
			// uses the identity matrix.
			switch (depth * _ncqmodes() + mono_rgb)
			{
				default:
					result.vidimage.cs.mode = 0;
					result.vidimage.cs.order = 1;
					result.vidimage.wb.mode = 0;
					result.vidimage.wb.gamma[0][0] = 600;
					result.saturation = 100;
					setIdentity(result.ccintorgb);
					break;
				case 3: 
					result.vidimage.cs.mode = 1;
				case 2: 
					result.vidimage.cs.order = 1;
					result.vidimage.wb.mode = 3;
					result.vidimage.wb.brighttarget[0][0] = 439;
					result.vidimage.wb.brighttarget[0][1] = 538;
					result.vidimage.wb.brighttarget[0][2] = 471;				
					result.vidimage.wb.gamma[0][0] = 600;
					result.vidimage.wb.brightreference[0][0] = 498;
					result.vidimage.wb.brightreference[0][1] = 574;
					result.vidimage.wb.brightreference[0][2] = 557;
					result.vidimage.wb.darkreference[0][0] = 0;
					result.saturation = 100;
					
					
					// The matrix is filled using indexes 1 to 3 for rows and 1 to 4 for columns;
					// the fourth column is 0.
					result.ccintorgb[1][1] = 1.3198355436325073 ;
					result.ccintorgb[1][2] = 0.33501580357551575 ;
					result.ccintorgb[1][3] = -0.4609500765800476 ;
					result.ccintorgb[1][4] = (double)  0 ;
		
					result.ccintorgb[2][1] = -0.5986432433128357 ;
					result.ccintorgb[2][2] = 2.3194189071655273 ;
					result.ccintorgb[2][3] = -0.9387124180793762 ;
					result.ccintorgb[2][4] = (double)  0 ;
		
					result.ccintorgb[3][1] = 0.24779418110847473 ;
					result.ccintorgb[3][2] = -0.8989814519882202 ;
					result.ccintorgb[3][3] = 1.947884202003479 ;
					result.ccintorgb[3][4] = (double)  0 ;
					break;
				case 5: 
					result.vidimage.cs.mode = 1;
				case 4: 
					result.vidimage.cs.order = 1;
					result.vidimage.wb.mode = 3;
					result.vidimage.wb.brighttarget[0][0] = 416;
					result.vidimage.wb.brighttarget[0][1] = 470;
					result.vidimage.wb.brighttarget[0][2] = 455;
					result.vidimage.wb.gamma[0][0] = 600;
					result.vidimage.wb.brightreference[0][0] = 444;
					result.vidimage.wb.brightreference[0][1] = 536;
					result.vidimage.wb.brightreference[0][2] = 507;
					result.vidimage.wb.darkreference[0][0] = 0;
					result.saturation = 100;
					
					
					result.ccintorgb[1][1] = (1.3198355436325073 ) ;
					result.ccintorgb[1][2] = (0.33501580357551575) ;
					result.ccintorgb[1][3] = (-0.4609500765800476 ) ;
					result.ccintorgb[1][4] = (double) (    0 ) ;
			
					result.ccintorgb[2][1] = (-0.5986432433128357 ) ;
					result.ccintorgb[2][2] = (2.3194189071655273 ) ;
					result.ccintorgb[2][3] = (-0.9387124180793762 ) ;
					result.ccintorgb[2][4] = (double) (  0 ) ;
			
					result.ccintorgb[3][1] = (0.24779418110847473) ;
					result.ccintorgb[3][2] = (-0.8989814519882202 ) ;
					result.ccintorgb[3][3] = (1.947884202003479 ) ;
					result.ccintorgb[3][4] = (double) (  0 ) ;
					break;
				case 7: 
					result.vidimage.cs.mode = 1;
				case 6: 
					result.vidimage.cs.order = 1;
					result.vidimage.wb.mode = 3;
					result.vidimage.wb.brighttarget[0][0] = 244;
					result.vidimage.wb.brighttarget[0][1] = 299;
					result.vidimage.wb.brighttarget[0][2] = 262; 
					result.vidimage.wb.gamma[0][0] = 600;	
					result.vidimage.wb.brightreference[0][0] = 650; 
					result.vidimage.wb.brightreference[0][1] = 511;
					result.vidimage.wb.brightreference[0][2] = 316; 
					result.vidimage.wb.darkreference[0][0] = 0;
					result.saturation = 100;
					
			
					result.ccintorgb[1][1] = (1.3198355436325073 )   ; 
					result.ccintorgb[1][2] = (  0.33501580357551575 )    ;
					result.ccintorgb[1][3] = (   -0.4609500765800476 ) ;
					result.ccintorgb[1][4] = (double) (    0 ) ;
			
					result.ccintorgb[2][1] = (    -0.5986432433128357 ) ;
					result.ccintorgb[2][2] = (  2.3194189071655273 ) ;
					result.ccintorgb[2][3] = (   -0.9387124180793762 ) ;
					result.ccintorgb[2][4] = (double) (    0 ) ;
			
					result.ccintorgb[3][1] = (     0.24779418110847473 ) ;
					result.ccintorgb[3][2] = (    -0.8989814519882202 ) ;
					result.ccintorgb[3][3] = (    1.947884202003479 ) ;
					result.ccintorgb[3][4] = (double) (    0 ) ;
					break;
			}
		
			// The correction matrix is copied into csintorgb only when a white-balance mode is
			// active; the default case skips the copy.
			if (result.vidimage.wb.mode != 0)
			{
				LinearAlgebra.copy( result.ccintorgb, result.csintorgb );
			}
	
			// replicate the first entry's settings to all entries
			for (int k = 0; k < 2; k++) 
			{
				result.vidimage.wb.gamma[k][0]
						= result.vidimage.wb.gamma[k][1]
						= result.vidimage.wb.gamma[k][2]
						= result.vidimage.wb.gamma[0][0];
				result.vidimage.wb.darkreference[k][0]
						= result.vidimage.wb.darkreference[k][1]
						= result.vidimage.wb.darkreference[k][2]
						= result.vidimage.wb.darkreference[0][0];
				result.vidimage.wb.brighttarget[k][0]
						= result.vidimage.wb.brighttarget[0][0];
				result.vidimage.wb.brighttarget[k][1]
						= result.vidimage.wb.brighttarget[0][1];
				result.vidimage.wb.brighttarget[k][2]
						= result.vidimage.wb.brighttarget[0][2];
				result.vidimage.wb.brightreference[k][0]
						= result.vidimage.wb.brightreference[0][0];
				result.vidimage.wb.brightreference[k][1]
						= result.vidimage.wb.brightreference[0][1];
				result.vidimage.wb.brightreference[k][2]
						= result.vidimage.wb.brightreference[0][2];
			}
					
			return true;
		}
	}

}
