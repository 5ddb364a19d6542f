/*
 * Builds the capture-adjustment panel for one board unit and its camera. The constructor restores
 * or creates the unit's entries in the shared keeper, builds the trigger, rate, exposure and
 * resolution widgets, and lays them out beside the camera-control panel. Widget edits reach
 * muiAction, which copies them into adjstate through getMuiInput. widgetsToCameraAndFormat encodes
 * adjstate into the PRINC, MWETS, exsync and prin format fields with ratecalc and framemode, and
 * formatToCameraAndWidgets decodes the same fields back, so the two must stay in step. dispose
 * writes camera state, serial parameters and a copy of adjstate back to the keeper for the next
 * panel on the same unit.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSentechSTL7400Adjust2 extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
/**
 * Per-unit adjustment values edited by the widgets; the constructor also assigns the same object
 * to captadjparms.
 */
PIXCIDXXSentechSTL7400State adjstate = null;

MuiDoxInput dox_mode;
MuiNumInput ni_ydim, ni_linerate, ni_exposure, ni_camclock;
MuiListInput lst_triggerinput, lst_vertinput, lst_expcontrol;
SentechSTL7400Control pan_camctrl;

MuiCard card, card0;

String camtitle;

MuiStdBtn btn_std;

int submodel;

public
PIXCIDXXSentechSTL7400Adjust2
	(MuiFrame mf,
    Kpxlib kpx,
	VideoImageObj vimg,
	ImageVorkerVideo vidcap,
	int options,
    int submodel,
	String camtitle)
{
super(mf, kpx, vimg, vidcap, true, options);

this.submodel = submodel;
this.camtitle = camtitle;

// Bit 1 of options forces a fresh camera state for this unit; otherwise the kept one is reused.
if ((options&1) != 0  ||  PIXCIDXXSentechSTL7400Parms.keeper.camstate[getUnitID()] == null)
    PIXCIDXXSentechSTL7400Parms.keeper.camstate[getUnitID()] = new SentechSTL7400State();

// Bit 1 also discards the kept adjustment state; otherwise a clone of it is edited, so the keeper
// changes only when dispose stores adjstate back.
if ((options&1) == 0  &&  PIXCIDXXSentechSTL7400Parms.keeper.adjstate[getUnitID()] != null)
    captadjparms = adjstate = (PIXCIDXXSentechSTL7400State)PIXCIDXXSentechSTL7400Parms.keeper.adjstate[getUnitID()].clone();
    else adjstate = (PIXCIDXXSentechSTL7400State)(captadjparms = new PIXCIDXXSentechSTL7400State());

// Bit 4 of options resets both serial parameter sets for this unit.
if ((options&4) != 0  ||  PIXCIDXXSentechSTL7400Parms.keeper.camlinkparm[getUnitID()] == null)
    PIXCIDXXSentechSTL7400Parms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkCOMSerialControlParms(vimg!=null);
if ((options&4) != 0  ||  PIXCIDXXSentechSTL7400Parms.keeper.clserparm[getUnitID()] == null)
    PIXCIDXXSentechSTL7400Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("EPX", 8);
// The panel works on a clone of the kept camera state; dispose stores the control panel's state
// back.
camstate = (SentechSTL7400State)PIXCIDXXSentechSTL7400Parms.keeper.camstate[getUnitID()].clone();

Frase mesg;
MoiFrases frases = new MoiFrases(getClass());

// Tip text shown by the Std button through muiAction, held in mesgTip.
mesg = frases.ftext("The camera manufacturer has not yet specified allowable or suggested limits for the Controlled Line Rate.  Image quality will be affected if the Controlled Line Rate is too large.  Reduce the Controlled Line Rate as needed for acceptable image quality.");
mesgTip = mesg;

// With no video object the controller uses a COM-port serial link and the clserparm entry;
// otherwise it uses the board's Camera Link serial for this unit and the camlinkparm entry. Bit
// 0x40 of options passes NOSHOWANDTELL.
camctrl = pan_camctrl = new SentechSTL7400Control
	(this,
	(SentechSTL7400State)camstate,
    vimg==null? PIXCIDXXSentechSTL7400Parms.keeper.clserparm[getUnitID()]: PIXCIDXXSentechSTL7400Parms.keeper.camlinkparm[getUnitID()],
	camtitle,
	"",
    vimg==null? new CamLinkCOMSerialControl("EPX", 8): new KxclibCamLinkCOMSerialControl(kpx, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

// The char field is wrapped as an int ref; the item keys 'c' and 's' are the values stored in
// adjstate.mode and tested when the format is encoded and decoded.
dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.mode),  -1,  true, 131072);
dox_mode.add(frases, "Snap Sync @ Counter", 'c', true);
dox_mode.add(frases, "Snap Async @ Counter", 's', true);
dox_mode.fixVar();
dox_mode.setTip(frases, "In Mastered mode, upon clicking Snap: wait for the current counter of 'Lines per Image' to expire before starting to capture, or start capturing immediately. The 'Async' feature may not be available on older imaging boards, with no indication via software as to whether the feature is actually available.");

// Item keys are the stored triginput values: 'n' (110) for none, 43 for rising and 45 for falling,
// matching the PRINC bit 0 and 0x10 handling below.
lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput), frases, "Trigger Input", MuiStyle1.intWidth, true, 32);
lst_triggerinput.addItem(frases, "None", 'n');
lst_triggerinput.addItem(frases, "Rising Edge", 43);
lst_triggerinput.addItem(frases, "Falling Edge", 45);
lst_triggerinput.fixVar();
lst_triggerinput.setTip(frases, "In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the imaging board, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");

