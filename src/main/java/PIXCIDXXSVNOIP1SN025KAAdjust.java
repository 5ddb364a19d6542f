/*
 * Builds the capture adjustment window for one camera unit and keeps three views of the same setup
 * in step: the widget values in adjstate, the camera state that the serial control panel sends,
 * and the frame grabber format in Kpxvidstate. formatToCameraAndWidgets, cameraToFormatAndWidgets
 * and widgetsToCameraAndFormat each convert in one direction. They share modelToCamera,
 * bitdepthToFormat, prinExsyncCalc and framemode, so the timing and trigger bits they write into
 * xcdxxformat decode back to the same widget values. Per-unit state lives in the shared keeper
 * arrays: the constructor clones it in and dispose writes the edited copies back. Nested panels
 * add auto gain and exposure control, flat-field offset and gain extraction with a Balance worker
 * thread, and preset color corrections for color submodels.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

// -	class PIXCIDXXSVNOIP1SN025KAAdjust			Adjust panel for NOIP1SN025KA cameras.
// -	class AGCPanel								AGC camera panel.
// -	class GainOffsetPanel						GOC camera panel.
// -	-	class Balance							Flat field balance thread.
// -	class WhiteBalanceNOIP1SN025KAPanel			Color correction panel.

class PIXCIDXXSVNOIP1SN025KAAdjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
	/**
	 * Shared store of per-unit arrays, indexed by getUnitID(), holding camera, adjust, serial,
	 * AGC, gain/offset and white balance parameters between openings of this window.
	 */
	final PIXCIDXXSVNOIP1SN025KAParms keeper
		= PIXCIDXXSVNOIP1SN025KAParms.keeper;

	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiDoxInput dox_trigmode;
	MuiFlip flp_framerate;
	MuiListInput lst_bitpack;
	MuiListInput lst_cameramodel1;
	MuiListInput lst_cameramodel2;
	MuiListInput lst_videoMode;
	/**
	 * Widget-side working copy, also assigned to captadjparms. Its framerate field is shared by
	 * the frame-rate and retrigger-period inputs, and cameraAndPixelFormat by both camera-model
	 * lists.
	 */
	PIXCIDXXSVNOIP1SN025KAState adjstate;
	SiliconVideoNOIP1SN025KAControl pan_camctrl;
	/**
	 * Connections dialog opened by the help button; it is only read or replaced inside
	 * synchronized(this) in muiAction, and it is cleared when the dialog reports itself closed, so
	 * the next click builds a new one.
	 */
	MuiDialog dlg_tip;
	/**
	 * submodel drives isSV, isColor, cameraName and the mono/color model mapping; model gates
	 * board-dependent choices such as bit packing and the trigger-start mode.
	 */
	int submodel;
	int model;
	/**
	 * card holds the top-level tabs and card0 the capture sub-tabs; setMuiDisable null-checks both
	 * because the constructor calls it before they are built.
	 */
	MuiCard card;
	MuiCard card0;
	MuiStdBtn btn_std;
	MuiBoxN box_trig;
	/**
	 * Device info for the unit; code that reads it tolerates null, treating a null value as new
	 * enough for the trigger-start option and skipping the fpgalevel downgrade in modelToCamera.
	 */
	Kxcdevinfo info;
	String camtitle;

//-----------------------------------------------------------------------------
//	PIXCIDXXSVNOIP1SN025KAAdjust

