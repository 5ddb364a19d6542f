/*
 * Controls a camera over RS-232 through a panel of inputs whose values are kept in a
 * HitachiKPFD30State. The constructor builds numeric and list inputs from the state's fields and
 * groups them into cards, plus a flip panel keyed by shutter mode. getMuiInput and setMuiInput
 * copy values between the controls and the state. camUploadState compares the new state with the
 * prior one and sends only the changed settings through sendCommand, which retries
 * sendCommandFrame; each frame is an ENQ followed by an ASCII-hex frame with a checksum, and each
 * transmission on the port needs a single ACK byte in reply. camDownloadDataStream parses records
 * laid out like those frames back into the state.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

class HitachiKPFD30Control extends CameraControlRS232
{
/**
 * Tabbed holder for the Port, Gain, Mode, Color and Misc panels; setMuiDisable, showAndTell and
 * harvestCameraSettings read its current card or its components.
 */
MuiCard card;
/**
 * flp_panexp shows the exposure box on every card except Port; flp_exp, inside that box, picks the
 * shutter panel by the shutter-mode value.
 */
MuiFlip flp_panexp,flp_exp;

MuiNumInput ni_hphase,
	    ni_chroma,
	    ni_sharpness,
	    ni_pedestal,
	    ni_gain,
	    ni_shutter;

MuiListInput lst_agc,
	     lst_polarity,
	     lst_gamma,
	     lst_trigShutter,
	     lst_longShutter,
	     lst_triggerMode,
	     lst_triggerPolarity,
	     lst_shutterMode,
	     lst_wbMode;

MuiNumInput  ni_wbRedGain,
	     ni_wbBlueGain;

String cameraModel;

/**
 * Frame delimiters and the one-byte replies that sendBytes checks after each serial transmission:
 * NAK becomes error code -8, and any byte other than ACK becomes -15.
 */
static final int STX=0x02;
static final int ETX=0x03;
static final int ACK=0x06;
static final int NAK=0x15;

/**
 * Builds each control with its starting value taken from state and lays the controls out; unless
 * flags has the NOSHOWANDTELL bit, it then opens the port and moves to a working card.
 */