// Exposure is in microseconds and camclock in MHz; these limits are fixed from camclock when the
// panel is built, so with the default 40 MHz they are 1/40 = 0.025 to 2^23/40 = 209715.2.
ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure", null, new RefDblVar(adjstate.exposure),
	new MoiConstraintDbl(1./adjstate.camclock, Math.pow(2d, 16d)*Math.pow(2d, 7d)/adjstate.camclock),
	new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 1, 1),
	new MoiIncDecDbl(1),
	MuiStyle1.intWidth,
	-1069481952);
ni_exposure.setTip(frases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

lst_expcontrol = new MuiListInput(this, new RefIntVar(adjstate.expcontrol), frases, "Exposure Control", MuiStyle1.intWidth, true, 32);
lst_expcontrol.addItem(frases, "Enabled", 'e');
lst_expcontrol.addItem(frases, "Disabled", 'd');
lst_expcontrol.fixVar();
lst_expcontrol.setTip(frases, "When Enabled, exposure control is implemented by sending the camera a pair of control pulses; the interval between pulses is set by Controlled Exposure. The maximum line rate is decreased when this option is Enabled.");

lst_vertinput = new MuiListInput(this, new RefIntVar(adjstate.vertinput), frases, "V Drive", MuiStyle1.intWidth, true, 32);
lst_vertinput.addItem(frases, "Mastered", 'm');
lst_vertinput.addItem(frases, "Slaved", 's');
lst_vertinput.fixVar();
lst_vertinput.setTip(frases, "Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");

// Camera clock in MHz, limited to 1..100; it scales the count conversions in ratecalc and
// formatToCameraAndWidgets.
ni_camclock = new MuiNumInput(this, frases, "Camera Clock Is:", null, new RefDblVar(adjstate.camclock),
	new MoiConstraintDbl(1,100),
	new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 1048576, 1048576, 1048576),
	new MoiIncDecDbl(20),
	MuiStyle1.intWidth,
	-1069481952);
ni_camclock.setTip(frases, "The camera's current pixel clock frequency. This does not change the frequency, but must be set to advise software of the camera's current frequency.");

