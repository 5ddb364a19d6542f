import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
PIXCIDXXAtmelAviivaAdjust is the primary control and adjustment interface
for the Atmel Aviiva camera via the PIXCIDXX tools.<P>

@see		XCAPCaptureAdjustPanel
@see		AtmelAviivaState
@see		AtmelAviivaControl
@see		AtmelAviivaSC2Control
*/
class PIXCIDXXAtmelAviivaAdjust
	extends	XCAPCaptureAdjustPanel
implements	MuiInputee
{

	/**
	 * The keeper holds one saved state per unit, indexed by getUnitID(), so settings persist from
	 * one dialog to the next; this dialog edits clones and writes them back only in dispose.
	 */
	final PIXCIDXXAtmelAviivaParms	keeper = PIXCIDXXAtmelAviivaParms.keeper;

	//	Adjust panel content
	MuiListInput		lst_triggermode;
	MuiNumInput		ni_linerate, ni_exposure, ni_ydim;
	MuiListInput		lst_triginput, lst_vertinput;
	int			submodel, model;
	PIXCIDXXAtmelAviivaState	adjstate = null;		// adjust state

	CameraControlRS232	pan_camctrl;

	// top level layout
	MuiCard	card, card0;

	MuiBoxN	box_trig;			// trigger container

	/**
	Instantiate an Atmel adjust dialog.<P>

	@param	mf		frame for dialog
	@param	kpxlib		PIXCIDXX interface
	@param	imageobj		unit to work with
	@param	iv		frame grabber
	@param	dlgmode		how to initialize dialog
	@param	model		camera model
	@param	submodel	camera submodel
	@param	title		title
	*/
	public	PIXCIDXXAtmelAviivaAdjust(
		MuiFrame		mf,
		Kpxlib			kpxlib,
		VideoImageObj		imageobj,
		ImageVorkerVideo	iv,
		int			dlgmode,
		int			model,
		int			submodel,
		String			title
	)
	{
		super(mf, kpxlib, imageobj, iv, true, dlgmode);

		this.submodel	= submodel;
		this.model	= model;	// camera model

		// Bit 0x01 of dlgmode discards any saved camera state and saved adjust state, so the
		// dialog starts from defaults.
		if (((dlgmode & 1) != 0)
		 || keeper.camstate[getUnitID()] == null
		) {
			keeper.camstate[getUnitID()] = new AtmelAviivaState();
		}
		if (((dlgmode & 1) == 0)
		&&  keeper.adjstate[getUnitID()] != null
		) {
			// captadjparms and adjstate are the same clone, so the base class and this class see
			// the same edits, and the keeper copy is untouched until dispose.
			captadjparms =
			adjstate = (PIXCIDXXAtmelAviivaState)
				keeper.adjstate[getUnitID()].clone();
		} else {
			captadjparms =
			adjstate = new PIXCIDXXAtmelAviivaState();
		}
		// Bit 0x04 of dlgmode, or no saved parms, gives fresh serial parms. Otherwise, for a live
		// unit, the saved parms are reopened unless the saved ctrlmode is OFFLINE.
		if (((dlgmode & 4) != 0)
		|| keeper.camlinkparm[getUnitID()] == null
		) {
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(imageobj != null);
		}
		else
		if (imageobj != null
		&&  keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE
		) {
			// Bit 0x40 of dlgmode passes 8192 to the camera control and defers super.setHooks
			// below.
			keeper.camlinkparm[getUnitID()].open	= 1;
		}
		camstate = (AtmelAviivaState)
			keeper.camstate[getUnitID()].clone();

		// create camera controls panel
		switch (submodel) {
		default:
			// Every submodel except 8718 gets AtmelAviivaControl; 8718 gets the SC2 control with
			// an empty camera name.
			camctrl =
			pan_camctrl =
				new AtmelAviivaControl(
					this,
				( AtmelAviivaState)	camstate,
					imageobj != null
					? keeper.camlinkparm[getUnitID()]
					: nullPxlibCameraLinkSerialControlParms(),
					title,
					cameraName(submodel),
					imageobj != null
					? new KxclibCamLinkSerialControl(kpxlib, getUnitID())
					: nullPxlibCameraLinkSerialControl(),
					(dlgmode & 0x40) != 0
					?	CameraControlPanel.NOSHOWANDTELL
					:	0
				);
			break;
		case 8718:
			camctrl =
			pan_camctrl =
				new AtmelAviivaSC2Control(
					this,
				( AtmelAviivaState)	camstate,
					imageobj != null
					? keeper.camlinkparm[getUnitID()]
					: nullPxlibCameraLinkSerialControlParms(),
					title,
					"",
					imageobj != null
					? new KxclibCamLinkSerialControl(kpxlib, getUnitID())
					: nullPxlibCameraLinkSerialControl(),
					(dlgmode & 0x40) != 0
					?	CameraControlPanel.NOSHOWANDTELL
					:	0
				);
			break;
		}
		MoiFrases	fr = new MoiFrases(getClass());

		//	trigger panel
		lst_triggermode	=
			new MuiListInput(this,
				new RefIntVar(
					((AtmelAviivaState) camstate).triggermode
				), fr, "Camera Trigger Mode",
				MuiStyle.intWidth, true, 0x20
			);
		lst_triggermode
			.addItem(fr, "Free Run",
				IntX.CC(102, 112));
		lst_triggermode
			.addItem(fr, "Ext. Trigger",
				IntX.CC(120, 112));
		lst_triggermode
			.addItem(fr, "Ext. Controlled",
				IntX.CC(120, 99));
		lst_triggermode
			.addItem(fr, "Ext. Controlled"+((char)0xd7)+ "2",
				IntX.CC(120, 67));
		lst_triggermode
			.fixVar();
		lst_triggermode
			.setTip(fr,
				"Camera's operating mode; a duplicate of the " +
				"Trigger Mode control for convenience. " +
				"See the Atmel camera's manual for more information."
				);

		lst_triginput	=
			new MuiListInput(this,
				new RefIntVar(adjstate.triginput), fr,
				"H Trigger Input", MuiStyle.intWidth,
				true, 0x20
			);
		lst_triginput
			.addItem(fr, "None",		110			);
		lst_triginput
			.addItem(fr, "Rising Edge",	43		);
		lst_triginput
			.addItem(fr, "Falling Edge",	45		);
		lst_triginput
			.fixVar();
		lst_triginput
			.setTip(fr,
				"In camera modes where initiation of each "+
				"line exposure is controlled externally "+
				"(to the camera), how each single exposure "+
				"is to be initiated: periodically by the "+
				"frame grabber, by the rising edge of an "+
				"H Valid signal, or the falling edge of an "+
				"H Valid signal."
				);

		lst_vertinput	=
			new MuiListInput(this,
				new RefIntVar(adjstate.vertinput), fr,
				"V Drive", MuiStyle.intWidth,
				true, 0x20
			);
		lst_vertinput
			.addItem(fr, "Mastered",	109			);
		lst_vertinput
			.addItem(fr, "Slaved",		115			);
		lst_vertinput
			.fixVar();
		lst_vertinput
			.setTip(fr,
				"Whether each group of lines is captured "+
				"as an image: periodically, or only when "+
				"the Frame Valid signal is asserted."
				);

		ni_linerate	=
			new MuiNumInput(this, fr,
				"Controlled Line Rate", null,
				new RefDblVar(adjstate.linerate),
				new MoiConstraintDblFreq(
					0.003,
					58000.0
				),
				new MoiStrDblFreq(
					102, 3, MuiStyle.intWidth,
					786438,
					262144,
					262144
				),
				new MoiIncDecDbl(1.0),
				MuiStyle.intWidth,
				-1069481952
			);
		ni_linerate
			.setTip(fr,
				"In camera modes where the initiation of "+
				"each exposure is controlled externally "+
				"(to the camera) and where the frame "+
				"grabber is generating periodic exposure "+
				"pulses, the period, or rate, of the "+
				"exposure pulses."
				);

		// Upper bound is 65536 counts times the largest prescale of 2^7, at 4/62.5 µs per count: 4
		// * 128 * 65536 / 62.5 = 536870.912. The lower bound 0.064 is one count.
		// initModelAndWidgets replaces both with bounds from the actual camclock.
		ni_exposure	=
			new MuiNumInput(this, fr,
				"Controlled Exposure", null,
				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(
					0.064,
					4.0
					* Math.pow(2.0, 7.0)
					* Math.pow(2.0, 16.0)
					/ 62.5
				),
				new MoiStrDblTime(
					102, 3, MuiStyle.intWidth,
					15,
					1,
					1
				),
				new MoiIncDecDbl(10.0),
				MuiStyle.intWidth,
				-1069481952
			);
		ni_exposure
			.setTip(fr,
				"In camera modes where the duration of each "+
				"exposure is controlled externally (to the "+
				"camera) and by the frame grabber, the "+
				"duration of the exposure pulses."
				);

		// Height is at least one line and at most Integer.MAX_VALUE, because it is written to the
		// int datsamples and vidsamples.
		ni_ydim		=
			new MuiNumInput(this, fr,
				"Lines per Image", null,
				new RefIntVar(adjstate.ydim),
				new MoiConstraintLong(1, 0x7fffffffL),
				new MoiStrLong(10),
				new MoiIncDecLong(1L),
				MuiStyle.intWidth,
				4259872
			);
		ni_ydim
			.setTip(fr,
				"The number of consecutive camera lines that " +
				"are collected and thus the height of the image."
				);

		// Must follow widget creation: it installs per-submodel limits and throws
		// IllegalArgumentException for a submodel not listed there.
		initModelAndWidgets();
		// Copies the widget values, as set after the new limits, back into adjstate before any
		// state is derived from it.
		getMuiInput(null);
		// Runs before card and card0 exist; setMuiDisable checks them for null before switching
		// tabs.
		setMuiDisable(camstate);

		// capture timing
		box_trig =
			new MuiBoxN(fr,
				"Trigger",
				new GridBagLayout(),
				3407872
			);
		AwtX.gridBagAdd(box_trig,
				0, GridBagConstraints.RELATIVE,
				1, 1,
				GridBagConstraints.EAST,
				lst_triggermode
			);
		AwtX.gridBagAdd(box_trig,
				0, GridBagConstraints.RELATIVE,
				1, 1,
				GridBagConstraints.EAST,
				ni_linerate
			);
		AwtX.gridBagAdd(box_trig,
				0, GridBagConstraints.RELATIVE,
				1, 1,
				GridBagConstraints.EAST,
				ni_exposure
			);
		AwtX.gridBagAdd(box_trig,
				0, GridBagConstraints.RELATIVE,
				1, 1,
				GridBagConstraints.EAST,
				lst_triginput
			);
		AwtX.gridBagAdd(box_trig,
				0, GridBagConstraints.RELATIVE,
				1, 1,
				GridBagConstraints.EAST,
				lst_vertinput
			);

		// resolution panel
		MuiBoxN	box_res =
			new MuiBoxN(fr,
				"Resolution",
				new GridBagLayout(),
				3407872
			);
		AwtX.gridBagAdd(box_res,
				0, GridBagConstraints.RELATIVE,
				1, 1,
				GridBagConstraints.EAST,
				ni_ydim
			);

		// capture panel
		card0 =
			new MuiCard(
				393216
				);
		card0
			.addCard(fr, "Buf", "Capt Buf",		box_bufs);
		card0
			.addCard(fr, "Trig", "Capt Trig",	box_trig);
		card0
			.addCard(fr, "Res", "Capt Res",		box_res);

		card	=
			new MuiCard(
				1310720
				);
		card
			.addCard(fr, "Capt",
				new MuiBox1(fr,
					"Capture",
					new MuiBorderPanel(
						null, null,
						card0,
						null,
						box_live
					)
				)
			);
		card
			.addCard(fr, "Preset", pan_saved);

		//	Create an instance of WhiteBalance2Panel. This is used as the
		//	user interface for White Balance operations.
		if (submodel == 8717) {
			// The color card is built only for submodel 8717.
			pan_whitebalance2 = new WhiteBalance2Panel(
				pan_camctrl,
				kpxlib,
				imageobj,
				iv,
				keeper.wbparm[getUnitID()],
				17
				);
			card
				.addCard(fr, "Clr", "Color",
					new MuiBox1(fr,
						"Color & White Balance",
						pan_whitebalance2
					)
				);
		}

		//	All widgets have been created. Now set the layout:
		//	camera controls on the right, the set of cards in the center.
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.EAST, 
			new MuiBox1(title,
			pan_camctrl)
		);
		// A dialog without a unit is titled with the board name; otherwise it uses the configured
		// model name of the unit.
		swingAdd(BorderLayout.CENTER,
			new MuiBox1(
				imageobj == null
				?	kpxlib.getBoardName()
				:	kpxlib.modelName(
						kpxlib.getConfModel(
							imageobj.getUnitID()
						),
						true
					),
				card)
		);
		pack();
		setDefaultLocation();

		setVisible(true);
		
		// Calls the base hooks directly, so the showAndTell step in the override does not run
		// here.
		if ((dlgmode & 0x40) == 0)
			super.setHooks();
	}

	/**
		Setup any large-scale items.<P>
	*/
	@Override
	protected void setHooks()
	{
		// showAndTell runs only when _options has bit 0x40, on whichever of the two control types
		// is in use.
		if ((_options & 0x40) != 0) {
			if (pan_camctrl instanceof AtmelAviivaSC2Control)
			((AtmelAviivaSC2Control)
				pan_camctrl
				).showAndTell();

			if (pan_camctrl instanceof AtmelAviivaControl)
			((AtmelAviivaControl)
				pan_camctrl
				).showAndTell();
		}
		super.setHooks();
	}

	/**
		Terminate usage of the adjuster.<P>
	*/
	@Override
	public void dispose()
	{
		if (pan_camctrl != null) {
			try {
				// If the control returns a state of another type, the cast fails and the saved
				// camera state is kept as it was.
				keeper.camstate[getUnitID()] = ( AtmelAviivaState)
					pan_camctrl.getCameraState();
			}
			catch (ClassCastException e) {
			}

			// The control's serial parms replace the saved ones only when both are of the same
			// class, so that cast cannot fail.
			if (pan_camctrl.getRS232Parms().getClass().getName()
			.equals(
				keeper.camlinkparm[getUnitID()].getClass().getName()
			)) {
				keeper.camlinkparm[getUnitID()] =
				((KxclibCamLinkSerialControlParms)
					pan_camctrl.getRS232Parms()
					);
			}

			// Saves a clone, so the saved adjust state does not change with later edits to
			// adjstate.
			keeper.adjstate[getUnitID()] =
			(PIXCIDXXAtmelAviivaState) adjstate.clone();
		}
		if (pan_camctrl != null) {
			pan_camctrl.dispose();
		}

		if (pan_whitebalance2 != null) {
			keeper.wbparm[getUnitID()] =
				pan_whitebalance2.getParmsCopy();
		}
		super.dispose();
	}
	
	/**
	Returns the type of this adjust panel.<p>

	@return		the panel type.
	 */
	public static int	getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}

	/**
		Snap the trigger parameters.<P>

		@param	ret	control field
		@param	args	value
	*/
	@Override
	protected void snapExsyncParameters(RefString ret, Object[] args)
	{
		snapParameters(ret, args, box_trig, lst_triggermode);
	}


	
	/**
	 * Fetches and saves the current widget values into the adjust state
	 */
	@Override
	void getMuiInput(Object src)
	{
		adjstate.vertinput = lst_vertinput.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		adjstate.ydim = ((RefInt)ni_ydim.getTheVar()).get();
		super.getMuiInput(src);

	}

	/**
	 * Updates all the widgets to display the adjust and camera state
	 */
	@Override
	void setMuiInput()
	{
		ni_ydim.updateVar(adjstate.ydim);
		ni_linerate.updateVar(adjstate.linerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triginput.updateVar(adjstate.triginput);
		lst_vertinput.updateVar(adjstate.vertinput);
		lst_triggermode.updateVar(((AtmelAviivaState)camstate).triggermode);
		super.setMuiInput();

	}
	
	/**
	 * Checks the CameraState and decides whether the widgets should be active or not. Applies the values to the Mui widgets
	 */
	@Override
	void setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
	{
		AtmelAviivaState	camState = (AtmelAviivaState)camstate;
		lst_triggermode
			.setActive(pan_camctrl.isChannelOpenOrOffline(),
			0);

		//	remember which trigger widgets were active, so the trigger
		//	tab can be shown when one of them becomes active.
		boolean active1 = ni_linerate.getActive();
		boolean active2 = ni_exposure.getActive();
		boolean active3 = lst_triginput.getActive();
		
		boolean channelOpenOrDummyMode =
				pan_camctrl.isChannelOpenOrOffline();
		// Line rate is editable only when no edge trigger is chosen and the camera is not in Free
		// Run, because the grabber then paces the lines.
		ni_linerate
			.setActive(channelOpenOrDummyMode
				&& adjstate.triginput == 110
				&&  (camState.triggermode != 
					IntX.CC(102, 112)
				),
				0
			);
		// Exposure is editable only in the Ext. Controlled mode, IntX.CC(120, 99).
		ni_exposure
			.setActive(channelOpenOrDummyMode
				&&  camState.triggermode == 
				IntX.CC(120, 99),
				0
			);
		lst_triginput
			.setActive(channelOpenOrDummyMode
				&& (camState.triggermode != 
					IntX.CC(102, 112)
				)
				,
				0
			);
		// When any trigger widget has just become active, the Capture card and its Trig tab are
		// brought forward so the user sees it. A tab name that setCard rejects is ignored.
		if (!active1 && ni_linerate.getActive() ||
				!active2 && ni_exposure.getActive() ||
				!active3 && lst_triginput.getActive()) {
			try {
				if(card != null && card0 != null) {
					card.setCard("Capt");

					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {
			}
		}
		super.setMuiDisable(camstate, vidstate);

	}

	/**
	 * Sets the widget limits and line geometry for the camera submodel
	 */
	private void initModelAndWidgets() {
		//	Different number of columns depending on the model.
		switch (submodel) {
			case 8707:
			case 8719:
				// Exposure bounds follow the camera clock: one count of 4/camclock seconds, in µs,
				// up to 65536 * 128 counts. At camclock 40E06 that gives 0.1 to 838860.8 µs.
				ni_exposure.setConstraintsAndFix(
					new MoiConstraintDblTime(
						4E06
							/ adjstate.camclock,
						Math.pow(2.0, 16.0)
							* Math.pow(2.0, 7.0)
							* 4E06
							/ adjstate.camclock
					)
				);
				ni_linerate.setConstraintsAndFix(
					new MoiConstraintDblFreq(
						0.001,
						98000.0
					)
				);
				adjstate.pixperchanel	= 512;
				adjstate.trt		= 1e-06;
				break;
			case 8708:
			case 8715:
			case 8720:
			case 8723:
				ni_exposure.setConstraintsAndFix(
					new MoiConstraintDblTime(
						4E06
							/ adjstate.camclock,
						Math.pow(2.0, 16.0)
							* Math.pow(2.0, 7.0)
							* 4E06
							/ adjstate.camclock
					)
				);
				ni_linerate.setConstraintsAndFix(
					new MoiConstraintDblFreq(
						0.001,
						53000.0
					)
				);
				adjstate.pixperchanel	= 1024;
				adjstate.trt		= 1e-06;
				break;
			case 8709:
			case 8716:
			case 8721:
			case 8724:
				ni_exposure.setConstraintsAndFix(
					new MoiConstraintDblTime(
						4E06
							/ adjstate.camclock,
						Math.pow(2.0, 16.0)
							* Math.pow(2.0, 7.0)
							* 4E06
							/ adjstate.camclock
					)
				);
				ni_linerate.setConstraintsAndFix(
					new MoiConstraintDblFreq(
						0.001,
						27600.0
					)
				);
				adjstate.pixperchanel	= 2048;
				adjstate.trt		= 1e-06;
				break;
			case 8710:
			case 8717:
			case 8718:
			case 8722:
				ni_exposure.setConstraintsAndFix(
					new MoiConstraintDblTime(
						4E06
							/ adjstate.camclock,
						Math.pow(2.0, 16.0)
							* Math.pow(2.0, 7.0)
							* 4E06
							/ adjstate.camclock
					)
				);
				ni_linerate.setConstraintsAndFix(
					new MoiConstraintDblFreq(
						0.001,
						14000.0
					)
				);
				adjstate.pixperchanel	= 4096;
				adjstate.trt		= 1e-06;
				break;
			default:
				// Any submodel not listed here is rejected, which makes the constructor fail.
				throw	new IllegalArgumentException();
		}
	}

	/**
	 * Catches all the action events from the Mui widgets and does something with them
	 */
	@Override
	public void muiAction(Object src, Object ev, Object cl)
	{
		if(
			(src == lst_triggermode)
		) {
			// The duplicate trigger list is pushed into the camera control's own list, and that
			// control's action is fired so it handles the change as if made there.
			if (pan_camctrl instanceof AtmelAviivaControl) {
				(( AtmelAviivaControl)
					pan_camctrl).lst_triggermode.updateVar(
					lst_triggermode.getTheVar().get());
				((AtmelAviivaControl)pan_camctrl)
					.muiAction(((AtmelAviivaControl)pan_camctrl)
						.lst_triggermode, null, null);
			}
			if (pan_camctrl instanceof AtmelAviivaSC2Control) {
				(( AtmelAviivaSC2Control)
					pan_camctrl).lst_triggermode.updateVar(
					lst_triggermode.getTheVar().get());
				((AtmelAviivaSC2Control)pan_camctrl)
					.muiAction(((AtmelAviivaSC2Control)pan_camctrl)
						.lst_triggermode, null, null);
			}
		}
		if (src instanceof MuiInput)
			getMuiInput(src);

		super.muiAction1(src, ev);
	}
	
	/**
	 * Checks the CameraState and applies constraints to the widgets 
	 */
	@Override
	void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate)
	{
		AtmelAviivaState camState = (AtmelAviivaState)camstate;
		super.setMuiConstraints(camstate, vidstate);
	}

	/**
	 * Derives the adjust state from the video format, then calls
	 * the parent class's formatToCameraAndWidgets.
	 */
	@Override
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	{
		AtmelAviivaState	camState = (AtmelAviivaState)camstate;
		int		exsync, prin, princ;
		double	timeuni, exp, readout, rangefactor;
		int p;

		// Example: camclock 40E06 gives timeuni 1e-07 s. With exsync 1000, prin 500 and prescale
		// field p = 1, exp = 2e-04 s (exposure 200 µs), readout = 1e-04 s, and linerate = 1 /
		// (3.01e-04) ≈ 3322 Hz.
		timeuni = 4.0 / adjstate.camclock;

		// The counts are stored as short. Masking with 0xffff restores 0..65535, so 65535, stored
		// as -1, is read back correctly.
		exsync = vidstate.xcdxxformat.exsync & 0xffff;
		prin = vidstate.xcdxxformat.prin & 0xffff;
		princ = vidstate.xcdxxformat.PRINC;

		// PRINC bits 7-9 hold the prescale exponent, 0..7.
		p = (princ & 0x380) >> 7;
		rangefactor = Math.pow(2.0, p);

		exp = exsync * timeuni * rangefactor;
		readout = prin * timeuni * rangefactor;

		adjstate.exposure = exp * 1E06;
		adjstate.linerate = 1.0 / (exp + readout + adjstate.trt);
		// In Ext. Trigger and Free Run, exposure comes from the camera's integration setting times
		// 1000, not from the grabber counts.
		if ((camState.triggermode == 
			IntX.CC(120, 112)
			)
		) {
			adjstate.exposure = camState.integration * 1000.0;
		}
		if (((AtmelAviivaState)camstate).triggermode == 
			IntX.CC(102, 112)
		) {
			adjstate.exposure = camState.integration * 1000.0;
			adjstate.triginput = 110;
		}

		framemode(vidstate);

		switch (vidstate.xcdxxformat.PRINC & 0x8000) {
		 case 0:		// Slave vertical transfer
			adjstate.vertinput = 115;
			break;

		 case 0x8000:
			adjstate.vertinput = 109;
			break;
		}

		// Bit 0 of PRINC enables an edge trigger, and bit 0x10 picks the falling edge. With bit 0
		// clear, 0x10 is ignored.
		switch (vidstate.xcdxxformat.PRINC & 0x11) {
		 case 0:
		 case 0x10:
			adjstate.triginput = 110;
			break;

		 case 0x01:
			adjstate.triginput = 43;
			break;

		 case 0x11:
			adjstate.triginput = 45;
			break;
		}

		adjstate.ydim	= vidstate.vidres.y.datsamples;

		super.formatToCameraAndWidgets(camstate, vidstate);
	}

	/**
	 * Applies the camera state to the video format, then calls the parent
	 * class's cameraToFormatAndWidgets to handle the rest of the conversion.
	 */
	@Override
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	{
		AtmelAviivaState camState = (AtmelAviivaState)camstate;
		//	M2 hack: remap the output format reported by this camera.
		if ((model == 14) &&
			(submodel == 8718))
		{
			if (camState.outputformat == 0x7008)
				camState.outputformat =  0x7308;
		}
		if (camState.triggermode ==
			IntX.CC(120, 112)
		) {
			adjstate.exposure = camState.integration * 1000.0;
		}
		// The Ext. Controlled ×2 mode is stored back into the camera state as plain Ext.
		// Controlled.
		if (camState.triggermode ==
			IntX.CC(120, 67)) {
			camState.triggermode = IntX.CC(120, 99);
		}

		vidstate.vidformat.dat.pixbits[0][0][0]	= camState.databits;
		vidstate.vidformat.dat.pixbits[0][0][1]	= camState.databits;
		int bits = camState.databits;
		// On submodel 8718, a nonzero low nibble of outputformat overrides databits as the pixel
		// depth.
		if (submodel == 8718 && (camState.outputformat & 0xF) != 0) {
			vidstate.vidformat.dat.pixbits[0][0][0]	= camState.outputformat & 0xF;
			vidstate.vidformat.dat.pixbits[0][0][1]	= camState.outputformat & 0xF;
			bits = camState.outputformat & 0xF;
		}
		// Depths other than 8, 10 or 12 leave pixmems and the dimension fields as they were.
		switch (bits) {
		 case  8:
			vidstate.vidformat.dat.pixmems[0]	= 1;
			vidstate.vidformat.xviddim[3]	= 4;
			vidstate.vidformat.xdatdim[3]	= 4;
			break;

		 case 10:
		 case 12:
			vidstate.vidformat.dat.pixmems[0]	= 2;
			vidstate.vidformat.xviddim[3]	= 2;
			vidstate.vidformat.xdatdim[3]	= 2;
			break;
		}
		// Pixels per clock are bits 16-19 of datatransfer. When bit 0x1000 is clear, bits 0-11
		// give the clock in MHz: 40 gives camclock 40E06.
		vidstate.vidformat.is.pixelsperclock =
			(camState.datatransfer & 0xf0000) >> 16;
		// Don't look at transfer frequency information if (external).
		if ((camState.datatransfer & 0x1000) == 0)
			adjstate.camclock = 1E06 *
				(camState.datatransfer & 0xfff);

		if (camState.triggermode !=
			IntX.CC(102, 112)) {
			// Outside Free Run, the grabber-driven bits are set and the old prescale bits cleared
			// before ratecalc, which ORs in the prescale bits.
			vidstate.xcdxxformat.PRINC &= ~0x380;
			vidstate.xcdxxformat.PRINC |= 2;
			vidstate.xcdxxformat.PRINC |= 4;
			vidstate.xcdxxformat.PRINC |= 8;
			vidstate.xcdxxformat.PRINC |= 0x40;
			vidstate.xcdxxformat.PRINC |= 0x1000;
			vidstate.xcdxxformat.PRINC |= 0x8000;

			ratecalc(camState,vidstate);
			framemode(vidstate);
		} else {
			adjstate.triginput = 110;
			
			// Free Run turns off the edge trigger and bit 1, and sets both counts to 1.
			vidstate.xcdxxformat.PRINC &= ~1;
			vidstate.xcdxxformat.PRINC &= ~2;
			vidstate.xcdxxformat.exsync	= 1;
			vidstate.xcdxxformat.prin	= 1;
		}

		super.cameraToFormatAndWidgets(camstate, vidstate);

	}

	/**
	 * Applies the widget values to the video format, then calls the parent class
	 * widgetsToCameraAndFormat to copy those values into the camera state.
	 */
	@Override
	void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate, Object src)
	{
		AtmelAviivaState camState = (AtmelAviivaState)camstate;
		// PRINC is rebuilt from zero on every widget change, so options turned off in the widgets
		// do not persist, and the prescale bits are clear for ratecalc.
		vidstate.xcdxxformat.PRINC	= 0;
		vidstate.xcdxxformat.EXSYNC	= 0;
		vidstate.xcdxxformat.PRINC |=	2;
		vidstate.xcdxxformat.PRINC |=	4;
		vidstate.xcdxxformat.PRINC |=	8;
		vidstate.xcdxxformat.PRINC |=	0x40;
		vidstate.xcdxxformat.PRINC |=	0x1000;
		vidstate.xcdxxformat.PRINC |=	0x8000;

		if (camState.triggermode == IntX.CC(120, 112)) {
			adjstate.exposure = camState.integration * 1000.0;
		}

		if (camState.triggermode !=
			IntX.CC(102, 112)) {
			//	When the exposure is edited, start from the
			//	maximum line rate.
			if (src == ni_exposure) {
				// Editing exposure resets the line rate to the submodel's maximum, so ratecalc
				// takes the readout from whatever time that rate leaves after exposure and trt,
				// never less than zero.
				adjstate.linerate = ((MoiConstraintDbl)
					ni_linerate
						.getConstraints())
							.getMaxValue();
			}
			
			ratecalc(camState,vidstate);
			framemode(vidstate);
		} else {
			adjstate.triginput = 110;

		}

		switch (adjstate.triginput) {
		 case 43:
			vidstate.xcdxxformat.PRINC |= 1;
			vidstate.xcdxxformat.PRINC &= ~0x10;
			break;

		 case 45:
			vidstate.xcdxxformat.PRINC |= 1;
			vidstate.xcdxxformat.PRINC |= 0x10;
			break;

		 case 110:
			vidstate.xcdxxformat.PRINC &= ~1;
			break;
		}

		switch (adjstate.vertinput) {
		 case 109:
			vidstate.xcdxxformat.PRINC |=	0x8000;
			break;

		 case 115:
			vidstate.xcdxxformat.PRINC &= ~0x8000;
			break;
		}

		vidstate.vidres.y.datsamples	= adjstate.ydim;
		vidstate.vidres.y.vidsamples	= adjstate.ydim;

		super.widgetsToCameraAndFormat(camstate, vidstate, src);
	}

	/**
	 * Computes the exsync and prin counts and the prescaler from the
	 * exposure and line rate.
	 */
	private void ratecalc(CameraState camstate, Kpxvidstate vidstate)
	{
		AtmelAviivaState camState = (AtmelAviivaState)camstate;
		vidstate.xcdxxformat.prin	= 0;
		vidstate.xcdxxformat.exsync	= 0;

		double timeuni = 4.0 / adjstate.camclock;

		double exposureTime = adjstate.exposure / 1E06;
		// Readout fills what is left of the line period after trt and exposure, never less than
		// zero; Ext. Trigger keeps at least 5 µs.
		double readoutTime = Math.max(0.0, (1.0 / adjstate.linerate)
						- adjstate.trt - exposureTime);
		
		if(camState.triggermode == IntX.CC(120, 112))
			readoutTime = Math.max(5e-06, readoutTime);

		double exsyncTime = exposureTime / timeuni;
		double prinTime = readoutTime / timeuni;
		// Both counts are halved together until each fits in 16 bits, at most 7 times. Example:
		// timeuni 1e-07 s and exposure 10000 µs give 100000 counts, so one halving gives 50000
		// with p = 1, written as PRINC bit 0x80.
		int p = 0;

		//	halve the counts until they fit, raising the prescaler
		while ((p < 7)
		   && (((int) exsyncTime > 65535)
		    || ((int) prinTime > 65535))) {
			exsyncTime /= 2;
			prinTime /= 2;
			p++;
		}

		// After seven halvings, counts that still do not fit are clamped to 65535.
		prinTime = Math.min(prinTime, 
			65535.0);
		exsyncTime = Math.min(exsyncTime, 
			65535.0);

		// With an edge trigger, the readout count is not derived from the rate; the floor of 2
		// below makes it 2.
		if (adjstate.triginput != 110)
			prinTime = 1;

		exsyncTime = Math.max(2.0, exsyncTime);
		prinTime = Math.max(2.0, prinTime);

		// The prescale is ORed in, not cleared here, so PRINC bits 7-9 must be clear on entry.
		vidstate.xcdxxformat.PRINC |= p << 7;
		vidstate.xcdxxformat.exsync	=
			(short)IntX.round(exsyncTime);
		vidstate.xcdxxformat.prin	=
			(short)IntX.round(prinTime);

	}

	private void framemode(Kpxvidstate vidstate)
	{

		vidstate.vidformat.is.fieldperiodicity	= 1;

		if ((vidstate.xcdxxformat.PRINC & 1) != 0) {
			vidstate.vidformat.is.fieldperiodicity	= 1;
		}
	}

	/**
	Returns the name of the camera for a submodel.<p>

	@param	submodel the submodel number to define the camera.
	@return	a String containing the camera name.
	 */
	private String	cameraName(
		int	submodel
	)
	{
		switch(submodel) {

		case	8707:		return(("M2"));
		case	8708:		return(("M2"));
		case	8709:		return(("M2"));
		case	8710:		return(("M2"));
		case	8715:		return(("M2"));
		case	8716:		return(("M2"));

		case	8717:		return(("C2"));
		case	8718:		return(("SC2"));

		case	8719:		return(("SM2"));
		case	8720:		return(("SM2"));
		case	8721:		return(("SM2"));
		case	8722:		return(("SM2"));
		case	8723:		return(("SM2"));
		case	8724:		return(("SM2"));

		// Unknown submodels get an empty name.
		default:	return("");
		}
	}

	/**
	Override base class method to append the camera's upload data
	to the control strings.<p>
	
	@param	camstate	Camera state.
	@param	vidstate	Format state.

	 */
	@Override
	protected void exportCameraToFormat(
		CameraState	camstate,
		Kpxvidstate	vidstate
	)
	{
		if (pan_camctrl == null)
			return;

		// The upload data is appended after the reset, transmit-EOT, receive-EOT and init strings,
		// and cntlcntadj records its length. Example: 4 + 2 + 2 + 10 = 18 kept bytes and 100
		// upload bytes give a 118-byte array, with the upload at offsets 18..117.
		try {
			//	Length of the existing control strings to keep.
			int cntresetct = vidstate.camcntl.cntlcntreset
					+ vidstate.camcntl.cntlcntxmteot
					+ vidstate.camcntl.cntlcntrcveot
					+ vidstate.camcntl.cntlcntinit;

			//	Get the upload data from the camera control.
			byte[] uploaddata = pan_camctrl.getUploadDataStream();

			//	Copy existing control strings to a new byte array.
			byte[] newdata8 = new byte[
				cntresetct
				+ uploaddata.length
				];
			System.arraycopy(
				vidstate.camcntl.cntldata8, 0,
				newdata8, 0,
				cntresetct
				);

			//	Append the upload data to the control strings byte
			//	array.
			System.arraycopy(
				uploaddata, 0,
				newdata8, cntresetct,
				uploaddata.length
				);
			vidstate.camcntl.cntldata8		= newdata8;
			vidstate.camcntl.cntlcntadj		= uploaddata.length;
			vidstate.camcntl.cntlrcvtout		= Math.max(vidstate.camcntl.cntlrcvtout,
								pan_camctrl.getUploadDataTimeout()
								);
			// Retries and the receive timeout only ever grow here, so a larger value already set
			// is kept.
			vidstate.camcntl.cntlretries		= Math.max(vidstate.camcntl.cntlretries,
								pan_camctrl.getUploadDataRetries()
								+ 1
								);

			//	Get control port parms.
			SerialControlParms rs232parms = pan_camctrl.getRS232Parms();
			// The control field holds the baud rate times 10.
			if (rs232parms != null) {
				vidstate.camcntl.cntlparms[0]
					= rs232parms.baud * 10;
			}
		} catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
	}

	/**
	Pass the upload data stored in the control strings to the camera control.<p>

	@param		camstate	Camera state.
	@param		cntl		Camera control strings.
	 */
	@Override
	void	downloadFormatToCamera(
		CameraState	camstate,
		Kpxcamcntl	cntl
	)
	{
		try{
			// Only control mode 4 with a nonzero appended length carries upload data.
			if (	cntl.cntlmode != 4
			||	cntl.cntlcntadj == 0
			)
				return;

			// Reads back exactly the bytes exportCameraToFormat appended, from the same offset.
			byte[]		firmbytes
				= new byte[cntl.cntlcntadj];
			//	Get additional byte data from the format state.
			System.arraycopy(
				cntl.cntldata8,
				cntl.cntlcntreset + cntl.cntlcntxmteot + cntl.cntlcntrcveot + cntl.cntlcntinit,
				firmbytes, 0,
				firmbytes.length
				);

			pan_camctrl.setUploadDataStream(firmbytes);
		} catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
	}

	/**
		A wrapper to customize the dialog.<P>
	*/
	class	WhiteBalance2Panel
		extends PIXCIDXXWhiteBalance3Panel
	{

		/**
			Instantiate an external dialog.<P>

			@param	cctl	camera control
			@param		kpxlib	PIXCIDXX interface
			@param		imageobj	unit to work with
			@param		iv	frame grabber
			@param		parms	save/restore parms
			@param		flags	options
		 */
		public WhiteBalance2Panel(
			CameraControlPanel		cctl,
			Kpxlib				kpxlib,
			VideoImageObj			imageobj,
			ImageVorkerVideo		iv,
			PIXCIDXXWhiteBalanceParms	parms,
			int				flags
					)
		{
			super(
				cctl,
				kpxlib,
				imageobj,
				iv,
				parms,
				flags
				);
		}

		/**
			Collect list of square's modes.<P>

			@return		list of mode names
		*/
		@Override
		protected String[]	_sqmodes()
		{
			String[]	_sqmodes = {
				"N/A",
				};
			return _sqmodes;
		}
		/**
		 * Must equal the length of the array from _sqmodes.
		 */
		@Override
		protected int _nsqmodes()
		{
			return 1;
		}

		/**
			Collect list of color temperature modes.<P>

			@return		list of mode names
		*/
		@Override
		protected String[]	_ctmodes()
		{
			String[]	_ctmodes = {
				"Uncorrected",
				"4100"+((char)0x00b0)+"K",
				"2800"+((char)0x00b0)+"K",
				};
			return _ctmodes;
		}
		/**
		 * Must equal the length of the array from _ctmodes.
		 */
		@Override
		protected int _nctmodes()
		{
			return 3;
		}

		/**
			Return name of standard filter.<P>

			@return filter name
		*/
		@Override
		protected String	nameOfStdFilter()
		{
			return "B&W 486";
		}

		/**
			Map a button index into mode.<P>

			@param	item		button index
			@param	wbc		value to receive mode.
			@return			true to map. false if done.
		*/
		@Override
		protected boolean	enumModeParms(
			int				item,
			PIXCIDXXWhiteBalanceParms.WBC	wbc
		)
		{
			// The index packs the square mode in bits 16-23, the color temperature mode in bits
			// 8-15 and a third field in bits 0-7. A result of -1 ends the enumeration.
			if (indexToTriplet(item) == -1)
				return	false;

			int	sq = 0xFF & (indexToTriplet(item) >> 16);
			int	ct = 0xFF & (indexToTriplet(item) >>  8);
			int	mt = 0xFF & (indexToTriplet(item) >>  0);
			wbc.vidimage = new Kpxvidimage();

			if ((options & 0x10) == 0) {
				switch (mt) {
				default:
					break;
				}
			}

			switch ((sq * _ncqmodes() + ct)) {
			default:
				wbc.vidimage.cs.mode	= 0;
				wbc.vidimage.cs.order	= 1;
				wbc.vidimage.wb.mode	= 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation	= 100;
				break;

			case 2: 
				wbc.vidimage.wb.brightreference[0][0] = 6343;
				wbc.vidimage.wb.brightreference[0][1] = 3349;
				wbc.vidimage.wb.brightreference[0][2] = 2120;
				wbc.vidimage.wb.brighttarget[0][0] = 4118;
				wbc.vidimage.wb.brighttarget[0][1] = 4086;
				wbc.vidimage.wb.brighttarget[0][2] = 4150;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation	= 100;
				wbc.vidimage.cs.mode	= 0;
				wbc.vidimage.cs.order	= 1;
				wbc.vidimage.wb.mode	= 3;
				break;

			case 3:
				wbc.vidimage.wb.brightreference[0][0] = 6343;
				wbc.vidimage.wb.brightreference[0][1] = 3349;
				wbc.vidimage.wb.brightreference[0][2] = 2120;
				wbc.vidimage.wb.brighttarget[0][0] = 4118;
				wbc.vidimage.wb.brighttarget[0][1] = 4086;
				wbc.vidimage.wb.brighttarget[0][2] = 4150;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				setSaturationAndBrightness(wbc.csintorgb, 1.20, 1.00);
				wbc.saturation	= 120;
				wbc.vidimage.cs.mode	= 1;
				wbc.vidimage.cs.order	= 1;
				wbc.vidimage.wb.mode	= 3;
				break;

			case 4: 
				wbc.vidimage.wb.brightreference[0][0] = 7418;
				wbc.vidimage.wb.brightreference[0][1] = 2758;
				wbc.vidimage.wb.brightreference[0][2] = 1921;
				wbc.vidimage.wb.brighttarget[0][0] = 4074;
				wbc.vidimage.wb.brighttarget[0][1] = 4042;
				wbc.vidimage.wb.brighttarget[0][2] = 3978;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation	= 100;
				wbc.vidimage.cs.mode	= 0;
				wbc.vidimage.cs.order	= 1;
				wbc.vidimage.wb.mode	= 3;
				break;

			case 5: 
				wbc.vidimage.wb.brightreference[0][0] = 7418;
				wbc.vidimage.wb.brightreference[0][1] = 2758;
				wbc.vidimage.wb.brightreference[0][2] = 1921;
				wbc.vidimage.wb.brighttarget[0][0] = 4074;
				wbc.vidimage.wb.brighttarget[0][1] = 4042;
				wbc.vidimage.wb.brighttarget[0][2] = 3978;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				setSaturationAndBrightness(wbc.csintorgb, 1.20, 1.00);
				wbc.saturation	= 120;
				wbc.vidimage.cs.mode	= 1;
				wbc.vidimage.cs.order	= 1;
				wbc.vidimage.wb.mode	= 3;
				break;

			}

			//	Switch between ccintorgb and csintorgb
			//	based on which one is active.

			if (wbc.vidimage.cs.mode
				==	0)
			{
				setIdentity(wbc.ccintorgb);
			} else if (wbc.saturation != 100) {
				setIdentity(wbc.ccintorgb);
			} else {
				LinearAlgebra.copy(
					wbc.ccintorgb,
					wbc.csintorgb
					);
			}

			//	Copy the first entry's values to all components.
			for (int op = 0; op < 2; op++) {
				// Row 0's first gamma and dark reference fill all three components of rows 0 and
				// 1. The bright target and reference copy row 0 per component into row 1.
				wbc.vidimage.wb.gamma[op][0]	=
				wbc.vidimage.wb.gamma[op][1]	=
				wbc.vidimage.wb.gamma[op][2]	=
					wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[op][0]	=
				wbc.vidimage.wb.darkreference[op][1]	=
				wbc.vidimage.wb.darkreference[op][2]	=
					wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[op][0]	=
					wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[op][1]	=
					wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[op][2]	=
					wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[op][0]	=
					wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[op][1]	=
					wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[op][2]	=
					wbc.vidimage.wb.brightreference[0][2];
			}

			return	true;
		}
	}
}
