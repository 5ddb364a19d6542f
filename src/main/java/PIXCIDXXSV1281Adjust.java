/*
 * Builds and runs the capture adjust window for one camera family on a frame grabber unit. The
 * constructor builds the trigger, resolution, processing, color, AGC, flat field and preset tabs
 * around a camera control panel, then the overridden hooks move settings between the video format,
 * the camera state and the widgets. formatToCameraAndWidgets reads a format into the camera state
 * and the trigger fields of adjstate. cameraToFormatAndWidgets and widgetsToCameraAndFormat write
 * them back, with prinExsyncCalc turning the frame rate into the grabber's exsync and prin
 * counters and a shared multiplier. State persists per unit in the shared keeper arrays: the
 * constructor loads it and dispose stores it. Two inner panels supply white balance presets and a
 * gain/exposure auto control loop.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * PIXCIDXXSV1281Adjust implements a capture adjust parameters
 * panel for the Silicon Video camera connected to Xcap.
 */
@SuppressWarnings({"unchecked", "rawtypes"})

	class PIXCIDXXSV1281Adjust
			extends XCAPCaptureAdjustPanel
			implements MuiInputee
{
	// Shared holder whose arrays, indexed by getUnitID(), carry adjust state, camera state,
	// serial, white balance and AGC parameters from one panel instance to the next; the
	// constructor reads them and dispose writes them back.
	final PIXCIDXXSV1281Parms keeper = PIXCIDXXSV1281Parms.keeper;

	MuiListInput lst_videomode;
	MuiListInput lst_cameramodel1;
	MuiListInput lst_cameramodel2;
	MuiNumInput ni_exposure;
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiDoxInput dox_trigmode;

	MuiFlip flp_framerate;

	// Trigger, frame rate and timing values for this panel; the constructor assigns the same
	// object to the superclass's captadjparms, so a change made through either name is seen
	// through both.
	PIXCIDXXSV1281State adjstate;

	SiliconVideo1281Control pan_camctrl;

	int model;

	// Decides the camera name, whether the Color items and Color tab appear, whether the AGC tab
	// is built, and which submodel the mono/color switch loads defaults for.
	int submodel;

	// Top-level tab set; it stays null until late in the constructor, which is why setMuiDisable
	// checks it before disabling or switching tabs.
	MuiCard card;
	MuiCard card0;
	MuiStdBtn btn_std;

	// Kept as a field because snapExsyncParameters hands the trigger box on to the superclass.
	MuiBoxN box_trig;

/**
 * Construct a SiliconVideo1281 camera capture adjust panel.
 */
public PIXCIDXXSV1281Adjust(
		MuiFrame contextparent,
		Kpxlib pxlib,
		VideoImageObj imageobj,
		ImageVorkerVideo imagevorker,
		int options,
		int model,
		int submodel,
		String description
		)
	{
	super(contextparent,pxlib,imageobj,imagevorker,true,options | 0x100);

	this.submodel = submodel;
	this.model = model;

	// Options bit 1 asks for fresh state; otherwise a clone of the kept adjust state is used, so
	// edits reach the keeper only when dispose stores them.
	if	(	(options & 1) == 0
		&&		keeper.adjstate[getUnitID()] != null
		)
		{
		captadjparms =
		adjstate = (PIXCIDXXSV1281State)
					keeper.adjstate[getUnitID()].clone();
		}
	else	captadjparms =
		adjstate = new PIXCIDXXSV1281State(submodel);

	// Camera state is replaced only when fresh state is requested or none is kept yet; the panel
	// then works on a clone of it, taken below.
	if	(	(options & 1) != 0
		||	keeper.camstate[getUnitID()] == null
		)
		keeper.camstate[getUnitID()] =
			new SiliconVideo1281State();

	if	(	(options & 4) == 0
		&&		keeper.i2cparm[getUnitID()] != null
		)
		{
		}
	// Serial control parameters are created anew on every construction; dispose stores them back
	// only when the control panel is an RS232 control.
	keeper.i2cparm[getUnitID()] =
			new KxclibI2CSerialControlParms(imageobj != null);

	if	(	(options & 1) != 0
		||	keeper.agcparm[getUnitID()] == null
		)
		keeper.agcparm[getUnitID()] = new PIXCIDXXSV1281AGCParms();

	// Done after the keeper entry is ensured non-null above, so this clone always has a source.
	camstate =
		(SiliconVideo1281State)
		keeper.camstate[getUnitID()].clone();

	MoiFrases f = new MoiFrases(getClass());



	// The serial control uses the image object's unit bit when there is one and unit bit 0
	// otherwise, with an empty model name when pxlib is null. Options bit 0x40 adds NOSHOWANDTELL,
	// so show-and-tell waits until setHooks runs it.
	camctrl =
	pan_camctrl =
		new SiliconVideo1281Control(this,
				(SiliconVideo1281State) camstate,
				keeper.i2cparm[getUnitID()],
				description,
				cameraName(submodel),
				imageobj != null
				?	new KxclibI2CSerialControl(
							pxlib,imageobj.getUnitBit(),
							pxlib != null ? pxlib.modelName(model) : "",
							0x60
							)
				:	new KxclibI2CSerialControl(
							pxlib, 0,
							pxlib != null ? pxlib.modelName(model) : "",
							0x60
							),
				((options & 0x40) != 0
				?	CameraControlPanel.NOSHOWANDTELL : 0)
				|	(isSV(submodel)
				?	16384 : 0
				)
				);


	// Bound to the camera state's videomode, not to adjstate; muiAction forwards every change to
	// the camera control panel's own mode list.
	lst_videomode =
		new MuiListInput(this,
				new RefIntVar(
						((SiliconVideo1281State) camstate).videomode
						),	f,"Camera Mode",MuiStyle.intWidth,true,32);

	lst_videomode.addItem(f,		"Video",IntX.CC(118,105));
	// Non-SV submodels get Video, Single Shot and Auto; SV submodels get Video and Controlled,
	// which uses the same value as Single Shot, so every later test against that value covers both
	// labels.
	if	(!isSV(submodel))
	{
		lst_videomode.addItem(f,	"Single Shot",IntX.CC(115,120));

		lst_videomode.addItem(f,	"Auto",IntX.CC(97,105));
		lst_videomode.setTip(f,
				"In Video Mode the camera exposure is programmable and read-out is free-running."+
				"  In Single Shot mode the camera exposure is programmable; read-out is controlled"+
				" by the frame grabber, with the option of triggering."
				);
	}
	else
	{
		lst_videomode.addItem(f,	"Controlled",IntX.CC(115,120));
		lst_videomode.setTip(f,
				"In Video Mode the camera exposure is programmable and read-out is free-running."+
				"  In Controlled mode the camera exposure is programmable; read-out is controlled"+
				" by the frame grabber, with the option of triggering."
				);
	}

	lst_videomode.fixVar();

	// Two lists show the same cameraAndPixelFormat, one on the resolution tab and one on the
	// processing tab; setMuiInput loads both from that one field so they agree.
	lst_cameramodel1 =
		new MuiListInput(this,
				new RefIntVar(
						adjstate.cameraAndPixelFormat
						),	f,"Camera Model",MuiStyle.intWidth,true,32);

	lst_cameramodel2 =
		new MuiListInput(this,
				new RefIntVar(
						adjstate.cameraAndPixelFormat
						),	f,"Camera Model",MuiStyle.intWidth,true,32);

		lst_cameramodel1.addItem(f,"Monochrome",1);
		lst_cameramodel2.addItem(f,"Monochrome",1);

	// Only these two submodels get the Color item, value 67; the same pair later gets the Color
	// tab, and 67 is what enables the Bayer widgets in setMuiDisable.
	if	(	submodel == 7682
		||	submodel == 32778
		)
	{
		lst_cameramodel1.addItem(f,"Color",		67);
		lst_cameramodel2.addItem(f,"Color",		67);
	}

	lst_cameramodel1.fixVar();
	lst_cameramodel2.fixVar();

	// The item values 115 and 99 are the Single Shot and Continuous trigger modes that the timing
	// and trigger code tests throughout.
	dox_trigmode =
		new MuiDoxInput(this,
				new RefIntVar(
						adjstate.trigmode
						),  -1,true,131072);

	dox_trigmode.addItem(f,		"Single Shot",115,true);
	dox_trigmode.addItem(f,		"Continuous", 99,true);

	dox_trigmode.fixVar();

	dox_trigmode.setTip(f,
			"In camera modes where initiation of each exposure is controlled externally (to the camera),"+
			" whether the frame grabber is to continuously generate periodic exposure pulses."
			);

	// Input values are 110 for None and the characters '+', '-' and 'b'; widgetsToCameraAndFormat
	// turns each into PRINC bits and formatToCameraAndWidgets maps the bits back.
	lst_triginput =
		new MuiListInput(this,
				new RefIntVar(
						adjstate.triginput
						),	f,"Trigger Input",MuiStyle.intWidth,true,32);

	lst_triginput.addItem(f,
			"None",110
			);
	lst_triginput.addItem(f,
			"Rising Edge",'+'
			);
	lst_triginput.addItem(f,
			"Falling Edge",'-'
			);
	lst_triginput.addItem(f,
			"Snap Button",'b'
			);

	lst_triginput.fixVar();

	lst_triginput.setTip(f,
			"In camera modes where initiation of each exposure is controlled externally"+
			" (to the camera), how each single exposure is to be triggered: None (for use"+
			" with Continuous), the rising edge of an external trigger, the falling edge"+
			" of an external trigger, or by clicking the Snap button."
			);

	// The initial 0.005 to 15 range is replaced by setMuiConstraints with the range computed from
	// the counters and the readout time.
	ni_framerate =
		new MuiNumInput(this,f,
				"Controlled Frame Rate",
				null,
				new RefDblVar(
						adjstate.framerate
						),
						new MoiConstraintDblFreq(0.005, 15.0),
						new MoiStrDblFreq('f',
							3,MuiStyle.intWidth,
							786438,
							262144,
							262144
							),
						new MoiIncDecDbl(1.0,1.0,5,4), MuiStyle.intWidth,
							-1069481952
							);
	ni_framerate.setTip(f,
			"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses."
			);
	// Bound to adjstate.framerate like ni_framerate; flp_framerate shows only one of the two at a
	// time, chosen in setMuiDisable.
	ni_trigerate =
		new MuiNumInput(this,f,
				"Min. Retrigger Period",
				null,
				new RefDblVar(
						adjstate.framerate
						),
						new MoiConstraintDblFreq(0.005, 15.0),
						new MoiStrDblFreq('f',
						3,MuiStyle.intWidth,
						786528,
						32,
						262144
						),
						new MoiIncDecDbl(1.0,1.0,5,4),MuiStyle.intWidth,
							-1069481952
							);
	ni_trigerate.setTip(f,
			"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored."
			);

	// Clicks on this button report 512, which muiAction answers by opening the help page.
	btn_std =
	new MuiStdBtn(this,
				512,
				64
				);


		addBayerSharpenWidget(f);

		addBayerAlgWidget(f);

	if	(submodel == 7682
		||	submodel == 32778
		)
		{
			addOrientWidget(f,false);
		}
		else
	{
			addOrientWidget(f,true);
		}

	// The flip keys 'f' and 't' are the two values setMuiDisable chooses between.
	flp_framerate = new MuiFlip();

	flp_framerate.addFlip('f',ni_framerate);
	flp_framerate.addFlip('t',ni_trigerate);

	// The AGC panel is built only for the two SV submodels; later code tests pan_agc for null
	// before using it.
	if	(	(submodel == 32777)
		||	(submodel == 32778)
		)
	{
			pan_agc = new AGCPanel(
				this,(SiliconVideo1281State) camstate,pan_camctrl,
				keeper.agcparm[getUnitID()],keeper.i2cparm[getUnitID()]
				);
	}

	// Loads the new widgets into adjstate and sets enabled states before the boxes are built; card
	// is still null here, so setMuiDisable cannot switch tabs yet.
	getMuiInput(null);
	setMuiDisable(camstate);

	//

	box_trig = new MuiBoxN(f, "Capture - Trigger", new GridBagLayout(),
		3407872);

	AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST, lst_videomode);

	AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST, flp_framerate);

	AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST, lst_triginput);

	AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST, dox_trigmode,
		MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN box_res = new MuiBoxN(f, "Capture - Resolution", new GridBagLayout(),
		3407872);

	AwtX.gridBagAdd(box_res,0,-1,1,1,GridBagConstraints.EAST, lst_cameramodel1);

	AwtX.gridBagAdd(box_res,0,-1,1,1,GridBagConstraints.EAST, ni_sharpen);

	AwtX.gridBagAdd(box_res,0,-1,1,1,GridBagConstraints.EAST, lst_bayeralg);

	AwtX.gridBagAdd(box_res,0,-1,1,1,GridBagConstraints.EAST, lst_orient);

	AwtX.gridBagAdd(box_res,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, btn_aoiall,
		MuiStyle.getScaledVerticalInsets());

	AwtX.gridBagAdd(box_res,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, btn_aoisub);

	MuiBoxN box_prop = new MuiBoxN(f, "Processing", new GridBagLayout(),
		3407872);

	AwtX.gridBagAdd(box_prop,0,-1,1,1,GridBagConstraints.EAST, lst_cameramodel2);

	AwtX.gridBagAdd(box_prop,0,-1,1,1,GridBagConstraints.EAST, lst_orient);

	AwtX.gridBagAdd(box_prop,0,-1,1,1,GridBagConstraints.EAST, ni_sharpen);

	AwtX.gridBagAdd(box_prop,0,-1,1,1,GridBagConstraints.EAST, lst_bayeralg);


	// Sub-tabs for buffers, trigger and resolution, which setMuiDisable can bring forward by name.
	card0 = new MuiCard(393216);
	card0.addCard(f, "Buf", "Capt Buf", box_bufs);
	card0.addCard(f, "Trig", "Capt Trig", box_trig);
	card0.addCard(f, "Res", "Capt Res", box_res);

	card = new MuiCard(1310720);
	// The Capt tab holds the sub-tab set together with box_live; setMuiDisable selects it by the
	// name "Capt".
	card.addCard(f, "Capt",
		new MuiBorderPanel(null,null,new MuiInsetPanel(card0,4,0,0,0),null,box_live));
	card.addCard(f, "Proc", box_prop);

	if	(	submodel == 7682
		||	submodel == 32778
		)
	{
		// White balance presets come from the inner WhiteBalance2Panel; its kept parameters are
		// stored back in dispose.
		pan_whitebalance2 = new WhiteBalance2Panel(pan_camctrl, pxlib, imageobj, imagevorker, keeper.wbparm[getUnitID()],
			0x201 | (isSV(submodel) ? 64 : 0));
		card.addCard(f, "Clr", "Color",
			new MuiBox1(f, "Color & White Balance", pan_whitebalance2));
	}

	if	(	pan_agc != null
	)
		card.addCard(f, "Agc",
		new MuiBox1(f, "Auto Gain & Exposure  Control", pan_agc));

	// pan_goc is assigned inside the call so the flat field panel is both kept and placed on its
	// tab.
	card.addCard(f, "Ffc", "Ffc\0Norm",
		new MuiBox1(f, "Flat Field Correction",
		pan_goc = new PIXCIDXXGainOffsetPanel(pxlib,imageobj,imagevorker)));



	card.addCard(f,
		"Preset",
		pan_saved);

		swingSetLayout(new BorderLayout());

	// On SV submodels the control panel is shown with its activity canvas and the help button;
	// other submodels show the control panel alone.
	if	(isSV(submodel))
		{
		swingAdd("East",
			new MuiBox1(description,
				new MuiBorderPanel(null,null,
					pan_camctrl,null,
					new MuiBorderPanel(null,null,
						pan_camctrl.getActivityCanvas(),
						btn_std,
						null)
					)
				)
			);
		}
	else	swingAdd("East",
			new MuiBox1(description,pan_camctrl));

	// The title is the board name when there is no image object, otherwise the model configured
	// for the image's unit.
	swingAdd("Center",
		new MuiBox1(
			imageobj == null
			?	pxlib.getBoardName()
			:	pxlib.modelName(
				pxlib.getConfModel(imageobj.getUnitID()),
				true
				),
			card));

	// The window is packed and shown before hooks are set; with options bit 0x40, hook setup is
	// left to a later setHooks call, which also runs the deferred show-and-tell.
	pack();
	setDefaultLocation();

	setVisible(true);

	if	(	(options & 0x40) == 0
		)
		super.setHooks();

	}

