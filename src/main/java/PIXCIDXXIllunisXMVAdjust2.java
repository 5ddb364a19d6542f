import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/*********************************************************************

    A simple and complete adjustment panel for the Illunis XMV11000.

*********************************************************************/

/**

	The IllunisXMV adjustment panel.

*/

class PIXCIDXXIllunisXMVAdjust2 extends XCAPCaptureAdjustPanel
implements MuiInputee
{

//	Hidden members.
	MuiNumInput ni_exposure, ni_framerate, ni_trigerate;
	MuiListInput lst_triggerMode, lst_triggerinput;
	MuiDoxInput dox_mode;
	MuiFlip flp_framerate;

	PIXCIDXXIllunisXMVState adjstate = null;
	IllunisXMVControl pan_camctrl;

	String camtitle;
	int submodel;
	MuiCard card, card0;

/**

	Constructor.

	@param parent   Parent frame.
	@param pxlib    Pixci library.
	@param imgvid   Video image object, or null if offline.
	@param imgbrd   Image board ImageVorkerVideo object.
	@param flags    Flags.
	@param submodel Camera submodel.
	@param camtitle Camera name.

*/

public
PIXCIDXXIllunisXMVAdjust2(MuiFrame parent,
			    Kpxlib    pxlib,
			    VideoImageObj  imgvid,
			    ImageVorkerVideo   imgbrd,
			    int       flags,
			    int       submodel,
			    String    camtitle)
{
	super(parent,pxlib,imgvid,imgbrd,true,flags);

	this.camtitle = camtitle;
	this.submodel = submodel;

//	New camera state if renew or not yet saved.

	if ( ( (flags & 1) != 0) ||
		PIXCIDXXIllunisXMVParms.keeper.camstate[getUnitID()] == null ) {
		// Flag bit 1 discards any saved camera and adjuster state.
		PIXCIDXXIllunisXMVParms.keeper.camstate[getUnitID()] =
			new IllunisXMVState();
	}

//	Take saved adjuster state unless renew or not yet saved,
//	default otherwise.

	if ( ( (flags & 1) == 0) &&
		PIXCIDXXIllunisXMVParms.keeper.adjstate[getUnitID()]
			!= null ) {
		captadjparms = adjstate =
			(PIXCIDXXIllunisXMVState)
				PIXCIDXXIllunisXMVParms.keeper.adjstate[getUnitID()].clone();
	}else {
		captadjparms = adjstate = new PIXCIDXXIllunisXMVState();
	}

//	New serial port parameters if camera changed or not yet saved.

	if ( ( (flags & 4  ) != 0)	||
		PIXCIDXXIllunisXMVParms.keeper.rs232parm[getUnitID()] == null ) {
		// Flag bit 4 resets all serial parameter sets.
		PIXCIDXXIllunisXMVParms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
	}

	if ( ( (flags & 4  ) != 0)	||
		PIXCIDXXIllunisXMVParms.keeper.camlinkparm[getUnitID()] == null ) {
		PIXCIDXXIllunisXMVParms.keeper.camlinkparm[getUnitID()] =
			new KxclibCamLinkCOMSerialControlParms((imgvid != null));
	}

	if ( ( (flags & 4  ) != 0)	||
		PIXCIDXXIllunisXMVParms.keeper.clserparm[getUnitID()] == null ) {
		PIXCIDXXIllunisXMVParms.keeper.clserparm[getUnitID()] =
			new CamLinkCOMSerialControlParms("EPX",8);
	}

//	Widgets.

//	Take saved camera state.  Make clone in case cancel clicked.

	camstate = (IllunisXMVState)
		PIXCIDXXIllunisXMVParms.keeper.camstate[getUnitID()].clone();

//	Camera controls.

	camctrl = pan_camctrl = new IllunisXMVControl(this,(IllunisXMVState) camstate,
		(imgvid == null) ? (RS232SerialControlParms)
		PIXCIDXXIllunisXMVParms.keeper.clserparm[getUnitID()]
		: (RS232SerialControlParms) PIXCIDXXIllunisXMVParms.keeper.camlinkparm[getUnitID()],
        camtitle,
		cameraName(submodel),
		(imgvid == null) ? (SerialControl) new CamLinkCOMSerialControl("EPX",8)
		: (SerialControl) new KxclibCamLinkCOMSerialControl(pxlib,getUnitID()),
		"", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

//	Controlled trigger Mode single-shot/free-running.

	MoiFrases frases = new MoiFrases(this.getClass());
	dox_mode = new MuiDoxInput(this,new RefIntVar(adjstate.trigmode),-1,true,131072);
	dox_mode.add(frases,"Single Shot",'s',true);
	dox_mode.add(frases,"Continuous",'c',true);
	dox_mode.fixVar();
	dox_mode.setTip(frases,"In camera modes where initiation of each"+
		" exposure is controlled externally (to the camera),"+
		" whether the imaging board is to continuously generate"+
		" periodic exposure pulses.");

//	Controlled trigger input.

	lst_triggerinput = new MuiListInput(this,
		new RefIntVar(adjstate.triginput),frases,"Trigger Input",MuiStyle1.intWidth,true,32);
	lst_triggerinput.addItem(frases,"None",'n');
	lst_triggerinput.addItem(frases,"Rising Edge",'+');
	lst_triggerinput.addItem(frases,"Falling Edge",'-');
	lst_triggerinput.addItem(frases,"Snap Button",'b');
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip(frases,"In camera modes where initiation of each"+
		" exposure is controlled externally (to the camera),"+
		" how each single exposure is to be triggered:"+
		" None (for use with Continuous),"+
		" the rising edge of an external trigger,"+
		" the falling edge of an external trigger,"+
		" or by clicking Snap.");

//	Controlled exposure time.

	ni_exposure = new MuiNumInput(this,
		frases,"Controlled Exposure",null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime((1024.0/(adjstate.camclock/1e6)),
		(1024.0 * (Math.pow(2.0,7.0)*Math.pow(2.0,16.0))
			/(adjstate.camclock/1e+6)) ),
		new MoiStrDblTime(102,3,MuiStyle1.intWidth,
			7,1,
			1),
		new MoiIncDecDbl(1.0),MuiStyle1.intWidth,-1069481952);
	// Exposure limits run from one count to 65535 counts at prescale 2^7. At 30 MHz that is about
	// 34.13 us to about 286 s.
	ni_exposure.setTip(frases,"In camera modes where the duration"+
		" of each exposure is controlled externally (to the camera)"+
		" and by the imaging board, the duration of the exposure pulses.");

//	Controlled frame rate.

	ni_framerate = new MuiNumInput(this,
		frases,"Controlled Frame Rate",null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.003,500.0),
		new MoiStrDblFreq(102,3,MuiStyle1.intWidth,
			786438,262144,262144),
		new MoiIncDecDbl(1.0),MuiStyle1.intWidth,-1069481952);
	ni_framerate.setTip(frases,"In camera modes where the initiation"+
		" of each exposure is controlled externally (to the camera)"+
		" and where the imaging board is generating periodic exposure"+
		" pulses, the period, or rate, of the exposure pulses.");

//	Minimum retrigger period.

	ni_trigerate = new MuiNumInput(this,
		frases,"Min. Retrigger Period",null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.003,500.0),
		new MoiStrDblFreq(102,3,MuiStyle1.intWidth,
			786528,64,262144),
		new MoiIncDecDbl(0.1),MuiStyle1.intWidth,-1069481952);
	ni_trigerate.setTip(frases,"The minimum period after application"+
		" of one trigger during which any additional triggers are ignored.");

//	Flip the above two framerates.

	flp_framerate = new MuiFlip();
	// Edge triggers show the retrigger period in place of the frame rate.
	flp_framerate.addFlip('f',ni_framerate);
	flp_framerate.addFlip('t',ni_trigerate);

//	Widgets enabled/disabled from camstate.

	getMuiInput(null);
	setMuiDisable(camstate);

//	Layout.

	MuiBoxN box_triggc = new MuiBoxN(frases,"Trigger",new GridBagLayout(),
		3407872);
	AwtX.gridBagAdd(box_triggc,0,-1,1,1,GridBagConstraints.EAST,ni_exposure);
	AwtX.gridBagAdd(box_triggc,0,-1,1,1,GridBagConstraints.EAST,flp_framerate);
	AwtX.gridBagAdd(box_triggc,0,-1,1,1,GridBagConstraints.EAST,lst_triggerinput);
	AwtX.gridBagAdd(box_triggc,0,-1,1,1,GridBagConstraints.EAST,dox_mode,MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN box_capt0a = new MuiBoxN(frases,"Resolution",new GridBagLayout(),
		3407872);
	if (ni_sharpen!=null) AwtX.gridBagAdd(box_capt0a,0,-1,1,1,GridBagConstraints.EAST,ni_sharpen);
	if (lst_bayeralg!=null) AwtX.gridBagAdd(box_capt0a,0,-1,1,1,GridBagConstraints.EAST,lst_bayeralg);
	AwtX.gridBagAdd(box_capt0a,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoiall,
		MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_capt0a,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoisub);

	MuiBoxN box_capt0b = new MuiBoxN(
		frases,"Note",new GridBagLayout(),
		3407872);
	addPreliminaryWarning(box_capt0b);

	card0 = new MuiCard(393216);
	// Flag bit 2 omits the warning card.
	if ( (flags & 2) == 0) card0.addCard(frases,"!!",
		"Capt !!",
		box_capt0b);
	card0.addCard(frases,"Buf","Capt Buf",box_bufs);
	card0.addCard(frases,"Res","Capt Res",box_capt0a);
	card0.addCard(frases,"Trig","Capt Trig",box_triggc);

	card = new MuiCard(1310720);
	card.addCard(frases,"Capt",
		new MuiBox1(frases,"Capture",new MuiBorderPanel(null,null,card0,null,box_live)));
	card.addCard(frases,"Preset",pan_saved);
	if (pan_whitebalance2!=null) card.addCard(frases,"Color",
		new MuiBox1(frases,"Color & White Balance",pan_whitebalance2));

	swingSetLayout(new BorderLayout());
	swingAdd("West",new MuiBox1(imgvid == null ? pxlib.getBoardName() :
		pxlib.modelName(pxlib.getConfModel(imgvid.getUnitID()),true),card));
	swingAdd("Center",new MuiBox1(camtitle,pan_camctrl));

	pack();
	setVisible(true);

	// Hooks are installed only after the panel is built and shown.
	super.setHooks();

} // PIXCIDXXIllunisXMVAdjust2

/**

	Dispose.

*/

public void
dispose()
{
	if (pan_camctrl != null) {
try{

//	Take state from camera control.

	PIXCIDXXIllunisXMVParms.keeper.camstate[getUnitID()] =
		(IllunisXMVState) pan_camctrl.getCameraState();

}catch (ClassCastException e){}

//	Take parms from RS232 if same class.

	if (pan_camctrl.getRS232Parms().getClass().getName().equals(
		PIXCIDXXIllunisXMVParms.keeper.rs232parm[getUnitID()].getClass().getName()))
	PIXCIDXXIllunisXMVParms.keeper.rs232parm[getUnitID()] =
		(RS232SerialControlParms) pan_camctrl.getRS232Parms();

	if (pan_camctrl.getRS232Parms().getClass().getName().equals(
		PIXCIDXXIllunisXMVParms.keeper.camlinkparm[getUnitID()].getClass().getName()))
	PIXCIDXXIllunisXMVParms.keeper.camlinkparm[getUnitID()] =
		(KxclibCamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();

	if (pan_camctrl.getRS232Parms().getClass().getName().equals(
		PIXCIDXXIllunisXMVParms.keeper.clserparm[getUnitID()].getClass().getName()))
	PIXCIDXXIllunisXMVParms.keeper.clserparm[getUnitID()] =
		(CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();

//	Take state for what comes after.

	PIXCIDXXIllunisXMVParms.keeper.adjstate[getUnitID()] = (PIXCIDXXIllunisXMVState) adjstate.clone();
	}
	// This runs even when the saving above was skipped.
	if (pan_camctrl != null) pan_camctrl.dispose();
	super.dispose();
}

/**

	Report it.

*/

public static int
getAdjustPanelType() { return(TYPECAMERACUSTOM); }

/**

	MuiInputee: Get widget field(s) into state.

	@param	choice	Choosing widget or null.

*/

void
getMuiInput(Object choice)
{
	adjstate.trigmode = dox_mode.getTheVar().get();
	adjstate.triginput = lst_triggerinput.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	// Both frame rate widgets share adjstate.framerate. With a null choice the retrigger widget is
	// read last, so its value wins.
	if (choice == null || choice == ni_framerate) adjstate.framerate =
		((RefDbl) ni_framerate.getTheVar()).get();
	if (choice == null || choice == ni_trigerate) adjstate.framerate =
		((RefDbl) ni_trigerate.getTheVar()).get();

	super.getMuiInput(choice);
} // getMuiInput

/**

	MuiInputee: Put state into widget fields.

*/

void
setMuiInput()
{
	ni_exposure.updateVar(adjstate.exposure);
	ni_framerate.updateVar(adjstate.framerate);
	// Both widgets show the same value, since they edit one field.
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triggerinput.updateVar(adjstate.triginput);
	dox_mode.updateVar(adjstate.trigmode);
	super.setMuiInput();
}

/**

	Set numeric input limits from adjstate.

	@param	camstate	Camera state.
	@param	vidstate	Kpixci format object.

*/

void
setMuiConstraints(CameraState camstate,Kpxvidstate vidstate)
{
	IllunisXMVState vi = (IllunisXMVState) camstate;

	ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.003,adjstate.maxframerate));
	ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.003,adjstate.maxframerate));
	// Clamp the shared rate into the new range of 0.003 Hz to maxframerate.
	adjstate.framerate = Math.min(adjstate.maxframerate,Math.max(0.003,adjstate.framerate));

	super.setMuiConstraints(camstate,vidstate);

} // setConstraints

