/*
 * Implements a dialog that applies one chosen pixel operation to an image area. The operations
 * include complement, bitwise mask, shift and rotate, Gray code, bit reverse, add, multiply,
 * halftone, gamma and per-pixie min, max, mean and copy. The constructor builds inputs bound to an
 * ImageSingleArithmeticParms object. getMuiInput copies the inputs back into those parms, and
 * setMuiDisable enables only the inputs the chosen op uses. run1 builds source and destination
 * images from one AOI, an AOI sequence or an AOI pair, then calls op for each slice. op chooses
 * the library call from a key built from the op code, an ROI flag and a real-pixel flag.
 * isSubstitute runs the same op on a private copy to produce a preview image.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class ImageSingleArithmeticDialog extends ImageModifyDialog implements MuiInputee, Runnable {
	/**
	 * Same object as super.parms, held under its concrete type; dispose saves it as the keeper for
	 * the next dialog opened with null parms.
	 */
	ImageSingleArithmeticParms parms;
	/**
	 * ni_logmask and ni_bitshift are created only for unsigned-integer images and stay null
	 * otherwise, so every use checks them for null first.
	 */
	MuiNumInput ni_logmask, ni_scale, ni_add, ni_dotsize,
		ni_bitshift, ni_gamma;
	MuiDoxInput dox_pixiesrc;
	MuiGOnInput gon_pixiedst;