// Runs show-and-tell first when it was deferred by options bit 0x40, then installs the superclass
// hooks.
protected void setHooks()
	{
	if	(	(_options &
		0x40
		) != 0
		&&	pan_camctrl instanceof SiliconVideo1281Control
		)
		pan_camctrl.showAndTell();

	super.setHooks();
	}

// Reads the camera state back from the control panel before disposing it, so the order here
// matters; a ClassCastException leaves the kept camera state as it was.
public void dispose()
	{
	if	(pan_camctrl != null)
		{
		try	{
			keeper.camstate[getUnitID()] =
				(SiliconVideo1281State) pan_camctrl.getCameraState();
			}
		catch (ClassCastException ex)
			{
			}
		keeper.adjstate[getUnitID()] =
			(PIXCIDXXSV1281State) adjstate.clone();

		// Serial parameters are kept only from an RS232 control panel; otherwise the entry created
		// in the constructor remains.
		if	(pan_camctrl instanceof CameraControlRS232)
			keeper.i2cparm[getUnitID()] = 
				(KxclibI2CSerialControlParms)
				(((CameraControlRS232) pan_camctrl).getRS232Parms());
		}

	if	(pan_camctrl != null)
		pan_camctrl.dispose();

	// White balance and AGC parameters are stored as copies, so the next panel for this unit
	// starts from these values.
	if	(pan_whitebalance2 != null)
		keeper.wbparm[getUnitID()] =
			pan_whitebalance2.getParmsCopy();

	if	(pan_agc != null)
		keeper.agcparm[getUnitID()] =
			(PIXCIDXXSV1281AGCParms) pan_agc.getParmsCopy();

	super.dispose();
	}

public static int getAdjustPanelType()
	{
	return TYPECAMERACUSTOM;
	}

protected void snapExsyncParameters(RefString exdesc,Object[] exparms)
	{
	// Passes the trigger box and mode list so the superclass can capture the exsync related
	// settings.
	snapParameters(exdesc,exparms,
		box_trig,lst_videomode);
	}

