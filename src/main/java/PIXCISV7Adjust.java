/*
 * Builds a tabbed capture-adjust window for one capture unit and converts its settings in both
 * directions between the widgets, a PIXCISV7State, and a Kpxvidstate video format. The topic
 * constructor creates the widgets and boxes, and the shorter constructor then adds camera control,
 * tabs and layout, shows the window and installs the base hooks. getMuiInput and setMuiInput move
 * values between widgets and adjstate. widgetsToCameraAndFormat and formatToCameraAndWidgets
 * encode and decode those values as register fields. exportCameraToFormat and
 * downloadFormatToCamera keep the camera control's byte stream inside the format's camera control
 * data. Per-unit state lives in PIXCISV7Parms.keeper and is copied in on open and back out on
 * dispose.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
Top-level component for PixciSV7 Adjust control panel.
*/
class PIXCISV7Adjust extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
    /**
     * Numeric and list widgets; each one writes into a reference variable built from the matching
     * adjstate field.
     */
    MuiNumInput ni_brightness;
    MuiNumInput ni_contrast;
    MuiNumInput ni_hue;
    MuiNumInput ni_saturation;
    MuiListInput lst_captmode;
    MuiListInput lst_bitpack;
    MuiListInput lst_bits;
    MuiListInput lst_agc;

    /**
     * Groups for the "Adj" and "Res" tabs, built by the topic constructor and placed as cards by
     * the shorter constructor.
     */
    MuiBoxN box_sv;
    MuiBoxN box_adj2;

    /**
     * Left null unless the "SV7-V135" customization is enabled; the export and download methods
     * check for that null.
     */
    SiliconVideoMT9V135Control pan_camctrl;
    /**
     * Working copy of this panel's settings, also assigned to the base's captadjparms.
     */
    PIXCISV7State adjstate = null;
    int model, submodel;

    MuiCard card;
    /**
     * Center content, used only when the camera control panel is not built.
     */
    PIXCISV7Bracket pan_sv7;

    /**
     * Full entry point: the delegated constructor builds the widgets and boxes, and this body adds
     * camera control, tabs and layout, then shows the window.
     */
    public PIXCISV7Adjust(MuiFrame invoker, Kpxlib kpxlib,
	VideoImageObj videoimage, ImageVorkerVideo vorker, int hlpcode, int model, int submodel)
    {
	this(invoker, kpxlib, videoimage, vorker, hlpcode, model, submodel, "");
	this.submodel = submodel;
	this.model = model;

	// Bit 0 of hlpcode forces defaults; otherwise the unit's kept state is cloned, so edits stay
	// in this panel until dispose stores them back.
	if ((hlpcode&1) != 0
	    || PIXCISV7Parms.keeper.adjstate[getUnitID()] == null)
	    captadjparms = adjstate = new PIXCISV7State();
	else
	    captadjparms = adjstate =
		(PIXCISV7State) PIXCISV7Parms.keeper.adjstate[getUnitID()].clone();

	// camera state and serial parameters are kept per unit in the keeper
	if ((hlpcode&1) != 0
	    || PIXCISV7Parms.keeper.camstate[getUnitID()] == null)
	    PIXCISV7Parms.keeper.camstate[getUnitID()] =
		new SiliconVideoMT9V135State();
	if ((hlpcode&4) == 0
	    && PIXCISV7Parms.keeper.rs232parm[getUnitID()] != null) {
	}
	// The camera state used here is a clone, so the keeper's copy changes only through code that
	// writes it back.
	PIXCISV7Parms.keeper.rs232parm[getUnitID()] = new KxclibI2CSerialControlParms(videoimage != null);
	camstate = (SiliconVideoMT9V135State)
	    PIXCISV7Parms.keeper.camstate[getUnitID()].clone();
	// The camera control reaches the unit over I2C at 186, the same number exportCameraToFormat
	// writes to cntladrs. It uses unit bit 0 when there is no video image.
	if (XXAP.okCustomized("SV7-V135"))
	    camctrl = pan_camctrl =
		new SiliconVideoMT9V135Control(this, (SiliconVideoMT9V135State) camstate,
		    PIXCISV7Parms.keeper.rs232parm[getUnitID()], "", "",
		    (videoimage == null) ?
		    new KxclibI2CSerialControl(kpxlib, 0,
			(kpxlib != null) ? kpxlib.modelName(model) : "",
			186, false) :
		    new KxclibI2CSerialControl(kpxlib,
			videoimage.getUnitBit(),
			(kpxlib != null) ? kpxlib.modelName(model) : "",
			186, false),
		    "", 0);

	MoiFrases local = new MoiFrases(getClass());
	card = new MuiCard(65536);
	// The base capture panel is cleared and refilled in a fixed order so that buffer, buffer
	// count, timing, clear and live controls stack as single rows.
	pan_ctrl.removeAll();
	AwtX.gridBagAdd(pan_ctrl, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_buffer);
	AwtX.gridBagAdd(pan_ctrl, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_buffers);
	AwtX.gridBagAdd(pan_ctrl, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_vbtime);
	AwtX.gridBagAdd(pan_ctrl, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_clearbufs, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pan_ctrl, 0, -1, 3, 2, 1., 1., GridBagConstraints.EAST, GridBagConstraints.NONE, box_live, MuiStyle.getScaledVerticalInsets(75));
	// Four tabs; box_sv and box_adj2 must already exist, which the delegated constructor ensures.
	card.addCard(local, "Capt", new MuiBox1(local, "Capture", pan_ctrl));
	card.addCard(local, "Adj", box_sv);
	card.addCard(local, "Res", box_adj2);
	card.addCard(local, "Preset", pan_saved);

	swingSetLayout(new BorderLayout());
	swingAdd("West", new MuiBox1("", card));

	// The same customization test as the camera control creation decides the center pane, so
	// pan_camctrl is never added while null.
	if (XXAP.okCustomized("SV7-V135"))
	    swingAdd("Center", new MuiBox1("", pan_camctrl));
	else
	    if (pan_sv7 != null)
	    swingAdd("Center", new MuiBox1("", pan_sv7));

	pack();
	setDefaultLocation();
	setVisible(true);

	// Hooks are installed only after the window is packed and visible.
	super.setHooks();
    }

    /**
     * Creates every widget and box, bound to adjstate, but does not lay out the window or show it.
     */
    public PIXCISV7Adjust(MuiFrame invoker, Kpxlib kpxlib,
	VideoImageObj videoimage, ImageVorkerVideo vorker, int hlpcode, int model, int submodel,
	String topic)
    {
	super(invoker, kpxlib, videoimage, vorker, true, hlpcode);
	this.model = model;
	this.submodel = submodel;

	if ((hlpcode&1) != 0
	    || PIXCISV7Parms.keeper.adjstate[getUnitID()] == null)
	    captadjparms = adjstate = new PIXCISV7State();
	else
	    captadjparms = adjstate =
		(PIXCISV7State) PIXCISV7Parms.keeper.adjstate[getUnitID()].clone();

	MoiFrases frases = new MoiFrases(getClass());
	Kxcdevinfo kxcdev = ((Kxclib)kpxlib).getKxcdevinfo(getUnitID());

	// Each input edits its adjstate field within the given limits in steps of 1.0;
	// widgetsToCameraAndFormat turns these user units into register values.
	ni_brightness = new MuiNumInput(this, frases,
	    "Brightness Mod.", null, new RefDblVar(adjstate.brightness),
	    new MoiConstraintDbl(-76.22, 75.66), new MoiStrDbl(102, 0, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 4259872);
	ni_brightness.setTip(frases, "Adjust the video brightness.");
	ni_brightness.setUnits(frases, "IRE");

	ni_hue = new MuiNumInput(this, frases,
	    "Hue Mod.", null, new RefDblVar(adjstate.hue),
	    new MoiConstraintDbl(-45., 44.6484375), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 4259872);
	ni_hue.setTip(frases, "Adjust the video hue.");
	ni_hue.setUnits(frases, "degrees");

	ni_contrast = new MuiNumInput(this, frases,
	    "Contrast Mod.", null, new RefDblVar(adjstate.contrast),
	    new MoiConstraintDbl(0., 199.21875), new MoiStrDbl(102, 0, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 4259872);
	ni_contrast.setTip(frases, "Adjust the video contrast (gain).");
	ni_contrast.setUnits(frases, "%");

	ni_saturation = new MuiNumInput(this, frases,
	    "Saturation Mod.", null, new RefDblVar(adjstate.saturation),
	    new MoiConstraintDbl(0., 199.21875), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 4259872);
	ni_saturation.setTip(frases, "Adjust the video saturation (gain of the U (blue) chroma components).");
	ni_saturation.setUnits(frases, "%");


	// The low nibble is the field count sent to datfields (1 or 2), and 0x100 marks
	// field-synchronous capture; for example 258 means 2 fields with field sync.
	lst_captmode = new MuiListInput(this, new RefIntVar(adjstate.captmode),
	    frases, "Field/Frame Mode", MuiStyle.intWidth, true, 32);
	lst_captmode.addItem(frases, "Frame at Frame", 2);
	lst_captmode.addItem(frases, "Field at Frame", 1);
	lst_captmode.addItem(frases, "Field at Field", 257);
	lst_captmode.addItem(frases, "Frame at Field", 258);
	lst_captmode.setTip(frases, "Select a frame or field mode of capture and display."
	    +"For 'Frame at Frame', each frame buffer contains one interlaced frame; capture and display of a moving object may show the jitter typical of captured interlaced imagery.  For 'Field at Field' or 'Field at Frame', each 'frame' buffer contains one field; capture and display of a moving object won't show interlace jitter, but vertical resolution is reduced by half.  The 'Frame at Field' selects capturing an interlaced frame that starts with an odd or an even field, whichever is next, rather than consistently starting with a specific field."
	);

	// Values 1 to 7 select a resize orientation; 0 is the native orientation, which needs no
	// resize.
	lst_orient = new MuiListInput(this, new RefIntVar(adjstate.orient),
	    frases, "Image Orientation", MuiStyle.intWidth, true, 32);
	lst_orient.addItem(frases, "Top L-R", 0);
	lst_orient.addItem(frases, "Top R-L", 4);
	lst_orient.addItem(frases, "Bottom L-R", 2);
	lst_orient.addItem(frases, "Bottom R-L", 6);
	lst_orient.addItem(frases, "Left T-B", 1);
	lst_orient.addItem(frases, "Left B-T", 3);
	lst_orient.addItem(frases, "Right T-B", 5);
	lst_orient.addItem(frases, "Right B-T", 7);
	lst_orient.fixVar();
	lst_orient.setTip(frases, "Select display orientation. The Top L-R is the camera's native orientation and provides the fastest display rates.");

	lst_bits = new MuiListInput(this, new RefIntVar(adjstate.bits),
	    frases, "Bit Depth", MuiStyle.intWidth, true, 32);
	lst_bits.addItem(frases, "8 Bits", 8);
	lst_bits.addItem(frases, "10 Bits", 10);
	lst_bits.fixVar();
	lst_bits.setTip(frases, "Capture 10 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.");

	lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack),
	    frases, "Bit Packing", MuiStyle.intWidth, true, 32);
	lst_bitpack.addItem(frases, "Off", 0);
	// "On" is offered only on the CL2E1 series, and there only when device info is missing or
	// reports FPGA level 2 or higher; otherwise packing stays Off.
	if (fpgaCL2E1Series(model)
	    && (kxcdev == null || kxcdev.fpgalevel >= 2))
	    lst_bitpack.addItem(frases, "On", 1);
	lst_bitpack.fixVar();
	lst_bitpack.setTip(frases, "With a Bit Depth of 10: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

	lst_agc = new MuiListInput(this, new RefIntVar(adjstate.agc), frases,
	    "AGC", MuiStyle.intWidth, true, 32);
	lst_agc.addItem(frases, "Disabled", 0);
	// These codes are decoded as gain-control bit patterns in widgetsToCameraAndFormat.
	lst_agc.addItem(frases, "Analog", 97);
	lst_agc.addItem(frases, "Digital", 100);
	lst_agc.addItem(frases, "Analog&Digital", "Analog & Digital", 197);
	lst_agc.fixVar();
	lst_agc.setTip(frases, "Enable and disable Automatic Gain Control (AGC).");

	Kpxvidstate vidstate = new Kpxvidstate();
	// A failed state read is posted to the error log, and construction continues.
	try {
	    if (imageobj != null) {
		kpxlib.getState(0, 31232+imageobj.getDefineState(), vidstate);
	    }
	} catch (JpxerrnoException ex) {
	    ErrLog.post(this, ex);
	}

	pan_sv7 = new PIXCISV7Bracket(model, submodel);

	box_sv = new MuiBoxN(frases, "Adjust", new GridBagLayout());
	AwtX.gridBagAdd(box_sv, 0, -1, 1, 1, GridBagConstraints.EAST, ni_brightness);
	AwtX.gridBagAdd(box_sv, 0, -1, 1, 1, GridBagConstraints.EAST, ni_contrast);
	AwtX.gridBagAdd(box_sv, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hue);
	AwtX.gridBagAdd(box_sv, 0, -1, 1, 1, GridBagConstraints.EAST, ni_saturation);
	AwtX.gridBagAdd(box_sv, 0, -1, 1, 1, GridBagConstraints.EAST, lst_agc);


	box_adj2 = new MuiBoxN(frases, "Resolution", new GridBagLayout());
	AwtX.gridBagAdd(box_adj2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_captmode);
	AwtX.gridBagAdd(box_adj2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
	AwtX.gridBagAdd(box_adj2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
	// The packing list is laid out only on the CL2E1 series.
	if (fpgaCL2E1Series(model))
	    AwtX.gridBagAdd(box_adj2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
	AwtX.gridBagAdd(box_adj2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_adj2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
	AwtX.gridBagAdd(box_adj2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_clearbufs, MuiStyle.getScaledVerticalInsets());
    }

@Override
public void dispose()
{
    // The clone is stored so that the next panel for this unit starts from these settings unless
    // hlpcode bit 0 is set.
    PIXCISV7Parms.keeper.adjstate[getUnitID()] = (PIXCISV7State) adjstate.clone();

    super.dispose();
}

public static int getAdjustPanelType()
{
    return TYPEBOARDCUSTOM;
}

@Override
void setMuiConstraints(CameraState cstate, Kpxvidstate vstate)
{
    super.setMuiConstraints(cstate, vstate);
}

@Override
void setMuiDisable(CameraState cstate, Kpxvidstate vstate)
{
    // Packing matters only at more than 8 bits, so the packing list is greyed while the depth is
    // 8.
    lst_bitpack.setActive(adjstate.bits != 8, 0);
    lst_bits.setActive(true, 0);

    super.setMuiDisable(cstate, vstate);
}

/** Interface widgets to camera and video settings.
    @param source the widget that caused the change
*/
@Override
void widgetsToCameraAndFormat(CameraState cstate, Kpxvidstate vstate, Object source)
{
    // Brightness maps over a signed byte range of -128..127; formatToCameraAndWidgets applies the
    // reverse mapping with the same bounds.
    vstate.xcsv2mode.brightness = (byte)
	IntX.round(
	    MathX.interpolateYtoX(adjstate.brightness, -128., 127., -76.23780392156863, 75.64219607843137));
    // Scaled so that 100% gives a gain of 128; the maximum of 199.21875% gives 255.
    vstate.xcsv2mode.lumagain = (short) IntX.round(adjstate.contrast * 128. / 100.);
    // The hue range of 89.6484375 degrees spans codes 0..255, which is 0.3515625 degrees per code.
    // The byte cast wraps codes above 127, and the reverse path undoes this with &0xff.
    vstate.xcsv2mode.hue = (byte)
	IntX.round(
	    MathX.interpolateYtoX(adjstate.hue, 0, 255., -45., 44.6484375));
    vstate.xcsv2mode.chromaUgain =
	(short) IntX.round(adjstate.saturation * 128. / 100.);

    // buffer dimensions
    vstate.vidres.datfields = adjstate.captmode & 0xf;
    // Set only for frame modes; for example 2 and 258 set it to 1, while 1 and 257 set it to 0.
    vstate.vidres.setmaxdatfields =
	((adjstate.captmode & 0xf) == 2) ? 1 : 0;

    // Bits 0x80, 0x40 and 0x10 are the gain-control bits. Disabled sets all three, Analog sets
    // 0xc0 and clears 0x10, Digital does the reverse, and both clears all three. An unknown code
    // leaves the register unchanged.
    switch (adjstate.agc) {
    case 0:
	vstate.xcsv7format.Max9526gainctrl |= 0xd0;
	break;
    case 97:
	vstate.xcsv7format.Max9526gainctrl |= 0xc0;
	vstate.xcsv7format.Max9526gainctrl &= ~0x10;
	break;
    case 100:
	vstate.xcsv7format.Max9526gainctrl &= ~0xc0;
	vstate.xcsv7format.Max9526gainctrl |= 0x10;
	break;
    case 197:
	vstate.xcsv7format.Max9526gainctrl &= ~0xd0;
	break;
    default:
	break;
    }

    // field modes
    if ((adjstate.captmode&0xf00) != 0)
	vstate.vidmode.fieldmod[0] = 1;
    else if (vstate.vidmode.fieldmod[0] == 1)
	vstate.vidmode.fieldmod[0] = 4;

    // orientation via resize
    if (adjstate.orient == 0) {
	vstate.vidimage.rz.arg[0] = adjstate.orient;
	// For native orientation, an existing resize with a nonzero width stays active; only a resize
	// without dimensions is switched off.
	if (vstate.vidimage.rz.xdim == 0) vstate.vidimage.rz.mode = 0;
    }
    else {
	vstate.vidimage.rz.mode = 111;
	vstate.vidimage.rz.arg[0] = adjstate.orient;
    }


    vstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
    vstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
    // Over 8 bits, each pixel takes 2 bytes. Packing sets pixmems to 4101 (0x1005), whose 0x1000
    // bit is what formatToCameraAndWidgets reads back as packing on.
    if (adjstate.bits > 8) {
	vstate.vidformat.dat.pixmems[0] = 2;
	vstate.vidformat.xviddim[3] = 2;
	vstate.vidformat.xdatdim[3] = 2;
	if (fpgaCL2E1Series(model) && adjstate.bitpack == 1) {
	    vstate.vidformat.dat.pixmems[0] = 4101;
	    vstate.vidformat.xviddim[3] = 4;
	    vstate.vidformat.xdatdim[3] = 4;
	}
    }
    else {
	vstate.vidformat.dat.pixmems[0] = 1;
	vstate.vidformat.xviddim[3] = 4;
	vstate.vidformat.xdatdim[3] = 4;
    }

    // The color matrices are rebuilt only when the bit-depth list caused the change.
    if (source == lst_bits) {
	// color space conversion matrices, scaled to the bit depth
	final float[][] ycbcr2rgb = {
	    { 1,	1.400f,	 0,		-179.2f },	// -> R
	    { 1,	-0.716f, -0.342f,	135.424f },	// -> G
	    { 1,	0,	 1.774f,	-227.072f },	// -> B
	};

	final float[][] rgb2ycbcr = {
	    { 0.30f,	0.586f,	 0.113f,	0 },		// -> Y
	    { 0.5f,	-0.419f, -0.081f,	128 },
	    { -0.169f,	-0.331f, 0.5f,		128 },
	};

	// Coefficients are fixed-point, with 256 as 1.0 at 8 bits and 4096 at 10 bits.
	if (adjstate.bits <= 8) {
	vstate.vidimage.cs.scale = 256;
	}
	else
	vstate.vidimage.cs.scale = 4096;

	// Only the first three columns are copied from the tables. The offset column is recomputed
	// from mid-scale 2^bits/2; for example, the red row at 8 bits gives -(1.4+0)*128*256 = -45875
	// after truncation.
	for (int ii=0; ii<3; ii++) {
	    for (int jj=0; jj<3; jj++) {
		vstate.vidimage.cs.intorgb[ii][jj] = (int) (ycbcr2rgb[ii][jj]*vstate.vidimage.cs.scale);
		vstate.vidimage.cs.fromrgb[ii][jj] = (int) (rgb2ycbcr[ii][jj]*vstate.vidimage.cs.scale);
	    }
	    vstate.vidimage.cs.intorgb[ii][3] = (int) (-(ycbcr2rgb[ii][1]+ycbcr2rgb[ii][2])*((1<<adjstate.bits)/2)*vstate.vidimage.cs.scale);
	    // Only the two chroma rows get the mid-scale offset; at 8 bits that is 128*256 = 32768.
	    if (ii >= 1)
	    vstate.vidimage.cs.fromrgb[ii][3] = (1<<adjstate.bits)/2*vstate.vidimage.cs.scale;
	}
    }
}

@Override
void cameraToFormatAndWidgets(CameraState cstate, Kpxvidstate vstate)
{
}
@Override
void formatToCameraAndWidgets(CameraState cstate, Kpxvidstate vstate)
{
    // This reverses widgetsToCameraAndFormat, using the same bounds and the same /128 gain scale.
    adjstate.brightness =
	MathX.interpolateXtoY(vstate.xcsv2mode.brightness, -128., 127., -76.23780392156863, 75.64219607843137);
    adjstate.contrast = 100. * vstate.xcsv2mode.lumagain / 128.;
    adjstate.hue = MathX.interpolateXtoY(vstate.xcsv2mode.hue&0xff, 0, 255., -45., 44.6484375);
    adjstate.saturation = 100. * vstate.xcsv2mode.chromaUgain / 128.;

    // A datfields of 2 with fieldmod 1 gives 258; any fieldmod other than 1 drops the 0x100 flag.
    adjstate.captmode =
	vstate.vidres.datfields
	| (vstate.vidmode.fieldmod[0] == 1 ? 256 : 0);

    // Any resize mode other than 111 counts as native orientation.
    if (vstate.vidimage.rz.mode != 111)
	adjstate.orient = 0;
    else
	adjstate.orient = vstate.vidimage.rz.arg[0];

    adjstate.bits = vstate.vidformat.dat.pixbits[0][0][0];
    // Packing is read only at more than 8 bits; at 8 bits adjstate.bitpack keeps its previous
    // value.
    if (adjstate.bits > 8)
	adjstate.bitpack = ((vstate.vidformat.dat.pixmems[0]&0x1000)!=0) ? 1 : 0;

	// This runs at any bit depth. Only the 0xd0 bits are decoded, so 0x50 and 0x90 match no case
	// and leave agc unchanged.
	switch (vstate.xcsv7format.Max9526gainctrl & 0xd0) {
	case 0x00:
	    adjstate.agc = 197;
	    break;
	case 0x10:
	    adjstate.agc = 100;
	    break;
	case 0x40:
	case 0x80:
	case 0xc0:
	    adjstate.agc = 97;
	    break;
	case 0xd0:
	    adjstate.agc = 0;
	    break;
	default:
	    break;
	}
}

    /** Respond to widget actions.
    */
@Override
public void muiAction(Object who, Object what, Object value)
{
    // The widget value is not passed on; the base gets only the source and the action.
    super.muiAction(who, what, null);
}

    /** MuiInputor.
    */
@Override
void getMuiInput(Object source)
{
    // Widget values are copied into adjstate before the base call, so the base sees current
    // values.
    adjstate.bits = lst_bits.getTheVar().get();
    adjstate.agc = lst_agc.getTheVar().get();
    adjstate.bitpack = lst_bitpack.getTheVar().get();
    adjstate.captmode = lst_captmode.getTheVar().get();
    adjstate.brightness = ((RefDbl) ni_brightness.getTheVar()).get();
    adjstate.contrast = ((RefDbl) ni_contrast.getTheVar()).get();
    adjstate.hue = ((RefDbl) ni_hue.getTheVar()).get();
    adjstate.saturation = ((RefDbl) ni_saturation.getTheVar()).get();

    super.getMuiInput(source);
}

    /** MuiInputor.
	Sink direction.  update GUI from model direction.
    */
@Override
void setMuiInput()
{
    // Pushes adjstate back into the widgets, the reverse of getMuiInput.
    lst_bits.updateVar(adjstate.bits);
    lst_agc.updateVar(adjstate.agc);
    lst_bitpack.updateVar(adjstate.bitpack);
    ni_brightness.updateVar(adjstate.brightness);
    ni_contrast.updateVar(adjstate.contrast);
    ni_hue.updateVar(adjstate.hue);
    ni_saturation.updateVar(adjstate.saturation);
    lst_captmode.updateVar(adjstate.captmode);

    super.setMuiInput();
}

/** Append the camera control's upload data stream to the format's camera control data.
*/
@Override
protected void exportCameraToFormat(CameraState cstate, Kpxvidstate vstate)
{
    // Without camera control, the format's camera data is left as it is.
    if (pan_camctrl == null)
	return;
    if (!(pan_camctrl instanceof SiliconVideoMT9V135Control))
	return;

    try {
	// The first cntlcntinit bytes are kept and the control's stream is appended. For example, 10
	// kept bytes and a 6-byte stream give a 16-byte array with cntlcntadj 6.
	int val = vstate.camcntl.cntlcntinit;
	byte[] data = pan_camctrl.getUploadDataStream();
	byte[] dataall = new byte[val + data.length];
	System.arraycopy(vstate.camcntl.cntldata8, 0, dataall, 0, val);
	System.arraycopy(data, 0, dataall, val, data.length);
	vstate.camcntl.cntldata8 = dataall;
	vstate.camcntl.cntlcntadj = data.length;

	// Mode 2 and the adjust length are what downloadFormatToCamera requires before it reads the
	// stream back.
	vstate.camcntl.cntlrcvtout = pan_camctrl.getUploadDataTimeout();
	vstate.camcntl.cntlmode = 2;
	vstate.camcntl.cntloptions = 1;
	vstate.camcntl.cntlcntinit = val;
	vstate.camcntl.cntladrs = 186;
    }
    catch (SerialControlException ex) {
	ErrLog.post(this, ex);
    }
}

/** Restore the camera control's state from the format's camera control data.
*/
@Override
void downloadFormatToCamera(CameraState cstate, Kpxcamcntl camctrl)
{
    if (pan_camctrl == null)
	return;

    // The stream is read back from offset cntlcntinit for cntlcntadj bytes, the layout
    // exportCameraToFormat writes; with 10 and 6, bytes 10 to 15 are copied.
    if (camctrl.cntlmode == 2
	&& camctrl.cntlcntadj != 0) {
	try {
	    byte[] data =
		new byte[camctrl.cntlcntadj];
	    System.arraycopy(camctrl.cntldata8, camctrl.cntlcntinit, data, 0, data.length);
	    pan_camctrl.setUploadDataStream(data);
	}
	catch (SerialControlException ex) {
	    ErrLog.post(this, ex);
	}
	return;
    }
}

@Override
protected void aoiToWidgetsAndCameraAndFormat(CameraState cstate, Kpxvidstate vstate,
    Jpxywindow aoi, Jpxywindow vxv, Jpxywindow png)
{
    super.aoiToWidgetsAndCameraAndFormat(cstate, vstate, aoi, vxv, png);
}

/** Enable/disable subset button.
*/
@Override
protected boolean isCaptureSubEnabled(CameraState cstate, Kpxvidstate vstate)
{
    return super.isCaptureSubEnabled(cstate, vstate);
}

/** Enable/disable all button.
*/
@Override
protected boolean isCaptureAllEnabled(CameraState cstate, Kpxvidstate vstate)
{
    return super.isCaptureAllEnabled(cstate, vstate);
}

@Override
protected void snapADParameters(RefString cmdsnaparr, Object[] errs)
{
    // Snapshot parameters are taken from the "Adjust" group only.
    snapParameters(cmdsnaparr, errs, box_sv);
}

}
