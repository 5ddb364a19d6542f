/*
 * Builds the capture adjustment window for one camera unit and keeps three views of the settings
 * in step: the widgets, the adjstate parameters, and the bit fields of jpxcamcard.initialargs
 * together with the timing hints in jxcformat. Per-unit camera state, serial parameters and
 * adjustments come from the shared keeper arrays when the window opens, are worked on as clones,
 * and are written back in dispose. cameraToFormatAndWidgets and widgetsToCameraAndFormat pack
 * adjstate into initialargs, using ratecalc for the pulse counts and framemode for the periodic
 * hint. formatToCameraAndWidgets decodes initialargs back into adjstate. muiAction reads any
 * changed widget into adjstate before passing the event to the superclass.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Adjustment window for the Pulnix TM1040.
 */
class PIXCIDXXPulnixTM1040Adjust
	extends XCAPCaptureAdjust2
	implements MuiInputee
{
	/**
	 * Shared holder whose camstate, adjstate and rs232parm arrays are indexed by getUnitID(), so a
	 * later window for the same unit starts from what dispose saved.
	 */
	final PIXCIDXXPulnixTM1040Parms keeper = PIXCIDXXPulnixTM1040Parms.keeper;
	/**
	 * ni_framerate and ni_trigerate both edit adjstate.framerate; only one of them is shown at a
	 * time, through flp_framerate.
	 */
	MuiNumInput ni_exposure, ni_framerate, ni_trigerate;
	MuiListInput lst_triginput, lst_videomode;
	MuiDoxInput dox_trigmode;
	MuiFlip flp_framerate;
	/**
	 * Same object as the superclass's captadjparms, so edits made here are seen by the superclass
	 * without copying.
	 */
	PIXCIDXXPulnixTM1040State adjstate = null;
	PulnixTM1040Control pan_camctrl;
	MuiCard card;
	MuiCard card0;
	String camtitle;
	int model, submodel;
	MuiStdBtn btn_std;
	MuiDialog dlg_info;
	MuiBoxN box_trig;
	public PIXCIDXXPulnixTM1040Adjust(MuiFrame owner, Kpxlib kpxlib,
			VideoImageObj ivobj, ImageVorkerVideo iv_video,
			int options, int model, int submodel, String camtitle)
	{
		super(owner, kpxlib, ivobj, iv_video, true, options);
		this.camtitle = camtitle;
		this.submodel = submodel;
		this.model = model;
		// Option bit 1 discards the saved camera state; the state is also created fresh when none
		// has been saved for this unit yet.
		if ((options & 1) != 0
					|| keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new PulnixTM1040State();
		// The saved adjustments are cloned rather than shared, so edits made in this window reach
		// the keeper only through dispose; option bit 1 or the absence of a saved copy starts from
		// defaults.
		if ((options & 1) == 0
					&& keeper.adjstate[getUnitID()] != null)
			adjstate = (PIXCIDXXPulnixTM1040State)
				(captadjparms = (PIXCIDXXPulnixTM1040State)
				 keeper.adjstate[getUnitID()].clone());
		else
			adjstate = (PIXCIDXXPulnixTM1040State)
				(captadjparms = new PIXCIDXXPulnixTM1040State());
		// Option bit 4 resets the serial parameters in the same way bit 1 resets the camera state.
		if ((options & 4) != 0
					|| keeper.rs232parm[getUnitID()] == null)
			keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		// The control panel works on a clone, and dispose copies the panel's state back into the
		// keeper.
		camstate = (PulnixTM1040State) keeper.camstate[getUnitID()].clone();
		// Option bit 0x40 passes NOSHOWANDTELL to the panel; setHooks then calls showAndTell
		// itself after the window is built.
		pan_camctrl = new PulnixTM1040Control
			(this, (PulnixTM1040State)camstate,
			 keeper.rs232parm[getUnitID()],
			 0x4000
			 | (((options & 0x40) != 0)
							? CameraControlPanel.NOSHOWANDTELL
							: 0));
		camctrl = pan_camctrl;
		MoiFrases frases = new MoiFrases(getClass());
		// Build widgets
		lst_videomode = new MuiListInput
			(this, new RefIntVar(adjstate.videomode), frases,
			 "Trigger Mode", MuiStyle.intWidth, true,
			 32);
		lst_videomode.addItem(frases, "Normal", 'n');
		lst_videomode.addItem(frases, "Asynchronous", 'a');
		lst_videomode.addItem(frases, "Integrating", 'i');
		lst_videomode.fixVar();
		dox_trigmode = new MuiDoxInput
			(this, new RefIntVar(adjstate.trigmode), -1, true,
			 131072);
		dox_trigmode.addItem(frases, "Single Shot", 's', true);
		dox_trigmode.addItem(frases, "Continuous", 'c', true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(frases,
			"In camera modes where initiation of each exposure is"
			+ " controlled externally (to the camera),"
			+ " whether the frame grabber is to continuously generate"
			+ " periodic exposure pulses.");
		lst_triginput = new MuiListInput
			(this, new RefIntVar(adjstate.triginput), frases,
			 "Trigger Input", MuiStyle.intWidth, true,
			 32);
		lst_triginput.addItem(frases, "None", 'n');
		lst_triginput.addItem(frases, "Rising Edge", '+');
		lst_triginput.addItem(frases, "Falling Edge", '-');
		lst_triginput.fixVar();
		lst_triginput.setTip(frases,
			"In camera modes where initiation of each exposure is"
			+ " controlled externally (to the camera),"
			+  " how each single exposure is to be triggered:"
			+ " By clicking Snap (no external trigger), the rising"
			+ " edge of an external trigger, or the falling edge"
			+ " of an external trigger.");
		// Initial range of 1/31.5 up to 2^16 * 2^7 / 31.5; setMuiConstraints later replaces it
		// with a range derived from pixcistep.
		ni_exposure = new MuiNumInput
			(this, frases, "Controlled Exposure", null,
			 new RefDblVar(adjstate.exposure),
			 new MoiConstraintDblTime
			 		(1.0 / 31.5, Math.pow(2, 16) * Math.pow(2, 7) * 1.0 / 31.5),
			 new MoiStrDblTime
			 		('f', 3, MuiStyle.intWidth,
			 		 15, 2, 2),
			 new MoiIncDecDbl(1),
			 MuiStyle.intWidth, -1069481952);
		ni_exposure.setTip(frases,
			"In camera modes where the duration of each exposure"
			+ " is controlled externally (to the camera) and by the frame"
			+ " grabber, the duration of the exposure pulses.");
		// Shown while the frame grabber generates periodic pulses with no external trigger; it is
		// limited to 0.005 to 30 Hz.
		ni_framerate = new MuiNumInput
			(this, frases, "Controlled Frame Rate", null,
			 new RefDblVar(adjstate.framerate),
			 new MoiConstraintDblFreq(0.005, 30),
			 new MoiStrDblFreq
			 	('f', 3, MuiStyle.intWidth,
			 	 786438,
			 	 262144, 262144),
			 new MoiIncDecDbl(1, 1, 5, 4),
			 MuiStyle.intWidth, -1069481952);
		ni_framerate.setTip(frases,
			"In camera modes where the initiation of each exposure"
			+ " is controlled externally (to the camera)"
			+ " and where the frame grabber is generating periodic exposure"
			+ " pulses, the period, or rate, of the exposure pulses.");
		// Bound to the same adjstate.framerate as ni_framerate; the two differ only in label and
		// display format.
		ni_trigerate = new MuiNumInput
			(this, frases, "Min. Retrigger Period", null,
			 new RefDblVar(adjstate.framerate),
			 new MoiConstraintDblFreq(0.005, 30),
			 new MoiStrDblFreq
			 	('f', 3, MuiStyle.intWidth,
			 	 786528,
			 	 32, 262144),
			 new MoiIncDecDbl(1, 1, 5, 4),
			 MuiStyle.intWidth, -1069481952);
		ni_trigerate.setTip(frases,
			"The minimum period after application of one trigger"
			+ " during which any additional triggers to the frame"
			+ " grabber are ignored.");

		btn_std = new MuiStdBtn(this, 4194304, 64);
		// Compose ensembles
		flp_framerate = new MuiFlip();
				// The 'f' and 't' keys are chosen in setMuiDisable: 't' for an edge trigger, 'f'
				// otherwise.
				flp_framerate.addFlip('f', ni_framerate);
				flp_framerate.addFlip('t', ni_trigerate);
		// Other setup
		getMuiInput(null);
		setMuiDisable(camstate);
		// Assemble
		box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
				3407872);
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_exposure);
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				flp_framerate);
			 AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_triginput);
			// The video mode list is laid out only when XXAP.okObscureRD() allows it;
			// setMuiDisable keeps it disabled in every case.
			if (XXAP.okObscureRD())
				 AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
					lst_videomode);
			 AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
		MuiBoxN resBox = new MuiBoxN
			(frases, "Resolution", new GridBagLayout(),
					 3407872);
		AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_aoisub);
		card0 = new MuiCard(393216);
			card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
			card0.addCard(frases, "Res", "Capt Res", resBox);
			card0.addCard(frases, "Trig", "Capt Trig", box_trig);
		card = new MuiCard(1310720);
			card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
					new MuiBorderPanel(null, null, card0, null, 
					box_live)));
			card.addCard(frases, "Preset", pan_saved);
			
		swingSetLayout(new BorderLayout());
		swingAdd("West",
			new MuiBox1
				((ivobj == null) ? kpxlib.getBoardName()
				: kpxlib.modelName((kpxlib.getConfModel(ivobj.getUnitID())),true)
					, card));
		swingAdd("Center", new MuiBox1(camtitle,
			new MuiBorderPanel(null, null, pan_camctrl, null,
				new MuiBorderPanel(null, null,
						new MuiBox1(pan_camctrl.getActivityCanvas()),
					new MuiBox1(btn_std), null))));
		pack();
		setDefaultLocation();
		setVisible(true);
		// With option 0x40 the hooks are left to the overriding setHooks, which runs showAndTell
		// first.
		if ((options & 0x40) == 0)
			super.setHooks();
		}
	/**
	 * Show the camera control's state if requested by the options,
	 * then set the hooks.
	 */
	protected void setHooks()
		{
		// This pairs with the constructor, which skipped super.setHooks when option 0x40 was set.
		if ((_options & 0x40) != 0)
			{
			if (pan_camctrl instanceof PulnixTM1040Control)
				pan_camctrl.showAndTell();
			}
		super.setHooks();
		}
	/**
	 * End everything.
	 */
	public void dispose()
		{
		// Saves the panel's state, the serial parameters and a clone of adjstate into the keeper
		// for this unit, so the next window starts from them unless option bits 1 or 4 reset them.
		if (pan_camctrl != null)
			{ 
			// If the panel returns some other state type, the earlier saved camera state stays in
			// the keeper unchanged.
			try  // Guard against bad camstate.
				{     
				keeper.camstate[getUnitID()]
					= (PulnixTM1040State) pan_camctrl.getCameraState();
				}
			catch (ClassCastException e)
				{  
				// Can't save what we don't receive.
				}
			keeper.rs232parm[getUnitID()]
				 = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
			// Cloned so that anything done to adjstate after dispose does not change the saved
			// copy.
			keeper.adjstate[getUnitID()]
				 = (PIXCIDXXPulnixTM1040State) adjstate.clone();
			}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		super.dispose();
		}
	/**
	 * The panel type code.
	 */
	public static int getAdjustPanelType()
		{ return TYPECAMERACUSTOM;		}
	//-----------------------------------------------
	// ACTION METHODS
	/**
	 * Snap the parameters of the trigger box.
	 * @param ret receives any error.
	 */
	protected void snapExsyncParameters
			(RefString ret, Object[] args)
		{
		snapParameters(ret, args, box_trig);
		}
	/**
	 * Transfer input control values to CaptAdjustParams.  These
	 * are in adjstate (also held as captadjparms) rather than
	 * in Jpxcamcard.
	 *@param target if null, get everything, else just the widget source.
	 */
	void getMuiInput(Object target)
		{
		// Exposure, trigger input, video mode and trigger mode are read on every call, whatever
		// the target.
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.videomode = lst_videomode.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		// With a null target the trigger period widget is read last and its value wins; with a
		// specific target only that widget's value reaches adjstate.framerate.
		if (target == null || target == ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if (target == null || target == ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		super.getMuiInput(target);
		}
	/**
	 * Update widgets from CaptAdjustParams.  These
	 * are in adjstate (also held as captadjparms) rather than
	 * in Jpxcamcard.
	 */
	void setMuiInput()
		{
		// Both rate widgets are loaded from the one framerate field, so whichever is showing stays
		// current.
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		lst_videomode.updateVar(adjstate.videomode);
		dox_trigmode.updateVar(adjstate.trigmode);
		super.setMuiInput();
		}
	/**
	 * Tailor widget constraints to reflect current CaptAdjustParams.
	 */
	void setMuiConstraints(CameraState camstate,Jxcformat jxcformat,
				Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode)
		{
		PulnixTM1040State camState = (PulnixTM1040State) camstate;
		// The limits are pulse counts times pixcistep, converted to milliseconds: pMin is 2 pulses
		// and pMax is 65536 * 128 pulses, the largest 16-bit count at the top micropulse shift.
		// For example, a pixcistep of 1e-5 s gives 0.02 ms to about 83886 ms.
		double pMin = 2000 * adjstate.pixcistep;
		double pMax =  (0x10000 * 0x80 * 1000.0) * adjstate.pixcistep;
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(pMin, pMax));
		// Keep the exposure within the widget's range.
		adjstate.exposure = Math.min(pMax, Math.max(pMin, adjstate.exposure));
		super.setMuiConstraints(camstate, jxcformat, jpxcamcard, jpxvidmode);
		}
	/**
	 * Enable/disable widget controls to reflect current parameters/state.
	 */
	void setMuiDisable(CameraState camstate, Jxcformat jxcformat,
				Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode)
		{
		PulnixTM1040State camState = (PulnixTM1040State) camstate; 
		// The earlier active flags are captured so that the code further down can tell which
		// widgets have just become active.
		boolean lst_triginput_wasActive = lst_triginput.getActive();
		boolean ni_framerate_wasActive = ni_framerate.getActive();
		boolean ni_exposure_wasActive = ni_exposure.getActive();
		boolean dox_trigmode_wasActive = dox_trigmode.getActive();
		boolean ni_trigerate_wasActive = ni_trigerate.getActive();
		// Every widget except ni_trigerate is enabled only while the camera's serial channel is
		// open or offline.
		boolean camstatus = pan_camctrl.isChannelOpenOrOffline();
		lst_triginput.setActive(camstatus &&
			(camState.shutterMode == 65
				|| camState.shutterMode == 80), 0);
		// The frame rate can be set only in shutter modes 65 and 80, with no external trigger and
		// bit 2 of initialargs[0] set, which is the bit the widgets path sets for continuous mode.
		ni_framerate.setActive(camstatus &&
			(camState.shutterMode == 65
				|| camState.shutterMode == 80)
				&& (adjstate.triginput == 'n'
					&& (jpxcamcard.initialargs[0] & 2) != 0), 0);
		ni_exposure.setActive(camstatus &&
				(camState.shutterMode == 80), 0);
		dox_trigmode.setActive(camstatus &&
				(camState.shutterMode == 65 ||
					camState.shutterMode == 80), 0);
		lst_videomode.setActive(false, 0);
		// The trigger period widget depends only on an edge trigger being chosen; the channel
		// state plays no part.
		ni_trigerate.setActive((adjstate.triginput == '+'
						|| adjstate.triginput == '-'), 0);
		flp_framerate.setFlip((adjstate.triginput == '+'
						|| adjstate.triginput == '-') ? 't' : 'f');
		// Show the trigger card when one of its widgets becomes active.
		if ((!lst_triginput_wasActive && lst_triginput.getActive())
			|| (!ni_framerate_wasActive && ni_framerate.getActive())
			|| (!ni_exposure_wasActive && ni_exposure.getActive())
			|| (!dox_trigmode_wasActive && dox_trigmode.getActive())
			|| (!ni_trigerate_wasActive && ni_trigerate.getActive()))
			{
			// The request to turn to the trigger card is made only when both card containers
			// exist; an IllegalArgumentException from setCard is ignored.
			try
				{
				if (card != null && card0 != null)
					{
					card.setCard("Capt");
					card0.setCard("Trig");
					}
				}
			catch (IllegalArgumentException bud1)
				  {  /*harmless*/  }
			}
		super.setMuiDisable(camstate,jxcformat,jpxcamcard, jpxvidmode);
		}
	/**
	 * Adjust combox selection to reflect CaptAdjustParams.
	 * These
	 * are in adjstate (also held as captadjparms) rather than
	 * in Jpxcamcard.
	 *<p>Examine jpxcamcard to keep widgets and captadjparms consistent.
	 */
	void formatToCameraAndWidgets(CameraState camstate,
				Jxcformat jxcformat, Jpxcamcard jpxcamcard,
				Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm)
		{  
		PulnixTM1040State camState = (PulnixTM1040State)camstate; 
		// Decodes the mode bits of initialargs[0]: bit 2 gives continuous or single shot, bit 8
		// gives normal or asynchronous, and bit 0x4000 overrides both with integrating.
		if ((jpxcamcard.initialargs[0] & 2) == 0)
			adjstate.trigmode = 's';
		else
			adjstate.trigmode = 'c';
		if ((jpxcamcard.initialargs[0] & 8) == 0)
			adjstate.videomode = 'a';
		else
			adjstate.videomode = 'n';
		if ((jpxcamcard.initialargs[0] & 0x4000) != 0)  
			adjstate.videomode = 'i';
		// Use jpxcamcard values to write Hz rate into framerate.
		int hreg = (jpxcamcard.initialargs[1]>>16)&0xFFFF;
			// Exposure pulse count
		int lreg = (jpxcamcard.initialargs[0]>>16)&0xFFFF;
			// Remainder of the frame period
		int micropulse = (jpxcamcard.initialargs[0]&7<<7)>>7;
		// Inverse of ratecalc: each 16-bit count is scaled by pixcistep and by 2 to the power of
		// the micropulse field in bits 7 to 9. For example, counts of 1000 and 2333 at a step of
		// 1e-5 s and shift 0 give a 0.03333 s period, or 30 Hz.
		double hold = hreg * adjstate.pixcistep * Math.pow(2, (double)micropulse);
		double integ = lreg * adjstate.pixcistep * Math.pow(2, (double)micropulse);
		// hold + integ is the frame period
		adjstate.framerate = 1 / ( hold + integ );  // frame rate
		// Now grab exposure from Shutter Speed
		adjstate.exposure = 1000 / adjstate.maxframerate;  // Default
		
		// Shutter modes 77 and 65 map shutterSpeed '0' to '9' to a fixed exposure in milliseconds;
		// mode 65 has no case for '1', so that speed keeps the default of one frame period at
		// maxframerate.
		if (camState.shutterMode == 77)
			{
			switch (camState.shutterSpeed)
				  {
				case '0':
					adjstate.exposure = 1000 / adjstate.maxframerate;
					break;
				case '1':
					adjstate.exposure = 1000.0 / 60; //16.66ms
					break;
				case '2':
					adjstate.exposure = 1000 / 120; // 8ms
					break;
				case '3':
					adjstate.exposure = 1000 / 240; // 4ms
					break;
				case '4':
					adjstate.exposure = 1000 / 480; //2ms
					break;
				case '5':
					adjstate.exposure = 1000 / 960; //1ms
					break;
				case '6':
					adjstate.exposure = 0.5; //0.5ms
					break;
				case '7':
					adjstate.exposure = 0.25; //0.25ms
					break;
				case '8':
					adjstate.exposure = 0.125; //0.125ms
					break;
				case '9':
					adjstate.exposure = 0.0625; //0.0625ms
					break;
				 }
			 }
		if (camState.shutterMode == 65)
			{
			switch (camState.shutterSpeed)
				  {
				case '0':
					adjstate.exposure = 1000 / adjstate.maxframerate;
					break;
				case '2':
					adjstate.exposure = 1000 / 120; // 8ms
					break;
				case '3':
					adjstate.exposure = 1000 / 240; // 4ms
					break;
				case '4':
					adjstate.exposure = 1000 / 480; //2ms
					break;
				case '5':
					adjstate.exposure = 1000 / 960; //1ms
					break;
				case '6':
					adjstate.exposure = 0.5; //0.5ms
					break;
				case '7':
					adjstate.exposure = 0.25; //0.25ms
					break;
				case '8':
					adjstate.exposure = 0.125; //0.125ms
					break;
				case '9':
					adjstate.exposure = 0.0625; //0.0625ms
					break;
				 }
			 }
		if (camState.shutterMode == 88)
			{
			adjstate.exposure = camState.exposure;
			}
		// In mode 80 the exposure is the decoded exposure pulse time, converted from seconds to
		// milliseconds.
		if (camState.shutterMode == 80)
			adjstate.exposure = hold * 1000;
		// Integrating mode at shutterSpeed '0' also takes the exposure from the pulse count,
		// replacing any value from the speed table.
		if ((jpxcamcard.initialargs[0] & 0x4000) != 0
			&& (camState.shutterSpeed =='0'))
			{
			adjstate.exposure = hold * 1000;
			}
		// With a periodic hint of 1, normal video mode and no integrating, the displayed rate is
		// taken as maxframerate rather than the decoded pulse period.
		if (jxcformat.pxform.periodic == 1 &&
		 (jpxcamcard.initialargs[0] & 0x4000) == 0 &&
			(jpxcamcard.initialargs[0] & 8) != 0)
			{ adjstate.framerate = adjstate.maxframerate; }
		// Bit 0 enables the external trigger and bit 4 selects the falling edge; bit 4 alone, case
		// 0x10, still means no trigger.
		switch (jpxcamcard.initialargs[0]
					 & 0x11)
			{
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
		framemode(camstate,jxcformat,jpxcamcard);
		}
	/**
	 * Adjust Jpxcamcard according to CaptAdjustParams.
	 * These
	 * are in adjstate (also held as captadjparms) rather than
	 * in Jpxcamcard.
	 */
	void cameraToFormatAndWidgets(CameraState camstate,
				Jxcformat jxcformat, Jpxcamcard jpxcamcard,
				Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm)
		{
		PulnixTM1040State camState = (PulnixTM1040State)camstate; 
		// pixcistep is the length of one pulse count in seconds; models in the CL2E1 series use
		// 1024 camera clocks in its place.
		adjstate.pixcistep = 1 / adjstate.maxlinerate;
		if (fpgaCL2E1Series(model))
			adjstate.pixcistep = 1024.0 / adjstate.camclock;   
		// Modes 77 and 88 force normal video, no trigger and single shot, and clear trigger bits 0
		// and 1 before the rates are computed.
		if (camState.shutterMode == 77 
			|| camState.shutterMode == 88)
			{
			adjstate.videomode = 'n';
			jpxcamcard.initialargs[0] |= 8;
			adjstate.triginput = 'n';
			adjstate.trigmode = 's';
			jpxcamcard.initialargs[0] &= ~3;
			}
		// Bit 2 of initialargs[0] is always set here; bits 0 and 1 of initialargs[1] are cleared
		// and then set again only for modes 65 and 80.
		jpxcamcard.initialargs[0] |= 4;
		jpxcamcard.initialargs[1] &= ~3;
		// Modes 65 and 80 run asynchronous with bit 8 cleared, and the camera's freezeMode is
		// reset to 0.
		if (camState.shutterMode == 65 
			|| camState.shutterMode == 80)
			{
			adjstate.videomode = 'a';
			jpxcamcard.initialargs[0] &= ~8;
			jpxcamcard.initialargs[1] |= 1;
			jpxcamcard.initialargs[1] |= 2;
			camState.freezeMode = 0;
			}
		// Integrating is kept only at shutterSpeed '0'; at any other speed it falls back to
		// normal.
		if ((adjstate.videomode == 'i')
			&&  !(camState.shutterSpeed == '0'))
			adjstate.videomode = 'n';
		if (camState.shutterMode == 77)
			{
			switch (camState.shutterSpeed)
				  {
				case '0':
					adjstate.exposure = 1000 / adjstate.maxframerate;
					break;
				case '1':
					adjstate.exposure = 1000.0 / 60; //16.66ms
					break;
				case '2':
					adjstate.exposure = 1000 / 120; // 8ms
					break;
				case '3':
					adjstate.exposure = 1000 / 240; // 4ms
					break;
				case '4':
					adjstate.exposure = 1000 / 480; //2ms
					break;
				case '5':
					adjstate.exposure = 1000 / 960; //1ms
					break;
				case '6':
					adjstate.exposure = 0.5; //0.5ms
					break;
				case '7':
					adjstate.exposure = 0.25; //0.25ms
					break;
				case '8':
					adjstate.exposure = 0.125; //0.125ms
					break;
				case '9':
					adjstate.exposure = 0.0625; //0.0625ms
					break;
				 }
			 }
		if (camState.shutterMode == 65)
			{
			switch (camState.shutterSpeed)
				  {
				case '0':
					adjstate.exposure = 1000 / adjstate.maxframerate;
					break;
				case '2':
					adjstate.exposure = 1000 / 120; // 8ms
					break;
				case '3':
					adjstate.exposure = 1000 / 240; // 4ms
					break;
				case '4':
					adjstate.exposure = 1000 / 480; //2ms
					break;
				case '5':
					adjstate.exposure = 1000 / 960; //1ms
					break;
				case '6':
					adjstate.exposure = 0.5; //0.5ms
					break;
				case '7':
					adjstate.exposure = 0.25; //0.25ms
					break;
				case '8':
					adjstate.exposure = 0.125; //0.125ms
					break;
				case '9':
					adjstate.exposure = 0.0625; //0.0625ms
					break;
				 }
			 }
		if (camState.shutterMode == 88)
			 adjstate.exposure = camState.exposure;
		// ratecalc must run after the exposure is chosen above, and framemode after that, because
		// framemode reads bits that ratecalc and the mode code leave in initialargs.
		ratecalc(camstate,jxcformat,jpxcamcard);
		framemode(camstate,jxcformat,jpxcamcard);
		// These bits are set after framemode, so the periodic hint that framemode chose from bit 8
		// is not changed by them.
		if (camState.shutterMode == 77
			|| camState.shutterMode == 88)
			{
			jpxcamcard.initialargs[0] |= 2;
			jpxcamcard.initialargs[0] |= 0x8000000;
			}
		}
	/**
	 * Adjust Jpxcamcard when widget changes, so config immediately.
	 * These
	 * are in adjstate (also held as captadjparms) rather than
	 * in Jpxcamcard.
	 *@param changed Which widget changed.
	 */
	void widgetsToCameraAndFormat(CameraState camstate,
				Jxcformat jxcformat, Jpxcamcard jpxcamcard,
				Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm,
				Object changed)
		{
		PulnixTM1040State camState = (PulnixTM1040State)camstate;
		// Set control registers to cameraState values
		// Frame rate and Exposure are set in ratecalc
		jpxcamcard.initialargs[0] = 0;
		jpxcamcard.initialargs[1] = 0;
		jpxcamcard.initialargs[0] |= 4;
		jpxcamcard.initialargs[0] |= 0x40;
		// Modes 80 and 65 set the same two bits of initialargs[1] as cameraToFormatAndWidgets.
		if ((camState.shutterMode == 80)
			 || (camState.shutterMode == 65))
				{
				jpxcamcard.initialargs[1] |= 1;
				jpxcamcard.initialargs[1] |= 2;
				}
		// An edge trigger forces continuous mode, and the check that follows then sets bit 2 for
		// it; single shot keeps bit 2 clear only while the trigger input is 'n'.
		if  ((adjstate.triginput == 'n')
			 && (adjstate.trigmode == 'c'))
			jpxcamcard.initialargs[0] |= 2;
		else if (adjstate.triginput != 'n')
			adjstate.trigmode = 'c';
		if (adjstate.trigmode == 'c')
			jpxcamcard.initialargs[0] |= 2;
		if (camState.shutterMode == 77
			|| camState.shutterMode == 88)
			jpxcamcard.initialargs[0] |= 8;
		if ((adjstate.videomode == 'i')
			&&  !(camState.shutterSpeed == '0'))
			adjstate.videomode = 'n';
		if (adjstate.videomode == 'i')
			{
			jpxcamcard.initialargs[0] |= 8;
			jpxcamcard.initialargs[0] |= 0x4000;
			}
		// A new exposure restarts from maxframerate, so ratecalc yields the fastest period that
		// still fits it, with the remainder kept to at least 1050 counts.
		if (changed == ni_exposure)
			adjstate.framerate = adjstate.maxframerate;
		// Runs before the trigger bits are written; ratecalc touches only the pulse and micropulse
		// fields, so bits 0 and 4 set afterwards stay in place.
		ratecalc(camstate,jxcformat,jpxcamcard);
		switch  (adjstate.triginput)  {
			case 'n': 
				jpxcamcard.initialargs[0] &= ~1;
				break;
			case '+':
				jpxcamcard.initialargs[0] |= 1;
				jpxcamcard.initialargs[0] &= ~0x10;
				break;
			case '-':
				jpxcamcard.initialargs[0] |= 1;
				jpxcamcard.initialargs[0] |= 0x10;
				break;
		  		}
	// End of changes to jpxcamcard for control registers
		jxcformat.pxform.vbfields = (int) (10 * adjstate.framerate);
		// vbfields is ten times the frame rate over a vbsecs of 10. The timeout is 2 * ceil(100 /
		// vbfields), floored at vbfields 1: 30 Hz gives vbfields 300 and a timeout of 2, and 0.005
		// Hz gives vbfields 0 and a timeout of 200.
		jxcformat.pxform.vbsecs = 10;
		jxcformat.timeout = 2 * (int)Math.ceil((double)100/Math.max(1, jxcformat.pxform.vbfields));
	// Set jxcformat values other than frame rate
		framemode(camstate,jxcformat,jpxcamcard);
		}
	//-----------------------------------------------
	// UTILITY METHODS
	/**
	 * Compute the exposure and frame period pulse counts, in units of
	 * adjstate.pixcistep scaled by 2 to the micropulse position, and
	 * store them in jpxcamcard.initialargs.  Updates adjstate.framerate
	 * to the rate obtained.
	 */
	private void ratecalc(CameraState camstate,
						  Jxcformat jxcformat, Jpxcamcard jpxcamcard)
		{
		PulnixTM1040State camState = (PulnixTM1040State)camstate;
			// The 0xfc7f mask clears bits 7 to 9 and bits 16 to 31 of initialargs[0], keeping the
			// mode and trigger bits in 0 to 6 and 10 to 15.
			jpxcamcard.initialargs[0] &= 0xfc7f;  // Clear frame period and micropulse fields
			jpxcamcard.initialargs[1] &= 0xffff;  // Clear exposure field
			double pulse1 = 1;  // Exposure pulse count
			double pulse0 = 1.0;  // Remainder of the frame period
			int position = 0;  // Micropulse position, for automatic ranging
			if ((camState.shutterMode == 80)
						|| (camState.shutterMode == 65))
				{
				// desired exposure and framerate.
				double calcexp = adjstate.exposure / 1000;
				double line = adjstate.pixcistep;
				// Integrating rounds the exposure up to whole frame periods at maxframerate, with
				// at least one period.
				if (adjstate.videomode == 'i')
					{
					// Round the exposure up to whole frame periods.
					double frameperiod = 1 / adjstate.maxframerate;
					calcexp = Math.ceil(calcexp / frameperiod) * frameperiod;
					if (calcexp < frameperiod)
						calcexp = frameperiod;
					}
				// Counts are in units of pixcistep. Frame remainder = max(period / step - exposure
				// counts, 1050). For example, 10 ms at a step of 1e-5 s and 30 Hz gives 1000
				// exposure counts and a remainder of 2333.
				pulse1 = (Math.max (calcexp, 0)) / line;
				// desired frame rate (your input)
				pulse0 = Math.max(1/(adjstate.framerate * line) - pulse1, (double)1050);
				// The rate is taken back from the counts before any halving, so it shows the
				// period that the unscaled counts give.
				if (camState.shutterMode == 65)
					  pulse1 = Math.max(pulse1, (double)2);
			// Return the frame rate obtained.
				adjstate.framerate = 1/((pulse1 + pulse0 )* line);
			// Set the automatic micropulse.
				while ((position < 7) && (((int)(pulse1) > 65535)
											|| ((int)(pulse0) > 65535)))
					 {
					  // Each halving doubles the time per count through the micropulse field. For
					  // example, 100000 and 1050 counts become 50000 and 525 at position 1.
					  pulse1 = pulse1 / 2;
					  pulse0 = pulse0 / 2;
					  position++;
					 }
				// At the top shift of 7, counts still above 65535 are capped, so that period is
				// shorter than the one requested.
				if (position >= 7)  {
				  position = 7;
				  pulse1 = Math.min(pulse1,65535);
				  pulse0 = Math.min(pulse0,65535);
									}
				}
			// Outside modes 65 and 80 both counts stay at 1 with position 0; every count written
			// is at least 1.
			pulse0 = Math.max(pulse0,1.0);
			pulse1 = Math.max(pulse1,1.0);
			// The exposure count goes in the top 16 bits of initialargs[1] and the frame remainder
			// in the top 16 bits of initialargs[0]; formatToCameraAndWidgets reads them from
			// there.
			jpxcamcard.initialargs[1]
						|= ((int)(pulse1))<<16;
			jpxcamcard.initialargs[0]
							 |= ((int)(pulse0)) << 16;
			jpxcamcard.initialargs[0] |= position << 7;
		}
	/**
	 * Set the periodic timing hint of jxcformat from the trigger
	 * and mode bits of jpxcamcard.
	 */
	private void framemode(CameraState camstate,
				Jxcformat jxcformat, Jpxcamcard jpxcamcard)
		{
		// The result is 1 when bit 8 is set or bit 2 is set, 2 when only trigger bit 0 is set, and
		// 4 otherwise.
		if (   (jpxcamcard.initialargs[0] & 1) != 0
			&& (jpxcamcard.initialargs[0] & 2) == 0
			&& (jpxcamcard.initialargs[0] & 8) == 0
		   )
			jxcformat.pxform.periodic = 2;
		else if	((jpxcamcard.initialargs[0] & 2) != 0
					&& (jpxcamcard.initialargs[0] & 8) == 0 )
			jxcformat.pxform.periodic = 1;
		else
			jxcformat.pxform.periodic = 4;
		if  (((jpxcamcard.initialargs[0]
			  & 8) != 0))
			jxcformat.pxform.periodic = 1;
		}
// OVERRIDE superclass
	public void muiAction(Object source, Object action, Object obj)
		{
		synchronized (this)
			{
			// Closing the info dialog clears the reference, so the next request builds a new
			// dialog.
			if (source instanceof MuiDialog && source == dlg_info)
				{
				dlg_info = null;
				return;
				}
			}
		// The std button code 4194304 matches the flag given to MuiStdBtn in the constructor; it
		// opens or re-shows the camera description dialog.
		if (source.equals(btn_std) && action instanceof Integer)
			{
			switch (((Integer)action).intValue())
				  {
				case 4194304:
					synchronized (this)
						{
						if (dlg_info != null)
							dlg_info.setVisible(true);
						else
							{
							dlg_info = MuiDialog.makeMuiDialog
								(getMuiWindow(),
								 this, camtitle,
								 false,
								 0x64
								 | (XXAP.guiExplicitCloseButton()?
										512: 0),
								 new MuiScrollPanel
								 		(new PulnixTM1040Description()));
							}
						}
					return;
				default:
					break;
				  }
			}
		// Widget changes are read into adjstate before the superclass handles them, with the
		// source passed so that only that rate widget is read.
		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source, action);
		}
}