void getMuiInput(Object who)
	{
		// Trigger input and mode are reread on every call. When who is null both model lists and
		// both rate inputs are read, and the later read is what remains, so each pair must hold
		// the same value.
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();

	if (who == null || who == lst_cameramodel1)
		adjstate.cameraAndPixelFormat = lst_cameramodel1.getTheVar().get();

	if (who == null || who == lst_cameramodel2)
		adjstate.cameraAndPixelFormat = lst_cameramodel2.getTheVar().get();

		if	(who == null || who == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();

		if	(who == null || who == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

	super.getMuiInput(who);

	}

// Loads each pair of twin widgets from one field, which keeps the pairs equal for getMuiInput.
void setMuiInput()
	{
	lst_videomode.updateVar(((SiliconVideo1281State) camstate).videomode);

	lst_cameramodel1.updateVar(
			adjstate.cameraAndPixelFormat
			);
	lst_cameramodel2.updateVar(
			adjstate.cameraAndPixelFormat
			);

	ni_framerate.updateVar(adjstate.framerate);

	ni_trigerate.updateVar(adjstate.framerate);

	lst_triginput.updateVar(adjstate.triginput);

	dox_trigmode.updateVar(adjstate.trigmode);

		super.setMuiInput();
	}

void setMuiDisable(
		CameraState camstate,
		Kpxvidstate kpxvidstate
		)
	{
	SiliconVideo1281State svcamstate =
		(SiliconVideo1281State) camstate;

	// The mode can be changed only while the camera's control channel is open or offline.
	lst_videomode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);

	// Bayer sharpen and algorithm controls apply only to the Color model value 67.
	ni_sharpen.setActive(adjstate.cameraAndPixelFormat == 67,0);
	lst_bayeralg.setActive(adjstate.cameraAndPixelFormat == 67,0);

	try
	{
	if	(card != null)
		card.setDisabledAndUnset(adjstate.cameraAndPixelFormat == 67, "Clr");
	}
	catch (IllegalArgumentException ex)
		{
		}

	// The previous active flags are kept so the tab switch below happens only when a trigger
	// control turns from inactive to active, not on every refresh.
	boolean wasactive = dox_trigmode.getActive();
	boolean wasactive1 = lst_triginput.getActive();
	boolean wasactive2 = ni_framerate.getActive();
	boolean wasactive3 = ni_trigerate.getActive();

	// Trigger mode and input matter only in the mode added as Single Shot or Controlled.
	dox_trigmode.setActive(
			svcamstate.videomode == IntX.CC(115,120),0
			);
	lst_triginput.setActive(
			svcamstate.videomode == IntX.CC(115,120),0
			);

	// The frame rate input is live only for Continuous with input None, where the grabber makes
	// the pulses; the retrigger period only for Single Shot with an edge input.
	ni_framerate.setActive(
			svcamstate.videomode == IntX.CC(115,120)
		&& adjstate.triginput == 110 && adjstate.trigmode == 99,0
		);
	ni_trigerate.setActive(
			svcamstate.videomode == IntX.CC(115,120)
		&& adjstate.trigmode == 115
		&& (adjstate.triginput == '+' || adjstate.triginput == '-'),0
		);
	// && binds tighter than ||, so the retrigger period is shown for Single Shot/Controlled mode
	// with Single Shot triggering, or for any edge input whatever the mode; for example Video mode
	// with '+' shows 't'.
	flp_framerate.setFlip(
			(	svcamstate.videomode == IntX.CC(115,120)
			&& adjstate.trigmode == 115)
		|| adjstate.triginput == '+' || adjstate.triginput == '-'
		? 't' : 'f'
		);

	// Select the trigger tab if controls on it have become active.
	
	if	(	!wasactive && dox_trigmode.getActive()
		||	!wasactive1 && lst_triginput.getActive()
		||	!wasactive2 && ni_framerate.getActive()
		||	!wasactive3 && ni_trigerate.getActive()
		)
		{
		try	{
			if	(card != null && card0 != null)
				{
				card.setCard("Capt");
				card0.setCard("Trig");
				}
			}
		catch( IllegalArgumentException ex )
			{
			}
		}

	// The AGC panel follows the same channel condition as the mode list.
	if	(	pan_agc != null
		)
		pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());

	super.setMuiDisable(camstate,kpxvidstate);
	}

void setMuiConstraints(
		CameraState camstate,
		Kpxvidstate kpxvidstate
		)
	{
	SiliconVideo1281State svcamstate =
		(SiliconVideo1281State) camstate;

	// Both rate inputs get the range from minframerate up to maxframerate, and adjstate.framerate
	// is clamped into it: with a minimum of 0.2 and a maximum of 50, a rate of 60 becomes 50 and
	// 0.1 becomes 0.2.
	double mindoubTime = minframerate(camstate,kpxvidstate);

	ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(mindoubTime, adjstate.maxframerate));

	ni_trigerate.setConstraintsAndFix(
				new MoiConstraintDblFreq(mindoubTime, adjstate.maxframerate));

	adjstate.framerate =
		Math.min(adjstate.maxframerate,Math.max(mindoubTime,adjstate.framerate));

	super.setMuiConstraints(camstate,kpxvidstate);
	}


// Reads a video format into the camera state and adjstate: videomode only if nonzero and one of
// the list's items, pixel clock only when both ratio parts are nonzero, the AOI from the video
// dims, the rate from the counters via setexp, and the trigger choices from PRINC.
void formatToCameraAndWidgets(
		CameraState state,
		Kpxvidstate kpxvidstate
		)
	{
	SiliconVideo1281State svcamstate =
		(SiliconVideo1281State) state;

	if	(	kpxvidstate.vidformat.fgcamdope[0] != 0
		&&	lst_videomode.hasItem(kpxvidstate.vidformat.fgcamdope[0])
		)
		svcamstate.videomode = kpxvidstate.vidformat.fgcamdope[0];

	if	(	kpxvidstate.vidformat.as.pixelclkfreq[0] != 0
		&&	kpxvidstate.vidformat.as.pixelclkfreq[1] != 0
		)
		svcamstate.pixelClkFreq =
			(double)kpxvidstate.vidformat.as.pixelclkfreq[0]/(double)kpxvidstate.vidformat.as.pixelclkfreq[1];

	svcamstate.aoiHeight = kpxvidstate.vidformat.yviddim[1];
	svcamstate.aoiWidth = kpxvidstate.vidformat.xviddim[1];

	setexp(state,kpxvidstate);

	// Bits 0x01, 0x02 and 0x10 of PRINC map back to trigger input and mode, the inverse of the
	// switch in widgetsToCameraAndFormat; all eight masked values are listed, so every format hits
	// one case. For example '+' sets 0x03 and clears 0x10, landing on case 3.
	switch (kpxvidstate.xcdxxformat.PRINC & 0x13)
		{
		case 0:
		case 0x10:
			adjstate.triginput = 'b';    // External Button snap
			adjstate.trigmode = 115;
			break;
		case 1:
		case 3:
			adjstate.triginput = '+';    // Rising edge exsync
			adjstate.trigmode = 115;
			break;
		case 2:
		case 0x12:
			adjstate.triginput = 110;    // Continuous Exsync snap
			adjstate.trigmode = 99;
			break;
		case 0x11:
		case 0x13:
			adjstate.triginput = '-';    // Falling edge exsync
			adjstate.trigmode = 115;
			break;
		}

	super.formatToCameraAndWidgets(state,kpxvidstate);
	}

void cameraToFormatAndWidgets(
		CameraState state,
		Kpxvidstate kpxvidstate
		)
	{
	SiliconVideo1281State svcamstate =
		(SiliconVideo1281State) state;

	// The clock is written as a ratio over 1000: 40.0 becomes 40000/1000 and 33.3335 rounds to
	// 33334/1000.
	int pixelclkfreqN = IntX.round(svcamstate.pixelClkFreq * 1000);
	int pixelclkfreqD = 1000;

	// Live capture is aborted before a changed pixel clock is written into either the "is" or the
	// "as" ratio.
	if	(	(	kpxvidstate.vidformat.is.pixelclkfreq[0] != pixelclkfreqN
			||	kpxvidstate.vidformat.is.pixelclkfreq[1] != pixelclkfreqD
			||	kpxvidstate.vidformat.as.pixelclkfreq[0] != pixelclkfreqN
			||	kpxvidstate.vidformat.as.pixelclkfreq[1] != pixelclkfreqD
			)
		&&	this.imagevorker != null
		)
		{
		ImageVorkerVideoControl imagevorkervideocontrol =
			this.imagevorker.getVideoControl();

		if	(imagevorkervideocontrol != null)
	
			imagevorkervideocontrol.goAbortLive(false);
		}

	kpxvidstate.vidformat.is.pixelclkfreq[0] = pixelclkfreqN;
	kpxvidstate.vidformat.is.pixelclkfreq[1] = pixelclkfreqD;

	kpxvidstate.vidformat.as.pixelclkfreq[0] = pixelclkfreqN;
	kpxvidstate.vidformat.as.pixelclkfreq[1] = pixelclkfreqD;

	kpxvidstate.vidformat.yviddim[1] = svcamstate.aoiHeight;
	kpxvidstate.vidformat.xviddim[1] = svcamstate.aoiWidth;

	// Outside Single Shot/Controlled mode the grabber does not trigger: mode becomes Single Shot,
	// input None, and PRINC bits 0x01, 0x02 and 0x20 are cleared.
	if	(svcamstate.videomode != IntX.CC(115,120)
	)
		{
		adjstate.trigmode = 115;
		adjstate.triginput = 110;

		kpxvidstate.xcdxxformat.PRINC &= ~0x23;
		}

	// readout is the control panel's rolling maximum exposure divided by 1e6, and maxframerate its
	// inverse: 20000 gives 0.02 and 50. Both must be set before prinExsyncCalc, which uses readout
	// as the lower bound of the prin count.
	adjstate.readout = SiliconVideo1281Control.infoMaxExposureRolling(svcamstate)/1e6;
	adjstate.maxframerate = 1.0/adjstate.readout;

	// exposure is copied first because prinExsyncCalc derives the exsync count from it; setexp
	// recomputes framerate from the existing counters before they are rebuilt.
	adjstate.exposure = svcamstate.exposure;
	setexp(state,kpxvidstate);

	prinExsyncCalc(state,kpxvidstate);

	framemode(kpxvidstate);
	// Saved in the format so formatToCameraAndWidgets can restore the camera mode.
	kpxvidstate.vidformat.fgcamdope[0] = svcamstate.videomode;

	super.cameraToFormatAndWidgets(state,kpxvidstate);
	}