public PIXCIDXXSVNOIP1SN025KAAdjust
	(MuiFrame panparent,
	 Kpxlib pxl,
	 VideoImageObj tpo,
	 ImageVorkerVideo cpd,
	 int options,
	 int model,
	 int submodel,
	 String camtitle)
	{
	super(panparent,pxl,tpo,cpd,true,options|0x100);

	this.submodel = submodel;	this.model = model;
	this.camtitle = camtitle;
	
	// Option bit 0x01 discards every stored per-unit entry and starts fresh. Without it, an
	// existing keeper entry is cloned, so edits made in this window stay private until dispose
	// copies them back.
	if (((options & 0x01) == 0)
			&& keeper.adjstate[getUnitID()] != null)
		captadjparms
			= adjstate
			= (PIXCIDXXSVNOIP1SN025KAState)
					keeper.adjstate[getUnitID()].clone();
	else captadjparms
			= adjstate
			= new PIXCIDXXSVNOIP1SN025KAState(submodel);

	// The camera state is recreated only on bit 0x01 or on first use; it is cloned into camstate
	// further down, after the serial, AGC and gain/offset entries exist.
	if (((options & 0x01) != 0)
			|| keeper.camstate[getUnitID()] == null)
		keeper.camstate[getUnitID()]
			= new SiliconVideoNOIP1SN025KAState
					(cameraName(submodel));

	// Option bit 0x04 forces new serial parameters. Otherwise the stored ones are reopened for
	// live boards unless ctrlmode is OFFLINE.
	if (((options & 0x04) == 0)
			&& keeper.camlinkparm[getUnitID()] != null)
		{
		if (tpo != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
			keeper.camlinkparm[getUnitID()].open = 1;
		}
	else keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(tpo != null);
		
	// AGC and gain/offset parameters follow the same rule as the camera state: they are new on bit
	// 0x01 or when missing, otherwise the stored objects are passed to the panels as they are.
	if (((options & 0x01) != 0)
			|| keeper.agcparm[getUnitID()] == null)
		keeper.agcparm[getUnitID()] = new PIXCIDXXSVNOIP1SN025KAAGCParms();
		
	if (((options & 0x01) != 0)
			|| keeper.gocparm[getUnitID()] == null)
		keeper.gocparm[getUnitID()] = new PIXCIDXXSVNOIP1SN025KAGOCParms();
		
	// camstate is a clone, so the object handed to the control panel and the AGC panel is private
	// to this window; dispose fetches the control panel's current state to store it.
	camstate
			= (SiliconVideoNOIP1SN025KAState)
					keeper.camstate[getUnitID()].clone();
	info = ((Kxclib) pxl).getKxcdevinfo(getUnitID());

	//	Map camstate into camera constraints.
	
	modelToCamera(camstate);

	//------------------------------------------------------------------
	//	Declare widgets.
	//------------------------------------------------------------------

	//	Capture.

	MoiFrases frases = new MoiFrases(this.getClass());

	// The list's variable starts from the camera state's videoMode rather than adjstate. Value 99
	// is Free-Run and 115 Controlled, the same values that framemode, prinExsyncCalc and
	// cameraToFormatAndWidgets test. muiAction forwards changes to the control panel's own list.
	lst_videoMode
		= new MuiListInput
				(this,
				 new RefIntVar(((SiliconVideoNOIP1SN025KAState)
						camstate).videoMode),
				 frases,"Camera Video Mode",MuiStyle.intWidth,true,
						32);
	lst_videoMode.addItem(frases,"Free-Run",99);
	lst_videoMode.addItem(frases,"Controlled",115);
	lst_videoMode.setTip
		(frases,
		 "In Free-Run mode the camera exposure and read-out is free-running.  "
		+"Otherwise, exposure and read-out are controlled by the frame grabber, "
		+"with the option of triggering.");

	lst_bitpack
		= new MuiListInput
				(this,new RefIntVar(adjstate.bitpack),
						frases,"Bit Packing",MuiStyle.intWidth,true,
							32);
	lst_bitpack.addItem(frases,"Off",0);
	// Packing On is listed only on CL2E1-series boards, matching bitdepthToFormat, which only
	// chooses a packed memory layout on those boards.
	if (fpgaCL2E1Series(model))
		lst_bitpack.addItem(frases,"On",1);
	lst_bitpack.fixVar();
	lst_bitpack.setTip
		(frases,
		 "With bit depth of 10 or 12 (except 20/3 tap mode): Select unpacked, Off, "
		+"for faster display rates and processing; select On for a smaller frame "
		+"buffer, more frame buffers in a given amount of memory, and smaller and "
		+ "more efficient video to disk files."
		);

	// Two lists edit one cameraAndPixelFormat so that the choice appears on both the Resolution
	// and Processing tabs; getMuiInput reads whichever of them sent the event, and setMuiInput
	// refreshes both. Value 1 is Monochrome and 67 Color.
	lst_cameramodel1
		= new MuiListInput
				(this,new RefIntVar(adjstate.cameraAndPixelFormat),
						frases,"Camera Model",
							MuiStyle.intWidth,true,32);
	lst_cameramodel2
		= new MuiListInput
				(this,new RefIntVar(adjstate.cameraAndPixelFormat),
						frases,"Camera Model",
							MuiStyle.intWidth,true,32);
	lst_cameramodel1.addItem(frases,"Monochrome",1);
	lst_cameramodel2.addItem(frases,"Monochrome",1);
	if (isColor(submodel))
		{
		lst_cameramodel1.addItem(frases,"Color",67);
		lst_cameramodel2.addItem(frases,"Color",67);
		}
	lst_cameramodel1.fixVar();
	lst_cameramodel2.fixVar();

	// The frame-rate input and the retrigger-period input below both wrap adjstate.framerate and
	// are placed in one flip, flp_framerate, so they always show the same stored rate.
	ni_framerate
		= new MuiNumInput
			(this,frases,"Controlled Frame Rate",
					(String) null,new RefDblVar(adjstate.framerate),
						new MoiConstraintDblFreq(1.0e-99,1.0e99),
						new MoiStrDblFreq
								('f',3,MuiStyle.intWidth,
								 786438,262144,262144),
						new MoiIncDecDbl(1.0,1.0,5,4),
						MuiStyle.intWidth,
						-1069481952);
	ni_framerate.setTip
		(frases,
		 "The camera's frame rate, or frame period, when the camera is in "
		+"Controlled mode and Continuous mode.");

	// Trigger modes are 115 Single Shot and 99 Continuous, plus 23 Cont. TrigStart on CL2E1-series
	// boards, where it is enabled only when info is null or fpgalevel is at least 37.
	dox_trigmode
		= new MuiDoxInput
				(this,new RefIntVar(adjstate.trigmode),-1,
						true,131072);
	dox_trigmode.addItem
		(frases,"Single Shot",115,true);
	dox_trigmode.addItem
		(frases,"Continuous",99,true);
	if (fpgaCL2E1Series(model))
		dox_trigmode.addItem
			(frases,"Cont. TrigStart",
					23,
					info == null || info.fpgalevel >= 37);
	dox_trigmode.fixVar();
	dox_trigmode.setTip
		(frases,
		 "In the camera's Controlled mode, trigger automatically and "
		+"repeatedly.",
		 99);
	dox_trigmode.setTip
		(frases,
		 "In the camera's Controlled mode, allow triggering a single video "
		+"field.",
		 115);
	if (fpgaCL2E1Series(model))
		dox_trigmode.setTip
			(frases,
			 "In the camera's Controlled mode, allow waiting for an external "
			+"signal and then triggering automatically and repeatedly.",
			 23);

	// Trigger input values are 110 None, 43 Rising Edge, 45 Falling Edge and 98 Snap Button;
	// formatToCameraAndWidgets rebuilds them from PRINC bits 0x01, 0x02 and 0x10.
	lst_triginput
		= new MuiListInput
				(this,new RefIntVar(adjstate.triginput),frases,
						"Trigger Input",MuiStyle.intWidth,true,
							32);
	lst_triginput.addItem(frases,"None",110);
	lst_triginput.addItem(frases,"Rising Edge",43);
	lst_triginput.addItem(frases,"Falling Edge",45);
	lst_triginput.addItem
		(frases,"Snap Button",
				"Button",98);
	lst_triginput.fixVar();
	lst_triginput.setTip
		(frases,
		 "In the camera's Controlled mode, trigger by either: clicking the Snap button, "
		+"on the rising edge of the trigger input, or on the falling edge of the "
		+"trigger input.");

	ni_trigerate
		= new MuiNumInput
			(this,frases,"Min. Retrigger Period",
					(String) null,new RefDblVar(adjstate.framerate),
						new MoiConstraintDblFreq(1.0e-99,1.0e99),
						new MoiStrDblFreq
								('f',3,MuiStyle.intWidth,
								 786528,32,262144),
						new MoiIncDecDbl(1.0,1.0,5,4),
						MuiStyle.intWidth,
						-1069481952);
	ni_trigerate.setTip
		(frases,
		 "The minimum period after application of one trigger during which "
		+"any additional triggers to the frame grabber are ignored.");

	// adjstate.exposure is divided by 1e6 before it is compared with periods in seconds, so it is
	// in microseconds. The lower bound 25.6 equals 1024/40, the column period prinExsyncCalc
	// derives for an interfaceClkFreq of 40. The upper bound is that period times 2^7 scale steps
	// times 2^16 columns, i.e. 214748364.8.
	ni_exposure
		= new MuiNumInput
			(this,frases,"Controlled Exposure",
					(String) null,new RefDblVar(adjstate.exposure),
						new MoiConstraintDblTime
								(25.6,
								 1024.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)
								 	/40.0),
							new MoiStrDblTime
								('f',3,MuiStyle.intWidth,
								 15,2,1),
						new MoiIncDecDbl(10.0),
						MuiStyle.intWidth,
						4259872);
	ni_exposure.setTip
		(frases,
		 "In camera modes where the duration of each exposure is controlled "
		+"externally (to the camera) and by the frame grabber, the duration of "
		+"the exposure pulses.");

	//	Help button.

	btn_std = new MuiStdBtn(this,512,64);

	//	Swinging components.

	flp_framerate = new MuiFlip();
	flp_framerate.addFlip
		('f',ni_framerate);
	flp_framerate.addFlip
		('t',ni_trigerate);

	// Gamma is offered only for mono submodels; the Processing tab shows the Bayer algorithm list
	// in its place for color submodels.
	if (!isColor(submodel))
		addGammaWidget(frases);
	addBayerSharpenWidget(frases);
	addOrientWidget(frases,!isColor(submodel));
	addBayerAlgWidget(frases);

	//------------------------------------------------------------------
	//	Create CHANNEL panel.
	//------------------------------------------------------------------

	camctrl
		= pan_camctrl
			= new SiliconVideoNOIP1SN025KAControl
					(this,
					 (SiliconVideoNOIP1SN025KAState) camstate,
					 ((tpo == null)?
							nullPxlibCameraLinkSerialControlParms():
							keeper.camlinkparm[getUnitID()]),
					 camtitle,
					 cameraName(submodel),
					 ((tpo == null)?
							nullPxlibCameraLinkSerialControl():
							new KxclibCamLinkSerialControl(pxl,getUnitID())),
					 ((XXAP.okObscureEPIX())?("EpixMode"):("")),
					(((options & 0x40) != 0)?CameraControlPanel.NOSHOWANDTELL:0)
							|(isSV(submodel)?16384:0));
	// The AGC panel shares the live camstate object and the control panel, so the gain and
	// exposure that run1 writes go directly into the state the control panel sends. It also gets
	// the keeper's serial parms, whose label appears in its error message.
	pan_agc
		= new AGCPanel
				(this,
				 (SiliconVideoNOIP1SN025KAState) camstate,pan_camctrl,
				 keeper.agcparm[getUnitID()],
				 keeper.camlinkparm[getUnitID()]);
	pan_goc
		= new GainOffsetPanel(this,pxl,tpo,cpd,
				keeper.gocparm[getUnitID()]);

	//	Establish the initial state of the GUI.
	
	getMuiInput(null);
	// getMuiInput(null) has just read every widget, so the enable rules see a complete adjstate
	// before the panels are laid out.
	setMuiDisable(camstate);

	//------------------------------------------------------------------
	//	Organize widgets.
	//------------------------------------------------------------------

	//	Organize widgets in Trigger.
	
	box_trig = new MuiBoxN(frases,"Capture - Trigger",
			new GridBagLayout(),3407872);

	AwtX.gridBagAdd
		(box_trig,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
				lst_videoMode);
	AwtX.gridBagAdd
		(box_trig,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
				flp_framerate);
	AwtX.gridBagAdd
		(box_trig,1,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,
				ni_exposure);
	AwtX.gridBagAdd
		(box_trig,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
				lst_triginput);
	AwtX.gridBagAdd
		(box_trig,0,GridBagConstraints.RELATIVE,2,1,GridBagConstraints.EAST,
				dox_trigmode,MuiStyle.getScaledVerticalInsets(50));

	//	Organize widgets in Resolution.

	MuiBoxN p_video
		= new MuiBoxN(frases,"Capture - Resolution",
			new GridBagLayout(),3407872);

	// The packing list is only placed on CL2E1-series boards, the same condition that adds its On
	// item.
	if (fpgaCL2E1Series(model))
		AwtX.gridBagAdd
			(p_video,0,GridBagConstraints.RELATIVE,1,1,
					GridBagConstraints.EAST,lst_bitpack);
	AwtX.gridBagAdd
		(p_video,0,GridBagConstraints.RELATIVE,1,1,
				GridBagConstraints.EAST,lst_cameramodel1);
	AwtX.gridBagAdd
		(p_video,0,GridBagConstraints.RELATIVE,1,1,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
						btn_aoiall,MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd
		(p_video,0,GridBagConstraints.RELATIVE,1,1,
				GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
					btn_aoisub);

	//	Organize widgets in Processing.

	MuiBoxN p_proc
		= new MuiBoxN(frases,"Processing",
			new GridBagLayout(),3407872);

	AwtX.gridBagAdd
		(p_proc,0,GridBagConstraints.RELATIVE,1,1,
				GridBagConstraints.EAST,lst_cameramodel2);
	AwtX.gridBagAdd
		(p_proc,0,GridBagConstraints.RELATIVE,1,1,
				GridBagConstraints.EAST,lst_orient);
	AwtX.gridBagAdd
		(p_proc,0,GridBagConstraints.RELATIVE,1,1,
				GridBagConstraints.EAST,ni_sharpen);
	if (isColor(submodel))
		AwtX.gridBagAdd
			(p_proc,0,GridBagConstraints.RELATIVE,1,1,
					GridBagConstraints.EAST,lst_bayeralg);
	else AwtX.gridBagAdd
			(p_proc,0,GridBagConstraints.RELATIVE,1,1,
					GridBagConstraints.EAST,ni_gamma);
	
	//	Create format warning panel.
	
	MuiBoxN p_warn
		= new MuiBoxN(frases,"Note",
				new GridBagLayout(),3407872);

	addPreliminaryWarning(p_warn);
	
	//	Organize panels in card.

	card0 = new MuiCard(393216);
	// Option bit 0x02 leaves out the warning tab; the buffer, resolution and trigger tabs are
	// always present.
	if ((options & 0x02) == 0)
		card0.addCard(frases,"!!","Capt !!",p_warn);
	card0.addCard(frases,"Buf","Capt Buf",box_bufs);
	card0.addCard(frases,"Res","Capt Res",p_video);
	card0.addCard(frases,"Trig","Capt Trig",box_trig);
	
	card = new MuiCard(1310720);
	card.addCard(frases,"Capt",
			new MuiBorderPanel
					(null,null,new MuiInsetPanel(card0,4,0,0,0),null,box_live));
	// Only color submodels get the white-balance panel and the Clr tab, so pan_whitebalance2 stays
	// null for mono submodels and setMuiDisable may find no Clr card.
	if (isColor(submodel))
		{
		pan_whitebalance2
			= new WhiteBalanceNOIP1SN025KAPanel
					(pan_camctrl,pxl,tpo,cpd,keeper.wbparm[getUnitID()],
						0x1209
							|(isSV(submodel)?64:0));
		card.addCard(frases,"Clr","Color",
				new MuiBox1(frases,"Color & White Balance",pan_whitebalance2));
		}
	card.addCard(frases,"Proc",p_proc);
	card.addCard(frases,"Agc",
			new MuiBox1(frases,"Auto Gain & Exposure Control",pan_agc));
	card.addCard(frases,"Ffc","Ffc\0Norm",
			new MuiBox1(frases,"Flat Field Correction",pan_goc));
	card.addCard(frases,"Preset",pan_saved);

	//	Set top layout.

	swingSetLayout(new BorderLayout());

	// SV submodels show the control panel together with its activity canvas and the help button,
	// whose 512 action muiAction handles; other submodels show the control panel alone, so btn_std
	// is never placed.
	if (isSV(submodel))
		swingAdd(BorderLayout.EAST,
				new MuiBox1(camtitle,
						new MuiBorderPanel
								(null,null,pan_camctrl,null,
									new MuiBorderPanel
													(null,null,
														pan_camctrl.getActivityCanvas(),btn_std,null))));
	else swingAdd(BorderLayout.EAST,
				new MuiBox1(camtitle,pan_camctrl));
		
	// Without an image object the frame is titled with the board name; otherwise it uses the
	// configured model name of the image object's unit.
	swingAdd
		(BorderLayout.CENTER,
		 new MuiBox1
				(((tpo == null)?
					(pxl.getBoardName()):
					(pxl.modelName
						(pxl.getConfModel
								(tpo.getUnitID()),true))),
					card));
		
	//	Display window.

	pack();
	setDefaultLocation();
	setVisible(true);

	// Option bit 0x40 defers hook setup to a later setHooks call by the caller.
	if ((options & 0x40) == 0)
		setHooks();
	}

//--------------------------------------------------------------------------------
//	setHooks

protected void setHooks()
	{
	// When bit 0x40 deferred the hooks, the later setHooks call first starts the control panel's
	// showAndTell and then attaches the superclass hooks.
	if (((_options & 0x40) != 0)
			&& (pan_camctrl instanceof SiliconVideoNOIP1SN025KAControl))
		pan_camctrl.showAndTell();
	super.setHooks();
	}

//--------------------------------------------------------------------------------
//	dispose

public void dispose()
	{
	// Writes this window's working copies back into the keeper for the unit, so the next window
	// opened without bit 0x01 resumes from them. The camera-state cast is guarded: on
	// ClassCastException the stored camera state is left unchanged.
	if (pan_camctrl != null)
		{
		try {keeper.camstate[getUnitID()]
				= (SiliconVideoNOIP1SN025KAState) pan_camctrl.getCameraState();}
		catch (ClassCastException e) {}
		keeper.adjstate[getUnitID()]
				= (PIXCIDXXSVNOIP1SN025KAState) adjstate.clone();
		// The serial parms are stored only when their class name matches the keeper's current
		// entry, which keeps the cast below from failing when the control panel was built with the
		// parms from nullPxlibCameraLinkSerialControlParms.
		if (pan_camctrl.getRS232Parms().getClass().getName().equals
				(keeper.camlinkparm[getUnitID()].getClass().getName()))
			keeper.camlinkparm[getUnitID()]
					= (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
		}
	// Each panel's parameters are stored only if the panel exists; pan_whitebalance2 is created
	// for color submodels only.
	if (pan_whitebalance2 != null)
		keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	if (pan_agc != null)
		keeper.agcparm[getUnitID()]
				= (PIXCIDXXSVNOIP1SN025KAAGCParms) pan_agc.getParmsCopy();
	if (pan_goc != null)
		keeper.gocparm[getUnitID()]
				= (PIXCIDXXSVNOIP1SN025KAGOCParms) pan_goc.getParmsCopy();
	super.dispose();
	}

//-----------------------------------------------------------------------------
//	getAdjustPanelType

public static int getAdjustPanelType()
	{return TYPECAMERACUSTOM;}

//-----------------------------------------------------------------------------
//	snapExsyncParameters

protected void snapExsyncParameters(RefString s_exsyncParameters, Object[] args)
	{
	// Delegates to the shared helper, passing the trigger box and the video-mode list.
	snapParameters(s_exsyncParameters,args,box_trig,lst_videoMode);
	}

//-----------------------------------------------------------------------------
//	getMuiInput

void getMuiInput(Object w)
	{
	// Trigger, packing and exposure are read on every event. Each rate input and each camera-model
	// list is read only when it is the source or w is null, because each pair writes one field.
	// With w null the retrigger input is read second and sets framerate last.
	adjstate.triginput = ((Integer) lst_triginput.getTheVar().get()).intValue();
	adjstate.trigmode = ((Integer) dox_trigmode.getTheVar().get()).intValue();
	adjstate.bitpack = ((Integer) lst_bitpack.getTheVar().get()).intValue();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	if (w == null || w == ni_framerate)
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if (w == null || w == ni_trigerate)
		adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	if (w == null || w == lst_cameramodel1)
		adjstate.cameraAndPixelFormat
				= ((Integer) lst_cameramodel1.getTheVar().get()).intValue();
	if (w == null || w == lst_cameramodel2)
		adjstate.cameraAndPixelFormat
				= ((Integer) lst_cameramodel2.getTheVar().get()).intValue();
	super.getMuiInput(w);
	}

//-----------------------------------------------------------------------------
//	setMuiInput

void setMuiInput()
	{
	// Pushes adjstate and the camera's videoMode back into every widget; both members of each
	// shared pair get the same value, which keeps the duplicates in step after a conversion
	// routine has changed adjstate.
	lst_videoMode
		.updateVar(((SiliconVideoNOIP1SN025KAState) camstate).videoMode);
	lst_bitpack
		.updateVar(adjstate.bitpack);
	lst_cameramodel1
		.updateVar(adjstate.cameraAndPixelFormat);
	lst_cameramodel2
		.updateVar(adjstate.cameraAndPixelFormat);
	ni_framerate
		.updateVar(adjstate.framerate);
	ni_trigerate
		.updateVar(adjstate.framerate);
	lst_triginput
		.updateVar(adjstate.triginput);
	dox_trigmode
		.updateVar(adjstate.trigmode);
	ni_exposure
		.updateVar(adjstate.exposure);
	super.setMuiInput();
	}

//--------------------------------------------------------------------------------
//	setMuiDisable

void setMuiDisable(CameraState camstate, Kpxvidstate tpr)
	{
	// Video mode and the AGC panel follow whether the control panel's serial channel is open or
	// offline. Packing is enabled only when the pixel depth in the low byte of dataMode isn't 8:
	// 0x80A (10 bits) enables it and 0x808 disables it. Sharpening and the Bayer algorithm apply
	// only to the Color format, 67.
	SiliconVideoNOIP1SN025KAState svcamstate = (SiliconVideoNOIP1SN025KAState) camstate;
	
	lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
	lst_bitpack.setActive(((svcamstate.dataMode & 0XFF) != 8),0);
	ni_sharpen.setActive(adjstate.cameraAndPixelFormat
			== 67,0);
	lst_bayeralg.setActive(adjstate.cameraAndPixelFormat
			== 67,0);

	//	Set color card.

	try
		{
		// Passes whether Color (67) is selected for the Clr tab; mono submodels never add that
		// tab, and an IllegalArgumentException from the call is ignored.
		if (card != null)
			card.setDisabledAndUnset
				(adjstate.cameraAndPixelFormat == 67,"Clr");
		}
	catch (IllegalArgumentException e) {}

	//	Set trigger card.

	boolean b1 = ni_framerate.getActive();
	boolean b2 = ni_exposure.getActive();
	boolean b3 = lst_triginput.getActive();
	boolean b4 = dox_trigmode.getActive();
	boolean b5 = ni_trigerate.getActive();
	if (   (!b1 && ni_framerate.getActive())
			|| (!b2 && ni_exposure.getActive())
			|| (!b3 && lst_triginput.getActive())
			|| (!b4 && dox_trigmode.getActive())
			|| (!b5 && ni_trigerate.getActive()))
		try
		{
		if (card != null && card0 != null)
			{
			card.setCard("Capt");
			card0.setCard("Trig");
			}
		}
		catch (IllegalArgumentException e) {}
		
	// pan_agc is null until the constructor has created it.
	if (pan_agc != null)
		pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());

	super.setMuiDisable(camstate,tpr);
	}

//--------------------------------------------------------------------------------
//	setMuiConstraints

void setMuiConstraints(CameraState camstate, Kpxvidstate tpr)
	{
	// Both rate inputs get the same frequency bounds from minrate and maxrate, and the min/max
	// pair clamps the stored framerate into them before the superclass applies its own
	// constraints.
	SiliconVideoNOIP1SN025KAState svcamstate = (SiliconVideoNOIP1SN025KAState) camstate;
	double minfdr = minrate(svcamstate);
	double maxfdr = maxrate(svcamstate);
	ni_framerate.setConstraintsAndFix
			(new MoiConstraintDblFreq(minfdr,maxfdr));
	ni_trigerate.setConstraintsAndFix
			(new MoiConstraintDblFreq(minfdr,maxfdr));
	adjstate.framerate = Math.min(maxfdr,Math.max(minfdr,adjstate.framerate));
	
	super.setMuiConstraints(camstate,tpr);
	}

//--------------------------------------------------------------------------------
//	modelToCamera

protected void modelToCamera(CameraState camstate)
	{
	// dataMode packs bits per pixel in its low byte and pixels per clock in its high byte, as
	// formatToCameraAndWidgets builds it; 2058 is 10 bits at 8 per clock and 2056 is 8 bits at 8
	// per clock. The 10-bit mode is cut to 8 bits when fgCLMode lacks bit 0x08 or fpgalevel is
	// below 56.
	SiliconVideoNOIP1SN025KAState svcamstate = (SiliconVideoNOIP1SN025KAState) camstate;

	if ((fgCLMode(model) & 0x08) == 0
			&& svcamstate.dataMode == 2058)
		svcamstate.dataMode = 2056;
	if (info != null && info.fpgalevel < 56
			&& svcamstate.dataMode == 2058)
		svcamstate.dataMode = 2056;
		
	// Two pixels per clock are forced, keeping the bit depth, when fgCLMode lacks bit 0x04 or a
	// 1XPCI1 board is set to more than 2. Example: 0x40C (12 bits, 4 per clock) becomes 0x20C.
	if ((fgCLMode(model) & 0x04) == 0)
		svcamstate.dataMode = 0x200 | (svcamstate.dataMode & 0XFF);
	if (PIXCI_DOPE.IS_1XPCI1(model) && (svcamstate.dataMode >> 8) > 2)
		svcamstate.dataMode = 0x200 | (svcamstate.dataMode & 0XFF);
	}

//--------------------------------------------------------------------------------
//	formatToCameraAndWidgets

void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate tpr)
	{
	// Reverse of cameraToFormatAndWidgets: reads the grabber format and rebuilds the camera state
	// and widget values from it, including dataMode, packing, subsample, AOI, scan direction,
	// exposure, frame rate and trigger settings.
	SiliconVideoNOIP1SN025KAState svcamstate = (SiliconVideoNOIP1SN025KAState) camstate;

	//	Pixel bits.

	svcamstate.dataMode
			= tpr.vidformat.dat.pixbits[0][0][1]
				| tpr.vidformat.is.pixelsperclock << 8;
	// Packed formats are recognised by pixmems 4101 or 4099, the values bitdepthToFormat writes
	// for packed 10 and 12 bits. Formats of 8 bits or fewer leave bitpack unchanged, except that
	// 2058 (10 bits at 8 per clock) always counts as packed.
	if (tpr.vidformat.dat.pixbits[0][0][1] > 8)
		{
		if (tpr.vidformat.dat.pixmems[0] == 4101
				|| tpr.vidformat.dat.pixmems[0] == 4099)
			adjstate.bitpack = 1;
		else
			adjstate.bitpack = 0;
		}
	if (svcamstate.dataMode == 2058)
		adjstate.bitpack = 1;

	//	Pixel widths.
		
	int pixelwidth = tpr.vidformat.pixelwidth[0];
	int pixelheight = tpr.vidformat.pixelheight[0];
	// The high byte holds the pixel width and the low byte the pixel height: a 2×2 subsample
	// stores 0x0202 = 514, and cameraToFormatAndWidgets splits the value the same way.
	svcamstate.subsample
			= (tpr.vidformat.pixelwidth[0]  << 8)
				| (0X0FF & tpr.vidformat.pixelheight[0]);

	// Without camera AOI, the camera gets one full-sensor AOI (aoiMap bit 0, mode 256). With it,
	// the camera AOI is kept when its cameraAoiTotal matches the format size times the pixel size;
	// otherwise it is replaced by one AOI of that size at 0,0. Example: yviddim[1] 500 at pixel
	// height 2 needs 1000 lines.
	if (adjstate.useCamAoi == 0)
		{
		svcamstate.aoiMap = 01;
		svcamstate.aoiMode = 256;
		svcamstate.aoiHeights[0] = svcamstate.MAXHEIGHT;
		svcamstate.aoiWidths[0] = svcamstate.MAXWIDTH;
		svcamstate.aoiLefts[0] = 0;
		svcamstate.aoiTops[0] = 0;
		}
	else
		{
		int r[] = cameraAoiTotal(svcamstate);
		if (r[1] != tpr.vidformat.yviddim[1] * pixelheight
				|| r[0] != tpr.vidformat.xviddim[1] * pixelwidth)
			{
			svcamstate.aoiHeights[0] = tpr.vidformat.yviddim[1] * pixelheight;
			svcamstate.aoiWidths[0] = tpr.vidformat.xviddim[1] * pixelwidth;
			svcamstate.aoiLefts[0] = 0;
			svcamstate.aoiTops[0] = 0;
			svcamstate.aoiMap = 01;
			svcamstate.aoiMode = 256;
			}
		}

	//	Scan.
		
	if (!isSV(submodel))
		svcamstate.scanDirection
			= (((tpr.vidimage.bp.arg[1] & 1) == 1)?
											19456
											:20992)
				| (((tpr.vidimage.bp.arg[1] & 2) != 0)?
											66
											:84);

	//	exsync / prin.

	double intSynPeriod = 1024.0 / (svcamstate.interfaceClkFreq * 1.0e6);
	int exsyncColumns = tpr.xcdxxformat.exsync & 0XFFFF;
	int prinColumns = tpr.xcdxxformat.prin & 0XFFFF;
	int lesc = (0X0380 & tpr.xcdxxformat.PRINC) >> 7;
	double lexp = exsyncColumns * intSynPeriod * Math.pow(2.0,lesc);
	double lpoc = prinColumns * intSynPeriod * Math.pow(2.0,lesc);
	adjstate.exposure = lexp * 1.0e6;
	adjstate.framerate = 1.0 / (lexp + lpoc);
	
	// EXSYNC bit 0x40 marks trigger-start mode (23), where PRINC bit 0x10 chooses falling over
	// rising edge. Otherwise PRINC bits 0x01, 0x02 and 0x10 map back to what
	// widgetsToCameraAndFormat writes: 0x03 rising and 0x13 falling single shot, 0x02 or 0x12
	// continuous with no input, neither low bit snap-button single shot. The 0x0800 default bit is
	// masked off.
	if ((tpr.xcdxxformat.EXSYNC & 0X40) == 0X40)
		{
		switch (tpr.xcdxxformat.PRINC & 0X10)
			{
			case 0X00	:	adjstate.triginput = 43;
							break;
			case 0X10	:	adjstate.triginput = 45;
							break;
			}
		adjstate.trigmode = 23;
		}
	else switch (tpr.xcdxxformat.PRINC & 0X13)
		{
		case 0X00	:
		case 0X10	:
					adjstate.triginput = 98;
					adjstate.trigmode = 115;
					break;
		case 0X01	:
		case 0X03	:
					adjstate.triginput = 43;
					adjstate.trigmode = 115;
					break;
		case 0X11	:
		case 0X13	:
					adjstate.triginput = 45;
					adjstate.trigmode = 115;
					break;
		case 0X02	:
		case 0X12	:
					adjstate.triginput = 110;
					adjstate.trigmode = 99;
					break;
		}
	
	// framemode runs after trigmode has been decoded because the field periodicity it sets depends
	// on the trigger mode.
	framemode(tpr);
	super.formatToCameraAndWidgets(camstate,tpr);
	}