// Line rate in Hz; at 0.003 Hz the period of about 333 s is about 3.3e9 counts, still above 0xffff
// after the seven halvings in ratecalc, so the counts are clamped there.
ni_linerate = new MuiNumInput(this, frases, "Controlled Line Rate", null, new RefDblVar(adjstate.linerate),
	new MoiConstraintDbl(0.003,18000.0),
	new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786438, 262144, 262144),
	new MoiIncDecDbl(10),
	MuiStyle1.intWidth,
	-1069481952);
ni_linerate.setTip(frases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

// Stored unchanged into both the y data samples and y video samples by widgetsToCameraAndFormat.
ni_ydim = new MuiNumInput(this, frases, "Lines per Image", null, new RefIntVar(adjstate.ydim),
	new MoiConstraintLong(1, Integer.MAX_VALUE),
	new MoiStrLong(10),
	new MoiIncDecLong(1),
	MuiStyle1.intWidth,
	4259872);
ni_ydim.setTip(frases, "The number of consecutive camera lines that are collected and thus the height of the image.");

// Adds a Std button -- shows the Controlled Line Rate tip
btn_std = new MuiStdBtn(this, 512, 64);

		// Seeds adjstate from the freshly built widgets, then sets which widgets are active for
		// the current camera state before layout.
		getMuiInput(null);
		setMuiDisable(camstate);

MuiBoxN boxn_cap = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
AwtX.gridBagAdd(boxn_cap, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure);
AwtX.gridBagAdd(boxn_cap, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_linerate);
AwtX.gridBagAdd(boxn_cap, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
AwtX.gridBagAdd(boxn_cap, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_vertinput);
AwtX.gridBagAdd(boxn_cap, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_expcontrol);
AwtX.gridBagAdd(boxn_cap, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_camclock);
// The snap-mode box spans both columns below the trigger controls; the Std button sits in column
// 0, row 1.
AwtX.gridBagAdd(boxn_cap, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(boxn_cap, 0, 1, 1, 1, GridBagConstraints.SOUTHWEST, btn_std);
                
MuiBoxN boxn_res = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
AwtX.gridBagAdd(boxn_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_ydim);
                
// The tab names 'Capt' and 'Trig' must match the names setMuiDisable passes to setCard to bring
// the trigger controls forward.
card0 = new MuiCard(393216);
card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
card0.addCard(frases, "Trig", "Capt Trig", boxn_cap);
card0.addCard(frases, "Res", "Capt Res", boxn_res);

card = new MuiCard(1310720);
card.addCard(frases, "Capt", new MuiBox1(frases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
card.addCard(frases, "Preset", pan_saved);

swingSetLayout(new BorderLayout());

swingAdd(BorderLayout.CENTER, new MuiBox1(camtitle, pan_camctrl));
// The side box is titled with the board name when there is no video object, else with the model
// configured for the video unit.
swingAdd(BorderLayout.WEST, new MuiBox1(vimg==null? kpx.getBoardName(): kpx.modelName(kpx.getConfModel(vimg.getUnitID()), true), card));

pack();
setVisible(true);

super.setHooks();
}

public void
dispose()
{
// Nothing is written to the keeper when the control panel is absent.
if (pan_camctrl != null)
    {
    // A state of another class leaves the previous kept camera state in place.
    try {PIXCIDXXSentechSTL7400Parms.keeper.camstate[getUnitID()] = (SentechSTL7400State)pan_camctrl.getCameraState();}
        catch (ClassCastException e) {}

    // Class names decide which of the two serial parameter slots the control panel's parameters
    // belong to, so only the kind in use is overwritten.
    if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXSentechSTL7400Parms.keeper.camlinkparm[getUnitID()].getClass().getName()))
        PIXCIDXXSentechSTL7400Parms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
    if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXSentechSTL7400Parms.keeper.clserparm[getUnitID()].getClass().getName()))
        PIXCIDXXSentechSTL7400Parms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();

    // Cloned so the keeper holds its own copy, which the next panel on this unit clones again.
    PIXCIDXXSentechSTL7400Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXSentechSTL7400State)adjstate.clone();
    }

if (pan_camctrl != null) pan_camctrl.dispose();
super.dispose();
}