/**

	Set framerate widget sensitivity.

	@param	camstate	Camera state.
	@param	vidstate	Kpixci format object.

*/

void
setMuiDisable(CameraState camstate,Kpxvidstate vidstate)
{
	IllunisXMVState vi = (IllunisXMVState) camstate;

	boolean osactive = dox_mode.getActive();
	boolean olsactive = lst_triggerinput.getActive();
	boolean ofsactive = ni_framerate.getActive();
	boolean oesactive = ni_exposure.getActive();
	boolean otsactive = ni_trigerate.getActive();

		dox_mode.setActive(vi.triggerMode != IntX.CCC('F','R','M') && vi.triggerMode != IntX.CCC('F','R','S'),0);
		ni_framerate.setActive(adjstate.triginput == 'n' && adjstate.trigmode == 'c' && vi.triggerMode != IntX.CCC('F','R','M') && vi.triggerMode != IntX.CCC('F','R','S'),0);
		ni_exposure.setActive((vi.triggerMode == IntX.CCCC('O','T','M','E')) || (vi.triggerMode == IntX.CCC('T','M','E')),0);
		lst_triggerinput.setActive(vi.triggerMode != IntX.CCC('F','R','M') && vi.triggerMode != IntX.CCC('F','R','S'),0);
		ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-',0);
	flp_framerate.setFlip((adjstate.triginput == '+' || adjstate.triginput == '-') ? 't' : 'f');

//	Show the trigger card if any widget became active.

	if (!osactive && dox_mode.getActive() ||
		!olsactive && lst_triggerinput.getActive() ||
		!ofsactive && ni_framerate.getActive() ||
		!oesactive && ni_exposure.getActive() ||
		!otsactive && ni_trigerate.getActive() )
	try {
		if (card != null && card0 != null) {
			card.setCard("Capt"); card0.setCard("Trig");
		}
	}catch (IllegalArgumentException e) {}

	super.setMuiDisable(camstate,vidstate);

} // setMuiDisable