void widgetsToCameraAndFormat(
		CameraState state,
		Kpxvidstate kpxvidstate,
		Object who)
	{
	SiliconVideo1281State svcamstate =
		(SiliconVideo1281State) state;

	// Changing either model list loads the default state for the mono or color submodel into a
	// scratch Kpxvidstate, then copies its Bayer parameters, color space, data format and offsets
	// into the live format; bayeralg follows the new Bayer argument.
	if	(	(	who == lst_cameramodel1
			||	who == lst_cameramodel2
			)
		&&	this.pxlib != null
		)
		{
		try
		{
		Kpxvidstate kpxvidstatex =
			new Kpxvidstate();

		Kpxdevinfo deviceinfo = new Kpxdevinfo();
		deviceinfo.model = this.model;

		if	(adjstate.cameraAndPixelFormat == 1)
			{	// Monochrome
			svcamstate.isColor = false;
			deviceinfo.submodel = monoModelOf(this.submodel);
			}
		else
		if	(adjstate.cameraAndPixelFormat == 67)
			{	// Color
			svcamstate.isColor = true;
			deviceinfo.submodel = colorModelOf(this.submodel);
			}

		pxlib.initStateCopy
			(0,0,kpxvidstatex,deviceinfo,"default", 31232);

		kpxvidstate.vidimage.bp =
			kpxvidstatex.vidimage.bp;

		captadjparms.bayeralg =
			kpxvidstate.vidimage.bp.arg[0];

		kpxvidstate.vidimage.cs =
			kpxvidstatex.vidimage.cs;

		kpxvidstate.vidformat.dat =
			kpxvidstatex.vidformat.dat;
		kpxvidstate.vidformat.xvidoffset =
			kpxvidstatex.vidformat.xvidoffset;
		kpxvidstate.vidformat.yvidoffset =
			kpxvidstatex.vidformat.yvidoffset;
		}
		catch (JpxerrnoException ex)
			{
			ErrLog.post(this,ex);
			}
		}

	// PRINC is rebuilt from nothing: cleared, given 0x800, then trigger bits here and counter bits
	// in prinExsyncCalc; prin is cleared too.
	kpxvidstate.xcdxxformat.PRINC &= 0;
	kpxvidstate.xcdxxformat.prin = 0;
	kpxvidstate.xcdxxformat.PRINC |= 0x800;

	// Single Shot with input None is not kept: if the user just picked None the mode becomes
	// Continuous, otherwise, for example after switching the mode to Single Shot, the input
	// becomes Snap Button.
	if	(	adjstate.trigmode == 115
		&&	adjstate.triginput == 110
		)	{
			if	(	who == lst_triginput
				)
				adjstate.trigmode = 99;
				else
				adjstate.triginput = 'b';
			}

	if	(	adjstate.trigmode == 99
		)
		kpxvidstate.xcdxxformat.PRINC |= 2;

	// Picking any input but None forces Single Shot, and picking Continuous forces input None, so
	// the pair stays one that formatToCameraAndWidgets can read back.
	if	(	who == lst_triginput
		&&	this.pxlib != null
		)
		{
		if	(	adjstate.triginput != 110
			)
			adjstate.trigmode = 115;
		}

	if	(	who == dox_trigmode
		&&	this.pxlib != null
		)
		{
		if	(	adjstate.trigmode == 99
			)
			adjstate.triginput = 110;
		}
	

	// Snap Button clears bits 0x01 and 0x02, None clears only 0x01 and keeps the 0x02 set for
	// Continuous, and either edge sets both, with 0x10 choosing falling over rising.
	switch (adjstate.triginput)
		{
		case 110:    // Nothing.  No exsync required.
			kpxvidstate.xcdxxformat.PRINC &= ~1;
			break;
		case 'b':    // External Button snap
			kpxvidstate.xcdxxformat.PRINC &= ~1;
			kpxvidstate.xcdxxformat.PRINC &= ~2;
			break;
		case '+':    // Rising edge exsync
			kpxvidstate.xcdxxformat.PRINC |= 2;
			kpxvidstate.xcdxxformat.PRINC |= 1;
			kpxvidstate.xcdxxformat.PRINC &= ~0x10;
			break;
		case '-':    // Falling edge exsync
			kpxvidstate.xcdxxformat.PRINC |= 2;
			kpxvidstate.xcdxxformat.PRINC |= 1;
			kpxvidstate.xcdxxformat.PRINC |= 0x10;
			break;
		default:
			break;
		}


	// Counters are computed after the trigger bits are final, and framemode then reads those bits.
	prinExsyncCalc(state,kpxvidstate);

	framemode(kpxvidstate);

	super.widgetsToCameraAndFormat(state,kpxvidstate,who);
	}

// Rebuilds the exsync and prin counts and their shared multiplier from exposure, linetime, readout
// and the requested frame rate, then writes the achieved rate to adjstate.framerate and the
// format. In modes other than Single Shot/Controlled both counts are written as 1 with no
// multiplier or line double.
protected void prinExsyncCalc(
		CameraState state,
		Kpxvidstate kpxvidstate
		)
	{
	SiliconVideo1281State svcamstate =
		(SiliconVideo1281State) state;

	// Clear out prin/exsync/expM and framemode.
	kpxvidstate.xcdxxformat.PRINC &= ~0x380;
	kpxvidstate.xcdxxformat.prin &= ~0xFFFF;
	kpxvidstate.xcdxxformat.EXSYNC &= ~0;
	kpxvidstate.xcdxxformat.exsync &= ~0xFFFF;

	// Strategy: maximum value of exsync/prin counters should:
	// exsyncT = (max{2*Tline,Tmax_exposure})/t_pixci, should not exceed 2^16(=65536)
	// prinT= ({1/FR-t_exsync}&{tRO})/t_pixci, should not exceed 2^16(=65536)
	// The default line double and exsync/prin multiplier should be off and 0.

	double exsync_timeunit = 1;
	double prin_timeunit = 1;

  int expM = 0;
  int expLD = 0;

	// Set the exsync counter.
	if	(svcamstate.videomode == IntX.CC(115,120))
	{
	//Calculate the default step size for pixci time step.
	if (svcamstate.pixelClkFreq != 0)
		{
  		// pixcistep is one grabber clock period: a pixelClkFreq of 40 gives 2.5e-8; with a zero
  		// clock the previous step is kept.
  		adjstate.pixcistep = 1/(svcamstate.pixelClkFreq * 1e6);
		}

	//With a maximum exposure time calculate the maximum allowable timerate
	//in pixci unital time steps
	double maxallowtime = 2 *(adjstate.linetime);
	// The exsync period is the longer of two line times and exposure/1000, then converted to a
	// count of pixcistep periods.
	maxallowtime = Math.max(maxallowtime,adjstate.exposure/1000.0);
	double maxexsyncT = maxallowtime/adjstate.pixcistep;

	//Calculate the exsync_timeunit in 'steps'
	exsync_timeunit = maxexsyncT;

	//With a few calculations set the prin counter time.
	double requiredframerate = adjstate.framerate;
	// prin fills the rest of the frame period but never drops below the readout time. With
	// pixcistep 2.5e-8, exposure 10 (400000 exsync steps), framerate 10 and readout 0.02, prin is
	// 4000000 − 400000 = 3600000, above the 800000 minimum, and the achieved rate stays 10.
	double maxprinT = 1/(adjstate.pixcistep * requiredframerate) - exsync_timeunit;
	double minprinT = adjstate.readout /adjstate.pixcistep;
	prin_timeunit = Math.max(maxprinT, minprinT);

	//Recalculate the actual frame rate given the prinT.
	adjstate.framerate = 1/((prin_timeunit+exsync_timeunit)*adjstate.pixcistep);

		// Calculate the line double and multiplers.
			boolean lineDoublerequired = ((int)exsync_timeunit > 0xFFFF) |
									   ((int)prin_timeunit > 0xFFFF);

			// Counts hold 16 bits, so values over 0xFFFF are halved once with the line double
			// flag, then halved further while counting expM. Continuing the example, 400000 and
			// 3600000 become 200000 and 1800000, then five more halvings give 6250 and 56250 with
			// expM 5.
			if	(lineDoublerequired)
			{
			expLD = 1;
			exsync_timeunit = exsync_timeunit/2 ;
			prin_timeunit = prin_timeunit/2;
			}

			for (int currentexpM = 0; currentexpM < 7; ++currentexpM)
				{
				if	(	(int)exsync_timeunit > 0xFFFF
					|	(int)prin_timeunit > 0xFFFF
					)
					{
					exsync_timeunit /=2;
					prin_timeunit /= 2;
					expM++;
					}
				else	break;
				}

			// The loop halves at most seven times, leaving expM at most 7, the most the 3-bit
			// field can hold. If that is not enough, both counters are pinned to 0xFFFF.
			if	(expM >= 7)
			{
			expM = 7;
			// Do the best we can.
			exsync_timeunit = Math.min(exsync_timeunit, 0xFFFF);
			prin_timeunit = Math.min(prin_timeunit, 0xFFFF);
			}
		}

	// Counts below 1, including the fixed 1 used outside Single Shot/Controlled mode, are raised
	// to 1.
	double t_prin = Math.max(prin_timeunit, 1);
	double t_exsync = Math.max(exsync_timeunit, 1);

	// Set the prin and exsync counters.
	kpxvidstate.xcdxxformat.exsync = (short) IntX.round(t_exsync);
	kpxvidstate.xcdxxformat.prin = (short) IntX.round(t_prin);

	// Set the exsync counter and prin counter multiplier.
	kpxvidstate.xcdxxformat.PRINC |= (expM << 7);
	// Set the line double flag.
	kpxvidstate.xcdxxformat.PRINC |= (expLD << 6);

	// For a Snap Button single shot the prin count is 1 and the reported rate is maxframerate.
	if	(	svcamstate.videomode == IntX.CC(115,120)
		&&	adjstate.trigmode == 115		// Single Shot
		&&	adjstate.triginput == 98		// Snap Button
		)
		{
		adjstate.framerate = adjstate.maxframerate;
		kpxvidstate.xcdxxformat.prin = 1;
		}

	/* Set the acquisition frame rate */
		kpxvidstate.vidformat.is.framerate =
		IntX.doubleToRatio(adjstate.framerate, 1073741824,0);
	}

// Inverse of prinExsyncCalc: in Single Shot/Controlled mode it turns the stored counts back into a
// frame rate, scaling each by pixcistep and 2^prinM, doubled again for line double. The example's
// 6250 and 56250 with prinM 5 and line double give (6250 + 56250) · 2.5e-8 · 64 = 0.1, so 10
// frames per second.
private void setexp(
		CameraState state,
		Kpxvidstate kpxvidstate
		)
	{
	SiliconVideo1281State svcamstate =
		(SiliconVideo1281State) state;

	if	(svcamstate.videomode == IntX.CC(115,120)
		)
	{
	//Calculate the default step size for pixci time step.
	if (svcamstate.pixelClkFreq != 0)
		{
  		adjstate.pixcistep = 1/(svcamstate.pixelClkFreq * 1e6);
		}

  	int exsyncT = (kpxvidstate.xcdxxformat.exsync & 0xFFFF);
  	int prinT = (kpxvidstate.xcdxxformat.prin & 0xFFFF);
  	int prinM = (kpxvidstate.xcdxxformat.PRINC & 0x0380) >> 7;
  	int expLD = (kpxvidstate.xcdxxformat.PRINC & 0x0040) >> 6;

	double exsync_timeunit = exsyncT * adjstate.pixcistep*java.lang.Math.pow(2,prinM);
	double prin_timeunit = prinT * adjstate.pixcistep*java.lang.Math.pow(2,prinM);

	if (expLD == 1)
		{
		exsync_timeunit = exsyncT * adjstate.pixcistep*java.lang.Math.pow(2,prinM+1);
		prin_timeunit = prinT * adjstate.pixcistep*java.lang.Math.pow(2,prinM+1);
		}

	adjstate.framerate = 1/(exsync_timeunit + prin_timeunit);
	}
}