public ImageSingleArithmeticDialog(MuiFrame frame, ImageObj imageobj, ImageVorker ivorker,
  ImageSingleArithmeticParms parms, 
  int opmode, String title) {
	// With null parms the dialog starts from a copy of the keeper, the values that dispose last
	// saved.
	super(frame, imageobj, ivorker,	opmode, title, (parms != null ? parms :
	ImageSingleArithmeticParms.getKeeperCopy()));
	this.parms = (ImageSingleArithmeticParms)super.parms;

	// Live mode is kept only for opmode 50 and preview mode only for opmode 49; for any other
	// opmode the matching button is dropped and its mode forced off.
	if (opmode != 50) {
		this.parms.livemode = 0;
		on_live = null;
		}
	if (opmode != 49) {
		this.parms.previewmode = 0;
		on_preview = null;
		}

	MoiFrases mf = new MoiFrases(getClass());

	// The opmode also decides which one of ipaois, ipxoi1 or ipxoi2 is set, and run1 branches on
	// exactly that choice.
	if (opmode == 115) {
		ipaois = ivorker.getDefaultAOISeq();
		box_aoi = new AOIDescriptionBox(ipaois, "");
		}
	else if (opmode == 49)  {
		ipxoi1 = ivorker.getDefaultAOI();
		box_aoi = new AOIDescriptionBox(ipxoi1, "");
		}
	else if (opmode == 50) {
		ipxoi2 = new ImageXOIPair(
			ivorker.getDefaultAOI(), 
			ivorker.getDefaultAOI(),
			2);
		box_aoi = new AOIDescriptionBox(ipxoi2, "");
		}

	Jpximagedata id = this.imageobj.getImageData();

	// Each item's number is the op code stored in parms.op and matched in setMuiDisable and op.
	dox_op = new MuiDoxInput(this, new RefIntVar(this.parms.op), -1, true, 0);
	dox_op.addItem(mf, "Complement Pixels", 99, true);
	// Bit-level items are offered only for unsigned-integer pixels; other pixel types get add and
	// multiply only.
	if (id.isUint()) {
		dox_op.addItem(mf, "Bit-Wise Logical AND Pixels w. Mask", 38, id.isUint());
		dox_op.addItem(mf, "Bit-Wise Logical XOR Pixels w. Mask", 94, id.isUint());
		dox_op.addItem(mf, "Bit-Wise Logical  OR Pixels w. Mask", 124, id.isUint());
		dox_op.addItem(mf, "Bit Shift Left", 108, id.isUint());
		dox_op.addItem(mf, "Bit Shift Right", 114, id.isUint());
		dox_op.addItem(mf, "Bit Rotate Left", 76, id.isUint());
		dox_op.addItem(mf, "Bit Rotate Right", 82, id.isUint());
		dox_op.addItem(mf, "Bit Gray Code", 97, id.isUint());
		dox_op.addItem(mf, "Bit Gray Decode", 65, id.isUint());
		dox_op.addItem(mf, "Bit Reverse", 105, id.isUint());
		dox_op.addItem(mf, "Add Constant with Pixels", 43, true);
		dox_op.addItem(mf, "Multiply Constant with Pixels", 42, true);
		dox_op.addItem(mf, "Signed Bias to/from 2's Complement", 98, true);
		}
	else {
		dox_op.addItem(mf, "Add Constant with Pixels", 43, true);
		dox_op.addItem(mf, "Multiply Constant with Pixels", 42, true);
		}
	dox_op.addItem(mf, "Halftone, Threshold & Carry", 104, id.isUint());
	dox_op.addItem(mf, "Halftone, Dot Construction", 72, id.isUint());
	dox_op.addItem(mf, "Gamma Correction", 103, id.isUint());
	dox_op.addItem(mf, "Pixie Minimum", 25, true);
	dox_op.addItem(mf, "Pixie Maximum", 17, true);
	dox_op.addItem(mf, "Pixie Mean", 21, true);
	dox_op.addItem(mf, "Pixie Copy", 19, true);
	dox_op.fixVarActive();
	// Construct number inputs
	if (id.isUint()) {
		// The mask ranges from 0 to IntX.mask of the bits used, and the additive constant ranges
		// over plus or minus the same bound.
		ni_logmask = new MuiNumInput(this, mf, "Bit-Wise Mask", null,
			new RefIntVar(this.parms.logicalmask), new MoiConstraintLong(0, IntX.mask(id.i_bitsused)),
			new MoiStrLong(16, true), new MoiIncDecLong(1), MuiStyle.intWidth,
			4259840);
		ni_add = new MuiNumInput(this, mf, "Additive Constant", null,
			new RefIntVar(this.parms.addfactor), new MoiConstraintLong(-IntX.mask(id.i_bitsused), IntX.mask(id.i_bitsused)),
			new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
			4259840);
		ni_bitshift = new MuiNumInput(this, mf, "Shift Bits", null,
			new RefIntVar(this.parms.bitshift), new MoiConstraintLong(0, 32),
			new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
			4259840);
		// For integer images the scale is a double, which op turns into a ratio over 100.
		ni_scale = new MuiNumInput(this, mf, "Multiplicative Constant", null,
			new RefDblVar(this.parms.scalefactor), new MoiConstraintDbl(0.0, IntX.mask(id.i_bitsused)),
			new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
			4259840);
		}
	else {
		// For non-integer pixels, add and scale are bound to the float fields faddfactor and
		// fscalefactor instead; getMuiInput tells the two cases apart by the type of ni_add's
		// variable.
		ni_add = new MuiNumInput(this, mf, "Additive Constant", null,
			new RefDblVar(this.parms.faddfactor), new MoiConstraintDbl(-Float.MAX_VALUE, Float.MAX_VALUE),
			new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth,
			4259840);
		ni_scale = new MuiNumInput(this, mf, "Multiplicative Constant", null,
			new RefDblVar(this.parms.fscalefactor), new MoiConstraintDbl(Float.MIN_VALUE, Float.MAX_VALUE),
			new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth,
			4259840);
		}
	ni_dotsize = new MuiNumInput(this, mf, "Dot Diameter", null,
		new RefIntVar(this.parms.dotsize), new MoiConstraintLong(6, 128),
		new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
		4259840);
	ni_gamma = new MuiNumInput(this, mf, "Gamma Correction", null,
		new RefDblVar(this.parms.gamma), new MoiConstraintDbl(0, 10),
		new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth,
		4259840);

	// The source is a single pixie index, 0 up to pixies minus 1.
	dox_pixiesrc = new MuiDoxInput(this, new RefIntVar(this.parms.pixiesrc), -1, true, 48);
	for (int i=0; i<id.pixies; i++) {
		dox_pixiesrc.addItem(mf, (i == 0 ? "Src Pixie " : "")+Integer.toString(i), "Src Pixie "+Integer.toString(i), i, true);
		}
	dox_pixiesrc.fixVar();

	gon_pixiedst = new MuiGOnInput(this, new RefIntVar(this.parms.pixiedst), true, 48);
	for (int i=0; i<id.pixies; i++) {
		// Destination values are bit flags, 1<<i, so parms.pixiedst is a mask; for example, pixies
		// 0 and 2 give 1|4 = 5.
		gon_pixiedst.addItem(mf, (i == 0 ? "Dst Pixie " : "")+Integer.toString(i), "Dst Pixie "+Integer.toString(i), 1<<i, 1<<i, true);
		}
	gon_pixiedst.fixVar();

	// Reading the inputs and setting enable states before layout means the first display already
	// shows the right inputs active for the stored op.
	getMuiInput();
	setMuiDisable();

	// Layout
	MuiPanel mp_parms = new MuiPanel(new GridBagLayout());
	if (ni_logmask != null)
		AwtX.gridBagAdd(mp_parms, 0, -1, 1, 1, GridBagConstraints.EAST, ni_logmask);
	if (ni_bitshift != null)
		AwtX.gridBagAdd(mp_parms, 0, -1, 1, 1, GridBagConstraints.EAST, ni_bitshift);
	AwtX.gridBagAdd(mp_parms, 0, -1, 1, 1, GridBagConstraints.EAST, ni_add);
	AwtX.gridBagAdd(mp_parms, 0, -1, 1, 1, GridBagConstraints.EAST, ni_scale);
	AwtX.gridBagAdd(mp_parms, 0, -1, 1, 1, GridBagConstraints.EAST, ni_dotsize);
	AwtX.gridBagAdd(mp_parms, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gamma);
	dox_pixiesrc.setLayout(new FlowLayout());
	gon_pixiedst.setLayout(new FlowLayout());
	AwtX.gridBagAdd(mp_parms, 0, -1, 1, 1, GridBagConstraints.EAST, dox_pixiesrc);
	AwtX.gridBagAdd(mp_parms, 0, -1, 1, 1, GridBagConstraints.EAST, gon_pixiedst);

	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.WEST, new MuiBox1(mf, "Operations", dox_op));
	swingAdd(BorderLayout.CENTER, new MuiBorderPanel(null, null,
		new MuiBox1(mf, "Parameters", mp_parms), null, box_aoi));
	swingAdd(BorderLayout.SOUTH, new MuiFlowPanel(on_live, on_preview, btn_std,
		(abort != null ? abort.getComponent() : null)));

	pack();
	setDefaultLocation();
	setVisible(true);

	// Only AOI-pair mode registers the first AOI's io with the superclass watcher.
	if (ipxoi2 != null)
		super.setVatcher1(ipxoi2.aoi1.io);
}

	/**
	 * Parms are stored in the image context and as the keeper before the superclass tears down the
	 * dialog.
	 */
	public void dispose() {
		imagevorker.setImageContextParms(parms);
		ImageSingleArithmeticParms.setKeeper(parms);
		super.dispose();
		}

	/**
	 * Fields whose input is absent (null) keep their prior values.
	 */
	void getMuiInput() {
		parms.op = dox_op.getTheVar().get();
		parms.dotsize = ((RefInt)ni_dotsize.getTheVar()).get();
		parms.gamma = ((RefDbl)ni_gamma.getTheVar()).get();
		if (ni_logmask != null)
			parms.logicalmask = ((RefInt)ni_logmask.getTheVar()).get();
		if (ni_bitshift != null)
			parms.bitshift = ((RefInt)ni_bitshift.getTheVar()).get();
		if (ni_add.getTheVar() instanceof RefInt) {
			parms.addfactor = ((RefInt)ni_add.getTheVar()).get();
			parms.scalefactor = ((RefDbl)ni_scale.getTheVar()).get();
			}
		if (ni_add.getTheVar() instanceof RefDbl) {
			parms.faddfactor = ((RefDbl)ni_add.getTheVar()).get();
			parms.fscalefactor = ((RefDbl)ni_scale.getTheVar()).get();
			}
		parms.pixiesrc = dox_pixiesrc.getTheVar().get();
		parms.pixiedst = gon_pixiedst.getTheVar().get();
		super.getMuiInput();
		}

	/**
	 * Only the inputs used by the chosen op are enabled; for example, op 108 (shift left) enables
	 * only ni_bitshift.
	 */
	void setMuiDisable() {
		if (ni_logmask != null)
			ni_logmask.setActive(parms.op == 38 || 
				parms.op == 94 || parms.op == 124, 0);
		if (ni_bitshift != null)
			ni_bitshift.setActive(parms.op == 108 || 
				parms.op == 114 || parms.op == 76 || 
				parms.op == 82, 0);
		ni_scale.setActive(parms.op == 42, 0);
		ni_add.setActive(parms.op == 43, 0);
		ni_dotsize.setActive(parms.op == 72, 0);
		ni_gamma.setActive(parms.op == 103, 0);
		dox_pixiesrc.setActive(parms.op == 19, 0);
		gon_pixiedst.setActive(parms.op == 19, 0);
		super.setMuiDisable();
		}

	// Input event:  Event handling.
	public void muiAction(Object source, Object inpid, Object val) {
		// For standard-button ids 1 and 8, demo, lite and limited modes swallow the event; case 1
		// falls into default and then forwards. All other events are forwarded with a null value.
		if (source.equals(btn_std) && inpid instanceof Integer) {
			switch ((Integer)inpid) {
				case 1:
				case 8:
					if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))
						return;
				default:
					break;
				}
			}
		super.muiAction(source, inpid, null);
		}