/**

	Set adjstate and widgets from fields in Kpxvidstate and camstate.

	@param	camstate	Camera state.
	@param	vidstate	Kpixci format object.

*/

void
formatToCameraAndWidgets(CameraState camstate,Kpxvidstate vidstate)
{
	IllunisXMVState vi = (IllunisXMVState) camstate;

//	Exposure and frame period from pulse counts and prescale count.

	double basetime = 1024.0/adjstate.camclock;
	int tc = vidstate.xcdxxformat.exsync & 0xffff;
	int tp = vidstate.xcdxxformat.prin & 0xffff;
	// This is the inverse of ratecalc. Shift binds tighter than &, so this reads the three
	// prescale bits 7..9.
	int tn = (vidstate.xcdxxformat.PRINC & 0x7<<7)>>7;
	double texp = ( (double) tc) * basetime * Math.pow(2.0,tn);
	double tper = ( (double) tp) * basetime * Math.pow(2.0,tn);
	adjstate.exposure = texp * 1e+6;
	// The frame rate is recovered from exposure plus period. For example, 0.1 s plus 0.4 s gives 2
	// Hz.
	adjstate.framerate = 1.0/(texp+tper);
	if (vi.triggerMode == IntX.CCCC('O','T','P','E') || vi.triggerMode == IntX.CCC('T','P','E') ) adjstate.exposure = vi.exposure * 1e+3;
	if (vi.triggerMode == IntX.CCC('F','R','M') || vi.triggerMode == IntX.CCC('F','R','S') ) {adjstate.exposure = vi.exposure * 1e+3; adjstate.triginput = 'n';}
	// Bit 0 is the trigger input, bit 1 is continuous and bit 4 is falling edge. All eight
	// combinations are listed.
	switch (vidstate.xcdxxformat.PRINC & 0x13) {
	case 0x00: case 0x10: adjstate.triginput = 'b'; adjstate.trigmode = 's'; break;
	case 0x01: case 0x03: adjstate.triginput = '+'; adjstate.trigmode = 's'; break;
	case 0x02: case 0x12: adjstate.triginput = 'n'; adjstate.trigmode = 'c'; break;
	case 0x11: case 0x13: adjstate.triginput = '-'; adjstate.trigmode = 's'; break;
	}

//	Take precedence.

	framemode(vidstate);

	super.formatToCameraAndWidgets(camstate,vidstate);

//	Update other items in Kpxvidstate from camstate and adjstate,
//for which no MuiInput widgets exist.

	uploadCameraToFormat(camstate,vidstate);

} // formatToCameraAndWidgets