public HitachiKPFD30Control (
	MuiInputee inputee, HitachiKPFD30State state, SerialControlParms newparms,
	    String label, String cameraModel,
	    SerialControl serialChannel, int flags)
{
    super (inputee, state, label, newparms,
	14527,
	"NoMinUpDown,NoFullUpDown",
	serialChannel
    );
    this.cameraModel=cameraModel;
    
    // Overwrites these fields of the caller's newparms with the camera's fixed line settings and
    // pushes them into the parameter picker, so any values passed in for them are not kept.
    newparms.baud = 9600;
    newparms.bits = 8;
    newparms.parity = 110;
    newparms.stopbits = 10;
    newparms.flow = 0;
    pck_rs232parm.setParms(newparms);

MoiFrases frases=new MoiFrases (getClass());

String idtip="Identification, as reported by the camera.";
String stattip="Status, as reported by the camera.";
String parmtip="See the Hitachi camera's manual for more information.";
String sttip="Adjustment of the camera's operating mode.";

// Each 8-bit setting is a 0..255 integer input; camUploadState sends it as two hex digits of frame
// data.
ni_hphase=new MuiNumInput (this, frases,
    "H Phase Adjust", null, new RefIntVar (state.hphase),
    new MoiConstraintLong (0L, 255L), new MoiStrLong (10), new MoiIncDecLong (1L),
    MuiStyle.intWidth, -1069481984);
ni_hphase.setTip (frases, sttip+"  "+parmtip);

ni_chroma=new MuiNumInput (this, frases,
    "Chroma Gain", null, new RefIntVar (state.chroma),
    new MoiConstraintLong (0L, 255L), new MoiStrLong (10), new MoiIncDecLong (1L),
    MuiStyle.intWidth, -1069481984);
ni_chroma.setTip (frases, sttip+"  "+parmtip);

ni_sharpness=new MuiNumInput (this, frases,
    "Sharpness", null, new RefIntVar (state.sharpness),
    new MoiConstraintLong (0L, 255L), new MoiStrLong (10), new MoiIncDecLong (1L),
    MuiStyle.intWidth, -1069481984);
ni_sharpness.setTip (frases, sttip+"  "+parmtip);

ni_pedestal=new MuiNumInput (this, frases,
    "Pedestal", null, new RefIntVar (state.pedestal),
    new MoiConstraintLong (0L, 255L), new MoiStrLong (10), new MoiIncDecLong (1L),
    MuiStyle.intWidth, -1069481984);
ni_pedestal.setTip (frases, sttip+"  "+parmtip);

// 17.952 is 136 × 0.132, the largest step count camUploadState makes from round(gain/0.132); e.g.
// 17.952 dB gives step 136, sent as hex 88.
ni_gain=new MuiNumInput (this, frases,
    "Gain", null, new RefDblVar (state.gain),
    new MoiConstraintDbl (0.0, 17.952, 'i', 137),
    new MoiStrDbl (4*25+2, 1, MuiStyle.intWidth), new MoiIncDecDbl (1.0),
    MuiStyle.intWidth, -732889088);
ni_gain.setUnits (frases, "dB");
ni_gain.setTip (frases, sttip+"  "+parmtip);

// List inputs hold the value passed to addItem, not the item's position; fixVar runs only after
// every item is added.
lst_agc=new MuiListInput (this, new RefIntVar (state.agc), frases,
    "AGC", MuiStyle.intWidth, true, 0);
lst_agc.addItem (frases, "Disabled", 0);
lst_agc.addItem (frases, "Enabled", 1);
lst_agc.fixVar();
lst_agc.setTip (frases, sttip+"  "+parmtip);

// 112 and 110 stand for positive and negative here and in the trigger-polarity list;
// camUploadState sends 0 for 112 and 1 for any other value.
lst_polarity=new MuiListInput (this, new RefIntVar (state.polarity), frases,
    "Video Polarity", MuiStyle.intWidth, true, 0);
lst_polarity.addItem (frases, "Positive", 112);
lst_polarity.addItem (frases, "Negative", 110);
lst_polarity.fixVar();
lst_polarity.setTip (frases, sttip+"  "+parmtip);

lst_gamma=new MuiListInput (this, new RefIntVar (state.gamma), frases,
    "Gamma", MuiStyle.intWidth, true, 0);
// Gamma is stored as the value times 100; only 100 uploads as 0, and every other value uploads as
// 1.
lst_gamma.addItem (frases, "1.00", 100);
lst_gamma.addItem (frases, "0.45", 45);
lst_gamma.fixVar();
lst_gamma.setTip (frases, sttip+"  "+parmtip);

// Shutter time runs from 1 to 522 line periods, each scaled by 1/1000; with infoLinePeriod
// 31.778..., that is about 0.032 to 16.588. camUploadState converts it back to a count.
ni_shutter=new MuiNumInput (this, frases,
    "Shutter", null, new RefDblVar (state.shutter),
    new MoiConstraintDblTime (1.0*infoLinePeriod (state)/1000.0,522.0*infoLinePeriod (state)/1000.0, 'i', 0x800),
    new MoiStrDblTime (4*25+2, 3, MuiStyle.intWidth,7,2,2), new MoiIncDecDbl (1.0),
    MuiStyle.intWidth, -732889088);
ni_shutter.setTip (frases, sttip+"  "+parmtip);

// Each preset code is sent unchanged as the data of command 0x08; the codes run from 36 for the
// shortest time down to 0 for the longest.
lst_longShutter=new MuiListInput (this, new RefIntVar (state.longShutter), frases,
    "Preset Shutter", MuiStyle.intWidth, true, 0);
lst_longShutter.addItem (frases, "1/50000 sec.", 36);
lst_longShutter.addItem (frases, "1/30000 sec.", 35);
lst_longShutter.addItem (frases, "1/20000 sec.", 34);
lst_longShutter.addItem (frases, "1/10000 sec.", 33);
lst_longShutter.addItem (frases, "1/4000 sec.", 32);
lst_longShutter.addItem (frases, "1/2000 sec.", 31);
lst_longShutter.addItem (frases, "1/1000 sec.", 30);
lst_longShutter.addItem (frases, "1/500 sec.", 29);
lst_longShutter.addItem (frases, "1/250 sec.", 28);
lst_longShutter.addItem (frases, "1/100 sec.", 27);
lst_longShutter.addItem (frases, "1/60 sec.", 26);
lst_longShutter.addItem (frases, "1/30 sec.", 25);
lst_longShutter.addItem (frases, "1/15 sec.", 24);
lst_longShutter.addItem (frases, "1/10 sec.", 23);
lst_longShutter.addItem (frases, "1/7.5 sec.", 22);
lst_longShutter.addItem (frases, "1/6.0 sec.", 21);
lst_longShutter.addItem (frases, "1/5.0 sec.", 20);
lst_longShutter.addItem (frases, "1/3.75 sec.", 19);
lst_longShutter.addItem (frases, "1/3.0 sec.", 18);
lst_longShutter.addItem (frases, "1/2.5 sec.", 17);
lst_longShutter.addItem (frases, "1/2.0 sec.", 16);
lst_longShutter.addItem (frases, "1/1.5 sec.", 15);
lst_longShutter.addItem (frases, "1.0 sec.", 14);
lst_longShutter.addItem (frases, "1.5 sec.", 13);
lst_longShutter.addItem (frases, "2.0 sec.", 12);
lst_longShutter.addItem (frases, "2.5 sec.", 11);
lst_longShutter.addItem (frases, "3.0 sec.", 10);
lst_longShutter.addItem (frases, "3.5 sec.", 9);
lst_longShutter.addItem (frases, "4.0 sec.", 8);
lst_longShutter.addItem (frases, "4.5 sec.", 7);
lst_longShutter.addItem (frases, "5.0 sec.", 6);
lst_longShutter.addItem (frases, "5.5 sec.", 5);
lst_longShutter.addItem (frases, "6.0 sec.", 4);
lst_longShutter.addItem (frases, "6.5 sec.", 3);
lst_longShutter.addItem (frases, "7.0 sec.", 2);
lst_longShutter.addItem (frases, "7.5 sec.", 1);
lst_longShutter.addItem (frases, "8.0 sec.", 0);
lst_longShutter.fixVar();
lst_longShutter.setTip (frases, sttip+"  "+parmtip);

// Codes 0..7 are sent unchanged with command 0x52; setMuiDisable enables this list only in Ext.
// Trigger shutter mode with Fix Shutter selected.
lst_trigShutter=new MuiListInput (this, new RefIntVar (state.trigShutter), frases,
    "Fix Trig. Shutter", MuiStyle.intWidth, true, 0);
lst_trigShutter.addItem (frases, "Normal", 0);
lst_trigShutter.addItem (frases, "1/250 sec.", 1);
lst_trigShutter.addItem (frases, "1/500 sec.", 2);
lst_trigShutter.addItem (frases, "1/1000 sec.", 3);
lst_trigShutter.addItem (frases, "1/2000 sec.", 4);
lst_trigShutter.addItem (frases, "1/4000 sec.", 5);
lst_trigShutter.addItem (frases, "1/10000 sec.", 6);
lst_trigShutter.addItem (frases, "1/50000 sec.", 7);
lst_trigShutter.fixVar();
lst_trigShutter.setTip (frases, sttip+"  "+parmtip);

lst_triggerMode=new MuiListInput (this, new RefIntVar (state.triggerMode), frases,
    "Trigger Mode", MuiStyle.intWidth, true, 0);
// 0x31 uploads as 0; any other value, such as 0x66, uploads as 1.
lst_triggerMode.addItem (frases, "One Trigger", 0x31);
lst_triggerMode.addItem (frases, "Fix Shutter", 0x66);
lst_triggerMode.fixVar();
lst_triggerMode.setTip (frases, sttip+"  "+parmtip);

lst_triggerPolarity=new MuiListInput (this, new RefIntVar (state.triggerPolarity), frases,
    "Trigger Polarity", MuiStyle.intWidth, true, 0);
lst_triggerPolarity.addItem (frases, "Positive", 112);
lst_triggerPolarity.addItem (frases, "Negative", 110);
lst_triggerPolarity.fixVar();
lst_triggerPolarity.setTip (frases, sttip+"  "+parmtip);

lst_shutterMode=new MuiListInput (this, new RefIntVar (state.shutterMode), frases,
    "Shutter Mode", MuiStyle.intWidth, true, 0);
// These values also key flp_exp (118, 112, 120) and the checks in setMuiDisable; camUploadState
// maps them to camera codes 0..4.
lst_shutterMode.addItem (frases, "Off", 111);
lst_shutterMode.addItem (frases, "Preset", 112);
lst_shutterMode.addItem (frases, "Variable", 118);
lst_shutterMode.addItem (frases, "AES", 97);
lst_shutterMode.addItem (frases, "Ext. Trigger", 120);
lst_shutterMode.fixVar();
lst_shutterMode.setTip (frases, sttip+"  "+parmtip);

lst_wbMode=new MuiListInput (this, new RefIntVar (state.wbMode), frases,
    "White Balance Mode", MuiStyle.intWidth, true, 0);
// 0x77, 0x63 and 0x6d upload as 0, 1 and 2; the gain inputs below are enabled only for Manual, and
// the Set White Balance button only for ATC.
lst_wbMode.addItem (frases, "ATW", 0x77);
lst_wbMode.addItem (frases, "ATC", 0x63);
lst_wbMode.addItem (frases, "Manual", 0x6d);
lst_wbMode.fixVar();
lst_wbMode.setTip (frases, sttip+"  "+parmtip);

// Red and blue gains are 8-bit values sent with commands 0x0d and 0x0e whenever the white-balance
// mode or either gain changes.
ni_wbRedGain =new MuiNumInput(this, frases,
	"Red Gain", null, new RefIntVar (state.wbRedGain),
	new MoiConstraintLong (0L, 0xffL), new MoiStrLong(10), new MoiIncDecLong(1L),
	MuiStyle.intWidth, -1069481984);
ni_wbRedGain.setTip (frases, sttip+"  "+parmtip);

ni_wbBlueGain =new MuiNumInput(this, frases,
	"Blue Gain", null, new RefIntVar (state.wbBlueGain),
	new MoiConstraintLong (0L, 0xffL), new MoiStrLong(10), new MoiIncDecLong(1L),
	MuiStyle.intWidth, -1069481984);
ni_wbBlueGain.setTip (frases, sttip+"  "+parmtip);

// The panel's only camera command button; camCommand in this class sends command 0x07 with data 1
// and then waits one second.
btn_camCommand [0]=new CameraControlPanel.CamCommandButton (0,this, frases, "Set White Balance", MuiStyle.intWidth, 32832);
btn_camCommand [0].setTip (frases, sttip+"  "+parmtip);

// Copies the controls' starting values into state, so the state matches what the controls show
// before anything is sent.
getMuiInput (state,null);

// Port card: serial parameters, control mode, logging and command export.
MuiPanel pan_rs232=new MuiPanel (new GridBagLayout());
AwtX.gridBagAdd (pan_rs232,0,-1, 1,1, GridBagConstraints.EAST, pck_rs232parm);
AwtX.gridBagAdd (pan_rs232,0,-1, 1,1, GridBagConstraints.EAST, lst_ctrlmode);
AwtX.gridBagAdd (pan_rs232,0,-1, 1,1, GridBagConstraints.EAST, lst_logging,MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd (pan_rs232,0,-1, 1,1, GridBagConstraints.EAST, btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));

MuiPanel pan_mode=new MuiPanel (new GridBagLayout());
AwtX.gridBagAdd (pan_mode,0,-1,2,1, GridBagConstraints.EAST, lst_shutterMode);
AwtX.gridBagAdd (pan_mode,0,-1,2,1, GridBagConstraints.EAST, lst_triggerMode);
AwtX.gridBagAdd (pan_mode,0,-1,2,1, GridBagConstraints.EAST, lst_triggerPolarity);

MuiPanel pan_color=new MuiPanel (new GridBagLayout());
AwtX.gridBagAdd (pan_color,0,-1,2,1, GridBagConstraints.EAST, lst_wbMode);
AwtX.gridBagAdd (pan_color,0,-1,2,1, GridBagConstraints.EAST, ni_wbRedGain);
AwtX.gridBagAdd (pan_color,0,-1,2,1, GridBagConstraints.EAST, ni_wbBlueGain);
AwtX.gridBagAdd (pan_color,0,-1,2,1, GridBagConstraints.EAST, btn_camCommand [0], MuiStyle.getScaledVerticalInsets ());

MuiPanel pan_gain=new MuiPanel (new GridBagLayout());
AwtX.gridBagAdd (pan_gain,0,-1,2,1,1.0,0.0, GridBagConstraints.EAST, ni_gain);
AwtX.gridBagAdd (pan_gain,0,-1,2,1,1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot());

// Panel for Variable shutter mode: the numeric shutter entry plus its slider.
MuiPanel pan_NNSx=new MuiPanel (new GridBagLayout());
AwtX.gridBagAdd (pan_NNSx,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST, ni_shutter);
AwtX.gridBagAdd (pan_NNSx,0,-1,2,1,1.0,0.0,GridBagConstraints.EAST,
    GridBagConstraints.HORIZONTAL, ni_shutter.getScrollPot());

MuiPanel pan_longShutter=new MuiPanel (new GridBagLayout());
AwtX.gridBagAdd (pan_longShutter,0,-1,2,1, GridBagConstraints.EAST, lst_longShutter);
MuiPanel pan_trigShutter=new MuiPanel (new GridBagLayout());
AwtX.gridBagAdd (pan_trigShutter,0,-1,2,1, GridBagConstraints.EAST, lst_trigShutter);

// The keys match the shutter-mode list values Variable (0x76 = 118), Preset (0x70 = 112) and Ext.
// Trigger (0x78 = 120); Off and AES have no panel here.
flp_exp=new MuiFlip();
flp_exp.addFlip (0x76, pan_NNSx);
flp_exp.addFlip (0x70, pan_longShutter);
flp_exp.addFlip (0x78, pan_trigShutter);

MuiPanel pan_misc=new MuiPanel (new GridBagLayout());
AwtX.gridBagAdd (pan_misc,0,-1,1,1, GridBagConstraints.EAST, ni_hphase);
AwtX.gridBagAdd (pan_misc,0,-1,1,1, GridBagConstraints.EAST, ni_chroma);
AwtX.gridBagAdd (pan_misc,0,-1,1,1, GridBagConstraints.EAST, ni_sharpness);
AwtX.gridBagAdd (pan_misc,0,-1,1,1, GridBagConstraints.EAST, ni_pedestal);
AwtX.gridBagAdd (pan_misc,0,-1,1,1, GridBagConstraints.EAST, lst_agc);
AwtX.gridBagAdd (pan_misc,0,-1,1,1, GridBagConstraints.EAST, lst_polarity);
AwtX.gridBagAdd (pan_misc,0,-1,1,1, GridBagConstraints.EAST, lst_gamma);
// The save and load buttons come from the superclass and are placed only when it created them.
if (btn_save != null)
    AwtX.gridBagAdd (pan_misc,0,-1,1,1, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, btn_save);
if (btn_load != null)
    AwtX.gridBagAdd (pan_misc,0,-1,1,1, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, btn_load);

// Cards in order Port, Gain, Mode, Color, Misc; harvestCameraSettings walks the components by
// index starting at 1.
card=new MuiCard (this, 589824);
card.addCard (frases, "Port", "CamPort", pan_rs232, "Communication");
card.addCard (frases, "Gain", "CamGain", pan_gain, "Gain & Offset");
card.addCard (frases, "Mode", "CamMode", pan_mode, "Video Mode");
card.addCard (frases, "Color", "CamColor", pan_color, "Color");
card.addCard (frases, "Misc", "CamMisc", pan_misc, "Miscellaneous");

// false shows an empty panel and true shows the exposure box; setMuiDisable and showAndTell choose
// the side.
flp_panexp=new MuiFlip();
flp_panexp.addFlip (false, new MuiPanel());
flp_panexp.addFlip (true, new MuiBox1(frases, "Exposure & Rate",
    flp_exp, 3407872, 0.5));

swingSetLayout (new BorderLayout());
swingAdd ("North", card);
swingAdd ("Center", flp_panexp);
swingAdd ("South", new MuiBox1 (pan_status,3407872));

// Bit 0x2000 of flags skips opening the port and switching cards at construction.
if ((flags & NOSHOWANDTELL)==0)
    showAndTell();
}

