/*
 * Builds a capture adjust window whose widgets edit a per-unit state object, and converts that
 * state to and from the packed bit fields in jpxcamcard.initialargs and the periodic, rate and
 * timeout fields of jxcformat. The constructor starts from a clone of the state kept for this
 * unit, or from a fresh one, then builds the widgets and lays them out. As the user edits,
 * muiAction calls getMuiInput to copy widget values into adjstate, and setMuiInput pushes state
 * back into the widgets. formatToCameraAndWidgets decodes the bit fields into adjstate, and
 * widgetsToCameraAndFormat encodes adjstate into freshly cleared fields. dispose stores a clone of
 * the state back into the shared keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

//////////////////////////////////////////////////////////////////////////////
//
// PIXCIDXXDalsaCAD7Adjust
//
// Dalsa CAD 7 Series Adjust Window
//
//////////////////////////////////////////////////////////////////////////////

class PIXCIDXXDalsaCAD7Adjust
	extends XCAPCaptureAdjust2
	implements MuiInputee
	{
	/**
	 * Holds an adjstate array indexed by getUnitID(), which outlives this window. The constructor
	 * reads it and dispose writes it.
	 */
	final PIXCIDXXDalsaCAD7Parms keeper =
		PIXCIDXXDalsaCAD7Parms.keeper;

//
// Interface widgets
	
	MuiDoxInput dox_trigmode;
	/**
	 * Holds 'f' for free run or 'c' for controlled. In setMuiDisable, 'f' disables the trigger
	 * mode, rate, exposure and trigger input widgets.
	 */
	MuiDoxInput dox_control;
	
	/**
	 * Both ni_framerate and ni_trigerate are bound to adjstate.framerate. flp_framerate shows only
	 * one of them at a time.
	 */
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	
	/**
	 * Holds 'n', '+' or '-'. These map to bit values 1 and 0x10 of initialargs[0] in the format
	 * methods.
	 */
	MuiListInput lst_triginput;
	
	/**
	 * Shows ni_trigerate under key 't' when an edge trigger is chosen, and ni_framerate under 'f'
	 * otherwise.
	 */
	MuiFlip flp_framerate;

//
// Interior members

	PIXCIDXXDalsaCAD7State adjstate =
		null;

	/**
	 * card holds the Capt and Preset tabs, and card0 holds the Buf and Exp tabs inside Capt.
	 */
	MuiCard card;
	MuiCard card0;
	MuiBoxN box_exp;