// Lowest reachable rate: the current exsync time plus the largest possible prin time, 0xFFFF
// counts times 2^7, or 2^8 with line double. With pixcistep 2.5e-8 and no line double the prin
// part alone is 65535 · 2.5e-8 · 128 ≈ 0.21, so the minimum is at most about 4.77.
private double minframerate(
		CameraState state,
		Kpxvidstate kpxvidstate
		)
	{
	SiliconVideo1281State svcamstate =
		(SiliconVideo1281State) state;

	if (svcamstate.pixelClkFreq != 0)
		{
  		adjstate.pixcistep = 1/(svcamstate.pixelClkFreq * 1e6);
		}

  	int exsyncT = (kpxvidstate.xcdxxformat.exsync & 0xFFFF);
  	int prinM = (kpxvidstate.xcdxxformat.PRINC & 0x0380) >> 7;
  	int expLD = (kpxvidstate.xcdxxformat.PRINC & 0x0040) >> 6;

	double exsync_timeunit = exsyncT * adjstate.pixcistep *java.lang.Math.pow(2,prinM);
	double prin_timeunit = ((java.lang.Math.pow(2,16)-1) * adjstate.pixcistep)*java.lang.Math.pow(2,7);


	if (expLD == 1)
		{
		exsync_timeunit = exsyncT * adjstate.pixcistep*java.lang.Math.pow(2,prinM+1);
		prin_timeunit = ((java.lang.Math.pow(2,16)-1) * adjstate.pixcistep)*java.lang.Math.pow(2,8);
		}

	return 1/(exsync_timeunit + prin_timeunit);
	}

// Sets fieldperiodicity from PRINC bits 0x01 and 0x02, the trigger mode and the camera mode held
// in the panel's own camstate field. In Single Shot/Controlled mode an edge input gives 8 with
// Continuous and 2 with Single Shot, bit 0x02 alone gives 1, and neither bit gives 4; every other
// camera mode gives 1.
private void framemode(Kpxvidstate kpxvidstate)
	{
	final SiliconVideo1281State
		svcamstate = (SiliconVideo1281State) camstate;

	if	(	(kpxvidstate.xcdxxformat.PRINC & 1) == 1
		&&	adjstate.trigmode == 99
		&&	svcamstate.videomode == IntX.CC(115,120)
		)
		{
		kpxvidstate.vidformat.is.fieldperiodicity = 8;
		}
	else
	if	(	(kpxvidstate.xcdxxformat.PRINC & 1) == 1
		&&	adjstate.trigmode == 115
		&&	svcamstate.videomode == IntX.CC(115,120)
		)
		{
		kpxvidstate.vidformat.is.fieldperiodicity = 2;
		}
	else
	if	(	(kpxvidstate.xcdxxformat.PRINC & 3) == 2
		&&	svcamstate.videomode == IntX.CC(115,120)
		)
		{
		kpxvidstate.vidformat.is.fieldperiodicity = 1;
		}
	else
	if	(	(kpxvidstate.xcdxxformat.PRINC & 3) == 0
		&&	svcamstate.videomode == IntX.CC(115,120)
		)
		{
		kpxvidstate.vidformat.is.fieldperiodicity = 4;
		}

		if	(	svcamstate.videomode != IntX.CC(115,120)
			)
			{
				kpxvidstate.vidformat.is.fieldperiodicity = 1;
			}

	}

/**
 * Set the camera AOI and the video format from the selected window;
 * without a window the full camera resolution is used.
 */
	protected void aoiToWidgetsAndCameraAndFormat(
		CameraState state,
		Kpxvidstate kpxvidstate,
		Jpxywindow maxclip,
		Jpxywindow currclip,
		Jpxywindow cropbias
		)
	{
	// Without a clip the AOI becomes the full maximum. With one, the crop's position and size are
	// snapped down to multiples of the least common multiple of the camera's AOI step and the
	// format's data dimension entry, with the size at least one step. Step 8 and entry 3 give 24,
	// so a crop at x 100 with width 50 becomes left 96 and width 48.
	SiliconVideo1281State svcamstate =
		(SiliconVideo1281State) state;

	SiliconVideo1281State minstate =
		pan_camctrl.getMinState(svcamstate);

	SiliconVideo1281State maxstate =
		pan_camctrl.getMaxState(svcamstate);

	SiliconVideo1281State atomstate =
		pan_camctrl.getAtomState(svcamstate);

	if	(	maxclip == null
		)
		{
		svcamstate.aoiLeft = 0;
		svcamstate.aoiTop = 0;
		svcamstate.aoiWidth = maxstate.aoiWidth;
		svcamstate.aoiHeight = maxstate.aoiHeight;
		}
	else
		{
		int minx =
			IntX.lcm(atomstate.aoiWidth,Math.max(1,kpxvidstate.vidformat.xdatdim[3]));
		int miny =
			IntX.lcm(atomstate.aoiHeight,Math.max(1,kpxvidstate.vidformat.ydatdim[3]));

		svcamstate.aoiLeft =
			minx * (cropbias.nwx/minx);
		svcamstate.aoiTop =
			miny * (cropbias.nwy/miny);
		svcamstate.aoiWidth =
			Math.max(minx,minx * (cropbias.xdim()/minx));
		svcamstate.aoiHeight =
			Math.max(miny,miny * (cropbias.ydim()/miny));
		svcamstate.aoiLeftCenter = 0;
		svcamstate.aoiTopCenter = 0;
		}

	kpxvidstate.vidres.x.setmaxdatsamples = 3;
	kpxvidstate.vidres.x.setmaxvidsamples = 3;
	kpxvidstate.vidres.y.setmaxdatsamples = 3;
	kpxvidstate.vidres.y.setmaxvidsamples = 3;

	kpxvidstate.vidformat.yviddim[1] = svcamstate.aoiHeight;
	kpxvidstate.vidformat.xviddim[1] = svcamstate.aoiWidth;

	pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, svcamstate);

	}

protected boolean isCaptureSubEnabled(
		CameraState state,
		Kpxvidstate kpxvidstate
		)
	{
	SiliconVideo1281State svcamstate =
		(SiliconVideo1281State) state;

	SiliconVideo1281State maxstate =
		pan_camctrl.getMaxState(svcamstate);

		// True only when the AOI is the camera's full maximum size.
		if	(	svcamstate.aoiWidth == maxstate.aoiWidth
				&&	svcamstate.aoiHeight == maxstate.aoiHeight
				)
				return true;
				else
				return false;
	}

protected boolean isCaptureAllEnabled(
		CameraState state,
		Kpxvidstate kpxvidstate
		)
	{
	SiliconVideo1281State svcamstate =
		(SiliconVideo1281State) state;

	SiliconVideo1281State maxstate =
		pan_camctrl.getMaxState(svcamstate);

	// True when the capture resolution equals the video dims while the AOI is smaller than the
	// maximum.
	if	(	kpxvidstate.vidres.x.vidsamples == kpxvidstate.vidformat.xviddim[1]
		&&	kpxvidstate.vidres.y.vidsamples == kpxvidstate.vidformat.yviddim[1]
		&& !(svcamstate.aoiWidth == maxstate.aoiWidth
			&&	svcamstate.aoiHeight == maxstate.aoiHeight)
		)
		return true;
		else
		return false;
	}

// Appends the camera control panel's upload stream after the first cntlcntinit bytes of control
// data, recording its length in cntlcntadj; with 10 initial bytes and a 20-byte stream the new
// array holds 30 bytes and the stream starts at offset 10. Timeout and retries are raised to at
// least what the camera needs.
protected void exportCameraToFormat(
		CameraState state,
		Kpxvidstate kpxvidstate
		)
	{
	if	(pan_camctrl == null)
		return;

	try
		{
		// Append the camera's upload stream after the initial control data.

		int cntlcntinit = kpxvidstate.camcntl.cntlcntinit;
		byte[] camerastream =
		pan_camctrl.getUploadDataStream();
		byte[] additionalstream =
		new byte[cntlcntinit + camerastream.length];
		System.arraycopy(
				kpxvidstate.camcntl.cntldata8,0,
				additionalstream,0,cntlcntinit);
		System.arraycopy(
				camerastream,0,
				additionalstream,cntlcntinit,camerastream.length);
		kpxvidstate.camcntl.cntldata8 =
		additionalstream;

		kpxvidstate.camcntl.cntlcntadj = camerastream.length;

		kpxvidstate.camcntl.cntlrcvtout =
			Math.max(kpxvidstate.camcntl.cntlrcvtout,pan_camctrl.getUploadDataTimeout());

		kpxvidstate.camcntl.cntlretries =
			Math.max(kpxvidstate.camcntl.cntlretries,pan_camctrl.getUploadDataRetries()+1);
		}
	catch (SerialControlException ex)
		{
		ErrLog.post(this, ex);
		}
	}

// Reverse of exportCameraToFormat: in control mode 2 with a nonzero cntlcntadj, the bytes after
// cntlcntinit are cut out and sent to the camera control panel; otherwise nothing is sent.
void downloadFormatToCamera(
		CameraState camstate,
		Kpxcamcntl kpxcamcntl
		)
	{
	if	(pan_camctrl == null)
		return;

	if	(	kpxcamcntl.cntlmode == 2
		&&	kpxcamcntl.cntlcntadj != 0
		)
		{
		try
			{
			byte[] cameradata =
				new byte[kpxcamcntl.cntlcntadj];
			System.arraycopy(
				kpxcamcntl.cntldata8,kpxcamcntl.cntlcntinit,
				cameradata,0,cameradata.length);
			pan_camctrl.setUploadDataStream(cameradata);
			}
		catch (SerialControlException ex)
			{
			ErrLog.post(this, ex);
			return;
			}
		return;
		}
	}

