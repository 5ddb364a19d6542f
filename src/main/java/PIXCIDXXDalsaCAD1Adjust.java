/*
 * Builds a windowed settings panel for a four-variant camera (submodel 263 to 266) and converts
 * between its widgets, a per-unit state object and the camera card's two packed argument words.
 * The constructor fills the variant's timing defaults, then binds each widget to a field of
 * adjstate. getMuiInput and setMuiInput copy values between widgets and adjstate.
 * formatToCameraAndWidgets decodes initialargs into adjstate, and widgetsToCameraAndFormat encodes
 * adjstate back into initialargs and the image format. framemode derives the periodic mode from
 * the encoded bits, and dispose stores a clone of adjstate into the shared keeper for the same
 * unit.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
Adjust panel for Dalsa CAD1 camera cards.
**/
class PIXCIDXXDalsaCAD1Adjust extends XCAPCaptureAdjust2 implements MuiInputee{
/**
 * Shared keeper whose adjstate array holds one saved state per unit ID. The constructor may start
 * from it, and dispose writes back to it.
 */
final PIXCIDXXDalsaCAD1Parms		keeper = PIXCIDXXDalsaCAD1Parms.keeper;

MuiDoxInput		dox_trigmode;	/// Trigger mode
MuiDoxInput		dox_control;	/// Frame rate and exposure control
MuiNumInput		ni_framerate;	/// Frame rate
MuiNumInput		ni_exposure;	/// exposure
MuiListInput	lst_triginput;	/// Trigger input
MuiListInput	lst_dataclock;	/// Data clock
MuiListInput	lst_binningop;	/// Binning option
MuiListInput	lst_binningmd;	/// Binning mode

/**
 * Also assigned to the superclass field captadjparms, so both names refer to the same state
 * object.
 */
PIXCIDXXDalsaCAD1State		adjstate;

/**
 * Must be 263, 264, 265 or 266. Any other value makes the constructor, setMuiConstraints and
 * widgetsToCameraAndFormat throw IllegalArgumentException.
 */
int submodel;	/// Camera variant

MuiCard			card;
MuiCard			card0;
MuiBoxN			box_exp;
MuiBoxN			box_clk;

/**
@param model Camera variant.
**/
public
PIXCIDXXDalsaCAD1Adjust(MuiFrame caller, Kpxlib kpx, VideoImageObj imob,
  ImageVorkerVideo ivv, int unit, int model, String variation){
	super(caller, kpx, imob, ivv, true, unit);

	submodel = model;

	// Odd unit numbers, or units with no saved state, start from a new state. Other units edit a
	// clone of the saved state, and dispose stores it back.
	if( (unit & 1) != 0 ||
	  keeper.adjstate[getUnitID()] == null ){
		captadjparms = adjstate = new PIXCIDXXDalsaCAD1State();
	}else	captadjparms = adjstate = (PIXCIDXXDalsaCAD1State)
	  keeper.adjstate[getUnitID()].clone();

	// Times are in seconds, derived from clock counts. For 263, trt = 669/1.5e7 ≈ 44.6 µs and
	// framevalid = 19710/1.5e7 = 1.314 ms. setMuiConstraints later recomputes these from the
	// binning and clock settings.
	switch( submodel ){
	case 263:
		adjstate.expmin					= 2 * 0.125;
		adjstate.expmax					= 128 * 16384.0;
		adjstate.frameratemin			= 0.4470348358154297;
		adjstate.frameratemax			= 736.0;
		adjstate.pixperchanel			= 128;
		adjstate.bitperpixel			= 8;
		adjstate.camclock				= 1.5e7;
		adjstate.trt					= 669 / adjstate.camclock;
		adjstate.framevalid				= 19710.0 / adjstate.camclock;
		// binsel is 1 only for 263 and 265, and freqsel is 1 only for 264 and 266. setMuiDisable
		// uses them to enable the binning-option list or the data-clock list.
		adjstate.binsel					= 1; /// Binning selected
		adjstate.freqsel				= 0; /// Frequency selected
		break;
	case 264:
		adjstate.expmin					= 2*0.125;
		adjstate.expmax					= 128*16384.0;
		adjstate.frameratemin			= 0.2980232238769531;
		adjstate.frameratemax			= 490.0;
		adjstate.pixperchanel			= 128;
		adjstate.bitperpixel			= 12;
		adjstate.camclock				= 1e7;
		adjstate.trt					= 670 / adjstate.camclock;
		adjstate.framevalid				= 19704.0 / adjstate.camclock;
		adjstate.binsel					= 0; /// Binning selected
		adjstate.freqsel				= 1; /// Frequency selected
		break;
	case 265:
		adjstate.expmin					= 2*0.125;
		adjstate.expmax					= 128*16384.0;
		adjstate.frameratemin			= 0.4470348358154297;
		adjstate.frameratemax			= 203.0;
		adjstate.pixperchanel			= 256;
		adjstate.bitperpixel			= 8;
		adjstate.camclock				= 1.5e7;
		adjstate.trt					= 1309 / adjstate.camclock;
		adjstate.framevalid				= 72190.0 / adjstate.camclock;
		adjstate.binsel					= 1; /// Binning selected
		adjstate.freqsel				= 0; /// Frequency selected
		break;
	case 266:
		adjstate.pixperchanel			= 256;
		adjstate.bitperpixel			= 12;
		adjstate.camclock				= 1e7;
		adjstate.trt					= 2619.0  / (2*adjstate.camclock);
		adjstate.framevalid				= 144367.0  / (2*adjstate.camclock);
		// Unlike the other variants, the shortest exposure here is the frame-valid time itself,
		// 144367/2e7 ≈ 7.22 ms.
		adjstate.expmin					= adjstate.framevalid;
		adjstate.expmax					= 3355.4432;
		adjstate.frameratemin			= 0.2980232238769531;
		adjstate.frameratemax			= 136.0;
		adjstate.binsel					= 0; /// Binning selected
		adjstate.freqsel				= 1; /// Frequency selected
		break;
	default:
		throw new IllegalArgumentException();
	}

	MoiFrases fr = new MoiFrases(getClass());

	// Each widget holds its choice as a character code stored in an int, such as 's' or 'c'. The
	// rest of the class compares adjstate fields against these same characters.
	dox_trigmode = new MuiDoxInput(
	  this, new RefIntVar(adjstate.trigmode), -1, true,
	  131072);

	dox_trigmode.addItem(fr, "Single Shot", 's', true);
	dox_trigmode.addItem(fr, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(fr, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

	lst_triginput = new MuiListInput(
		this, new RefIntVar(adjstate.triginput),
		fr, "Trigger Input",
		MuiStyle.intWidth, true, 32);

	lst_triginput.addItem(fr, "None", 'n');
	lst_triginput.addItem(fr, "Rising Edge", '+');
	lst_triginput.addItem(fr, "Falling Edge", '-');
	lst_triginput.fixVar();
	lst_triginput.setTip(fr, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

	ni_framerate = new MuiNumInput(
		this, fr, "Controlled Frame Rate", null,
		new RefDblVar(adjstate.framerate),
		null,
		new MoiStrDblFreq(102,
		  3, MuiStyle.intWidth,
		  786438,
		  262144,
		  262144),
		null,
		MuiStyle.intWidth,
		false,
		-1073741781);
	ni_framerate.setTip(fr, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

	// Exposure is held in milliseconds, while the timing fields are in seconds. setMuiConstraints
	// therefore replaces this constraint with bounds scaled by 1e3.
	ni_exposure = new MuiNumInput(
		this, fr, "Controlled Exposure", null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(adjstate.expmin, adjstate.expmax),
		new MoiStrDblTime(102,
		  3, MuiStyle.intWidth,
		  15,
		  2,
		  2),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth,
		-1069481952);
	ni_exposure.setTip(fr, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

	dox_control = new MuiDoxInput(
	  this, new RefIntVar(adjstate.control), -1, true, 0);

	dox_control.addItem(fr, "Free Run", 'f', true);
	dox_control.addItem(fr, "Controlled", 'c', true);
	dox_control.fixVar();

	lst_binningmd = new MuiListInput(
		this,new RefIntVar(adjstate.binningmd),
		fr,"Camera Binning Mode", MuiStyle.intWidth, true, 32);

	lst_binningmd.addItem(fr, "Off", '0');
	lst_binningmd.addItem(fr, "On", '1');
	lst_binningmd.fixVar();

	lst_binningop = new MuiListInput(
		this,new RefIntVar(adjstate.binningop),
		fr,"Camera's Binning Option is:", MuiStyle.intWidth, true, 32);
	lst_binningop.addItem(fr, "T02", '2');
	lst_binningop.addItem(fr, "T00", '0');
	lst_binningop.fixVar();

	lst_dataclock = new MuiListInput(
		this,new RefIntVar(adjstate.dataclock),
		fr,"Camera's Clock is:", MuiStyle.intWidth, true, 32);
	lst_dataclock.addItem(fr, "8 MHz", '8');
	lst_dataclock.addItem(fr, "10 MHz", 'A');
	lst_dataclock.fixVar();

	/// Compositing

	getMuiInput(null);
	setMuiDisable(camstate);

	box_exp = new MuiBoxN(fr,
	  "Exposure & Rate",
	  new GridBagLayout(), 3407872);

	AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_framerate);
	AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode,
	  MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, dox_control,
	  MuiStyle.getScaledVerticalInsets(50));

	box_clk = new MuiBoxN(fr, "Clock",new GridBagLayout(),3407872);

	AwtX.gridBagAdd(box_clk, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binningmd);
	AwtX.gridBagAdd(box_clk, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binningop);
	AwtX.gridBagAdd(box_clk, 0, -1, 1, 1, GridBagConstraints.EAST, lst_dataclock);

	// box_bufs, box_live and pan_saved come from the superclass. card0 adds this panel's exposure
	// and clock boxes beside them.
	card0 = new MuiCard(393216);
	card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
	card0.addCard(fr, "Exp", "Capt Exp", box_exp);
	card0.addCard(fr, "Clk", "Capt Clk", box_clk);

	card = new MuiCard(1310720);
	card.addCard(fr, "Capt",
	  new MuiBox1(fr, "Capture", new MuiBorderPanel(
            null, null, card0, null, box_live)));
	card.addCard(fr, "Preset", pan_saved);

	swingSetLayout(new BorderLayout());
        // The title is the board name when there is no image object, otherwise the configured
        // model name for its unit.
        swingAdd("West", new MuiBox1(
          imob == null ? kpx.getBoardName() :
	  kpx.modelName(kpx.getConfModel(imob.getUnitID()), true), card));
	pack();

	setDefaultLocation();
	setVisible(true);

	super.setHooks();
}
/**
Popdown window.
**/
public void dispose(){
	// Stores a clone rather than adjstate itself, so the saved copy stays unchanged if this
	// object's adjstate is touched after disposal.
	keeper.adjstate[getUnitID()] = (PIXCIDXXDalsaCAD1State)
	  adjstate.clone();

	super.dispose();
}
/**
@return A characteristic panel code. */
public static int getAdjustPanelType(){ return TYPECAMERACUSTOM; }
/**
@param text String builder to accept text equivalent of parameters.
@param args Array to set with "on" status of parameters.
*/
protected void snapExsyncParameters(RefString text, Object[] args){
	// Gathers text and on-states from both boxes, exposure first and then clock.
	snapParameters(text, args, box_exp);
	snapParameters(text, args, box_clk);
}
/**
Set raw variable values from Mui widgets.
@param caller Component that changed, which may instead give cause of update;
may be null to update all.
*/
void getMuiInput(Object caller){
	// Runs before super.getMuiInput, so the superclass sees the updated adjstate. Called for every
	// widget change through muiAction, and once with null from the constructor.
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.control = dox_control.getTheVar().get();

	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.binningmd = lst_binningmd.getTheVar().get();
	adjstate.binningop = lst_binningop.getTheVar().get();
	adjstate.dataclock = lst_dataclock.getTheVar().get();
	adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();

	super.getMuiInput(caller);
}
/**
Set raw variable values into Mui widgets.
*/
void setMuiInput(){
	// The reverse of getMuiInput: pushes adjstate values into the widgets, then lets the
	// superclass do the same for its own fields.
	dox_trigmode.updateVar(adjstate.trigmode);
	dox_control.updateVar(adjstate.control);
	ni_framerate.updateVar(adjstate.framerate);
	ni_exposure.updateVar(adjstate.exposure);
	lst_triginput.updateVar(adjstate.triginput);
	lst_binningmd.updateVar(adjstate.binningmd);
	lst_binningop.updateVar(adjstate.binningop);
	lst_dataclock.updateVar(adjstate.dataclock);

	super.setMuiInput();
}
/**
Set enables, sensitivities, and/or visibilities of widgets due to a
Camlink format just determined from widget states.

Actually, this function currently uses just the adjstate, and not
any passed argument.
*/
void setMuiDisable(
	CameraState cs, Jxcformat fo, Jpxcamcard jpxcam, Jpxvidmode jpxvid){

	// In free run ('f') the trigger widgets and exposure are inactive. Exposure is also inactive
	// when a trigger edge is chosen, because widgetsToCameraAndFormat then forces the delay count
	// to 1 whatever the exposure.
	dox_trigmode.setActive(adjstate.control != 'f', 0);
	ni_exposure.setActive
	  (adjstate.control != 'f' && adjstate.triginput == 'n', 0);

	lst_triginput.setActive(adjstate.control != 'f', 0);

	// The binning-option list is active only for 263 and 265, and the data-clock list only for 264
	// and 266. This matches which of those fields widgetsToCameraAndFormat reads.
	lst_binningop.setActive(adjstate.binsel != 0, 0);
	lst_dataclock.setActive(adjstate.freqsel != 0, 0);

	super.setMuiDisable(cs, fo, jpxcam, jpxvid);
}
/**
Constrain the exposure to its limits, then recompute the frame timing
and limits for the camera variant, binning and clock.
*/
void setMuiConstraints(
	CameraState cs, Jxcformat fo, Jpxcamcard jpxcam, Jpxvidmode jpxvid){
	// Clamps using the expmin and expmax already in adjstate. The values recomputed by the switch
	// below take effect on the next call.
	ni_exposure.setConstraintsAndFix(
	  new MoiConstraintDblTime(
	    1e3 * adjstate.expmin, 1e3 * adjstate.expmax));
	adjstate.exposure = Math.min(1e3 * adjstate.expmax,
	  Math.max(1e3 * adjstate.expmin, adjstate.exposure));

	// Uses the camclock last set by widgetsToCameraAndFormat, already halved when binning is on.
	// Example for 263, binning off, option '2', clock 1.5e7: framevalid = 39407/3e7 ≈ 1.314 ms,
	// expmax = 33554432/1.5e7 ≈ 2.237 s and frameratemin ≈ 0.447 Hz. That matches the constructor
	// default. 33554432 is 2^25 clocks, close to the largest delay encodable below (0xFFFF · 2^7 ·
	// 4).
	switch(submodel){
	case 263:
	if(adjstate.binningmd == '0'){
		if(adjstate.binningop == '2'){
			adjstate.framevalid = 39407.0 / (2 * adjstate.camclock);
			adjstate.trt = 1337 / (2 * adjstate.camclock);
		}else{
			adjstate.framevalid = 39419.0 / (2 * adjstate.camclock);
			adjstate.trt = 1326 / (2 * adjstate.camclock);
		}
	}
	else{
		if(adjstate.binningop == '2'){
			adjstate.framevalid = 19695.0 / (2 * adjstate.camclock);
			adjstate.trt = 1337 / (2 * adjstate.camclock);
		}else{
			adjstate.framevalid = 19708.0 / (4 * adjstate.camclock);
			adjstate.trt = 1326 / (4 * adjstate.camclock);
		}
	}
		adjstate.expmin					= adjstate.framevalid;
		adjstate.expmax					= 33554432 / adjstate.camclock;
		adjstate.frameratemin			= adjstate.camclock / 33554432;
		break;
	case 264:
	if(adjstate.binningmd == '0'){
		adjstate.framevalid = 39407.0 / (2 * adjstate.camclock);
		adjstate.trt = 1339 / (2 * adjstate.camclock);
	}
	else{
		adjstate.framevalid = 19695.0 / (4 * adjstate.camclock);
		adjstate.trt = 1339 / (4 * adjstate.camclock);
	}
		adjstate.expmin					= adjstate.framevalid;
		adjstate.expmax					= 33554432 / adjstate.camclock;
		adjstate.frameratemin			= adjstate.camclock / 33554432;
		break;
	case 265:
	if(adjstate.binningmd == '0'){
		if(adjstate.binningop == '2'){
			adjstate.framevalid = 144367.0 / (2 * adjstate.camclock);
			adjstate.trt = 2617 / (2 * adjstate.camclock);
		}else{
			adjstate.framevalid = 144379.0 / (2 * adjstate.camclock);
			adjstate.trt = 2606 / (2 * adjstate.camclock);
		}
	}
	else{
		if(adjstate.binningop == '2'){
			adjstate.framevalid = 72175.0 / (2 * adjstate.camclock);
			adjstate.trt = 2617 / (2 * adjstate.camclock);
		}else{
			adjstate.framevalid = 72188.0 / (4 * adjstate.camclock);
			adjstate.trt = 2606 / (4 * adjstate.camclock);
		}
	}
		adjstate.expmin					= adjstate.framevalid;
		adjstate.expmax					= 33554432 / adjstate.camclock;
		adjstate.frameratemin			= adjstate.camclock / 33554432;
		break;
	case 266:
	if(adjstate.binningmd == '0'){
		adjstate.framevalid = 144367.0 / (2 * adjstate.camclock);
		adjstate.trt = 2619 / (2 * adjstate.camclock);
	}
	else{
		adjstate.framevalid = 72175.0 / (4 * adjstate.camclock);
		adjstate.trt = 2619 / (4 * adjstate.camclock);
	}
		adjstate.expmin					= adjstate.framevalid;
		adjstate.expmax					= 33554432 / adjstate.camclock;
		adjstate.frameratemin			= adjstate.camclock / 33554432;
		break;
	default:
		throw new IllegalArgumentException();
	}
	
	super.setMuiConstraints(cs, fo, jpxcam, jpxvid);
}
/**
Given camera settings, reconfigure the widgets.

@param cs Current camera configuration.
@param fo Its current format.
@param jpxcam Its camera card state.
@param jpxvid Its video mode as known to the frame grabber driver.
@param j Its video parameters.
*/
void formatToCameraAndWidgets(
CameraState cs, Jxcformat fo, Jpxcamcard jpxcam, Jpxvidmode jpxvid,
  Jpxvidparm j){

	// Decodes word 0: bit 0x2 means continuous, 0x400 means binning, 0x4 means controlled, bits 7
	// to 9 hold the shift, and bits 0x1 and 0x10 hold the trigger. Word 1 holds the delay count in
	// bits 16 to 31.
	if((jpxcam.initialargs[0] & 0x2)==0){
		adjstate.trigmode = 's';
	}else	adjstate.trigmode = 'c';

	if((jpxcam.initialargs[0] & 0x400)==0){
		adjstate.binningmd = '0';
	}else	adjstate.binningmd = '1';

	// Free run is recognised only when bit 0x4 is clear and periodic is 1, which is the
	// combination framemode produces when 0x4 is clear.
	if((jpxcam.initialargs[0] & 0x4) == 0
       	  && fo.pxform.periodic == 1
	){
		adjstate.control = 'f';
		adjstate.trigmode = 's';
	}else{
		adjstate.control = 'c';
	}

	// Delay = count × 4 clocks × 2^shift. Example: count 100, shift 1, clock 1.5e7 gives 100 ×
	// 266.7 ns × 2 ≈ 53.3 µs. Exposure is then framevalid plus the delay, in milliseconds, and the
	// frame period adds trt.
	double jdlt =
	  ((jpxcam.initialargs[1]>>> 16) & 0xFFFF) *
	  (4.0 / adjstate.camclock) *
	  Math.pow(2, (jpxcam.initialargs[0] & 0x380) >> 7);
	adjstate.exposure =
	  (adjstate.framevalid + jdlt) * 1e3;
	adjstate.framerate =
	  1.0 / (adjstate.framevalid + jdlt + adjstate.trt);

	// Free run ignores the encoded delay. For example, a maximum of 736 Hz gives an exposure of
	// 1000/736 ≈ 1.359 ms.
	if(adjstate.control == 'f'){
		adjstate.framerate = adjstate.frameratemax;
		adjstate.exposure = 1e3 / adjstate.frameratemax;
	}

	// Bit 0x1 enables the external trigger and 0x10 picks the falling edge. With 0x1 clear, 0x10
	// is ignored and no trigger is reported.
	switch(jpxcam.initialargs[0] & 0x11){
	case 0x00:
	case 0x10:
		adjstate.triginput = 'n';
		break;
	case 0x01:
		adjstate.triginput = '+';
		break;
	case 0x11:
		adjstate.triginput = '-';
		break;
	default:
		break;
	}

	// Recomputes periodic from the decoded bits, so the format matches the widgets.
	framemode(cs, fo, jpxcam);
}
/**
Nothing to do for this camera.
*/
void cameraToFormatAndWidgets(
CameraState cs, Jxcformat fo, Jpxcamcard jpxcam, Jpxvidmode jpxvid,
  Jpxvidparm j){
}
/**
Given widget states, reconfigure the camera.

@param cs Current and to-be camera configuration.
@param jpxvid Current and to-be video mode settings.
@param jpxcam Current and to-be CORE camera control card settings.
@param fo Current and to-be format.
@param src Object that changed, but certainly is not a value, and
     may instead be a Mui link.
*/
void widgetsToCameraAndFormat(
CameraState cs,
Jxcformat fo, Jpxcamcard jpxcam, Jpxvidmode jpxvid, Jpxvidparm j, Object src){
 // Both words are rebuilt from scratch, so no earlier bit survives unless it is set again below.
 jpxcam.initialargs[0] = 0;
 jpxcam.initialargs[1] = 0;
 if(submodel == 265 || submodel == 263){
	adjstate.camclock = 1.5e7;
 }
 // For 264 and 266 the clock comes from the data-clock list: 'A' gives 10 MHz, any other value 8
 // MHz. Binning then halves it, for example 1e7 to 5e6.
 if(submodel == 266 || submodel == 264){
	if(adjstate.dataclock == 'A')
		adjstate.camclock = 1e7;
	else{
		adjstate.camclock = 8e6;
	}
 }
 if(adjstate.binningmd == '1'){
	jpxcam.initialargs[0] |= 0x400;
	adjstate.camclock = adjstate.camclock/2.0;
 }
 // Image size follows variant and binning. For 263 with binning on, option '2' halves only the
 // height (128×64), while option '0' halves both (64×64).
 switch(submodel){
 case 263:
 	fo.pxform.ydim = 128;
	fo.pxform.xdim = 128;
	if(adjstate.binningmd == '1' && adjstate.binningop == '2'){
		fo.pxform.ydim = 64;
		fo.pxform.xdim = 128;
	}
	if(adjstate.binningmd == '1' && adjstate.binningop == '0'){
		fo.pxform.ydim = 64;
		fo.pxform.xdim = 64;
	}
        break;
case 264:
 	fo.pxform.ydim = 128;
	fo.pxform.xdim = 128;
	if(adjstate.binningmd == '1'){
		fo.pxform.ydim = 64;
		fo.pxform.xdim = 64;
	}
        break;
case 265:
 	fo.pxform.ydim = 256;
	fo.pxform.xdim = 256;
	if(adjstate.binningmd == '1' && adjstate.binningop == '2'){
		fo.pxform.ydim = 128;
		fo.pxform.xdim = 256;
	}
	if(adjstate.binningmd == '1' && adjstate.binningop == '0'){
		fo.pxform.ydim = 128;
		fo.pxform.xdim = 128;
	}
        break;
case 266:
 	fo.pxform.ydim = 256;
	fo.pxform.xdim = 256;
	// Only variant 266 sets a horizontal offset: 1 without binning and 2 with it.
	fo.hoffset = 1;
	if(adjstate.binningmd == '1'){
		fo.pxform.ydim = 128;
		fo.pxform.xdim = 128;
		fo.hoffset = 2;
	}
        break;
 default:
	throw new IllegalArgumentException();
 }

	// Free run forces single-shot and no trigger, so bits 0x2 and 0x1 stay clear in that mode.
	if(adjstate.control == 'f'){
		adjstate.trigmode = 's';
		adjstate.triginput = 'n';
	}

	if(adjstate.trigmode == 'c')
		jpxcam.initialargs[0] |= 0x2;

	if(adjstate.control != 'f'){
		jpxcam.initialargs[0] |= 0x4;
	}

	if(src == ni_exposure)
		adjstate.framerate = adjstate.frameratemax;

	// Converts exposure to a count of 4-clock ticks beyond framevalid. Example: 5 ms, framevalid
	// 1.3136 ms, clock 1.5e7, so res ≈ 266.7 ns and the count ≈ 13824. The rate is then 1/(5 ms +
	// 44.6 µs) ≈ 198.2 Hz.
	double res = 4.0 / adjstate.camclock;
	double min = adjstate.exposure / 1e3;
	min = min - adjstate.framevalid;
	min /= res;

	// At least 10 ticks in normal operation, which also covers exposures shorter than framevalid
	// where the count would be negative. With an external trigger the count is fixed at 1.
	double va = Math.max(10, min);
	if(adjstate.triginput != 'n')
		va = 1;

	adjstate.framerate =
	  1.0 / (adjstate.framevalid + adjstate.trt + (va * res));

	/// Compute exposure shift and divide exposure.
	int shift = 0;
	// Halves the count until it fits 16 bits. For example, 200000 becomes 100000 and then 50000,
	// giving shift 2 and count 50000. The frame rate above was computed from the unshifted count.
	for(; shift < 7 && ((int)va) > 0xFFFF; va /= 2, shift++){
	}
	// The 3-bit shift field cannot hold 8, so the halving stops at shift 7 and the count is capped
	// at 0xFFFF.
	if(shift >= 7){
		shift = 7;
		va = Math.min(va, 0xFFFF);
	}
	if(va < 1)
		va = 1;

	// The count goes into the upper 16 bits of word 1 and the shift into bits 7 to 9 of word 0.
	// These are the same fields formatToCameraAndWidgets decodes.
	jpxcam.initialargs[1] |= ((int)va) << 16;
	jpxcam.initialargs[0] |= shift << 7;

	// Bit 16 of word 0 is set on every call, regardless of mode.
	jpxcam.initialargs[0] |= 1 << 16;

	// vbfields counts frames expected in vbsecs seconds. At 198.2 Hz, vbfields = 1982, so the
	// timeout is ceil(100/1982) = 1, doubled to 2.
	fo.pxform.vbfields = (int)(10 * adjstate.framerate);
	fo.pxform.vbsecs = 10;

	fo.timeout = (int)Math.ceil(100.0 / fo.pxform.vbfields);
	fo.timeout *= 2;

	// Only '+', '-' and 'n' are handled. Any other value leaves the trigger bits at zero, since
	// word 0 was cleared above.
	switch(adjstate.triginput){
	case '+':
		/// Rising edge of external trigger.
		jpxcam.initialargs[0] |= 0x1;
		jpxcam.initialargs[0] &= ~0x10;
		break;
	case '-':
		/// Falling edge of external trigger.
		jpxcam.initialargs[0] |= 0x1;
		jpxcam.initialargs[0] |= 0x10;
		break;
	case 'n':
		/// No external trigger.
		jpxcam.initialargs[0] &= ~0x1;
		break;
	}

	// Must run after all word-0 bits are set, because periodic is derived from them.
	framemode(cs, fo, jpxcam);
}
/**
Sets output format mode.
*/
private void framemode(CameraState cs, Jxcformat fo, Jpxcamcard jpxcam){
	// External trigger with single-shot and control gives 2. Continuous with control gives 1. Any
	// other controlled case gives 4.
	if((jpxcam.initialargs[0] & 0x1) != 0 &&
           (jpxcam.initialargs[0] & 0x2) == 0 &&
           (jpxcam.initialargs[0] & 0x4) != 0
          ){

		fo.pxform.periodic = 2;

	}else if((jpxcam.initialargs[0] & 0x2) != 0 &&
           (jpxcam.initialargs[0] & 0x4) != 0
          ){

		fo.pxform.periodic = 1;

	}else{
		fo.pxform.periodic = 4;
	}

 	// Without the control bit, periodic is 1 whatever the trigger bits are.
 	// formatToCameraAndWidgets relies on this pairing to detect free run.
 	if((jpxcam.initialargs[0] & 0x4) == 0)
		fo.pxform.periodic = 1;
}
/**
Receives change notification from a widget.
**/
public void muiAction(Object src, Object aux, Object var){
	// Only widget sources refresh adjstate from the widgets. Every source is then passed on to
	// muiAction1.
	if(src instanceof MuiInput)
		getMuiInput(src);

	super.muiAction1(src, aux);
}
}
