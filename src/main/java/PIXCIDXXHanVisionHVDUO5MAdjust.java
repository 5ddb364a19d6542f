/*
 * Builds a camera adjustment dialog for a HanVision camera on a frame grabber. It keeps per-unit
 * adjustment, camera and serial-link state in a shared keeper and converts between the dialog's
 * widgets, the camera state and the grabber's video format. In this module, EXSYNC and PRIN counts
 * plus PRINC control bits carry trigger mode, trigger edge and frame period. The
 * widgetsToCameraAndFormat, cameraToFormatAndWidgets and formatToCameraAndWidgets paths each
 * finish with ratecalc and/or framemode before calling the superclass. Nested classes run a
 * white-balance calibration thread and provide a white-balance panel with built-in color presets.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXHanVisionHVDUO5MAdjust extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
/**
 * Per-unit states shared across dialog instances; the constructor reads them by getUnitID() and
 * dispose writes them back.
 */
final PIXCIDXXHanVisionHVDUO5MParms
	keeper = PIXCIDXXHanVisionHVDUO5MParms.keeper;

MuiNumInput	ni_framerate,
	ni_exposuretime,
	ni_trigerate;

MuiListInput
	lst_triginput,
	lst_camscanmode;
MuiDoxInput
	dox_trigmode;
MuiFlip
	flp_framerate;
PIXCIDXXHanVisionHVDUO5MState
	adjstate;
HanVisionHVDUO5MControl
	pan_camctrl;
int
	submodel;
MuiCard
	card,
	card0;
MuiBoxN 
	box_trig;