public static int
getAdjustPanelType()
{
return(TYPECAMERACUSTOM);
}

void
getMuiInput(Object from)
{
// Reads every widget back into adjstate; the mode is narrowed to char because the box holds it as
// an int.
adjstate.mode               = (char)dox_mode.getTheVar().get();
adjstate.ydim               = ((RefInt)ni_ydim.getTheVar()).get();
adjstate.exposure           = ((RefDbl)ni_exposure.getTheVar()).get();
adjstate.linerate           = ((RefDbl)ni_linerate.getTheVar()).get();
adjstate.camclock           = ((RefDbl)ni_camclock.getTheVar()).get();
adjstate.triginput          = lst_triggerinput.getTheVar().get();
adjstate.vertinput          = lst_vertinput.getTheVar().get();
adjstate.expcontrol         = lst_expcontrol.getTheVar().get();

super.getMuiInput(from);
}

void
setMuiInput()
{
// Each widget gets a fresh ref built from the current primitive value, so later changes to
// adjstate reach the widgets only when this runs again.
ni_ydim.setVar(new RefIntVar(adjstate.ydim));

dox_mode.setVar(new RefIntVar(adjstate.mode));

ni_exposure.setVar(new RefDblVar(adjstate.exposure));
ni_linerate.setVar(new RefDblVar(adjstate.linerate));

lst_triggerinput.setVar(new RefIntVar(adjstate.triginput));
lst_vertinput.setVar(new RefIntVar(adjstate.vertinput));
lst_expcontrol.setVar(new RefIntVar(adjstate.expcontrol));
ni_camclock.setVar(new RefDblVar(adjstate.camclock));
super.setMuiInput();
}

void
setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
{
SentechSTL7400State dcam = (SentechSTL7400State)camstate;
// Active states before this pass, used below to spot controls that have just become active.
boolean copy_linerate = ni_linerate.getActive();
boolean copy_triggerinput = lst_triggerinput.getActive();
boolean copy_exposure = ni_exposure.getActive();
boolean copy_mode = dox_mode.getActive();

dox_mode.setActive(adjstate.vertinput == 'm', 0);
	// Snap mode applies only when Mastered
ni_exposure.setActive(false, 0);
// Line rate is editable only when the camera's ctrl is 115 and sync is 101 and no trigger input is
// chosen; with a trigger, ratecalc forces prin to one count.
ni_linerate.setActive(dcam.ctrl ==115 && dcam.sync ==101 && adjstate.triginput=='n', 0);
lst_triggerinput.setActive(dcam.ctrl ==115 && dcam.sync ==101, 0);
lst_expcontrol.setActive(false, 0);

// Show the trigger tab when one of its controls becomes active
if (!copy_linerate && ni_linerate.getActive()
||  !copy_triggerinput && lst_triggerinput.getActive()
||  !copy_exposure && ni_exposure.getActive()
||  !copy_mode && dox_mode.getActive())
    try {if (card != null && card0 != null) {card.setCard("Capt");  card.setCard("Trig");}}
        catch (IllegalArgumentException eig) {}

super.setMuiDisable(camstate, vidstate);
}

void
setMuiConstraints(CameraState camstate, Kpxvidstate vidstate)
{
SentechSTL7400State dcam = (SentechSTL7400State)camstate;
super.setMuiConstraints(camstate, vidstate);
}

