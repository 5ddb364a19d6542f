/*
 * Builds the capture-adjustment dialog for the four camera submodel keys that the helper switches
 * recognise. It lays out list, number and dox inputs on tabbed cards beside an I2C camera-control
 * panel. Widget values live in adjstate and camera settings in camstate. A shared keeper holds
 * per-unit copies: the constructor clones them in and dispose writes them back. The overridden
 * hooks each end in their super call. formatToCameraAndWidgets reads a video format into state.
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat write state back into PRINC, EXSYNC, prin
 * and exsync through prinExsyncCalc and framemode. setMuiDisable and setMuiConstraints then gate
 * the inputs and clamp the frame rate.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Each instance is bound to one unit through getUnitID(), which indexes every keeper array. model
 * selects the board-dependent widgets, and submodel selects the camera variant.
 */
class PIXCIDXXSV9M031Adjust extends XCAPCaptureAdjustPanel implements MuiInputee
{
/**
 * Shared per-unit store: the constructor reads adjstate, camstate and i2cparm from it, and dispose
 * writes them back, so settings outlive the dialog.
 */
final PIXCIDXXSV9M031Parms keeper = PIXCIDXXSV9M031Parms.keeper;

MuiListInput lst_videoMode;
MuiListInput lst_cameramodel1;
MuiListInput lst_cameramodel2;
MuiNumInput ni_exposure;
MuiNumInput ni_framerate;
MuiNumInput ni_trigerate;
MuiListInput lst_triginput;
MuiDoxInput dox_trigmode;
MuiListInput lst_bitpack;
MuiListInput lst_bits;
MuiListInput lst_smaoutSI4;
MuiStdBtn btn_std;
MuiFlip flp_framerate;

/**
 * Widget-side settings; the constructor also assigns this object to captadjparms, so both names
 * reference one object.
 */
PIXCIDXXSV9M031State adjstate;

SiliconVideo9M031Control pan_camctrl;

/**
 * Variant key passed to isSV, isColor, cameraName, i2cSlaveAddress and the mono/color mapping
 * helpers.
 */
int submodel;
/**
 * Board model. fpgaCL2E1Series(model) adds bit packing, the third trigger mode and a 1024-tick
 * clock period. Models 34, 67 and 36 add the SMA output list.
 */
int model;

/**
 * Outer tab set; setMuiDisable uses it with card0 to jump to the Capt/Trig tab.
 */
MuiCard card;
MuiCard card0;

/**
 * Kept as a field because snapExsyncParameters hands it to snapParameters.
 */
MuiBoxN box_trig;

/********************************************************************************************************/
/********************************************************************************************************/

public PIXCIDXXSV9M031Adjust(MuiFrame frame, Kpxlib pxlib_, VideoImageObj parent,
			ImageVorkerVideo imagevorker_, int options, int model, int submodel, String camname)
{
// Bit 0x100 is always added to the options passed up; the caller's own bits are tested below.
super(frame,pxlib_,parent,imagevorker_,true,options | 0x100);
this.submodel = submodel;
this.model = model;
// Option bit 1 forces fresh adjust and camera state, bit 4 is tested for the I2C parameters, and
// bit 0x40 adds NOSHOWANDTELL and skips the setHooks call at the end.
boolean loadEngrParms = (options & 1) != 0;
boolean resetEngrParms = (options & 4) != 0;

// A non-null parent selects the parent's unit bit for the serial control and the parent's model
// name for the window title.
boolean controllerBoard = parent != null;

// A clone of the saved state is reused unless option bit 1 asks for defaults; cloning keeps edits
// out of the keeper until dispose.
if (!loadEngrParms && keeper.adjstate[getUnitID()] != null)
	captadjparms = adjstate = (PIXCIDXXSV9M031State)keeper.adjstate[getUnitID()].clone();
else
	captadjparms = adjstate = new PIXCIDXXSV9M031State(submodel);

// Camera state is rebuilt when engineering parameters are loaded or when none exist yet for this
// unit.
if (loadEngrParms || keeper.camstate[getUnitID()] == null)
	keeper.camstate[getUnitID()] = new SiliconVideo9M031State(isColor(submodel));

if (resetEngrParms || keeper.i2cparm[getUnitID()] == null)
	{
	}
// This assignment runs on every construction, so the unit's I2C parameters always start from a new
// object built from controllerBoard.
keeper.i2cparm[getUnitID()] = new KxclibI2CSerialControlParms(controllerBoard);

// Working copy; dispose stores the control panel's camera state back into the keeper.
camstate = (SiliconVideo9M031State)keeper.camstate[getUnitID()].clone();

MoiFrases res = new MoiFrases(getClass());

Kxcdevinfo kpxdevinfo = ((Kxclib)pxlib_).getKxcdevinfo(getUnitID());

// The video mode list edits camstate, not adjstate. Both camera families use the same codes, 99
// and 115; only the labels and the tip differ.
lst_videoMode = new MuiListInput(this,new RefIntVar(((SiliconVideo9M031State)camstate).videoMode),res,
            "Camera Video Mode",MuiStyle.intWidth,true,32);
if (isSV(submodel))
	{
	lst_videoMode.addItem(res,"Free-run",99);
	lst_videoMode.addItem(res,"Controlled",115);
	lst_videoMode.setTip(res,"In Free-Run mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");
	}
else
	{
	lst_videoMode.addItem(res,"Master",99);
	lst_videoMode.addItem(res,"Trigger",115);
	lst_videoMode.setTip(res,"In Master mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");
	}
lst_videoMode.fixVar();

// Two lists bound to the same cameraAndPixelFormat value, one on the resolution tab and one on the
// processing tab. getMuiInput copies whichever list fired, and setMuiInput updates both.
lst_cameramodel1 = new MuiListInput(this,new RefIntVar(adjstate.cameraAndPixelFormat),res,
            "Camera Model",MuiStyle.intWidth,true,32);
lst_cameramodel2 = new MuiListInput(this,new RefIntVar(adjstate.cameraAndPixelFormat),res,
            "Camera Model",MuiStyle.intWidth,true,32);
lst_cameramodel1.addItem(res,"Monochrome",1);
lst_cameramodel2.addItem(res,"Monochrome",1);
// Code 67 (Color) is offered only for color submodels, so mono cameras get a single entry.
if (isColor(submodel))
	{
	lst_cameramodel1.addItem(res,"Color",67);
	lst_cameramodel2.addItem(res,"Color",67);
	}
lst_cameramodel1.fixVar();
lst_cameramodel2.fixVar();

lst_bits = new MuiListInput(this,new RefIntVar(adjstate.bits),res,"Bit Depth",MuiStyle.intWidth,true,32);
lst_bits.addItem(res,"8 Bits",8);
lst_bits.addItem(res,"12 Bits",12);
lst_bits.fixVar();
lst_bits.setTip(res,"Capture 12 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.");

lst_bitpack = new MuiListInput(this,new RefIntVar(adjstate.bitpack),res,"Bit Packing",MuiStyle.intWidth,true,32);
lst_bitpack.addItem(res,"Off",0);
// Packing is selectable only on fpgaCL2E1Series boards; elsewhere the list holds just Off (0).
if (fpgaCL2E1Series(model))
    lst_bitpack.addItem(res,"On",1);
lst_bitpack.fixVar();
lst_bitpack.setTip(res,"With a Bit Depth of 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

dox_trigmode = new MuiDoxInput(this,new RefIntVar(adjstate.trigmode),-1,true,131072);
dox_trigmode.addItem(res,"Single Shot",115,true);
dox_trigmode.addItem(res,"Continuous",99,true);
// Mode 23 is added only on fpgaCL2E1Series boards. Its last argument is true when device info is
// unavailable or its fpgalevel is at least 37.
if (fpgaCL2E1Series(model))
    dox_trigmode.addItem(res,"Cont. TrigStart",23,kpxdevinfo==null || kpxdevinfo.fpgalevel>=37);
dox_trigmode.fixVar();
dox_trigmode.setTip(res,"In the camera's Controlled mode, trigger automatically and repeatedly.",99);
dox_trigmode.setTip(res,"In the camera's Controlled mode, allow triggering a single video field.",115);
if (fpgaCL2E1Series(model))
    dox_trigmode.setTip(res,"In the camera's Controlled mode, allow waiting for an external signal and then triggering automatically and repeatedly.",23);

// The upper bound is 2^16 * 2^7 / 30.49, about 275,126 in the constraint's units. setMuiDisable
// keeps this input inactive.
ni_exposure = new MuiNumInput(this,res,"Controlled Exposure",null,new RefDblVar(adjstate.exposure),
            new MoiConstraintDblTime(0.03279763857002296,Math.pow(2.0,16.0)*Math.pow(2.0,7.0)*1.0/30.49),new MoiStrDblTime(
            102,3, MuiStyle.intWidth,
		    15,2,2),
			new MoiIncDecDbl(10.0),MuiStyle.intWidth,-1069481952);
ni_exposure.setTip(res,"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

lst_triginput = new MuiListInput(this,new RefIntVar(adjstate.triginput),res,"Trigger Input",MuiStyle.intWidth,true,32);
lst_triginput.addItem(res,"None",110);
lst_triginput.addItem(res,"Rising Edge",43);
lst_triginput.addItem(res,"Falling Edge",45);
lst_triginput.addItem(res,"Snap Button","Button",98);
lst_triginput.fixVar();
lst_triginput.setTip(res,"In the camera's Controlled mode, trigger by either: clicking the Snap button, on the rising edge of the trigger input, or on the falling edge of the trigger input.");

// The initial range of 0.005 to 15 is replaced in setMuiConstraints by adjstate.minFrameRate up to
// the camera's reported rate.
ni_framerate = new MuiNumInput(this,res,"Controlled Frame Rate",null,new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(0.005,15.0),new MoiStrDblFreq(
            102,2,MuiStyle.intWidth, 262150,262144,262144),
			new MoiIncDecDbl(1.0,1.0,5,4),MuiStyle.intWidth,-1069481952);
ni_framerate.setTip(res,"The camera's frame rate, or frame period, when the camera is in Controlled mode and Continuous mode.");

// Bound to the same adjstate.framerate as ni_framerate; flp_framerate shows one of the two at a
// time.
ni_trigerate = new MuiNumInput(this,res,"Min. Retrigger Period",null,new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(0.005,15.0),new MoiStrDblFreq(
            102,2,MuiStyle.intWidth, 262240,32,262144),
			new MoiIncDecDbl(1.0,1.0,5,4),MuiStyle.intWidth,-1069481952);
ni_trigerate.setTip(res,"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

// Codes are 0, 1, 3, 5 and 7 and fit the low three bits of MSSMUBhi, where
// widgetsToCameraAndFormat writes them.
lst_smaoutSI4 = new MuiListInput(this,new RefIntVar(adjstate.smaoutSI4),res,"SMA Trigger Output",MuiStyle.intWidth,true,32);
lst_smaoutSI4.addItem(res,"SMA Trigger In",0);
lst_smaoutSI4.addItem(res,"Camera 0 Expose",1);
lst_smaoutSI4.addItem(res,"Camera 1 Expose",3);
lst_smaoutSI4.addItem(res,"Camera 2 Expose",5);
lst_smaoutSI4.addItem(res,"Camera 3 Expose",7);
lst_smaoutSI4.fixVar();

btn_std = new MuiStdBtn(this,512,64);

addBayerSharpenWidget(res);
addBayerAlgWidget(res);

addOrientWidget(res,false);

// Flip key 102 shows the frame rate input and 116 the retrigger input; setMuiDisable chooses the
// key.
flp_framerate = new MuiFlip();
flp_framerate.addFlip(102,ni_framerate);
flp_framerate.addFlip(116,ni_trigerate);

// camctrl and pan_camctrl reference the same panel. The serial control uses unit 0 without a
// parent and the parent's unit bit otherwise, with the slave address from i2cSlaveAddress. Option
// bit 0x40 adds NOSHOWANDTELL, and SV submodels add flag 16384.
camctrl =
        pan_camctrl =
            new SiliconVideo9M031Control(this,(SiliconVideo9M031State)camstate,
            keeper.i2cparm[getUnitID()],camname,cameraName(submodel),
            (parent == null) ? new KxclibI2CSerialControl(pxlib_,0,(pxlib_ != null) ? pxlib_.modelName(model) : "",
                    i2cSlaveAddress(submodel),true) :
                new KxclibI2CSerialControl(pxlib_,parent.getUnitBit(),
                    (pxlib_ != null) ? pxlib_.modelName(model) : "",
                    i2cSlaveAddress(submodel),true),
			XXAP.okObscureEPIX() ? "EpixMode" : "",
			(((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) |
					(isSV(submodel) ? 16384 : 0)));

// A null source reads every widget into adjstate. This must come after pan_camctrl is built,
// because the two-argument setMuiDisable override dereferences it.
getMuiInput(null);
setMuiDisable(camstate);

box_trig = new MuiBoxN(res,"Capture - Trigger",new GridBagLayout(),3407872);
AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST, lst_videoMode);
AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST, ni_exposure);
AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST, flp_framerate);
AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST, lst_triginput);
// The SMA output row appears only for models 34, 67 and 36, matching the checks that read and
// write MSSMUBhi.
if (model==34 || model==67 ||
            model==36)
    AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST, lst_smaoutSI4);
AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

// btn_aoiall and btn_aoisub are inherited; their enablement comes from isCaptureAllEnabled and
// isCaptureSubEnabled below.
MuiBoxN resBox = new MuiBoxN(res,"Capture - Resolution",new GridBagLayout(),3407872);
AwtX.gridBagAdd(resBox,0,-1,1,1,GridBagConstraints.EAST, lst_bits);
if (fpgaCL2E1Series(model))
    AwtX.gridBagAdd(resBox,0,-1,1,1,GridBagConstraints.EAST, lst_bitpack);
AwtX.gridBagAdd(resBox,0,-1,1,1,GridBagConstraints.EAST, lst_cameramodel1);
AwtX.gridBagAdd(resBox,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, btn_aoiall,MuiStyle.getScaledVerticalInsets());
AwtX.gridBagAdd(resBox,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, btn_aoisub);

MuiBoxN procBox = new MuiBoxN(res,"Processing",new GridBagLayout(),3407872);
AwtX.gridBagAdd(procBox,0,-1,1,1,GridBagConstraints.EAST, lst_cameramodel2);
if (lst_orient != null)
AwtX.gridBagAdd(procBox,0,-1,1,1,GridBagConstraints.EAST, lst_orient);
AwtX.gridBagAdd(procBox,0,-1,1,1,GridBagConstraints.EAST, ni_sharpen);
AwtX.gridBagAdd(procBox,0,-1,1,1,GridBagConstraints.EAST, lst_bayeralg);

// Capture sub-tabs; setMuiDisable selects "Trig" here after selecting "Capt" on the outer card.
card0 = new MuiCard(393216);
card0.addCard(res,"Buf","Capt Buf",box_bufs);
card0.addCard(res,"Res","Capt Res",resBox);
card0.addCard(res,"Trig","Capt Trig",box_trig);

card = new MuiCard(1310720);
card.addCard(res,"Capt",new MuiBorderPanel(null,null,new MuiInsetPanel(card0,4,0,0,0),null,box_live));
card.addCard(res,"Proc",procBox);
// The Clr tab exists only for color submodels; setMuiDisable toggles it by name and ignores the
// exception when it is missing.
if (isColor(submodel))
    {
	// Options are always 0x201, plus 64 on SV submodels; WhiteBalancePanel adds 0x1000 in its own
	// constructor.
	pan_whitebalance2 = new WhiteBalancePanel(pan_camctrl,pxlib_,parent,imagevorker_,keeper.wbparm[getUnitID()],
			0x201 | (isSV(submodel) ? 64 : 0));
	card.addCard(res,"Clr","Color",new MuiBox1(res,"Color & White Balance",pan_whitebalance2));
    }
// Compiled versions 38 and later get one tab whose label joins two names with a NUL character;
// earlier versions get a plain normalization tab. Both branches assign pan_goc.
if (XXAP.getCompiledVersion()>=38)
	{
	card.addCard(res,"Ffc","Ffc\0Norm",new MuiBox1(res,"Flat Field Correction",pan_goc = new PIXCIDXXGainOffsetPanel(pxlib_,parent,imagevorker_,
			PIXCIDXXGainOffsetPanel.ALLOWDPC)));
	}
else
	card.addCard(res,"Norm",new MuiBox1(res,"Pixel Normalization",pan_goc = new PIXCIDXXGainOffsetPanel(pxlib_,parent,imagevorker_,
	PIXCIDXXGainOffsetPanel.ALLOWDPC)));
card.addCard(res,"Preset",pan_saved);

swingSetLayout(new BorderLayout());
// SV submodels add the activity canvas and the help button btn_std under the control panel.
if (isSV(submodel))
    swingAdd("East",new MuiBox1(camname,new MuiBorderPanel(null,null,pan_camctrl,null,
		new MuiBorderPanel(null,null,pan_camctrl.getActivityCanvas(),btn_std,null))));
else
	swingAdd("East",new MuiBox1(camname,pan_camctrl));
swingAdd("Center",new MuiBox1(((parent==null) ? pxlib_.getBoardName() :
            pxlib_.modelName(pxlib_.getConfModel(parent.getUnitID()),true)),card));
// Layout is packed and shown before the hooks are set.
pack();
setDefaultLocation();
setVisible(true);

if ((options & 0x40) == 0)
        setHooks();
}