//-----------------------------------------------------------------------------
//	bitdepthToFormat

private void bitdepthToFormat(int bitdepth, int Nbitsin, int bitpack, Kpxvidstate tpr)
	{
	// Writes pixel depth and memory layout for 8, 10 or 12 bits; any other depth changes only
	// pixbits, pixelsperclock and the [0] dimension entries. Unpacked 10 and 12 bits use pixmems 2
	// with factor 2. On CL2E1-series boards, packed 10 bits use 4101 with factor 4 and packed 12
	// bits use 4099 with factor 2.
	tpr.vidformat.dat.pixbits[0][0][0] = bitdepth;
	tpr.vidformat.dat.pixbits[0][0][1] = bitdepth;
	switch (bitdepth)
		{
		case 8	:	tpr.vidformat.dat.pixmems[0] = 1;
					tpr.vidformat.xviddim[3] = 4;
					tpr.vidformat.xdatdim[3] = 4;
					break;
		case 10	:
		case 12	:	tpr.vidformat.dat.pixmems[0] = 2;
					tpr.vidformat.xviddim[3] = 2;
					tpr.vidformat.xdatdim[3] = 2;
					if (fpgaCL2E1Series(model) && bitpack == 1 && bitdepth == 10)
						{
						tpr.vidformat.dat.pixmems[0] = 4101;
						tpr.vidformat.xviddim[3] = 4;
						tpr.vidformat.xdatdim[3] = 4;
						}
					else if (fpgaCL2E1Series(model) && bitpack == 1 && bitdepth == 12)
						{
						tpr.vidformat.dat.pixmems[0] = 4099;
						tpr.vidformat.xviddim[3] = 2;
						tpr.vidformat.xdatdim[3] = 2;
						}
					break;
		}
	// Nbitsin receives the high byte of dataMode, so pixelsperclock comes from the same packed
	// value as the depth.
	tpr.vidformat.is.pixelsperclock = Nbitsin;
	// For depths 8, 10 and 12 both [3] entries were set together above, so the crosswise copies
	// leave the two [0] entries equal.
	tpr.vidformat.xdatdim[0] =  tpr.vidformat.xviddim[3] ;
	tpr.vidformat.xviddim[0] =  tpr.vidformat.xdatdim[3] ;
	}

//-----------------------------------------------------------------------------
//	cameraAoiTotal

protected int[] cameraAoiTotal(SiliconVideoNOIP1SN025KAState state)
	{
	// Totals the AOIs enabled in aoiMap into {width, height}. Mode 256 stacks them: heights add
	// and only AOI 0's width counts. Mode 1 places them side by side: widths add and only AOI 0's
	// height counts. Mode 514 sums both sizes of AOIs 0 and 3 only. Example: mode 256, map 0b011,
	// heights 100 and 200, width 640 give {640, 300}. Other modes give {0, 0}.
	int totaly = 0;
	int totalx = 0;
	for (int i = 0;  i < state.aoiHeights.length;  ++i)
		if ((state.aoiMap & (0X01<<i)) != 0)
			if (state.aoiMode == 256)
				{
				totaly += state.aoiHeights[i];
				if (i == 0)
					totalx += state.aoiWidths[i];
				}
			else if (state.aoiMode == 1)
				{
				totalx += state.aoiWidths[i];
				if (i == 0)
					totaly += state.aoiHeights[i];
				}
			else if (state.aoiMode == 514)
				switch (i)
					{
					case 3	:
					case 0	:	totalx += state.aoiWidths[i];
								totaly += state.aoiHeights[i];
								break;
					}
	return new int[] {totalx,totaly};
	}

//-----------------------------------------------------------------------------
//	cameraToFormatAndWidgets

void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate tpr)
	{
	// Pushes the camera state into the grabber format; modelToCamera first trims dataMode to what
	// the board supports, so the pixel layout is built from a mode the board can capture.
	SiliconVideoNOIP1SN025KAState state = (SiliconVideoNOIP1SN025KAState) camstate;
	modelToCamera(state);

	//	Pixel bits and widths.

	bitdepthToFormat(state.dataMode & 0XFF,(state.dataMode & 0XFF00) >> 8,adjstate.bitpack,tpr);

	// The full-frame format divides sensor size by the subsample, so a 2×2 subsample halves both
	// dimensions; with camera AOI the AOI totals are divided instead, and both axes get
	// setmaxdatsamples 3.
	int pixelwidth = state.subsample >> 8;
	int pixelheight = state.subsample & 0X0FF;
	if (adjstate.useCamAoi == 0)
		{
		tpr.vidformat.xdatdim[1] = tpr.vidformat.xviddim[1] = state.MAXWIDTH / pixelwidth;
		tpr.vidformat.ydatdim[1] = tpr.vidformat.yviddim[1] = state.MAXHEIGHT / pixelheight;
		}
	else
		{
		int r[] = cameraAoiTotal(state);
		tpr.vidformat.ydatdim[1] = tpr.vidformat.yviddim[1] = r[1] / pixelheight;
		tpr.vidformat.xdatdim[1] = tpr.vidformat.xviddim[1] = r[0] / pixelwidth;
		tpr.vidres.x.setmaxdatsamples = 3;
		tpr.vidres.y.setmaxdatsamples = 3;
		}
	tpr.vidformat.pixelwidth[0] = pixelwidth;
	tpr.vidformat.pixelwidth[1] = 1;
	tpr.vidformat.pixelheight[0] = pixelheight;
	tpr.vidformat.pixelheight[1] = 1;

	//	Calculate Bayer pattern orientation.

	tpr.vidimage.bp.arg[1]
		= (((state.scanDirection & 0XFF) != 84)?
					2:0);
	tpr.vidimage.bp.arg[1] |=
		((state.scanDirection >> 8) == 82)?
					0:1;

	//	Trigger translation.

	if (state.videoMode != 115)
		{
		adjstate.trigmode = 115;
		adjstate.triginput = 110;

		tpr.xcdxxformat.PRINC &= ~0x0001;
		tpr.xcdxxformat.PRINC &= ~0x0002;
		tpr.xcdxxformat.exsync = 1;
		tpr.xcdxxformat.prin = 1;
		}

	// Bit 0x40 of PRINC is cleared in every video mode.
	tpr.xcdxxformat.PRINC &= ~0X0040;

	//	Calculate exsync & prin.

	prinExsyncCalc(state,tpr);
	
	//	Set field periodicity.

	framemode(tpr);
	
	super.cameraToFormatAndWidgets(camstate,tpr);
	}
	
//-----------------------------------------------------------------------------
//	widgetsToCameraAndFormat

void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate tpr, Object w)
	{
	SiliconVideoNOIP1SN025KAState state = (SiliconVideoNOIP1SN025KAState) camstate;
	
	//	If changing camera model then update XXLIB pixel parameters.

	if (w == lst_cameramodel1 || w == lst_cameramodel2)
		if (pxlib != null)
			try
			{
			// Switching between Monochrome and Color loads the library's default state for the
			// matching mono or color submodel and copies its Bayer, color space, data layout and
			// offsets into the format, then resyncs bayeralg from the new Bayer arg. A library
			// error is only logged, and the update continues with the old layout.
			Kpxvidstate vpr = new Kpxvidstate();
			Kpxdevinfo modelvariant = new Kpxdevinfo();
			modelvariant.model = model;
			switch (adjstate.cameraAndPixelFormat)
				{
				case 1 :
					modelvariant.submodel = monoModelOf(submodel);
					break;
				case 67 :
					modelvariant.submodel = colorModelOf(submodel);
					break;
				}
			pxlib.initStateCopy(0,0,vpr,modelvariant,"default",
					31232);
			tpr.vidimage.bp = vpr.vidimage.bp;
			captadjparms.bayeralg = tpr.vidimage.bp.arg[0];
			tpr.vidimage.cs = vpr.vidimage.cs;
			tpr.vidformat.dat = vpr.vidformat.dat;
			tpr.vidformat.xvidoffset = vpr.vidformat.xvidoffset;
			tpr.vidformat.yvidoffset = vpr.vidformat.yvidoffset;
			}
			catch (JpxerrnoException e)
				{ErrLog.post(this,e);}
			
	modelToCamera(state);

	//	Pixel bits.

	bitdepthToFormat(state.dataMode & 0XFF,(state.dataMode & 0XFF00) >> 8,adjstate.bitpack,tpr);

	// PRINC and prin are rebuilt from zero on every change, so only the bits set below, the 0x0800
	// default and the scale bits from prinExsyncCalc survive.
	tpr.xcdxxformat.PRINC = 0X0000;		//	Rest of bits translated below.
	tpr.xcdxxformat.prin = 0X0000;

	//	Default value.

	tpr.xcdxxformat.PRINC |= 0X0800;		//	Default.
		
	//	Adjust invalid conditions.

	if (w == lst_triginput
			&& (adjstate.triginput == 43
				|| adjstate.triginput == 45)
			&& adjstate.trigmode != 23)
		adjstate.trigmode = 99;

	// These fixups keep trigger input and mode consistent with the control the user just touched;
	// the pxlib checks skip some of them when there is no library. Traces: choosing Continuous
	// sets input None, leaving PRINC 0x0802. Choosing Single Shot sets Snap Button, leaving
	// 0x0800. Choosing Rising Edge while Continuous sets mode 99, adds 0x02, then switches to
	// Single Shot, ending at 0x0803. formatToCameraAndWidgets decodes each trace back to the same
	// pair.
	if (w == dox_trigmode && pxlib != null)
		{
		if (adjstate.trigmode == 99)
			adjstate.triginput = 110;
		if (adjstate.trigmode == 115)
			adjstate.triginput = 98;
		}

	if (adjstate.trigmode == 99)
		tpr.xcdxxformat.PRINC |= 0X0002;

	if (adjstate.trigmode == 115
			&& adjstate.triginput == 110)
		{
		if (w == lst_triginput)
			adjstate.trigmode = 99;
		else adjstate.triginput = 98;
		}

	if (w == lst_triginput && pxlib != null
			&& adjstate.triginput != 110)
		adjstate.trigmode = 115;

	if (w == dox_trigmode && pxlib != null
			&& adjstate.trigmode == 99)
		adjstate.triginput = 110;

	//	Set trigger modality.

	if (adjstate.trigmode != 23)
		{
		// Outside trigger-start mode the input is encoded in PRINC: edges set bits 0x01 and 0x02,
		// with 0x10 for falling; Snap Button clears both low bits; None clears only bit 0x01,
		// keeping 0x02 if Continuous set it. EXSYNC bit 0x40 is cleared.
		switch (adjstate.triginput)
			{
			case 43	:
					tpr.xcdxxformat.PRINC |= 0X0002;
					tpr.xcdxxformat.PRINC |= 0X0001;
					tpr.xcdxxformat.PRINC &= ~0X0010;
					break;
			case 45	:
					tpr.xcdxxformat.PRINC |= 0X0002;
					tpr.xcdxxformat.PRINC |= 0X0001;
					tpr.xcdxxformat.PRINC |= 0X0010;
					break;
			case 98 :
					tpr.xcdxxformat.PRINC &= ~0X0001;
					tpr.xcdxxformat.PRINC &= ~0X0002;
					break;
			case 110 :
					tpr.xcdxxformat.PRINC &= ~0X0001;
					break;
			}
		tpr.xcdxxformat.EXSYNC &= ~0X0040;
		}
	else
		{
		// Trigger-start mode sets EXSYNC bit 0x40 and PRINC bit 0x02 whatever the input; bit 0x10
		// is added only for Falling Edge.
		tpr.xcdxxformat.EXSYNC |= 0X0040;
		tpr.xcdxxformat.PRINC |= 0X0002;
		if (adjstate.triginput == 45)
			tpr.xcdxxformat.PRINC |= 0X0010;
		}

	//	Calculate exsync & prin.

	prinExsyncCalc(state,tpr);
	
	//	Set field periodicity.

	framemode(tpr);
	
	super.widgetsToCameraAndFormat(camstate,tpr,w);
	}