void
formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate)
{
SentechSTL7400State dcam = (SentechSTL7400State)camstate;

// One count lasts 4 pixel clocks: at 40 MHz docpx is 100 ns.
double docpx = 4./(adjstate.camclock*1E06);
// Only the low 16 bits of each count are used, reading the shorts as unsigned.
int exsynci = vidstate.xcdxxformat.exsync&0xffff, prini = vidstate.xcdxxformat.prin&0xffff;
// Power-of-two divider from PRINC bits 7..9, range 0..7, as ratecalc writes it.
int diva = (vidstate.xcdxxformat.PRINC&0x380)>>7;
double docexsync = exsynci*docpx*Math.pow(2d, diva);
double docprin = prini*docpx*Math.pow(2d, diva);
// Example: exsync 1000, prin 1000 and diva 0 at 40 MHz give 100 µs of exposure and a line rate of
// 1/(100 µs + 100 µs) = 5000 Hz, the state defaults.
adjstate.exposure = docexsync*1E06;
adjstate.linerate = 1d/(docexsync+docprin);

// PRINC bit 15 set means Mastered, clear means Slaved, the same encoding widgetsToCameraAndFormat
// writes.
switch (vidstate.xcdxxformat.PRINC&0x8000)
	{
	case 0: adjstate.vertinput = 's'; break;
	case 0x8000: adjstate.vertinput = 'm'; break;
	}

// Bit 0 clear means no trigger whatever bit 4 is; with bit 0 set, bit 4 picks falling (45) over
// rising (43).
switch (vidstate.xcdxxformat.PRINC&0x11)
	{
	case 0: case 0x10: adjstate.triginput = 'n'; break;
	case 0x01: adjstate.triginput = 43; break;
	case 0x11: adjstate.triginput = 45; break;
	}

// Snap mode defaults to 'c' (99) and becomes 's' (115) only when Mastered with MWETS bit 0x200
// set, mirroring the encode side.
adjstate.mode = (char)99;
if (adjstate.vertinput == 'm'  &&  (vidstate.xcdxxformat.MWETS&0x200) != 0)
	adjstate.mode = (char)115;

adjstate.ydim = vidstate.vidres.y.datsamples;

// Recomputed from the PRINC and MWETS bits now in vidstate.
framemode(vidstate);

super.formatToCameraAndWidgets(camstate, vidstate);
}

void
cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate)
{
SentechSTL7400State dcam = (SentechSTL7400State)camstate;
// Both pixbits entries follow the camera's bit depth; 8 bits uses one memory unit with xviddim[3]
// and xdatdim[3] of 4, 10 bits uses two with 2, and other depths leave these fields unchanged.
vidstate.vidformat.dat.pixbits[0][0][0] = dcam.bits;
vidstate.vidformat.dat.pixbits[0][0][1] = dcam.bits;
switch (dcam.bits)
	{
	case 8:
    	vidstate.vidformat.dat.pixmems[0] = 1;
    	vidstate.vidformat.xviddim[3] = 4;
    	vidstate.vidformat.xdatdim[3] = 4;
    	break;
	case 10:
    	vidstate.vidformat.dat.pixmems[0] = 2;
    	vidstate.vidformat.xviddim[3] = 2;
    	vidstate.vidformat.xdatdim[3] = 2;
    	break;
	}

// PRINC bit 1 is set by default and cleared when the camera's sync is 97 or its ctrl is 100;
// framemode reads this bit.
vidstate.xcdxxformat.PRINC |= 2;

if (dcam.sync == 97
||  dcam.ctrl == 100)
    vidstate.xcdxxformat.PRINC &= ~2;

super.cameraToFormatAndWidgets(camstate, vidstate);
}