protected void setHooks()
{
// Show-and-tell runs only when _options has bit 0x40, the case in which the constructor itself
// does not call setHooks.
if ((_options & 0x40) != 0)
	if (pan_camctrl instanceof SiliconVideo9M031Control)
	pan_camctrl.showAndTell();

super.setHooks();
}

/**
 * State is saved to the keeper before pan_camctrl is disposed, because the camera state and RS232
 * parameters are read from that panel. The white balance parameters are saved as a copy.
 */
public void dispose()
{
if (pan_camctrl != null)
	{
	try
	{
	// On ClassCastException the keeper keeps its previous camera state.
	keeper.camstate[getUnitID()] = (SiliconVideo9M031State)pan_camctrl.getCameraState();
	} catch (ClassCastException exc) {}
	keeper.adjstate[getUnitID()] = (PIXCIDXXSV9M031State)adjstate.clone();
	// I2C parameters are written back only when the panel is a CameraControlRS232.
	if (pan_camctrl instanceof CameraControlRS232)
		keeper.i2cparm[getUnitID()] =
			(KxclibI2CSerialControlParms)pan_camctrl.getRS232Parms();
	}
if (pan_camctrl != null)
	pan_camctrl.dispose();
if (pan_whitebalance2 != null)
    keeper.wbparm[getUnitID()] =
			pan_whitebalance2.getParmsCopy();
super.dispose();
}