//////////////////////////////////////////////////////////////////////////////
//
// PIXCIDXXDalsaCAD7Adjust(
//							MuiFrame pmuiframe,
//							Kpxlib pxlib,
//							VideoImageObj pvido,
//							ImageVorkerVideo pvworker,
//							int init_everything,
//							int unitid,
//							String initstring)
//
// Constructor
//
//////////////////////////////////////////////////////////////////////////////

	public PIXCIDXXDalsaCAD7Adjust(
		MuiFrame pmuiframe,
		Kpxlib pxlib,
		VideoImageObj pvido,
		ImageVorkerVideo pvworker,
		int options,
		int unitid,
		String initstring)
		{
		super(pmuiframe, pxlib, pvido, pvworker, true, options);

		// Bit 0 of options clear and a kept state present for this unit: start from a
		// clone of it, so edits do not reach the kept copy until dispose() stores them back.
		// Otherwise start from a fresh state.
		if ((options & 1) == 0
			&&
			this.keeper.adjstate[this.getUnitID()] != null)
			{
			// The chained assignment makes captadjparms and adjstate the same object, so edits
			// made through the base class and through this class land in one state.
			this.captadjparms  =
			this.adjstate = (PIXCIDXXDalsaCAD7State)
				this.keeper.adjstate[this.getUnitID()].clone();
			}
		else
			{
			this.captadjparms  =
			this.adjstate = new PIXCIDXXDalsaCAD7State();
			}

//
// Dox

		MoiFrases fraseobj =
			new MoiFrases(this.getClass());

		// Trigger mode holds 's' for single shot or 'c' for continuous, matching bit value 2 of
		// initialargs[0].
		this.dox_trigmode = new MuiDoxInput(this,
			new RefIntVar(this.adjstate.trigmode),
			-1, true, 131072);
		this.dox_trigmode. addItem(fraseobj, "Single Shot"  , 's', true);
		this.dox_trigmode. addItem(fraseobj, "Continuous"   , 'c', true);
		this.dox_trigmode.  fixVar();
		this.dox_trigmode.  setTip(fraseobj,
			"In camera modes where initiation of each exposure is " +
			"controlled externally (to the camera), whether the frame " +
			"grabber is to continuously generate periodic exposure pulses.");

		this.dox_control = new MuiDoxInput(this,
			new RefIntVar(this.adjstate.control),
			-1, true, 0);
		this.dox_control.addItem(fraseobj, "Free Run"   , 'f', true);
		this.dox_control.addItem(fraseobj, "Controlled" , 'c', true);
		this.dox_control. fixVar();

		this.lst_triginput = new MuiListInput(
			this, new RefIntVar(this.adjstate.triginput),
			fraseobj, "Trigger Input",
			MuiStyle.intWidth, true, 32);
		this.lst_triginput. addItem(fraseobj, "None"        , 'n');
		this.lst_triginput. addItem(fraseobj, "Rising Edge" , '+');
		this.lst_triginput. addItem(fraseobj, "Falling Edge", '-');
		this.lst_triginput.  fixVar();
		this.lst_triginput.  setTip(fraseobj,
			"In camera modes where initiation of each exposure is " +
			"controlled externally (to the camera), how each single " +
			"exposure is to be triggered: By clicking Snap (no external " +
			"trigger), the rising edge of an external trigger, or the " +
			"falling edge of an external trigger.");
//
// Num

		this.ni_framerate = new MuiNumInput(this,
			fraseobj, "Controlled Frame Rate", null,
			new RefDblVar
				(this.adjstate.framerate),
			new MoiConstraintDblFreq
				(0.28, 8.4),
			new MoiStrDblFreq('f', 3,
				MuiStyle.intWidth, 786438, 262144, 262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth, -1069481952);
		this.ni_framerate. setTip(fraseobj, "In camera modes where " +
			"the initiation of each exposure is controlled externally (to the " +
			"camera) and where the frame grabber is generating periodic " +
			"exposure pulses, the period, or rate, of the exposure pulses.");

		this.ni_trigerate = new MuiNumInput(this,
			fraseobj, "Min. Retrigger Period", null,
			new RefDblVar
				(this.adjstate.framerate),
			new MoiConstraintDblFreq
				(0.28, 8.4),
			new MoiStrDblFreq('f', 3,
				MuiStyle.intWidth, 786528, 32, 262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth, -1069481952);
		this.ni_trigerate. setTip(fraseobj,
			"The minimum period after application of one trigger " +
			"during which any additional triggers to the frame " +
			"grabber are ignored.");

		// The exposure bounds are in milliseconds and repeat the formula in setMuiConstraints, so
		// the widget starts with the same range it gets later.
		this.ni_exposure = new MuiNumInput(this,
			fraseobj, "Controlled Exposure", null,
			new RefDblVar
				(this.adjstate.exposure),
			new MoiConstraintDblTime
				(1000.0 * 4 / this.adjstate.camclock,
				Math.pow(2.0, 16.0) * 4 * Math.pow(2.0, 7.0) *
					1000.0 / this.adjstate.camclock),
			new MoiStrDblTime('f', 3,
				MuiStyle.intWidth, 15, 2, 2),
			new MoiIncDecDbl(0.1),
			MuiStyle.intWidth, -1069481952);
		this.ni_exposure.   setTip(fraseobj,
			"In camera modes where the duration of each exposure is " +
			"controlled externally (to the camera) and by the frame grabber, " +
			"the duration of the exposure pulses.");

		// Both framerate widgets go into one flip, so the layout keeps a single row for whichever
		// one is shown.
		this.flp_framerate = new MuiFlip();
		this.flp_framerate.addFlip('f', this.ni_framerate);
		this.flp_framerate.addFlip('t', this. ni_trigerate);

		// A null source passes every source test in getMuiInput, so all widget values are copied
		// into adjstate once before the enable state is set.
		this.     getMuiInput(null);
		this.    setMuiDisable(this.camstate);

//
// Package and pack

		this.box_exp =
			new MuiBoxN
				(fraseobj, "Exposure & Rate", new GridBagLayout(), 3407872);

		// The widgets are stacked in column 0 of box_exp in the order they are added here.
		AwtX.gridBagAdd(this.    box_exp,
			0, -1, 1, 1, GridBagConstraints.EAST,
				this.flp_framerate);
		AwtX.gridBagAdd(this.    box_exp,
			0, -1, 1, 1, GridBagConstraints.EAST,
				this.  ni_exposure);
		AwtX.gridBagAdd(this.    box_exp,
			0, -1, 1, 1, GridBagConstraints.EAST,
				this.lst_triginput);
		AwtX.gridBagAdd(this.    box_exp,
			0, -1, 1, 1, GridBagConstraints.EAST,
				this.dox_trigmode,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(this.    box_exp,
			0, -1, 1, 1, GridBagConstraints.EAST,
				this.   dox_control,
				MuiStyle.getScaledVerticalInsets(50));

		this.card0 =
			new MuiCard(393216);

		// box_bufs, box_live and pan_saved come from the base class and are placed alongside this
		// class's exposure box.
		this.card0.addCard(fraseobj, "Buf", "Capt Buf", this.box_bufs);
		this.card0.addCard(fraseobj, "Exp", "Capt Exp", this.box_exp);

		this.card  =
			new MuiCard(1310720);

		this.card. addCard(fraseobj, "Capt",
			new MuiBox1(fraseobj,
				"Capture", new MuiBorderPanel
					(null, null, this.card0, null, this.box_live)));

		this.card. addCard(fraseobj, "Preset", this.pan_saved);

		this.swingSetLayout(new BorderLayout());

		// The outer title is the board name when no video object is given, and otherwise the model
		// name configured for that object's unit.
		this.swingAdd("West", new MuiBox1(
			(pvido == null)
				? pxlib.getBoardName()
				: pxlib.modelName(pxlib.getConfModel(pvido.getUnitID()), true),
			this.card));
			
		this.pack();
		this.setDefaultLocation();
		this.setVisible(true);

		// Hooks are set last, after every widget exists and the window is shown.
		super.setHooks();
		}

//////////////////////////////////////////////////////////////////////////////
//
// void dispose()
//
// Current parameters
//
//////////////////////////////////////////////////////////////////////////////

	@Override
	public void dispose()
		{this.keeper.adjstate[this.getUnitID()] =
			(PIXCIDXXDalsaCAD7State) this.adjstate.clone();
		// A clone is stored so that the kept copy does not alias this window's state. The next
		// window for this unit with bit 0 of options clear starts from it.
		super.dispose();
		}

//////////////////////////////////////////////////////////////////////////////
//
// static int getAdjustPanelType()
//
// Called to get which type of XCAPCaptureAdjust panel this is
//
//////////////////////////////////////////////////////////////////////////////

/**
*	The method to acquire the panel type
*	@return Panel type
*/

public static int getAdjustPanelType()
	{return(TYPECAMERACUSTOM);
	}

//////////////////////////////////////////////////////////////////////////////
//
// snapExsyncParameters(
//							RefString refer,
//							Object[] exargs)
//
// Snap
//
//////////////////////////////////////////////////////////////////////////////

	@Override
	protected void snapExsyncParameters(
		RefString ret,
		Object[] args)
		{snapParameters(ret, args, this.box_exp);
		}

//////////////////////////////////////////////////////////////////////////////
//
// void getMuiInput()
//
// Set from GUI
//
//////////////////////////////////////////////////////////////////////////////

	@Override
	void getMuiInput(
		Object src_muid)
		{this.adjstate.trigmode = this.dox_trigmode.getTheVar().get();
		// The integer choices are always copied. The doubles below are copied only when the widget
		// value is not NaN, so a NaN keeps the previous value.
		this.adjstate.control   = this.dox_control. getTheVar().get();
		this.adjstate.triginput = this.lst_triginput.getTheVar().get();
		double tmpd;
		if (!Double.isNaN(tmpd
			= ((RefDbl) this.ni_exposure.getTheVar()).get()))
			this.adjstate.exposure  = tmpd;
		// The rate is read only from the widget that fired, or from both when the source is null.
		// In the null case ni_trigerate is read last and its value wins.
		if (src_muid == null
			|| src_muid == this.ni_framerate)
			{if (!Double.isNaN(tmpd
				= ((RefDbl) this.ni_framerate.getTheVar()).get()))
				this.adjstate.framerate = tmpd;
			}
		if (src_muid == null
			|| src_muid == this.ni_trigerate)
			{if (!Double.isNaN(tmpd
				= ((RefDbl) this.ni_trigerate.getTheVar()).get()))
				this.adjstate.framerate = tmpd;
			}

		// The base class reads its own widgets after this class's fields are set.
		super.getMuiInput(src_muid);
		}

//////////////////////////////////////////////////////////////////////////////
//
// void setMuiInput()
//
// Set to GUI
//
//////////////////////////////////////////////////////////////////////////////

	@Override
	void setMuiInput()
		{this.dox_trigmode.updateVar(this.adjstate.trigmode);
		this.dox_control.  updateVar(this.adjstate.control);

		this.ni_framerate. updateVar(this.adjstate.framerate);
		// Both rate widgets get the same value, so the flip can switch between them without a
		// jump.
		this.ni_trigerate. updateVar(this.adjstate.framerate);
		this.ni_exposure.  updateVar(this.adjstate.exposure);

		this.lst_triginput.updateVar(this.adjstate.triginput);

		super.setMuiInput();
		}

//////////////////////////////////////////////////////////////////////////////
//
// void setMuiDisable(
//						CameraState camstate,
//						Jxcformat jxcformat,
//						Jpxcamcard jpxcamcard,
//						Jpxvidmode jpxvidmode)
//
// Set enable/disable
//
//////////////////////////////////////////////////////////////////////////////

	@Override
	void setMuiDisable(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,
		Jpxvidmode jpxvidmode)
		{this.dox_trigmode. setActive(this.adjstate.control != 'f', 0);
		// Every widget that shapes exposure timing is active only outside free run ('f').
		this.ni_framerate.  setActive(this.adjstate.control != 'f', 0);
		this.ni_exposure.   setActive(this.adjstate.control != 'f', 0);
		this.lst_triginput. setActive(this.adjstate.control != 'f', 0);
		// The retrigger period applies only to edge triggers, so it is active, and shown by the
		// flip, only for '+' or '-'.
		this.ni_trigerate.  setActive
			(this.adjstate.triginput == '+' ||
			 this.adjstate.triginput == '-', 0);
		this.flp_framerate.setFlip	(
			(this.adjstate.triginput == '+' ||
			 this.adjstate.triginput == '-')
				? 't'
				: 'f');

		super.setMuiDisable(camstate, jxcformat, jpxcamcard, jpxvidmode);
		}

//////////////////////////////////////////////////////////////////////////////
//
// void setMuiConstraints(
//							CameraState camstate,
//							Jxcformat jxcformat,
//							Jpxcamcard jpxcamcard,
//							Jpxvidmode jpxvidmode)
//
// Impose camera constraints
//
//////////////////////////////////////////////////////////////////////////////

	@Override
	void setMuiConstraints(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,
		Jpxvidmode jpxvidmode)
		{double camexp_min =
			1000.0 * 4/*clocks/pix*/ / this.adjstate.camclock;
		// The minimum is one pixel of 4 clocks. The maximum is 2^16 pixels scaled by 2^7, which
		// matches a 16-bit count with up to 7 halvings in widgetsToCameraAndFormat. For example,
		// with camclock 40e6 the maximum is 65536*4*128*1000/40e6 ≈ 838.86 ms.
		double camexp_max =
			1000.0 * Math.pow(2.0, 7.0) * 4/*clocks/pix*/ *
				Math.pow(2.0, 16.0) / this.adjstate.camclock;

		double camfram_min = 0.28;
		double camfram_max = 8.4;

		this.ni_exposure. setConstraintsAndFix
			(new MoiConstraintDblTime(camexp_min, camexp_max));
		this.ni_framerate.setConstraintsAndFix
			(new MoiConstraintDblFreq(camfram_min, camfram_max));
		// The retrigger widget shares the frame-rate range because it edits the same framerate
		// field.
		this.ni_trigerate.setConstraintsAndFix
			(new MoiConstraintDblFreq(camfram_min, camfram_max));

		// The state is clamped as well as the widgets. For example, an exposure of 2000 ms with
		// the 838.86 ms maximum above becomes 838.86.
		this.adjstate.exposure  = Math.min(camexp_max,
			Math.max(camexp_min,   this.adjstate.exposure));
		this.adjstate.framerate = Math.min(camfram_max,
			Math.max(camfram_min   , this.adjstate.framerate));

		super.setMuiConstraints(camstate, jxcformat, jpxcamcard, jpxvidmode);
		}

//////////////////////////////////////////////////////////////////////////////
//
// void formatToCameraAndWidgets(
//							CameraState camstate,
//							Jxcformat jxcformat,
//							Jpxcamcard jpxcamcard,
//							Jpxvidmode jpxvidmode,
//							Jpxvidparm jpxvidparm)
//
// Camera card & format to camera state and widgets
//
//////////////////////////////////////////////////////////////////////////////

	@Override
	void formatToCameraAndWidgets(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,
		Jpxvidmode jpxvidmode,
		Jpxvidparm jpxvidparm)
		{if ((jpxcamcard.initialargs[0] & 1)
				!= 0
			&&
			 (jpxcamcard.initialargs[0] & 4)
				!= 0)
			jxcformat.pxform.periodic = 2;
		else
		if ((jpxcamcard.initialargs[0] & 2)
				!= 0
			&&
			 (jpxcamcard.initialargs[0] & 4)
				!= 0)
			jxcformat.pxform.periodic = 1;
		else
			jxcformat.pxform.periodic = 4;
		// The chain above sets periodic to 2 when bit values 1 and 4 are set, to 1 when bit values
		// 2 and 4 are set, and to 4 otherwise. This line then forces 1 whenever bit value 4 is
		// clear, overriding the default of 4.
		if (   (jpxcamcard.initialargs[0] & 4)
				== 0)
			jxcformat.pxform.periodic = 1;
		// Bit value 2 selects continuous ('c') trigger mode.
		if (   (jpxcamcard.initialargs[0] & 2)
				== 0)
			this.adjstate.trigmode = 's';
		else
			this.adjstate.trigmode = 'c';

		// pixelper is the time of one pixel at 4 clocks, so with camclock 40e6 it is 1e-7 s.
		double pixelper    =  4.0 / this.adjstate.camclock;											      //  seconds per pixel
		// Both counts sit in the upper 16 bits, as widgetsToCameraAndFormat packs them: the
		// exposure count in initialargs[1] and the remaining count in initialargs[0].
		int lrc2_swidth    = (jpxcamcard.initialargs[1] >> 16) & 0xFFFF;
		int lrc1_swidth    = (jpxcamcard.initialargs[0] >> 16) & 0xFFFF;

		// Bits 7 to 9 hold a shift of 0 to 7, and both counts are multiplied by 2^dv_width. For
		// example, a count of 1000 with dv_width 2 at 1e-7 s per pixel gives 4e-4 s.
		int dv_width       = (jpxcamcard.initialargs[0] & 0x0380) >> 7; 					// 0-7

		double exposure    = lrc2_swidth *															      //  seconds
			pixelper * Math.pow(2.0, dv_width);
		double vbsecs      = lrc1_swidth *															      //  seconds
			pixelper * Math.pow(2.0, dv_width);
		// This is the same overhead constant used in widgetsToCameraAndFormat, so decoding and
		// encoding use one timing model.
		double overhd      = 0.002531;																	//  seconds

		// vbremain is the part of fv not covered by the stored remaining count, floored at zero.
		double vbremain    = this.adjstate.fv - vbsecs;											   //  seconds
		if (vbremain < 0.0)
			vbremain = 0.0;

	// Exposure & Rate

		this.adjstate.exposure  =
			(vbremain + exposure) * 1000.0;															//  milliseconds
		// For example, with exposure 4e-4 s, fv 0.01 and the overhead, the rate is 1/0.012931 ≈
		// 77.33 Hz.
		this.adjstate.framerate =
			1.0 / (exposure
				+
				this.   adjstate.fv
				+
				overhd);

	// Free Run & Controlled
	
		if (    (jpxcamcard.initialargs[0] & 4)
				== 0
			&&
				jxcformat.pxform.periodic == 1
			)
			{
			// periodic was forced to 1 whenever bit value 4 is clear, so this branch is taken
			// exactly when bit value 4 is clear.
			this.adjstate.control  = 'f';
			this.adjstate.trigmode = 's';
			}
		else
			this.adjstate.control  = 'c';

	// Trigger input

		switch (jpxcamcard.initialargs[0] & 0x0011)
			{
			// The mask has two bits: bit value 1 enables a trigger and 0x10 picks the falling
			// edge. All four combinations are listed, so the default never runs.
			case 0x00 : this.adjstate.triginput = 'n'; break;
			case 0x10 : this.adjstate.triginput = 'n'; break;
			case 0x01 :	this.adjstate.triginput = '+';
			break;
			case 0x11 : this.adjstate.triginput = '-'; break;
			default   : break;
			}
		}

//////////////////////////////////////////////////////////////////////////////
//
// void cameraToFormatAndWidgets(
//							CameraState camstate,
//							Jxcformat jxcformat,
//							Jpxcamcard jpxcamcard,
//							Jpxvidmode jpxvidmode,
//							Jpxvidparm jpxvidparm)
//
// Camera state to camera card & format and widgets
//
//////////////////////////////////////////////////////////////////////////////

	@Override
	void cameraToFormatAndWidgets(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,
		Jpxvidmode jpxvidmode,
		Jpxvidparm jpxvidparm)
		{return;
		}

//////////////////////////////////////////////////////////////////////////////
//
// void widgetsToCameraAndFormat(
//							CameraState camstate,
//							Jxcformat jxcformat,
//							Jpxcamcard jpxcamcard,
//							Jpxvidmode jpxvidmode,
//							Jpxvidparm jpxvidparm,
//							Object src_muid)
//
// Widgets to camera card & format
//
//////////////////////////////////////////////////////////////////////////////

	@Override
	void widgetsToCameraAndFormat(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,
		Jpxvidmode jpxvidmode,
		Jpxvidparm jpxvidparm,
		Object src_muid)
		{
		// Both argument words and periodic are rebuilt from adjstate alone, so any bit not set
		// below is dropped.
		jpxcamcard.initialargs[0] = 0;
		jpxcamcard.initialargs[1] = 0; 
		jxcformat. pxform.periodic = 1;

	// Controlled

		if (    this.           adjstate.control == 'f')
			this.adjstate.trigmode = 's';

	// Trigger Mode

		if (    this.adjstate.trigmode == 'c')
			jpxcamcard.initialargs[0] |= 2;

	// Controlled

		if (    this.adjstate.control != 'f')
			jpxcamcard.initialargs[0] |= 4;
		// For a control value of 'c', bit values 4 and 8 are both set.
		if (    this.adjstate.control == 'c')
			jpxcamcard.initialargs[0] |= 8;

	// Set exposure or rate
		
		double mminvfrate  = 1.0 /  this.adjstate.framerate;
		// mintbf starts at the stored floor and is raised only when a rate widget fired.
		double mintbf      =        this.adjstate.mintbf;
		double exposure    =        this.adjstate.exposure / 1000.0;

		double overhd      = 0.002531;																	//  seconds

		if (src_muid == this.ni_exposure)
			{
			this.adjstate.framerate = 8.4;
			}

		// When a rate widget fired, the required interval becomes the period minus fv and the
		// overhead, floored at the stored minimum, and exposure is capped at the period minus the
		// overhead. For example, at 5 Hz with fv 0.01, mintbf is 0.187469 s and exposure is capped
		// at 197.469 ms.
		if (    src_muid == this.ni_framerate
			||
				src_muid == this.ni_trigerate)
			{

		// Calculate minimum bufferflip interval, BF

			mintbf   =                                                                   mminvfrate
								- this.adjstate.fv
								- overhd;

			if (    (mintbf      < this.adjstate.mintbf))
				mintbf   = this.adjstate.mintbf;

			double camexpo_max =                mminvfrate - overhd;

			if (    (this.adjstate.exposure / 1000.0) > camexpo_max)
				this.adjstate.exposure =        camexpo_max * 1000.0;
			}

		double    pixelper = 4.0 / this.adjstate.camclock;										//  seconds per pixel

		// The remaining time is clamped to the range 0 to fv, so only fv can be used for it.
		double remain     =   mminvfrate														         //  seconds
			- overhd
			- (this.adjstate.exposure / 1000.0);

		if (remain > this.adjstate.fv)
			remain = this.adjstate.fv;

		if (remain < 0.0)
			remain = 0.0;

		// vbices is the exposure not covered by the remaining time, floored at mintbf, and then
		// converted to pixels.
		double vbices      =  (this.       adjstate.exposure / 1000.0)					//  seconds
											-
			(this.       adjstate.fv - remain);

		if (vbices < mintbf)
			vbices   =       mintbf;

		vbices   /= pixelper;																	         //  pixels

		// For example, at 5 Hz with fv 0.01 and exposure 100 ms, remain clamps to 0.01 and vbices
		// rises from 0.1 to 0.187469. That gives 1/(0.01+0.002531+0.187469) = 5 Hz, which is
		// written back so the widgets show the rate actually reached.
		double actualfps   =																		      //  frames/second
			1.0 /
				(this.adjstate.fv
					+
					overhd
					+
					vbices * pixelper);

		this.adjstate.framerate =
					actualfps;

		remain   /= pixelper;																	         //  pixels

		// halve both counts until each fits in 16 bits, at most 7 times
		int vbexpo_dv = 0;
		// For example, 0.187469 s at 1e-7 s per pixel is 1874690 pixels. Five halvings bring it to
		// about 58584, so vbexpo_dv is 5.
		while (vbexpo_dv < 7
				&&
				((int) vbices > 0xFFFF
					||
				 (int) remain > 0xFFFF
				))
			{vbices /= 2;
			remain  /= 2;
			vbexpo_dv++;
			}
		// After 7 halvings any count still too large is clamped to 0xFFFF.
		if (    vbexpo_dv >= 7)
			{
			vbexpo_dv = 7;
			vbices =               Math.min((double) 0xFFFF, vbices);
			remain =               Math.min((double) 0xFFFF, remain);
			}

		// Both counts are kept at least 1 pixel.
		if (vbices < 1.0)						 								         //  pixels
			vbices =              1;

		if (remain < 1.0)						 								         //  pixels
			remain =              1;

		// The fields are packed where formatToCameraAndWidgets reads them: vbices in the high half
		// of word 1, the shift in bits 7 to 9, and remain in the high half of word 0.
		jpxcamcard.initialargs[1] |=	(int) vbices << 16;
		jpxcamcard.initialargs[0] |=	vbexpo_dv << 7;										// 0-7
		jpxcamcard.initialargs[0] |=	(int) remain << 16;

	// Single shot

		if (    						this.adjstate.control != 'f'
			&&
							   		this.adjstate.trigmode == 's')
			jxcformat.pxform.periodic = 4;

	// Externally Triggered

		if (    						this.adjstate.control != 'f'
			&&
							   	  	this.adjstate.triginput != 'n')
			{
			// An edge trigger overrides the single-shot periodic value of 4. It also sets bit
			// value 2, so decoding reads the trigger mode as 'c'.
			jxcformat.pxform.periodic = 2;
			jpxcamcard.initialargs[0] |= 2;
			}

		// vbfields is the rate in fields per 100 seconds, truncated, to match vbsecs of 100.
		jxcformat.pxform.vbfields =
			(int) (100.0 *																					  //  fields per 100 seconds
				  this.   adjstate.framerate);

		jxcformat.pxform.vbsecs   = 100;
		// For example, at 5 Hz vbfields is 500, and the timeout is 2*ceil(1000/500) = 4.
		jxcformat.timeout = 2 *
				(int) Math.ceil         (										                  //  tenths of a second
					1000.0 / jxcformat.pxform.vbfields);

	// Trigger input

		switch (this.adjstate.triginput)
			{case 'n' : jpxcamcard.initialargs[0] &= ~1;
						   break;
			 // '+' sets bit value 1 and clears 0x10, while '-' sets both. 'n' clears only bit
			 // value 1. This matches the decoding switch.
			 case '+' :	jpxcamcard.initialargs[0] |=  1;
						   jpxcamcard.initialargs[0] &= ~0x10;
						   break;
			 case '-' :	jpxcamcard.initialargs[0] |=  1;
						   jpxcamcard.initialargs[0] |=  0x10;
						   break;
			}
		}

//////////////////////////////////////////////////////////////////////////////
//
// void muiAction(
//						Object src_muid,
//						Object arg1,
//						Object arg2)
//
// Handle events
//
//////////////////////////////////////////////////////////////////////////////

	@Override
	public void muiAction(
		Object src_muid,
		Object arg1,
		Object arg2)
		{if (src_muid instanceof MuiInput)
			this.getMuiInput(src_muid);

		// Input widgets are copied into adjstate first, so the base class acts on current values.
		super.muiAction1(src_muid, arg1);
		}

	}

// end of PIXCIDXXDalsaCAD7Adjust.java