void
widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate, Object from)
{
SentechSTL7400State dcam = (SentechSTL7400State)camstate;

// PRINC is rebuilt from zero on each call, so bits from an earlier pass, including the old divider
// in bits 7..9, can't linger before ratecalc ORs in the new one.
vidstate.xcdxxformat.PRINC = 0;

vidstate.xcdxxformat.EXSYNC = 0;

// Bits 1 and 2 are always set on this path, so framemode afterwards yields fieldperiodicity 1, or
// 257 with MWETS 0x200.
vidstate.xcdxxformat.PRINC |= 0x0002;
vidstate.xcdxxformat.PRINC |= 0x0004;
vidstate.xcdxxformat.PRINC |= 0x0008;
vidstate.xcdxxformat.PRINC |= 0x0040;
vidstate.xcdxxformat.PRINC |= 0x1000; 
// Bit 15 starts set (Mastered); the vertinput switch below clears it for Slaved.
vidstate.xcdxxformat.PRINC |= 0x8000; 
vidstate.xcdxxformat.PRINC &= ~0x4000; 
// Bit 13 is set only when Exposure Control is Enabled ('e', 101).
if (adjstate.expcontrol == 101)
    vidstate.xcdxxformat.PRINC |= 0x2000;

// Editing the line rate with Exposure Control Disabled ('d', 100) sets the exposure to half the
// period: 5000 Hz gives 100 µs.
if (from == ni_linerate
&&  adjstate.expcontrol == 100)
    adjstate.exposure = (1000000./adjstate.linerate)/2.;
// Editing the exposure makes the period equal to it: 100 µs gives 10000 Hz, which leaves ratecalc
// a prin of zero that is raised to one line time (95.8 µs at the defaults).
if (from == ni_exposure)
    adjstate.linerate = 1000000./adjstate.exposure;
// Must follow the zeroing of PRINC above, since ratecalc ORs the divider into bits 7..9 rather
// than replacing them.
ratecalc(camstate, vidstate);
// A triginput not listed leaves bits 0 and 4 as zeroed above.
switch (adjstate.triginput)
    {
    case 43:
        vidstate.xcdxxformat.PRINC |= 0x01;
        vidstate.xcdxxformat.PRINC &= ~0x10;
        break;
    case 45:
        vidstate.xcdxxformat.PRINC |= 0x01;
        vidstate.xcdxxformat.PRINC |= 0x10;
        break;
    case 110:
        vidstate.xcdxxformat.PRINC &= ~0x01;
        break;
    }

switch (adjstate.vertinput)
    {
    case 109: vidstate.xcdxxformat.PRINC |= 0x8000; break;
    case 115: vidstate.xcdxxformat.PRINC &= ~0x8000; break;
    }

// MWETS is also rebuilt; bit 0x200 is set only for Mastered with Async snap ('s'), which also
// zeroes the vertical offset.
vidstate.xcdxxformat.MWETS = 0;

if ((vidstate.xcdxxformat.PRINC&0x8000) != 0
&&  adjstate.mode == 's')
    {
    vidstate.xcdxxformat.MWETS |= 0x200;
    vidstate.vidformat.is.voffset = 0;
    }

vidstate.vidres.y.datsamples = adjstate.ydim;
vidstate.vidres.y.vidsamples = adjstate.ydim;

// Must run after PRINC and MWETS are final, as it reads PRINC bits 0, 1 and 2 and MWETS bit 0x200.
framemode(vidstate);

super.widgetsToCameraAndFormat(camstate, vidstate, from);
}

/**
 * Converts exposure and line period into 16-bit counts of docpx each, halving both counts together
 * until they fit and storing the number of halvings as the divider in PRINC.
 */
private void
ratecalc(CameraState camstate, Kpxvidstate vidstate)
{
double docexsync, docprin, docpx;

vidstate.xcdxxformat.prin = 0;
vidstate.xcdxxformat.exsync = 0;

// The minimum line time is half the sensor size in camera clocks: 7664 gives 3832 clocks, 95.8 µs
// at 40 MHz.
int linet = adjstate.sensorsize/2;
docpx = 4./(adjstate.camclock*1E06);
double linetimed = linet/(adjstate.camclock*1E06);
// prin is what remains of the period after the exposure; with the defaults (5000 Hz, 100 µs) it is
// 100 µs, above the 95.8 µs floor, so both counts become 1000 and the divider stays 0.
docprin = 1/adjstate.linerate - adjstate.exposure/1E06;
docprin = Math.max(linetimed, docprin);
docexsync = adjstate.exposure/1E06;
docexsync = Math.max(linetimed, docexsync);	// at least one line time
docexsync /= docpx;
docprin /= docpx;
int diva;
// Both counts are halved together, so their ratio and their summed duration (count times docpx
// times 2^diva) stay the same.
for (diva=0; diva<7; diva++)
    {
    int ic = (int)docexsync, il = (int)docprin;

    if (ic > 0xffff  ||  il > 0xffff)
        {
        docexsync /= 2.;
        docprin /= 2.;
        }
        else break;
    }
// After 7 halvings the divider is capped at 7 and the counts at 0xffff.
if (diva >= 7)
    {
    diva = 7;
    // The seventh halving ends the loop on its bound without a recheck, so these clamps catch
    // counts still above 0xffff.
    docexsync = Math.min(docexsync, 0xffff);
    docprin = Math.min(docprin, 0xffff);
    }
// With any trigger input chosen, prin is forced to one count.
if (adjstate.triginput != 'n')
    docprin = 1.;
// Both counts are at least 1 before the casts; a count up to 0xffff keeps its low 16 bits through
// the short cast, which formatToCameraAndWidgets reads back as unsigned.
docexsync = Math.max(1., docexsync);
docprin = Math.max(1., docprin);
vidstate.xcdxxformat.PRINC |= diva<<7;
vidstate.xcdxxformat.exsync = (short)docexsync;
vidstate.xcdxxformat.prin = (short)docprin;
}