/**

	Set Kpxvidstate and adjstate fields from fields in camstate.

	@param	camstate	Camera state.
	@param	vidstate	Kpixci format object.

*/

void
cameraToFormatAndWidgets(CameraState camstate,Kpxvidstate vidstate)
{
	IllunisXMVState vi = (IllunisXMVState) camstate;

//	Take effect of certain values from cam state.

	if (vi.taps == 1) vi.channelFormat = 32;
	// The pixel clock is 30 MHz, or 60 MHz for two taps with channel format 16. basetime and the
	// exposure limits follow from it.
	adjstate.camclock = 3e+7;
	if (vi.taps == 2 && vi.channelFormat == 16) adjstate.camclock = 6e+7;
	if (vi.taps == 2 && (vi.channelFormat == 32 || vi.channelFormat == 33) ) {
		adjstate.hcount = 2004;
		adjstate.vsynctime = 0.0001671;
		if ((vidstate.vidres.x.setmaxvidsamples & 1) == 0)
		{vidstate.vidformat.xviddim[1] = 4008 / ((vi.binning &  0xff00) >> 8);
		vidstate.vidres.x.setmaxdatsamples = 1; vidstate.vidres.x.setmaxvidsamples=1;}
	} else {
		adjstate.hcount = 4008;
		adjstate.vsynctime = 0.0002693;
	}
	if ((vi.partialScan != 0) ) adjstate.vcount = vi.aoiHeight + 6; else adjstate.vcount = 2678;
	vidstate.vidformat.dat.pixbits[0][0][0] = vi.bitWidth;
	vidstate.vidformat.dat.pixbits[0][0][1] = vi.bitWidth;
	switch(vi.bitWidth) {
	case 8:
		vidstate.vidformat.dat.pixmems[0] = 1;
		vidstate.vidformat.xviddim[3] = 4; vidstate.vidformat.xdatdim[3] = 4; break;
	case 10: case 12:
		vidstate.vidformat.dat.pixmems[0] = 2;
		vidstate.vidformat.xviddim[3] = 2; vidstate.vidformat.xdatdim[3] = 2; break;
	}
	if (vi.useInfoDim == 0) {
		if ((vi.partialScan != 0) ) {
			// The low five bits of binning divide the height and bits 8..11 divide the width. Both
			// must be nonzero or the integer division throws.
			vidstate.vidformat.yviddim[1] = vi.aoiHeight / ((vi.binning & 0x001f) >> 0);
			adjstate.vcount = vi.aoiHeight + 12;
		} else {
			vidstate.vidformat.yviddim[1] = 2672 / ((vi.binning  &  0x001f) >> 0);
			adjstate.vcount = 2684;
		}
		if (vidstate.vidformat.xviddim[1] != 4008 / ((vi.binning &  0x0f00) >> 8))
		{
			vidstate.vidformat.xviddim[1] = 4008 / ((vi.binning &  0x0f00) >> 8);
			vidstate.vidres.x.setmaxdatsamples = 1; vidstate.vidres.x.setmaxvidsamples=1;
		}
	} else {
		vidstate.vidformat.yviddim[1] = vi.infoLinesFVAL; adjstate.vcount = vi.infoLinesFVAL + 12;
		vidstate.vidformat.xviddim[1] = vi.infoPixelsLVAL; adjstate.hcount = vi.infoPixels;
	}
	vidstate.vidformat.is.pixelsperclock = 1; 
	if (vi.taps == 2 && (vi.channelFormat == 32 || vi.channelFormat == 33)) vidstate.vidformat.is.pixelsperclock = vi.taps;
	// For example, 4008 x 2684 at 30 MHz is about 0.3586 s, plus 0.0002693 s gives about 0.3589 s.
	adjstate.minframetime = adjstate.hcount*adjstate.vcount/adjstate.camclock + adjstate.vsynctime;
	adjstate.maxframerate = 1.0/(adjstate.minframetime + adjstate.exposure/1e6 + vi.exposure/1e3);
	// In these modes the camera times the exposure itself, so only the camera exposure in ms is
	// added to the frame time.
	if (vi.triggerMode == IntX.CCCC('O','T','P','E') || vi.triggerMode == IntX.CCC('T','P','E') ) {
		adjstate.exposure = vi.exposure * 1e+3;
		adjstate.maxframerate = 1.0/(adjstate.minframetime + vi.exposure/1e3);
	}
	vidstate.vidformat.is.framespertrigger = 1;
	// Two frames per trigger, and continuous is turned off.
	if (vi.triggerMode == IntX.CCC('T','D','E')) {vidstate.vidformat.is.framespertrigger = 2; adjstate.trigmode = 's';
		vidstate.xcdxxformat.PRINC &= ~(0x2);
	}
	// In free-running modes the board generates no pulses, so the counts are set to 1 and ratecalc
	// is skipped.
	if (vi.triggerMode == IntX.CCC('F','R','M') || vi.triggerMode == IntX.CCC('F','R','S') ) {
		adjstate.trigmode = 's'; adjstate.triginput = 'n'; vidstate.xcdxxformat.PRINC &= ~(0x1);
		vidstate.xcdxxformat.PRINC &= ~(0x2);
		vidstate.xcdxxformat.exsync = 1; vidstate.xcdxxformat.prin = 1;
	} else {
		ratecalc(camstate,vidstate);
	}
	// Bit 0x40 is cleared on every pass.
	vidstate.xcdxxformat.PRINC &= ~(0x40);

//	Take precedence.

	framemode(vidstate);

	super.cameraToFormatAndWidgets(camstate,vidstate);

//	Update other items in Kpxvidstate from camstate and adjstate,
//for which no MuiInput widgets exist.

	uploadCameraToFormat(camstate,vidstate);

} // cameraToFormatAndWidgets