/**
 * Refreshes which controls are active and opens the port. If the port is usable while the Port
 * card still shows, it moves to the Gain card and shows the exposure box. An
 * IllegalArgumentException from the card calls is ignored.
 */
public void showAndTell()
{
    setMuiDisable(state);
    rs232open(true);
    try {
	if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
	{   card.setCard ("Gain");
	    flp_panexp.setFlip (true);
	}
    } catch (IllegalArgumentException e) {
    }
}

/**
 * Collects settings from the exposure flip panel, then from card components 1, 2, and so on. Index
 * 0 is skipped, and the loop ends at the first index for which getCardComponent throws
 * IllegalArgumentException.
 */
protected void harvestCameraSettings (RefString rs, Object [] params)
    { snapSettings(rs,params, flp_panexp);
	for (int ix=1; ; ix++) 
	{   try {
		snapSettings(rs,params,card.getCardComponent(ix));
	    } catch (IllegalArgumentException e) {
		break;
	    }
	}
    }

/**
 * Enables controls only while the channel is open or offline, and ties several of them to the
 * current modes in the state. It also sets both flip panels before handing off to the superclass.
 */
protected void setMuiDisable (CameraState state)
{
HitachiKPFD30State HitachiState=(HitachiKPFD30State)state;
boolean chanOpen=isChannelOpenOrOffline();
isChannelOpen();

ni_hphase.setActive (chanOpen,0);
ni_chroma.setActive (chanOpen,0);
ni_sharpness.setActive (chanOpen,0);
ni_pedestal.setActive (chanOpen,0);
ni_gain.setActive (chanOpen,0);
// The shutter controls follow the mode: numeric time only in Variable (0x76), presets only in
// Preset (0x70), and fixed trigger time only in Ext. Trigger (0x78) with Fix Shutter (0x66).
ni_shutter.setActive (chanOpen&&HitachiState.shutterMode==0x76,0);
lst_longShutter.setActive (chanOpen&&HitachiState.shutterMode==0x70,0);
lst_trigShutter.setActive (chanOpen&&HitachiState.shutterMode==0x78 &&HitachiState.triggerMode==0x66,0);
lst_agc.setActive (chanOpen,0);
lst_polarity.setActive (chanOpen,0);
lst_gamma.setActive (chanOpen,0);
lst_shutterMode.setActive (chanOpen,0);
lst_triggerMode.setActive (chanOpen&&HitachiState.shutterMode==0x78,0);
lst_triggerPolarity.setActive (chanOpen,0);
lst_wbMode.setActive (chanOpen,0);
// Manual gains apply only in Manual mode (0x6d); the white-balance command button applies only in
// ATC (0x63).
ni_wbRedGain.setActive (chanOpen&&HitachiState.wbMode==0x6d,0);
ni_wbBlueGain.setActive (chanOpen&&HitachiState.wbMode==0x6d,0);
btn_camCommand[0].setActive (chanOpen&&HitachiState.wbMode==0x63,0);

// Hides the exposure box while the Port card shows; the exception is caught so the later steps
// still run.
try {
    flp_panexp.setFlip (!card.getCurrentCardName().equals("Port"));
} catch (IllegalArgumentException e) {}
// Off (0x6f) and AES (0x61) have no flp_exp panel; catching the IllegalArgumentException lets the
// method still reach the superclass call.
try {
    flp_exp.setFlip (HitachiState.shutterMode);
} catch (IllegalArgumentException e) {}

super.setMuiDisable(HitachiState);
}