//------------------------------------------------------------------------------
public	PIXCIDXXHanVisionHVDUO5MAdjust(MuiFrame mf, Kpxlib kpxlib,
		VideoImageObj videoobj, ImageVorkerVideo imagevorker, int options,
		int submodel, String subtitle)
{
super(mf,kpxlib,videoobj,imagevorker, true, options);

	this.submodel = submodel;


	// Options bit value 1 forces fresh adjustment and camera state; otherwise a clone of the saved
	// state is edited, so the saved copy is only replaced in dispose.
	if ((options&1) == 0 && keeper.adjstate[getUnitID()] != null)
		captadjparms = adjstate = (PIXCIDXXHanVisionHVDUO5MState)
			keeper.adjstate[getUnitID()].clone();
	else
		captadjparms = adjstate = new PIXCIDXXHanVisionHVDUO5MState(submodel);


	if ((options&1) != 0 || keeper.camstate[getUnitID()] == null)
		keeper.camstate[getUnitID()] = new HanVisionHVDUO5MState();
	
	
	// Options bit 4 recreates the serial parms. Otherwise saved parms are reopened when there is a
	// video object and ctrlmode is not OFFLINE.
	if ((options&4) != 0|| keeper.camlinkparm[getUnitID()] == null)
		keeper.camlinkparm[getUnitID()]	= new KxclibCamLinkSerialControlParms(
			videoobj != null);
	else
	{
		if (videoobj != null && keeper.camstate[getUnitID()].ctrlmode
			!= 111)
		{
			keeper.camlinkparm[getUnitID()].open =
				1;
		}
	}


	// The control panel works on a clone, so changes reach the keeper only through dispose.
	camstate = (HanVisionHVDUO5MState)
		keeper.camstate[getUnitID()].clone();


	// With no video object, the control gets null serial parms and a null serial control. Options
	// bit 0x40 selects NOSHOWANDTELL and also defers the hooks to setHooks.
	camctrl = pan_camctrl = new HanVisionHVDUO5MControl(this,
		(HanVisionHVDUO5MState)camstate,
		videoobj==null?nullPxlibCameraLinkSerialControlParms()
		:keeper.camlinkparm[getUnitID()],
		subtitle,cameraName(submodel), "", videoobj==null?nullPxlibCameraLinkSerialControl():
		new KxclibCamLinkSerialControl(kpxlib,getUnitID()),
		(options&0x40) != 0?CameraControlPanel.NOSHOWANDTELL:0x0000);

	MoiFrases
		moiRess = new MoiFrases(getClass());
	// The scan-mode list is bound to the camera state's scanmode, not to adjstate; muiAction
	// forwards changes to the camera control's own scan-mode list.
	lst_camscanmode = new MuiListInput(this, new RefIntVar(
		((HanVisionHVDUO5MState)camstate).scanmode), moiRess,"Camera Scan Mode", MuiStyle.intWidth,true,32);
	lst_camscanmode.addItem(moiRess,"Single Shot Single",
		IntX.CCC(115, 115, 115) );
	lst_camscanmode.addItem(moiRess,"Single Shot Cont.",
		IntX.CCC(115, 115, 99) );
	lst_camscanmode.addItem(moiRess,"Rolling Shut. Single",
		IntX.CCC(114, 115,
			115) );
	lst_camscanmode.addItem(moiRess,"Rolling Shut. Cont.",
		IntX.CCC(114, 115, 99));
	lst_camscanmode.fixVar();
	lst_camscanmode.setTip(moiRess,"Camera's operating mode; a duplicate of the"
					+ " Scan Mode control for convenience. See the HanVision camera's manual for more"
					+ " information.");

	lst_triginput =	new MuiListInput(this, new RefIntVar(adjstate.triginput),
		moiRess, "Trigger Input", MuiStyle.intWidth,
		true, 32);
	lst_triginput.addItem(moiRess, "None", 110  );
	lst_triginput.addItem(moiRess, "Rising Edge", 43 );
	lst_triginput.addItem(moiRess, "Falling Edge", 45 );
	lst_triginput.addItem(moiRess, "Snap Button", 98 );
	lst_triginput.fixVar();
	lst_triginput.setTip(moiRess, "In any of the camera's EXSYNC modes, trigger by"
					  + " either: None (implies automatic, continuous, triggering),"
					 + " on the rising edge of the trigger input signal, on the falling edge"
					 + " of the trigger input signal, or by click of the Snap button.");


	// Lower exposure bound is two periods of 512 camera-clock ticks, derived from
	// adjstate.camclock.
	ni_exposuretime = new MuiNumInput(this, moiRess, "Controlled Exposure",
		null, new RefDblVar(adjstate.exposure), 
		new MoiConstraintDblTime(
			2.0*(512.0/adjstate.camclock), (double)497
			),
		new MoiStrDblTime(102, 3, MuiStyle.intWidth,
			2*7+1, 2, 2),
		new MoiIncDecDbl(.1), MuiStyle.intWidth, 0xC0410020);
	ni_exposuretime.setTip(moiRess, "In camera modes where the duration of each exposure is"
			+ " controlled externally (to the camera) and by the frame grabber, the duration of the"
			+ " exposure pulses.");

	ni_framerate = new MuiNumInput(this, moiRess,"Controlled Frame Rate",
		null, new RefDblVar(adjstate.framerate), 
		new MoiConstraintDblFreq( .01, 5.0 ), 
		new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
			786438, 262144, 262144),
		new MoiIncDecDbl(1.0,1.0, 5, 4), MuiStyle.intWidth, 0xC0410020);
	ni_framerate.setTip(moiRess, "In camera modes where the initiation of each exposure"
		+ " is controlled externally (to the camera) and where the frame grabber is generating"
		+ " periodic exposure pulses, the period, or rate, of the exposure pulses.");

	// Shares adjstate.framerate with ni_framerate; only one of the two is shown at a time through
	// flp_framerate.
	ni_trigerate = new MuiNumInput(this,moiRess, "Min. Retrigger Period", null,
		new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(
		.01, 40.0 ), new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786528,
		32, 262144), new MoiIncDecDbl(1.0,1.0, 5, 4), MuiStyle.intWidth, 0xC0410020);
	ni_trigerate.setTip(moiRess, "The minimum period after application of one trigger during"
		+ " which any additional triggers to the frame grabber are ignored.");

	dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1,true, 131072);
	dox_trigmode.addItem(moiRess, "Single Shot", 115,true);
	dox_trigmode.addItem(moiRess, "Continuous", 99,true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(moiRess, "In camera modes where initiation of each exposure"
		+ " is controlled externally (to the camera), whether the frame grabber is to"
		+ " continuously generate periodic exposure pulses.");


	addOrientWidget(moiRess); 

	// Key 116 shows the retrigger period and 102 the frame rate; setMuiDisable picks between them
	// from the trigger input.
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip(102, ni_framerate);
	flp_framerate.addFlip(116, ni_trigerate);

	// Syncs adjstate from the widgets, then sets each control's enabled state before the layout is
	// built. Cards are still null here, which is why setMuiDisable checks them.
	getMuiInput(null);
	setMuiDisable(camstate);

	dox_trigmode.setLayout(new GridLayout(0,1));

	box_trig = new MuiBoxN(moiRess,"Trigger",new GridBagLayout(), 3407872);

	AwtX.gridBagAdd(box_trig, 0, -1, 1, 2, 
	GridBagConstraints.EAST,lst_camscanmode);

	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,ni_exposuretime);

	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);

	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,lst_triginput);

	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,dox_trigmode,
	MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN resBox = new MuiBoxN(moiRess,"Resolution", new GridBagLayout(), 3407872);

	AwtX.gridBagAdd(resBox,0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
	AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
		MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);



	// Inner card set of buffers, resolution and trigger, nested inside the outer "Capt" card with
	// the live box.
	card0 = new MuiCard(393216);
	card0.addCard(moiRess, "Buf", "Capt Buf", box_bufs);
	card0.addCard(moiRess, "Res", "Capt Res", resBox );
	card0.addCard(moiRess, "Trig", "Capt Trig", box_trig);
	card = new MuiCard(1310720);

	card.addCard(moiRess, "Capt", new MuiBox1(moiRess,"Capture",
	new MuiBorderPanel(null, null, card0,null, box_live)));

	card.addCard(moiRess, "Preset", pan_saved);

	pan_whitebalance2 =	new WhiteBalancePanel (pan_camctrl,
		kpxlib, videoobj, imagevorker, submodel,
		keeper.wbparm[getUnitID()],
		277);
	card.addCard(moiRess, "Clr", "Color", 
		new MuiBox1(moiRess,"Color & White Balance",pan_whitebalance2));
	swingSetLayout(new BorderLayout());
	swingAdd("East",new MuiBox1(subtitle, pan_camctrl));
	swingAdd("Center",new MuiBox1(videoobj==null?kpxlib.getBoardName():
		kpxlib.modelName(kpxlib.getConfModel(videoobj.getUnitID()),true), card));

	pack();
	setDefaultLocation();
	setVisible(true);

	// With 0x40 set, hooks are installed later through setHooks, which first calls showAndTell on
	// the camera control.
	if ((options&0x40) == 0)
		super.setHooks();
}

	/**	Overridable default hooked processing client set methods.*/