/**
 * Does nothing in demo, lite or limited mode, matching the button block in muiAction.
 */
protected void run1() {
	if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))
		return;
	Jpximage aimage = null, image = null;
	Jpximage3 wimage = null;
	Jpximregion rimage = null;
	Jpximagedata id = null;
	int slicemax = 1;
try {
	if (ipxoi1 != null) {
		// A plain build is tried first; an IllegalArgumentException switches to ROI processing,
		// with rimage holding the region.
		try {
			aimage = image = ipxoi1.build();
			id = aimage.d;
			}
		catch(IllegalArgumentException ie) { // Region of interest?
			rimage = ipxoi1.buildrgn();
			id = rimage.image.d;
			}
		}
	else if (ipaois != null) {
		// In sequence mode, image is an empty shell that is redefined per z-slice from wimage, and
		// it is also the destination, so each slice is processed in place.
		wimage = ipaois.build3();
		aimage = image = new Jpximage();
		slicemax = wimage.wind.zdim();
		id = wimage.d;
		}
	else {	
		// Pair mode reads from build1 and writes to build2; single-AOI mode uses the same image
		// for both.
		image = ipxoi2.build1();
		aimage = ipxoi2.build2();
		id = image.d;
		}

	// rimage == null ==> non-ROI processing, else ROI processing.
	for (int pslice = 0; pslice < slicemax; pslice++) {
		if (wimage != null) {
			// Progress is reported as the slice count so far over minus the total, for example 3
			// and -10 on the third of ten slices.
			image.pximage_def2from3(wimage, 0, 2, pslice, 0);
			if (abort != null)
				abort.abortfunc(pslice+1, -slicemax);
			}
		op(abort, image, aimage, rimage, parms, id);
		}
	} // Big try.