/**
 * Reads each control's variable back into its state field, then lets the superclass read its own
 * controls. The RefInt and RefDbl casts follow the variable types used when each input was built.
 */
protected void getMuiInput (CameraState state, Object src)
{
HitachiKPFD30State HitachiState=(HitachiKPFD30State)state;

HitachiState.wbBlueGain =((RefInt)ni_wbBlueGain.getTheVar()).get();
HitachiState.wbRedGain =((RefInt)ni_wbRedGain.getTheVar()).get();
HitachiState.hphase =((RefInt)ni_hphase.getTheVar()).get();
HitachiState.chroma =((RefInt)ni_chroma.getTheVar()).get();
HitachiState.sharpness =((RefInt)ni_sharpness.getTheVar()).get();
HitachiState.pedestal =((RefInt)ni_pedestal.getTheVar()).get();
HitachiState.gain =((RefDbl)ni_gain.getTheVar()).get();
HitachiState.shutter =((RefDbl)ni_shutter.getTheVar()).get();
HitachiState.longShutter =lst_longShutter.getTheVar().get();
HitachiState.trigShutter =lst_trigShutter.getTheVar().get();
HitachiState.agc =lst_agc.getTheVar().get();
HitachiState.polarity =lst_polarity.getTheVar().get();
HitachiState.gamma =lst_gamma.getTheVar().get();
HitachiState.shutterMode =lst_shutterMode.getTheVar().get();
HitachiState.triggerMode =lst_triggerMode.getTheVar().get();
HitachiState.triggerPolarity=lst_triggerPolarity.getTheVar().get();
HitachiState.wbMode=lst_wbMode.getTheVar().get();

super.getMuiInput(HitachiState,src);
}