//
// Returns the camera name for the specified submodel number.
//

private String cameraName(int submodel)
	{
	// Any submodel other than these four yields an empty name.
	switch (submodel)
		{
		case 7681:
			return "VCA1281";
		case 7682:
			return "VCA1281C";
		case 32777:
			return "SV1281";
		case 32778:
			return "SV1281C";
		default:
			return "";
		}
	}

//
// Returns true if the specified submodel number is for an
// SV1281 or SV1281C,
// false if not.
//

private boolean isSV(int submodel)
	{
	// Unknown submodels count as non-SV, so they get the non-SV widgets and no AGC tab.
	switch (submodel)
		{
		case 7681:
			return false;
		case 7682:
			return false;
		case 32777:
			return true;
		case 32778:
			return true;
		default:
			return false;
		}
	}

//
// Returns the monochrome submodel number of the specified submodel number.
//

private int monoModelOf(int submodel)
	{
	// Color submodels map to their mono partner and mono ones to themselves; any other submodel
	// throws IllegalArgumentException.
	switch (submodel)
		{
		case 7681:
			return 7681;
		case 7682:
			return 7681;
		case 32777:
			return 32777;
		case 32778:
			return 32777;
		default:
			throw new IllegalArgumentException();
		}
	}

//
// Returns the color submodel number of the specified submodel number.
//

private int colorModelOf(int submodel)
	{
	// Mono submodels map to their color partner and color ones to themselves; any other submodel
	// throws IllegalArgumentException.
	switch (submodel)
		{
		case 7681:
			return 7682;
		case 7682:
			return 7682;
		case 32777:
			return 32778;
		case 32778:
			return 32778;
		default:
			throw new IllegalArgumentException();
		}
	}

public void muiAction(Object source,Object what,Object extra)
	{
	// Respond to changes to the Mode input.

	if	(source == lst_videomode)
	{
	// Mode changes are handled by the camera control panel's own list, then the method returns
	// before getMuiInput, since the mode lives in the camera state and not in adjstate.
	pan_camctrl.lst_videomode.updateVar(
			lst_videomode.getTheVar().get()
			);
	pan_camctrl.muiAction(pan_camctrl.lst_videomode,null,null);
	return;
	}

	// Respond to button clicks

	if	(	source.equals(btn_std)
			&&	what instanceof Integer
			)
	switch (((Integer) what).intValue())
		{
		// The help page is opened relative to the main frame from the application's help path.
		case 512:
		JEditorX.browseHTML(this,
			XXAP.theMainFrameApparent,
			XXAP.getHelpPath("sv1281hint.htm")
			);
		return;
		default:
		break;
		}

	// Respond to the camera reset action.

	if	(	what instanceof String
		&&	((String) what).equals("Camera Reset")
		)
		{
		// Resets the camera by pulsing exsync through three defineState and setVideoAdjust rounds
		// on the unit's state: raise EXSYNC bit 4 with PRINC bit 0x02 set, lower bit 4, then
		// restore the saved PRINC. Each round must be applied before the next is defined, or the
		// camera would not see the level change.
		if	(this.imageobj != null)
			{
			try
				{
				Kpxvidstate kpxvidstate =
					new Kpxvidstate();
				pxlib.getState(
					0,
					31232 + this.imageobj.getDefineState(),
					kpxvidstate
					);

				// PRINC is saved so the final round restores it; all other fields stay as read.
				short princ_old = kpxvidstate.xcdxxformat.PRINC;

				// Reset the camera by setting the exsync signal high.
				kpxvidstate.xcdxxformat.PRINC |= 2;
				kpxvidstate.xcdxxformat.EXSYNC |= 4;
				pxlib.defineState(
						0,
						31232 + this.imageobj.getDefineState(),
						kpxvidstate
						);
				pxlib.setVideoAdjust(
					this.imageobj.getVideoControlMap(),
					0,
					31232 + this.imageobj.getDefineState(),
					null
					);

				// Set exsync signal back to low level (default).
				kpxvidstate.xcdxxformat.EXSYNC &= ~4;
				pxlib.defineState(
						0,
						31232 + this.imageobj.getDefineState(),
						kpxvidstate
						);
				pxlib.setVideoAdjust(
					this.imageobj.getVideoControlMap(),
					0,
					31232 + this.imageobj.getDefineState(),
					null
					);

				// Restore original PRINC.
				kpxvidstate.xcdxxformat.PRINC = princ_old;
				pxlib.defineState(
						0,
						31232 + this.imageobj.getDefineState(),
						kpxvidstate
						);
				pxlib.setVideoAdjust(
					this.imageobj.getVideoControlMap(),
					0,
					31232 + this.imageobj.getDefineState(),
					null
					);
				}
			catch (JpxerrnoException ex)
				{
				ErrLog.post(this,ex);
				}
			}
		return;
		}

	// Only input widgets refresh adjstate before the shared handler muiAction1 runs.
	if	(source instanceof MuiInput)
		getMuiInput(source);

	super.muiAction1(source,what);
	return;
	}

// White balance panel whose preset settings come from enumModeParms; the constructor always adds
// options bit 0x1000.
class WhiteBalance2Panel
		extends PIXCIDXXWhiteBalance3Panel
	{
	public WhiteBalance2Panel(
			CameraControlPanel capcntlpan,
			Kpxlib pxlib,
			VideoImageObj imageobj,
			ImageVorkerVideo imagevorker,
			PIXCIDXXWhiteBalanceParms parms,
			int options
			)
		{
		super(capcntlpan,pxlib,imageobj,imagevorker,parms,options | 0x1000);
		}

	/**
	@return name of standard filter to be provided in filter
		selection non-advanced mode. */
	protected String nameOfStdFilter()
		{
		return "Sunex IRC30";
		}

	protected boolean enumModeParms(
			int mode,
			PIXCIDXXWhiteBalanceParms.WBC wbc
			)	{
		// Fills wbc for preset index mode and returns false when indexToTriplet gives -1. The
		// triplet packs camera type, color temperature and filter into bytes 2, 1 and 0: 0x010203
		// gives type 1, temperature 2 and filter 3.
		if	(indexToTriplet(mode) == -1)
				return false;
			int camtype = (indexToTriplet(mode) >> 16) & 0xFF;
			int colortemp = (indexToTriplet(mode) >> 8) & 0xFF;
			int filter = (indexToTriplet(mode) >> 0) & 0xFF;

			wbc.vidimage = new Kpxvidimage();

			// The Bayer argument is chosen by filter index only when options bit 0x200 is clear; a
			// filter above 4 leaves it as the new Kpxvidimage has it.
			if	((options & 0x200) == 0)
		{
		// Bayer pattern selected by the filter index.
		switch (filter)
			{
			case 0:
				wbc.vidimage.bp.arg[0] = 27;
				break;
			case 1:
				wbc.vidimage.bp.arg[0] = 51;
				break;
			case 2:
				wbc.vidimage.bp.arg[0] = 15;
				break;
			case 3:
				wbc.vidimage.bp.arg[0] = 18;
				break;
			case 4:
				wbc.vidimage.bp.arg[0] = 0;
				break;
			}
		}

		wbc.vidimage.cs.mode = 0;

		// Each odd case sets cs.mode to 1 and falls through into the even case below, so a pair
		// shares references, targets and matrix and differs only in cs.mode. Any other index turns
		// white balance off with an identity color matrix.
		switch (camtype * _ncqmodes() + colortemp)
			{
			case 3:
				wbc.vidimage.cs.mode = 1;
			case 2:
				{
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 3;

				wbc.vidimage.wb.brightreference[0][0] = 3329;
				wbc.vidimage.wb.brightreference[0][1] = 4576;
				wbc.vidimage.wb.brightreference[0][2] = 3528;

				wbc.vidimage.wb.brighttarget[0][0] = 4114;
				wbc.vidimage.wb.brighttarget[0][1] = 4082;
				wbc.vidimage.wb.brighttarget[0][2] = 4018;

				wbc.vidimage.wb.darkreference[0][0] = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.ccintorgb[1][1] = 1.1060998468714043;
				wbc.ccintorgb[1][2] = -0.04641270510516778;
				wbc.ccintorgb[1][3] = -0.06406000840919726;
				wbc.ccintorgb[1][4] = 0.0;

				wbc.ccintorgb[2][1] = -0.2772886948134998;
				wbc.ccintorgb[2][2] = 1.455961701915986;
				wbc.ccintorgb[2][3] = -0.1906212913439266;
				wbc.ccintorgb[2][4] = 0.0;

				wbc.ccintorgb[3][1] = 0.26825730070018855;
				wbc.ccintorgb[3][2] = -1.0092628416370892;
				wbc.ccintorgb[3][3] = 1.8139979718320345;
				wbc.ccintorgb[3][4] = 0.0;

				wbc.saturation = 100;
				}
				break;

			case 5:
				wbc.vidimage.cs.mode = 1;
			case 4:
				{
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 3;

				wbc.vidimage.wb.brightreference[0][0] = 3188;
				wbc.vidimage.wb.brightreference[0][1] = 4784;
				wbc.vidimage.wb.brightreference[0][2] = 2714;

				wbc.vidimage.wb.brighttarget[0][0] = 4100;
				wbc.vidimage.wb.brighttarget[0][1] = 4068;
				wbc.vidimage.wb.brighttarget[0][2] = 4004;

				wbc.vidimage.wb.darkreference[0][0] = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.ccintorgb[1][1] = 1.1761287156902103;
				wbc.ccintorgb[1][2] = -0.36492252318271184;
				wbc.ccintorgb[1][3] = 0.19869021157226496;
				wbc.ccintorgb[1][4] = 0.0;

				wbc.ccintorgb[2][1] = -0.23446881553036594;
				wbc.ccintorgb[2][2] = 1.0435756765961532;
				wbc.ccintorgb[2][3] = 0.16618060095716622;
				wbc.ccintorgb[2][4] = 0.0;

				wbc.ccintorgb[3][1] = 0.3335748518327918;
				wbc.ccintorgb[3][2] = -0.9514332579279944;
				wbc.ccintorgb[3][3] = 1.7191498755323038;
				wbc.ccintorgb[3][4] = 0.0;

				wbc.saturation = 100;
				}
				break;

			case 7:
				wbc.vidimage.cs.mode = 1;
			case 6:
				{
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 3;

				wbc.vidimage.wb.brightreference[0][0] = 4297;
				wbc.vidimage.wb.brightreference[0][1] = 4390;
				wbc.vidimage.wb.brightreference[0][2] = 2481;

				wbc.vidimage.wb.brighttarget[0][0] = 4118;
				wbc.vidimage.wb.brighttarget[0][1] = 4150;
				wbc.vidimage.wb.brighttarget[0][2] = 4214;

				wbc.vidimage.wb.darkreference[0][0] = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.ccintorgb[1][1] = 0.823264685868833;
				wbc.ccintorgb[1][2] = 0.19470925981768364;
				wbc.ccintorgb[1][3] = -0.05685552855753247;
				wbc.ccintorgb[1][4] = 0.0;

				wbc.ccintorgb[2][1] = -0.40997173265950193;
				wbc.ccintorgb[2][2] = 1.452760221232213;
				wbc.ccintorgb[2][3] = -0.03895845599115298;
				wbc.ccintorgb[2][4] = 0.0;

				wbc.ccintorgb[3][1] = 0.3757964283410053;
				wbc.ccintorgb[3][2] = -1.5622134020992464;
				wbc.ccintorgb[3][3] = 2.2686747271059935;
				wbc.ccintorgb[3][4] = 0.0;

				wbc.saturation = 100;
				}
				break;

			default:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;

				wbc.vidimage.wb.mode = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;

				wbc.saturation = 100;

				setIdentity(wbc.ccintorgb);
				break;
			}

		// The correction matrix is mirrored into csintorgb only when white balance is active.
		if	(wbc.vidimage.wb.mode != 0)
			LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

		// Only [0][0] of gamma and dark reference is set above, so this loop spreads it over all
		// three channels of rows 0 and 1, and copies each channel's bright target and reference
		// from row 0 into row 1.
		for (int i = 0; i < 2; i++)
		{
			wbc.vidimage.wb.gamma[i][0] =
			wbc.vidimage.wb.gamma[i][1] =
			wbc.vidimage.wb.gamma[i][2] =
			wbc.vidimage.wb.gamma[0][0];

			wbc.vidimage.wb.darkreference[i][0] =
			wbc.vidimage.wb.darkreference[i][1] =
			wbc.vidimage.wb.darkreference[i][2] =
			wbc.vidimage.wb.darkreference[0][0];

			wbc.vidimage.wb.brighttarget[i][0] =
			wbc.vidimage.wb.brighttarget[0][0];

			wbc.vidimage.wb.brighttarget[i][1] =
			wbc.vidimage.wb.brighttarget[0][1];

			wbc.vidimage.wb.brighttarget[i][2] =
			wbc.vidimage.wb.brighttarget[0][2];

			wbc.vidimage.wb.brightreference[i][0] =
			wbc.vidimage.wb.brightreference[0][0];

			wbc.vidimage.wb.brightreference[i][1] =
			wbc.vidimage.wb.brightreference[0][1];

			wbc.vidimage.wb.brightreference[i][2] =
			wbc.vidimage.wb.brightreference[0][2];
		}

			return true;
		}
	}