catch(JpxerrnoException jpe) {
	ErrLog.post(this, jpe);
	} 
finally {
	if (aimage != null)
		aimage.destruct();
	// image and aimage are the same object in single-AOI and sequence modes, so image is destroyed
	// only when it is distinct, which avoids a double destruct.
	if (image != null && image != aimage)
		image.destruct();
	if (wimage != null)
		wimage.destruct();
	if (rimage != null)
		rimage.destruct();
	}
}

private void op(Jpxabort abort, Jpximage image1, Jpximage image2, Jpximregion rimage, ImageSingleArithmeticParms parms, Jpximagedata id)
  throws JpxerrnoException {

	// If second image or ROI, aoi size must be >= 1.
	if (image1 != null && image2 != null && (image1.wind.xdim() == 0 || image1.wind.ydim() == 0 ||
		image2.wind.xdim() == 0 || image2.wind.ydim() == 0)) {
		ErrLog.postError(this, mesgAOISmall);
		return;
		}

	// Operation code, combined with the ROI (0x10000) and real-pixel (0x20000) flags.
	switch (parms.op | (rimage!=null ? 0x10000 : 0) | (id.isReal() ? 0x20000 : 0)) {
		case 72:
			Jpxipl.pxip8_halftonedot(abort, image1, image2, parms.dotsize);
			break;
		case 104:
			Jpxipl.pxip8_halftsum(abort, image1, image2);
			break;
		case 43:
			Jpxipl.pxip8_pixadd(abort, image1, image2, parms.addfactor, 2);
			break;
		case 98:
			Jpxipl.pxip8_pixbiasedsign(abort, image1, image2, 0);
			break;
		case 42:
			// The scale becomes an integer ratio over 100; for example, scalefactor 1.5 gives
			// 150/100.
			Jpxipl.pxip8_pixscale(abort, image1, image2, IntX.round(parms.scalefactor*100.0), 100);
			break;
		case 108:
			Jpxipl.pxip8_pixshl(abort, image1, image2, parms.bitshift);
			break;
		case 114:
			Jpxipl.pxip8_pixshr(abort, image1, image2, parms.bitshift);
			break;
		case 76:
			Jpxipl.pxip8_pixrotl(abort, image1, image2, parms.bitshift);
			break;
		case 82:
			Jpxipl.pxip8_pixrotr(abort, image1, image2, parms.bitshift);
			break;
		case 38:
			Jpxipl.pxip8_pixand(abort, image1, image2, parms.logicalmask);
			break;
		case 124:
			Jpxipl.pxip8_pixor(abort, image1, image2, parms.logicalmask);
			break;
		case 94:
			Jpxipl.pxip8_pixxor(abort, image1, image2, parms.logicalmask);
			break;
		case 99:
		case 99+0x20000:
			Jpxipl.pxip8_pixneg(abort, image1, image2);
			break;
		case 105:
			Jpxipl.pxip8_pixreverse(abort, image1, image2, 0);
			break;
		case 97:
		case 65:
			// Gray encode and decode share one call; op 97 (encode) passes 1 and op 65 (decode)
			// passes 0.
			Jpxipl.pxip8_pixgraycode(abort, image1, image2, parms.op == 97 ? 1 : 0);
			break;
		case 103:
			Jpxipl.pxip8_pixgamma(abort, image1, image2, parms.gamma);
			break;
		case 25:
		case 25+0x20000:
			Jpxipl.pxip8_pixiemin(abort, image1, image2);
			break;
		case 17:
		case 17+0x20000:
			Jpxipl.pxip8_pixiemax(abort, image1, image2);
			break;
		case 21:
		case 21+0x20000:
			Jpxipl.pxip8_pixieave(abort, image1, image2);
			break;
		case 19:
		case 19+0x20000:
			Jpxipl.pxip8_pixiecopy(abort, image1, image2, parms.pixiesrc, parms.pixiedst);
			break;
		case 43+0x20000:
			Jpxipl.pxipf_pixadd(abort, image1, image2, parms.faddfactor, 2);
			break;
		case 42+0x20000:
			Jpxipl.pxipf_pixscale(abort, image1, image2, parms.fscalefactor, 2);
			break;
		case 94+0x20000:
			Jpxipl.pxipf_pixadd(abort, image1, image2, parms.faddfactor, 0);
			break;
		case 95+0x20000:
			Jpxipl.pxipf_pixscale(abort, image1, image2, parms.fscalefactor, 0);
			break;

		// Halftone ops on an ROI only post a message and leave the region unchanged.
		case 72+0x10000:
			ErrLog.postNoROI(this);
			break;
		case 104+0x10000:
			ErrLog.postNoROI(this);
			break;
		case 43+0x10000:
			// ROI variants use the region as both source and destination, so they work in place.
			Jpxipl.pxirp8_pixadd(abort, rimage, rimage, parms.addfactor, 2);
			break;
		case 98+0x10000:
			Jpxipl.pxirp8_pixbiasedsign(abort, rimage, rimage, 0);
			break;
		case 42+0x10000:
			Jpxipl.pxirp8_pixscale(abort, rimage, rimage, IntX.round(parms.scalefactor*100.0), 100);
			break;
		case 108+0x10000:
			Jpxipl.pxirp8_pixshl(abort, rimage, rimage, parms.bitshift);
			break;
		case 114+0x10000:
			Jpxipl.pxirp8_pixshr(abort, rimage, rimage, parms.bitshift);
			break;
		case 76+0x10000:
			Jpxipl.pxirp8_pixrotl(abort, rimage, rimage, parms.bitshift);
			break;
		case 82+0x10000:
			Jpxipl.pxirp8_pixrotr(abort, rimage, rimage, parms.bitshift);
			break;
		case 38+0x10000:
			Jpxipl.pxirp8_pixand(abort, rimage, rimage, parms.logicalmask);
			break;
		case 124+0x10000:
			Jpxipl.pxirp8_pixor(abort, rimage, rimage, parms.logicalmask);
			break;
		case 94+0x10000:
			Jpxipl.pxirp8_pixxor(abort, rimage, rimage, parms.logicalmask);
			break;
		case 99+0x10000:
		case 99+0x10000+0x20000:
			Jpxipl.pxirp8_pixneg(abort, rimage, rimage);
			break;
		case 105+0x10000:
			Jpxipl.pxirp8_pixreverse(abort, rimage, rimage, 0);
			break;
		case 97+0x10000:
		case 65+0x10000:
			Jpxipl.pxirp8_pixgraycode(abort, rimage, rimage, parms.op == 97 ? 1 : 0);
			break;
		case 103+0x10000:
			Jpxipl.pxirp8_pixgamma(abort, rimage, rimage, parms.gamma);
			break;
		case 25+0x10000:
		case 25+0x10000+0x20000:
			Jpxipl.pxirp8_pixiemin(abort, rimage, rimage);
			break;
		case 17+0x10000:
		case 17+0x10000+0x20000:
			Jpxipl.pxirp8_pixiemax(abort, rimage, rimage);
			break;
		case 21+0x10000:
		case 21+0x10000+0x20000:
			Jpxipl.pxirp8_pixieave(abort, rimage, rimage);
			break;
		case 43+0x10000+0x20000:
			Jpxipl.pxirpf_pixadd(abort, rimage, rimage, parms.faddfactor, 2);
			break;
		case 42+0x10000+0x20000:
			Jpxipl.pxirpf_pixscale(abort, rimage, rimage, parms.fscalefactor, 2);
			break;
		case 94+0x10000+0x20000:
			Jpxipl.pxirpf_pixadd(abort, rimage, rimage, parms.faddfactor, 0);
			break;
		case 95+0x10000+0x20000:
			Jpxipl.pxirpf_pixscale(abort, rimage, rimage, parms.fscalefactor, 0);
			break;
		}
	}