/**
 * The reverse of getMuiInput: pushes every state field into its control, then the superclass
 * updates its own.
 */
protected void setMuiInput (CameraState state)
{
HitachiKPFD30State HitachiState=(HitachiKPFD30State)state;

ni_wbBlueGain.updateVar(HitachiState.wbBlueGain);
ni_wbRedGain.updateVar(HitachiState.wbRedGain);
ni_hphase.updateVar(HitachiState.hphase);
ni_chroma.updateVar(HitachiState.chroma);
ni_sharpness.updateVar(HitachiState.sharpness);
ni_pedestal.updateVar(HitachiState.pedestal);
ni_gain.updateVar(HitachiState.gain);      
ni_shutter.updateVar(HitachiState.shutter);
lst_trigShutter.updateVar(HitachiState.trigShutter);
lst_longShutter.updateVar(HitachiState.longShutter);
lst_agc.updateVar(HitachiState.agc);
lst_polarity.updateVar(HitachiState.polarity);
lst_gamma.updateVar(HitachiState.gamma);
lst_wbMode.updateVar(HitachiState.wbMode);
lst_shutterMode.updateVar(HitachiState.shutterMode);
lst_triggerMode.updateVar(HitachiState.triggerMode);     
lst_triggerPolarity.updateVar(HitachiState.triggerPolarity);
super.setMuiInput(HitachiState);
}