protected void setHooks()
{
	if ( (_options&0x40) != 0
		&& pan_camctrl instanceof HanVisionHVDUO5MControl )
	{
		pan_camctrl.showAndTell();
	}
		
	super.setHooks();
}

/**	Close.*/
public	void	dispose()
{
	// Saves the control's camera state before the control is disposed. A ClassCastException leaves
	// the previous saved state in place.
	if (pan_camctrl != null)
	{
		try
		{
			keeper.camstate[getUnitID()] = (HanVisionHVDUO5MState)
				pan_camctrl.getCameraState();
		}
		catch (ClassCastException e) {}

		// Serial parms are stored back only when they have the same runtime class as the saved
		// ones, which the cast below relies on.
		if ( pan_camctrl.getRS232Parms().getClass().getName().equals(
			keeper.camlinkparm[getUnitID()].getClass().getName()) )
			keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)
				pan_camctrl.getRS232Parms();
		keeper.adjstate[getUnitID()] = (PIXCIDXXHanVisionHVDUO5MState)
			adjstate.clone();
	}

	// shut off camera control first
	if (pan_camctrl != null)
		pan_camctrl.dispose();

	// White-balance parms are saved after camera control shutdown, as a copy taken from the panel.
	if (pan_whitebalance2 != null)
		keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	super.dispose();
}

/**	Return type of this Adjust panel.*/
public	static	int	getAdjustPanelType()
{
	return	TYPECAMERACUSTOM;
}


protected void snapExsyncParameters(RefString ret, 
		Object[] args)
{
	snapParameters(ret, args,box_trig, lst_camscanmode);
}


//------------------------------------------------------------------------------
void getMuiInput(Object obj)
{
	adjstate.exposure = ((RefDbl)ni_exposuretime.getTheVar()).get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.trigmode = dox_trigmode. getTheVar().get();
	adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();

	if (obj == null || obj == ni_framerate)
		adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	if (obj == null || obj == ni_trigerate)
		adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
	super.getMuiInput(obj);
}

//------------------------------------------------------------------------------
void setMuiInput()
{
	lst_camscanmode.updateVar(((HanVisionHVDUO5MState)camstate).scanmode);
	ni_exposuretime.updateVar(adjstate.exposure);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triginput.updateVar(adjstate.triginput);
	dox_trigmode.updateVar(adjstate.trigmode);
	super.setMuiInput();
}

//------------------------------------------------------------------------------
void setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
{
HanVisionHVDUO5MState
	_camstate = (HanVisionHVDUO5MState)camstate;

	// Scan mode can be changed only when the serial channel is open or the control is offline.
	lst_camscanmode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

// Previous active flags, used below to detect a control that has just become usable.
boolean
	was_dox = dox_trigmode.getActive(),
	was_lst = lst_triginput.getActive(),
	was_fru = ni_framerate.getActive(),
	was_exp = ni_exposuretime.getActive();

	// Trigger mode and trigger input apply only in the two scan modes listed as Single Shot Single
	// and Rolling Shut. Single.
	dox_trigmode.setActive(
		_camstate.scanmode == IntX.CCC(114,
		115,115)
		||_camstate.scanmode == IntX.CCC(115,
		115,115),0 );

	lst_triginput.setActive(
		_camstate.scanmode == IntX.CCC(114,
		115,115)
		||_camstate.scanmode == IntX.CCC(115,
		115,115), 0);

	// A free-running frame rate applies only when the trigger input is None (110).
	ni_framerate.setActive(
	(
		_camstate.scanmode == IntX.CCC(114,
		115,115)
		||_camstate.scanmode == IntX.CCC(115,
		115,115)
	)
		&& adjstate.triginput == 110, 0);
	// Controlled exposure only applies to Single Shot Single.
	ni_exposuretime.setActive(_camstate.scanmode==IntX.CCC(
		115,115,115), 0);
	ni_trigerate.setActive(adjstate.triginput==43
		||adjstate.triginput==45, 0 );

	// Edge triggers (43, 45) show the retrigger period; None and Snap Button show the frame rate.
	flp_framerate.setFlip(adjstate.triginput
			==43 || adjstate.triginput
			== 45 ? 116
			:102);

	// ensure TAB to a capturing control.
	if (	!was_dox && dox_trigmode.getActive()
		||	!was_lst && lst_triginput.getActive()
		||	!was_fru && ni_framerate.getActive()
		||	!was_exp && ni_exposuretime.getActive() )
	{
// Brings the trigger card forward so a newly enabled control is visible. A missing card name is
// ignored.
try {
	if (card != null && card0 != null)
	{
		card.setCard("Capt");
		card0.setCard("Trig");
	}
}
catch (IllegalArgumentException e) {}
	}

	super.setMuiDisable(camstate,vidstate);
}