//--------------------------------------------------------------------------------
//	maxrate

private double maxrate(CameraState state)
	{
	return 0.0;
	}

//--------------------------------------------------------------------------------
//	minrate

private double minrate(CameraState state)
	{
	SiliconVideoNOIP1SN025KAState camstate = (SiliconVideoNOIP1SN025KAState) state;
	return 0.002012072434607646;
	}

//--------------------------------------------------------------------------------
//	prinExsyncCalc

protected void prinExsyncCalc(CameraState cs, Kpxvidstate tpr)
	{
	// Converts exposure in µs and the frame rate into exsync and prin column counts with a shared
	// power-of-two scale, then recomputes framerate from the clamped counts so that adjstate shows
	// what the grabber will do. The timing fields are cleared first; in Free-Run (99), or with
	// either clock frequency zero, only the format frame rate is written.
	SiliconVideoNOIP1SN025KAState camstate = (SiliconVideoNOIP1SN025KAState) cs;

	tpr.xcdxxformat.PRINC &= ~0X0380;
	tpr.xcdxxformat.prin &= ~0XFFFF;
	tpr.xcdxxformat.EXSYNC &= ~0X0000;
	tpr.xcdxxformat.exsync &= ~0XFFFF;
	if (camstate.videoMode != 99
			&& camstate.interfaceClkFreq != 0.0
			&& camstate.sensorClkFreq != 0.0)
		{
		double fdrmax = maxrate(camstate);
		adjstate.framerate = Math.min(adjstate.framerate,fdrmax);

		//	Calculate exsync/prin.

		double TintMin = 0.00032;
		double intSynPeriod = 1024.0 / (camstate.interfaceClkFreq * 1.0e6);
		double exposure = adjstate.exposure / 1.0e6;
		double lprinc = Math.max(TintMin,1.0 / adjstate.framerate - exposure);
		double lexsyncDbl = exposure / intSynPeriod;
		double lprinDbl = Math.max(0.0,lprinc / intSynPeriod);
	
		// Both counts are halved together, raising lesc, until each fits in 16 bits or lesc
		// reaches 7; the min calls below cap whatever remains at 0xFFFF. Example: 200000 and 30000
		// columns halve twice to 50000 and 7500, with lesc 2.
		int lesc = 0;	while (lesc < 07 && (!(lexsyncDbl <= 0XFFFF) || !(lprinDbl <= 0XFFFF)))
			{
			lexsyncDbl /= 2.0;
			lprinDbl /= 2.0;
			++lesc;
			}
		lprinDbl = Math.min(lprinDbl,0XFFFF);
		lexsyncDbl = Math.min(lexsyncDbl,0XFFFF);

		//	Externally triggered: minimal prin.

		if ((adjstate.triginput == 43 || adjstate.triginput == 45)
				&& adjstate.trigmode != 23)
			lprinDbl = 1.0;

		// Edge-triggered modes other than trigger-start have just forced prin to one column; here
		// both counts are floored at one column before they are rounded and stored as 16-bit
		// values.
		double lprin = Math.max(lprinDbl,1.0);
		double lexsync = Math.max(lexsyncDbl,1.0);
	
		//	Set prin/exsync.

		tpr.xcdxxformat.PRINC |= (lesc << 7);
		tpr.xcdxxformat.exsync = (short) IntX.round(lexsync);
		tpr.xcdxxformat.prin = (short) IntX.round(lprin);

		//	Set framerate.

		adjstate.framerate = 1.0 / (lexsync  * intSynPeriod + lprin * intSynPeriod);
		// With Snap Button single shot, the displayed rate is the maxrate value and prin is set to
		// one column.
		if (adjstate.trigmode == 115
				&& adjstate.triginput == 98)
			{
			adjstate.framerate = fdrmax;
			tpr.xcdxxformat.prin = 1;
			}
		}

	//	Set format framerate.

	tpr.vidformat.is.framerate
			= IntX.doubleToRatio
					(adjstate.framerate,1073741824,0);
	}

//--------------------------------------------------------------------------------
//	framemode

private void framemode(Kpxvidstate tpr)
	{
	// Tests, in order: Free-Run (99) or triggerSource 84 gives 1; PRINC bit 0x01 with Continuous
	// or trigger-start gives 8; bit 0x01 with Single Shot gives 2; only bit 0x02 gives 1; neither
	// bit gives 4. Example: Snap Button single shot clears both bits and gets 4. Callers run it
	// once PRINC and trigmode are final.
	SiliconVideoNOIP1SN025KAState camstate = (SiliconVideoNOIP1SN025KAState) this.camstate;
	if (camstate.videoMode == 99
			|| camstate.triggerSource == 84)
		tpr.vidformat.is.fieldperiodicity = 1;
	else if ((tpr.xcdxxformat.PRINC & 0X0001) == 1
				&& (adjstate.trigmode == 99
					|| adjstate.trigmode == 23))
		tpr.vidformat.is.fieldperiodicity = 8;
	else if ((tpr.xcdxxformat.PRINC & 0X0001) == 1
				&& adjstate.trigmode == 115)
		tpr.vidformat.is.fieldperiodicity = 2;
	else if ((tpr.xcdxxformat.PRINC & 0X0003) == 0X0002)
		tpr.vidformat.is.fieldperiodicity = 1;
	else if ((tpr.xcdxxformat.PRINC & 0X0003) == 0X0000)
		tpr.vidformat.is.fieldperiodicity = 4;
	else tpr.vidformat.is.fieldperiodicity = 1;
	}

//-----------------------------------------------------------------------------
//	aoiToWidgetsAndCameraAndFormat

protected void aoiToWidgetsAndCameraAndFormat
		(CameraState camstate,
		 Kpxvidstate tpr,
		 Jpxywindow lastaoi,
		 Jpxywindow beforeaoi,
		 Jpxywindow actualaoi)
	{
	// With camera AOI, the selected window becomes a full-width camera AOI snapped to whole
	// multiples of g lines, and the format height follows it; without camera AOI the superclass
	// handles the window. A null window resets to the full sensor.
	SiliconVideoNOIP1SN025KAState state = (SiliconVideoNOIP1SN025KAState) camstate;

	if (adjstate.useCamAoi == 0)
		{
		super.aoiToWidgetsAndCameraAndFormat
				(camstate,tpr,lastaoi,beforeaoi,actualaoi);
		return;
		}

	//	Line granularity depends on the data mode.

	int pixelheight = state.subsample & 0X0FF;
	// Line pairs are needed for 12 bits at 20 pixels per clock, or for 4 or more pixels per clock.
	// g is the lcm of pixel height, that granularity and ydatdim[3]. Example: 1, 2 and 1 give g 2;
	// a window from row 101 spanning 51 rows becomes top 100 and height 50, and the format height
	// becomes 50/2/1 = 25. The max keeps at least g lines.
	int granularity = 01;
	if ((state.dataMode & 0X0FF) == 12
			&& ((state.dataMode & 0X0FF00) >> 8) == 20)
		granularity *= 2;
	else if (((state.dataMode & 0X0FF00) >> 8) >= 4)
		granularity *= 2;

	if (actualaoi == null)
		{
		state.aoiLeft = 0;
		state.aoiTops[0] = 0;
		state.aoiWidth = state.MAXWIDTH;
		state.aoiHeights[0] = state.MAXHEIGHT;
		state.aoiMap = 01;
		}
	else
		{
		state.aoiLeft = 0;
		state.aoiWidth = state.MAXWIDTH;

		//	Establish top/bottom.
		
		int g = IntX.lcm(IntX.lcm(pixelheight,granularity),Math.max(1,tpr.vidformat.ydatdim[3]));
		state.aoiTops[0] = g * (actualaoi.nwy / g) * pixelheight;
		int dy = Math.max(g,g*(actualaoi.ydim()/g)) * pixelheight;
		state.aoiHeights[0] = dy;
		state.aoiMap = 01;
		}
	tpr.vidres.x.setmaxdatsamples = 3;
	tpr.vidres.x.setmaxvidsamples = 3;
	tpr.vidres.y.setmaxdatsamples = 3;
	tpr.vidres.y.setmaxvidsamples = 3;
	tpr.vidformat.ydatdim[1]
		= tpr.vidformat.yviddim[1]
		= state.aoiHeights[0] / granularity / pixelheight;
	// Lets the control panel reapply its AOI-height limits to the changed state.
	pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeights[0],state);
	}

//-----------------------------------------------------------------------------
//	isCaptureSubEnabled

protected boolean isCaptureSubEnabled(CameraState camstate, Kpxvidstate tpr)
	{
	// With camera AOI, pixel height is doubled under the same line-pair rule as
	// aoiToWidgetsAndCameraAndFormat, and sub-capture is offered only while both video and data
	// samples equal MAXHEIGHT over that height; with 4 pixels per clock and pixel height 1 the
	// target is MAXHEIGHT/2.
	SiliconVideoNOIP1SN025KAState state = (SiliconVideoNOIP1SN025KAState) camstate;

	if (adjstate.useCamAoi == 0)
		return super.isCaptureSubEnabled(camstate,tpr);
		
	int pixelheight = state.subsample & 0X0FF;
	if ((state.dataMode & 0X0FF) == 12
			&& ((state.dataMode & 0X0FF00) >> 8) == 20)
		pixelheight *= 2;
	else if (((state.dataMode & 0X0FF00) >> 8) >= 4)
		pixelheight *= 2;
	if (tpr.vidres.y.vidsamples == state.MAXHEIGHT / pixelheight
			&& tpr.vidres.y.datsamples == state.MAXHEIGHT / pixelheight)
		return true;
	else return false;
	}

//-----------------------------------------------------------------------------
//	isCaptureAllEnabled

protected boolean isCaptureAllEnabled(CameraState camstate, Kpxvidstate tpr)
	{
	// The opposite test: capture-all is offered when the resolution already equals the format size
	// but that size isn't the full-height frame computed as in isCaptureSubEnabled.
	SiliconVideoNOIP1SN025KAState state = (SiliconVideoNOIP1SN025KAState) camstate;

	if (adjstate.useCamAoi == 0)
		return super.isCaptureAllEnabled(camstate,tpr);
		
	int pixelheight = state.subsample & 0X0FF;
	if ((state.dataMode & 0X0FF) == 12
			&& ((state.dataMode & 0X0FF00) >> 8) == 20)
		pixelheight *= 2;
	else if (((state.dataMode & 0X0FF00) >> 8) >= 4)
		pixelheight *= 2;
	if (   tpr.vidres.x.vidsamples == tpr.vidformat.xviddim[1]
			&& tpr.vidres.y.vidsamples == tpr.vidformat.yviddim[1])
		if (tpr.vidres.y.vidsamples == state.MAXHEIGHT / pixelheight
				&& tpr.vidres.y.datsamples == state.MAXHEIGHT / pixelheight)
			return false;
		else return true;
	else return false;
	}

//-----------------------------------------------------------------------------
//	muiAction