/**

	Set camstate fields from values in adjstate and Kpxvidstate.
	Take precedence.

	@param	camstate	Camera state.
	@param	vidstate	Kpixci format object.
	@param	choice		Choosing widget or null.

*/

void
widgetsToCameraAndFormat(CameraState camstate,Kpxvidstate vidstate,Object choice)
{
	IllunisXMVState vi = (IllunisXMVState) camstate;

	// PRINC is rebuilt from scratch on every widget change. The prescale bits are added back by
	// ratecalc below, so ratecalc must run after this switch.
	vidstate.xcdxxformat.PRINC = 0;
	vidstate.xcdxxformat.EXSYNC = 0;
	vidstate.xcdxxformat.PRINC |= 8;

//	A trigger input selects single shot; continuous selects no trigger input.

	if (choice == lst_triggerinput && pxlib != null && adjstate.triginput != 'n') adjstate.trigmode = 's';
	if (choice == dox_mode && pxlib != null && adjstate.trigmode == 'c') adjstate.triginput = 'n';

//	Continuous mode.

	if (adjstate.trigmode == 'c') {
		vidstate.xcdxxformat.PRINC |= 0x0002;
	}

//	Limits of framerate changed if exposure time changed.

	adjstate.maxframerate = 1.0/(adjstate.minframetime + adjstate.exposure/1e6 + vi.exposure/1e3);
	// A new exposure resets the frame rate to the new maximum.
	if (choice == ni_exposure) adjstate.framerate = adjstate.maxframerate;

//	Take mode and trigger directly.

	switch (adjstate.triginput) {
	case 'n':
		vidstate.xcdxxformat.PRINC &= ~(0x0001);
		break;
	case '+':
		vidstate.xcdxxformat.PRINC |= 0x0002;
		vidstate.xcdxxformat.PRINC |= 0x0001;
		vidstate.xcdxxformat.PRINC &= ~(0x0010);
		break;
	case '-':
		vidstate.xcdxxformat.PRINC |= 0x0002;
		vidstate.xcdxxformat.PRINC |= 0x0001;
		vidstate.xcdxxformat.PRINC |= 0x0010;
		break;
	case 'b':
		vidstate.xcdxxformat.PRINC &= ~(0x0001);
		vidstate.xcdxxformat.PRINC &= ~(0x0002);
		break;
	}

	ratecalc(camstate,vidstate);
	framemode(vidstate);

//	Take changes from adjstate into super.

	super.widgetsToCameraAndFormat(camstate,vidstate,choice);

//	Update other items in Kpxvidstate from camstate and adjstate,
//for which no MuiInput widgets exist.

	uploadCameraToFormat(camstate,vidstate);

} // widgetsToCameraAndFormat