//------------------------------------------------------------------------------
void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate)
{
HanVisionHVDUO5MState
	_camstate = (HanVisionHVDUO5MState)camstate;
// Both rate fields get the same bounds from the current format and scan mode. The stored rate is
// then clamped, e.g. bounds 0.5 to 90 with framerate 100 gives 90.
double
	t = 2048.0 / adjstate.camclock;
double
	minfps = minfps(vidstate),
	maxfps = maxfps(camstate);
	ni_framerate.setConstraintsAndFix( new MoiConstraintDblFreq(
		minfps, maxfps) );
	ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(
		minfps, maxfps) );

	adjstate.framerate = Math.min(maxfps, Math.max(minfps, adjstate.framerate));
	super.setMuiConstraints(camstate,vidstate);
}

//------------------------------------------------------------------------------
void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate)
{
// Decodes the grabber format back into widget state. Full width maps to size 102; any other width
// maps to 118.
HanVisionHVDUO5MState
	_camstate = (HanVisionHVDUO5MState)camstate;
	if (vidstate.vidformat.xviddim[1] == _camstate.MAXWIDTH )
		_camstate.size = 102;
	else
		_camstate.size = 118;

double
 	t = 2048.0 / adjstate.camclock;
// Counts are stored as short, so masking with 0xFFFF reads them as unsigned 0..65535. PRINC bits
// 7-9 hold a prescaler code that multiplies each count by 2^code.
int
	exsync = 0xFFFF & (int)vidstate.xcdxxformat.exsync,
	prin   = 0xFFFF & (int)vidstate.xcdxxformat.prin,
	princ  =          vidstate.xcdxxformat.PRINC & 0x380;
double
	texsync = exsync * t * Math.pow(2,(princ>>7)),
	tprin   = prin   * t * Math.pow(2,(princ>>7));

	// Frame period is the EXSYNC time plus the PRIN time. For example, with exsync 100, prin 300
	// and code 1, the rate is 1/(400*t*2).
	adjstate.framerate = 1 / (texsync + tprin);

	// Decodes PRINC bits 0, 1 and 4, which mirror those set in widgetsToCameraAndFormat. Bits 0
	// and 1 set with bit 4 clear (1 or 3) mean Rising Edge; with bit 4 set (17 or 19) Falling
	// Edge. Value 2 or 18 means None with Continuous; 0 or 16 means Snap Button. Other values
	// leave adjstate unchanged.
	switch (vidstate.xcdxxformat.PRINC & 0x13)
	{
	case 1:
	case 3:
		adjstate.triginput = 43;
		adjstate.trigmode = 115;
		break;
	case 17:
	case 19:
		adjstate.triginput = 45;
		adjstate.trigmode = 115;
		break;
	case 2:
	case 18:
		adjstate.triginput = 110;
		adjstate.trigmode = 99;
		break;
	case 0:
	case 16:
		adjstate.triginput = 98;
		adjstate.trigmode = 115;
		break;
	}

	framemode(vidstate);
	super.formatToCameraAndWidgets(camstate,vidstate);
}

//------------------------------------------------------------------------------
void cameraToFormatAndWidgets(CameraState camstate,Kpxvidstate vidstate)
{
HanVisionHVDUO5MState
	_camstate = (HanVisionHVDUO5MState)camstate;

	// Inverse of the size decoding above: 102 gives the camera's MAXWIDTH × MAXHEIGHT, and
	// anything else gives 640×480.
	vidstate.vidformat.xviddim[1] = _camstate.size == 102
		? _camstate.MAXWIDTH : 640;
	vidstate.vidformat.yviddim[1] = _camstate.size == 102
		? _camstate.MAXHEIGHT : 480;

	vidstate.vidformat.pixelwidth[0] = vidstate.vidformat.pixelwidth[1] = 1;
	vidstate.vidformat.pixelheight[0] = vidstate.vidformat.pixelheight[1] = 1;

	// Outside the two single-shot scan modes, triggering is forced to Single Shot with input None,
	// and PRINC's low two bits are cleared.
	if (_camstate.scanmode != IntX.CCC(114,115,
		115) && _camstate.scanmode != IntX.CCC(115,
		115,115))
	{
		adjstate.trigmode = 115;
		adjstate.triginput = 110;
		vidstate.xcdxxformat.PRINC &= ~3;
	}
	ratecalc(camstate,vidstate);
	framemode(vidstate);

	super.cameraToFormatAndWidgets(camstate,vidstate);
}