public void muiAction(Object who, Object what, Object dattyp)
	{

	//	Capture card.

	if (who == lst_videoMode)
		{
		// Video mode belongs to the camera state, so the value is handed to the control panel's
		// own list and its handler runs as if the user had changed it there; the event ends here.
		pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
		pan_camctrl.muiAction(pan_camctrl.lst_videoMode,null,null);
		return;
		}

	//	Tip dialog closed.
	
	synchronized (this)
		{
		// A closing dialog that is the current tip dialog only clears the reference, so the help
		// button builds a new one next time.
		if (who instanceof MuiDialog && who == dlg_tip)
			{dlg_tip = null;	return;}
		}
	
	//	Help button.

	if (who.equals(btn_std) && what instanceof Integer)
		switch ((Integer) what)
			{
			// The 512 action opens the HTML hint page, then shows the connections dialog, reusing
			// the open one or building an info card with a connections tab from the control
			// panel's switch and description views.
			case 512	:
				JEditorX.browseHTML(this,XXAP.theMainFrameApparent,
						XXAP.getHelpPath("sv20khint.htm"));
				synchronized (this)
					{
					if (dlg_tip != null)
						dlg_tip.setVisible(true);
					else
						{
						MoiFrases frases = new MoiFrases(getClass());
						MuiCard card
							= PIXCIInfoDialog.makePIXCIInfoPanel(null,model,submodel,true);
						card.addCard
							(frases,
							 camtitle,
							new MuiBox1
									(frases,camtitle+" Connections",
										new MuiBorderPanel(pan_camctrl.switchesEcap(),null,
											pan_camctrl.descriptionCanvas(),null,null)));
						dlg_tip
							= MuiDialog.makeMuiDialog
								(MuiWindowX.parentMuiWindowOf(this),this,frases,
									MuiWindowX.parentMuiWindowOf(this).getFraseTitle(),
									MuiWindowX.parentMuiWindowOf
											(this).getScriptTitle(),
										"Connections",
											0x64
												|(XXAP.guiExplicitCloseButton()?
															512:0),
											card);
						}
					}
				return;
			}

	//	Events from serial control box.
	
	if (who instanceof SiliconVideoNOIP1SN025KAControl && dattyp instanceof String)
		{
		// The control panel sends requests with a String in dattyp. Video Off saves the live-video
		// state into the passed RefObjectVar and aborts live capture; Video Restore restores that
		// saved object; Video Count returns a video status count through a RefIntVar. Without a
		// video control they are ignored, and in every case the event stops here.
		ImageVorkerVideoControl vorkerctrl = imagevorker.getVideoControl();
		if (vorkerctrl != null)
			{
			if (((String) dattyp).equals("Video Off"))
				{
				if (what instanceof RefObjectVar)
					((RefObjectVar) what).set(vorkerctrl.saveVideoState());
				vorkerctrl.goAbortLive(false);
				}
			if (((String) dattyp).equals("Video Restore") && what instanceof RefObjectVar)
				vorkerctrl.restoreVideoState(((RefObjectVar) what).get());
			if (((String) dattyp).equals("Video Count"))
				{
				int onoff	=  pxlib.getVidStatusTimeVcnt
										(imageobj.getUnitBit(),8192);
				if (what instanceof RefIntVar)
					((RefIntVar) what).set(onoff);
				}
			}
		return;
		}

	//	Other widget events.

	if (who instanceof MuiInput)
		getMuiInput(who);
	// Any input widget first refreshes its part of adjstate through getMuiInput, so the superclass
	// handler sees current values.
	super.muiAction1(who,what);
	}
	
//-----------------------------------------------------------------------------
//	isSV

private boolean isSV(int submodel)
	{
	// 32829 and 32830 are the SV submodels, mono and color respectively per isColor.
	switch (submodel)
		{
		case 32829	:
		case 32830	:
				return true;
		default	:
				return false;
		}
	}

//-----------------------------------------------------------------------------
//	isColor

private boolean isColor(int submodel)
	{
	// 10520 and 32830 are color; the two mono values and any unknown submodel give false.
	switch (submodel)
		{
		case 10519	:
		case 32829	:
				return false;
		case 10520	:
		case 32830	:
				return true;
		}
	return false;
	}
	
//-----------------------------------------------------------------------------
//	monoModelOf

private int monoModelOf(int submodel)
	{
	// Each of the four known submodels maps to 32829 and any other throws
	// IllegalArgumentException; widgetsToCameraAndFormat uses it for the Monochrome choice.
	switch (submodel)
		{
		case 10519	:
		case 32829	:
				return 32829;
		case 10520	:
		case 32830	:
				return 32829;
		}
	throw new IllegalArgumentException();
	}
	
//-----------------------------------------------------------------------------
//	colorModelOf

private int colorModelOf(int submodel)
	{
	// Each of the four known submodels maps to 32830 and any other throws
	// IllegalArgumentException; widgetsToCameraAndFormat uses it for the Color choice.
	switch (submodel)
		{
		case 10519	:
		case 32829	:
				return 32830;
		case 10520	:
		case 32830	:
				return 32830;
		}
	throw new IllegalArgumentException();
	}

//-----------------------------------------------------------------------------
//	cameraName

private String cameraName(int submodel)
	{
	// An unknown submodel gets an empty name, which the constructor still passes to the camera
	// state and the control panel.
	switch (submodel)
		{
		case 10519	:
				return "NOIP1SN025KA-M";
		case 10520	:
				return "NOIP1SN025KA-C";
		case 32829	:
				return "SV25K-M";
		case 32830	:
				return "SV25K-C";
		}
	return "";
	}
	
//-----------------------------------------------------------------------------
//	exportCameraToFormat

protected void exportCameraToFormat(CameraState camstate, Kpxvidstate tpr)
	{
	// Appends the control panel's upload stream to the format's serial command buffer, so the
	// format carries the camera settings. The first nwn bytes, the five counted sections, are kept
	// and anything after them is replaced. Example: counts 2, 1, 1, 0 and 3 give nwn 7, so 20
	// upload bytes make a 27-byte buffer with cntlcntadj 20.
	if (pan_camctrl == null)
		return;

	//	Update format.
	
	try
		{
		int nwn = tpr.camcntl.cntlcntreset
						+ tpr.camcntl.cntlcntxmteot
						+ tpr.camcntl.cntlcntrcveot
						+ tpr.camcntl.cntlcntrcvmask
						+ tpr.camcntl.cntlcntinit;

		byte[] data = pan_camctrl.getUploadDataStream
				(SiliconVideoNOIP1SN025KAControl.STREAMFORMAT_LENGTHDATA);

		byte[] replace = new byte[nwn + data.length];
		System.arraycopy
				(tpr.camcntl.cntldata8,0,
						replace,0,nwn);
		System.arraycopy
				(data,0,
						replace,nwn,data.length);
		tpr.camcntl.cntldata8 = replace;
		tpr.camcntl.cntlcntadj = data.length;
		// Timeout and retries only grow: each takes the larger of the format's value and the
		// control panel's, with retries one more than the panel asks for.
		tpr.camcntl.cntlrcvtout
				= Math.max
						(tpr.camcntl.cntlrcvtout,
								pan_camctrl.getUploadDataTimeout());
		tpr.camcntl.cntlretries
				= Math.max
						(tpr.camcntl.cntlretries,
								pan_camctrl.getUploadDataRetries()+1);
		SerialControlParms rs232
				= pan_camctrl.getRS232Parms();
		if (rs232 != null)
			tpr.camcntl.cntlparms[0] = rs232.baud * 10;
		}
	catch (SerialControlException e) {ErrLog.post(this,e);}
	}

//-----------------------------------------------------------------------------
//	downloadFormatToCamera

void downloadFormatToCamera(CameraState camstate, Kpxcamcntl tpr)
	{
	// Inverse of exportCameraToFormat: when cntlmode is 4 and an appended section exists, its
	// cntlcntadj bytes are read from the same offset and sent to the control panel. A buffer
	// shorter than the counts claim raises ArrayIndexOutOfBoundsException, which is ignored, so
	// nothing is sent.
	if (tpr.cntlmode == 4
					&& tpr.cntlcntadj != 0)
		{
		try
			{
			byte[] data = new byte[tpr.cntlcntadj];
			System.arraycopy
					(tpr.cntldata8,
					 tpr.cntlcntreset
					 	+ tpr.cntlcntxmteot
					 	+ tpr.cntlcntrcveot
					 	+ tpr.cntlcntrcvmask
					 	+ tpr.cntlcntinit,
					 data,0,data.length);
			pan_camctrl.setUploadDataStream(data);
			}
		catch (ArrayIndexOutOfBoundsException e) {}
		catch (SerialControlException e)
			{ErrLog.post(this,e);}
		return;
		}
	}

//================================================================================
//	class AGCPanel

