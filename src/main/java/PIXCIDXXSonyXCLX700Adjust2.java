/*
 * Builds a capture adjustment panel for one unit that pairs a serial camera control with trigger,
 * rate and exposure widgets. It converts between three views of the same settings: the camera
 * state, the adjustment state holding the widget values, and the video format's trigger registers
 * and camera control data. The constructor restores camera, serial and adjustment state from
 * per-unit slots in a shared keeper, and dispose writes them back, so a reopened panel resumes
 * where the last one left off. Each of the three conversion methods ends by recomputing field
 * periodicity and copying the control's upload stream into the format. ratecalc packs exposure and
 * rate into two 16-bit counts plus a prescale exponent, and formatToCameraAndWidgets unpacks them.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/** Capture adjustment panel with serial camera control for the
 * Sony XCL-X700 family of cameras (X700, V500, 5000).
 */
class PIXCIDXXSonyXCLX700Adjust2 extends XCAPCaptureAdjustPanel
implements MuiInputee 
{
	/**
	 * Also stored as the base class's camctrl; dispose reads its camera state and serial
	 * parameters back into the keeper before disposing it.
	 */
	SonyXCLX700Control pan_camctrl;

	MuiDoxInput dox_mode;
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate;
	MuiNumInput ni_exposure;
	MuiListInput lst_triggerinput;
	MuiListInput lst_triggerMode;
	MuiFlip flp_framerate;
	/**
	 * Only model 14 changes behaviour here, setting voffset to 0 instead of 1; submodel selects
	 * the camera name, line count, maximum rate and bit-depth handling.
	 */
	int model;
	int submodel;
	/**
	 * Widget-side values shared with the base class as captadjparms: trigger mode and input, frame
	 * rate, exposure, maximum frame rate and camera clock.
	 */
	PIXCIDXXSonyXCLX700State adjstate;
	/**
	 * Outer and inner page holders; both stay null until near the end of the constructor, which is
	 * why setMuiDisable tests them.
	 */
	MuiCard card;
	MuiCard card0;
	
	public PIXCIDXXSonyXCLX700Adjust2(
		MuiFrame parent, 
		Kpxlib kpxlib,
		VideoImageObj cd, 
		ImageVorkerVideo vorker,
		int options,
		int model,
		int submodel,
		String title) 
	{
		super(parent, kpxlib, cd, vorker, true, options);

		this.submodel = submodel;
		this.model = model;
		
		adjstate = null;

		// Bit 0 of options discards both the kept camera state and the kept adjustment state. Bit
		// 2 (value 4) discards the three kept serial parameter sets.
		if ( (options & 1) != 0 
			|| PIXCIDXXSonyXCLX700Parms.keeper.camstate[getUnitID()] == null 
			)
		{
			//  start with a fresh camera state
			PIXCIDXXSonyXCLX700Parms.keeper.camstate[getUnitID()] = 
				new SonyXCLX700State();
		}

		// A kept state is reused only when bit 0 is clear; the clone keeps this panel's edits out
		// of the keeper until dispose stores a fresh copy.
		if ( (options & 1) == 0 
				&& PIXCIDXXSonyXCLX700Parms.keeper.adjstate[getUnitID()] != null )
		{
			//  reuse the adjustment state kept from the previous panel
			adjstate = (PIXCIDXXSonyXCLX700State)
				PIXCIDXXSonyXCLX700Parms.keeper.adjstate[getUnitID()].clone();
			
			captadjparms = adjstate;
		}
		else
		{
			adjstate = new PIXCIDXXSonyXCLX700State();
			captadjparms = adjstate;
		}

		if ( (options & 4) != 0 
			|| PIXCIDXXSonyXCLX700Parms.keeper.rs232parm[getUnitID()] == null
			)
		{
			//  reinitialize interface specific serial data
			PIXCIDXXSonyXCLX700Parms.keeper.rs232parm[getUnitID()] = 
				new RS232SerialControlParms();
		}

		if ( (options & 4) != 0 
			|| PIXCIDXXSonyXCLX700Parms.keeper.camlinkparm[getUnitID()] == null
			)
		{
			//  reinitialize interface specific serial data
			PIXCIDXXSonyXCLX700Parms.keeper.camlinkparm[getUnitID()] = 
				new KxclibCamLinkSerialControlParms(cd != null);
		}

		if ( (options & 4) != 0 
			|| PIXCIDXXSonyXCLX700Parms.keeper.clserparm[getUnitID()] == null
			)
		{
			//  reinitialize interface specific serial data
			PIXCIDXXSonyXCLX700Parms.keeper.clserparm[getUnitID()] = 
				new CamLinkCOMSerialControlParms("EPX", 8);
		}

		// The control works on a clone, so the kept camera state changes only in dispose.
		camstate = (SonyXCLX700State) 
			PIXCIDXXSonyXCLX700Parms.keeper.camstate[getUnitID()].clone();

		// One test picks both the serial parameter set and the channel: with no VideoImageObj the
		// COM-port pair is used, otherwise the frame grabber's Camera Link pair; options bit 0x40
		// passes the NOSHOWANDTELL flag.
		camctrl = pan_camctrl = new SonyXCLX700Control(
			this,
			(SonyXCLX700State) camstate,
			cd == null 
				? PIXCIDXXSonyXCLX700Parms.keeper.clserparm[getUnitID()]
				: PIXCIDXXSonyXCLX700Parms.keeper.camlinkparm[getUnitID()],
			title,
			cameraName(submodel),
			cd == null 
				? new CamLinkCOMSerialControl("EPX", 8)
				: new KxclibCamLinkSerialControl(kpxlib, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
				);
		
		MoiFrases mf = new MoiFrases(getClass());
		// Each widget holds its own variable seeded from adjstate; getMuiInput copies the values
		// back, so adjstate does not follow the widgets without it.
		dox_mode = 
			new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
				-1, true, 131072);
		dox_mode.add(mf, "Single Shot", 's', true);
		dox_mode.add(mf, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode.setTip(mf, 
			"In camera modes where initiation of each exposure is controlled "
			+ "externally (to the camera), whether the imaging board is "
			+ "to continuously generate periodic exposure pulses."
			);
				
		lst_triggerinput = new MuiListInput(this, 
			new RefIntVar(adjstate.triginput), mf, 
			"Trigger Input", 
			MuiStyle1.intWidth, true, 32);
		lst_triggerinput.addItem(mf, "None", 'n');
		lst_triggerinput.addItem(mf, "Rising Edge", '+');
		lst_triggerinput.addItem(mf, "Falling Edge", '-');
		lst_triggerinput.addItem(mf, "Snap Button", "Button", 'b');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(mf, 
			"In camera modes where initiation of each exposure is controlled "
			+ "externally (to the camera), how each single exposure is to "
			+ "be triggered: None (for use with Continuous), the rising "
			+ "edge of an external trigger, the falling edge of an external "
			+ "trigger, or by clicking Snap."
			);
				
		ni_framerate = new MuiNumInput(
			this, 
			mf, 
			"Controlled Frame Rate", 
			null, 
			(RefDbl) new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.05, adjstate.maxframerate),
			new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 
				786438, 262144, 262144),
			new MoiIncDecDbl(1.0),
			MuiStyle1.intWidth, 
			4259872);
		ni_framerate.setTip(mf, 
			"In camera modes where the initiation of each exposure is "
			+ "controlled externally (to the camera) and where the imaging "
			+ "board is generating periodic exposure pulses, the period, "
			+ "or rate, of the exposure pulses."
			);


		// Edits the same adjstate.framerate as ni_framerate; flp_framerate shows only one of the
		// two, chosen in setMuiDisable from the trigger input.
		ni_trigerate = new MuiNumInput(
			this, mf, "Min. Retrigger Period", 
			null, (RefDbl) new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.005, 48.0),
			new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 
				786528, 64, 262144),
			new MoiIncDecDbl(0.1),
			MuiStyle1.intWidth, 
			4259872);
		ni_trigerate.setTip(mf, 
			"The minimum period after application of one trigger during "
			+ "which any additional triggers are ignored."
			);

		// The limits span one step of 1024/40 = 25.6 up to 25.6 * 2^7 * 2^16 = 214,748,364.8, the
		// largest prescale times the largest 16-bit count.
		ni_exposure = new MuiNumInput(
			this, mf, "Controlled Exposure", 
			null, (RefDbl) new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(
				1024.0 / 40.0, 
				1024.0 
					* Math.pow(2, 7) // prescaler up to 2 ^ 7
					* Math.pow(2, 16) // 16 bit exposure
					/ 40.0
				),
			new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 2, 1),
			new MoiIncDecDbl(10.0),
			MuiStyle1.intWidth, 
			4259872);
		ni_exposure.setTip(mf, 
			"In camera modes where the duration of each exposure is "
			+ "controlled externally (to the camera) and by the imaging "
			+ "board, the duration of the exposure pulses."
			);
		
		flp_framerate = new MuiFlip();
		
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);
		
		//  read initial widget values into adjstate
		getMuiInput(null);
		
		// card and card0 do not exist yet, so the page switch inside setMuiDisable is skipped on
		// this call.
		setMuiDisable(camstate);

		MuiBoxN box_trigger = 
			new MuiBoxN(mf, "Trigger", new GridBagLayout(), 3407872); 

		AwtX.gridBagAdd(box_trigger, 0, GridBagConstraints.RELATIVE, 1, 1, 
			GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(box_trigger, 0, GridBagConstraints.RELATIVE, 1, 1, 
			GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trigger, 0, GridBagConstraints.RELATIVE, 1, 1, 
			GridBagConstraints.EAST, lst_triggerinput);
		AwtX.gridBagAdd(box_trigger, 0, GridBagConstraints.RELATIVE, 1, 1, 
			GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN box_view = 
			new MuiBoxN(mf, "Resolution", new GridBagLayout(), 3407872); 

		AwtX.gridBagAdd(
			box_view, 0, GridBagConstraints.RELATIVE, 1, 1, 
			GridBagConstraints.EAST, 
			GridBagConstraints.HORIZONTAL, 
			btn_aoiall,
			MuiStyle.getScaledVerticalInsets()
		);
		AwtX.gridBagAdd(
			box_view, 0, GridBagConstraints.RELATIVE, 1, 1, 
			GridBagConstraints.EAST, 
			GridBagConstraints.HORIZONTAL, 
			btn_aoisub
		);

		// setMuiDisable selects the "Trig" page of this holder and the "Capt" page of the outer
		// one by name, so those names must stay in step.
		card0 = new MuiCard(393216);
		card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
		card0.addCard(mf, "Res", "Capt Res", box_view);
		card0.addCard(mf, "Trig", "Capt Trig", box_trigger);

		card = new MuiCard(1310720);
		card.addCard(mf, "Capt", new MuiBox1(mf, "Capture", 
			new MuiBorderPanel(
				null, 
				null,
				card0, 
				null, 
				box_live
			)));
		card.addCard(mf, "Preset", pan_saved);

		swingSetLayout(new BorderLayout());
		
		swingAdd(BorderLayout.CENTER, new MuiBox1(
			title,
			pan_camctrl));
		swingAdd(BorderLayout.WEST, new MuiBox1(
			cd == null
				? kpxlib.getBoardName()
				: kpxlib.modelName(kpxlib.getConfModel(cd.getUnitID()), true),
			card));

		pack();
		
		setVisible(true);

		// Hooks are set only after the panel is packed and shown.
		super.setHooks();
	} //  end constructor

	public static int getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}

	public void dispose() 
	{
		/*
		 * keep camera, serial and adjustment state for the next panel
		 */
		if (pan_camctrl != null)
		{
			// A camera state of another class throws here and leaves the kept state as it was.
			try	{
				PIXCIDXXSonyXCLX700Parms.keeper.camstate[getUnitID()] =
					(SonyXCLX700State) pan_camctrl.getCameraState();
			}  
			catch(ClassCastException e) {}

			// Each kept serial slot is replaced only when the control's parameter object has the
			// same class as that slot's entry, so every slot keeps its own type.
			if (
				pan_camctrl.getRS232Parms().getClass().getName()
					.equals(
					PIXCIDXXSonyXCLX700Parms
						.keeper.rs232parm[getUnitID()].
						getClass().getName()) 
				)
			{
				PIXCIDXXSonyXCLX700Parms.keeper.rs232parm[getUnitID()] =	
					(RS232SerialControlParms) pan_camctrl.getRS232Parms();
			}
			if (
				pan_camctrl.getRS232Parms().getClass().getName()
					.equals(
					PIXCIDXXSonyXCLX700Parms
						.keeper.camlinkparm[getUnitID()].
						getClass().getName()) 
				)
			{
				PIXCIDXXSonyXCLX700Parms.keeper.camlinkparm[getUnitID()] =	
					(KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
			}
			if (
				pan_camctrl.getRS232Parms().getClass().getName()
					.equals(
					PIXCIDXXSonyXCLX700Parms
						.keeper.clserparm[getUnitID()].
						getClass().getName()) 
				)
			{
				PIXCIDXXSonyXCLX700Parms.keeper.clserparm[getUnitID()] =	
					(CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
			}

			// The adjustment state is stored only when a control exists, as a clone so later
			// changes to this panel cannot reach the keeper.
			PIXCIDXXSonyXCLX700Parms.keeper.adjstate[getUnitID()] = 
				(PIXCIDXXSonyXCLX700State) adjstate.clone();
		}

		if (pan_camctrl != null)
		{
			// The control is disposed only after its state and parameters have been copied out.
			pan_camctrl.dispose();
		}

		//  part of base classes
		super.dispose();			
	}

	void getMuiInput(Object src)
	{
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

		// With src null both rate blocks run and ni_trigerate, read last, wins; with a widget as
		// src only that widget is read, so the hidden one cannot overwrite the edit.
		if (src == null || src == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if (src == null || src == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		
		super.getMuiInput(src);
	}

	void setMuiInput()
	{
		// The same framerate goes to both rate widgets, so whichever one is shown is current.
		dox_mode.updateVar(adjstate.trigmode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triggerinput.updateVar(adjstate.triginput);

		super.setMuiInput();
	}

	void setMuiDisable(CameraState cs, Kpxvidstate vs)
	{
		SonyXCLX700State sxcd = (SonyXCLX700State) cs;

		// Activity before the update is recorded so that only widgets becoming active trigger the
		// page switch below.
		boolean modedis = dox_mode.getActive();
		boolean ratedis  = ni_framerate.getActive();
		boolean expodis  = ni_exposure.getActive();
		boolean trigdis  = lst_triggerinput.getActive();
		boolean retrigdis  = ni_trigerate.getActive();

		pan_camctrl.isChannelOpenOrOffline();

		// Mode and trigger input are usable only when the video mode is not 110 and extTrigSrc is
		// 99; the rate also needs input 110 with mode 99.
		dox_mode.setActive(
			sxcd.videoMode != 110
			&& sxcd.extTrigSrc == 99
			,0);
		ni_framerate.setActive(
			adjstate.triginput == 110
			&& adjstate.trigmode == 99
			&& sxcd.extTrigSrc == 99
			&& sxcd.videoMode != 110
			,0);
		// Exposure is editable only in the CC('t','2') video mode with extTrigSrc 99 and
		// triggerShutter 12, the one shutter value for which cameraToFormatAndWidgets leaves
		// exposure alone.
		ni_exposure.setActive(
			sxcd.videoMode == IntX.CC('t', '2')
			&& sxcd.extTrigSrc == 99
			&& sxcd.triggerShutter == 12
			,0);
		lst_triggerinput.setActive(
			sxcd.videoMode != 110
			&& sxcd.extTrigSrc == 99
			,0);
		ni_trigerate.setActive(
			adjstate.triginput == 43
			|| adjstate.triginput == 45
			,0);

		// Trigger inputs 43 and 45 show the retrigger period; every other input shows the frame
		// rate.
		flp_framerate.setFlip(adjstate.triginput 
			!= 43
			&& adjstate.triginput != 45
			? 'f' 
			: 't');

		//  show the trigger card when a trigger widget became active
		if (
			!modedis && dox_mode.getActive()
			|| !ratedis && ni_framerate.getActive()
			|| !expodis && ni_exposure.getActive()
			|| !trigdis && lst_triggerinput.getActive()
			|| !retrigdis && ni_trigerate.getActive()
			)
		{
			// An IllegalArgumentException from setCard is ignored and the pages stay as they were.
			try
			{
				if (
					card != null 
					&& card0 != null 
					)
				{
					card.setCard("Capt");
					card0.setCard("Trig");
				}			
			}
			catch(IllegalArgumentException e)
			{}
		}

		super.setMuiDisable(cs, vs);
	}

	//--- setConstraints		
	void setMuiConstraints(CameraState cs, Kpxvidstate vs)
	{
		SonyXCLX700State sxcd = (SonyXCLX700State) cs;

		// The lower rate limit depends on the current exposure count and prescale in the format.
		double minfps = minfps(cs, vs);

		ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(minfps, adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(minfps, adjstate.maxframerate));
		// The rate is clamped between the limits; for example, with minfps 0.1, maxframerate 60
		// and framerate 75 the result is 60.
		adjstate.framerate = Math.min(adjstate.maxframerate, 
			Math.max(minfps, adjstate.framerate));
			
		super.setMuiConstraints(cs, vs);
	}

	//--- muiAction
	/** reads input from the changed widget, then passes the action on
	 * to the base class.
	 */
	public void muiAction(Object src, Object z, Object extra) 
	{
		// Only input widgets are read into adjstate before the base class handles the action.
		if (src instanceof MuiInput)
			getMuiInput(src);

		super.muiAction1(src, z);

	} //  muiAction

	void formatToCameraAndWidgets(CameraState cs, Kpxvidstate vs)
	{
		SonyXCLX700State sxcd = (SonyXCLX700State) cs;

		/*
		 * exposure and rate from the format's
		 * trigger register values
		 */
		double shutdiv = 1024.0 / adjstate.camclock;
		// Masking recovers 0..65535 from the short fields; ratecalc stores 65535 as (short) -1,
		// and & 0xffff gives 65535 back.
		int i_ex = vs.xcdxxformat.exsync & 0xffff;
		int i_rd = vs.xcdxxformat.prin & 0xffff;
		int ishut = (vs.xcdxxformat.PRINC & 0x380) >> 7;
		// For example, i_ex 50000 with ishut 2 gives 200000 steps of shutdiv, the value ratecalc
		// started from.
		double exp = (double) i_ex * shutdiv * Math.pow(2, ishut);
		double rd = (double) i_rd * shutdiv * Math.pow(2, ishut);

		// The exposure is scaled by 1,000,000, the inverse of ratecalc's division, while the frame
		// rate is the reciprocal of exposure plus read-out.
		adjstate.exposure = exp * 1000000.0;
		adjstate.framerate = 1.0 / (exp + rd);

		// Bits 0, 1 and 4 are decoded as the patterns widgetsToCameraAndFormat writes; values 1
		// and 17 match no case and leave trigger mode and input unchanged.
		switch (vs.xcdxxformat.PRINC & 0x13) {
			case 0 :
			case 16 :
				adjstate.triginput = 'b';
				adjstate.trigmode = 's';
				break;
			case 2 :
			case 18 :
				adjstate.triginput = 'n';
				adjstate.trigmode = 'c';
				break;
			case 3 :
				adjstate.triginput = '+';
				adjstate.trigmode = 's';
				break;
			case 19 :
				adjstate.triginput = '-';
				adjstate.trigmode = 's';
				break;
		}

		if (submodel == 11525) {
			// Only submodel 11525 takes its bit depth back from the format's pixel bits.
			sxcd.bits = vs.vidformat.dat.pixbits[0][0][1];
		}
		framemode(vs);

		super.formatToCameraAndWidgets(cs, vs);
		uploadCameraToFormat(cs, vs);
	} //  end formatToCameraAndWidgets

	void cameraToFormatAndWidgets(CameraState cs, Kpxvidstate vs)
	{
		SonyXCLX700State sxcd = (SonyXCLX700State) cs;

		// The camera state is normalised before use: masterClk 120 becomes 105, and video modes
		// 114 and CC('t','1') become 110.
		if (sxcd.masterClk == 120)
			sxcd.masterClk = 105;
		if (
			sxcd.videoMode == 114
			|| sxcd.videoMode == IntX.CC('t', '1')
			)
			sxcd.videoMode = 110;

		// model level specific adjustments
		
		vs.vidformat.is.voffset = 1;
		if (model == 14)
			vs.vidformat.is.voffset = 0;
		
		// Pixel sizes are reset to 1 so that the binning branches below are the only source of a
		// height of 2.
		vs.vidformat.pixelwidth[0] = vs.vidformat.pixelheight[0] = 1;
 		vs.vidformat.pixelwidth[1] = vs.vidformat.pixelheight[1] = 1;
 		
		if (submodel == 11522) 
		{
			vs.vidformat.yviddim[1] = 768;
			adjstate.maxframerate = 29.0;
			// With binning 258 the line count roughly halves and the maximum rate doubles, for
			// example 768 lines at 29 become 370 lines at 58.
			if (sxcd.binning==258) {
				vs.vidformat.yviddim[1] = 370;
				vs.vidformat.pixelheight[0] = 2;
				adjstate.maxframerate = 58.0;
			}
		}
		if (submodel == 11524) 
		{
			vs.vidformat.yviddim[1] = 480;
			adjstate.maxframerate = 60.0;
			if (sxcd.binning==258) {
				vs.vidformat.yviddim[1] = 240;
				vs.vidformat.pixelheight[0] = 2;
				adjstate.maxframerate = 120.0;
			}
		}
		if (submodel == 11525) 
		{
			vs.vidformat.dat.pixbits[0][0][0] = sxcd.bits;
			vs.vidformat.dat.pixbits[0][0][1] = sxcd.bits;
			// Above 8 bits each pixel takes 2 bytes of memory, with 2 in the third xviddim and
			// xdatdim entries; otherwise 1 byte, with 4.
			if (sxcd.bits>8) {
				vs.vidformat.dat.pixmems[0] = 2;
				vs.vidformat.xviddim[3] = 2;
				vs.vidformat.xdatdim[3] = 2;
			} else {
				vs.vidformat.dat.pixmems[0] = 1;
				vs.vidformat.xviddim[3] = 4;
				vs.vidformat.xdatdim[3] = 4;
			}
		}

		/*
		 * exposure from the camera's fixed trigger shutter setting
		 */
		if (
			sxcd.videoMode != 110
				&& sxcd.triggerShutter != 12
			)
			switch (sxcd.triggerShutter) {
				case 0 :
					// Shutter 0 takes a whole frame period at the maximum rate, for example
					// 1000000 / 29 ≈ 34482.8; values outside 0 to 11 leave the exposure unchanged.
					adjstate.exposure = 1000000.0 / adjstate.maxframerate;
					break;
				case 1 :
					adjstate.exposure = 10000.0;
					break;
				case 2 :
					adjstate.exposure = 8000.0;
					break;
				case 3 :
					adjstate.exposure = 4000.0;
					break;
				case 4 :
					adjstate.exposure = 2000.0;
					break;
				case 5 :
					adjstate.exposure = 1000.0;
					break;
				case 6 :
					adjstate.exposure = 500.0;
					break;
				case 7 :
					adjstate.exposure = 250.0;
					break;
				case 8 :
					adjstate.exposure = 100.0;
					break;
				case 9 :
					adjstate.exposure = 40.0;
					break;
				case 10 :
					adjstate.exposure = 20.0;
					break;
				case 11 :
					adjstate.exposure = 10.0;
					break;
			}

		// Only this case recomputes the registers from adjstate; otherwise the trigger is forced
		// off, with single mode, input 110, bits 0 and 1 cleared and both counts at 1.
		if (
			sxcd.videoMode != 110
			&& sxcd.extTrigSrc == 99
			)
			ratecalc(cs, vs);
		else {
			adjstate.trigmode = 's';
			adjstate.triginput = 110;
			vs.xcdxxformat.PRINC &= ~0x01;
			vs.xcdxxformat.PRINC &= ~0x02;
			vs.xcdxxformat.exsync = 0x0001;
			vs.xcdxxformat.prin = 0x0001;
		}

		// Bit 6 is cleared in every case before the periodicity is recomputed.
		vs.xcdxxformat.PRINC &= ~0x0040;

		framemode(vs);

		super.cameraToFormatAndWidgets(cs, vs);

		// In all three conversion paths the upload stream is copied last, after every register and
		// state change above.
		uploadCameraToFormat(cs, vs);
	} //  end cameraToFormatAndWidgets

	void widgetsToCameraAndFormat(CameraState cs, Kpxvidstate vs, Object src)
	{
		SonyXCLX700State sxcd = (SonyXCLX700State) cs;

		/*
		 * rebuild the trigger registers from the widgets
		 */
		vs.xcdxxformat.PRINC = 0;
		vs.xcdxxformat.EXSYNC = 0;

		if (adjstate.trigmode == 99) {
			vs.xcdxxformat.PRINC |= 0x00000002;
		}
		// Choosing a trigger input other than 110 forces single mode, and choosing mode 99 resets
		// the input to 110, keeping the two widgets consistent; pxlib null skips both.
		if (src == lst_triggerinput && pxlib != null && adjstate.triginput != 110) {
			adjstate.trigmode = 's';
		}
		if (src == dox_mode && pxlib != null && adjstate.trigmode == 99) {
			adjstate.triginput = 110;
		}
		// Editing the exposure raises the rate to its maximum, so ratecalc derives the read-out as
		// whatever remains of the shortest period.
		if (src == ni_exposure && pxlib != null) {
			adjstate.framerate = adjstate.maxframerate;
		}
		// Inputs 43 and 45 set bits 0 and 1 and differ only in bit 4, 98 clears both, and 110
		// clears bit 0 only.
		switch (adjstate.triginput) {
			case 110 :
				vs.xcdxxformat.PRINC &= ~0x00000001;
				break;
			case 43 :
				vs.xcdxxformat.PRINC |= 0x00000002;
				vs.xcdxxformat.PRINC |= 0x00000001;
				vs.xcdxxformat.PRINC &= ~0x00000010;
				break;
			case 45 :
				vs.xcdxxformat.PRINC |= 0x00000002;
				vs.xcdxxformat.PRINC |= 0x00000001;
				vs.xcdxxformat.PRINC |= 0x00000010;
				break;
			case 98 :
				vs.xcdxxformat.PRINC &= ~0x00000001;
				vs.xcdxxformat.PRINC &= ~0x00000002;
				break;
		}
		ratecalc(cs, vs);

		framemode(vs);

		super.widgetsToCameraAndFormat(cs, vs, src);

		uploadCameraToFormat(cs, vs);
	} //  end widgetsToCameraAndFormat

	private void ratecalc(CameraState cs, Kpxvidstate vs)
	{
		SonyXCLX700State sxcd = (SonyXCLX700State) cs;

		double shutdiv = 1024.0 / adjstate.camclock;
		double exp = adjstate.exposure / 1000000.0;
		// The read-out time is the frame period minus the exposure; it can go negative when the
		// exposure exceeds the period, and then the minimum count below takes over.
		double rd = (1.0 / adjstate.framerate) - exp;
		double rdmin = 0.0004735256134309083;
		if (sxcd.trigOverlap == 1)
			rd = Math.max(rd, rdmin);
		double i_ex = exp / shutdiv;
		//  minimum read-out count, larger without trigger overlap
		double i_rd_m =
			sxcd.trigOverlap == 0 ? 990.0 : 1.0;
		double i_rd = Math.max(rd / shutdiv, i_rd_m);
		//  prescale until both counts fit in 16 bits
		int ishut = 0;
		// Halving both counts together keeps their ratio; for example, 200000 and 1000 become
		// 50000 and 250 with ishut 2.
		while (ishut < 7
			&& !((int) i_ex <= 65535 & (int) i_rd <= 65535)) {
			i_ex /= 2;
			i_rd /= 2;
			ishut++;
		}
		// At the largest prescale, counts that still do not fit are clamped to 65535, so very long
		// periods are shortened.
		if (ishut >= 7) {
			ishut = 7;
			i_ex = Math.min(i_ex, 65535);
			i_rd = Math.min(i_rd, 65535);
		}
		i_ex = Math.max(1.0, i_ex);
		i_rd = Math.max(1.0, i_rd);

		// Bits 7..9 are cleared before the prescale is ORed in.
		vs.xcdxxformat.PRINC &= ~0x380;
		// The prescale exponent 0 to 7 occupies bits 7 to 9, the field formatToCameraAndWidgets
		// and minfps read back.
		vs.xcdxxformat.PRINC |= ((ishut) << 7);
		vs.xcdxxformat.exsync = (short) i_ex;
		vs.xcdxxformat.prin = (short) i_rd;
	}

	private void framemode(Kpxvidstate vs)
	{
		SonyXCLX700State sxcd = (SonyXCLX700State) camstate;

		/*
		 * field periodicity from video mode and trigger mode
		 */
		if (
			sxcd.videoMode == 110
				|| sxcd.videoMode == 114
				|| sxcd.videoMode == IntX.CC('t', '1'))
			vs.vidformat.is.fieldperiodicity = 1;
		else if (
			(vs.xcdxxformat.PRINC & 0x00000001) == 0x00000001
				&& adjstate.trigmode == 99)
			vs.vidformat.is.fieldperiodicity = 8;
		else if (
			(vs.xcdxxformat.PRINC & 0x00000001) == 0x00000001
				&& adjstate.trigmode == 's')
			vs.vidformat.is.fieldperiodicity = 2;
		else if ((vs.xcdxxformat.PRINC & 0x00000003) == 0x00000002)
			vs.vidformat.is.fieldperiodicity = 1;
		else if ((vs.xcdxxformat.PRINC & 0x00000003) == 0x00000000)
			vs.vidformat.is.fieldperiodicity = 4;
		else
			vs.vidformat.is.fieldperiodicity = 1;
	}

	/**
	 * The slowest rate the registers can express for the current exposure: the exposure time plus
	 * the largest read-out of 65535 counts at prescale 2^7.
	 */
	private double minfps(CameraState cs, Kpxvidstate vs) {
		SonyXCLX700State sxcd = (SonyXCLX700State) cs;

		double shutdiv = 1024.0 / adjstate.camclock;
		int i_ex = vs.xcdxxformat.exsync & 0xffff;
		int ishut = (vs.xcdxxformat.PRINC & 0x380) >> 7;
		int ishut2 = (vs.xcdxxformat.PRINC & 0x40) >> 6;
		double exp = (double) i_ex * shutdiv * Math.pow(2, ishut);
		double rd =
			((Math.pow(2, 16) - 1.0) * shutdiv * Math.pow(
				2,
				7));

		return 1.0 / (exp + rd);
	}

	/** copies the camera control's upload data stream into the
	 * format's camera control data, after the reset, end-of-transmit,
	 * end-of-receive and init data.
	 */
	private void uploadCameraToFormat(CameraState cs, Kpxvidstate vs)
	{
		SonyXCLX700State sxcd = (SonyXCLX700State) cs;

		try {
			byte[] data = pan_camctrl.getUploadDataStream();

			// The stream goes after the reset, end-of-transmit, end-of-receive and init bytes; a
			// stream too long for cntldata8 raises ArrayIndexOutOfBoundsException and posts
			// mesgCamDataNotFit.
			System.arraycopy(
				data, 
				0, 
				vs.camcntl.cntldata8,
				vs.camcntl.cntlcntreset
					+ vs.camcntl.cntlcntxmteot
					+ vs.camcntl.cntlcntrcveot
					+ vs.camcntl.cntlcntinit,
				data.length
				);

			vs.camcntl.cntlcntadj = data.length;

			// Timeout and retries only grow: each takes the larger of the format's value and the
			// control's, with one retry added to the control's count.
			vs.camcntl.cntlrcvtout = Math.max(vs.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout());
			vs.camcntl.cntlretries = Math.max(vs.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries() + 1);
		} catch (ArrayIndexOutOfBoundsException e) {
			ErrLog.postError((Component) this, mesgCamDataNotFit);
		} catch (SerialControlException e) {
			ErrLog.post((Component) this, e);
		}
	}
	private String cameraName(int submodel)
	{
		String name;
		// Unknown submodels give an empty camera name.
		switch (submodel)
		{
			case 11522:
			name = "X700";
			break;
			case 11524:
			name = "V500";
			break;
			case 11525:
			name = "5000";
			break;
			default:
			name = "";
		}
		return name;
	}
}