/**
 * Auto gain and exposure control panel for the SV1281 cameras.
 */
class AGCPanel
		extends PIXCIDXXAGCPanel
{

protected PIXCIDXXSV1281Adjust adjust;
protected SiliconVideo1281State cam_state;
protected SiliconVideo1281Control cam_ctrl;
protected PIXCIDXXSV1281AGCParms parms;
protected SerialControlParms i2cparms;

protected MuiFlip flp_parms;
protected MuiFlip flp_btn;
protected MuiButton btn_advanced;
protected MuiButton btn_standard;

protected MuiNumInput ni_minexp;
protected MuiNumInput ni_maxexp;

protected MuiNumInput ni_mingain;
protected MuiNumInput ni_maxgain;

protected MuiGOnInput gon_control;

/**
 * Set true in the constructor; it decides whether the gain inputs and the gain/exposure switch are
 * laid out.
 */
protected boolean allowGain;

public	AGCPanel(
			PIXCIDXXSV1281Adjust adjust,
			SiliconVideo1281State cam_state,
			SiliconVideo1281Control cam_ctrl,
			PIXCIDXXSV1281AGCParms parms,
			SerialControlParms i2cparms
			)	{
		// Falls back to the kept AGC parameters when none are passed; this.parms then names the
		// superclass's parameter object as the subtype, so both edit one object.
		super(adjust.pxlib,adjust.imageobj,adjust.imagevorker,cam_ctrl,
			(PIXCIDXXSV1281AGCParms) (parms != null ? parms : PIXCIDXXSV1281AGCParms.getKeeperCopy()),
			2
			);

		this.allowGain = true;

		this.adjust = adjust;
		this.cam_state = cam_state;
		this.cam_ctrl = cam_ctrl;
		this.i2cparms = i2cparms;

		this.parms = (PIXCIDXXSV1281AGCParms) super.parms;

		MoiFrases f = new MoiFrases(getClass());

		ni_mingain = new MuiNumInput(
				this,f,
				"Min Gain","AGC Min Gain",
				new RefDblVar(this.parms.mingain),
				new MoiConstraintDbl(0,Float.MAX_VALUE),
				new MoiStrDbl('g',
					1,MuiStyle.intWidth
					),
				new MoiIncDecDbl(1.0),
				6 * MuiStyle.intWidth/8, 1078001696
				);
			ni_maxgain = new MuiNumInput(
				this,f,
				"Max Gain","AGC Max Gain",
				new RefDblVar(this.parms.maxgain),
				new MoiConstraintDbl(0,Float.MAX_VALUE),
				new MoiStrDbl('g',
					1,MuiStyle.intWidth
					),
				new MoiIncDecDbl(1.0),
				6 * MuiStyle.intWidth/8, 1078001696
				);

			ni_maxgain.setTip(f,
					"Maximum value of gain set by AGC when the current image is too dark."
					);
			ni_mingain.setTip(f,
					"Minimum value of gain set by AGC when the current image is too bright."
					);

		ni_minexp = new MuiNumInput(
				this,f,
				"Min Exposure","AGC Min Exposure",
				new RefDblVar(this.parms.minexp),
				new MoiConstraintDblTime(0,Float.MAX_VALUE),
				new MoiStrDblTime('g',
					1,MuiStyle.intWidth,
					7,2,2
					),
				new MoiIncDecDbl(1.0),
				6 * MuiStyle.intWidth/8, 1078001696
				);
			ni_maxexp = new MuiNumInput(
				this,f,
				"Max Exposure","AGC Max Exposure",
				new RefDblVar(this.parms.maxexp),
				new MoiConstraintDblTime(0,Float.MAX_VALUE),
				new MoiStrDblTime('g',
					1,MuiStyle.intWidth,
					7,2,2
					),
				new MoiIncDecDbl(1.0),
				6 * MuiStyle.intWidth/8, 1078001696
				);

			ni_maxexp.setTip(f,
					"Maximum value of exposure set by AGC when the current image is too dark."
					);
			ni_minexp.setTip(f,
					"Minimum value of exposure set by AGC when the current image is too bright."
					);

			// The GAIN and EXPOSURE bits of parms.control choose what run1 may change; both may be
			// on at once.
			gon_control =
					new MuiGOnInput(this,new RefIntVar(
				this.parms.control
						),true,	131120);

			gon_control.addItem(f,"AGC Adjusts Gain","AGC Adjusts Gain",
				this.parms.GAIN,
				this.parms.GAIN,allowGain
				);
			gon_control.addItem(f,"AGC Adjusts Exp.","AGC Adjusts Exposure",
				this.parms.EXPOSURE,
				this.parms.EXPOSURE,true
				);
			gon_control.setTip(f,
				"AGC will operate by adjusting the camera's gain.",
				this.parms.GAIN,
				this.parms.GAIN
				);
			gon_control.setTip(f,
				"AGC will operate by adjusting the camera's exposure.",
				this.parms.EXPOSURE,
				this.parms.EXPOSURE
				);

		// Called after the four number inputs and the switch exist, which this class's getMuiInput
		// reads.
		getMuiInput(null);

		btn_advanced = new MuiButton(
				this,f,"Advanced >>",
				"AGC Advanced",
				MuiStyle.intWidth,64
				);

			btn_standard = new MuiButton(
				this,f,"<< Standard",
				"AGC Standard",
				MuiStyle.intWidth,64
				);

		MuiPanel box_parms1 = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(box_parms1,0,-1,2,1,GridBagConstraints.CENTER,
				lst_statistic);

		AwtX.gridBagAdd(box_parms1,0,-1,2,1,GridBagConstraints.CENTER,
				ni_target);

		AwtX.gridBagAdd(box_parms1,0,-1,2,1,GridBagConstraints.CENTER,
				lst_hysteresis);

		AwtX.gridBagAdd(box_parms1,0,-1,2,1,GridBagConstraints.CENTER,
				lst_aoisample);

			AwtX.gridBagAdd(box_parms1,0,-1,2,1,GridBagConstraints.CENTER,
				ni_accelerator);

			AwtX.gridBagAdd(box_parms1,0,-1,2,1,GridBagConstraints.CENTER,
				ni_updatetime);

			AwtX.gridBagAdd(box_parms1,0,-1,2,1,GridBagConstraints.CENTER,
				ni_updatefield);

		if	(allowGain)
			{
			AwtX.gridBagAdd(box_parms1,0,-1,2,1,GridBagConstraints.CENTER,
				ni_mingain);

			AwtX.gridBagAdd(box_parms1,0,-1,2,1,GridBagConstraints.CENTER,
				ni_maxgain);
			}

			AwtX.gridBagAdd(box_parms1,0,-1,2,1,GridBagConstraints.CENTER,
				ni_minexp);

		AwtX.gridBagAdd(box_parms1,0,-1,2,1,GridBagConstraints.CENTER,
				ni_maxexp);

		AwtX.gridBagAdd(box_parms1,0,-1,2,1,GridBagConstraints.CENTER,
				lst_ignorewhite);

			AwtX.gridBagAdd(box_parms1,0,-1,2,1,GridBagConstraints.CENTER,
				ni_whitetint);

		AwtX.gridBagAdd(box_parms1,1,-1,1,1,GridBagConstraints.CENTER,
				on_showlaststat);

		AwtX.gridBagAdd(box_parms1,0,-1,1,1,GridBagConstraints.CENTER,
				ni_laststat);

		MuiBoxN box_enable = new MuiBoxN(f, "", new GridBagLayout(),
			3473408);

		AwtX.gridBagAdd(box_enable,0,-1,1,1,GridBagConstraints.CENTER,
				on_mode,
				MuiStyle.getScaledVerticalInsets(0,75)
				);

		MuiBoxN box_parms2 = new MuiBoxN(f, "", new GridBagLayout(), 
			3473408);

		AwtX.gridBagAdd(box_parms2,0,-1,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,
				lst_statistic2);

		AwtX.gridBagAdd(box_parms2,0,-1,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,
				ni_target2);

			if	(allowGain)
			AwtX.gridBagAdd(box_parms2,0,-1,1,1,GridBagConstraints.CENTER,
				gon_control,
				MuiStyle.getScaledVerticalInsets(50)
				);

			// The standard view shows the short parameter box with an Advanced button; the
			// advanced view shows the scrolling full list with a Standard button; muiAction swaps
			// both flips together.
			flp_btn = new MuiFlip();
		flp_btn.add("a",btn_advanced);
			flp_btn.add("s",btn_standard);

			flp_parms = new MuiFlip();
		flp_parms.add("s",box_parms2);
			flp_parms.add("a",
				new MuiScrollPanel(box_parms1,
					0,
					3
					)
				);

			swingSetLayout(new BorderLayout());

			swingAdd("North",box_enable);
			swingAdd("Center",flp_parms);
			swingAdd("South",
				new MuiBorderPanel(btn_aoi,null,null,null,flp_btn)
				);

		// Sets enabled states once the inputs exist, then installs the superclass hooks directly,
		// since this class's setHooks does nothing.
		setMuiDisable();

		super.setHooks();

		}
	
	/**
	 * Lets the owning adjust panel's control panel install the superclass hooks later.
	 */
	public void showAndTell()
		{	// Deferred set hooks.
		super.setHooks();
		}


/**
 * Empty, so only the explicit super.setHooks calls in the constructor and showAndTell reach the
 * superclass version.
 */
protected void setHooks()
	{
	}
	
	public void dispose()
		{
		// Parameters are handed back to the keeper so the next AGC panel starts from them.
		PIXCIDXXSV1281AGCParms.setKeeper(parms);
		super.dispose();
		}

	protected void finalize()
        throws Throwable
		{	
		super.finalize();
		}

	public void setMuiDisable()
	{

		// The widgets are null until this constructor creates them, so a call made before that
		// only reaches the superclass.
		if	(ni_mingain != null)
{
		// Gain limits are live only while the GAIN bit is set and exposure limits only while
		// EXPOSURE is set.
		gon_control.setActive(active,0);

		ni_mingain.setActive( active && (parms.control & parms.GAIN) != 0,0);

			ni_maxgain.setActive( active && (parms.control & parms.GAIN) != 0,0);

		ni_minexp.setActive( active && (parms.control & parms.EXPOSURE) != 0,0);

		ni_maxexp.setActive( active && (parms.control & parms.EXPOSURE) != 0,0);
}

		super.setMuiDisable();

	}

protected void getMuiInput(Object who)
{
	// Same null guard as setMuiDisable; the four limits and the control bits are always reread
	// together.
	if	(ni_mingain != null)
{
		parms.mingain = ((RefDbl) ni_mingain.getTheVar()).get();
		parms.maxgain = ((RefDbl) ni_maxgain.getTheVar()).get();
		parms.minexp = ((RefDbl) ni_minexp.getTheVar()).get();
		parms.maxexp = ((RefDbl) ni_maxexp.getTheVar()).get();

		parms.control = gon_control.getTheVar().get();
}
	super.getMuiInput(who);
}

	public void muiAction(Object who, Object what, Object extra)
	{
	// The Advanced and Standard buttons only swap views and return before any input handling.
	if	(who.equals(btn_advanced))
		{
		flp_parms.setFlip("a");
			flp_btn.setFlip("s");
		return;
		}
	if	(	who.equals(btn_standard)
		)
		{
		flp_parms.setFlip("s");
		flp_btn.setFlip("a");
		return;
		}

	// Special case for on/off switch.

	if	(who.equals(on_mode))
	{
	// AGC may be turned on only if the camera's control channel is available.

	if	(	on_mode.getTheVar().get() == 1
		&&	!cam_ctrl.isChannelOpenOrOffline()
		)
		{
		// AGC cannot start without an open or offline control channel; the switch is put back to
		// off after the error is posted.
		ErrLog.postError(this,
			Frase.format(
			mesgNeeds232,
			new Frase(i2cparms.guiLabel())
			));
		on_mode.updateVar(0);
		}
	else
	{
	// Starts or stops the loop, then refreshes which limit inputs are live.
	setOnOff(
		on_mode.getTheVar().get() == 1,
		true
		);

		setMuiDisable();
	}

	return;
	}

		super.muiAction(who,what,null);

		return;
	}

    /**
     * One AGC step; nothing changes while the statistic is within hysteresis of the target.
     * Darkening lowers gain first and touches exposure only when gain moved by less than one gain
     * step; brightening raises exposure first and touches gain only when exposure moved by less
     * than one exposure step. Values are clamped first to the user's limits, then to the camera's
     * min and max states.
     */
    public void run1(
			double statistic,
			double target,
			double hysteresis,
			double accelerator
			)
		{
		if	(Math.abs(target - statistic) > hysteresis)
			{
			SiliconVideo1281State
				mincamstate = cam_ctrl.getMinState(cam_state),
				maxcamstate = cam_ctrl.getMaxState(cam_state),
				atomcamstate = cam_ctrl.getAtomState(cam_state),
				sigmincamstate = cam_state;

			double Gain = cam_state.gain;
			double Exposure = cam_state.exposure;

			double direction =
				(target < statistic) ? -1.0 : 1.0;

			// The step grows with the error. Each threshold passed (1/16, 1/8, 1/4) multiplies it
			// by max(1, 2 * accelerator). With accelerator 1.5 and an error of 0.3, the step
			// is 3 * 3 * 3 = 27.
			if	(Math.abs(target - statistic) > 0.5 * 0.125)
				direction *= Math.max(1.0,2.0 * accelerator);

			if	(Math.abs(target - statistic) > 0.125)
				direction *= Math.max(1.0,2.0 * accelerator);

			if	(Math.abs(target - statistic) > 0.25)
				direction *= Math.max(1.0,2.0 * accelerator);			

			if	(direction < 0.0)
				{	// Darker image

				if	(	(parms.control & parms.GAIN) != 0
					)
					{
					// The gain is stepped down by |direction| steps, truncated to int; a direction
					// of −27 asks for 27 steps.
					SiliconVideo1281State sigcamstate =
						cam_ctrl.getDecState(sigmincamstate,(int) Math.abs(direction));

					double newGain =
						Math.max(parms.mingain,
							Math.min(parms.maxgain,
							sigcamstate.gain
							)
							);

					Gain =
						Math.max(mincamstate.gain,
							Math.min((maxcamstate.gain), newGain)
							);
					}
				if	(Math.abs(Gain - cam_state.gain) < atomcamstate.gain)
					{
					if	(	(parms.control & parms.EXPOSURE) != 0
						)
						{
						// With expMult nonzero exactly one atomic step is taken; otherwise the
						// step is the larger of one atom and 5% of exposure, times |direction|:
						// exposure 10, atom 0.01 and direction −3 give 10 − 0.5 · 3 = 8.5.
						double newExposure =
							cam_state.expMult != 0
							?	(Exposure - (atomcamstate.exposure))
							:	(Exposure - (Math.max((atomcamstate.exposure),
										Exposure * 0.05
										) * -direction
										)
								);

						newExposure =
							Math.max(parms.minexp,
								Math.min(parms.maxexp,
								newExposure
								)
								);

						Exposure =
							Math.max(mincamstate.exposure,
								Math.min((maxcamstate.exposure), newExposure));
						}
					}
				}
			else
				{	// Brighter image
				if	(	(parms.control & parms.EXPOSURE) != 0
					)
					{
					// Mirror of the darkening step: exposure 10, atom 0.01 and direction 9 give 10
					// + 0.5 · 9 = 14.5 before clamping.
					double newExposure =
						cam_state.expMult != 0
						?	(Exposure + (atomcamstate.exposure))
						:	(Exposure + (Math.max((atomcamstate.exposure),
									Exposure * 0.05
									) * direction
									)
								);

					newExposure =
						Math.max(parms.minexp,
							Math.min(parms.maxexp,
							newExposure
							)
							);

					Exposure =
						Math.max(mincamstate.exposure,
							Math.min((maxcamstate.exposure), newExposure));
					}
				if	(Math.abs(Exposure - cam_state.exposure) < atomcamstate.exposure)
					{
					if	(	(parms.control & parms.GAIN) != 0
						)
						{
						// The gain is stepped up by |direction| steps, truncated to int, as in the
						// darkening branch.
						SiliconVideo1281State sigcamstate =
							cam_ctrl.getIncState(sigmincamstate,(int) Math.abs(direction));

						double newGain =
							Math.max(parms.mingain,
								Math.min(parms.maxgain,
								sigcamstate.gain
								)
								);

						Gain =
							Math.max(mincamstate.gain,
								Math.min((maxcamstate.gain), newGain)
								);
						}
					}
				}

			// The camera is written only when gain changed, when exposure moved by at least one
			// atom, or, with expMult set, when exposure changed at all; otherwise cam_state keeps
			// its old values and the step has no effect.
			if	(	Math.abs(Gain - cam_state.gain) > 0
				||	Math.abs(Exposure - cam_state.exposure) >= atomcamstate.exposure
				||	(	cam_state.expMult != 0
					&&	Exposure != cam_state.exposure
					)
				)
				{
				cam_state.gain = Gain;

				cam_state.exposure = Exposure;

				cam_ctrl.setCameraState(cam_state,102);
				}
			}
		}       /* run1() */

}

}
