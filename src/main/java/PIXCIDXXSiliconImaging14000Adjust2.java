/*
 * An adjustment window for a frame grabber paired with a serially controlled camera: it builds
 * list widgets for video mode, bit depth, bit packing and pixel format, a white-balance panel with
 * per-mode color presets, and a camera control panel, and arranges them in nested card panels.
 * Per-unit state lives in static keeper arrays of PIXCIDXXSI14000Parms; the constructor either
 * clones that state or creates it fresh, and dispose writes the edited copies back. The overridden
 * conversion hooks move values between widgets, camera state and the video format state
 * (Kpxvidstate). The three conversion methods and the AOI method each finish by calling
 * uploadCameraToFormat, which copies the camera panel's upload byte stream into the format's
 * camera-control block; downloadFormatToCamera reverses that copy.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXSiliconImaging14000Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {

//
// Private data:
//
MuiListInput lst_videoMode;
/**
 * Bit depth selector, 8 or 12, bound to adjstate.bits; an 8-bit value also deactivates lst_bitpack
 * in setMuiDisable.
 */
MuiListInput lst_bits;
/**
 * Packing selector: 16 is always offered, while 12 is offered only for fpgaCL2E1Series models
 * whose FPGA level is at least 2 or cannot be read.
 */
MuiListInput lst_bitpack;
/**
 * Selects pixel format code 1 (Monochrome) or 67 (RGB); a change reloads Bayer, color-space and
 * data-format defaults in widgetsToCameraAndFormat.
 */
MuiListInput lst_cameramodel;

/**
 * Working copy of this unit's adjust state, also assigned to captadjparms; a clone of it is stored
 * back into the keeper on dispose.
 */
PIXCIDXXSI14000State adjstate;

/**
 * Camera control panel, also assigned to camctrl; its upload data stream is what gets copied into
 * the format's camera-control block.
 */
SiliconImaging14000Control pan_camctrl;
int submodel;
/**
 * Board model given to the constructor; it gates the 12-bit packing choice and seeds
 * Kpxdevinfo.model when defaults are reloaded.
 */
int model;

/**
 * Top-level card panel holding the Capture, Preset, Color and Norm pages; card0 is nested inside
 * the Capture page and holds Res, Buf and Trig.
 */