/**
 * Bits 1 and 2 both set give fieldperiodicity 1, or 257 when MWETS 0x200 (Async snap) is set; bit
 * 0 set with bit 1 clear and bit 2 set gives 2; any other combination gives 4.
 */
private void
framemode(Kpxvidstate vidstate)
{
// Field periodicity follows the trigger and frame-window bits
if ((vidstate.xcdxxformat.PRINC & 0x01) != 0
&&  (vidstate.xcdxxformat.PRINC & 0x02) == 0
&&  (vidstate.xcdxxformat.PRINC & 0x04) != 0)
	{vidstate.vidformat.is.fieldperiodicity = 2;}
    else if ((vidstate.xcdxxformat.PRINC & 0x02) != 0
    &&  (vidstate.xcdxxformat.PRINC & 0x04) != 0)
        {
        vidstate.vidformat.is.fieldperiodicity = 1;
        if ((vidstate.xcdxxformat.MWETS & 0x200) != 0)
            vidstate.vidformat.is.fieldperiodicity = 257;
        }
        else
            vidstate.vidformat.is.fieldperiodicity = 4;
}

/**
 * Text of the Std button's tip, set in the constructor.
 */
Frase mesgTip;

/*****************************************************
*	MuiInputee requirement                            *
******************************************************/

MuiDialog dlg_tip;

/**
 * The tip dialog's close event clears dlg_tip; the Std button's 512 code shows the tip dialog,
 * reusing it until it is closed; and an edit in any input widget copies all widgets into adjstate
 * before the base handler runs.
 */
public void
muiAction(Object from, Object arg, Object extra)
{
// dlg_tip is read and written under the panel's lock, here and in the 512 case.
synchronized (this)
	{if (from instanceof MuiDialog  &&  from==dlg_tip) {dlg_tip = null; return;}}

if (from.equals(btn_std)  &&  arg instanceof Integer)
	switch ((Integer)arg)
		{
		case 512:
			synchronized (this)
				{
				if (dlg_tip != null)
					dlg_tip.setVisible(true);
				else
					{
					// The tip is wrapped to half the screen width in the large label font.
					Frase[] msgs = Frase.roff(MuiStyle.largeLabelFont(), MuiAWT.screenSize.width/2, mesgTip);
					dlg_tip = MuiMesgDialog.makeMuiMesgDialog
						(MuiDialog.parentMuiWindowOf(this),
						this,
						false,
						new Frase(MuiDialog.parentMuiWindowOf(this).getTitle()),
						MuiDialog.parentMuiWindowOf(this).getScriptTitle(),
						msgs,
						MuiStyle.largeLabelFont());
					}
				}
			// The base handler is not called for this code.
			return;
		}

if (from instanceof MuiInput)
    {
	if (from instanceof MuiInput) getMuiInput(from);
    }

super.muiAction1(from, arg);
}

}