// Builds a processed preview copy of the selected area; returns the image and its pixel memory.
public Object [] isSubstitute(Jpximage indvimage)
{
// Returns null when preview is off, in restricted modes, when there is no single AOI, or on a
// library error; otherwise the caller receives and owns both image2 and its pixel memory.
if (parms.previewmode == 0)
	return null;
if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))
	return null;
Jpximage image1 = null, image2 = null;
Jpximregion rimage = null;
Jpximage wimage = null;
JpixelMem pixeladr = null;
try {
	if (on_preview != null)
		on_preview.flashLabel(MuiStyle.warnhighlightColor);
	if (ipxoi1 == null)
		return null;
	// The clone gets a new ColorSpace built only from the original's hint; the slice restriction
	// is applied below from ipxoi1's own color space.
	ImageXOI1 xm0 = (ImageXOI1)ipxoi1.clone();
	xm0.cs = new ColorSpace(xm0.cs.getHint());

	try {
		image1 = xm0.build();
		}
	catch(IllegalArgumentException ie) { // Region of interest?
		rimage = xm0.buildrgn();
		image1 = rimage.image;
		}
	image2 = new Jpximage();
	// The buffer holds xdim*ydim*pixies elements of the full image; for example, 640x480 with 3
	// pixies gives 921,600.
	pixeladr = new JpixelMem(image1.d.pixietype, image1.imdim.xdim()*image1.imdim.ydim()*image1.d.pixies);
	image2.pximage_memory3(pixeladr.getAdrs(), pixeladr.getSize(), new Jpxy(image1.imdim.xdim(), image1.imdim.ydim()),
		0, image1.d.pixietype, image1.d.i_bitsused,
		image1.d.pixies, image1.d.pixelhint, 0, 0.0F, 0.0F, 0);

	// image1's window is set aside and replaced by xwind(null, 115) before the copy into the
	// full-size buffer. image2 then takes the saved window, so op works on the selected area.
	Jpxywindow windsub = (Jpxywindow)image1.wind.clone();
	image1.xwind(null, 115);
	Jpxipl.pxip8_copy(null, image1, image2);
	image2.xwind(windsub, 115);

	// Restrict to the selected color slice.
	Jpximage image122 = image2;
	if (!ipxoi1.cs.isAllSlices()) {
		wimage = image122 = new Jpximage();
		// The slice mask 1<<index picks the one color slice the AOI selects, and op then works on
		// that slice only.
		wimage.pximage_colorslice((Jpximage)image2.clone(), 0, 1<<ipxoi1.cs.getSliceIndex(), 0);
		}

	if (rimage != null) { // ROI defined?
		// The ROI is pointed at the copy for the op, then pointed back at image1 before the
		// finally block destroys both.
		rimage.image = image122;
		op(null, null, null, rimage, parms, image122.d);
		rimage.image = image1;
		}
	else 
		op(null, image122, image122, null, parms, image122.d);

	// The result takes the caller's window before it is returned.
	image2.xwind((Jpxywindow)indvimage.wind.clone(), 115);
	Object [] p2 = new Object [2];
	p2[0] = image2;
	p2[1] = pixeladr;
	return p2;
	}
catch(JpxerrnoException jpe) {
	ErrLog.post(this, jpe);
	// On failure the caller gets nothing, so the copy and its memory are released here; on success
	// they are left alive for the caller.
	if (image2 != null)
		image2.destruct();
	if (pixeladr != null)
		pixeladr.free();
	return null;
	}
finally {
	if (image1 != null)
		image1.destruct();
	if (rimage != null)
		rimage.destruct();
	if (wimage != null)
		wimage.destruct();
	if (on_preview != null)
		on_preview.flashLabel(null);
	}
}

}