//------------------------------------------------------------------------------
void widgetsToCameraAndFormat(CameraState camstate,Kpxvidstate vidstate, Object obj)
{
HanVisionHVDUO5MState
	_camstate = (HanVisionHVDUO5MState)camstate;

	// Rebuilds PRINC and PRIN from scratch on every widget change.
	vidstate.xcdxxformat.PRINC &= 0;
	vidstate.xcdxxformat.prin = 0;

	// Single Shot with input None is not a usable pair. If the user just picked None, the mode
	// becomes Continuous; otherwise the input becomes Snap Button.
	if ( adjstate.trigmode==115
		&& adjstate.triginput == 110)
	{
		if( obj == lst_triginput )
			adjstate.trigmode = 99;
		else			
			adjstate.triginput = 98;
	}
	if (adjstate.trigmode==99 )
		vidstate.xcdxxformat.PRINC |= 2;
	// Choosing any trigger input other than None forces Single Shot, and choosing Continuous
	// forces input None. Bit 1 already set above for Continuous stays set unless Snap Button
	// clears it.
	if (obj==lst_triginput && pxlib!= null && adjstate.triginput !=
		110)
	{
		adjstate.trigmode = 115;
	}
	if (obj == dox_trigmode && pxlib != null
		&& adjstate.trigmode == 99)
		adjstate.triginput = 110;

	ratecalc(camstate,vidstate);

	// Encodes the trigger input into PRINC bits: edge inputs set bits 0 and 1, with bit 4
	// selecting falling edge. None clears bit 0, and Snap Button clears bits 0 and 1.
	switch(adjstate.triginput)
	{
	case 43:
		vidstate.xcdxxformat.PRINC |= 2;
		vidstate.xcdxxformat.PRINC |= 1;
		vidstate.xcdxxformat.PRINC &= ~0x10;
		break;
	case 45:
		vidstate.xcdxxformat.PRINC |= 2;
		vidstate.xcdxxformat.PRINC |= 1;
		vidstate.xcdxxformat.PRINC |= 0x10;
		break;
	case 110:
		vidstate.xcdxxformat.PRINC &= ~1;
		break;
	case 98:
		vidstate.xcdxxformat.PRINC &= ~1;
		vidstate.xcdxxformat.PRINC &= ~2;
		break;
	}// switch adjstate.triginput

	framemode(vidstate);
	super.widgetsToCameraAndFormat(camstate,vidstate,obj);
}

//------------------------------------------------------------------------------
private void ratecalc(CameraState camstate, Kpxvidstate vidstate)
{
HanVisionHVDUO5MState
	_camstate = (HanVisionHVDUO5MState)camstate;
double 
	exsyncfrac,
	prinfrac;
int
	princcode = 0;
double
	exsynch, prinh;

	// Clears the prescaler bits and both count fields before they are rebuilt below.
	vidstate.xcdxxformat.PRINC &= ~0x380;
	vidstate.xcdxxformat.prin &= ~0xFFFF;
	vidstate.xcdxxformat.EXSYNC &= ~0;
	vidstate.xcdxxformat.exsync &= ~ 0xFFFF;


	// In scan modes other than the two single-shot ones, both counts end up as 1 with prescaler 0.
	exsyncfrac = 1.0;
	prinfrac = 1.0;
	princcode = 0;

	if(_camstate.scanmode == IntX.CCC(114,
		115, 115)
		|| _camstate.scanmode == IntX.CCC(115,
		115, 115))
	{
	// Rolling Shut. Single uses a fixed exposure of 0.01; only Single Shot Single takes
	// adjstate.exposure divided by 1000.
	double
		t = 2048.0 / adjstate.camclock,
		exposure = 0.01,
		prin;


		if(_camstate.scanmode==IntX.CCC(115,
			115, 115) )
			exposure = adjstate.exposure / 1000.0;

		// PRIN covers the rest of the frame period, floored at 0. For example, framerate 200 with
		// exposure 0.01 gives max(0, 0.005-0.01) = 0, and the written-back rate becomes 100.
		prin = Math.max( 0, 1.0/adjstate.framerate - exposure);
		exsyncfrac = exposure/t;
		prinfrac = prin/t;

		adjstate.framerate = 1 / (t * (prinfrac + exsyncfrac));

		// halve both counts, stepping the prescaler, until they fit in 16 bits
		while (princcode < 7
			&& ((int)exsyncfrac > 0xFFFF | (int)prinfrac > 0xFFFF))
		{
			exsyncfrac /= 2; prinfrac /= 2; princcode++;
		}
		if (princcode >= 7)
		{
			// out of range: use the largest prescaler and clamp the counts
			princcode = 7;
			exsyncfrac = Math.min(exsyncfrac, 0xFFFF);
			prinfrac =  Math.min(prinfrac, 0xFFFF);
		}
	}
	// Counts are at least 1 and are rounded before being cast to short. Values up to 0xFFFF wrap
	// into negative shorts and are read back unsigned through the 0xFFFF masks.
	prinh = Math.max(prinfrac, (float)1);
	exsynch = Math.max(exsyncfrac, (float)1);

	vidstate.xcdxxformat.exsync = (short)IntX.round(exsynch);
	vidstate.xcdxxformat.prin = (short)IntX.round(prinh);
	vidstate.xcdxxformat.PRINC |= princcode << 7;

	vidstate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate,
		1073741824, 0);
}