/**

	Rate and exposure into vidstate from adjstate.

	@param	camstate		Camera state.
	@param	vidstate		Video state.

*/

private void
ratecalc(CameraState camstate,Kpxvidstate vidstate)
{
	IllunisXMVState vi = (IllunisXMVState) camstate;

	vidstate.xcdxxformat.prin = (short) 0;
	vidstate.xcdxxformat.exsync = (short) 0;

	double basetime = 1024.0/adjstate.camclock;
	double texp = adjstate.exposure/1e+6;
	// The period count is the part of the frame not spent exposing, but never less than
	// minframetime. At 2 Hz with a 100 ms exposure that is 0.4 s.
	double tper = (1.0/adjstate.framerate) - texp;
	tper = Math.max(adjstate.minframetime,tper);
	double tc = texp / basetime;
	double tp = tper / basetime;
	int tn = 0;
	// Halve both counts together and bump the shared prescale tn until both fit in 16 bits. At a
	// 30 MHz clock the base time is 1024/3e7, about 34.13 us. A 5 s exposure is about 146484
	// counts, which fits after two halvings: 36621 counts with tn = 2.
	while (true) {
		if (tn >= 7 || ((int) tc <= 0xffff && (int) tp <= 0xffff)) {
			break;
		}
		tc /= 2.0; tp /= 2.0; tn++;
	}
	// The loop exits with tn at 7 at most, as the prescale field holds only three bits at bit 7,
	// and counts still too large are clamped to 65535.
	if (tn >= 7) {tn = 7; tc = Math.min(tc,65535.0); tp = Math.min(tp,65535.0);}
	// With any trigger input the period count is not used for timing, so it is pinned to 1.
	if (adjstate.triginput != 'n') tp = 1.0;

//	Absolute floor of 1.

	tc = Math.max(1.0,tc);
	tp = Math.max(1.0,tp);
	vidstate.xcdxxformat.PRINC &= ~0x380;
	vidstate.xcdxxformat.PRINC |= tn<<7;
	// Counts up to 65535 are stored through a short cast, so values above 32767 come out negative.
	// formatToCameraAndWidgets masks them back with 0xffff, and any other reader must do the same.
	vidstate.xcdxxformat.exsync = (short) ((int) tc);
	vidstate.xcdxxformat.prin = (short) ((int) tp);

} // PIXCIDXXIllunisXMVAdjust2.ratecalc