class AGCPanel
	extends PIXCIDXXAGCPanel
	{
	protected PIXCIDXXSVNOIP1SN025KAAdjust adjust;
	/**
	 * This is the adjust window's live camstate, so run1's edits go to the object the control
	 * panel sends.
	 */
	protected SiliconVideoNOIP1SN025KAState cam_state;
	protected SiliconVideoNOIP1SN025KAControl cam_ctrl;
	protected PIXCIDXXSVNOIP1SN025KAAGCParms parms;
	protected SerialControlParms serialparms;
	protected MuiFlip flp_parms;
	protected MuiFlip flp_btn;

	protected MuiButton btn_advanced;
	protected MuiButton btn_standard;
	protected MuiNumInput ni_minexp;
	protected MuiNumInput ni_maxexp;
	protected MuiNumInput ni_mingain;
	protected MuiNumInput ni_maxgain;
	protected MuiNumInput ni_mindiggain;
	protected MuiNumInput ni_maxdiggain;
	protected MuiGOnInput gon_control;
	protected MuiListInput lst_priority;

public AGCPanel
	(PIXCIDXXSVNOIP1SN025KAAdjust s,
	 SiliconVideoNOIP1SN025KAState cam_state,
	 SiliconVideoNOIP1SN025KAControl cam_ctrl,
	 PIXCIDXXSVNOIP1SN025KAAGCParms parms,
	 SerialControlParms serialparms)
	{
	// A null parms falls back to a keeper copy; the field is then read back from super.parms, so
	// this class and the superclass work on one object.
	super(s.pxlib,s.imageobj,s.imagevorker,cam_ctrl,
			(parms != null)?parms
				:(PIXCIDXXSVNOIP1SN025KAAGCParms) PIXCIDXXSVNOIP1SN025KAAGCParms.getKeeperCopy(),
			2);
	this.adjust = s;
	this.cam_state = cam_state;
	this.cam_ctrl = cam_ctrl;
	this.serialparms = serialparms;
	this.parms = (PIXCIDXXSVNOIP1SN025KAAGCParms) super.parms;

	MoiFrases frases = new MoiFrases(this.getClass());

	//	Priorities: 1 gain, 2 exposure, 4 digital gain; first in low byte.

	lst_priority
		= new MuiListInput
			(this,new RefIntVar(this.parms.priority),
					frases,"AGC Adjust Priority",
					"AGC Adjust Priority",
					MuiStyle.intWidth,true,32);
	// run1 reads these bytes upward when the image is too dark and downward when it is too bright,
	// so Gain/DigGain/Exp raises gain first and lowers exposure first.
	lst_priority.addItem
		(frases,"Gain/DigGain/Exp",
			PIXCIDXXSVNOIP1SN025KAAGCParms.GAIN | PIXCIDXXSVNOIP1SN025KAAGCParms.DIGGAIN << 8 | PIXCIDXXSVNOIP1SN025KAAGCParms.EXPOSURE << 16);
	lst_priority.addItem
		(frases,"DigGain/Gain/Exp",
			PIXCIDXXSVNOIP1SN025KAAGCParms.DIGGAIN | PIXCIDXXSVNOIP1SN025KAAGCParms.GAIN << 8 | PIXCIDXXSVNOIP1SN025KAAGCParms.EXPOSURE << 16);
	lst_priority.addItem
		(frases,"Exp/DigGain/Gain",
			PIXCIDXXSVNOIP1SN025KAAGCParms.EXPOSURE | PIXCIDXXSVNOIP1SN025KAAGCParms.DIGGAIN << 8 | PIXCIDXXSVNOIP1SN025KAAGCParms.GAIN << 16);
	lst_priority.addItem
		(frases,"Exp/Gain/DigGain",
			PIXCIDXXSVNOIP1SN025KAAGCParms.EXPOSURE | PIXCIDXXSVNOIP1SN025KAAGCParms.GAIN << 8 | PIXCIDXXSVNOIP1SN025KAAGCParms.DIGGAIN << 16);
	lst_priority.fixVar();
	lst_priority.setTip
		(frases,
		 "For an image which is too dark, whether the gain or the exposure is adjusted first.  "
		+"The opposite is done for images which are too bright.");

	// run1 clamps gain to this user range first and then to the camera's range, so limits beyond
	// the camera's range have no effect.
	ni_mingain
		= new MuiNumInput
			(this,frases,"Min Gain",
					"AGC Min Gain",new RefDblVar(this.parms.mingain),
						new MoiConstraintDbl
							(0.0,Float.MAX_VALUE),
							new MoiStrDbl('g',1,MuiStyle.intWidth),
							new MoiIncDecDbl(1.0),
						MuiStyle.intWidth * 6 / 8,
						1078001696);
	ni_maxgain
		= new MuiNumInput
			(this,frases,"Max Gain",
					"AGC Max Gain",new RefDblVar(this.parms.maxgain),
						new MoiConstraintDbl
							(0.0,Float.MAX_VALUE),
							new MoiStrDbl('g',1,MuiStyle.intWidth),
							new MoiIncDecDbl(1.0),
						MuiStyle.intWidth * 6 / 8,
						1078001696);
	ni_maxgain.setTip
		(frases,
		 "Maximum value of gain set by AGC when the current image is too dark.");
	ni_mingain.setTip
		(frases,
		 "Minimum value of gain set by AGC when the current image is too bright.");
	ni_minexp
		= new MuiNumInput
			(this,frases,"Min Exposure",
					"AGC Min Exposure",new RefDblVar(this.parms.minexp),
						new MoiConstraintDblTime
							(0.0,Float.MAX_VALUE),
							new MoiStrDblTime
							('g',1,MuiStyle.intWidth,
							 7,2,2),
								new MoiIncDecDbl(1.0),
						MuiStyle.intWidth * 6 / 8,
						1078001696);
	ni_maxexp
		= new MuiNumInput
			(this,frases,"Max Exposure",
					"AGC Max Exposure",new RefDblVar(this.parms.maxexp),
						new MoiConstraintDblTime
							(0.0,Float.MAX_VALUE),
							new MoiStrDblTime
							('g',1,MuiStyle.intWidth,
							 7,2,2),
								new MoiIncDecDbl(1.0),
						MuiStyle.intWidth * 6 / 8,
						1078001696);
	ni_maxexp.setTip
		(frases,
		 "Maximum value of exposure set by AGC when the current image is too dark.");
	ni_minexp.setTip
		(frases,
		 "Minimum value of exposure set by AGC when the current image is too bright.");
	ni_mindiggain
		= new MuiNumInput
			(this,frases,"Min Dig Gain",
					"AGC Min Dig Gain",new RefDblVar(this.parms.mindiggain),
						new MoiConstraintDbl
							(0.0,Float.MAX_VALUE),
							new MoiStrDbl('g',1,MuiStyle.intWidth),
							new MoiIncDecDbl(1.0),
						MuiStyle.intWidth * 6 / 8,
						1078001696);
	ni_maxdiggain
		= new MuiNumInput
			(this,frases,"Max Dig Gain",
					"AGC Max Dig Gain",new RefDblVar(this.parms.maxdiggain),
						new MoiConstraintDbl
							(0.0,Float.MAX_VALUE),
							new MoiStrDbl('g',1,MuiStyle.intWidth),
							new MoiIncDecDbl(1.0),
						MuiStyle.intWidth * 6 / 8,
						1078001696);
	ni_maxdiggain.setTip
		(frases,
		 "Maximum value of digital gain set by AGC when the current image is too dark.");
	ni_mindiggain.setTip
		(frases,
		 "Minimum value of digital gain set by AGC when the current image is too bright.");

	// Each item toggles its own bit of parms.control; run1 skips controls whose bit is clear, and
	// setMuiDisable disables their min/max inputs.
	gon_control
		= new MuiGOnInput
				(this,
				 new RefIntVar(this.parms.control),
				 true,
				 131120);
	gon_control.addItem
		(frases,"AGC Adjusts Gain","AGC Adjusts Gain",
				PIXCIDXXSVNOIP1SN025KAAGCParms.GAIN,PIXCIDXXSVNOIP1SN025KAAGCParms.GAIN,true);
	gon_control.addItem
		(frases,"AGC Adjusts Exp.","AGC Adjusts Exposure",
				PIXCIDXXSVNOIP1SN025KAAGCParms.EXPOSURE,PIXCIDXXSVNOIP1SN025KAAGCParms.EXPOSURE,true);
	gon_control.addItem
		(frases,"AGC Adjusts Dig. Gain","AGC Adjusts Dig. Gain",
				PIXCIDXXSVNOIP1SN025KAAGCParms.DIGGAIN,PIXCIDXXSVNOIP1SN025KAAGCParms.DIGGAIN,true);
	gon_control.setTip
		(frases,"AGC will operate by adjusting the camera's gain.",
				PIXCIDXXSVNOIP1SN025KAAGCParms.GAIN,PIXCIDXXSVNOIP1SN025KAAGCParms.GAIN);
	gon_control.setTip
		(frases,"AGC will operate by adjusting the camera's exposure.",
				PIXCIDXXSVNOIP1SN025KAAGCParms.EXPOSURE,PIXCIDXXSVNOIP1SN025KAAGCParms.EXPOSURE);
	gon_control.setTip
		(frases,"AGC will operate by adjusting the camera's digital gain.",
				PIXCIDXXSVNOIP1SN025KAAGCParms.DIGGAIN,PIXCIDXXSVNOIP1SN025KAAGCParms.DIGGAIN);
	getMuiInput
		(null);

	btn_advanced
		= new MuiButton
			(this,frases,"Advanced >>","AGC Advanced",
				MuiStyle.intWidth,
				64);
	btn_standard
		= new MuiButton
			(this,frases,"<< Standard","AGC Standard",
				MuiStyle.intWidth,
				64);

	MuiPanel advpan = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd
		(advpan,0,GridBagConstraints.RELATIVE,2,1,
				GridBagConstraints.CENTER,
				lst_statistic);
	AwtX.gridBagAdd
		(advpan,0,GridBagConstraints.RELATIVE,2,1,
				GridBagConstraints.CENTER,
				ni_target);
	AwtX.gridBagAdd
		(advpan,0,GridBagConstraints.RELATIVE,2,1,
				GridBagConstraints.CENTER,
				lst_hysteresis);
	AwtX.gridBagAdd
		(advpan,0,GridBagConstraints.RELATIVE,2,1,
				GridBagConstraints.CENTER,
				lst_aoisample);
	AwtX.gridBagAdd
		(advpan,0,GridBagConstraints.RELATIVE,2,1,
				GridBagConstraints.CENTER,
				ni_accelerator);
	AwtX.gridBagAdd
		(advpan,0,GridBagConstraints.RELATIVE,2,1,
				GridBagConstraints.CENTER,
				ni_updatetime);
	AwtX.gridBagAdd
		(advpan,0,GridBagConstraints.RELATIVE,2,1,
				GridBagConstraints.CENTER,
				ni_updatefield);
	AwtX.gridBagAdd
		(advpan,0,GridBagConstraints.RELATIVE,2,1,
				GridBagConstraints.CENTER,
				ni_mingain);
	AwtX.gridBagAdd
		(advpan,0,GridBagConstraints.RELATIVE,2,1,
				GridBagConstraints.CENTER,
				ni_maxgain);
	AwtX.gridBagAdd
		(advpan,0,GridBagConstraints.RELATIVE,2,1,
				GridBagConstraints.CENTER,
				ni_mindiggain);
	AwtX.gridBagAdd
		(advpan,0,GridBagConstraints.RELATIVE,2,1,
				GridBagConstraints.CENTER,
				ni_maxdiggain);
	AwtX.gridBagAdd
		(advpan,0,GridBagConstraints.RELATIVE,2,1,
				GridBagConstraints.CENTER,
				ni_minexp);
	AwtX.gridBagAdd
		(advpan,0,GridBagConstraints.RELATIVE,2,1,
				GridBagConstraints.CENTER,
				ni_maxexp);
	AwtX.gridBagAdd
		(advpan,0,GridBagConstraints.RELATIVE,2,1,
				GridBagConstraints.CENTER,
				lst_ignorewhite);
	AwtX.gridBagAdd
		(advpan,0,GridBagConstraints.RELATIVE,2,1,
				GridBagConstraints.CENTER,
				ni_whitetint);
	AwtX.gridBagAdd	
		(advpan,1,GridBagConstraints.RELATIVE,1,1,
				GridBagConstraints.CENTER,
				on_showlaststat);
	AwtX.gridBagAdd		
		(advpan,0,GridBagConstraints.RELATIVE,1,1,
				GridBagConstraints.CENTER,
				ni_laststat);

	//	Top panel.

	MuiBoxN p_top
		= new MuiBoxN(frases,"",
			new GridBagLayout(),3473408);
	AwtX.gridBagAdd
		(p_top,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.CENTER,
				on_mode,MuiStyle.getScaledVerticalInsets(0,75));

	//	Standard panel.

	MuiBoxN p_simp
		= new MuiBoxN(frases,"",
			new GridBagLayout(),3473408);
	AwtX.gridBagAdd
		(p_simp,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,
				lst_statistic2);
	AwtX.gridBagAdd
		(p_simp,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,
				ni_target2);
	AwtX.gridBagAdd
		(p_simp,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.CENTER,
				gon_control,MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd
		(p_simp,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,
				lst_priority,MuiStyle.getScaledVerticalInsets(50));

	//	Swinging elements.

	flp_btn = new MuiFlip();
	flp_btn.add("a",btn_advanced);
	flp_btn.add("s",btn_standard);

	// The advanced and standard views and their buttons are swapped together in muiAction, so the
	// button always offers the view not shown.
	flp_parms = new MuiFlip();
	flp_parms.add("s",p_simp);
	flp_parms.add("a",new MuiScrollPanel(advpan,0,3));
	
	//	Create panel.

	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.NORTH,p_top);
	swingAdd(BorderLayout.CENTER,flp_parms);
	swingAdd
		(BorderLayout.SOUTH,
		 new MuiBorderPanel
				(btn_aoi,null,null,null,
					flp_btn));

	// Hooks are attached once at the end of construction; this class's setHooks is empty, so later
	// setHooks calls attach nothing and only showAndTell reattaches them.
	setMuiDisable();
	super.setHooks();
	}

//----------------------------------------------------------------------------
//	showAndTell

public void showAndTell()
	{
	super.setHooks();
	}

//----------------------------------------------------------------------------
//	setHooks

protected void setHooks()
	{}

//----------------------------------------------------------------------------
//	dispose

public void dispose()
	{
	// Stores the parameters as the class-level keeper copy, the fallback the constructor uses when
	// it is given null parms.
	PIXCIDXXSVNOIP1SN025KAAGCParms.setKeeper(parms);
	super.dispose();
	}

//----------------------------------------------------------------------------
//	finalize

protected void finalize()
	throws Throwable
	{
	super.finalize();
	}

//----------------------------------------------------------------------------
//	setMuiDisable

protected void setMuiDisable()
	{
	// ni_mingain is null until this class's constructor creates the widgets, so calls made before
	// then skip straight to the superclass rules.
	if (ni_mingain != null)
		{
		lst_priority.setActive(active,0);
		gon_control.setActive(active,0);
	
		ni_mingain.setActive
			(active
					&& (parms.control & PIXCIDXXSVNOIP1SN025KAAGCParms.GAIN) != 0,0);
		ni_maxgain.setActive
			(active
					&& (parms.control & PIXCIDXXSVNOIP1SN025KAAGCParms.GAIN) != 0,0);
		ni_minexp.setActive
			(active
					&& (parms.control & PIXCIDXXSVNOIP1SN025KAAGCParms.EXPOSURE) != 0,0);
		ni_maxexp.setActive
			(active
					&& (parms.control & PIXCIDXXSVNOIP1SN025KAAGCParms.EXPOSURE) != 0,0);
		ni_mindiggain.setActive
			(active
					&& (parms.control & PIXCIDXXSVNOIP1SN025KAAGCParms.DIGGAIN) != 0,0);
		ni_maxdiggain.setActive
			(active
					&& (parms.control & PIXCIDXXSVNOIP1SN025KAAGCParms.DIGGAIN) != 0,0);
		}
	super.setMuiDisable();
	}

//----------------------------------------------------------------------------
//	getMuiInput

protected void getMuiInput(Object who)
	{
	if (ni_mingain != null)
		{
		parms.mingain = ((RefDbl) ni_mingain.getTheVar()).get();
		parms.maxgain = ((RefDbl) ni_maxgain.getTheVar()).get();
		parms.mindiggain = ((RefDbl) ni_mindiggain.getTheVar()).get();
		parms.maxdiggain = ((RefDbl) ni_maxdiggain.getTheVar()).get();
		parms.minexp = ((RefDbl) ni_minexp.getTheVar()).get();
		parms.maxexp = ((RefDbl) ni_maxexp.getTheVar()).get();
		parms.control = ((Integer)gon_control.getTheVar().get()).intValue();
		// priority is stored as read from the list, keeping the packed byte order that run1
		// unpacks.
		parms.priority = lst_priority.getTheVar().get();
		}
	super.getMuiInput(who);
	}

//----------------------------------------------------------------------------
//	muiAction

public void muiAction(Object who, Object what, Object dattyp)
	{
	if (who.equals(btn_advanced))
		{
		flp_parms.setFlip("a");
		flp_btn.setFlip("s");
		return;
		}

	if (who.equals(btn_standard))
		{
		flp_parms.setFlip("s");
		flp_btn.setFlip("a");
		return;
		}

	//	Check that serial control is open.

	if (who.equals(on_mode))
		{
		// AGC can only be switched on while the serial channel is open or offline; otherwise an
		// error naming the serial parms is posted and the switch is set back to off.
		if ((Integer) on_mode.getTheVar().get() == 1
				&& !cam_ctrl.isChannelOpenOrOffline())
			{
			ErrLog.postError
				(this,Frase.format(mesgNeeds232,new Frase(serialparms.guiLabel())));
			on_mode.updateVar(0);
			return;
			}
		setOnOff((Integer) on_mode.getTheVar().get() == 1,true);
		setMuiDisable();
		return;
		}
				
	super.muiAction(who,what,null);
	}

//----------------------------------------------------------------------------
//	run1

public void run1
	(double currMean,
	 double desiredMean,
	 double meanTol,
	 double size)
	{
	// Does nothing while the mean is within tolerance. Otherwise it walks up to three controls in
	// priority order, adjusting until one moves by at least one camera step; minimum, maximum and
	// single-step states come from the control panel. All three values are then committed
	// together.
	if (   Math.abs(desiredMean-currMean) > meanTol )
		{
		SiliconVideoNOIP1SN025KAState mincam = 
				cam_ctrl.getMinState(cam_state);
		SiliconVideoNOIP1SN025KAState maxcam = 
				cam_ctrl.getMaxState(cam_state);
		SiliconVideoNOIP1SN025KAState atomcam = 
				cam_ctrl.getAtomState(cam_state);

		SiliconVideoNOIP1SN025KAState incam = null;
		SiliconVideoNOIP1SN025KAState decam = null;
		double lgain = cam_state.anagainrgb[0];
		double ldig = cam_state.diggainrgb[0];
		double lexp = cam_state.exposure;
		// sgn is +1 when the image is too dark. ratio2 is desiredMean/currMean because
		// errorPercentage is 0, so current 100 and desired 150 give 1.5. A mean that isn't
		// positive gives 0, which sends gain straight to the adjacent step and leaves digital gain
		// and exposure only clamped.
		double sgn = (desiredMean < currMean)?-1.0:1.0;
		double ratio = (currMean>0)?desiredMean/currMean:0.0;
		double errorPercentage = 0.0;
		double ratio2 = (currMean - errorPercentage > 0.0)
				?(desiredMean - errorPercentage) / (currMean - errorPercentage)
				:0.0;
		priloop	:	for (int priloop = 0 ;  priloop < 3 ;  ++priloop)
			{
			// Too dark reads priority bytes 0, 1, 2; too bright reads 2, 1, 0.
			int pri = (sgn > 0.0)?(parms.priority >> (priloop * 8))
							:(parms.priority >> ((2-priloop) * 8));

			//	Applied in order of priority (first are done first).

			switch (pri & 0XFF)
				{
				case PIXCIDXXSVNOIP1SN025KAAGCParms.GAIN	:		//	Gain.
					if ((parms.control & PIXCIDXXSVNOIP1SN025KAAGCParms.GAIN) != 0)
						{
						incam = 
								cam_ctrl.getIncState(cam_state,1);
						decam = 
								cam_ctrl.getDecState(cam_state,1);
						// Gain changes in proportion to ratio2 − 1 (both sign forms are equal),
						// scaled by size/2. At or below gain 1.0, or with ratio2 or size zero, it
						// jumps to the adjacent camera step; otherwise the comparisons decide
						// between that step and the scaled change. The result is clamped to the
						// user range, then to the camera range.
						double gainchg = lgain * ((sgn > 0.0)?(ratio2-1.0):-(1.0-ratio2));
						double gainchg0 = gainchg*(size / 2.0);
						double lgainnew;
						if (ratio2 != 0.0 && size != 0.0 && !(lgain <= 1.0))
							{
							if (   (   (gainchg > cam_state.anagainrgb[0]
											&& lgain+gainchg >= incam.anagainrgb[0])
										|| (gainchg < cam_state.anagainrgb[0]
											&& lgain+gainchg <= decam.anagainrgb[0]))
									&& (   (gainchg0 > cam_state.anagainrgb[0]
											&& lgain+gainchg0 < incam.anagainrgb[0])
										|| (gainchg0 < cam_state.anagainrgb[0]
											&& lgain+gainchg0 > decam.anagainrgb[0])))
								lgainnew = (sgn > 0.0)?(incam.anagainrgb[0]):(decam.anagainrgb[0]);	//	Step to next gain.
							else lgainnew = lgain+gainchg0;
							}
						else lgainnew = (sgn > 0.0)?(incam.anagainrgb[0]):(decam.anagainrgb[0]);
						lgainnew = Math.max(parms.mingain,Math.min(parms.maxgain,lgainnew));
						lgain = Math.max(mincam.anagainrgb[0],Math.min(maxcam.anagainrgb[0],lgainnew));
						// Adjustment stops at the first control that moved: gain counts when it
						// reached the adjacent step, within a 0.9999 tolerance, and the camera
						// wasn't already at its limit.
						if (     (sgn > 0.0
									&& (cam_state.anagainrgb[0] != maxcam.anagainrgb[0])
									&& lgain >= incam.anagainrgb[0]*0.9999)
								|| (sgn < 0.0
									&& (cam_state.anagainrgb[0] != mincam.anagainrgb[0])
									&& lgain <= decam.anagainrgb[0]*1.000100010001))
							break priloop;		//	Stop adjusting at this point.
						}
					break;
				case PIXCIDXXSVNOIP1SN025KAAGCParms.DIGGAIN	:	//	Digital gain.
					if ((parms.control & PIXCIDXXSVNOIP1SN025KAAGCParms.DIGGAIN) != 0)
						{
						if (ratio2 != 0.0 && size != 0.0 && ldig > 0.0)
							{
							// Example: ldig 2, ratio2 1.5, size 1 and step 0.25 give a change of
							// 1.0, scaled 0.5; |1 − 2| ≥ 0.25 holds but |0.5 − 2| < 0.25 fails, so
							// 0.5 is added, giving 2.5 before clamping.
							double diggainchg = ldig * ((sgn > 0.0)?(ratio2-1.0):(1.0-ratio2));
							double diggainchg0 = diggainchg*(size / 2.0);
							if (   Math.abs(diggainchg - ldig) >= atomcam.diggainrgb[0]
									&& Math.abs(diggainchg0 - ldig) < atomcam.diggainrgb[0])
								ldig += atomcam.diggainrgb[0]*sgn;	//	At least one step.
							else ldig += diggainchg0*sgn;
							}
						ldig = Math.max(parms.mindiggain,Math.min(parms.maxdiggain,ldig));
						ldig = Math.max(mincam.diggainrgb[0],Math.min(maxcam.diggainrgb[0],ldig));
						if (Math.abs(ldig - cam_state.diggainrgb[0]) >= atomcam.diggainrgb[0]*0.9999)
							break priloop;		//	Stop adjusting at this point.
						}
					break;
				case PIXCIDXXSVNOIP1SN025KAAGCParms.EXPOSURE	:	//	Exposure.
					if ((parms.control & PIXCIDXXSVNOIP1SN025KAAGCParms.EXPOSURE) != 0)
						{
						// Exposure is scaled only when expMult is 0; otherwise lexp is only
						// clamped, and the commit test then applies it whenever it differs at all.
						if (ratio2 != 0.0 && size != 0.0 && lexp > 0.0 && cam_state.expMult == 0)
							{
							double expchg = lexp * ((sgn > 0.0)?(ratio2-1.0):(1.0-ratio2));
							double expchg0 = expchg*(size / 2.0);
							if (   Math.abs(expchg - lexp) >= atomcam.exposure
									&& Math.abs(expchg0 - lexp) < atomcam.exposure)
								lexp += atomcam.exposure*sgn;	//	At least one step.
							else lexp += expchg0*sgn;
							}
						lexp = Math.max(parms.minexp,Math.min(parms.maxexp,lexp));
						lexp = Math.max(mincam.exposure,Math.min(maxcam.exposure,lexp));
						if (Math.abs(lexp - cam_state.exposure) >= atomcam.exposure*0.9999)
							break priloop;		//	Stop adjusting at this point.
						}
					break;
				// A zero or unknown priority byte ends the walk.
				default					:	break priloop;
				}
			}

		//	Change camera's state if anything changed by at least one step.

		if ((   (incam != null)
					&& (cam_state.anagainrgb[0] < maxcam.anagainrgb[0]*0.9999)
					&& (lgain >= incam.anagainrgb[0]*0.9999))
				|| (   (decam != null)
					&& (cam_state.anagainrgb[0] > mincam.anagainrgb[0]*1.000100010001)
					&& (lgain <= decam.anagainrgb[0]*1.000100010001))
				|| (Math.abs(ldig - cam_state.diggainrgb[0]) >= atomcam.diggainrgb[0]*0.9999)
				|| (Math.abs(lexp - cam_state.exposure) >= atomcam.exposure*0.9999)
				|| (cam_state.expMult != 0 && lexp != cam_state.exposure))
			{
			// The values are written and sent together (mode 102) only if something moved by a
			// camera step, so sub-step changes are dropped and the next call starts from the
			// unchanged state.
			cam_state.anagainrgb[0] = lgain;		// Set new gain.
			cam_state.diggainrgb[0] = ldig;			// Set new digital gain.
			cam_state.exposure = lexp;				// Set new exposure.
			cam_ctrl.setCameraState
					(cam_state,102);
			}
		}
	}

//----------------------------------------------------------------------------
	}