public static int getAdjustPanelType()
{
return TYPECAMERACUSTOM;
}

protected void snapExsyncParameters(RefString s, Object o[])
{
// Only the trigger box's settings are captured, with lst_videoMode passed as the extra widget.
snapParameters(s,o,box_trig,lst_videoMode);
}

/**
 * Copies widget values into adjstate. For the two paired inputs, a null source reads both and the
 * second wins (lst_cameramodel2, ni_trigerate). A specific source reads only that member, so the
 * input the user just touched sets the shared value.
 */
void getMuiInput(Object source)
{
adjstate.smaoutSI4 = lst_smaoutSI4.getTheVar().get();
adjstate.bits = lst_bits.getTheVar().get();
adjstate.bitpack = lst_bitpack.getTheVar().get();
adjstate.trigmode = dox_trigmode.getTheVar().get();
adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
adjstate.triginput = lst_triginput.getTheVar().get();

if (source==null || source==lst_cameramodel1)
    adjstate.cameraAndPixelFormat = lst_cameramodel1.getTheVar().get();
if (source==null || source==lst_cameramodel2)
    adjstate.cameraAndPixelFormat = lst_cameramodel2.getTheVar().get();
if (source==null || source==ni_framerate)
    adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
if (source==null || source==ni_trigerate)
    adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();

super.getMuiInput(source);
}

/**
 * Reverse of getMuiInput. Both members of each pair receive the same value so they stay in step;
 * the video mode comes from camstate.
 */
void setMuiInput()
{
lst_videoMode.updateVar(((SiliconVideo9M031State)camstate).videoMode);
lst_smaoutSI4.updateVar(adjstate.smaoutSI4);
lst_bits.updateVar(adjstate.bits);
lst_cameramodel1.updateVar(adjstate.cameraAndPixelFormat);
lst_cameramodel2.updateVar(adjstate.cameraAndPixelFormat);
lst_bitpack.updateVar(adjstate.bitpack);
ni_exposure.updateVar(adjstate.exposure);
ni_framerate.updateVar(adjstate.framerate);
ni_trigerate.updateVar(adjstate.framerate);
lst_triginput.updateVar(adjstate.triginput);
dox_trigmode.updateVar(adjstate.trigmode);
super.setMuiInput();
}

void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate)
{
SiliconVideo9M031State camstate_ = (SiliconVideo9M031State)camstate;

lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
// Packing only matters above 8 bits.
lst_bitpack.setActive(adjstate.bits!=8,0);
// Bayer sharpening and algorithm follow whether the format is 67 (Color).
ni_sharpen.setActive(adjstate.cameraAndPixelFormat==67,0);
lst_bayeralg.setActive(adjstate.cameraAndPixelFormat==67,0);
try
    {
    // An IllegalArgumentException from the tab lookup is ignored; mono submodels have no Clr tab.
    if (card!=null)
    card.setDisabledAndUnset(adjstate.cameraAndPixelFormat==67,"Clr");
	} catch (IllegalArgumentException exc) {}

// Enablement is recorded before any changes so that newly activated inputs can be detected below.
boolean dox_trigmode_active = dox_trigmode.getActive();
boolean lst_triginput_active = lst_triginput.getActive();
boolean ni_exposure_active = ni_exposure.getActive();
boolean ni_framerate_active = ni_framerate.getActive();
boolean ni_trigerate_active = ni_trigerate.getActive();

// Exposure is inactive in every case.
ni_exposure.setActive(false,0);

// Mode 99 is the Free-run/Master entry, where trigger settings do not apply.
dox_trigmode.setActive(camstate_.videoMode!= 99,0);
lst_triginput.setActive(camstate_.videoMode!= 99,0);
// Frame rate is editable only outside mode 99, with input None (110) and trigger mode Continuous
// (99).
ni_framerate.setActive(camstate_.videoMode!= 99 &&
	 adjstate.triginput == 110 && adjstate.trigmode== 99,0);
// Retrigger period is editable in modes 115, 17, 20 or 5 with Single Shot (115) and an edge input
// (43 or 45).
ni_trigerate.setActive(
	 (camstate_.videoMode== 115 || camstate_.videoMode== 17 ||
	  camstate_.videoMode== 20 || camstate_.videoMode== 5) &&
	 adjstate.trigmode== 115 &&
	 (adjstate.triginput == 43 ||	adjstate.triginput == 45),0);
// The conditional binds loosest, so any edge input flips to 116. For example, mode 99 with
// triginput 43 shows the retrigger input, though it is inactive there.
flp_framerate.setFlip(
	 ((camstate_.videoMode== 115 ||
	   camstate_.videoMode== 17 || camstate_.videoMode== 20 ||
	   camstate_.videoMode== 5) && adjstate.trigmode== 115) ||
	 adjstate.triginput == 43 ||
	 adjstate.triginput == 45 ?
	116 : 102);

// The jump to the trigger tab fires only on a false-to-true transition, not on every refresh.
if (!dox_trigmode_active && dox_trigmode.getActive() ||
	!lst_triginput_active && lst_triginput.getActive() ||
	!ni_exposure_active && ni_exposure.getActive() ||
	!ni_framerate_active && ni_framerate.getActive() ||
	!ni_trigerate_active && ni_trigerate.getActive())
	{
	try
	    {
	    if (card!=null && card0!=null)
				{
				card.setCard("Capt");
				card0.setCard("Trig");
				}
	    }
	catch (IllegalArgumentException exc) {}
	}

super.setMuiDisable(camstate,kpxvidstate);
	}

/**
 * Both rate inputs get the range minFrameRate to infoFrameRate, and the stored rate is clamped
 * into it. For example, min 0.005, max 30 and stored 45 give 30. If max is below min, max wins.
 */
void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate)
{
SiliconVideo9M031State camstate_ = (SiliconVideo9M031State)camstate;

double minHz = adjstate.minFrameRate;
double maxHz = pan_camctrl.infoFrameRate(camstate_);
ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minHz,maxHz));
ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minHz,maxHz));
adjstate.framerate = Math.min(maxHz,Math.max(minHz,adjstate.framerate));

super.setMuiConstraints(camstate,kpxvidstate);
}

protected void videoConfig(ImageObj imageobj)
{
SiliconVideo9M031State camstate = (SiliconVideo9M031State)this.camstate;

super.videoConfig(imageobj);

// camReInit is raised by the format hooks. A nonzero count reopens the camera channel if it is
// open and is then cleared, even when the channel is closed.
if (adjstate.camReInit != 0)
	{
	if (pan_camctrl.isChannelOpen())
		{
		pan_camctrl.closeCameraState(true);
		pan_camctrl.openCameraState(true);
		}
	adjstate.camReInit = 0;
	}
}