/**
 * A null source refreshes everything; otherwise only an AGC change relabels gain. With AGC on, the
 * gain value is shown as the AGC limit, matching camUploadState, which then sends it with command
 * 0x2f instead of 0x2d.
 */
protected void setStateConstraints (Object source, CameraState state)
{
HitachiKPFD30State HitachiState=(HitachiKPFD30State)state;

if (source==null||source==lst_agc)
{
    MoiFrases frases=new MoiFrases (getClass());
    if (HitachiState.agc==0)  ni_gain.setLabels (frases, "Gain", "Gain");
    else ni_gain.setLabels (frases, "AGC Gain Limit", "Gain");
}

super.setStateConstraints (source,HitachiState);
}

protected void camReset (boolean hard)
    throws SerialControlException
{   super.camReset (hard);
}
	
/**
 * Answers the command button by sending command 0x07 with data 1, pausing one second, and
 * returning 100.
 */
protected int camCommand (OutputStream out, CameraState state, int level)
	throws SerialControlException
{
HitachiKPFD30State kp=(HitachiKPFD30State)state;

sendCommand (out, 0x07,1,0);
rs232.sleep(1000);
return 100;
}

/**
 * Sends only the settings that differ from prior, or all of them when prior is null, then lets the
 * superclass upload its part. Some settings go out in groups: trigger mode with polarity, the AGC
 * switch with the gain, and the white-balance mode with both gains.
 */
protected int camUploadState (OutputStream out, CameraState state, CameraState prior)
    throws SerialControlException
{
HitachiKPFD30State newState=(HitachiKPFD30State)state;
HitachiKPFD30State oldState=(HitachiKPFD30State)prior;

// A shutter-mode value with no case below sends nothing.
if (oldState==null||newState.shutterMode!=oldState.shutterMode)
switch (newState.shutterMode)
{
case 0x76: sendCommand(out,0x17,1,2); break; // Variable
case 0x70: sendCommand(out,0x17,1,1); break; // Preset
case 0x78: sendCommand(out,0x17,1,4); break; // Ext. Trigger
case 0x61: sendCommand(out,0x17,1,3); break; // AES
case 0x6f: sendCommand(out,0x17,1,0); break; // Off
}

if (oldState==null||newState.longShutter!=oldState.longShutter)
    sendCommand (out, 0x08,1,newState.longShutter);

if (oldState==null||newState.trigShutter!=oldState.trigShutter)
    sendCommand (out, 0x52,1,newState.trigShutter);

// Converts time to a count: 522 minus the number of line periods. Shutter 3.1778, which is 100
// periods of 31.778.../1000, gives count 422, sent as the four hex digits 01A6.
if (oldState==null||newState.shutter!=oldState.shutter)
    sendCommand (out, 0x09,2,522-IntX.round (
	newState.shutter/(infoLinePeriod(newState)/1000.0) ));

// Both trigger settings are sent again when either one changes.
if(oldState==null ||newState.triggerMode!=oldState.triggerMode ||newState.triggerPolarity!=oldState.triggerPolarity)
{   sendCommand (out, 0x53, 1, newState.triggerPolarity==112 ?0 :1); // pos or neg
    sendCommand (out, 0x51, 1, newState.triggerMode==49 ? 0 :1); // one trigger or fix shutter
}

// Gain in dB becomes round(gain/0.132) steps; e.g. 6.6 dB gives 50, hex 32. Command 0x06 first
// sets AGC off or on, then 0x2d carries a fixed gain or 0x2f the AGC limit.
if (oldState==null||newState.gain!=oldState.gain||newState.agc!=oldState.agc)
{   if (newState.agc==0) // fixed gain
    {   sendCommand (out,0x06,1,0);
	sendCommand (out,0x2d, 1, IntX.round (newState.gain/0.132));
    }
    else // AGC, gain is the limit
    {   sendCommand (out,0x06,1,1);
	sendCommand (out,0x2f, 1, IntX.round (newState.gain/0.132));
    }
}

if (oldState==null||newState.gamma!=oldState.gamma)
    sendCommand (out, 0x14,1, newState.gamma==100?0:1);   // toggle as 1.00 or 0.45

if (oldState==null||newState.polarity!=oldState.polarity)
    sendCommand (out, 0x01,1, newState.polarity==112 ?0 :1); // pos or neg

if (oldState==null||newState.hphase!=oldState.hphase)
    sendCommand (out, 0x0b,1,newState.hphase);

if (oldState==null||newState.chroma!=oldState.chroma)
    sendCommand (out, 0x16,1,newState.chroma);

if (oldState==null||newState.sharpness!=oldState.sharpness)
    sendCommand (out, 0x15,1,newState.sharpness);

if (oldState==null||newState.pedestal!=oldState.pedestal)
    sendCommand (out, 0x10,1,newState.pedestal);   // 8 bits unsigned magnitude


if (oldState==null||newState.wbMode!=oldState.wbMode
||newState.wbRedGain!=oldState.wbRedGain||newState.wbBlueGain!=oldState.wbBlueGain)
{
// ATW, ATC and Manual map to 0, 1 and 2; any unlisted mode value also sends 2.
sendCommand (out,0x04,1, newState.wbMode==0x77?0:newState.wbMode==0x63?1:2);

sendCommand(out,0x0d,1,newState.wbRedGain); // 8 bit unsigned
sendCommand(out,0x0e,1,newState.wbBlueGain); // 8 bit unsigned
}

return super.camUploadState (out, newState, oldState);
}