//------------------------------------------------------------------------------
private	void	framemode(Kpxvidstate vidstate)
{
HanVisionHVDUO5MState
	_camstate = (HanVisionHVDUO5MState) camstate;

	if(_camstate.scanmode != IntX.CCC(114,
		115, 115)
		&& _camstate.scanmode != IntX.CCC(115,
		115, 115))
		vidstate.vidformat.is.fieldperiodicity = 1;
	else
	if ( (vidstate.xcdxxformat.PRINC & 1)==1
		&& adjstate.trigmode == 99
		&& (
			_camstate.scanmode == IntX.CCC(114,
			115, 115)
			|| _camstate.scanmode == IntX.CCC(115,
			115, 115)
		) )
		vidstate.vidformat.is.fieldperiodicity = 8;
	else
	if ( (vidstate.xcdxxformat.PRINC & 1)==1
		&& adjstate.trigmode == 115
		&& (
			_camstate.scanmode == IntX.CCC(114,
			115, 115)
			|| _camstate.scanmode == IntX.CCC(115,
			115, 115)
		) )
		vidstate.vidformat.is.fieldperiodicity = 2;
	else
	if ( (vidstate.xcdxxformat.PRINC & 3)
		==2
		&& (
			_camstate.scanmode == IntX.CCC(114,
			115, 115)
			|| _camstate.scanmode == IntX.CCC(115,
			115, 115)
		) )
		vidstate.vidformat.is.fieldperiodicity = 1;
	else
	if ( (vidstate.xcdxxformat.PRINC & 3)==0
		&& (
			_camstate.scanmode == IntX.CCC(114,
			115, 115)
			|| _camstate.scanmode == IntX.CCC(115,
			115, 115)
		) )
		vidstate.vidformat.is.fieldperiodicity = 4;

}

//------------------------------------------------------------------------------
private double maxfps(CameraState camstate)
{
HanVisionHVDUO5MState
	_camstate = (HanVisionHVDUO5MState)camstate;
double
	time,
	pin;
int
	readoutrate = 725,
	integration = 50, // microseconds
	tagging = 50;
	time = 170E-9 + integration*1E-6;
	// Rolling Shut. Single takes its exposure from the camera state rather than adjstate.
	if( _camstate.scanmode == IntX.CCC(114,115,
		115))
	{
		pin = _camstate.exposure/1000.0;
		time += pin;
	}
	if( _camstate.scanmode == IntX.CCC(115,115,
		115))
	{
		pin = adjstate.exposure/1000.0;
		time += pin + 1E-6*readoutrate;
	}
	return 1 / time;
}

//------------------------------------------------------------------------------
private double minfps(Kpxvidstate vidstate)
{
HanVisionHVDUO5MState
	_camstate = (HanVisionHVDUO5MState)camstate;
double
 	t = 2048.0 / adjstate.camclock;
double
	fpsmin;
int
	exsync = vidstate.xcdxxformat.exsync & 0xFFFF,
	princ  = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
	fpsmin = 1 / ( exsync * t
		* Math.pow(2, princ)
		+ ( Math.pow(2, 16) - 1) * t * Math.pow(2, 7)
	);
	return fpsmin;
}

//------------------------------------------------------------------------------
public void muiAction(Object source, Object event, Object obj)
{
	// The duplicate scan-mode list is forwarded to the camera control's list so the control
	// applies the change. Other MuiInput sources are read into adjstate before muiAction1 is
	// called.
	if (source == lst_camscanmode)
	{
		pan_camctrl.lst_scanmode.updateVar(lst_camscanmode.getTheVar().get());
		pan_camctrl.muiAction(pan_camctrl.lst_scanmode, null, null);
	}
	else
	{
		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source,event);
	}
}

//-------------------------------------
private	String	cameraName(int submodel)
{	
	// Submodel 9731 is named HVDUO5 and 9732 HVDUO3; any other submodel gets an empty name.
	switch (submodel)
	{
	case 	9731:
		return	"HVDUO5";
	case 9732:
		return	 "HVDUO3";
	default:
		break;
	}
	return	"";
}


//------------------------------------------------------------------------------
class WhiteBalance extends Thread
{
	PIXCIDXXHanVisionHVDUO5MAdjust
		adjust;
	HanVisionHVDUO5MState
		camState;
	VideoImageObj	imageobj;
	ImageVorkerVideo
		imagevorker;
	HanVisionHVDUO5MControl
		camCtrl;
	MuiButton btn;
	Jpxabort abort;

public	WhiteBalance(PIXCIDXXHanVisionHVDUO5MAdjust adjust,
		VideoImageObj imageobj, ImageVorkerVideo imagevorker,
		HanVisionHVDUO5MControl camCtrl, MuiButton btn,
		Jpxabort abort)
{
super(MuiSystem.theProcessThreadGroup(), null,
	MuiSystem.theThreadNamePrefix+"-PIXCIDXXHanVisionHVDUO5MAdjust.WhiteBalance");
	this.adjust = adjust; this.camCtrl = camCtrl;
	this.imageobj = imageobj;
	this.imagevorker = imagevorker;
	camState = camCtrl.getState();
	this.btn = btn;
	this.abort = abort;
}

public void run() 
{
try
{
	// The abort prompt is titled with the parent window's title, or null when there is no parent
	// window.
	if (abort != null)
		abort.startProcessing(MuiWindowX.parentMuiWindowOf(adjust) != null
			? MuiWindowX.parentMuiWindowOf(adjust).getTitle() : null);
	if (btn != null)
		btn.setActive(false, 0x1);
Jpxywindow 
	frame = imageobj.getImdim();

	// Limits calibration to the central third of the image in each axis. For example, sex 1280
	// gives nwx 426 and sex 853, using integer arithmetic.
	frame.nwx = frame.sex*1/3;
	frame.sex = frame.sex*2/3;
	frame.nwy = frame.sey*1/3;
	frame.sey = frame.sey*2/3;

	((WhiteBalancePanel)pan_whitebalance2).cameraWhiteCalibrate(imageobj,
		abort, frame, camCtrl, 0);
}
finally
{
	// Runs even if calibration throws, so the button is always re-enabled.
	if (abort != null)
		abort.endProcessing();
	if (btn != null)
		btn.setActive(true, 0);
}
}// run
}