/**

	Field periodicity into vidstate from trigger bits and adjstate.

	@param	vidstate		kpixci format structure (input and output).

*/

private void
framemode(Kpxvidstate vidstate)
{
	// This uses the camstate field rather than a parameter.
	IllunisXMVState vi = (IllunisXMVState) camstate;

	if ((vidstate.xcdxxformat.PRINC & 0x1) == 1 &&
		adjstate.trigmode == 'c' &&
		(vi.triggerMode != IntX.CCC('F','R','M') && vi.triggerMode != IntX.CCC('F','R','S')) )
	{vidstate.vidformat.is.fieldperiodicity = 8;}

	else if ((vidstate.xcdxxformat.PRINC & 0x1) == 1 &&
		adjstate.trigmode == 's' &&
		(vi.triggerMode != IntX.CCC('F','R','M') && vi.triggerMode != IntX.CCC('F','R','S')))
	{vidstate.vidformat.is.fieldperiodicity = 2;}

	else if ((vidstate.xcdxxformat.PRINC & 0x3) == 0x0002 &&
		(vi.triggerMode != IntX.CCC('F','R','M') && vi.triggerMode != IntX.CCC('F','R','S')))
	{vidstate.vidformat.is.fieldperiodicity = 1;}

	else if ((vidstate.xcdxxformat.PRINC & 0x3) == 0x0000 &&
		(vi.triggerMode != IntX.CCC('F','R','M') && vi.triggerMode != IntX.CCC('F','R','S')))
	{vidstate.vidformat.is.fieldperiodicity = 4;}
	// Free-running modes always override the periodicity chosen above.
	if ( (vi.triggerMode == IntX.CCC('F','R','M')) || (vi.triggerMode == IntX.CCC('F','R','S')))
	{vidstate.vidformat.is.fieldperiodicity = 1;}

} // PIXCIDXXIllunisXMVAdjust2.framemode

