/*
 * Builds and runs a capture adjustment panel that turns trigger, exposure and frame-rate settings
 * into frame grabber format fields and reads them back again. Per-unit camera state, adjust state
 * and serial parameters are kept in shared keeper arrays indexed by getUnitID(). The constructor
 * loads working copies from those arrays, and dispose writes them back. Widget edits arrive in
 * muiAction, which refreshes adjstate. widgetsToCameraAndFormat then packs adjstate into
 * cif.initialargs bit fields through ratecalc and framemode, and formatToCameraAndWidgets decodes
 * those fields back into adjstate.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXPulnixTMC9700Adjust
	extends XCAPCaptureAdjust2
	implements MuiInputee
{

	// parameter persistence...
	final PIXCIDXXPulnixTMC9700Parms keeper = PIXCIDXXPulnixTMC9700Parms.keeper;

	// adjust panel local widgets...
	MuiNumInput ni_exposure;
	MuiNumInput ni_framerate;
	/**
	 * Bound to adjstate.framerate, the same field as ni_framerate; flp_framerate shows only one of
	 * the two at a time.
	 */
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiDoxInput dox_trigmode;
	MuiFlip flp_framerate;
	MuiStdBtn btn_std;

	// adjust panel state...
	PIXCIDXXPulnixTMC9700State adjstate = null;

	// camera control panel...
	PulnixTMC9700Control pan_camctrl;

	// main panel cards...
	MuiCard card,card0;

	String camtitle;
	int model,submodel;
	MuiDialog dlg_info;

	MuiBoxN box_trig;

	public PIXCIDXXPulnixTMC9700Adjust(MuiFrame frame, Kpxlib kpxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker, int options, int model, int submodel, String camtitle) {

		super(frame,kpxlib,imageobj,imagevorker,true,options);
		this.camtitle = camtitle;
		this.submodel = submodel;
		this.model = model;

		// camera state...
		if ((options & 0x01) != 0 || keeper.camstate[getUnitID()] == null) {
			// Options bit 0x01 forces a fresh camera state; a new one is also made when none has
			// been kept yet for this unit.
			keeper.camstate[getUnitID()] = new PulnixTMC9700State();
		}

		// adjust panel state...
		if ((options & 0x01) != 0 || keeper.adjstate[getUnitID()] == null) {
			// The same bit resets the adjust state; otherwise the panel edits a clone of the kept
			// one, which dispose stores back.
			captadjparms = adjstate = new PIXCIDXXPulnixTMC9700State();
		}
		else captadjparms = adjstate = (PIXCIDXXPulnixTMC9700State) keeper.adjstate[getUnitID()].clone();

		// rs232 port parms...
		if ((options & 0x04) != 0 || keeper.rs232parm[getUnitID()] == null) {
			// Options bit 0x04 resets the serial port parameters in the same way.
			keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		}

		// Never null here, because the block above fills the keeper slot when it is empty.
		camstate = (PulnixTMC9700State) keeper.camstate[getUnitID()].clone();

		// camera control panel...
		camctrl = pan_camctrl = new
			PulnixTMC9700Control(
				this,
				(PulnixTMC9700State) camstate,
				keeper.rs232parm[getUnitID()],
				((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | 0x4000
			);

		// Each label and tip below is passed through this MoiFrases object as the f argument.
		MoiFrases f = new MoiFrases(getClass());

		dox_trigmode =
			new MuiDoxInput(this,new RefIntVar(adjstate.trigmode),-1,true,131072);
		dox_trigmode.addItem(f,"Single Shot",'s',true);
		dox_trigmode.addItem(f,"Continuous",'c',true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(f,"In camera modes where initiation of each exposure is controlled externally " +
			  "(to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

		lst_triginput = new MuiListInput(this,new RefIntVar(adjstate.trigger),f,"Trigger Input",MuiStyle.intWidth,true,32);
		lst_triginput.addItem(f,"None",'n');
		lst_triginput.addItem(f,"Rising Edge",'+');
		lst_triginput.addItem(f,"Falling Edge",'-');
		lst_triginput.fixVar();
		lst_triginput.setTip(f,"In camera modes where initiation of each exposure is controlled externally " +
			  "(to the camera), how each single exposure is to be triggered: By clicking Snap " +
			  "(no external trigger), the rising edge of an external trigger, or the falling edge of an " +
			  "external trigger.");

		// Exposure limits, trace for the 20MHz clock: minimum 512/20000 = 0.0256 for one line
		// sample; maximum 512*65536*128/20000 = 214748.3648, the largest 16-bit line count at the
		// top prescale of 2^7 that ratecalc allows.
		ni_exposure =
			new MuiNumInput(
				this, f,"Controlled Exposure",null, new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(
					512.0/20000, // for 20MHz clock
					(512.0*Math.pow(2.0,16)*Math.pow(2.0,7))/20000  // for 20MHz clock
				),
				new MoiStrDblTime(
					102,3,MuiStyle.intWidth,
					15,2,2
				), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481952
			);
		ni_exposure.setTip(f,"In camera modes where the duration of each exposure is controlled externally " +
			  "(to the camera) and by the frame grabber, the duration of the exposure pulses.");

		// The upper limit comes from adjstate.maxframerate as it stands now; setMuiConstraints
		// replaces this constraint when that maximum changes.
		ni_framerate =
			new MuiNumInput(
				this, f,"Controlled Frame Rate",null, new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005,adjstate.maxframerate),
				new MoiStrDblFreq(
					102,3,MuiStyle.intWidth,
					786438,262144,262144
				), new MoiIncDecDbl(1.0,1.0,5,4), MuiStyle.intWidth, -1069481952
			);
		ni_framerate.setTip(f,"In camera modes where the initiation of each exposure is controlled externally " +
			  "(to the camera) and where the frame grabber is generating periodic exposure pulses, the " +
			  "period, or rate, of the exposure pulses.");

		ni_trigerate =
			new MuiNumInput(
				this, f,"Min. Retrigger Period",null, new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005,adjstate.maxframerate),
				new MoiStrDblFreq(
					102,3,MuiStyle.intWidth,
					786528,32,262144
				), new MoiIncDecDbl(1.0,1.0,5,4), MuiStyle.intWidth, -1069481952
			);
		ni_trigerate.setTip(f,"The minimum period after application of one trigger during which any " +
			  "additional triggers to the frame grabber are ignored.");

		btn_std = new MuiStdBtn(this,4194304,64);

		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f',ni_framerate);
		flp_framerate.addFlip('t',ni_trigerate);

		// A null argument reads every widget into adjstate, including both rate inputs, so the
		// initial state matches what is displayed.
		getMuiInput(null);
		setMuiDisable(camstate);

		box_trig = new MuiBoxN(f,"Trigger",new GridBagLayout(),3407872);

		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,ni_exposure);
		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,flp_framerate);
		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,lst_triginput);
		// box_trig is also the panel that snapExsyncParameters captures.
		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,dox_trigmode,MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN box_res = new MuiBoxN(f,"Resolution",new GridBagLayout(),3407872);
		AwtX.gridBagAdd(box_res,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoiall,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoisub);

		card0 = new MuiCard(393216);
		card0.addCard(f,"Buf", "Capt Buf",box_bufs);
		card0.addCard(f,"Res", "Capt Res",box_res);
		card0.addCard(f,"Trig","Capt Trig",box_trig);

		card = new MuiCard(1310720);
		card.addCard(  f,"Capt",new MuiBox1(f,"Capture",new MuiBorderPanel(null,null,card0,null,box_live)));
		card.addCard( f,"Preset",pan_saved);


		// get set, GO!...
		swingSetLayout(new BorderLayout());
		swingAdd("West",
			new MuiBox1(
				(imageobj == null
					? kpxlib.getBoardName()
					: kpxlib.modelName(kpxlib.getConfModel(imageobj.getUnitID()),true)
				),
				card
			)
		);
		swingAdd(BorderLayout.CENTER, new MuiBox1(camtitle,
 			new MuiBorderPanel(null,null,pan_camctrl,null,
					new MuiBorderPanel(null,null,
 						new MuiBox1(pan_camctrl.getActivityCanvas()),
						new MuiBox1(btn_std),null)
 			)
		));
		pack(); setDefaultLocation(); setVisible(true);
		// With options bit 0x40 set, hooks are not installed here; the overridden setHooks runs
		// showAndTell first in that case.
		if ((options & 0x40) == 0) super.setHooks();
	}


	protected void setHooks() {

		if (
			(_options & 0x40) != 0 &&
			pan_camctrl instanceof PulnixTMC9700Control
		) {
			// Only with options bit 0x40, whose NOSHOWANDTELL flag kept the control panel from
			// doing this at construction.
			pan_camctrl.showAndTell();
		}
		super.setHooks();
	}


	public void dispose() {

		if (pan_camctrl != null) {
			try {
				// If the control returns another state type, the cast fails, and the kept camera
				// state is left as it was.
				keeper.camstate[getUnitID()] = (PulnixTMC9700State) pan_camctrl.getCameraState();
			} catch (ClassCastException x) {
			}
			keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
			keeper.adjstate[getUnitID()] = (PIXCIDXXPulnixTMC9700State) adjstate.clone();
		}

		if (pan_camctrl != null) pan_camctrl.dispose();
		super.dispose();
	}


	public static int getAdjustPanelType() {

		return TYPECAMERACUSTOM;
	}


	protected void snapExsyncParameters(RefString ret,Object args[]) {

		// Captures only the widgets in the Trigger box.
		snapParameters(ret,args,box_trig);
	}



	// --------------------------------------------------------------------------------------------
	// ------------------------------------ MUI STATE WORKUP --------------------------------------
	// --------------------------------------------------------------------------------------------



	void getMuiInput(Object who) {

		// Exposure, trigger and mode are always read; each rate input is read only when it is the
		// widget that changed, or when who is null.
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.trigger = lst_triginput.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		if (who == null || who == ni_framerate) adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		// When who is null both inputs are read, so the retrigger value, read last, is what stays
		// in framerate.
		if (who == null || who == ni_trigerate) adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		super.getMuiInput(who);
	}


	void setMuiInput() {
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		// Both rate inputs display the single framerate field.
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.trigger);
		dox_trigmode.updateVar(adjstate.trigmode);
		super.setMuiInput();
	}


	void setMuiConstraints(CameraState state,Jxcformat jxcformat,Jpxcamcard jpxcamcard,Jpxvidmode jpxvidmode) {

		PulnixTMC9700State cs = (PulnixTMC9700State) state;

		// Limits are rebuilt from the current maxframerate, which cameraToFormatAndWidgets sets to
		// 30 or 60.
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.005,adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.005,adjstate.maxframerate));
		// Clamps to [0.005, max]; for example, 45 with a maximum of 30 becomes 30, and 0.001
		// becomes 0.005.
		adjstate.framerate = Math.min(adjstate.maxframerate,Math.max(0.005,adjstate.framerate));
		super.setMuiConstraints(state,jxcformat,jpxcamcard,jpxvidmode);
	}


	void setMuiDisable(CameraState state,Jxcformat jxcformat,Jpxcamcard jpxcamcard,Jpxvidmode jpxvidmode) {

		PulnixTMC9700State cs = (PulnixTMC9700State) state;

		// Active states from before this update, compared below to find controls that have just
		// become enabled.
		boolean g0 = lst_triginput.getActive();
		boolean g1 = ni_framerate.getActive();
		boolean g2 = ni_exposure.getActive();
		boolean g3 = dox_trigmode.getActive();
		boolean g4 = ni_trigerate.getActive();
		boolean h0 = pan_camctrl.isChannelOpenOrOffline();

		// Every input except the retrigger period needs the channel open or offline and
		// shuttermode 'a'; exposure, frame rate and mode also need asyncshutter '9'.
		lst_triginput.setActive(h0&&cs.shuttermode == 'a',0);
		ni_framerate.setActive(h0&&adjstate.trigmode == 'c'
			&& adjstate.trigger == 'n' && cs.asyncshutter == '9' && cs.shuttermode == 'a',0
		);
		ni_exposure.setActive(h0&&cs.shuttermode == 'a'&&cs.asyncshutter == '9',0);
		dox_trigmode.setActive(h0&&cs.asyncshutter == '9'&&cs.shuttermode == 'a',0);
		ni_trigerate.setActive(adjstate.trigger == '+' || adjstate.trigger == '-',0);
		// An edge trigger ('+' or '-') shows the retrigger period in place of the frame rate.
		flp_framerate.setFlip(adjstate.trigger != '+' && adjstate.trigger != '-' ? 'f' : 't');

		// If any control has just turned active, Capture and then Trig are brought forward so it
		// becomes visible; a rejected card name is ignored.
		if (
			(!g0&&lst_triginput.getActive())||(!g1&&ni_framerate.getActive())||(!g2&&ni_exposure.getActive()) ||
			(!g3&&dox_trigmode.getActive())||(!g4&&ni_trigerate.getActive())
		) {
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException x) {
			}
		}
		super.setMuiDisable(state,jxcformat,jpxcamcard,jpxvidmode);
	}


	// -----------------------------------------------------------------------------------------------------
	// ----------------------------------------- CAMERA WORKUP -----------------------------------------------
	// -----------------------------------------------------------------------------------------------------



	// jpxcamcard & camera state -> widgets
	void formatToCameraAndWidgets(CameraState camstate, Jxcformat pix, Jpxcamcard cif, Jpxvidmode av, Jpxvidparm p) {

		PulnixTMC9700State cs = (PulnixTMC9700State) camstate;

		// Bit 0x02 of initialargs[0] marks continuous pulse generation.
		if ((cif.initialargs[0] & 0x02) != 0) {
			adjstate.trigmode = 'c';
		} else adjstate.trigmode = 's';

		// One line sample is 512 clocks, or the hardware line time when bit 0x40 is set;
		// CL2E1-series models use 1024 clocks.
		double linesample = 512.0 / adjstate.camclock;
		if ((cif.initialargs[0] & 0x40) != 0) linesample = adjstate.linetime;
		if (fpgaCL2E1Series(model)) linesample = 1024.0 / adjstate.camclock;
		// Field layout: lines in the top 16 bits of initialargs[1], vblanks in the top 16 of
		// initialargs[0], and the prescale exponent in bits 7 to 9.
		int lines = (cif.initialargs[1] >> 16) & 0xffff;
		int vblanks = (cif.initialargs[0] >> 16) & 0xffff;
		int prediv = (cif.initialargs[0] & 0x0380) >> 7;

		double linesperiod = lines*linesample*Math.pow(2.0,prediv);
		double vblanksperiod = vblanks*linesample*Math.pow(2.0,prediv);
		adjstate.framerate = 1.0 / (linesperiod+vblanksperiod);
		// Default exposure; it stays in place when the shutter digit below matches no case.
		adjstate.exposure = 1000/adjstate.maxframerate;

		if (cs.shuttermode == 'a') {

			// The shutter setting is a digit character, so subtracting '0' gives 0 to 9.
			switch (cs.asyncshutter-'0') {

			case 0:
				// Case 0 uses one whole frame period, 1000/framerate.
				adjstate.exposure = (1000.0/adjstate.framerate);
				// trigwidth is the pulse length in line times that ratecalc uses as the exposure
				// for async shutter digits other than '9'.
				adjstate.trigwidth = 4;
				break;

			case 1:
				adjstate.exposure = 0.0625;
				adjstate.trigwidth = 4;
				break;

			case 2:
				adjstate.exposure = 0.125;
				adjstate.trigwidth = 4;
				break;

			case 3:
				adjstate.exposure = 0.250;
				adjstate.trigwidth = 4;
				break;

			case 4:
				adjstate.exposure = 0.500;
				adjstate.trigwidth = 4;
				break;

			case 5:
				adjstate.exposure = 1.000;
				adjstate.trigwidth = 40;
				break;

			case 6:
				adjstate.exposure = 2.000;
				adjstate.trigwidth = 40;
				break;

			case 7:
				adjstate.exposure = 4.000;
				adjstate.trigwidth = 160;
				break;

			case 8:
				adjstate.exposure = 8.000;
				adjstate.trigwidth = 160;
				break;

			case 9:
				adjstate.exposure = 16.666666666666668; //16+2/3
				adjstate.trigwidth = 160;
				break;
			}
		}
		else {

			// Manual shutter digits run through the same exposure values in reverse order, with 1
			// the longest.
			switch (cs.manualshutter-'0') {

			case 0:
				adjstate.exposure = (1000.0/adjstate.framerate);
				break;

			case 1:
				adjstate.exposure = 16.666666666666668; // 16+2/3
				break;

			case 2:
				adjstate.exposure = 8.000;
				break;

			case 3:
				adjstate.exposure = 4.000;
				break;

			case 4:
				adjstate.exposure = 2.000;
				break;

			case 5:
				adjstate.exposure = 1.000;
				break;

			case 6:
				adjstate.exposure = 0.500;
				break;

			case 7:
				adjstate.exposure = 0.250;
				break;

			case 8:
				adjstate.exposure = 0.125;
				break;

			case 9:
				adjstate.exposure = 0.0625;
				break;
			}
		}

		// exposure controlled by the frame grabber: taken from the programmed line count
		if (
			(cif.initialargs[0]&0x0004) != 0 && (cif.initialargs[0]&0x0008) == 0
			&&cs.asyncshutter == '9'
		) {
			// Bit 0x04 set, bit 0x08 clear and asyncshutter '9' together mean the exposure is the
			// programmed line count period, scaled by 1000.
			adjstate.exposure = linesperiod*1000.0;
		}

		// Bit 0x01 enables the trigger and bit 0x10 picks its edge; bit 0x10 without 0x01 still
		// means no trigger.
		switch (cif.initialargs[0] & (0x0001|0x0010)) {

		case 0x0000:
		case 0x0010:
			adjstate.trigger = 'n';
			break;

		case 0x0001:
			adjstate.trigger = '+';
			break;

		case 0x0011:
			adjstate.trigger = '-';
			break;
		}

		framemode(camstate,pix,cif);
	}


	// camera -> widgets & jpxcamcard, widgets -> jpxcamcard, all jpxvideo
	void cameraToFormatAndWidgets(CameraState camstate, Jxcformat pix, Jpxcamcard cif, Jpxvidmode av, Jpxvidparm p) {

		PulnixTMC9700State cs = (PulnixTMC9700State) camstate;

		// Always selects the hardware line sample interval, so ratecalc uses adjstate.linetime.
		cif.initialargs[0] |= 0x0040;

		if (cs.shuttermode == 'i') {
			adjstate.trigmode = 's';
			adjstate.trigger = 'n';
			// shuttermode 'i' clears both the trigger enable and continuous bits.
			cif.initialargs[0] &= ~0x03;
		}

		if (cs.shuttermode == 'a' && cs.asyncshutter != '9') {
			adjstate.trigmode = 's';
			// Continuous pulses are allowed only with async shutter '9'.
			cif.initialargs[0] &= ~0x02;
		}

		// scanmode 'i' takes priority over shuttermode: 240 lines with a maximum rate of 60,
		// compared with 480 lines at 30.
		if (cs.scanmode == 'i') {

			adjstate.maxframerate = 60.0;

			pix.pxform.xaspect = 60;
			pix.pxform.yaspect = 30;
			pix.hoffset = 28;
			pix.voffset = 22;
			pix.pxform.ydim = 240;
		}
		else if (cs.shuttermode == 'a') {

			adjstate.maxframerate = 30.0;

			pix.pxform.xaspect = 30;
			pix.pxform.yaspect = 30;
			pix.hoffset = 66;
			pix.voffset = 44;
			pix.pxform.ydim = 480;
		}
		else {

			adjstate.maxframerate = 30.0;

			pix.pxform.xaspect = 30;
			pix.pxform.yaspect = 30;
			pix.hoffset = 66;
			pix.voffset = 40;
			pix.pxform.ydim = 480;
		}

		// Order matters, because framemode reads bit 0x04, which ratecalc sets or clears.
		ratecalc(camstate,pix,cif);
		framemode(camstate,pix,cif);
	}


	// widgets -> jpxcamcard & jxcformat
	void widgetsToCameraAndFormat(CameraState camstate, Jxcformat pix, Jpxcamcard cif, Jpxvidmode av, Jpxvidparm p, Object who) {

		PulnixTMC9700State cs = (PulnixTMC9700State) camstate;

		// Both words are rebuilt from zero, so no bits from an earlier format survive.
		cif.initialargs[0] = 0;
		cif.initialargs[1] = 0;

		if (adjstate.trigmode == 'c') cif.initialargs[0] |= 0x02;

		// An exposure edit resets the rate to its maximum; ratecalc then lowers it to whatever the
		// exposure permits.
		if (who == ni_exposure) adjstate.framerate = adjstate.maxframerate;
		ratecalc(camstate,pix,cif);

		switch (adjstate.trigger) {

		case '+':
			cif.initialargs[0] |= 0x01;
			cif.initialargs[0] &= ~0x10;
			break;

		case '-':
			cif.initialargs[0] |= 0x01;
			cif.initialargs[0] |= 0x10;
			break;

		case 'n':
			cif.initialargs[0] &= ~0x01;
			break;
		}
		framemode(camstate,pix,cif);
	}


	/**
	 * Turns exposure and framerate into a line count, a vblank count and a prescale exponent,
	 * writes them into cif, and stores the rate actually achieved.
	 */
	private void ratecalc(CameraState camstate,Jxcformat pix,Jpxcamcard cif) {

		PulnixTMC9700State cs = (PulnixTMC9700State) camstate;

		// Keeps bits 0, 1, 3, 4, 5 and 10 to 14; clears 0x04, 0x40, the prescale in bits 7 to 9,
		// 0x8000, and the vblank field. The next line clears the line-count field.
		cif.initialargs[0] &= 0x7C3B;
		cif.initialargs[1] &= 0xFFFF;
		double vblanks = 1.0, lines = 1.0;
		int prediv = 0;

		// For shuttermode 'i', lines and vblanks stay 1, prediv stays 0 and bit 0x04 stays clear.
		if (cs.shuttermode != 'i') {

			// if not locked to external clock, run horizontal and vertical line rates to accomodate
			// the shutter (exposure) time, as specified in manual shutter or asynch shutter mode.
			// if the shutter time won't fit, run at max rate for any camera settings
			cif.initialargs[0] |= 0x04; // async operating mode
			cif.initialargs[0] |= 0x40; // view hardware line sample intervals
			if (cs.asyncshutter == '9') cif.initialargs[0] |= 0x8000;

			double linesample = 512.0 / adjstate.camclock;
			if ((cif.initialargs[0] & 0x40) != 0) linesample = adjstate.linetime;
			if (fpgaCL2E1Series(model)) linesample = 1024.0 / adjstate.camclock;
			double exposure = adjstate.exposure/1000;
			// For async shutter digits other than '9', the exposure length is fixed by trigwidth
			// line times, not by adjstate.exposure.
			if (cs.shuttermode == 'a' && cs.asyncshutter != '9') exposure = adjstate.trigwidth * adjstate.linetime;
			lines = exposure / linesample;
			// Vblanks fill the rest of the frame period; for example, exposure 0.01 with
			// linesample 0.0000256 gives about 390.6 lines, and at rate 30 that leaves 1302.08 -
			// 390.6 ≈ 911.5 vblanks.
			vblanks = 1.0/(linesample*adjstate.framerate) - lines;
			vblanks = Math.max(0.0,vblanks);

			// Halves both counts until each fits in 16 bits; for example, 200000 lines becomes
			// 50000 with prediv 2.
			while (prediv < 7 && ((int)lines > 0xFFFF || (int)vblanks > 0xFFFF)) {

				lines /= 2.0; vblanks /= 2.0; ++prediv;
			}
			// At the top prescale, counts that still overflow are capped at 0xFFFF.
			if (prediv >= 7) {
				prediv = 7;
				lines = Math.min(lines,0xFFFF);
				vblanks = Math.min(vblanks,0xFFFF);
			}
			vblanks = Math.max(1.0,vblanks);
			lines = Math.max(1.0,lines);
			// Both counts are at least 1, so the division here never sees zero.
			adjstate.framerate = 1.0/((vblanks+lines)*linesample*Math.pow(2.0,prediv));
		};
		cif.initialargs[1] = ((int)lines) << 16;
		cif.initialargs[0] |= ((int)vblanks) << 16;
		cif.initialargs[0] |= (prediv << 7);
		// vbfields/vbsecs gives frames per 10 seconds; at 30 that is 300, so timeout =
		// 2*ceil(100/300) = 2. At 0.05 it is 0, floored to 1, giving 200.
		pix.pxform.vbfields= (int)(10.0*adjstate.framerate);
		pix.pxform.vbsecs = 10;
		pix.timeout = 2*(int)Math.ceil(100.0/Math.max(1, pix.pxform.vbfields));
	}


	private void framemode(CameraState camstate,Jxcformat pix,Jpxcamcard cif) {

		// Trigger enabled, single shot and async mode give 2; continuous async gives 1; anything
		// else gives 4.
		if ((cif.initialargs[0] & 0x0001) != 0 && (cif.initialargs[0] & 0x02) == 0 && (cif.initialargs[0] & 0x04) != 0) {

			pix.pxform.periodic = 2;
		}
		else if ((cif.initialargs[0] & 0x02) != 0 && (cif.initialargs[0] & 0x04) != 0) {

			pix.pxform.periodic = 1;
		}
		else pix.pxform.periodic = 4;

		// Without bit 0x04, 1 overrides every case above.
		if ((cif.initialargs[0] & 0x04) == 0) pix.pxform.periodic = 1;
	}



	// -----------------------------------------------------------------------------------------------------
	// ----------------------------------------- WIDGET WORKUP ----------------------------------------------
	// -----------------------------------------------------------------------------------------------------



	public void muiAction(Object who, Object what, Object obj) {
		synchronized(this) {
			// The info dialog reports its own closing; clearing the reference makes the next
			// button press build a new one.
			if (who instanceof MuiDialog && who == dlg_info) { dlg_info = null; return; }
		}
		if (who.equals(btn_std) && what instanceof Integer) {

			switch(((Integer) what).intValue()) {
			// The info action code given to btn_std at construction shows the existing dialog or
			// builds a new one; under the lock it cannot race with the close message above.
			case 4194304:
				synchronized(this) {
					if (dlg_info != null) dlg_info.setVisible(true);
					else {
						dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(),this,camtitle,false,
							0x64|
							(XXAP.guiExplicitCloseButton() ? 512 : 0),
							new MuiScrollPanel(new PulnixTMC9700Description())
						);
					}
				}
				return;
			}
		}
		// Input widgets update adjstate before the base class handles the action.
		if (who instanceof MuiInput) getMuiInput(who);
		super.muiAction1(who,what);
	}


}
