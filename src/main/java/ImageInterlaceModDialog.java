/*
 * Dialog that applies one chosen interlace, deflicker, pair-swap, shift or coordinate-tap
 * operation to an image area. The constructor picks the area source from the init mode: a
 * sequence, a single area, or a source/destination pair. It then builds inputs bound to an
 * ImageInterlaceModParms and lays them out. getMuiInput copies widget values into parms, and
 * setMuiDisable enables only the inputs the selected op uses. run1 builds images from whichever
 * area source is set and calls op, which dispatches to the Jpxipl routines. isSubstitute runs the
 * same op on a private copy to produce a preview, and dispose saves parms for the next dialog.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/** Interlace modifier dialog */

class ImageInterlaceModDialog
	extends ImageModifyDialog
	implements MuiInputee, Runnable
{

/**
 * Working parameters; the same object super holds, cast to this type so the subclass fields can be
 * reached.
 */
ImageInterlaceModParms parms;
MuiNumInput ni_threshold;
MuiNumInput ni_fieldN;
MuiNumInput ni_sectionN;

MuiTextInput txt_xcoordexp;
MuiTextInput txt_ycoordexp;

public ImageInterlaceModDialog(
	MuiFrame p_frame,
	ImageObj p_image,
	ImageVorker p_imagevorker,
	ImageInterlaceModParms p_parms,
	int p_initmode,
	String p_title)
{
	// With no parms given, starts from a clone of the stored keeper, so edits reach the keeper
	// only through dispose.
	super(
		p_frame,
		p_image,
		p_imagevorker,
		p_initmode,
		p_title,
		p_parms != null ? p_parms : ImageInterlaceModParms.getKeeperCopy());
	parms = (ImageInterlaceModParms) super.parms;
	
// Mods that don't allow Live

	if (p_initmode != 50) {
		// Live mode is kept only for init mode 50, the pair mode whose source and destination
		// differ.
		parms.livemode = 0;
		on_live = null;
	}
	
// Mods that don't allow preview

	if (p_initmode != 49) {
		// Preview is kept only for init mode 49, since isSubstitute works only from a single area.
		parms.previewmode = 0;
		on_preview = null;
	}
	
	MoiFrases mystr = new MoiFrases(getClass());
		
	// Exactly one of ipaois, ipaoi1 or ipxoi2 is set here; run1 relies on this to pick its branch.
	// Any other init mode leaves all three unset.
	if (p_initmode == 115) {
		ipaois = p_imagevorker.getDefaultAOISeq();
		box_aoi = new AOIDescriptionBox(ipaois,"");
	}else if (p_initmode == 49) {
		ipaoi1 = p_imagevorker.getDefaultAOI();
		box_aoi = new AOIDescriptionBox(ipaoi1,"");
	}else if (p_initmode == 50) {
		ipxoi2 = new ImageXOIPair(
			p_imagevorker.getDefaultAOI(),
			p_imagevorker.getDefaultAOI(),
			2);
		box_aoi = new AOIDescriptionBox(ipxoi2,"");
	}

	Jpximagedata imagedata = imageobj.getImageData();
	
	dox_op =
		new MuiDoxInput(this, new RefIntVar(parms.op), -1, true, 0);
	dox_op.addItem(mystr, "Shuffle Line Order to Field Order", 108, true);
	dox_op.addItem(mystr, "Shuffle Field Order to Line Order", 102, true);
	dox_op.addItem(mystr, "Shuffle Line Order to N Field Order", 324, true);
	dox_op.addItem(mystr, "Shuffle N Field Order to Line Order", 306, true);
	dox_op.addItem(mystr, "Transpose Line Pairs: 0<=>1; 2<=>3; ...", 48, true);
	dox_op.addItem(mystr, "Transpose Line Pairs: 1<=>2; 3<=>4; ...", 49, true);
	dox_op.addItem(mystr, "Transpose Column Pairs: 0<=>1; 2<=>3; ...", 50, true);
	dox_op.addItem(mystr, "Transpose Column Pairs: 1<=>2; 3<=>4; ...", 51, true);
	dox_op.addItem(mystr, "Shuffle Line Pairs to Pixel Pairs", 76, true);
	dox_op.addItem(mystr, "Shuffle Pixel Pairs to Line Pairs", 80, true);
	dox_op.addItem(mystr, "Shuffle Column Order to Even-Odd Halves", 99, true);
	dox_op.addItem(mystr, "Shuffle Even-Odd Halves to Column Order", 67, true);
	dox_op.addItem(mystr, "Shuffle Column Order to N Section Order", 297, true);
	dox_op.addItem(mystr, "Shuffle N Section Order to Column Order", 201, true);
	dox_op.addItem(mystr, "Deflicker: Average Line Pairs", 97, true);
	// Offered only when the image data is unsigned integer; any other pixel type shows this item
	// inactive.
	dox_op.addItem(mystr, "Deflicker: Filter Singularity",
		70, imagedata.isUint());
	dox_op.addItem(mystr, "Deflicker: Duplicate Even Lines", 101, true);
	dox_op.addItem(mystr, "Deflicker: Duplicate Odd  Lines", 111, true);
	dox_op.addItem(mystr, "Shift Half-Line Down", 115, true);
	dox_op.addItem(mystr, "Shift Half-Line Up", 83, true);
	dox_op.addItem(mystr, "Tap Correction: User Defined f(X,Y)", 117, true);
	dox_op.fixVarActive();
	
	// The threshold range runs from 0 up to IntX.mask of the image's bits used, so it follows the
	// pixel depth.
	ni_threshold = new MuiNumInput(this,mystr,"Singularity Filter Threshold",
		null, 
		new RefIntVar(parms.deflickthresh), 
		new MoiConstraintLong(
			0,
			IntX.mask(imagedata.i_bitsused)),
		new MoiStrLong(10), 
		new MoiIncDecLong(1), 
		MuiStyle.intWidth,
		4259840);
		
	// Field N may not go below 2, while Section N below may go down to 1.
	ni_fieldN = new MuiNumInput(this,mystr,"Field N",
		null, 
		new RefIntVar(parms.fieldN), 
		new MoiConstraintLong(2,Integer.MAX_VALUE),
		new MoiStrLong(10), 
		new MoiIncDecLong(1), 
		MuiStyle.intWidth,
		4259840);
	
	ni_sectionN = new MuiNumInput(this,mystr,"Section N",
		null, 
		new RefIntVar(parms.sectionN), 
		new MoiConstraintLong(1,Integer.MAX_VALUE),
		new MoiStrLong(10), 
		new MoiIncDecLong(1), 
		MuiStyle.intWidth,
		4259840);

	txt_xcoordexp =
		new MuiTextInput(this, mystr, "X Coordinate f(X,Y)", 
			new RefStringVar(parms.xcoordexp), MuiStyle.strWidth/2, true,8);	
	txt_ycoordexp =
		new MuiTextInput(this, mystr, "Y Coordinate f(X,Y)", 
			new RefStringVar(parms.ycoordexp), MuiStyle.strWidth/2, true,8);	

	// Reads the widgets once so parms matches them before setMuiDisable decides which inputs are
	// active.
	getMuiInput();
	setMuiDisable();

	MuiBoxN paramsbox = new MuiBoxN(mystr,"Parameters",new GridBagLayout());
	AwtX.gridBagAdd(paramsbox,0,-1,
		1,1,
		GridBagConstraints.EAST,
		ni_threshold);
	AwtX.gridBagAdd(paramsbox,0,-1,
		1,1,
		GridBagConstraints.EAST,
		ni_fieldN);
	AwtX.gridBagAdd(paramsbox,0,-1,
		1,1,
		GridBagConstraints.EAST,
		ni_sectionN);
	AwtX.gridBagAdd(paramsbox,0,-1,
		2,1,
		GridBagConstraints.EAST,
		txt_xcoordexp,
		MuiStyle.getScaledVerticalInsets(100));
	AwtX.gridBagAdd(paramsbox,0,-1,
		2,1,
		GridBagConstraints.EAST,
		txt_ycoordexp);

	swingSetLayout(new BorderLayout());
	swingAdd(
		"West",
		new MuiBox1(mystr,"Operations",dox_op));
	swingAdd(
		"Center",
		new MuiBorderPanel(null,null,paramsbox,null,box_aoi));
	swingAdd(
		"South",new MuiFlowPanel(
			on_live,
			on_preview,
			btn_std,
			abort == null ? null : abort.getComponent()));
	pack();
	setDefaultLocation();
	setVisible(true);
	
	// Only the pair mode passes its first area's io to setVatcher1.
	if (ipxoi2 != null)
		super.setVatcher1(ipxoi2.aoi1.io);

}
public void dispose() {
	// Hands the final parms to the image context and the keeper, so the next dialog opened without
	// parms starts from these values.
	imagevorker.setImageContextParms(parms);
	ImageInterlaceModParms.setKeeper(parms);
	super.dispose();
}
void getMuiInput() {
	parms.deflickthresh = ((RefInt) ni_threshold.getTheVar()).get();
	parms.fieldN = ((RefInt) ni_fieldN.getTheVar()).get();
	parms.sectionN = ((RefInt) ni_sectionN.getTheVar()).get();
	parms.op = dox_op.getTheVar().get();
	parms.xcoordexp = ((RefString) txt_xcoordexp.getTheVar()).get();
	parms.ycoordexp = ((RefString) txt_ycoordexp.getTheVar()).get();
	super.getMuiInput();
}
void setMuiDisable() {
	ni_threshold.setActive(parms.op == 70,0);
	// Field N is used by both N-field shuffles, 324 and 306; Section N is used by the two section
	// shuffles, 297 and 201.
	ni_fieldN.setActive(parms.op == 306 || parms.op == 324,0);
	ni_sectionN.setActive(parms.op == 297 || parms.op == 201,0);
	txt_ycoordexp.setActive(parms.op == 117,0);
	txt_xcoordexp.setActive(parms.op == 117,0);
	super.setMuiDisable();
}
public void muiAction(Object src, Object p1, Object p2)
{
	// For standard buttons 1 and 8, a true result from any of the three mode checks stops the
	// action. Every other action goes to super, always with p2 as null.
	if (src.equals(btn_std) && p1 instanceof Integer) {
		switch (((Integer) p1).intValue()) {
		case 1:
		case 8:
			if (XxapIpr.isDemoMode(true))
				return;
			if (XxapIpr.isLiteMode(true))
				return;
			if (XxapIpr.isLtdMode(true))
				return;
			break;
		}
	}
	super.muiAction(src, p1, null);
}
protected void run1()
{
	if (XxapIpr.isDemoMode(true))
		return;
	if (XxapIpr.isLiteMode(true))
		return;
	if (XxapIpr.isLtdMode(true))
		return;
	Jpximage src = null;
	Jpximage dst = null;
	Jpximage3 src3 = null;
	try {
		int itermax;
		// For a single area and for a sequence, src and dst are the same image, so the op runs in
		// place. Only the pair mode writes to a separate destination.
		if (ipaoi1 != null) {
			dst = src = ipaoi1.build();
			itermax = 1;
		}else if (ipaois != null) {
			src3 = ipaois.build3();
			dst = src = new Jpximage();
			// A sequence runs once per slice along its third dimension; for example, a zdim of 5
			// means 5 iterations.
			itermax = src3.wind.zdim();
		}else {
			src = ipxoi2.build1();
			dst = ipxoi2.build2();
			itermax = 1;
		}
		for (int iter = 0; iter < itermax; iter++) {
			if (src3 != null) {
				// Redefines src as the current slice of the sequence, then reports progress as
				// iter+1 against a negated total.
				src.pximage_def2from3(src3, 0, 2, iter, 0);
				if (abort != null)
					abort.abortfunc(
						iter+1,
						-itermax);
			}
			op(abort,src,dst,parms);
		}
	}catch (JpxerrnoException e) {
		ErrLog.post(this,e);
	}finally {
		if (dst != null)
			dst.destruct();
		if (src != null)
			src.destruct();
		if (src3 != null)
			src3.destruct();
		}
}
private void op(
	Jpxabort q_abort,
	Jpximage src,
	Jpximage dst,
	ImageInterlaceModParms p_parms)
	throws JpxerrnoException
{
	JpixelMem imtapmem = null;
	Jpximage imtap = null;
	// An area with zero width or height is reported as too small and left unchanged.
	if (src.wind.xdim() == 0 ||
		src.wind.ydim() == 0 ||
		dst.wind.xdim() == 0 ||
		dst.wind.ydim() == 0)
	{
		ErrLog.postError(this,mesgAOISmall);
		return;
	}
	try {
		// An op code with no case here falls through the switch and leaves dst unchanged.
		switch (p_parms.op) {
		case 108:
			Jpxipl.pxip8_ilacelinetofield(q_abort,src,dst);
			break;
		case 102:
			Jpxipl.pxip8_ilacefieldtoline(q_abort,src,dst);
			break;
		
		case 324:
			Jpxipl.pxip8_ilacelinetoNfield(q_abort,src,dst,p_parms.fieldN);
			break;
		case 306:
			Jpxipl.pxip8_ilaceNfieldtoline(q_abort,src,dst,p_parms.fieldN);
			break;
		
		case 76:
			Jpxipl.pxip8_xlaceshuffle(q_abort,src,dst,0);
			break;
		case 80:
			Jpxipl.pxip8_xlaceunshuffle(q_abort,src,dst,0);
			break;
		case 297:
			Jpxipl.pxip8_xlacecolumntoNsection(q_abort,src,dst,0,p_parms.sectionN);
			break;
		case 201:
			Jpxipl.pxip8_xlaceNsectiontocolumn(q_abort,src,dst,0,p_parms.sectionN);
			break;
		
		case 101:
			Jpxipl.pxip8_ilacepairdup(q_abort,src,dst,0);
			break;
		case 111:
			Jpxipl.pxip8_ilacepairdup(q_abort,src,dst,1);
			break;
		case 97:
			Jpxipl.pxip8_ilacepairave(q_abort,src,dst);
			break;
		case 70:
			Jpxipl.pxip8_ilacemodsingular(q_abort,src,dst,'t',
				p_parms.deflickthresh,6,4);
			break;
		
		
		case 48:
			Jpxipl.pxip8_ilacepairswap(q_abort,src,dst,0);
			break;
		case 49:
			Jpxipl.pxip8_ilacepairswap(q_abort,src,dst,1);
			break;
		case 50:
			Jpxipl.pxip8_ilacepairswap(q_abort,src,dst,2);
			break;
		case 51:
			Jpxipl.pxip8_ilacepairswap(q_abort,src,dst,3);
			break;
			
		case 115:
			Jpxipl.pxip8_ilacelineshift(q_abort,src,dst,'d',0);
			break;
		case 83:
			Jpxipl.pxip8_ilacelineshift(q_abort,src,dst,'u',0);
			break;
		
		case 99:
			Jpxipl.pxip8_xlacecolumntohalves(q_abort,src,dst,0);
			break;
		case 67:
			Jpxipl.pxip8_xlacehalvestocolumn(q_abort,src,dst,0);
			break;
			
		case 117:
			// The tap reads from a separate copy of src, so the in-place case, where dst is src,
			// does not overwrite pixels it still has to read. The buffer is sized as sex times sey
			// times pixies of the source.
			if (imtap == null) {
				imtap = new Jpximage();
				imtapmem = new JpixelMem(
					src.d.pixietype,
					src.imdim.sex * src.imdim.sey * src.d.pixies);
				imtap.pximage_memory3(
					imtapmem.getAdrs(),
					imtapmem.getSize(),
					new Jpxy(
						src.wind.xdim(),
						src.wind.ydim()),
					0,
					src.d.pixietype,
					src.d.i_bitsused,
					src.d.pixies,
					0,0,
					0.0f,0.0f,
					0);
			}
			Jpxipl.pxip8_copy(q_abort,src,imtap);
			Jpxipl2.pxip8_tapexp(q_abort,
				imtap,dst,
				p_parms.xcoordexp,
				p_parms.ycoordexp);
			// Records the expressions only after pxip8_tapexp returns without throwing.
			txt_xcoordexp.addHistory(p_parms.xcoordexp);
			txt_ycoordexp.addHistory(p_parms.ycoordexp);
			break;

		}
	}finally {
		// The temporary tap image and its memory exist only for op 117 and are released whether
		// the op succeeds or throws.
		if (imtapmem != null)
			imtapmem.free();
		if (imtap != null)
			imtap.destruct();
	}
}
/**
 * Builds a preview of the current op on a private copy. It returns the image together with its
 * pixel memory, which the caller must release. It returns null when preview is off, any of the
 * three mode checks is true, there is no single area, or an error occurs.
 */
public Object[] isSubstitute(Jpximage p_src) {
	if (parms.previewmode == 0)
		return null;
	if (XxapIpr.isDemoMode(true))
		return null;
	if (XxapIpr.isLiteMode(true))
		return null;
	if (XxapIpr.isLtdMode(true))
		return null;
	Jpximage aoisrc = null;
	Jpximage imsrc = null;
	Jpximage imsrc1 = null;
	JpixelMem imsrcmem = null;
	try {
		if (on_preview != null)
			on_preview.flashLabel(MuiStyle.warnhighlightColor);
		if (ipaoi1 == null)
			return null;
		// Works on a clone of the area, with its color space rebuilt from the original's hint, so
		// the dialog's own area is unchanged.
		ImageAOI1 clcaoi = (ImageAOI1) ipaoi1.clone();
		clcaoi.cs = new ColorSpace(clcaoi.cs.getHint());
		aoisrc = clcaoi.build();
		imsrc = new Jpximage();
		// Allocates memory for the area's full image dimensions, not just its window.
		imsrcmem = new JpixelMem(
			aoisrc.d.pixietype,
			aoisrc.imdim.xdim() * aoisrc.imdim.ydim() * aoisrc.d.pixies);
		imsrc.pximage_memory3(
			imsrcmem.getAdrs(),
			imsrcmem.getSize(),
			new Jpxy(
				aoisrc.imdim.xdim(),
				aoisrc.imdim.ydim()),
			0,
			aoisrc.d.pixietype,
			aoisrc.d.i_bitsused,
			aoisrc.d.pixies,
			aoisrc.d.pixelhint,
			0,
			0.0f,0.0f,
			0);
		// Saves the source window before changing it with xwind, copies into the new image, then
		// restores the saved window on that copy.
		Jpxywindow savewin = (Jpxywindow) aoisrc.wind.clone();
		aoisrc.xwind(null,115);
		Jpxipl.pxip8_copy(null,aoisrc,imsrc);
		imsrc.xwind(savewin,115);
		Jpximage imdst = imsrc;
		// When the area covers one color slice, the op runs on a view limited to that slice; the
		// bit mask is 1 shifted left by the slice index.
		if (!ipaoi1.cs.isAllSlices()) {
			imsrc1 = new Jpximage();
			imsrc1.pximage_colorslice(
				(Jpximage) imsrc.clone(),
				0,
				1 << ipaoi1.cs.getSliceIndex(),
				0);
			imdst = imsrc1;
		}
		op(null,imdst,imdst,parms);
		// Gives the result the same window as p_src before returning it.
		imsrc.xwind((Jpxywindow) p_src.wind.clone(),115);
		return new Object[] { imsrc, imsrcmem };
	}catch (JpxerrnoException e) {
		// On error, this path frees the image and memory that would otherwise have gone to the
		// caller.
		ErrLog.post(this,e);
		if (imsrc != null)
			imsrc.destruct();
		if (imsrcmem != null)
			imsrcmem.free();
		return null;
	}finally {
		if (aoisrc != null)
			aoisrc.destruct();
		if (imsrc1 != null)
			imsrc1.destruct();
		if (on_preview != null)
			on_preview.flashLabel(null);
	}
}
}