/**
 * Reads a video format back into camstate and adjstate: pixel clock, video mode, depth and
 * packing, AOI and subsampling, trigger settings, and the exposure and frame rate encoded in the
 * exsync and prin counts.
 */
void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate)
{
SiliconVideo9M031State camstate_ = (SiliconVideo9M031State)camstate;

// The clock is stored in both the is and as fields as a numerator over 1000; for example, 74.25 is
// 74250/1000. Any mismatch aborts live video, raises camReInit and reopens the camera.
if (IntX.round(camstate_.pixelClkFreq*1000.0)!=kpxvidstate.vidformat.is.pixelclkfreq[0] ||
    1000!=kpxvidstate.vidformat.is.pixelclkfreq[1] ||
    IntX.round(camstate_.pixelClkFreq*1000.0)!=kpxvidstate.vidformat.as.pixelclkfreq[0] ||
    1000!=kpxvidstate.vidformat.as.pixelclkfreq[1])
	{
	if (imagevorker != null)
		{
		ImageVorkerVideoControl control = imagevorker.getVideoControl();
		if (control != null)
			control.goAbortLive(false);
		}
	adjstate.camReInit++;
	pan_camctrl.closeCameraState(true);
	pan_camctrl.openCameraState(true);
	}

// The clock is taken from the as ratio only when both parts are nonzero, which avoids division by
// zero.
if (kpxvidstate.vidformat.as.pixelclkfreq[0]!=0 &&
    kpxvidstate.vidformat.as.pixelclkfreq[1]!=0)
    camstate_.pixelClkFreq = (double)kpxvidstate.vidformat.as.pixelclkfreq[0] /
        (double)kpxvidstate.vidformat.as.pixelclkfreq[1];
// A zero mode, or one absent from the list, falls back to 99 and is written back into the format
// as well.
if (kpxvidstate.vidformat.fgcamdope[0]!=0 && lst_videoMode.hasItem(kpxvidstate.vidformat.fgcamdope[0]))
	camstate_.videoMode = kpxvidstate.vidformat.fgcamdope[0];
else
	camstate_.videoMode = kpxvidstate.vidformat.fgcamdope[0] = 99;

// Packing is re-derived only above 8 bits, so an 8-bit format leaves the previous bitpack value.
adjstate.bits = kpxvidstate.vidformat.dat.pixbits[0][0][1];
if (kpxvidstate.vidformat.dat.pixbits[0][0][1] > 8)
	{
	// pixmems 4101 or 4099 counts as packed; widgetsToCameraAndFormat writes 4099 for packed
	// 12-bit.
	if (kpxvidstate.vidformat.dat.pixmems[0] == 4101 ||
		kpxvidstate.vidformat.dat.pixmems[0] == 4099)
		adjstate.bitpack = 1;
	else
		adjstate.bitpack = 0;
	}

// pixelwidth[1] is the per-pixel unit, and pixelwidth[0] is that unit times the horizontal factor,
// as cameraToFormatAndWidgets writes them. For example, {8,4} gives hsub 2. Units 4 or 5 mean
// subsampling and 8 or 9 mean binning; the low bit is the embedded-data increment.
int pix = kpxvidstate.vidformat.pixelwidth[1];
if (pix != 0)
	{
	int hsub = kpxvidstate.vidformat.pixelwidth[0] / pix;
	int vsub = kpxvidstate.vidformat.pixelheight[0] / pix;
	camstate_.aoiHeight = vsub * kpxvidstate.vidformat.yviddim[1];
	camstate_.aoiWidth = hsub * kpxvidstate.vidformat.xviddim[1];
	// Factors of 1 reset both values to 0x101: horizontal factor in the high byte, vertical in the
	// low byte.
	if (hsub == 1 && vsub == 1)
		camstate_.subsample = camstate_.binning = (1<<8)|1;
	if ((pix&~1) == 4)
		{
		camstate_.binning = (1<<8)|1;
		camstate_.subsample = (hsub << 8)|vsub;
		}
	if ((pix&~1) == 8)
		{
		camstate_.subsample = (1<<8)|1;
		camstate_.binning = (hsub << 8)|vsub;
		}
	}

// EXSYNC bit 0x40 marks Cont. TrigStart (23), and PRINC bit 0x10 then selects the falling edge.
if ((kpxvidstate.xcdxxformat.EXSYNC&0x40) == 0x40)
	{
	switch (kpxvidstate.xcdxxformat.PRINC & 0x10)
		{
		case 0:	adjstate.triginput = 43;  break;
		case 0x10:	adjstate.triginput = 45;  break;
		}
	adjstate.trigmode = 23;
	}
else
	{
	// All eight combinations of bits 0x13 are covered. Bit 1 means an edge input and 0x10 the
	// falling edge; with an edge, bit 2 picks Continuous over Single Shot. Without an edge, bit 2
	// means None/Continuous, otherwise Snap Button/Single Shot.
	switch (kpxvidstate.xcdxxformat.PRINC & 0x13)
		{
		case 0:
		case 16:
			adjstate.triginput = 98;
			adjstate.trigmode = 115;
			break;
		case 1:
		case 3:
			adjstate.triginput = 43;
			adjstate.trigmode = ((kpxvidstate.xcdxxformat.PRINC & 2) != 0) ? 99 : 115;
			break;
		case 2:
		case 18:
			adjstate.triginput = 110;
			adjstate.trigmode = 99;
			break;
		case 17:
		case 19:
			adjstate.triginput = 45;
			adjstate.trigmode = ((kpxvidstate.xcdxxformat.PRINC & 2) != 0) ? 99 : 115;
			break;
		}
	}

// A tick is 2, or on fpgaCL2E1Series boards 1024, divided by the clock times 10^6; PRINC bits 7-9
// scale both counts by 2^xpo. Example with clock 50, exsync 1000, prin 500, xpo 0: clkper 4e-8,
// expos 4e-5, fralen 2e-5, rate about 16667, exposure 0.04.
if (camstate_.pixelClkFreq != 0)
	{
	double clkper = 2.0 / (camstate_.pixelClkFreq*1000.*1000.);
	if (fpgaCL2E1Series(model))
	    clkper = 1024.0 / (camstate_.pixelClkFreq*1000.*1000.);
	int exsync = kpxvidstate.xcdxxformat.exsync & 0xffff;
	int prin = kpxvidstate.xcdxxformat.prin & 0xffff;
	int xpo = (kpxvidstate.xcdxxformat.PRINC & 0x380)>>7;
	double expos = (exsync * clkper) * Math.pow(2.0,xpo);
	double fralen = (prin * clkper) * Math.pow(2.0,xpo);
	// The rate is updated only when the total period is nonzero.
	if (expos+fralen != 0.0)
		adjstate.framerate = 1.0/(expos+fralen);
	adjstate.exposure = expos * 1000.0;
	}
if (model==34 || model==67 ||
            model==36)
    adjstate.smaoutSI4 = kpxvidstate.xcdxxformat.MSSMUBhi & 7;

super.formatToCameraAndWidgets(camstate,kpxvidstate);
}

/**
 * Writes camstate into the format. Unlike formatToCameraAndWidgets, a clock change here only
 * raises camReInit; videoConfig does the reopen.
 */