//============================================================================
//	class GainOffsetPanel

class GainOffsetPanel
	extends PIXCIDXXGainOffsetPanel
	{
	PIXCIDXXSVNOIP1SN025KAAdjust s;
	MuiButton btn_apply_eoffs;
	MuiButton btn_apply_egain;

	Frase mesgErr2;		//	No overlap.

//=============================================================================
//	class Balance

class Balance
	extends Thread
	{
	PIXCIDXXSVNOIP1SN025KAAdjust s;
	MuiButton btn;

/**
 * The thread joins the process thread group with the shared name prefix; s is used for warnings
 * and the abort popup, and btn is disabled during the run.
 */
public Balance
	(PIXCIDXXSVNOIP1SN025KAAdjust s,
	 MuiButton btn)
	{
	super
		(MuiSystem.theProcessThreadGroup(),
		 null,
		 MuiSystem.theThreadNamePrefix
		 	+ "-PIXCIDXXSVNOIP1SN025KAAdjust");
	this.s = s;	this.btn = btn;
	}

/**
 * Takes a reference image with white balance off, measures the mean of its four 2×2 phases, warns
 * about exposure problems, and then defines the saved state with new bright references. Every exit
 * goes through finally, which frees buffers and re-enables the button.
 */
public void run()
	{
	Jpximage pxImageSrc = null;
	Jpximage pxImageR = null;
	Jpximage pxImageSrcAdj = null;
	Jpximage pxImageAux = null;
	Jpximage pxImageG = null;
	Object mod = null;
	JpixelMem adjsource = null;
	JpixelMem adjombre = null;
	Jpxabort jpxabort = null;
	GraphicObjPanel agdpan = null;
	Kpxvidstate tpr = new Kpxvidstate();
	boolean xdefined = false;

	try
	{
	btn.setActive(false,0);			//	Disallow recursion.
	
	// The modify bracket opened here is closed by endModifyAndNotify in finally.
	mod = imageobj.startModify(false);

	// xpr, with white balance off, is defined for the snaps; tpr keeps the original state and is
	// defined again on every exit, with changed bright references on success. xdefined tells the
	// error path that xpr is in force.
	Kpxvidstate xpr = new Kpxvidstate();
	pxlib.getState
		(0,31232 + imageobj.getDefineState(),xpr);
	pxlib.getState
		(0,31232 + imageobj.getDefineState(),tpr);
	xpr.vidimage.wb.mode = 0;
	pxlib.defineState
		(0,31232 + imageobj.getDefineState(),xpr);
	xdefined = true;

	//	Get source buffer.
		
	pxImageSrc = imageobj.getRawPximage(0,imagevorker.getCurrentBuffer());

	//	Allocate space for temporary source.
		
	adjsource
			= new JpixelMem
				(pxImageSrc.d.pixietype,
						pxImageSrc.imdim.sex
							* pxImageSrc.imdim.sey
							* pxImageSrc.d.pixies);
	// The working copy matches the source's pixel type and size, so the analysis never reads the
	// live buffer after this point.
	pxImageSrcAdj = new Jpximage();
	pxImageSrcAdj.pximage_memory3
			(adjsource.getAdrs(),adjsource.getSize(),
					new Jpxy(pxImageSrc.imdim.xdim(),pxImageSrc.imdim.ydim()),
					0,pxImageSrc.d.pixietype,pxImageSrc.d.i_bitsused,pxImageSrc.d.pixies,
					0,0,0.0f,0.0f,0);

	//	Snapshot source.
		
	if (parms.extractBufferMode == 29)
		{
		// Mode 29 averages extractBufferN snaps: each is added into a zeroed 32-bit accumulator,
		// then the sum is divided by N and converted into the working copy. The popup shows
		// progress and thrdflag stops the loop.
		if (btn != null)
			jpxabort = new JpxabortPopup(MuiDialog.parentMuiWindowOf(s),500);
		if (jpxabort != null)
			jpxabort.startProcessing(btn.getLabel());

		//	Allocate destination image for large bit depth.

		adjombre
				= new JpixelMem
					(8,pxImageSrc.imdim.sex
								* pxImageSrc.imdim.sey
								* pxImageSrc.d.pixies);
		pxImageAux = new Jpximage();
		pxImageAux.pximage_memory3
				(adjombre.getAdrs(),adjombre.getSize(),
						new Jpxy(pxImageSrc.imdim.xdim(),pxImageSrc.imdim.ydim()),
						0,8,32,pxImageSrc.d.pixies,
						0,0,0.0f,0.0f,0);
		Jpxipl.pxip8_pixset
			(null,pxImageAux,0);

		//	Snap and accumulate.
			
		for (int nsnap = 0;   nsnap < parms.extractBufferN && !thrdflag;   ++nsnap)
			{
			if (jpxabort != null)
				jpxabort.abortfunc(nsnap + 1,-parms.extractBufferN);
			// A failed or aborted snap puts back the state as it was and returns at once; finally
			// still frees the buffers and re-enables the button.
			if (!snap(jpxabort,imagevorker,true,xpr))
				{
				pxlib.defineState
					(0,31232 + imageobj.getDefineState(),tpr);
				return;
				}
			Jpxipl.pxip8_pairadd(null,pxImageSrc,pxImageAux,pxImageAux,1);
			}
		Jpxipl.pxip8_pixscale(null,pxImageAux,pxImageAux,1,parms.extractBufferN);
		Jpxipl.pxip8_copyconvert
			(null,pxImageAux,pxImageSrcAdj,108,0,0,0);
		}
	else if (parms.extractBufferMode == 83)
		{
		// Mode 83 analyses one fresh snap; any other mode uses the buffer already captured.
		if (!snap(jpxabort,imagevorker,true,xpr))
			{
			pxlib.defineState
				(0,31232 + imageobj.getDefineState(),tpr);
			return;
			}
		Jpxipl.pxip8_copy(null,pxImageSrc,pxImageSrcAdj);
		}
	else Jpxipl.pxip8_copy(null,pxImageSrc,pxImageSrcAdj);

	//	Allocate destination images.

	pxImageR = new Jpximage();
	pxImageG = new Jpximage();

	//	Analyze 4 sums.

	double[] x = new double[] {0,0,0,0};					//	Results.
	// i = 0 to 3 selects phases (0,0), (1,0), (0,1) and (1,1) of a 2×2 decimation; each mean is
	// the phase's mass sum over its area.
	for (int i = 0;   i < 4 && !thrdflag;   ++i)
		{
		double[] r = new double[] {0};
		double[] cr = new double[] {0};
		double[] cc = new double[] {0};

		pxImageG.pximage_decimate
				(pxImageSrcAdj,0,2,2,i & 01,i>>1);
		
		//	AOI mass center for background.
		
 		Jpxipl.pxip8_masscenter
 			(null,pxImageG,r,cr,cc);
		x[i] = r[0] / (pxImageG.wind.xdim() * pxImageG.wind.ydim());
		}

	//	Avoid overflow problems.
	
	double max = MathX.max(x[0],x[1],x[2],x[3]);
	double min = MathX.min(x[0],x[1],x[2],x[3]);
	// Only the first matching warning is posted. Example with 12 used bits (mask 4095): max 4095
	// gives mesgErr3; max 3700 gives mesgErr4 (limit 3685); otherwise min 0 gives mesgErr2, and
	// min 2000 gives mesgErr5 (limit 2047).
	if (max >= IntX.mask(pxImageSrc.d.i_bitsused))
		ErrLog.postWarning(s,mesgErr3);
	else if (max >= IntX.mask(pxImageSrc.d.i_bitsused) * 9 / 10)
		ErrLog.postWarning(s,mesgErr4);
	else if (min == 0.0)
		ErrLog.postWarning(s,mesgErr2);
	else if (min <= IntX.mask(pxImageSrc.d.i_bitsused) * 5 / 10)
		ErrLog.postWarning(s,mesgErr5);

	//	Apply.

	for (int i = 0;   i < 4;   ++i)
		tpr.vidimage.wb.brightreference[0][i] = 1000;
	// tpr, saved before the snaps, is defined with each of its four bright references set to 1000,
	// which also puts back its white-balance mode.
	pxlib.defineState
		(0,31232 + imageobj.getDefineState(),tpr);
	}
	catch (JpxerrnoException e)
		{
		// An aborted snap, or any library error once xpr is defined, throws; tpr is put back
		// as after a failed snap.
		if (xdefined)
			{
			try
				{
				pxlib.defineState
					(0,31232 + imageobj.getDefineState(),tpr);
				}
			catch (JpxerrnoException e2)
				{ErrLog.post(s,e2);}
			}
		ErrLog.post(s,e);	return;}
	finally
		{
		// Frees the native buffers, ends the modify bracket, clears thrd so another run can start,
		// re-enables the button and refreshes the widgets.
		if (jpxabort != null)
			jpxabort.abortAndDestruct();
		if (adjsource != null) adjsource.free();
		if (adjombre != null) adjombre.free();
		if (pxImageSrc != null) pxImageSrc.destruct();
		if (pxImageR != null) pxImageR.destruct();
		if (pxImageSrcAdj != null) pxImageSrcAdj.destruct();
		if (pxImageAux != null) pxImageAux.destruct();
		if (pxImageG != null) pxImageG.destruct();
		if (agdpan != null) agdpan.dispose();

		imageobj.endModifyAndNotify(mod);
		thrd = null;
		btn.setActive(true,0);			//	Allow recursion.
		setMuiInput();
		}
	}

	}

public GainOffsetPanel
	(PIXCIDXXSVNOIP1SN025KAAdjust s,
	 Kpxlib pxlib,
	 VideoImageObj tpo,
	 ImageVorkerVideo cpd,
	 PIXCIDXXGainOffsetParms parms)
	{
	super(pxlib,tpo,cpd,parms);
	this.s = s;

	MoiFrases frases = new MoiFrases(this.getClass());

	// Posted as a warning when an e-gain extraction starts while the camera's overlapRot is 0; the
	// extraction still proceeds.
	mesgErr2 = frases.ferror
		("The Extract e-Gain Ref. isn't intended for use "
		 +"when camera option Overlap Line Readout is disabled.");

	btn_apply_eoffs
		= new MuiButton
			(this,frases,"Extract e-Offset Ref.",
					0,64);
	btn_apply_egain
		= new MuiButton
			(this,frases,"Extract e-Gain Ref.",
					0,64);
	btn_apply_eoffs.setTip
		(frases,"Analyze the internally generated, e-black image and extract offset corrections "
					+"relative to the ideal flat field image.");
	btn_apply_egain.setTip
		(frases,"Analyze the internally generated, e-gray image and extract gain corrections "
					+"relative to the ideal flat field image.");
	getMuiInput();

	MuiPanel p_swingbtn = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd
			(pan1,0,GridBagConstraints.RELATIVE,1,2,
					GridBagConstraints.EAST,
						GridBagConstraints.HORIZONTAL,btn_apply_eoffs);
	AwtX.gridBagAdd
			(pan1,0,GridBagConstraints.RELATIVE,1,2,
					GridBagConstraints.EAST,
						GridBagConstraints.HORIZONTAL,btn_apply_egain);

	showAndTell();
	}

//-----------------------------------------------------------------------------
//	setMuiDisable

protected void setMuiDisable()
	{
	// The extract buttons need buffer mode 83 or 29 and one of the listed gocmode values. The gain
	// button also accepts gocmode 103 alone; for the other listed values it also needs correction
	// on or option bit 0x04.
	boolean tf = (parms.extractBufferMode == 83
						|| parms.extractBufferMode == 29);
	btn_apply_eoffs.setActive
			(tf &&
				(gocmode == 1177599
							|| gocmode == 11433
							|| gocmode == 111
							|| gocmode == 117759900
							|| gocmode == 1143300
							|| gocmode == 11100),0);
	btn_apply_egain.setActive
			(tf &&
				(gocmode == 103
					|| ((goconoff != 0
						  || (options & 0x04) != 0)
					    && (gocmode == 1177599
							|| gocmode == 11433
							|| gocmode == 117759900
							|| gocmode == 1143300))),0);
	super.setMuiDisable();
	}

//----------------------------------------------------------------------------
//	updateFromXXLIB

protected void updateFromXXLIB(Kpxvidstate tpr)
	{
	super.updateFromXXLIB(tpr);
	}

//----------------------------------------------------------------------------
//	setXXLIB

protected void setXXLIB(Kpxvidstate tpr)
	{
	super.setXXLIB(tpr);
	}

//----------------------------------------------------------------------------
//	getMuiInput

protected void getMuiInput()
	{
	super.getMuiInput();
	}

//----------------------------------------------------------------------------
//	setMuiInput

protected void setMuiInput()
	{
	super.setMuiInput();
	}

//----------------------------------------------------------------------------
//	muiAction

public void muiAction(Object who, Object what, Object dattyp)
	{
	// A worker starts only with an image object and no run already in progress; op 1 extracts
	// offset and op 3 gain, and pdx 101 routes the prepare and restore hooks below to this class.
	if (who.equals(btn_apply_eoffs))
		{
		if (imageobj != null && thrd == null)
			{
			thrdflag = false;
			(thrd = new PIXCIDXXGainOffsetPanel.Run(this,1,101,
							btn_applyoffs)).start();
			}
		return;
		}

	if (who.equals(btn_apply_egain))
		{
		if (imageobj != null && thrd == null)
			{
			if (((SiliconVideoNOIP1SN025KAState) s.camstate).overlapRot == 0)
				ErrLog.postWarning(s,mesgErr2);
			thrdflag = false;
			(thrd = new PIXCIDXXGainOffsetPanel.Run(this,3,101,
								btn_applygain)).start();
			}
		return;
		}
	super.muiAction(who,what,null);
	}

//----------------------------------------------------------------------------
//	prepareCameraForExtract

protected Object prepareCameraForExtract
		(Jpxabort jpxabort, int op, int pdx, Kpxvidstate vpr)
	{
	// For pdx 101, a clone of the camera state is kept for restoring, the camera is switched to
	// the internal test image with the digital gain for the chosen op, and two snaps are taken
	// before extraction.
	if (pdx == 101)
		{
		SiliconVideoNOIP1SN025KAState stat0 = null;
		try
			{
			SiliconVideoNOIP1SN025KAControl camctrl = PIXCIDXXSVNOIP1SN025KAAdjust.this.pan_camctrl;
			SiliconVideoNOIP1SN025KAState stat = (SiliconVideoNOIP1SN025KAState) s.camstate;
			stat0 = (SiliconVideoNOIP1SN025KAState) stat.clone();

			//	Offset uses the e-black image, gain the e-gray image.

			stat.eData = (op == 1)
					?IntX.CC(98,0)
					:IntX.CC(103,0);
			// Digital gain is 1.0 for the e-black offset pass and 4.0 for the e-gray gain pass.
			stat.diggainrgb[0] = (op == 1)
						?1.0:4.0;
			stat.diggainrgb[1] = (op == 1)
						?1.0:4.0;
			camctrl.setCameraState
				(stat,102);

			//	Allow camera to settle with new state.

			for (int i = 0;   i < 2;   ++i)
				{
				snap(jpxabort,imagevorker,true,vpr);
				}
			}
			catch (JpxerrnoException e) {ErrLog.post(s,e);}
		// The clone returns as augmentstate for restoreCameraForExtract; a library error during
		// the snaps is only logged, and the camera stays in test mode until restore runs.
		return stat0;
		}
	return super.prepareCameraForExtract(jpxabort,op,pdx,vpr);
	}

//----------------------------------------------------------------------------
//	restoreCameraForExtract

protected void restoreCameraForExtract
		(Jpxabort jpxabort, int paujpxthrd, int pdx, Kpxvidstate vpr, Object augmentstate)
	{
	// Switches the camera back from the test image; digital gain is restored only when
	// augmentstate is the clone, otherwise only eData is cleared before the state is sent.
	if (pdx == 101)
		{
		SiliconVideoNOIP1SN025KAControl camctrl = PIXCIDXXSVNOIP1SN025KAAdjust.this.pan_camctrl;
		SiliconVideoNOIP1SN025KAState stat = (SiliconVideoNOIP1SN025KAState) s.camstate;
		SiliconVideoNOIP1SN025KAState stat0
				= (augmentstate instanceof SiliconVideoNOIP1SN025KAState)
						?(SiliconVideoNOIP1SN025KAState) augmentstate
						:null;

		stat.eData = 0;
		if (stat0 != null)
			{
			stat.diggainrgb[0] = stat0.diggainrgb[0];
			stat.diggainrgb[1] = stat0.diggainrgb[1];
			}
		camctrl.setCameraState(stat,102);
		}
	super.restoreCameraForExtract(jpxabort,paujpxthrd,pdx,vpr,augmentstate);
	}

//----------------------------------------------------------------------------
//	eventFromImageObj

public void eventFromImageObj(ImageObj imageobj, ImageObjEvent n, int unitbit)
	{
	super.eventFromImageObj(imageobj,n,unitbit);
	}

//----------------------------------------------------------------------------
	}