//---------------------------------------------------
//	white balance panel for the HanVision camera

class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel
{
protected	int
	submodel;

public WhiteBalancePanel (CameraControlPanel camCtrl,
		Kpxlib pxlib, VideoImageObj	video,
		ImageVorkerVideo	imagevorker,
		int  submodel,
		PIXCIDXXWhiteBalanceParms	parms,
		int style)
{
	super(camCtrl,pxlib,video,imagevorker,parms,style);
	this.submodel = submodel;
}

	protected String nameOfStdFilter()
	{
		return	null;
	}

protected String[] _sqmodes()
{
	return	 new String[] {"N/A"};
}
protected int _nsqmodes()
{
	return	 1;
}

protected void buildModePanel()
{
	super.buildModePanel();
	
MoiFrases
	moiRess = new MoiFrases (getClass());

		MuiPanel pan_note = new MuiPanel(new GridBagLayout());

Dimension
	dim_;
Frase[]
	fraResNote;
		dim_ = MuiStyle.getFieldSize(MuiStyle.intWidth,
			MuiStyle.hintFont());

		// Wraps the note to one field width plus a list-arrow width, one label per line, inside a
		// scroll panel three field-heights tall.
		fraResNote = Frase.roff(
			MuiStyle.hintFont(),dim_.width +
			WinPeer.listboxArrowWidth,
			moiRess.fhint("Note: If 'Uncorrected', the camera's"
				+" raw XYZ matrix controls are available. Otherwise,"
				+" the camera's XYZ and EEPROM controls are disabled,"
				+" and color correction is selected here."));

		for (int i_line = 0; i_line < fraResNote.length; i_line++)
		{
			AwtX.gridBagAdd(pan_note,0,-1,1,1, GridBagConstraints.EAST,
				new MuiLabel(fraResNote[i_line],MuiStyle.hintFont()));

		}// for i_line

		AwtX.gridBagAdd(pan_std, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new MuiScrollPanel(pan_note, 0,
			new Dimension(0, 3*dim_.height)),
		MuiStyle.getScaledVerticalInsets(50));
}///buildModePanel

//-------------------------------------------------------

protected void colorBalanceHelp(MuiFrame mfParent,	Frase fraTitle,	String xyTitle)
{
MoiFrases
	moiRess = new MoiFrases (getClass());
				
Frase[]
	fraNormalHint,
	fraSpecialHint;
		// Builds a help dialog with normal-condition steps and special-condition advice, each
		// wrapped to half the screen work width.
		fraNormalHint = Frase.roff(
			MuiStyle.largeLabelFont(),
			MuiAWT.getScreenWorkWidth()/2,moiRess.ftext(
				"For most common"
				+" illumination conditions:dox_trigmodena) Select a one of the pre-defined correlated color temperatures,"
				+" either based on best appearance, or matching the color temperature of the current"
				+" illumination,dox_trigmodenb) Point camera at white target, but preferably a"
				+" target not using fluorescent brighteners, and do 'Adjust White"
				+" Balance'.dox_trigmodenc) Optionally adjust the Saturation and/or"
				+" Brightness."
				+ "The 'Advanced Color Space Calibration' is"
				+" not needed."));
		fraSpecialHint = Frase.roff(
			MuiStyle.largeLabelFont(),
			MuiAWT.getScreenWorkWidth()/2,moiRess.ftext(
				"For special illumination condition: "
				+"Do 'Advanced Color Space Calibration' and then 'Adjust White Balance'."
				));

	new MuiMesgDialog (mfParent,	fraTitle,	xyTitle,
				Frase.build (fraNormalHint,1,fraSpecialHint),
				MuiStyle.largeLabelFont());

}///colorBalanceHelp
protected boolean enumModeParms (int index,	PIXCIDXXWhiteBalanceParms.WBC	wbc)
{
// Returns false when the index maps to no triplet. Otherwise the preset is bits 16-23 and q is
// bits 8-15; the preset × _ncqmodes() + q combination picks the parameters.
int
	n_triplet= indexToTriplet (index);

		if (n_triplet == -1)
			return	false;
int
	n_presetinx = (n_triplet >> 16) & 0xFF,
	n_qinx = (n_triplet >> 8) & 0xFF,
	n_sqinx = (n_triplet >> 0) & 0xFF;
	wbc.vidimage = new Kpxvidimage();
	// Combinations 2-3, 4-5 and 6-7 each share one set of bright reference and target values with
	// gamma 700. Every other combination gets white-balance mode 0 with gamma 1000.
	switch (n_presetinx*_ncqmodes()+n_qinx)
	{
	case 2:
	case 3:
		wbc.vidimage.wb.brightreference[0][0] = 3561;
		wbc.vidimage.wb.brightreference[0][1] = 4345;
		wbc.vidimage.wb.brightreference[0][2] = 4001;
		wbc.vidimage.wb.brighttarget[0][0] = 4088;
		wbc.vidimage.wb.brighttarget[0][1] = 4056;
		wbc.vidimage.wb.brighttarget[0][2] = 4120;
		wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.gamma[0][0] = 700;
		wbc.saturation = 100;
		wbc.vidimage.cs.mode = 0;
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 3;
		break;
	case 4:
	case 5:
		wbc.vidimage.wb.brightreference[0][0] = 3486;
		wbc.vidimage.wb.brightreference[0][1] = 4500;
		wbc.vidimage.wb.brightreference[0][2] = 3687;
		wbc.vidimage.wb.brighttarget[0][0] = 4074;
		wbc.vidimage.wb.brighttarget[0][1] = 4106;
		wbc.vidimage.wb.brighttarget[0][2] = 4170;
		wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.gamma[0][0] = 700;
		wbc.saturation = 100;
		wbc.vidimage.cs.mode = 0;
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 3;
		break;
	case 6:
	case 7:
		wbc.vidimage.wb.brightreference[0][0] = 4192;
		wbc.vidimage.wb.brightreference[0][1] = 4131;
		wbc.vidimage.wb.brightreference[0][2] = 3658;
		wbc.vidimage.wb.brighttarget[0][0] = 4080;
		wbc.vidimage.wb.brighttarget[0][1] = 4112;
		wbc.vidimage.wb.brighttarget[0][2] = 4048;
		wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.gamma[0][0] = 700;
		wbc.saturation = 100;
		wbc.vidimage.cs.mode = 0;
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 3;
		break;

	default:
		wbc.vidimage.cs.mode = 0;
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 0;
		wbc.vidimage.wb.gamma[0][0] = 1000;
		wbc.saturation = 100;
		break;
	}

	// Odd combinations 3, 5 and 7 also load an identity matrix, set cs.mode 1 and scale component
	// 0 by 1.1. For example, 3561 becomes 3917 and 4088 becomes 4497.
	switch (n_presetinx*_ncqmodes()+n_qinx)
	{
	case 3:
	case 5:
	case 7:
		wbc.ccintorgb[1][1] = 1.0;
		wbc.ccintorgb[1][2] = 0.0;
		wbc.ccintorgb[1][3] = 0.0;
		wbc.ccintorgb[1][4] = 0.0;
		wbc.ccintorgb[2][1] = 0.0;
		wbc.ccintorgb[2][2] = 1.0;
		wbc.ccintorgb[2][3] = 0.0;
		wbc.ccintorgb[2][4] = 0.0;
		wbc.ccintorgb[3][1] = 0.0;
		wbc.ccintorgb[3][2] = 0.0;
		wbc.ccintorgb[3][3] = 1.0;
		wbc.ccintorgb[3][4] = 0.0;
		wbc.vidimage.cs.mode = 1;
		wbc.vidimage.wb.brightreference[0][0] = IntX.round(
				wbc.vidimage.wb.brightreference[0][0]*1.1);
		wbc.vidimage.wb.brighttarget[0][0] = IntX.round(
				wbc.vidimage.wb.brighttarget[0][0]*1.1);
		break;
	}// switch n_presetinx*_ncqmodes+n_qinx

	// cs.mode 0 or saturation other than 100 gives an identity ccintorgb. Otherwise
	// LinearAlgebra.copy is applied to ccintorgb and csintorgb.
	if (wbc.vidimage.cs.mode == 0)
		setIdentity (wbc.ccintorgb);
	else if (wbc.saturation != 100)
		setIdentity(wbc.ccintorgb);
	else
		LinearAlgebra.copy(wbc.ccintorgb,wbc.csintorgb);

	// Copies row 0's values into channels 0 and 1. Gamma and dark reference use the single [0][0]
	// value for all three components, while targets and references copy each component.
	for (int channel = 0; channel < 2; channel++)
	{
		wbc.vidimage.wb.gamma[channel][2]=
		wbc.vidimage.wb.gamma[channel][1]=
		wbc.vidimage.wb.gamma[channel][0]=
		wbc.vidimage.wb.gamma[0][0];
		wbc.vidimage.wb.darkreference[channel][2]=
		wbc.vidimage.wb.darkreference[channel][1]=
		wbc.vidimage.wb.darkreference[channel][0]=
		wbc.vidimage.wb.darkreference[0][0];

		wbc.vidimage.wb.brighttarget[channel][0] =
		wbc.vidimage.wb.brighttarget[0][0];
		wbc.vidimage.wb.brighttarget[channel][1] =
		wbc.vidimage.wb.brighttarget[0][1];
		wbc.vidimage.wb.brighttarget[channel][2] =
		wbc.vidimage.wb.brighttarget[0][2];	

		wbc.vidimage.wb.brightreference[channel][0] =
		wbc.vidimage.wb.brightreference[0][0];
		wbc.vidimage.wb.brightreference[channel][1] =
		wbc.vidimage.wb.brightreference[0][1];
		wbc.vidimage.wb.brightreference[channel][2] =
		wbc.vidimage.wb.brightreference[0][2];	
	}// for channel channels

	return true;
}// enumModeParms
}// class

}// class