void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate)
{
SiliconVideo9M031State camstate_ = (SiliconVideo9M031State)camstate;

if (IntX.round(camstate_.pixelClkFreq*1000.0)!=kpxvidstate.vidformat.is.pixelclkfreq[0] ||
    1000!=kpxvidstate.vidformat.is.pixelclkfreq[1] ||
    IntX.round(camstate_.pixelClkFreq*1000.0)!=kpxvidstate.vidformat.as.pixelclkfreq[0] ||
    1000!=kpxvidstate.vidformat.as.pixelclkfreq[1])
	{
	if (imagevorker != null)
		{
		ImageVorkerVideoControl control = imagevorker.getVideoControl();
		if (control != null)
			control.goAbortLive(false);
		}
	adjstate.camReInit++;
	}
kpxvidstate.vidformat.is.pixelclkfreq[0] = IntX.round(camstate_.pixelClkFreq*1000.0);
kpxvidstate.vidformat.is.pixelclkfreq[1] = 1000;
kpxvidstate.vidformat.as.pixelclkfreq[0] = IntX.round(camstate_.pixelClkFreq*1000.0);
kpxvidstate.vidformat.as.pixelclkfreq[1] = 1000;

// Each factor is the larger of its subsample and binning byte, with the horizontal factor in the
// high byte.
int vsub = Math.max((camstate_.subsample&0xff)>>0, (camstate_.binning&0xff)>>0);
int hsub = Math.max((camstate_.subsample&0xff00)>>8, (camstate_.binning&0xff00)>>8);
// The tests run in order: subsampling gives unit 4, binning 8, neither 2, and embedded data adds
// 1. For example, binning 0x202 without embedded data gives pixelwidth {16,8}, which
// formatToCameraAndWidgets decodes back to binning 0x202.
int pix = (camstate_.subsample!=((1<<8)|1)) ? 4 :
	(camstate_.binning!=((1<<8)|1)) ? 8 : 2;
kpxvidstate.vidformat.yviddim[1] = kpxvidstate.vidformat.ydatdim[1] =
	camstate_.aoiHeight / vsub;
kpxvidstate.vidformat.xviddim[1] = kpxvidstate.vidformat.xdatdim[1] =
	camstate_.aoiWidth / hsub;
if (camstate_.embeddedData!=0)
	pix++;
kpxvidstate.vidformat.pixelwidth[0] = hsub * pix;
kpxvidstate.vidformat.pixelwidth[1] = pix;
kpxvidstate.vidformat.pixelheight[0] = vsub * pix;
kpxvidstate.vidformat.pixelheight[1] = pix;

// Vertical offset is 2 for AOI widths of 640 or more, otherwise 0.
kpxvidstate.vidformat.is.voffset = (camstate_.aoiWidth >= 640) ? 2 : 0;

kpxvidstate.vidformat.fgcamdope[0] = camstate_.videoMode;

// prinExsyncCalc replaces only PRINC bits 7-9, leaving bits 0 and 1 that framemode reads.
prinExsyncCalc(camstate_,kpxvidstate);
framemode(kpxvidstate);

super.cameraToFormatAndWidgets(camstate,kpxvidstate);
}

/**
 * Applies widget state to camstate and the format: SMA bits, a fresh default format on a camera
 * model change, depth and packing, PRINC and EXSYNC trigger bits, then the counts and field
 * periodicity.
 */
void widgetsToCameraAndFormat(CameraState camstate0, Kpxvidstate kpxvidstate, Object source)
{
SiliconVideo9M031State camstate = (SiliconVideo9M031State)camstate0;

if (model==34 || model==67 ||
            model==36)
    kpxvidstate.xcdxxformat.MSSMUBhi = (short)((kpxvidstate.xcdxxformat.MSSMUBhi & ~7) | adjstate.smaoutSI4);

// On a camera model change, a default state for the matching mono or color submodel supplies
// Bayer, color space, data format and offsets. If initStateCopy throws, the error is posted and
// the format keeps its old blocks, though camstate.isColor is already set.
if ((source==lst_cameramodel1 || source==lst_cameramodel2) && pxlib!=null)
    {
    try
        {
        Kpxvidstate kpxvidstate0 = new Kpxvidstate();
        Kpxdevinfo kpxdevinfo = new Kpxdevinfo();
        kpxdevinfo.model = model;
        // Only codes 67 and 1 choose a submodel; for any other value, kpxdevinfo.submodel keeps
        // the value it was created with.
        switch (adjstate.cameraAndPixelFormat)
            {
            case 67:
                camstate.isColor = true;
                kpxdevinfo.submodel = colorModelOf(submodel);
                break;
            case 1:
                camstate.isColor = false;
                kpxdevinfo.submodel = monoModelOf(submodel);
                break;
            }
        pxlib.initStateCopy(0,0,kpxvidstate0,kpxdevinfo,"default",31232);
        // The current Bayer argument is carried into the new block before that block replaces the
        // old one, so the user's choice survives; captadjparms.bayeralg is synced to it.
        kpxvidstate0.vidimage.bp.arg[0] =
            kpxvidstate.vidimage.bp.arg[0];
        kpxvidstate.vidimage.bp = kpxvidstate0.vidimage.bp;
        captadjparms.bayeralg = kpxvidstate.vidimage.bp.arg[0];
        kpxvidstate.vidimage.cs = kpxvidstate0.vidimage.cs;
        kpxvidstate.vidformat.dat = kpxvidstate0.vidformat.dat;
        kpxvidstate.vidformat.xvidoffset = kpxvidstate0.vidformat.xvidoffset;
        kpxvidstate.vidformat.yvidoffset =
            kpxvidstate0.vidformat.yvidoffset;
        }
    catch (JpxerrnoException execrc)
        {
        ErrLog.post(this,execrc);
        }
    }

// Above 8 bits, pixmems is 2 with alignment 2 in xviddim[3]/xdatdim[3]; packed 12-bit on
// fpgaCL2E1Series boards gives 4099 with 4. Eight bits gives 1 with 4.
// aoiToWidgetsAndCameraAndFormat folds this alignment into its lcm.
kpxvidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
kpxvidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
if (adjstate.bits > 8)
	{
	kpxvidstate.vidformat.dat.pixmems[0] = 2;

	kpxvidstate.vidformat.xviddim[3] = kpxvidstate.vidformat.xdatdim[3] =
			2;

	if (fpgaCL2E1Series(model) && adjstate.bitpack==1 && adjstate.bits==12)
		{
		kpxvidstate.vidformat.dat.pixmems[0] = 4099;
		kpxvidstate.vidformat.xviddim[3] = kpxvidstate.vidformat.xdatdim[3] =
				4;
		}
	}
else
	{
	kpxvidstate.vidformat.dat.pixmems[0] = 1;

	kpxvidstate.vidformat.xviddim[3] = kpxvidstate.vidformat.xdatdim[3] =
			4;
	}

// Picking an edge input outside mode 23 forces Continuous. Picking a trigger mode resets the
// input: Continuous to None, Single Shot to Snap Button.
if (source==lst_triginput && (adjstate.triginput == 43 ||
			adjstate.triginput == 45) &&
	adjstate.trigmode != 23)
	adjstate.trigmode = 99;
if (source==dox_trigmode && pxlib!=null)
	{
	if (adjstate.trigmode== 99)
		{
		adjstate.triginput = 110;
		}
	if (adjstate.trigmode== 115)
		{
		adjstate.triginput = 98;
		}
	}

// PRINC bit 2 is set here for Continuous and by both edge cases below; only Snap Button clears it.
// Edge inputs therefore always encode as Continuous, and formatToCameraAndWidgets decodes them
// back the same way.
if (adjstate.trigmode== 99)
	kpxvidstate.xcdxxformat.PRINC |= 2;

if (adjstate.trigmode!= 23)
	{
	switch (adjstate.triginput)
		{
		case 43:
			kpxvidstate.xcdxxformat.PRINC |= 1;
			kpxvidstate.xcdxxformat.PRINC &= ~0x10;
			kpxvidstate.xcdxxformat.PRINC |= 2;
			break;
		case 45:
			kpxvidstate.xcdxxformat.PRINC |= 1;
			kpxvidstate.xcdxxformat.PRINC |= 0x10;
			kpxvidstate.xcdxxformat.PRINC |= 2;
			break;
		case 98:
			kpxvidstate.xcdxxformat.PRINC &= ~1;
			kpxvidstate.xcdxxformat.PRINC &= ~2;
			break;
		case 110:
			kpxvidstate.xcdxxformat.PRINC &= ~1;
			break;
		}
	// Every mode other than 23 clears the Cont. TrigStart flag.
	kpxvidstate.xcdxxformat.EXSYNC &= ~0x40;
	}
else
	{
	// Cont. TrigStart sets EXSYNC bit 0x40 and always sets PRINC bit 0x02. Only the falling edge
	// sets 0x10 here; any other input clears it.
	kpxvidstate.xcdxxformat.EXSYNC |= 0x40;
	kpxvidstate.xcdxxformat.PRINC |= 2;
	if (adjstate.triginput == 45)
		kpxvidstate.xcdxxformat.PRINC |= 0x10;
	else
		kpxvidstate.xcdxxformat.PRINC &= ~0x10;
	}

prinExsyncCalc(camstate,kpxvidstate);
framemode(kpxvidstate);

super.widgetsToCameraAndFormat(camstate,kpxvidstate,source);
}