//============================================================================
//	class WhiteBalanceNOIP1SN025KAPanel

class WhiteBalanceNOIP1SN025KAPanel
	extends PIXCIDXXWhiteBalance3Panel
	{

public WhiteBalanceNOIP1SN025KAPanel
	(CameraControlPanel pan_camctrl,
	 Kpxlib pxlib,
	 VideoImageObj tpo,
	 ImageVorkerVideo cpd,
	 PIXCIDXXWhiteBalanceParms parms,
	 int options)
	{
	// Bit 0x1000 is always added to the options before they are passed on.
	super(pan_camctrl,pxlib,tpo,cpd,parms,options|0x1000);
	}

//----------------------------------------------------------------------------
//	enumModeParms

protected boolean enumModeParms(int values, PIXCIDXXWhiteBalanceParms.WBC wbc)
	{
	// indexToTriplet packs src, usi and cct into bits 16–23, 8–15 and 0–7, or gives -1 for an
	// unknown index, which returns false. Example: 0x010203 gives src 1, usi 2 and cct 3.
	if (indexToTriplet(values) == -1)	//	Unknown index.
		return false;

	int src = (indexToTriplet(values) >> 16) & 0X0FF;
	int usi = (indexToTriplet(values) >> 8) & 0X0FF;
	int cct = (indexToTriplet(values) >> 0) & 0X0FF;
	wbc.vidimage = new Kpxvidimage();

	// Unless option bit 0x200 is set, cct chooses the Bayer arg; a cct outside 0 to 4 leaves the
	// new Kpxvidimage's value.
	if ((options & 0x200) == 0)
		switch (cct)
			{
			case 0	:
				wbc.vidimage.bp.arg[0] = 27;
				break;
			case 1	:
				wbc.vidimage.bp.arg[0] = 51;
				break;
			case 2	:
				wbc.vidimage.bp.arg[0] = 15;
				break;
			case 3	:
				wbc.vidimage.bp.arg[0] = 18;
				break;
			case 4	:
				wbc.vidimage.bp.arg[0] = 0;
				break;
			}

	wbc.vidimage.cs.mode = 0;
	// Presets are keyed by src × _ncqmodes() + usi. Each odd key sets cs.mode 1 and falls into the
	// even key below it, so the pairs 2/3, 4/5 and 6/7 share reference, target and matrix values.
	// Any other key gets an identity matrix with white balance off. Example: with _ncqmodes() 2,
	// src 1 and usi 1 give key 3.
	switch (src * _ncqmodes() + usi)
		{
		case 3	:
			wbc.vidimage.cs.mode = 1;
			//	Fall through.
		case 2	:
			wbc.vidimage.cs.order = 1;

			wbc.vidimage.wb.mode = 3;
			wbc.vidimage.wb.brightreference[0][0] = 3184;
			wbc.vidimage.wb.brightreference[0][1] = 4662;
			wbc.vidimage.wb.brightreference[0][2] = 3610;
			wbc.vidimage.wb.brighttarget[0][0] = 4069;
			wbc.vidimage.wb.brighttarget[0][1] = 4101;
			wbc.vidimage.wb.brighttarget[0][2] = 4165;
			wbc.vidimage.wb.darkreference[0][0] = 0;
			wbc.vidimage.wb.gamma[0][0] = 1000;
			wbc.ccintorgb[1][1] = 1.08447265625;
			wbc.ccintorgb[1][2] = .000244140625;
			wbc.ccintorgb[1][3] = -.1064453125;
			wbc.ccintorgb[1][4] = 0.0;
			wbc.ccintorgb[2][1] = -0.316162109375;
			wbc.ccintorgb[2][2] = 1.770263671875;
			wbc.ccintorgb[2][3] = -0.434326171875;
			wbc.ccintorgb[2][4] = 0.0;
			wbc.ccintorgb[3][1] = .0009765625;
			wbc.ccintorgb[3][2] = -0.860595703125;
			wbc.ccintorgb[3][3] = 1.814453125;
			wbc.ccintorgb[3][4] = 0.0;
			wbc.saturation = 100;
			break;

		case 5	:
			wbc.vidimage.cs.mode = 1;
			//	Fall through.
		case 4	:
			wbc.vidimage.cs.order = 1;

			wbc.vidimage.wb.mode = 3;
			wbc.vidimage.wb.brightreference[0][0] = 3647;
			wbc.vidimage.wb.brightreference[0][1] = 4679;
			wbc.vidimage.wb.brightreference[0][2] = 2475;
			wbc.vidimage.wb.brighttarget[0][0] = 4100;
			wbc.vidimage.wb.brighttarget[0][1] = 4132;
			wbc.vidimage.wb.brighttarget[0][2] = 4068;
			wbc.vidimage.wb.darkreference[0][0] = 0;
			wbc.vidimage.wb.gamma[0][0] = 1000;
			wbc.ccintorgb[1][1] = 1.182861328125;
			wbc.ccintorgb[1][2] = -0.152099609375;
			wbc.ccintorgb[1][3] = -0.046875;
			wbc.ccintorgb[1][4] = 0.0;
			wbc.ccintorgb[2][1] = -0.555908203125;
			wbc.ccintorgb[2][2] = 1.789794921875;
			wbc.ccintorgb[2][3] = -0.220214843750;
			wbc.ccintorgb[2][4] = 0.0;
			wbc.ccintorgb[3][1] = -0.065185546875;
			wbc.ccintorgb[3][2] = -1.246337890625;
			wbc.ccintorgb[3][3] = 2.282226562500;
			wbc.ccintorgb[3][4] = 0.0;
			wbc.saturation = 100;
			break;

		case 7	:
			wbc.vidimage.cs.mode = 1;
			//	Fall through.
		case 6	:
			wbc.vidimage.cs.order = 1;

			wbc.vidimage.wb.mode = 3;
			wbc.vidimage.wb.brightreference[0][0] = 4408;
			wbc.vidimage.wb.brightreference[0][1] = 4325;
			wbc.vidimage.wb.brightreference[0][2] = 2255;
			wbc.vidimage.wb.brighttarget[0][0] = 4088;
			wbc.vidimage.wb.brighttarget[0][1] = 4120;
			wbc.vidimage.wb.brighttarget[0][2] = 4184;
			wbc.vidimage.wb.darkreference[0][0] = 0;
			wbc.vidimage.wb.gamma[0][0] = 1000;
			wbc.ccintorgb[1][1] = 0.705566406250;
			wbc.ccintorgb[1][2] = 0.307128906250;
			wbc.ccintorgb[1][3] = -0.181396484375;
			wbc.ccintorgb[1][4] = 0.0;
			wbc.ccintorgb[2][1] = -0.451416015625;
			wbc.ccintorgb[2][2] = 1.573974609375;
			wbc.ccintorgb[2][3] = -0.257568359375;
			wbc.ccintorgb[2][4] = 0.0;
			wbc.ccintorgb[3][1] = -0.188232421875;
			wbc.ccintorgb[3][2] = -1.526611328125;
			wbc.ccintorgb[3][3] = 2.500000000000;
			wbc.ccintorgb[3][4] = 0.0;
			wbc.saturation = 100;
			break;
			
		default	:
			wbc.vidimage.cs.mode = 0;
			wbc.vidimage.cs.order = 1;

			wbc.vidimage.wb.mode = 0;
			wbc.vidimage.wb.gamma[0][0] = 1000;
			wbc.saturation = 100;
			setIdentity(wbc.ccintorgb);
			break;
		}
			
	// The color-space matrix copies the correction matrix only when white balance is on.
	if (wbc.vidimage.wb.mode != 0)
		LinearAlgebra.copy(wbc.ccintorgb,wbc.csintorgb);
		
	//	Identical to all channels.
		
	for (int i = 0;  i < 2;  ++i)
		{
		// Rows 0 and 1 end equal to row 0: gamma and dark reference fill all three columns from
		// [0][0], while bright target and bright reference are copied column by column.
		wbc.vidimage.wb.gamma[i][0]
				= wbc.vidimage.wb.gamma[i][1]
						= wbc.vidimage.wb.gamma[i][2]
						= wbc.vidimage.wb.gamma[0][0];
		wbc.vidimage.wb.darkreference[i][0]
				= wbc.vidimage.wb.darkreference[i][1]
						= wbc.vidimage.wb.darkreference[i][2]
				= wbc.vidimage.wb.darkreference[0][0];
		wbc.vidimage.wb.brighttarget[i][0]
			= wbc.vidimage.wb.brighttarget[0][0];
		wbc.vidimage.wb.brighttarget[i][1]
			= wbc.vidimage.wb.brighttarget[0][1];
		wbc.vidimage.wb.brighttarget[i][2]
			= wbc.vidimage.wb.brighttarget[0][2];
		wbc.vidimage.wb.brightreference[i][0]
			= wbc.vidimage.wb.brightreference[0][0];
		wbc.vidimage.wb.brightreference[i][1]
			= wbc.vidimage.wb.brightreference[0][1];
		wbc.vidimage.wb.brightreference[i][2]
			= wbc.vidimage.wb.brightreference[0][2];
		}

	return true;
	}

//----------------------------------------------------------------------------
	}

//============================================================================

}