/**
 * Casts to the Hitachi state, which throws ClassCastException for any other state type, and defers
 * to the superclass.
 */
protected void camDownloadState (CameraState state)
    throws SerialControlException
{   super.camDownloadState ((HitachiKPFD30State)state);}

/**
 * Sends one command frame, retrying up to state.retries more times on the serial port.
 */
private void sendCommand(OutputStream out, int cmdCode, int nBytes, int data)
    throws SerialControlException
{
long r=state.retries;
SerialControlException ex1;
for (;;)
{   try {
	sendCommandFrame (out, cmdCode, nBytes, data);
	return;
    } catch (SerialControlException ex) {
	ex1=ex;
    }
    // When writing to a stream, it stops after the first failure; otherwise it stops after
    // retries+1 attempts, e.g. 3 tries for retries 2. Codes above -15, such as NAK's -8, are only
    // logged; -15 and below (bad reply, no reply, I/O) are thrown.
    if (out!=null || r-- <=0)
    {   if (ex1.code > -15)
	    MuiSystem.theErrorLog.post (this, ex1);
	else throw ex1;
	break;
    }
}
}

/**
 * Builds and sends one command frame. ENQ goes first through sendBytes, so on the port the ENQ
 * itself must be acknowledged before the frame is sent; a retry repeats the ENQ.
 */
private void sendCommandFrame(OutputStream out, int cmdCode, int nBytes, int data)
    throws SerialControlException
{
sendBytes(out, new byte[] {0x05}); // ENQ before each frame
byte [] CMD_EOT=new byte [18]; // length 18

// format is <STX>"01FF01"<2 hex digits command><6 hex digits data><ETX><2 hex digits checksum>

CMD_EOT[0]=STX;
// ASCII '0','1','F','F','0','1', the fixed prefix shown in the format note.
CMD_EOT[1]=0x30;
CMD_EOT[2]=0x31;
CMD_EOT[3]=0x46;
CMD_EOT[4]=0x46;
CMD_EOT[5]=0x30;
CMD_EOT[6]=0x31;
CMD_EOT[7]= (byte)IntX.toUpperCaseHex (cmdCode>>4); // 2 hex digits, big-endian
CMD_EOT[8]= (byte)IntX.toUpperCaseHex (cmdCode>>0); // 2 hex digits, big-endian
// The six data digits default to '0' and data is left-aligned, so the 1-byte value 0x01 gives
// 010000 and the 2-byte value 0x01A6 gives 01A600.
CMD_EOT[14]=0x30;
CMD_EOT[13]=0x30;
CMD_EOT[12]=0x30;
CMD_EOT[11]=0x30;
CMD_EOT[10]=0x30;
CMD_EOT[9]=0x30;

if (nBytes==1)
{   CMD_EOT[9]= (byte)IntX.toUpperCaseHex (data>>4); // 2 hex digits, big-endian
    CMD_EOT[10]=(byte)IntX.toUpperCaseHex (data>>0); // 2 hex digits, big-endian
}
if (nBytes==2)
{   CMD_EOT[9]= (byte)IntX.toUpperCaseHex (data>>12); // 4 hex digits, big-endian
    CMD_EOT[10]=(byte)IntX.toUpperCaseHex (data>>8); // 4 hex digits, big-endian
    CMD_EOT[11]=(byte)IntX.toUpperCaseHex (data>>4); // 4 hex digits, big-endian
    CMD_EOT[12]=(byte)IntX.toUpperCaseHex (data>>0); // 4 hex digits, big-endian
}

CMD_EOT[15]=ETX;

// Computed as 255 minus the sum of bytes 0..15, STX and ETX included. For command 0x14 with data 1
// the bytes sum to 729, giving -474. Its two digits are formed the same way as the command code's.
int checksum=255;
for (int i=0; i<16; i++)
    checksum -= CMD_EOT[i];
CMD_EOT[16]=(byte)IntX.toUpperCaseHex (checksum>>4);
CMD_EOT[17]=(byte)IntX.toUpperCaseHex (checksum>>0);

sendBytes(out, CMD_EOT);
}

/**
 * With a stream, it only writes the bytes, turning an IOException into code -22, and waits for no
 * reply. Without one, it sends over rs232 and needs exactly one reply byte, ACK: no reply within
 * state.timeout gives -20, a reply of another length or byte gives -15, and NAK gives -8.
 */
private void sendBytes(OutputStream out, byte[] sndBytes)
    throws SerialControlException
{
if (out!=null)
    try {
	out.write(sndBytes);
    } catch (IOException ex) {
	throw new SerialControlException (
	    -22,
	    errorMessage (SerialControlException.mesgIO, ex.getMessage())
	);
    }
else {
    // Clears anything already received so that a stale byte is not taken as the reply to this
    // transmission.
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(sndBytes);
    logXmt (sndBytes);
    // Polls until data arrives or state.timeout milliseconds pass. It sleeps 10 ms during the
    // first 100 ms and 25 ms after that, and keeps the status panel ticking.
    long time1=System.currentTimeMillis();
    for (;;)
    {   if (time1+state.timeout <= System.currentTimeMillis ())
	    break; // Timeout.
	rs232.rcvPollAndQueue();
	rs232.rcvMergeElements();
	if (rs232.rcvHasData() > 0)
	    break;
	rs232.sleep (System.currentTimeMillis()-time1<100 ? 10 : 25);
	if (pan_status != null)
	    pan_status.tickle();
    }

    rs232.rcvMergeElements();
    if (rs232.rcvQueueSize()==0)
	throw new SerialControlException (
	    -20,
	    errorMessage (SerialControlException.mesgNoResponse, sndBytes)
	);

    // Only the first queued element is checked and removed.
    byte [] ba=rs232.rcvQueueElementAt (0);
    logRcv (ba);
    rs232.rcvQueueRemoveElementAt (0);
    if (ba.length!=1)
	throw new SerialControlException (
	    -15,
	    errorMessage (SerialControlException.mesgBadResponse, sndBytes, ba)
	);

    if (ba[0]==NAK)
	throw new SerialControlException (
	    -8,
	    errorMessage (SerialControlException.mesgNackBadUse, sndBytes, ba)
	);
	    
    if (ba[0]!=ACK) 
	throw new SerialControlException (
	    -15,
	    errorMessage (SerialControlException.mesgBadResponse, sndBytes, ba)
	);
    }
}