/**
 * Converts exposure and frame rate into 16-bit exsync and prin tick counts plus a power-of-two
 * exponent in PRINC bits 7-9. It clamps the rate to the camera maximum and stores the achieved
 * rate in the format.
 */
protected void prinExsyncCalc(CameraState camstate0, Kpxvidstate kpxvidstate)
{
SiliconVideo9M031State camstate = (SiliconVideo9M031State)camstate0;
int xpo = 0;
double expos = 1.0;
double fralen = 1.0;

// The exponent bits and the low 16 bits of both counts are cleared before being rewritten.
kpxvidstate.xcdxxformat.PRINC &= ~0x380;
kpxvidstate.xcdxxformat.prin &= ~0xffff;

kpxvidstate.xcdxxformat.EXSYNC &= ~0;
kpxvidstate.xcdxxformat.exsync &= ~0xffff;

// In mode 99 or with an unknown clock, both counts stay at 1 and the exponent at 0.
if (camstate.videoMode!= 99 && camstate.pixelClkFreq != 0 )
	{
	double clkper = 2.0 / (camstate.pixelClkFreq*1000.*1000.);
	if (fpgaCL2E1Series(model))
	    clkper = 1024.0 / (camstate.pixelClkFreq*1000.*1000.);
	adjstate.maxframerate = pan_camctrl.infoFrameRate(camstate);
	adjstate.framerate = Math.min(adjstate.framerate,adjstate.maxframerate);

	// Minimum frame ticks are one maximum-rate period plus 2, and frame ticks stretch to fill the
	// requested period. Example with clkper 4e-8, exposure 0.04, max rate 10000, rate 1000:
	// expptic 1000, minimum 2502, frame 24000, resulting rate 1000.
	double expptic = camstate.exposure/1000.0 / clkper;
	double framptic = (1/(clkper*adjstate.maxframerate)+2);

	framptic = Math.max(1 / (clkper*adjstate.framerate)-expptic, framptic);
	adjstate.framerate = 1/((expptic+framptic)*clkper);

	// halve both tick counts, raising the exponent, until they fit in 16 bits
	while (xpo < 7 && (((int)expptic) > 65535 || ((int)framptic) > 65535))
		{
		expptic /= 2;
		framptic /= 2;
		xpo++;
		}

	// Counts still above 65535 after seven halvings are clamped. For example, framptic 200000
	// halves twice to 50000 with xpo 2.
	fralen = Math.min(framptic,65535.0);
	expos = Math.min(expptic,65535.0);
	}

// Neither count goes below 1.
fralen = Math.max(fralen,1.0);
expos = Math.max(expos,1.0);

// Counts are stored as shorts, so values above 32767 become negative; formatToCameraAndWidgets
// masks them with 0xffff.
kpxvidstate.xcdxxformat.exsync = (short)IntX.round(expos);
kpxvidstate.xcdxxformat.prin = (short)IntX.round(fralen);

kpxvidstate.xcdxxformat.PRINC |= (xpo<<7);

// Snap-button Single Shot outside mode 99 reports the maximum rate and sets prin to 1.
if (camstate.videoMode!= 99 && adjstate.trigmode== 115 &&
	adjstate.triginput == 98)
	{
	adjstate.framerate = adjstate.maxframerate;
	kpxvidstate.xcdxxformat.prin = (short)1;
	}
// In mode 99 the reported rate is whatever the camera panel gives for its state.
if (camstate.videoMode== 99)
	{
	adjstate.framerate = pan_camctrl.infoFrameRate(camstate);
	}
kpxvidstate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate,1<<30,0);
}

/**
 * Uses the camstate field rather than a parameter. Periodicity is 1 in mode 99, 8 for an edge with
 * Continuous, 2 for an edge with Single Shot, 1 for bit 2 alone and 4 for neither bit. An edge in
 * mode 23 matches no branch and leaves the value unchanged.
 */
private void framemode(Kpxvidstate kpxvidstate)
{
SiliconVideo9M031State camstate_ = (SiliconVideo9M031State)camstate;
if (camstate_.videoMode == 99)
	{
	kpxvidstate.vidformat.is.fieldperiodicity =
		1;
	}
else if ((kpxvidstate.xcdxxformat.PRINC & 1) == 1 &&
	adjstate.trigmode== 99 && (camstate_.videoMode != 99))
	{
	kpxvidstate.vidformat.is.fieldperiodicity =
		8;
	}
else if ((kpxvidstate.xcdxxformat.PRINC & 1) == 1 &&
	adjstate.trigmode== 115 && (camstate_.videoMode != 99))
	{
	kpxvidstate.vidformat.is.fieldperiodicity =
		2;
	}
else if ((kpxvidstate.xcdxxformat.PRINC & 3) ==
	2 && (camstate_.videoMode != 99))
	{
	kpxvidstate.vidformat.is.fieldperiodicity =
		1;
	}
else if (
	(kpxvidstate.xcdxxformat.PRINC & 3) ==
		0 && (camstate_.videoMode != 99))
	{
	kpxvidstate.vidformat.is.fieldperiodicity =
		4;
	}
}

public void muiAction(Object from, Object event, Object value)
{
// Video mode changes go to pan_camctrl's own video mode list and its muiAction rather than to
// adjstate.
if (from == lst_videoMode)
    {
    pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
	pan_camctrl.muiAction(pan_camctrl.lst_videoMode,null,null);
    }
else
	{
	// Help button event 512 opens a help page and returns before the base handler runs.
	if (from.equals(btn_std) && (event instanceof Integer))
		switch ((Integer)event)
			{
			case 512:
				JEditorX.browseHTML(this,XXAP.theMainFrameApparent,
					XXAP.getHelpPath("sv1C45hint.htm"));
				return;
			}
	// Other inputs are copied into adjstate before muiAction1, so the handler sees current values.
	if (from instanceof MuiInput)
		getMuiInput(from);
	super.muiAction1(from,event);
	}
}

/**
 * Appends the panel's upload stream after the reset and init bytes of cntldata8 and records its
 * length in cntlcntadj. Timeout and retries are raised to at least what the panel needs, with
 * retries one more than it reports.
 */
protected void exportCameraToFormat(CameraState camstate,
        Kpxvidstate kpxvidstate)
{
if (pan_camctrl == null) return;
try {
int cntlcnt = kpxvidstate.camcntl.cntlcntreset+kpxvidstate.camcntl.cntlcntinit;
byte[] upload = pan_camctrl.getUploadDataStream();
byte[] data = new byte[cntlcnt + upload.length];
System.arraycopy(kpxvidstate.camcntl.cntldata8,0,
			 data,0,cntlcnt);
System.arraycopy(upload,0,
			 data,cntlcnt,upload.length);
kpxvidstate.camcntl.cntldata8 = data;
kpxvidstate.camcntl.cntlcntadj = upload.length;
kpxvidstate.camcntl.cntlrcvtout = Math.max(kpxvidstate.camcntl.cntlrcvtout,
	pan_camctrl.getUploadDataTimeout());
kpxvidstate.camcntl.cntlretries = Math.max(kpxvidstate.camcntl.cntlretries,
	pan_camctrl.getUploadDataRetries() + 1);
}
catch (SerialControlException execrc)
	{
	ErrLog.post(this,execrc);
	}
}

/**
 * Reverse of exportCameraToFormat. Only in control mode 2 with a nonzero adjust count are the
 * bytes after reset plus init handed back; for example, reset 4, init 10 and adjust 20 copy bytes
 * 14 to 33.
 */
void downloadFormatToCamera(CameraState camstate0,
        Kpxcamcntl kpxcamcntl)
{
if (pan_camctrl == null) return;
if (kpxcamcntl.cntlmode != 2 ||
	kpxcamcntl.cntlcntadj == 0)
	return;
try
	{
	byte[] cntldata = new byte[kpxcamcntl.cntlcntadj];
			System.arraycopy(kpxcamcntl.cntldata8,
				kpxcamcntl.cntlcntreset+kpxcamcntl.cntlcntinit,
				cntldata,0,cntldata.length);
	pan_camctrl.setUploadDataStream(cntldata);
	}
catch (SerialControlException execrc)
	{
	ErrLog.post(this,execrc);
	}
}

private int i2cSlaveAddress(int submodel)
{
// All four known submodels use I2C slave address 0x20; any other key gets 0.
switch (submodel)
    {
    case 10513:
        return 0x20;

    case 10514:
        return 0x20;

    case 32821:
        return 0x20;

    case 32822:
        return 0x20;

    default:
        return 0;
    }
}