MuiCard card;
MuiCard card0;
	/**
	 * White-balance panel that ORs 0x1000 into the options it passes up and supplies preset color
	 * parameters for each enumerated mode index.
	 */
	static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel	{
		private final PIXCIDXXSiliconImaging14000Adjust2 owner;
		public WhiteBalance2Panel(
			PIXCIDXXSiliconImaging14000Adjust2 owner,
			CameraControlPanel pan_camctrl,
			Kpxlib pxlib, VideoImageObj vidobj, ImageVorkerVideo vidvorker,
			PIXCIDXXWhiteBalanceParms wbparms, int options)
		{
			super(pan_camctrl, pxlib, vidobj, vidvorker, wbparms, 
				options | 0x1000);
			this.owner = owner;
		}
		
		/**
		 * Returns false when indexToTriplet yields -1, which ends the enumeration. Otherwise the
		 * triplet packs three bytes: for example 0x010203 decodes to model 1, submodel 2 and
		 * submodel option 3.
		 */
		protected boolean enumModeParms(int index,
			PIXCIDXXWhiteBalanceParms.WBC wbc)	{
			if (this.indexToTriplet(index) == -1)	{
				return false;
			}

			// decode the index
			int model = (this.indexToTriplet(index) >> 16) & 0xff;
			int submodel = (this.indexToTriplet(index) >> 8) & 0xff;
			int submodelop = (this.indexToTriplet(index) >> 0) & 0xff;
	
			// A fresh Kpxvidimage is used, so any field not set below keeps its constructor
			// default.
			wbc.vidimage = new Kpxvidimage();
	
			// select the Bayer pattern for the sub-model option
			if ((options & 0x200) == 0)	{
				// The Bayer pattern is set only when option bit 0x200 is clear; the constructor in
				// this file passes 513, which has that bit set. A submodel option outside 0 to 4
				// leaves arg[0] at its default.
				switch (submodelop)	{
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
	
	
	
			// Color-space mode starts at 0; only the odd keys 3, 5 and 7 raise it to 1 and then
			// fall through to the even key that shares their presets.
			wbc.vidimage.cs.mode = 0;
			// Key is model * _ncqmodes() + submodel; for example, if _ncqmodes() returns 2, model
			// 1 with submodel 1 gives key 3, which sets cs.mode 1 and then takes the key-2
			// presets. Only keys 2 to 7 carry presets.
			switch ((model * this._ncqmodes()) + submodel)	{
				case 3:
				wbc.vidimage.cs.mode = 1;
				//fall through
				case 2:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
					wbc.vidimage.wb.brightreference[0][0] = 4301;
					wbc.vidimage.wb.brightreference[0][1] = 4158;
					wbc.vidimage.wb.brightreference[0][2] = 3136;
					wbc.vidimage.wb.brighttarget[0][0] = 4068;
					wbc.vidimage.wb.brighttarget[0][1] = 4100;
					wbc.vidimage.wb.brighttarget[0][2] = 4036;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.darkreference[0][1] = 0;
					wbc.vidimage.wb.darkreference[0][2] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					// Matrix rows and columns are used from index 1 to 3, with column 4 set to 0.0
					// in every row.
					wbc.ccintorgb[1][1] = 1.8292156862745097;
					wbc.ccintorgb[1][2] = -0.6890196078431372;
					wbc.ccintorgb[1][3] = -0.19058823529411764;
					wbc.ccintorgb[1][4] = 0.0;
					wbc.ccintorgb[2][1] = -0.5172549019607843;
					wbc.ccintorgb[2][2] = 2.622156862745098;
					wbc.ccintorgb[2][3] = -1.080392156862745;
					wbc.ccintorgb[2][4] = 0.0;
					wbc.ccintorgb[3][1] = 0.06843137254901961;
					wbc.ccintorgb[3][2] = -1.6409803921568626;
					wbc.ccintorgb[3][3] = 2.578627450980392;
					wbc.ccintorgb[3][4] = 0.0;
					wbc.saturation = 100;
					break;
	
				case 5:
				wbc.vidimage.cs.mode = 1;
				//fall through
				case 4:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
					wbc.vidimage.wb.brightreference[0][0] = 4528;
					wbc.vidimage.wb.brightreference[0][1] = 4045;
					wbc.vidimage.wb.brightreference[0][2] = 2836;
					wbc.vidimage.wb.brighttarget[0][0] = 4068;
					wbc.vidimage.wb.brighttarget[0][1] = 4036;
					wbc.vidimage.wb.brighttarget[0][2] = 4100;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.darkreference[0][1] = 0;
					wbc.vidimage.wb.darkreference[0][2] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.ccintorgb[1][1] = 1.6388235294117648;
					wbc.ccintorgb[1][2] = -0.6831372549019608;
					wbc.ccintorgb[1][3] = 0.05764705882352941;
					wbc.ccintorgb[1][4] = 0.0;
					wbc.ccintorgb[2][1] = -0.4772549019607843;
					wbc.ccintorgb[2][2] = 1.6641176470588235;
					wbc.ccintorgb[2][3] = -0.19215686274509805;
					wbc.ccintorgb[2][4] = 0.0;
					wbc.ccintorgb[3][1] = -0.1776470588235294;
					wbc.ccintorgb[3][2] = -1.526470588235294;
					wbc.ccintorgb[3][3] = 2.696078431372549;
					wbc.ccintorgb[3][4] = 0.0;
					wbc.saturation = 100;
					break;
	
				case 7:
				wbc.vidimage.cs.mode = 1;
				//fall through
				case 6:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
					wbc.vidimage.wb.brightreference[0][0] = 5230;
					wbc.vidimage.wb.brightreference[0][1] = 3928;
					wbc.vidimage.wb.brightreference[0][2] = 2359;
					wbc.vidimage.wb.brighttarget[0][0] = 4123;
					wbc.vidimage.wb.brighttarget[0][1] = 4155;
					wbc.vidimage.wb.brighttarget[0][2] = 4091;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.darkreference[0][1] = 0;
					wbc.vidimage.wb.darkreference[0][2] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.ccintorgb[1][1] = 0.984423076923077;
					wbc.ccintorgb[1][2] = 0.4807692307692308;
					wbc.ccintorgb[1][3] = -0.49884615384615383;
					wbc.ccintorgb[1][4] = 0.0;
					wbc.ccintorgb[2][1] = -0.9238461538461539;
					wbc.ccintorgb[2][2] = 2.983076923076923;
					wbc.ccintorgb[2][3] = -1.031923076923077;
					wbc.ccintorgb[2][4] = 0.0;
					wbc.ccintorgb[3][1] = -0.20288461538461539;
					wbc.ccintorgb[3][2] = -2.7275;
					wbc.ccintorgb[3][3] = 3.8778846153846156;
					wbc.ccintorgb[3][4] = 0.0;
					wbc.saturation = 100;
					break;
	
				// Keys without presets get an identity color matrix and leave the bright and dark
				// references at their defaults.
				default:
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.saturation = 100;
					PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
					break;
			}
	
			// derive csintorgb from ccintorgb
			if (wbc.vidimage.wb.mode != 0)	{
				// Every branch above sets wb.mode to 3, so the matrix is always copied into
				// csintorgb here.
				LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
			}
	
			// copy gamma, dark and bright references from entry 0 to the other entries
			for (int i = 0; i < 2; i++)	{
				// For i from 0 to 1, entries 0 and 1 receive entry 0's dark, bright and target
				// values, and gamma[0][0] is copied into all three channels; the i = 0 pass mostly
				// copies values onto themselves, and entries beyond 1 are left unchanged.
				wbc.vidimage.wb.gamma[i][0] = 
				wbc.vidimage.wb.gamma[i][1] = 
				wbc.vidimage.wb.gamma[i][2] = 
				wbc.vidimage.wb.gamma[0][0];
	
				wbc.vidimage.wb.darkreference[i][0] =
				wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.darkreference[i][1] =
				wbc.vidimage.wb.darkreference[0][1];
				wbc.vidimage.wb.darkreference[i][2] =
				wbc.vidimage.wb.darkreference[0][2];
	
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


//
// Public methods:
//

// The constructor

public PIXCIDXXSiliconImaging14000Adjust2(
	MuiFrame frame, Kpxlib pxlib, VideoImageObj vidobj,
	ImageVorkerVideo vidvorker, int extopts,
	int model, int submodel, String usetitle) {
	super(frame,pxlib,vidobj,vidvorker,true,extopts);

	this.submodel = submodel;
	this.model = model;

	// Get the local copies of the parameters that this class holds
	if (((extopts & 1) != 0) ||
							(PIXCIDXXSI14000Parms.keeper.adjstate[this.getUnitID()] == null)) {
		// Bit 0x1 of extopts forces fresh adjust state; otherwise a clone is edited, so the keeper
		// is unchanged until dispose stores it back.
		this.captadjparms = adjstate = new PIXCIDXXSI14000State(submodel);
	} else {
		this.captadjparms = this.adjstate = (PIXCIDXXSI14000State)PIXCIDXXSI14000Parms.keeper.adjstate[this.getUnitID()].clone();
	}

	if (((extopts & 1) != 0) ||
							(PIXCIDXXSI14000Parms.keeper.camstate[this.getUnitID()] == null)) {
		PIXCIDXXSI14000Parms.keeper.camstate[this.getUnitID()] = new SiliconImaging14000State();
	}

	if (((extopts & 4) != 0) ||
							(PIXCIDXXSI14000Parms.keeper.rs232parm[this.getUnitID()] == null)) {
		// Bit 0x4 of extopts resets all three serial parameter sets, just as a missing entry does.
		PIXCIDXXSI14000Parms.keeper.rs232parm[this.getUnitID()] = new RS232SerialControlParms();
	}

	if (((extopts & 4) != 0) ||
							(PIXCIDXXSI14000Parms.keeper.camlinkparm[this.getUnitID()] == null)) {
		PIXCIDXXSI14000Parms.keeper.camlinkparm[this.getUnitID()] = new KxclibCamLinkSerialControlParms(vidobj != null);
	}

	if (((extopts & 4) != 0) ||
							(PIXCIDXXSI14000Parms.keeper.clserparm[this.getUnitID()] == null)) {
		PIXCIDXXSI14000Parms.keeper.clserparm[this.getUnitID()] = new CamLinkCOMSerialControlParms("EPX", 8);
	}

	// The camera state is cloned, so edits stay local until dispose reads it back through
	// getCameraState.
	this.camstate = (SiliconImaging14000State)PIXCIDXXSI14000Parms.keeper.camstate[this.getUnitID()].clone();

	// Without a video object the panel talks through a COM-port serial control using clserparm;
	// with one it uses the library's per-unit serial control using camlinkparm. Bit 0x40 of
	// extopts selects NOSHOWANDTELL.
	this.camctrl = pan_camctrl = new SiliconImaging14000Control(this,
				(SiliconImaging14000State)this.camstate,
				vidobj==null?PIXCIDXXSI14000Parms.keeper.clserparm[this.getUnitID()]:PIXCIDXXSI14000Parms.keeper.camlinkparm[this.getUnitID()], usetitle,
				"", "",
				vidobj==null? new	CamLinkCOMSerialControl("EPX", 8) :
							new KxclibCamLinkSerialControl(pxlib, this.getUnitID()), (extopts & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
	);

	MoiFrases mui_frases	= new MoiFrases(this.getClass());

	// May return null; the bit-packing check below treats null as permitting 12-bit packing.
	Kxcdevinfo kxcdevinfo = ((Kxclib)pxlib).getKxcdevinfo(this.getUnitID());


	lst_videoMode = new MuiListInput(this,
			new RefIntVar(((SiliconImaging14000State)this.camstate).videoMode),
			mui_frases, "Camera Video Mode", MuiStyle1.intWidth,
			true, 32);
	// The only mode listed is code 99, so formatToCameraAndWidgets adopts a format's camera mode
	// only when that mode is 99.
	lst_videoMode.addItem(mui_frases, "Continuous", 99);
	lst_videoMode.fixVar();
	lst_videoMode.setTip(mui_frases, 
		"Camera's operating mode; a duplicate of the Video Mode control for convenience"
		+ ". See the Silicon Imaging camera's manual for more information.");

	lst_bits = new MuiListInput(this,
			new RefIntVar(adjstate.bits),
			mui_frases, "Bit Depth", MuiStyle1.intWidth,
			true, 32);
	lst_bits.addItem(mui_frases, "8 Bits", 8);
	lst_bits.addItem(mui_frases, "12 Bits", 12);
	lst_bits.fixVar();
	lst_bits.setTip(mui_frases, 
		"Capture 12 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.");

	lst_bitpack = new MuiListInput(this,
			new RefIntVar(adjstate.bitpack),
			mui_frases, "Bit Packing", MuiStyle1.intWidth,
			true, 32);
	lst_bitpack.addItem(mui_frases, "16 Bits", 16);
	if (fpgaCL2E1Series(model)) {
		if ((kxcdevinfo == null) || (kxcdevinfo.fpgalevel >= 2)) {
			lst_bitpack.addItem(mui_frases, "12 Bits", 12);
		}
	}
	lst_bitpack.fixVar();
	lst_bitpack.setTip(mui_frases, 
		  "With a Bit Depth of 12: Select unpacked, 16 bits, for faster display rates and"
		+ " processing; select 12 bits for a smaller frame buffer, more frame buffers in a"
		+ " given amount of memory, and smaller and more efficient video to disk files.");

	lst_cameramodel = new MuiListInput(this,
			new RefIntVar(adjstate.cameraAndPixelFormat),
			mui_frases, "Camera Model", MuiStyle1.intWidth,
			true, 32);
	lst_cameramodel.addItem(mui_frases, "Monochrome", 1);
	lst_cameramodel.addItem(mui_frases, "RGB", 67);
	lst_cameramodel.fixVar();

	// The value 513 has bit 0x200 set, which makes enumModeParms skip setting the Bayer pattern.
	pan_whitebalance2 = new WhiteBalance2Panel(this, pan_camctrl, pxlib, vidobj, vidvorker,
			PIXCIDXXSI14000Parms.keeper.wbparm[this.getUnitID()],
			513);

	addBayerSharpenWidget(mui_frases);
	addBayerAlgWidget(mui_frases);
	addOrientWidget(mui_frases, false);

	// Copies the initial widget values into adjstate before the active states are computed from
	// it.
	getMuiInput(null);
	setMuiDisable(this.camstate);

	MuiBoxN res_box	= new MuiBoxN(mui_frases,
		"Resolution",
		new GridBagLayout(),
		3407872);

	AwtX.gridBagAdd(res_box, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
	AwtX.gridBagAdd(res_box, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramodel);
	// The packing list is shown only for the same models that can offer 12-bit packing.
	if (fpgaCL2E1Series(model)) {
		AwtX.gridBagAdd(res_box, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
	}

	if (ni_sharpen != null) {
		AwtX.gridBagAdd(res_box, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
	}
	if (lst_bayeralg != null) {
		AwtX.gridBagAdd(res_box, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
	}
	AwtX.gridBagAdd(res_box, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
	AwtX.gridBagAdd(res_box, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
						btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(res_box, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
						btn_aoisub);

	MuiBoxN trig_box	= new MuiBoxN(mui_frases,
		"Trigger",
		new GridBagLayout(),
		3407872);

	AwtX.gridBagAdd(trig_box, 0, -1, 1, 2, GridBagConstraints.EAST, lst_videoMode);

	card0	= new MuiCard(393216);
	card0.addCard(mui_frases, "Res", "Capt Res", res_box);
	card0.addCard(mui_frases, "Buf", "Capt Buf", box_bufs);
	card0.addCard(mui_frases, "Trig", "Capt Trig", trig_box);

	// default workspace panel
	card	= new MuiCard(1310720);
	
	card.addCard(mui_frases, "Capt", new MuiBox1(mui_frases,
		"Capture",
		new MuiBorderPanel(
			null, null, card0, null, box_live)));
	card.addCard(mui_frases, "Preset", pan_saved);

	if (pan_whitebalance2 != null)	{
		card.addCard(mui_frases, "Color", "Color", new MuiBox1(mui_frases, "Color & White Balance",
			pan_whitebalance2));
	}

	card.addCard(mui_frases, "Norm", new MuiBox1(
		mui_frases,
		"Pixel Normalization",
		new PIXCIDXXGainOffsetPanel(pxlib, vidobj, vidvorker, true, true)));

	// the main box in this extended adjust window
	this.swingSetLayout(new BorderLayout());
	this.swingAdd("East", new MuiBox1(usetitle, pan_camctrl));
	this.swingAdd("Center", new MuiBox1(vidobj == null
			? pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(vidobj.getUnitID()), true),
			card));

	pack();
	setVisible(true);

	// Hooks are installed only after the window is built and visible.
	super.setHooks();
} // PIXCIDXXSiliconImaging14000Adjust2()


// Dispose of all resources held by this object

public void dispose() {
	
	// Extract our view of the camera parms into the local variables
	if (pan_camctrl != null) {
		try {
			// If the returned state is not the expected class, the keeper keeps its earlier camera
			// state.
			PIXCIDXXSI14000Parms.keeper.camstate[this.getUnitID()] = (SiliconImaging14000State)this.pan_camctrl.getCameraState();
		} catch (ClassCastException e) {
						;
		}

		// The panel's serial parameters are written back into the keeper slot, of the three, whose
		// stored object has the same runtime class name; slots whose class name differs keep their
		// old object.
		if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXSI14000Parms.keeper.rs232parm[this.getUnitID()].getClass().getName())) {
			PIXCIDXXSI14000Parms.keeper.rs232parm[this.getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
		}

		if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXSI14000Parms.keeper.camlinkparm[this.getUnitID()].getClass().getName())) {
			PIXCIDXXSI14000Parms.keeper.camlinkparm[this.getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
		}

		if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXSI14000Parms.keeper.clserparm[this.getUnitID()].getClass().getName())) {
			PIXCIDXXSI14000Parms.keeper.clserparm[this.getUnitID()] = (CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
		}

		PIXCIDXXSI14000Parms.keeper.adjstate[this.getUnitID()] = (PIXCIDXXSI14000State)adjstate.clone();
	}

	// Now let my parent tear down
	if (pan_camctrl != null) {
		// The camera panel is disposed first; the white-balance parameters are then copied and
		// saved before the superclass tears down.
		pan_camctrl.dispose();
	}
	if (pan_whitebalance2 != null)	{
		PIXCIDXXSI14000Parms.keeper.wbparm[this.getUnitID()] = pan_whitebalance2.getParmsCopy();
	}
	super.dispose();
} // dispose()


public static	int	getAdjustPanelType()	{
	return	TYPECAMERACUSTOM;
}


//
// Private methods on GUI widgets in our own context
//

void getMuiInput(Object source)	{
	// Video mode is not read here; its changes are forwarded to the camera panel in muiAction
	// instead.
	adjstate.bits = lst_bits.getTheVar().get();
	adjstate.bitpack = lst_bitpack.getTheVar().get();
	adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar().get();
	super.getMuiInput(source);
} // getMuiInput()

void setMuiInput()	{
	lst_videoMode.updateVar(((SiliconImaging14000State)(camstate)).videoMode);
	lst_bits.updateVar(adjstate.bits);
	lst_bitpack.updateVar(adjstate.bitpack);
	lst_cameramodel.updateVar(adjstate.cameraAndPixelFormat);

	super.setMuiInput();
}



/**
 * Sharpening and Bayer algorithm widgets are active only for RGB (67), packing only for depths
 * other than 8, and video mode only while the camera channel is open or offline.
 */
void setMuiDisable(CameraState localstate, Kpxvidstate kpxvidstate)	{

	SiliconImaging14000State localcamstate =
		(SiliconImaging14000State)localstate;

	// Set the active/inactive state of the local controls
	if (ni_sharpen != null) {
		ni_sharpen.setActive(adjstate.cameraAndPixelFormat == 67, 0);
	}
	if (lst_bayeralg != null) {
		lst_bayeralg.setActive(adjstate.cameraAndPixelFormat == 67, 0);
	}

	lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
	lst_bits.setActive(true, 0);
	lst_bitpack.setActive(adjstate.bits != 8, 0);
	lst_cameramodel.setActive(true, 0);
	super.setMuiDisable(localstate, kpxvidstate);
}


void setMuiConstraints(CameraState localstate,
	Kpxvidstate kpxvidstate)	{
	SiliconImaging14000State localcamstate =
		(SiliconImaging14000State)localstate;

	super.setMuiConstraints(localstate, kpxvidstate);
}

/**
 * A video-mode change is pushed into the camera panel's own list and action and skips muiAction1;
 * every other MuiInput source first updates adjstate, then muiAction1 runs.
 */
public void muiAction(Object source, Object extra, Object aux) {
	if (source == lst_videoMode) {
		// push the Video Mode through to the camera control panel
		pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
		pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null);
	} else {
		if (source instanceof MuiInput) {
			this.getMuiInput(source);
		}
		super.muiAction1(source,extra);
	}
} // muiAction()


void formatToCameraAndWidgets(CameraState localstate, Kpxvidstate kpxvidstate) {
SiliconImaging14000State localcamstate = (SiliconImaging14000State) localstate;

	// The format's camera mode is adopted only when it is nonzero and present in the list.
	if ((kpxvidstate.vidformat.fgcamdope[0] != 0) &&
			(lst_videoMode.hasItem(kpxvidstate.vidformat.fgcamdope[0]))) {
			localcamstate.videoMode = kpxvidstate.vidformat.fgcamdope[0];
	}

	// AOI size is format size times the subsample factor: the low nibble gives y, the bits above 8
	// give x. For example, subsample 0x0201 with xviddim[1] = 640 gives aoiWidth 1280.
	localcamstate.aoiHeight = kpxvidstate.vidformat.yviddim[1] *
				((localcamstate.subsample & 0x0f));
	localcamstate.aoiWidth = kpxvidstate.vidformat.xviddim[1] *
				((localcamstate.subsample >> 8));
	adjstate.bits = kpxvidstate.vidformat.dat.pixbits[0][0][0];


	// The clock is taken as a ratio only when numerator and denominator are both nonzero, which
	// avoids dividing by zero.
	if ((kpxvidstate.vidformat.is.pixelclkfreq[0] != 0) &&
		(kpxvidstate.vidformat.is.pixelclkfreq[1] != 0)) {
		localcamstate.pixelclk = ((double)kpxvidstate.vidformat.is.pixelclkfreq[0] /
									(double)kpxvidstate.vidformat.is.pixelclkfreq[1]);
	}

super.formatToCameraAndWidgets(localstate, kpxvidstate);
uploadCameraToFormat(localstate, kpxvidstate);
}

void cameraToFormatAndWidgets(CameraState localstate, Kpxvidstate kpxvidstate) {

	SiliconImaging14000State localcamstate =
		(SiliconImaging14000State)localstate;

	// The inverse of formatToCameraAndWidgets; both factors must be nonzero for the integer
	// divisions below.
	int xsub = (localcamstate.subsample >> 8);
	int ysub = (localcamstate.subsample & 0x0f);

	kpxvidstate.vidformat.yviddim[1] = localcamstate.aoiHeight / ysub;
	kpxvidstate.vidformat.xviddim[1] = localcamstate.aoiWidth / xsub;
	kpxvidstate.vidformat.pixelwidth[0] = xsub;
	kpxvidstate.vidformat.pixelwidth[1] = 1;
	kpxvidstate.vidformat.pixelheight[0] = ysub;
	kpxvidstate.vidformat.pixelheight[1] = 1;

	// Clock is stored as a ratio over 1000; for example, 40.5 becomes 40500/1000.
	kpxvidstate.vidformat.is.pixelclkfreq[0] = IntX.round(localcamstate.pixelclk * 1000.0);
	kpxvidstate.vidformat.is.pixelclkfreq[1] = 1000;

	super.cameraToFormatAndWidgets(localstate, kpxvidstate);
	uploadCameraToFormat(localstate, kpxvidstate);
}



void widgetsToCameraAndFormat(CameraState localstate, Kpxvidstate kpxvidstate, Object source)	{

SiliconImaging14000State localcamstate =
	(SiliconImaging14000State)localstate;


// A camera model change reloads defaults for submodel 7185 (mono) or 7186 (RGB); other codes keep
// the Kpxdevinfo default. On a library error the error is logged and the bit settings below still
// apply.
if (source == lst_cameramodel)	{
	// Reload the defaults for the selected camera model
	if (pxlib != null) {
		try {
		Kpxvidstate defkpxvidstate = new Kpxvidstate(); // default captured video state
		Kpxdevinfo kpxdevinfo = new Kpxdevinfo(); // device to check
		kpxdevinfo.model = model;
		switch (adjstate.cameraAndPixelFormat) {
		case 1:
		kpxdevinfo.submodel = 7185;
		break;

		case 67:
		kpxdevinfo.submodel = 7186;
		break;

		default:
		break;
		}
		pxlib.initStateCopy(
		0, 0,
		defkpxvidstate,
		kpxdevinfo,
		"default",
		31232);
		kpxvidstate.vidimage.bp = defkpxvidstate.vidimage.bp;
		// parms applied to Bayer Algorithm
		this.captadjparms.bayeralg =  kpxvidstate.vidimage.bp.arg[0];

		kpxvidstate.vidimage.cs = defkpxvidstate.vidimage.cs;
		kpxvidstate.vidformat.dat = defkpxvidstate.vidformat.dat;
		kpxvidstate.vidformat.xvidoffset = defkpxvidstate.vidformat.xvidoffset;
		kpxvidstate.vidformat.yvidoffset = defkpxvidstate.vidformat.yvidoffset;


		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
		}
	}
}

// Set after the default data format may have replaced dat, so the chosen bit depth always wins.
kpxvidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
kpxvidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
// Depths above 8 use pixmems 2 with xviddim[3] and xdatdim[3] of 2; 12-bit packing changes pixmems
// to 4099 while keeping those dims at 2. An 8-bit depth uses 1 and 4.
if (adjstate.bits > 8)	{
	// 16 or 12 bits
	kpxvidstate.vidformat.dat.pixmems[0] =
		2;
	kpxvidstate.vidformat.xviddim[3] =
		2;
	kpxvidstate.vidformat.xdatdim[3] =
		2;

	if (fpgaCL2E1Series(model)) {
		if (adjstate.bitpack == 12) {
			kpxvidstate.vidformat.dat.pixmems[0] =
				4099;
			kpxvidstate.vidformat.xviddim[3] =
					2;
			kpxvidstate.vidformat.xdatdim[3] =
					2;
		}
	}

}
else	{
	// 8 bits
	kpxvidstate.vidformat.dat.pixmems[0] =
		1;
	kpxvidstate.vidformat.xviddim[3] =
		4;
	kpxvidstate.vidformat.xdatdim[3] =
		4;

}
super.widgetsToCameraAndFormat(localstate, kpxvidstate, source);

uploadCameraToFormat(localstate, kpxvidstate);
}


protected void aoiToWidgetsAndCameraAndFormat(CameraState localstate, Kpxvidstate kpxvidstate,
		Jpxywindow ulimitRect, Jpxywindow photoRect, Jpxywindow viewRect)	{

	SiliconImaging14000State localcamstate =
		(SiliconImaging14000State)localstate;

	int xdim;
	int ydim;
	int xsub = (localcamstate.subsample >> 8);
	int ysub = (localcamstate.subsample & 0x0f);
	// A null view rectangle resets the AOI to the full MAXWIDTH by MAXHEIGHT frame.
	if (viewRect == null)	{
		localcamstate.aoiLeft = 0;
		localcamstate.aoiTop = 0;
		localcamstate.aoiWidth = SiliconImaging14000State.MAXWIDTH;
		localcamstate.aoiHeight = SiliconImaging14000State.MAXHEIGHT;
	}
	else	{
		// Position and size are rounded down to a multiple of the alignment, with zero dims lifted
		// to 1 before the lcm. For example, with xsub 2 and xdatdim[3] 4 the alignment is lcm(4,
		// 2, 4) = 4, so width 1001 becomes 1000 and left 7 becomes 4.
		int xelemdata = ((xsub == 1)? 1 : 4);
		xelemdata = IntX.lcm(xelemdata, 2);
		xelemdata = IntX.lcm(xelemdata, Math.max(1,kpxvidstate.vidformat.xdatdim[3])); // avoid 0

		int yelemdata = 2;
		yelemdata = IntX.lcm(yelemdata, Math.max(1,kpxvidstate.vidformat.ydatdim[3])); // avoid 0

		xdim = xelemdata * (1 * viewRect.xdim() / xelemdata);
		ydim = yelemdata * (1 * viewRect.ydim() / yelemdata);
		localcamstate.aoiLeft = xelemdata * (1 * viewRect.nwx / xelemdata);
		localcamstate.aoiTop = yelemdata * (1 * viewRect.nwy / yelemdata);
		// Width and height are never smaller than one alignment step.
		localcamstate.aoiWidth = Math.max(xelemdata, xdim);
		localcamstate.aoiHeight = Math.max(yelemdata, ydim);
	}

	kpxvidstate.vidres.x.setmaxdatsamples = 3;
	kpxvidstate.vidres.x.setmaxvidsamples = 3;
	kpxvidstate.vidres.y.setmaxdatsamples = 3;
	kpxvidstate.vidres.y.setmaxvidsamples = 3;

	kpxvidstate.vidformat.yviddim[1] = localcamstate.aoiHeight / ysub;
	kpxvidstate.vidformat.xviddim[1] = localcamstate.aoiWidth / xsub;

	// Lets the camera panel re-apply its AOI constraints to the new state before it is uploaded.
	pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, localcamstate);
	uploadCameraToFormat(localstate, kpxvidstate);
}

protected boolean isCaptureSubEnabled(CameraState localstate, Kpxvidstate kpxvidstate)	{

	SiliconImaging14000State localcamstate =
		(SiliconImaging14000State)localstate;

	// Returns true only while both video and data samples equal the full width and height, that
	// is, when a full frame is being captured; the trailing true does not change the result.
	if ((kpxvidstate.vidres.x.vidsamples == SiliconImaging14000State.MAXWIDTH) &&
			(kpxvidstate.vidres.x.datsamples == SiliconImaging14000State.MAXWIDTH) &&
			(kpxvidstate.vidres.y.vidsamples == SiliconImaging14000State.MAXHEIGHT) &&
			(kpxvidstate.vidres.y.datsamples == SiliconImaging14000State.MAXHEIGHT) &&
			// if ROI is full frame
			true) {
	return true;
	}
	return false; }

protected boolean isCaptureAllEnabled(CameraState localstate, Kpxvidstate kpxvidstate)	{

	SiliconImaging14000State localcamstate =
		(SiliconImaging14000State)localstate;

	// Returns true only when the sampled size matches the format size and the capture is not full
	// frame; the empty branch falls through to false.
	if ((kpxvidstate.vidres.x.vidsamples == kpxvidstate.vidformat.xviddim[1]) &&
			(kpxvidstate.vidres.y.vidsamples == kpxvidstate.vidformat.yviddim[1])) {
	if ((kpxvidstate.vidres.x.vidsamples == SiliconImaging14000State.MAXWIDTH) &&
			(kpxvidstate.vidres.x.datsamples == SiliconImaging14000State.MAXWIDTH) &&
			(kpxvidstate.vidres.y.vidsamples == SiliconImaging14000State.MAXHEIGHT) &&
			(kpxvidstate.vidres.y.datsamples == SiliconImaging14000State.MAXHEIGHT) &&
			// if ROI is full frame
			true) {
	}
	else	{
	return true;
	}}
	return false; }

private void uploadCameraToFormat(
		CameraState localcamParms,
		Kpxvidstate kpxvidstate)	{

	SiliconImaging14000State localcamstate = (SiliconImaging14000State)localcamParms;


	try	{
		// The stream is placed after the reset, transmit-EOT, receive-EOT and init sections, and
		// cntlcntadj records its length. A stream too large for cntldata8 posts mesgCamDataNotFit
		// and leaves cntlcntadj unchanged.
		byte[]	 stream1 = pan_camctrl.getUploadDataStream();
		System.arraycopy(stream1, 0, kpxvidstate.camcntl.cntldata8, kpxvidstate.camcntl.cntlcntreset +
				kpxvidstate.camcntl.cntlcntxmteot + kpxvidstate.camcntl.cntlcntrcveot +
				kpxvidstate.camcntl.cntlcntinit, stream1.length);
		kpxvidstate.camcntl.cntlcntadj = stream1.length;

		// Timeout and retries are only ever raised, never lowered, and retries get one more than
		// the panel asks for.
		kpxvidstate.camcntl.cntlrcvtout = Math.max(kpxvidstate.camcntl.cntlrcvtout,
		pan_camctrl.getUploadDataTimeout());
		kpxvidstate.camcntl.cntlretries = Math.max(kpxvidstate.camcntl.cntlretries,
		pan_camctrl.getUploadDataRetries() + 1);

	} catch	(ArrayIndexOutOfBoundsException e1) {
		ErrLog.postError(this, mesgCamDataNotFit);
	} catch	(SerialControlException e1) {
		ErrLog.post(this, e1);
	}
}


// Restore the camera's upload data stream from the camera control block.

void downloadFormatToCamera(CameraState localState, Kpxcamcntl kpxcamcntl)	{

	try	{

		// Reads back only for control mode 4 with a nonzero length, using the same offset that
		// uploadCameraToFormat wrote to, so the two form a round trip.
		if (kpxcamcntl.cntlmode == 4) {
			if (kpxcamcntl.cntlcntadj != 0) {
				byte[]	 stream1 = new byte[kpxcamcntl.cntlcntadj];
				System.arraycopy(kpxcamcntl.cntldata8, kpxcamcntl.cntlcntreset +
						kpxcamcntl.cntlcntxmteot + kpxcamcntl.cntlcntrcveot +
						kpxcamcntl.cntlcntinit, stream1, 0, stream1.length);
				pan_camctrl.setUploadDataStream(stream1);
			}
		}

	} catch	(SerialControlException e) {
		ErrLog.post(this, e);
	}
}

}