protected boolean camUploadDataStream (byte[] data)
    throws SerialControlException
{ return false;
}

/**
 * Parses a byte dump into state. A record's command code sits 7 bytes after pos+1 and its data 9
 * bytes after, the same offsets as in the frame from sendCommandFrame; two holds the first two
 * data digits and word all four. Unmatched codes change nothing. A bad hex digit throws code -14,
 * and a read past the end stops parsing.
 */
protected boolean camDownloadDataStream (byte[] data, CameraState state)
    throws SerialControlException
{
HitachiKPFD30State newState=(HitachiKPFD30State)state;
int pos, count, type, four, two, word;

try {
// Records are walked by their first byte, and each record spans type+1 bytes. A record with type
// 0x01 is skipped. At least 14 bytes must remain for a record to be read.
for (pos=count=0; pos <= data.length-14; pos+=type+1)
{
    // A type byte of 0x11 moves pos on by 18, the length of a sendCommandFrame frame.
    type =0xff & data[pos + 0];

    if (type!=0x01)
    {   four= Integer.parseInt (new String(data,pos+1+7,2),16);
	two= Integer.parseInt (new String(data,pos+1+9,2),16);
	word= Integer.parseInt (new String(data,pos+1+9,4),16);

	// The inverse of the camUploadState mapping; codes outside 0..4 leave shutterMode unchanged.
	if (four==0x17)
	{   //mode
	    switch (two)
	    {
	    case 0: newState.shutterMode=0x6f; break; // off
	    case 1: newState.shutterMode=0x70; break; // preset
	    case 2: newState.shutterMode=0x76; break; // variable
	    case 3: newState.shutterMode=0x61; break; // aes
	    case 4: newState.shutterMode=0x78; break; // ext. trigger
	    }
	}

	if (four==0x08) newState.longShutter=two;
	if (four==0x52) newState.trigShutter=two;
	// The inverse of the upload formula: count 422 gives -(422-522) × 0.031778... = 3.1778.
	if (four==0x09) newState.shutter=-(word-522)*(infoLinePeriod(newState)/1000);
	if (four==0x53) newState.triggerPolarity=(two==0)?112:110;
	if (four==0x51) newState.triggerMode=(two==0)?0x31:0x66;

	// 0x2d and 0x2f also set agc, so whichever of 0x06, 0x2d or 0x2f is read last decides it; gain
	// is steps × 0.132, e.g. 50 gives 6.6 dB.
	if (four==0x06) newState.agc=two;
	if (four==0x2d) {newState.agc=0; newState.gain=two*0.132;}
	if (four==0x2f) {newState.agc=1; newState.gain=two*0.132;}

	if (four==0x14) newState.gamma=(two==0)?100:45;

	if (four==0x01) newState.polarity=(two==0)?112:110;
	if (four==0x0b) newState.hphase=two;
	if (four==0x16) newState.chroma =two;
	if (four==0x15) newState.sharpness =two;
	if (four==0x10) newState.pedestal =two;

	if (four==0x04)
	    switch (two)
	    {   case 0: newState.wbMode=0x77; break;
		case 1: newState.wbMode=0x63; break;
		case 2: newState.wbMode=0x6d; break;
	    }	
	if (four==0x0d) newState.wbRedGain=two;
	if (four==0x0e) newState.wbBlueGain=two;
    }
}
} catch (NumberFormatException e) { throw new
    SerialControlException (
	-14,
	errorMessage (SerialControlException.mesgBadResponse, "fmt", new String(data))
    );
} catch (java.lang.ArrayIndexOutOfBoundsException e) {}
// Also reached when a read ran past the end of data.
return true;
}

/**
 * A card switch only re-evaluates which controls are active. Other events from inputs first pull
 * that input's value into state, then go to the superclass's muiAction1.
 */
public void muiAction (Object source, Object event, Object obj)
{
if (source==card)
{   
    setMuiDisable(state);
    return;
}

if (source instanceof MuiInput) getMuiInput(source);
super.muiAction1(source,event);
}

/**
 * Does nothing when the given state equals the held one; otherwise it runs copy between the two
 * and passes the held state to setCameraState.
 */
public void setState(HitachiKPFD30State _state)
{
if (state.equals(_state)) return;
_state.copy (_state,state);
super.setCameraState (state);
}

/**
 * Returns a clone rather than the held state object.
 */
public HitachiKPFD30State getState()
{   return (HitachiKPFD30State)state.clone();
}

/**
 * Returns a fixed line period whatever state is given; the shutter constraint, the upload and the
 * download all scale by this value divided by 1000.
 */
double infoLinePeriod (CameraState state)
{
    return 31.778314478200077;
}
}