/**
	Take aoi from all aoi button.
	@param	camstate	Camera state (not in),
	@param	vidstate	Pixci format structure (in and out),
	@param	cw			Full view,
	@param	cv			Full camera,
	@param	capt		Subcamera,
*/

protected void
aoiToWidgetsAndCameraAndFormat(CameraState camstate,Kpxvidstate vidstate,
	Jpxywindow cw,Jpxywindow cv,Jpxywindow capt)
{
	IllunisXMVState vi = (IllunisXMVState) camstate;

//	Update other items in Kpxvidstate from camstate and adjstate,
//for which no MuiInput widgets exist.

	uploadCameraToFormat(camstate,vidstate);

} // aoiToWidgetsAndCameraAndFormat

/**
	Is data and raw region sub aoi allowed.
	@param	camstate	Camera state (not in),
	@param	vidstate	Pixci format structure (in and out),
*/

protected boolean
isCaptureSubEnabled(CameraState camstate,Kpxvidstate vidstate)
{
	IllunisXMVState vi = (IllunisXMVState) camstate;

	// This camera offers neither AOI capture choice.
	return(false);
}

/**
	Is data and raw region all aoi allowed.
	@param	camstate	Camera state (not in),
	@param	vidstate	Pixci format structure (in and out),
*/

protected boolean
isCaptureAllEnabled(CameraState camstate,Kpxvidstate vidstate)
{
	IllunisXMVState vi = (IllunisXMVState) camstate;

	return(false);
}

/**

	Take actions from MuiInput object.

	@param	varn	Variable action was performed on or null.
	@param	inputee	Widget on which action was performed.

*/

public void
muiAction(Object varn,Object inputee,Object extra)
{
	// Only actions on a MuiInput copy widget values into adjstate.
	if (varn instanceof MuiInput) getMuiInput(varn);
	super.muiAction1(varn,inputee);

} // muiAction

/**
	Camera descriptive.
	@param	submodel	Camera submodel.
*/

private String
cameraName(int submodel)
{
	switch (submodel) {
	// Unknown submodels get an empty name.
	case 9477: return("XMV11000");
	default: return("");
	}

}

/**

	Update other items in Kpxvidstate from camstate and adjstate,
	for which no MuiInput widgets exist.

	@param	camstate	Camera state.
	@param	vidstate	Kpixci format object.

*/

private void
uploadCameraToFormat(CameraState camstate,Kpxvidstate vidstate)
{
	IllunisXMVState vi = (IllunisXMVState) camstate;

//	Upload data to pixci library.

try{

	byte[] data = pan_camctrl.getUploadDataStream();
	// Adjust bytes go after the reset, transmit-EOT, receive-EOT and init segments. If they do not
	// fit, the out-of-bounds error posts mesgCamDataNotFit and the remaining fields keep their old
	// values.
	System.arraycopy(data,0,
		vidstate.camcntl.cntldata8,vidstate.camcntl.cntlcntreset+
			vidstate.camcntl.cntlcntxmteot+
			vidstate.camcntl.cntlcntrcveot+
			vidstate.camcntl.cntlcntinit,
		data.length);
	vidstate.camcntl.cntlcntadj = data.length;
	// Timeout and retries only ever grow here. Retries get one extra attempt.
	vidstate.camcntl.cntlrcvtout =
		Math.max(vidstate.camcntl.cntlrcvtout,pan_camctrl.getUploadDataTimeout());
	vidstate.camcntl.cntlretries =
		Math.max(vidstate.camcntl.cntlretries,pan_camctrl.getUploadDataRetries()+1);

}catch (ArrayIndexOutOfBoundsException e) {
ErrLog.postError((Component) this,mesgCamDataNotFit);
}catch (SerialControlException e) {
ErrLog.post((Component) this,e);
}

} // uploadCameraToFormat

} // PIXCIDXXIllunisXMVAdjust2