/**
 * Maps either key of a pair to its mono key, while colorModelOf maps it to the color key. Both
 * throw IllegalArgumentException for any other key.
 */
private int monoModelOf(int key)
{
    switch (key)
        {
        case 10513:
            return 10513;
        case 10514:
            return 10513;
        case 32821:
            return 32821;
        case 32822:
            return 32821;
        default:
            throw new IllegalArgumentException();
        }
}

private int colorModelOf(int key)
{
    switch (key)
        {
        case 10513:
            return 10514;
        case 10514:
            return 10514;
        case 32821:
            return 32822;
        case 32822:
            return 32822;
        default:
            throw new IllegalArgumentException();
        }
}

private String cameraName(int key)
{
    // Unknown keys give an empty name.
    switch (key)
        {
        case 10513:
            return "MT9M031";

        case 10514:
            return "MT9M031C";

        case 32821:
            return "SV9M031";

        case 32822:
            return "SV9M031C";

        default:
            return "";
        }
}

private boolean isSV(int key)
{
    // Only 32821 and 32822 are SV submodels.
    switch (key)
        {
        case 10513:
            return false;

        case 10514:
            return false;

        case 32821:
            return true;

        case 32822:
            return true;

        default:
            return false;
        }
}

private boolean isColor(int key)
{
    // Only 10514 and 32822 are color submodels.
    switch (key)
        {
        case 10513:
            return false;

        case 10514:
            return true;

        case 32821:
            return false;

        case 32822:
            return true;

        default:
            return false;
        }
}

/**
 * Converts an AOI in displayed pixels to sensor coordinates; null selects the full sensor.
 * Positions and sizes are scaled by the factors and rounded down to a multiple of lcm(factor, MOD
 * size, format alignment); sizes are at least one multiple. Example with hsub 2, MODWIDTH 8,
 * alignment 4: multiple 8, and nwx 101 gives 200.
 */
protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate,
			Kpxvidstate kpxvidstate, Jpxywindow aoifullimd, Jpxywindow aoifullcopied, Jpxywindow aoi)
{
SiliconVideo9M031State camstate_ = (SiliconVideo9M031State)camstate;

int vsub = Math.max((camstate_.subsample&0xff)>>0, (camstate_.binning&0xff)>>0);
int hsub = Math.max((camstate_.subsample&0xff00)>>8, (camstate_.binning&0xff00)>>8);
if (aoi == null)
	{
	camstate_.aoiLeft = 0;
	camstate_.aoiTop = 0;
	camstate_.aoiWidth = camstate_.MAXWIDTH;
	camstate_.aoiHeight = camstate_.MAXHEIGHT;
	}
else
	{
	int left = IntX.lcm(IntX.lcm(hsub,camstate_.MODWIDTH),
		Math.max(1,kpxvidstate.vidformat.xdatdim[3]));
	int top = IntX.lcm(IntX.lcm(vsub,camstate_.MODHEIGHT),
		Math.max(1,kpxvidstate.vidformat.ydatdim[3]));
	camstate_.aoiLeft = left * ((hsub * aoi.nwx) / left);
	camstate_.aoiTop = top * ((vsub * aoi.nwy) / top);
	camstate_.aoiWidth = Math.max(left,left * ((hsub * aoi.xdim()) / left));
	camstate_.aoiHeight = Math.max(top,top * ((vsub * aoi.ydim()) / top));
	// scanDirection holds the horizontal letter in its high byte and the vertical letter in its
	// low byte. Anything but 'R' or 'T' measures from the opposite edge; for example, MAXWIDTH
	// 1280, left 200 and width 640 give 440.
	if (camstate_.scanDirection>>8 != 'R')
		camstate_.aoiLeft = camstate_.MAXWIDTH-camstate_.aoiLeft-camstate_.aoiWidth;
	if ((camstate_.scanDirection&0xff) != 'T')
		camstate_.aoiTop = camstate_.MAXHEIGHT-camstate_.aoiTop-camstate_.aoiHeight;
	camstate_.aoiLeftCenter = 0;
	camstate_.aoiTopCenter = 0;
	}
kpxvidstate.vidres.x.setmaxdatsamples = 3;
kpxvidstate.vidres.x.setmaxvidsamples = 3;
kpxvidstate.vidres.y.setmaxdatsamples = 3;
kpxvidstate.vidres.y.setmaxvidsamples = 3;
// Video dimensions are the sensor AOI divided back by the factors.
kpxvidstate.vidformat.yviddim[1] = camstate_.aoiHeight / vsub;
kpxvidstate.vidformat.xviddim[1] = camstate_.aoiWidth / hsub;
pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight,camstate_);
}

/**
 * True when every sample count equals the full sensor size divided by the factors.
 */
protected boolean isCaptureSubEnabled(CameraState camstate, Kpxvidstate kpxvidstate)
{
SiliconVideo9M031State camstate_ = (SiliconVideo9M031State)camstate;
int vsub = Math.max((camstate_.subsample&0xff)>>0, (camstate_.binning&0xff)>>0);
int hsub = Math.max((camstate_.subsample&0xff00)>>8, (camstate_.binning&0xff00)>>8);
return kpxvidstate.vidres.x.vidsamples ==
		camstate_.MAXWIDTH / hsub &&
	kpxvidstate.vidres.x.datsamples ==
		camstate_.MAXWIDTH / hsub &&
    kpxvidstate.vidres.y.vidsamples ==
		camstate_.MAXHEIGHT / vsub &&
	kpxvidstate.vidres.y.datsamples ==
		camstate_.MAXHEIGHT / vsub;
}

/**
 * False while the sample counts differ from the video dimensions; otherwise true when any count
 * differs from the full-sensor size.
 */
protected boolean isCaptureAllEnabled(CameraState camstate, Kpxvidstate kpxvidstate)
{
SiliconVideo9M031State camstate_ = (SiliconVideo9M031State)camstate;
int vsub = Math.max((camstate_.subsample&0xff)>>0, (camstate_.binning&0xff)>>0);
int hsub = Math.max((camstate_.subsample&0xff00)>>8, (camstate_.binning&0xff00)>>8);
if (kpxvidstate.vidres.x.vidsamples != kpxvidstate.vidformat.xviddim[1] ||
    kpxvidstate.vidres.y.vidsamples != kpxvidstate.vidformat.yviddim[1])
    return false;
return kpxvidstate.vidres.x.vidsamples !=
		camstate_.MAXWIDTH / hsub ||
	kpxvidstate.vidres.x.datsamples !=
		camstate_.MAXWIDTH / hsub ||
    kpxvidstate.vidres.y.vidsamples !=
		camstate_.MAXHEIGHT / vsub ||
	kpxvidstate.vidres.y.datsamples !=
		camstate_.MAXHEIGHT / vsub;
}

/**
 * Color panel variant with four color temperature presets that fills white balance parameters per
 * preset; option bit 0x1000 is always added.
 */
