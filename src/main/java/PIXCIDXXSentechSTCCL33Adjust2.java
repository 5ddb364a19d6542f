/*
 * Edits capture adjustments for a camera family: triggering, integration time, frame rate, area of
 * interest, and colour white balance on colour submodels. Camera, serial and adjust state are kept
 * per unit in the static PIXCIDXXSentechSTCCL33Parms.keeper arrays; the constructor works on
 * clones of them and dispose writes them back. Widget events pass through muiAction and
 * getMuiInput into adjstate. The three translation methods move values between adjstate, the
 * camera state and the video-format register fields PRINC, CLCCSE, prin and exsync, using ratecalc
 * and framemode. Each translation ends with uploadCameraToFormat, which stores the camera's upload
 * stream in the format's control data; downloadFormatToCamera sends it back.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Acts as its own MuiInputee, so every widget below reports to muiAction.
 */
class PIXCIDXXSentechSTCCL33Adjust2 extends XCAPCaptureAdjustPanel
implements MuiInputee {
	MuiNumInput ni_integrationtime;
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate;
	/**
	 * Stores one of 'n' (none), '+' (rising), '-' (falling) or 'b' (button) in adjstate.triginput.
	 */
	MuiListInput lst_triggerinput;
	MuiStdBtn btn_std;
	/**
	 * Built on the first tip-button press and set back to null when the dialog reports to
	 * muiAction.
	 */
	MuiDialog dlg_tip;
	Frase mesgTip;
	/**
	 * Stores 'n' for normal free-run or 'c' for control mode in adjstate.normal, and this value
	 * gates most other trigger widgets.
	 */
	MuiListInput lst_normalmode;
	/**
	 * Stores 's' for single shot or 'c' for continuous in adjstate.trigmode.
	 */
	MuiDoxInput dox_mode;
	/**
	 * Shows ni_framerate under key 'f' or ni_trigerate under key 't'. Both are bound to
	 * adjstate.framerate.
	 */
	MuiFlip flp_framerate;
	int submodel;
	int model;
	/**
	 * Also assigned to captadjparms in the constructor. A clone of it is stored in the keeper on
	 * dispose.
	 */
	PIXCIDXXSentechSTCCL33State adjstate = null;
	SentechSTCCL33Control pan_camctrl;
	/**
	 * Outer card (Capt, Clr, Preset); card0 is the inner Capture card (Buf, Res, Trig).
	 * setMuiDisable selects cards by these names.
	 */
	MuiCard card;
	MuiCard card0;
	String camtitle;

	/**
	 * Offers a single colour-correction mode and is created only for submodels 11020 and 11024.
	 */
	static class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel
	{
		private final PIXCIDXXSentechSTCCL33Adjust2 owner;

		public WhiteBalancePanel(PIXCIDXXSentechSTCCL33Adjust2 owner,
			CameraControlPanel campan,
			Kpxlib pxlib,
			VideoImageObj vidimageobj,
			ImageVorkerVideo imgworker,
			PIXCIDXXWhiteBalanceParms pxparms,
			int opts
		) {
			super(campan,
				pxlib, vidimageobj, imgworker, pxparms, opts
			);
			this.owner = owner;
		}

		/**
		 * Must agree with _nctmodes, which reports the one entry listed here.
		 */
		protected String[] _ctmodes() {
			return new String[] {
				"Uncorrected",
			};
		}

		protected int _nctmodes() {
			return 1;
		}

		/**
		 * A triplet of -1 means the index has no mode, so false is returned. Otherwise the three
		 * low bytes unpack into T, Q and C; for example 0x010203 gives T=1, Q=2, C=3.
		 */
		protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC wbc) {
			if (indexToTriplet(index) == -1) {
				return false;
			}
			int T = (indexToTriplet(index) >> 16) & 0xff;
			int Q = (indexToTriplet(index) >> 8) & 0xff;
			int C = (indexToTriplet(index) >> 0) & 0xff;
			wbc.vidimage = new Kpxvidimage();
			// Unless option bit 0x200 is set, C picks bp.arg[0]; a C outside 0 to 4 leaves the
			// value the new Kpxvidimage starts with.
			if ((this.options & 0x200) == 0) {
				switch (C) {
					case 0x0:
						wbc.vidimage.bp.arg[0] = 27;
						break;
					case 0x1:
						wbc.vidimage.bp.arg[0] = 51;
						break;
					case 0x2:
						wbc.vidimage.bp.arg[0] = 15;
						break;
					case 0x3:
						wbc.vidimage.bp.arg[0] = 18;
						break;
					case 0x4:
						wbc.vidimage.bp.arg[0] = 0;
						break;
					default:
						break;
				}
			}
			// Every T and Q pair falls to the default branch, so each mode gets cs.mode 0,
			// white-balance mode 0, gamma 1000 and saturation 100.
			switch (T*_ncqmodes()+Q) {
				default:
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order =	1;
					wbc.vidimage.wb.mode = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.saturation = 100;
				break;
			}
			// With cs.mode 0 or a saturation other than 100, the correction matrix is the
			// identity; otherwise it is copied from csintorgb.
			if (wbc.vidimage.cs.mode == 0)
				{ PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb); }
			else if (wbc.saturation != 100) {
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
			}else{
				LinearAlgebra.copy(wbc.ccintorgb,wbc.csintorgb);
			}
			// Spreads the row 0, column 0 gamma and dark reference over all three components of
			// rows 0 and 1, and copies row 0's bright target and reference into row 1. For
			// example, gamma 1000 ends up in all six gamma cells.
			for (int k = 0; k < 2; ++k) {
				wbc.vidimage.wb.gamma[k][0] =
				wbc.vidimage.wb.gamma[k][1] =
				wbc.vidimage.wb.gamma[k][2] =
					wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[k][0] =
				wbc.vidimage.wb.darkreference[k][1] =
				wbc.vidimage.wb.darkreference[k][2] =
					wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[k][0] = wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[k][1] = wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[k][2] = wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[k][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[k][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[k][2] = wbc.vidimage.wb.brightreference[0][2];
			}
			return true;
		}
	}

	public PIXCIDXXSentechSTCCL33Adjust2(MuiFrame pfrm, Kpxlib pxlib,
		VideoImageObj imageobj, ImageVorkerVideo imagevorker,
		int options, int model, int submodel, String title
	) {
		// Per-unit slots below are indexed by getUnitID, so each capture unit keeps its own saved
		// state.
		super(pfrm, pxlib, imageobj, imagevorker, true, options);
		this.submodel = submodel;
		this.model = model;
		this.camtitle = title;
		// Option bit 1 discards the saved camera and adjust state for this unit, and bit 4 does the
		// same for the serial parameters. Otherwise the saved per-unit values are reused.
		if ((options & 1) != 0
			|| PIXCIDXXSentechSTCCL33Parms.keeper.camstate[this.getUnitID()] == null
		)
			{PIXCIDXXSentechSTCCL33Parms.keeper.camstate[this.getUnitID()] = new SentechSTCCL33State(cameraName(submodel));}
		// Option bit 1 or an empty slot starts a fresh adjust state; otherwise a clone of the
		// saved one is edited, and the keeper copy changes only when dispose runs.
		if ((options & 1) != 0
			|| PIXCIDXXSentechSTCCL33Parms.keeper.adjstate[this.getUnitID()] == null
		)
			{captadjparms = adjstate =
				
					(new PIXCIDXXSentechSTCCL33State())
			;}
		else
			{captadjparms = adjstate =
				(PIXCIDXXSentechSTCCL33State)
					PIXCIDXXSentechSTCCL33Parms.keeper.adjstate[this.getUnitID()].clone()
			;}
		// Option bit 4 resets both serial parameter slots. camlinkparm is used when there is an
		// image object and clserparm when there is none.
		if ((options & 4) != 0
			|| PIXCIDXXSentechSTCCL33Parms.keeper.camlinkparm[this.getUnitID()] == null
		)
			{PIXCIDXXSentechSTCCL33Parms.keeper.camlinkparm[this.getUnitID()] = new KxclibCamLinkCOMSerialControlParms(
				imageobj != null
			);}
		if ((options & 4) != 0
			|| PIXCIDXXSentechSTCCL33Parms.keeper.clserparm[this.getUnitID()] == null
		)
			{PIXCIDXXSentechSTCCL33Parms.keeper.clserparm[this.getUnitID()] = new CamLinkCOMSerialControlParms("EPX", 8);}

		// Edits a clone, so the keeper's camera state changes only when dispose saves
		// getCameraState.
		this.camstate = (SentechSTCCL33State)
			PIXCIDXXSentechSTCCL33Parms.keeper.camstate[this.getUnitID()].clone();
		MoiFrases frases = new MoiFrases(this.getClass());
		this.mesgTip = frases.ftext(""
+ "The camera manufacturer has not yet specified allowable"
+ " or suggested limits for the Controlled Frame Rate."
+ "  Image quality will be affected if the Controlled Frame"
+ " Rate is too large.  Reduce the Controlled Frame Rate"
+ " as needed for acceptable image quality." + ""
		);
		// With an image object the control panel talks through the board's serial link using
		// camlinkparm; without one it uses a COM serial control and clserparm. Option bit 0x40
		// passes NOSHOWANDTELL.
		this.camctrl = this.pan_camctrl = new SentechSTCCL33Control(
	   		this,
			(SentechSTCCL33State) this.camstate,
			((imageobj == null)?
				PIXCIDXXSentechSTCCL33Parms.keeper.clserparm[
					this.getUnitID()
				]
				:
				PIXCIDXXSentechSTCCL33Parms.keeper.camlinkparm[
					this.getUnitID()
				]
			),
			title, cameraName(submodel),
			((imageobj == null)?
				new CamLinkCOMSerialControl("EPX", 8)
				:
				new KxclibCamLinkCOMSerialControl(pxlib, this.getUnitID())
			), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
		);
		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1,
			true, 0x20000
		);
		dox_mode.add(frases, "Single Shot", 's', true);
		dox_mode.add(frases, "Continuous", 'c', true);
		// fixVar is called after all items are added and before the tip is set, as with the other
		// list inputs.
		dox_mode.fixVar();
		dox_mode.setTip(frases, ""
+ "In camera modes where initiation of each exposure is controlled externally"
+ " (to the camera), whether the imaging board is to continuously generate"
+ " periodic exposure pulses."
+ ""
		);
		lst_normalmode = new MuiListInput(this, new RefIntVar(adjstate.normal),
			frases, "Camera Trigger Mode", MuiStyle1.intWidth,
			true, 32
		);
		lst_normalmode.addItem(frases,
			"Normal Mode", 'n'
		);
		lst_normalmode.addItem(frases,
			"Control Mode", 'c'
		);
		lst_normalmode.fixVar();
		lst_normalmode.setTip(frases, ""
+ "Whether the camera is to be operated in normal free-run mode, or in"
+ " controlled trigger mode."
+ ""
		);
		lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
			frases, "Trigger Input", MuiStyle1.intWidth,
			true, 32
		);
		lst_triggerinput.addItem(frases,
			"None", 'n'
		);
		lst_triggerinput.addItem(frases,
			"Rising Edge", '+'
		);
		lst_triggerinput.addItem(frases,
			"Falling Edge", '-'
		);
		lst_triggerinput.addItem(frases,
			"Snap Button", "Button", 'b'
		);
		lst_triggerinput.fixVar();
	   lst_triggerinput.setTip(frases, ""
+ "In camera modes where initiation of each exposure is controlled externally"
+ " (to the camera), how each single exposure is to be triggered:"
+ " None (for use with Continuous), the rising edge of an external trigger, the"
+ " falling edge of an external trigger, or by clicking Snap."
+ ""
		);
		// Upper limit is 2^16 counts times the largest prescale of 2^7 in ratecalc, that is
		// 8388608 times pixcistep.
		ni_integrationtime = new MuiNumInput(this,
			frases, "Controlled Integration", null,
			new RefDblVar(adjstate.integration),
			new MoiConstraintDblTime(
				adjstate.pixcistep,
				Math.pow(2, 16)*Math.pow(2, 7)*adjstate.pixcistep
			),
			new MoiStrDblTime('f', 3, MuiStyle1.intWidth, 7,4,4),
			new MoiIncDecDbl(1.0),
			MuiStyle1.intWidth,
			-1069481952
		);
		ni_integrationtime.setTip(frases, ""
+ "In camera modes where the duration of each exposure is controlled externally"
+ " (to the camera) and by the imaging board, the duration of the exposure pulses."
+ ""
		);
		// Upper limit follows adjstate.maxframerate. setMuiConstraints replaces both frame-rate
		// ranges once the camera rate is known.
		ni_framerate = new MuiNumInput(this,
			frases, "Controlled Frame Rate", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(
				0.002012072434607646,
				adjstate.maxframerate
			),
			new MoiStrDblFreq('f', 3, MuiStyle1.intWidth, 786438, 262144, 262144),
			new MoiIncDecDbl(1.0),
			MuiStyle1.intWidth,
			-1069481952
		);
		ni_framerate.setTip(frases, ""
+ "In camera modes where the initiation of each exposure is controlled externally"
+ " (to the camera) and where the imaging board is generating periodic exposure"
+ " pulses, the period, or rate, of the exposure pulses."
+ ""
		);
		// Bound to the same adjstate.framerate as ni_framerate, so the retrigger period and the
		// controlled rate are one stored value.
		ni_trigerate = new MuiNumInput(this,
			frases, "Min. Retrigger Period", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(
				0.002012072434607646,
				adjstate.maxframerate
			),
			new MoiStrDblFreq('f', 3, MuiStyle1.intWidth, 786528, 64, 256*1024),
			new MoiIncDecDbl(0.1),
			MuiStyle1.intWidth,
			-1069481952
		);
		ni_trigerate.setTip(frases, ""
+ "The minimum period after application of one trigger during which any"
+ " additional triggers are ignored."
+ ""
		);

		// Its 512 action is the one muiAction answers by showing the frame-rate tip dialog.
		btn_std = new MuiStdBtn(this, 512, 64);
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);
		// Colour submodels get a white-balance panel and the Bayer widgets. Other submodels leave
		// pan_whitebalance2 null, so they get no Color card and dispose saves no white-balance
		// parameters.
		if (submodel == 11020 || submodel == 11024) {
			pan_whitebalance2 = new WhiteBalancePanel(this, null,
				pxlib, imageobj, imagevorker,
				PIXCIDXXSentechSTCCL33Parms.keeper.wbparm[this.getUnitID()],
				513
			);
			addBayerSharpenWidget(frases);
			addBayerAlgWidget(frases);
		}

		// Reads every widget into adjstate (a null clickee) before the first enable pass, so
		// setMuiDisable sees consistent values.
		this.getMuiInput(null);
		this.setMuiDisable(this.camstate);

		// Column 1 with a width of 2 aligns the inputs. The flip takes one column and the standard
		// button sits bottom-left in column 0.
		MuiBoxN trigbox = null;
		{
			trigbox = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
				3407872
			);
			AwtX.gridBagAdd(trigbox,
				1, -1,
				2, 1,
				GridBagConstraints.EAST,
				lst_normalmode
			);
			AwtX.gridBagAdd(trigbox,
				1, -1,
				2, 1,
				GridBagConstraints.EAST,
				ni_integrationtime
			);
			AwtX.gridBagAdd(trigbox,
				1, -1,
				1, 1,
				GridBagConstraints.EAST,
				flp_framerate
		   );
			AwtX.gridBagAdd(trigbox,
				1, -1,
				2, 1,
				GridBagConstraints.EAST,
				lst_triggerinput
			);
			AwtX.gridBagAdd(trigbox,
				1, -1,
				2, 1,
				GridBagConstraints.EAST,
				dox_mode, MuiStyle.getScaledVerticalInsets(50)
			);
			AwtX.gridBagAdd(trigbox,
				0, 2,
				1, 1,
				GridBagConstraints.SOUTHWEST,
				btn_std
			);
		}
		MuiBoxN resolbox = null;
		{
			resolbox = new MuiBoxN(frases, "Resolution", new GridBagLayout(),
				3407872
			);
			// The null checks cover units where the Bayer widgets were not added.
			if (ni_sharpen != null) {
				AwtX.gridBagAdd(resolbox,
					0, -1,
					1, 1,
					GridBagConstraints.EAST,
					this.ni_sharpen
				);
			}
			if (lst_bayeralg != null) {
				AwtX.gridBagAdd(resolbox,
					0, -1,
					1, 1,
					GridBagConstraints.EAST,
					this.lst_bayeralg
				);
			}
			AwtX.gridBagAdd(resolbox,
				0, -1,
				1, 1,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				btn_aoiall, MuiStyle.getScaledVerticalInsets()
			);
			AwtX.gridBagAdd(resolbox,
				0, -1,
				1, 1,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				btn_aoisub
			);
		}
		// The card names used here are the ones setMuiDisable passes to setCard.
		card0 = new MuiCard(393216);
		card0.addCard(frases, "Buf", "Capt Buf", this.box_bufs);
		card0.addCard(frases, "Res", "Capt Res", resolbox);
		card0.addCard(frases, "Trig", "Capt Trig", trigbox);
		card = new MuiCard(1310720);
		card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
			new MuiBorderPanel(null, null, card0, null, box_live)
		));
		if (this.pan_whitebalance2 != null) {
			card.addCard(frases, "Clr", "Color", new MuiBox1(frases, "Color & White Balance",
				pan_whitebalance2
			));
		}
		card.addCard(frases, "Preset", this.pan_saved);

		this.swingSetLayout(new BorderLayout());
		this.swingAdd(BorderLayout.EAST, new MuiBox1(title, this.pan_camctrl));
		// Uses the board name when there is no image object, otherwise the configured model name
		// of that unit.
		this.swingAdd(BorderLayout.CENTER, new MuiBox1(
			(imageobj == null)? pxlib.getBoardName() :
				pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()),true),
			card
		));
		this.pack();
		this.setVisible(true);
		// Hooks are set only after the panel is packed and visible.
		super.setHooks();
	}

	/**
	 * Save the camera, serial and adjust states for later reuse, then dispose.
	 */
	public void dispose() {
		// Saves state only while a control panel exists. A camera state of another class is
		// skipped through the ClassCastException.
		if (this.pan_camctrl != null) {
			try {
				PIXCIDXXSentechSTCCL33Parms.keeper.camstate[this.getUnitID()] =
					(SentechSTCCL33State) this.pan_camctrl.getCameraState();
			}
			catch (ClassCastException exc) {}
			// The serial parameters go back only into the keeper slot whose stored class name
			// matches, so each slot keeps its own type.
			if (this.pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXSentechSTCCL33Parms.keeper.camlinkparm[this.getUnitID()].getClass().getName()
			   )
			)
				{PIXCIDXXSentechSTCCL33Parms.keeper.camlinkparm[this.getUnitID()] =
						(KxclibCamLinkCOMSerialControlParms)
							this.pan_camctrl.getRS232Parms()
				;}
			if (this.pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXSentechSTCCL33Parms.keeper.clserparm[this.getUnitID()].getClass().getName()
			   )
			)
				{PIXCIDXXSentechSTCCL33Parms.keeper.clserparm[this.getUnitID()] =
						(CamLinkCOMSerialControlParms)
							this.pan_camctrl.getRS232Parms()
				;}
			PIXCIDXXSentechSTCCL33Parms.keeper.adjstate[this.getUnitID()] =
				(PIXCIDXXSentechSTCCL33State)
					this.adjstate.clone()
			;
		}
		if (this.pan_camctrl != null)
			{this.pan_camctrl.dispose();}
		// White-balance parameters are saved whether or not a control panel exists.
		if (this.pan_whitebalance2 != null)
		{
			PIXCIDXXSentechSTCCL33Parms.keeper.wbparm[this.getUnitID()] =
				this.pan_whitebalance2.getParmsCopy();
		}
		super.dispose();
	}
	/**
	 * @return adjust panel type
	 */
	public static int getAdjustPanelType() {return TYPECAMERACUSTOM;}
	/**<i>
	 * Pick up input from mui input field objects.
	 * Call with a <tt>null</tt> argument to read all of them.
	 * </i>
	 * @param clickee object of the action - typically a mui input field object,
	 * or null.
	 */
	void getMuiInput(Object clickee) {
		// Trigger fields are read on every call, whichever widget was clicked.
		adjstate.normal = lst_normalmode.getTheVar().get();
		adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
	   adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.trigmode = dox_mode.getTheVar().get();
		// Both frame-rate inputs write adjstate.framerate. With a null clickee both are read and
		// ni_trigerate's value is the one kept.
		if (clickee == null || clickee == ni_framerate) {
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		}
	   if (clickee == null || clickee == ni_trigerate) {
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	   }
		super.getMuiInput(clickee);
	}
	/**<i>
	 * Write values to mui input fields.
	 * </i>
	 */
	void setMuiInput() {
		// Pushes adjstate back into the widgets. Both frame-rate inputs receive the same framerate
		// value.
		lst_normalmode.updateVar(adjstate.normal);
		ni_integrationtime.updateVar(adjstate.integration);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triggerinput.updateVar(adjstate.triginput);
		dox_mode.updateVar(adjstate.trigmode);
		super.setMuiInput();
	}
	/**<i>
	 * Loop over mui input fields setting active state.
	 * If any field has just become active, show the trigger card.
	 * </i>
	 * @param cams the current camera state
	 * @param vids the current state of the video
	 */
	void setMuiDisable(CameraState cams, Kpxvidstate vids) {
		SentechSTCCL33State cam = (SentechSTCCL33State) cams;
		// Active states are recorded before being recomputed so that a field that has just become
		// active can be detected below.
		boolean wasIntegration = ni_integrationtime.getActive();
		boolean wasFramerate = ni_framerate.getActive();
		boolean wasTrigger = lst_triggerinput.getActive();
		boolean wasMode = dox_mode.getActive();
		boolean wasNormal = lst_normalmode.getActive();
		boolean wasTrigerate = ni_trigerate.getActive();
		lst_normalmode.setActive(true, 0);
		// Integration is editable only in control mode while the camera state's trigmode is 'p'.
		ni_integrationtime.setActive(
			adjstate.normal == 'c' && cam.trigmode == 'p',
			0
		);
		// The controlled rate applies only in control mode, continuous, with no trigger input.
		ni_framerate.setActive(
			adjstate.normal == 'c'
			&& adjstate.trigmode == 'c'
			&& adjstate.triginput == 'n',
			0
		);
		lst_triggerinput.setActive(
			adjstate.normal == 'c',
			0
		);
		dox_mode.setActive(
			adjstate.normal == 'c',
			0
		);
		// The retrigger period applies to edge triggers, and the flip shows it in place of the
		// frame rate then.
		ni_trigerate.setActive(
		   adjstate.triginput == '-' || adjstate.triginput == '+',
			0
		);
		flp_framerate.setFlip(
			(adjstate.triginput == '-' || adjstate.triginput == '+')?
				't' : 'f'
		);
		// Any field going from inactive to active brings the Capt and Trig cards forward.
		// setCard's IllegalArgumentException is ignored.
		if (!wasIntegration && ni_integrationtime.getActive()
			|| !wasFramerate && ni_framerate.getActive()
			|| !wasTrigger && lst_triggerinput.getActive()
			|| !wasMode && dox_mode.getActive()
			|| !wasNormal && lst_normalmode.getActive()
			|| !wasTrigerate && ni_trigerate.getActive()
		) {
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt"); card0.setCard("Trig");
				}
			} catch (IllegalArgumentException exc) {
			}
		}
		super.setMuiDisable(cams, vids);
	}
	/**<i>
	 * Limit value ranges based on the current adjust state.
	 * </i>
	 * @param cams
	 * @param vids
	 */
	void setMuiConstraints(CameraState cams, Kpxvidstate vids) {
		SentechSTCCL33State cam = (SentechSTCCL33State) cams;
		{
			// Integration is limited to between one pixcistep count and maxintegraion, which
			// cameraToFormatAndWidgets sets.
			ni_integrationtime.setConstraintsAndFix(new MoiConstraintDblFreq(
				adjstate.pixcistep,
				adjstate.maxintegraion
			));
		}
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(
			0.005,
			adjstate.maxframerate
		));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(
			0.005,
			adjstate.maxframerate
		));
		// Clamps the stored rate into range, for example 0.001 becomes 0.005 and anything above
		// maxframerate becomes maxframerate.
		adjstate.framerate = Math.min(adjstate.maxframerate, Math.max(0.005, adjstate.framerate));
		super.setMuiConstraints(cams, vids);
	}
	/**<i>
	 * Set camera state and adjust panel state from the video format.
	 * </i>
	 */
	void formatToCameraAndWidgets(CameraState cams, Kpxvidstate vids) {
		SentechSTCCL33State cam = (SentechSTCCL33State) cams;
		// The low nibble of binning is the vertical factor; for example, 240 rows with binning
		// 0x102 give aoiHeight 480. cameraToFormatAndWidgets divides by it.
		cam.aoiHeight = vids.vidformat.yviddim[1] * (cam.binning & 0x0f);
		// A CLCCSE low nibble of 2 is what the other methods write for control mode, so it reads
		// back as 'c'.
		if ((vids.xcdxxformat.CLCCSE & 0xf) == 2) {
			adjstate.normal = 'c';
		} else {
			adjstate.normal = 'n';
		}
		{
			// The counters are 16 bits and PRINC bits 7 to 9 hold the prescale exponent. For
			// example, exsync 100, prin 300 and sc 1 give integration 200 steps, readout 600 steps
			// and a rate of 1/(800 pixcistep).
			int exsync = vids.xcdxxformat.exsync & 0xffff;
			int prin = vids.xcdxxformat.prin & 0xffff;
			int sc = (vids.xcdxxformat.PRINC & 0x380) >> 7;
			double readouttime = prin * this.adjstate.pixcistep * Math.pow(2, sc);
			double integtime = exsync * this.adjstate.pixcistep * Math.pow(2, sc);
			adjstate.framerate = 1/(integtime + readouttime);
			adjstate.integration = integtime;
		}
		// Every value of PRINC & 0x13 is decoded.
		switch (vids.xcdxxformat.PRINC & 0x13) {
			// Decodes the bits widgetsToCameraAndFormat writes: neither bit 0x1 nor 0x2 means
			// button, bit 0x2 alone means continuous with no input, and bit 0x1 with or without
			// 0x10 means a falling or rising edge.
			case 0x0:
			case 0x10:
				adjstate.triginput = 'b';
				adjstate.trigmode = 's';
			break;
			case 0x3:
			case 0x1:
				adjstate.triginput = '+';
				adjstate.trigmode = 's';
			break;
			case 0x2:
			case 0x12:
				adjstate.triginput = 'n';
				adjstate.trigmode = 'c';
			break;
			case 0x13:
			case 0x11:
				adjstate.triginput = '-';
				adjstate.trigmode = 's';
			break;
		}
		// Normal mode overrides whatever the trigger bits said.
		if (adjstate.normal == 'n') {
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
		}

		framemode(vids);
		
		// The superclass runs after this class's fields are set, and the upload runs last so the
		// stored stream matches the final state.
		super.formatToCameraAndWidgets(cams, vids);
		this.uploadCameraToFormat(cams, vids);
		return;
	}
	/**<i>
	 * Set video format and adjust panel state from the camera state,
	 * then propagate any changes to the gui widgets.
	 * </i>
	 */
	void cameraToFormatAndWidgets(CameraState cams, Kpxvidstate vids) {
		SentechSTCCL33State cam = (SentechSTCCL33State) cams;
		// The inverse of formatToCameraAndWidgets: rows are AOI height divided by vertical
		// binning, and each pixel is binning tall in field 0.
		vids.vidformat.yviddim[1] = cam.aoiHeight / (cam.binning & 0x0f);
		vids.vidformat.pixelwidth[0] = 1;
		vids.vidformat.pixelheight[0] = 1* (cam.binning & 0xf);
		vids.vidformat.pixelwidth[1] = 1;
		vids.vidformat.pixelheight[1] = 1;
		// Integration is capped at 0.5 unless long exposure is on, which allows the full 2^23
		// counts.
		this.adjstate.maxintegraion = .5;
		if (cam.longexposure == 1) {
			this.adjstate.maxintegraion =
				Math.pow(2, 16)*Math.pow(2, 7)*adjstate.pixcistep;
		}
		// The camera frame rate 30, 60 or 90 picks the rate ceiling and count step; any other
		// value keeps the previous ones. The submodel checks below then override them.
		switch (cam.framerate) {
			case 30:
				this.adjstate.maxframerate = 29970.0;
				this.adjstate.pixcistep = 8.34367488e-05;
			   break;
			case 60:
				this.adjstate.maxframerate = 59940.0;
				this.adjstate.pixcistep = 4.17184768e-05;
			break;
			case 90: 
				adjstate.pixcistep = 2.78124544e-05;
				adjstate.maxframerate = 89910.0;
			break;
	    }
		if (submodel == 11023 || submodel == 11024) {
			adjstate.hperiod = 4.304778303917348e-05;
			adjstate.pixcistep = 3.47118592e-05;
			adjstate.maxframerate = 29590.0;
		}
		if (submodel == 11021 || submodel == 11022) {
			adjstate.hperiod = 5.214851898206091e-05;
			adjstate.pixcistep = 2.78124544e-05;
			adjstate.maxframerate = 15300.0;
		}
		// PRINC bit 0x4 tracks trigger polarity 'n' and is cleared first so it can also turn off.
		vids.xcdxxformat.PRINC &= ~0x4;
		if (cam.trigpolarity == 'n') {
			vids.xcdxxformat.PRINC |= 0x4;
		}
		// In camera trigmode 'e', integration is taken from the camera exposure scaled by 1e-3.
		if (cam.trigmode == 'e') {
			adjstate.integration = cam.exposure * 1e-3;
		}
		// rnl is the minimum readout count that ratecalc enforces.
		adjstate.rnl = 8;
		// Control mode sets CLCCSE to 2 and computes the counters. Free-run forces single-shot
		// with no input, PRINC low nibble 0x5, CLCCSE 1 and the nominal frame rate.
		if (adjstate.normal == 'c') {
			vids.xcdxxformat.CLCCSE &= ~0xf;
			vids.xcdxxformat.CLCCSE |= 2;
			this.ratecalc(cams, vids);
		}else {
			cam.longexposure = 0;
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			vids.xcdxxformat.PRINC &= ~0x0f;
			vids.xcdxxformat.PRINC |= 0x5;
			vids.xcdxxformat.CLCCSE &= ~0xf;
			vids.xcdxxformat.CLCCSE |= 1;
			vids.vidformat.is.framerate = IntX.doubleToRatio(
				adjstate.nominalframerate, 1<<30, 0
			);
		}
		framemode(vids);
		
		super.cameraToFormatAndWidgets(cams, vids);
		this.uploadCameraToFormat(cams, vids);
		return;
	}
	/**<i>
	 * Set camera state and video format from the widgets,
	 * then propagate any changes back to all of the gui widgets.
	 * </i>
	 * @param clicker object that has been clicked, or null.
	 */
	void widgetsToCameraAndFormat(CameraState cams, Kpxvidstate vids, Object clicker) {
		SentechSTCCL33State cam = (SentechSTCCL33State) cams;
		// PRINC and prin are cleared so that only the bits set below survive, and ratecalc refills
		// prin.
		vids.xcdxxformat.PRINC = 0x0; 
		vids.xcdxxformat.prin = 0x0; 
		if (cam.trigpolarity == 'n') {
			vids.xcdxxformat.PRINC |= 0x4;
		}
		// Single shot with no input is not kept. If the user just chose None, mode becomes
		// continuous; otherwise the input becomes the button.
		if (adjstate.trigmode == 's' && adjstate.triginput == 'n') {
			if ((Object) this.lst_triggerinput == clicker) {
				adjstate.trigmode = 'c';
			} else {
				adjstate.triginput = 'b';
			}
		}
		// Editing integration resets the rate to its ceiling, so ratecalc gives readout the
		// smallest share it allows.
		if (clicker == ni_integrationtime && this.pxlib != null) {
			adjstate.framerate = adjstate.maxframerate;
		}
		if (clicker == lst_triggerinput && this.pxlib != null) {
			if (adjstate.triginput != 'n') {
				adjstate.trigmode = 's';
			}
		}
		if (clicker == dox_mode && this.pxlib != null) {
			if (adjstate.trigmode == 'c') {
				adjstate.triginput = 'n';
			}
		}
		// Trigger input to PRINC bits: 'b' clears 0x1 and 0x2, 'n' sets 0x2, '+' sets 0x1 and 0x2,
		// and '-' sets 0x1, 0x2 and 0x10. For example, '-' gives 0x13 in the low bits.
		switch (adjstate.triginput) {
			case 'b':
				vids.xcdxxformat.PRINC &= ~0x1;
				vids.xcdxxformat.PRINC &= ~0x2;
			break;
			case 'n':
				vids.xcdxxformat.PRINC &= ~0x1;
				vids.xcdxxformat.PRINC |= 0x2;
			break;
			case '+':
		   	vids.xcdxxformat.PRINC |= 0x1;
		   	vids.xcdxxformat.PRINC &= ~0x10;
		   	vids.xcdxxformat.PRINC |= 0x2;
		   break;
			case '-':
		   	vids.xcdxxformat.PRINC |= 0x1;
		   	vids.xcdxxformat.PRINC |= 0x10;
		   	vids.xcdxxformat.PRINC |= 0x2;
		   break;
		}
		if (adjstate.normal == 'c') {
			vids.xcdxxformat.CLCCSE &= ~0xf;
			vids.xcdxxformat.CLCCSE |= 2;
			this.ratecalc(cams, vids);
		} else {
			cam.longexposure = 0;
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			vids.xcdxxformat.PRINC &= ~0x0f;
			vids.xcdxxformat.PRINC |= 0x5;
			vids.xcdxxformat.CLCCSE &= ~0xf;
			vids.xcdxxformat.CLCCSE |= 1;
			vids.vidformat.is.framerate = IntX.doubleToRatio(
				adjstate.nominalframerate, 1<<30, 0
			);
		}
		framemode(vids);
		
		super.widgetsToCameraAndFormat(cams, vids, clicker);
		this.uploadCameraToFormat(cams, vids);
		return;
	}
	/**
	 * Splits one frame period into integration and readout counts of pixcistep, halving both until
	 * they fit 16 bits. For example, pixcistep 1e-5, integration 1 and rate 0.5 give 100000 counts
	 * each, halved once to 50000 with prescale 1 (PRINC 0x80), for a rate back to 0.5.
	 */
	private void ratecalc(CameraState cams, Kpxvidstate vids) {
		SentechSTCCL33State cam = (SentechSTCCL33State) cams;
		vids.xcdxxformat.PRINC &= ~0x380; // clear prescale
		vids.xcdxxformat.prin &= ~0xffff;
		vids.xcdxxformat.EXSYNC &= ~0;
		vids.xcdxxformat.exsync &= ~0xffff;

		double integtime = Math.max(0.0, adjstate.integration);
		double readtime = Math.max(0.0, 1/adjstate.framerate - integtime);
		double integcnt = integtime/adjstate.pixcistep;
		double readcnt = readtime/adjstate.pixcistep;
		// Readout gets at least rnl counts before scaling, so it never starts at zero.
		readcnt = Math.max(adjstate.rnl, readcnt);
		int pr = 0;
		// scale both counts down until they fit 16 bits, up to a prescale of 2^7
		while (pr < 7 && !(integcnt <= 65535 && readcnt <= 65535)) {
			integcnt /= 2;
			readcnt /= 2;
			++pr;
		}
		// After at most seven halvings the counts are clamped to between 1 and 65535.
		integcnt = Math.min(integcnt, 65535);
		readcnt = Math.min(readcnt, 65535);
		readcnt = Math.max(readcnt, 1);
		integcnt = Math.max(integcnt, 1);
		
		// The casts keep the low 16 bits, and formatToCameraAndWidgets reads them back with an &
		// 0xffff.
		vids.xcdxxformat.exsync = (short) (int) integcnt;
		vids.xcdxxformat.prin = (short) (int) readcnt;
		vids.xcdxxformat.PRINC |= (pr<<7);
		double fframerate = 1/((integcnt*adjstate.pixcistep+readcnt*adjstate.pixcistep)*Math.pow(2, pr));
		// Normal mode reports the nominal rate rather than the computed one.
		if (adjstate.normal == 'n') { fframerate = adjstate.nominalframerate; }
		vids.vidformat.is.framerate = IntX.doubleToRatio(
			fframerate, 1<<30, 0
		);
	}
	/**
	 * Picks fieldperiodicity from the mode and PRINC bits 0x1 and 0x2. Combinations not listed
	 * leave it unchanged.
	 */
	private void framemode(Kpxvidstate vids) {
		if (adjstate.normal == 'n') {
			vids.vidformat.is.fieldperiodicity = 1;
		} else if (((vids.xcdxxformat.PRINC & 1) == 1)
			&& adjstate.trigmode == 'c' && adjstate.normal == 'c')
		{
			vids.vidformat.is.fieldperiodicity = 8;
		} else if (((vids.xcdxxformat.PRINC & 1) == 1)
			&& adjstate.trigmode == 's' && adjstate.normal == 'c')
		{
			vids.vidformat.is.fieldperiodicity = 2;
		} else if (((vids.xcdxxformat.PRINC & 3) == 2)
			&& adjstate.normal == 'c')
		{
			vids.vidformat.is.fieldperiodicity = 1;
		} else if (((vids.xcdxxformat.PRINC & 3) == 0)
			&& adjstate.normal == 'c')
		{
			vids.vidformat.is.fieldperiodicity = 4;
		}
	}
	
	/**<i>
	 * Set the camera AOI and the video resolution from the given AOI window,
	 * or reset them to full size if there is none.
	 * </i>
	 */
	protected void aoiToWidgetsAndCameraAndFormat(CameraState cams, Kpxvidstate vids,
		Jpxywindow newaoi, Jpxywindow panviewrect, Jpxywindow fvadviewrect
	) {
		SentechSTCCL33State cam = (SentechSTCCL33State) cams;
		// A null view rectangle resets the AOI to the full sensor height and sets the resolution
		// flags to 1.
		int hbinning = cam.binning>>8;
		int vbinning = cam.binning & 0xf;
		if (fvadviewrect == null) {
			cam.aoiTop = 0;
			cam.aoiHeight = cam.MAXHEIGHT;
			vids.vidformat.yviddim[1] = cam.MAXHEIGHT;
			vids.vidres.x.setmaxdatsamples =
			vids.vidres.x.setmaxvidsamples =
			vids.vidres.y.setmaxdatsamples =
			vids.vidres.y.setmaxvidsamples = 1;
		}else{
			// Top and height round down to multiples of lcm(MODHEIGHT, ydd), with the height at
			// least one multiple. For example, MODHEIGHT 4 and ydd 6 give 12, so nwy 50 becomes 48
			// and a height of 30 becomes 24.
			int xdd = Math.max(1, vids.vidformat.xdatdim[3]);
			int ydd = Math.max(1, vids.vidformat.ydatdim[3]);
			int lcmdim = IntX.lcm(cam.MODHEIGHT, ydd);
			cam.aoiTop = lcmdim*(fvadviewrect.nwy/lcmdim);
			cam.aoiHeight = Math.max(lcmdim, (lcmdim*(fvadviewrect.ydim()/lcmdim)));
			vids.vidformat.yviddim[1] = cam.aoiHeight;
			int xvoncrec = Math.max(1, vids.vidformat.xvidoffset[3]);
			vids.vidres.x.setmidvidoffset = 0; 
			vids.vidres.x.setmaxvidsamples =
			vids.vidres.x.setmaxdatsamples = 0; 
			// Width rounds down to a multiple of xdd (at least xdd), and the offset rounds down to
			// a multiple of xvidoffset[3].
			vids.vidres.x.datsamples = vids.vidres.x.vidsamples =
				Math.max(xdd, xdd*(fvadviewrect.xdim()/xdd));
			vids.vidres.x.vidoffset = xvoncrec*(fvadviewrect.nwx/xvoncrec); 
		}
		// Re-applies the control panel's limits on AOI height before uploading.
		this.pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, cam);
		this.uploadCameraToFormat(cams, vids);
		return;
	}
	/**<i>
	 * Enable button based on camera state and video state.
	 * </i>
	 * @return true if the full sensor is being captured.
	 */
	protected boolean isCaptureSubEnabled(CameraState cams, Kpxvidstate vids)  {
	   SentechSTCCL33State cam = (SentechSTCCL33State) cams;
		int hbinning = cam.binning>>8;
		int vbinning = cam.binning & 0xf;
		// Binning's high bits are the horizontal factor. For example, MAXWIDTH 640 with binning
		// 0x202 expects 320 samples.
		if (vids.vidres.x.vidsamples == cam.MAXWIDTH/hbinning
			&& vids.vidres.x.datsamples == cam.MAXWIDTH/hbinning
			&& vids.vidres.y.vidsamples == cam.MAXHEIGHT/vbinning
			&& vids.vidres.y.datsamples == cam.MAXHEIGHT/vbinning
		) {
			return true;
		}
		return false;
	}
	/**
	 * Enable button -- inverse of <tt>isCaptureSubEnabled</tt>.
	 * @return true if the full sensor is not being captured.
	 */
	protected boolean isCaptureAllEnabled(CameraState cams, Kpxvidstate vids)  {
	   SentechSTCCL33State cam = (SentechSTCCL33State) cams;
		int hbinning = cam.binning>>8;
		int vbinning = cam.binning & 0xf;
		// Same test as isCaptureSubEnabled with the result reversed.
		if (vids.vidres.x.vidsamples == cam.MAXWIDTH/hbinning
			&& vids.vidres.x.datsamples == cam.MAXWIDTH/hbinning
			&& vids.vidres.y.vidsamples == cam.MAXHEIGHT/vbinning
			&& vids.vidres.y.datsamples == cam.MAXHEIGHT/vbinning
		) {
			return false;
		}
		return true;
	}

	private String cameraName(int submodel) {
		// An unknown submodel gives an empty name.
		switch (submodel) {
		case 11019: return "STC-CL33A";
		case 11020: return "STC-CLC33A";
		case 11021: return "STC-CL202A";
		case 11022: return "STC-CLC202A";
		case 11023: return "STC-CL83A";
		case 11024: return "STC-CLC83A";
		default: return "";
		}
	}

	private void uploadCameraToFormat(CameraState cams, Kpxvidstate vids) {
		try {
			// The stream goes after the reset, transmit-end, receive-end and init sections of
			// cntldata8; downloadFormatToCamera reads from the same offset.
			byte[] format = this.pan_camctrl.getUploadDataStream(
				CameraControlPanel.STREAMFORMAT_LENGTHDATA
			);
			System.arraycopy(format, 0, vids.camcntl.cntldata8,
				vids.camcntl.cntlcntreset + vids.camcntl.cntlcntxmteot
				+ vids.camcntl.cntlcntrcveot + vids.camcntl.cntlcntinit,
				format.length
			);
			vids.camcntl.cntlcntadj = format.length;
			// Timeout and retries are only ever raised, so larger values already in the format are
			// kept.
			vids.camcntl.cntlrcvtout =  Math.max(vids.camcntl.cntlrcvtout, this.pan_camctrl.getUploadDataTimeout());
			vids.camcntl.cntlretries =  Math.max(vids.camcntl.cntlretries, this.pan_camctrl.getUploadDataRetries()+1);
		} catch (SerialControlException exc) { ErrLog.post((Component) this, exc); }
		return;
	}

	/**
	 * <i>
	 * Send the saved camera control data of the format to the camera.
	 * </i>
	 * @param cams camera state
	 * @param cntl camera control data of the video format
	 */
	void downloadFormatToCamera(CameraState cams, Kpxcamcntl cntl) {
		// Acts only in control mode 4 with stored data. Otherwise nothing is sent.
		if (cntl.cntlmode != 4 || cntl.cntlcntadj == 0) {
			return;
		}
		try {
			byte[] format = new byte[cntl.cntlcntadj];
			System.arraycopy(cntl.cntldata8,
				cntl.cntlcntreset + cntl.cntlcntxmteot + cntl.cntlcntrcveot + cntl.cntlcntinit,
				format, 0, format.length
			);
			this.pan_camctrl.setUploadDataStream(format);
		} catch (SerialControlException exc) { ErrLog.post((Component) this, exc); }
		return;
	}

	public void muiAction(Object clkee, Object data, Object extra) {
		synchronized (this) {
			// A report from the tip dialog clears dlg_tip so the next button press builds a new
			// one.
			if (clkee instanceof MuiDialog) {
			if ((Object) this.dlg_tip == clkee) {
				dlg_tip = null;
			return;
		}}}
		// The standard button's 512 action shows the tip dialog, building it on first use, and
		// returns without passing the event on.
		if (clkee.equals(this.btn_std) && data instanceof Integer) switch (((Integer) data).intValue())
		{
			case 512: synchronized (this) {
				if (this.dlg_tip != null) {
					dlg_tip.setVisible(true);
				} else {
					Frase fstr[] = Frase.roff(MuiStyle.largeLabelFont(),
						MuiAWT.screenSize.width/2,
						this.mesgTip
					);
					this.dlg_tip = MuiMesgDialog.makeMuiMesgDialog(
						MuiDialog.parentMuiWindowOf(this), this, false,
						new Frase(MuiDialog.parentMuiWindowOf(this).getTitle()),
						MuiDialog.parentMuiWindowOf(this).getScriptTitle(),
						fstr, MuiStyle.largeLabelFont()
					);
				}
			}
			return;
			default:
		}
		// Other input widgets are read into adjstate before the superclass handles the action.
		if (clkee instanceof MuiInput) {
			getMuiInput(clkee);
		}
		super.muiAction1(clkee, data);
		return;
	}
}