class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel
{
public WhiteBalancePanel(CameraControlPanel pan_cameracontrol, Kpxlib pxlib,
                        VideoImageObj parent, ImageVorkerVideo imagevorker, PIXCIDXXWhiteBalanceParms parms, int options) {
		super(pan_cameracontrol, pxlib, parent, imagevorker, parms,
			 options | 0x1000);
		}

/**
 * A new array is returned on each call.
 */
protected String[] _ctmodes()
    {
    String[] s =
            {
            "Uncorrected",
            "6500\u00b0K",
            "4100\u00b0K",
            "2800\u00b0K",
            };
    return s;
    }

/**
 * Unpacks the triplet into camera model (bits 16-23), color mode (bits 8-15) and Bayer pattern
 * (bits 0-7), returning false for -1. The Bayer argument is set only when options has bit 0x200
 * clear.
 */
protected boolean enumModeParms(int indx, PIXCIDXXWhiteBalanceParms.WBC whitebalanceParms)
{
if (indexToTriplet(indx) == -1)
        return false;

int cameramodel = (indexToTriplet(indx) >> 16) & 0xff;
int ctmode = (indexToTriplet(indx) >> 8) & 0xff;
int bayerpattern = (indexToTriplet(indx) >> 0) & 0xff;

whitebalanceParms.vidimage = new Kpxvidimage();
if ((options & 0x200) == 0)
    switch (bayerpattern)
        {
    case 0:
        whitebalanceParms.vidimage.bp.arg[0] = 27;  break;
    case 1:
        whitebalanceParms.vidimage.bp.arg[0] = 51;  break;
    case 2:
        whitebalanceParms.vidimage.bp.arg[0] = 15;  break;
    case 3:
        whitebalanceParms.vidimage.bp.arg[0] = 18;  break;
    case 4:
        whitebalanceParms.vidimage.bp.arg[0] = 0;  break;
        }
whitebalanceParms.vidimage.cs.mode = 0;
// each odd case also sets color space mode 1, then shares the following case's settings
switch (cameramodel * _ncqmodes() + ctmode)
    {
    // Keys 2-3, 4-5 and 6-7 each have their own references, targets and matrix; any other key gets
    // identity correction with white balance mode 0.
    case 3:
        whitebalanceParms.vidimage.cs.mode = 1;
    case 2:
        whitebalanceParms.vidimage.cs.order = 1;
        whitebalanceParms.vidimage.wb.mode = 3;
        whitebalanceParms.vidimage.wb.brightreference[0][0] = 3385;
        whitebalanceParms.vidimage.wb.brightreference[0][1] = 4494;
        whitebalanceParms.vidimage.wb.brightreference[0][2] = 3614;
        whitebalanceParms.vidimage.wb.brighttarget[0][0] = 4080;
        whitebalanceParms.vidimage.wb.brighttarget[0][1] = 4048;
        whitebalanceParms.vidimage.wb.brighttarget[0][2] = 4112;
        whitebalanceParms.vidimage.wb.darkreference[0][0] = 0;
        whitebalanceParms.vidimage.wb.gamma[0][0] = 700;
        whitebalanceParms.ccintorgb[1][1] = 1.010498046875;
        whitebalanceParms.ccintorgb[1][2] = 0.078369140625;
        whitebalanceParms.ccintorgb[1][3] = -0.095458984375;
        whitebalanceParms.ccintorgb[1][4] = 0.0;
        whitebalanceParms.ccintorgb[2][1] = -0.320068359375;
        whitebalanceParms.ccintorgb[2][2] = 1.642822265625;
        whitebalanceParms.ccintorgb[2][3] = -0.31396484375;
        whitebalanceParms.ccintorgb[2][4] = 0.0;
        whitebalanceParms.ccintorgb[3][1] = -0.09912109375;
        whitebalanceParms.ccintorgb[3][2] = -0.41650390625;
        whitebalanceParms.ccintorgb[3][3] = 1.488037109375;
        whitebalanceParms.ccintorgb[3][4] = 0.0;
        whitebalanceParms.saturation = 100;
        break;

    case 5:
        whitebalanceParms.vidimage.cs.mode = 1;
    case 4:
        whitebalanceParms.vidimage.cs.order = 1;
        whitebalanceParms.vidimage.wb.mode = 3;
        whitebalanceParms.vidimage.wb.brightreference[0][0] = 3887;
        whitebalanceParms.vidimage.wb.brightreference[0][1] = 4583;
        whitebalanceParms.vidimage.wb.brightreference[0][2] = 2524;
        whitebalanceParms.vidimage.wb.brighttarget[0][0] = 4080+33;
        whitebalanceParms.vidimage.wb.brighttarget[0][1] = 4080+65;
        whitebalanceParms.vidimage.wb.brighttarget[0][2] = 4080+129;
        whitebalanceParms.vidimage.wb.darkreference[0][0] = 0;
        whitebalanceParms.vidimage.wb.gamma[0][0] = 700;
        whitebalanceParms.ccintorgb[1][1] = 1.10009765625;
        whitebalanceParms.ccintorgb[1][2] = -0.040771484375;
        whitebalanceParms.ccintorgb[1][3] = -0.067626953125;
        whitebalanceParms.ccintorgb[1][4] = 0.0;
        whitebalanceParms.ccintorgb[2][1] = -0.523681640625;
        whitebalanceParms.ccintorgb[2][2] = 1.682861328125;
        whitebalanceParms.ccintorgb[2][3] = -0.14599609375;
        whitebalanceParms.ccintorgb[2][4] = 0.0;
        whitebalanceParms.ccintorgb[3][1] = -0.238525390625;
        whitebalanceParms.ccintorgb[3][2] = -0.490234375;
        whitebalanceParms.ccintorgb[3][3] = 1.683349609375;
        whitebalanceParms.ccintorgb[3][4] = 0.0;
        whitebalanceParms.saturation = 100;
        break;

    case 7:
        whitebalanceParms.vidimage.cs.mode = 1;
    case 6:
        whitebalanceParms.vidimage.cs.order = 1;
        whitebalanceParms.vidimage.wb.mode = 3;
        whitebalanceParms.vidimage.wb.brightreference[0][0] = 4752;
        whitebalanceParms.vidimage.wb.brightreference[0][1] = 4120;
        whitebalanceParms.vidimage.wb.brightreference[0][2] = 2065;
        whitebalanceParms.vidimage.wb.brighttarget[0][0] = 4092;
        whitebalanceParms.vidimage.wb.brighttarget[0][1] = 4060;
        whitebalanceParms.vidimage.wb.brighttarget[0][2] = 4124;
        whitebalanceParms.vidimage.wb.darkreference[0][0] = 0;
        whitebalanceParms.vidimage.wb.gamma[0][0] = 700;
        whitebalanceParms.ccintorgb[1][1] = 0.837890625;
        whitebalanceParms.ccintorgb[1][2] = 0.3984375;
        whitebalanceParms.ccintorgb[1][3] = -0.2265625;
        whitebalanceParms.ccintorgb[1][4] = 0.0;
        whitebalanceParms.ccintorgb[2][1] = -0.505615234375;
        whitebalanceParms.ccintorgb[2][2] = 1.75830078125;
        whitebalanceParms.ccintorgb[2][3] = -0.240234375;
        whitebalanceParms.ccintorgb[2][4] = 0.0;
        whitebalanceParms.ccintorgb[3][1] = -0.345458984375;
        whitebalanceParms.ccintorgb[3][2] = -0.777099609375;
        whitebalanceParms.ccintorgb[3][3] = 2.03271484375;
        whitebalanceParms.ccintorgb[3][4] = 0.0;
        whitebalanceParms.saturation = 100;
        break;

    default:
        whitebalanceParms.vidimage.cs.mode = 0;
        whitebalanceParms.vidimage.cs.order = 1;
        whitebalanceParms.vidimage.wb.mode = 0;
        whitebalanceParms.vidimage.wb.gamma[0][0] = 700;
        whitebalanceParms.saturation = 100;
        setIdentity(whitebalanceParms.ccintorgb);
        break;
    }

// The correction matrix is copied into csintorgb only when white balance is active.
if (whitebalanceParms.vidimage.wb.mode != 0)
    LinearAlgebra.copy(whitebalanceParms.ccintorgb,
                whitebalanceParms.csintorgb);

// Copies row 0's gamma, dark reference, targets and references into both camera mode rows,
// spreading gamma and dark reference across all three channels. With row 0 as its own source, the
// first pass changes only gamma and dark reference channels 1 and 2.
for (int cameramode1=0;cameramode1 < 2;cameramode1++)
    {
    whitebalanceParms.vidimage.wb.gamma[cameramode1][2] =
    whitebalanceParms.vidimage.wb.gamma[cameramode1][1] =
    whitebalanceParms.vidimage.wb.gamma[cameramode1][0] =
        whitebalanceParms.vidimage.wb.gamma[0][0];
    whitebalanceParms.vidimage.wb.darkreference[cameramode1][2] =
    whitebalanceParms.vidimage.wb.darkreference[cameramode1][1] =
    whitebalanceParms.vidimage.wb.darkreference[cameramode1][0] =
        whitebalanceParms.vidimage.wb.darkreference[0][0];
    whitebalanceParms.vidimage.wb.brighttarget[cameramode1][0] =
        whitebalanceParms.vidimage.wb.brighttarget[0][0];
    whitebalanceParms.vidimage.wb.brighttarget[cameramode1][1] =
        whitebalanceParms.vidimage.wb.brighttarget[0][1];
    whitebalanceParms.vidimage.wb.brighttarget[cameramode1][2] =
        whitebalanceParms.vidimage.wb.brighttarget[0][2];
    whitebalanceParms.vidimage.wb.brightreference[cameramode1][0] =
        whitebalanceParms.vidimage.wb.brightreference[0][0];
    whitebalanceParms.vidimage.wb.brightreference[cameramode1][1] =
        whitebalanceParms.vidimage.wb.brightreference[0][1];
    whitebalanceParms.vidimage.wb.brightreference[cameramode1][2] =
        whitebalanceParms.vidimage.wb.brightreference[0][2];
    }

return true;
}
}

}
