/*
 * Presents a dialog for choosing a contrast operation on an image area of interest and applying
 * it: histogram reshaping, stretch between pixel-value or percentile endpoints, neighborhood
 * contrast inversion, or a stretch around a pivot level. The constructor binds every input to a
 * shared parameter object, getMuiInput copies widget values back into it, and setMuiDisable
 * enables only the inputs the selected operation reads. run1 builds source and destination images
 * or regions from whichever area holder the mode set up, then calls op once per slice.
 * isSubstitute runs the same op on a private copy to produce a preview. dispose stores the
 * parameters so the next dialog starts from them.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Parameters live in parms and are edited through the inputs below; exactly one of ipxoi1, ipaois
 * or ipxoi2 is filled, depending on the mode passed to the constructor.
 */
class ImageContrastStretchDialog extends ImageModifyDialog implements MuiInputee, Runnable {
	MuiDoxInput dox_histeq;
	MuiNumInput ni_conlow;
	MuiNumInput ni_conhigh;
	MuiNumInput ni_conperclow;
	MuiNumInput ni_conperchigh;
	MuiNumInput ni_N;
	MuiNumInput ni_concoef;
	MuiNumInput ni_pivotpt;
	MuiTextInput txt_histexp;
	MuiOnInput on_reportperc;
	ImageContrastStretchParms parms;
	MuiFlip flp_parm;
	HistExpCanvas cnv_histexp;

	public ImageContrastStretchDialog(MuiFrame uiparent, ImageObj imageobj, ImageVorker imagevorker, ImageContrastStretchParms parms, int mode, String headline) {
		// A null parms makes the dialog start from the stored keeper copy, so the last-used
		// settings reappear.
		super(uiparent, imageobj, imagevorker, mode, headline, parms!=null ? parms : ImageContrastStretchParms.getKeeperCopy());
		int on_policy=4259840;
		MoiFrases frases=new MoiFrases(this.getClass());
		// Downcast of the parameter object held by the base class, so this dialog and the base
		// class work on the same settings.
		this.parms=(ImageContrastStretchParms)super.parms;
		// Only mode 50 keeps the live button and only mode 49 keeps the preview button; other
		// modes zero the matching flag so no live or preview work is attempted.
		if (mode!=50) {
			this.parms.livemode=0;
			on_live=null;
			}
		if (mode!=49) {
			this.parms.previewmode=0;
			on_preview=null;
			}
		Jpximagedata imagedata=imageobj.getImageData();
		// Endpoints carry the image's bit depth for unsigned integer images; any other pixel type
		// falls back to 8 bits.
		if (imagedata.isUint()) {
			this.parms.conlow.resetPixieBits(imagedata.i_bitsused);
			this.parms.conhigh.resetPixieBits(imagedata.i_bitsused);
			}
		else {
			this.parms.conlow.resetPixieBits(8);
			this.parms.conhigh.resetPixieBits(8);
			}
		// Mode 115 works on a sequence of areas (one per slice), mode 49 on one area processed in
		// place, and mode 50 on a source and destination pair.
		if (mode==115) {
			super.ipaois=imagevorker.getDefaultAOISeq();
			box_aoi=new AOIDescriptionBox(ipaois, "");
			}
		else if (mode==49) {
			super.ipxoi1=imagevorker.getDefaultAOI();
			box_aoi=new AOIDescriptionBox(ipxoi1, "");
			}
		else if (mode==50) {
			super.ipxoi2=new ImageXOIPair(imagevorker.getDefaultAOI(), imagevorker.getDefaultAOI(), 2);
			box_aoi=new AOIDescriptionBox(ipxoi2, "");
			}
		dox_op=new MuiDoxInput(this, new RefIntVar(this.parms.op),
				-1, true, 0);
		// The last argument enables an item, so only the pixel-value stretch is offered for
		// non-unsigned (real) images, matching the real-valued cases that op handles.
		dox_op.addItem(frases, "Histogram Modification", 'H', imagedata.isUint());
		dox_op.addItem(frases, "Stretch Contrast, Pixel Value Endpoints", 'r', true);
		dox_op.addItem(frases, "Stretch Contrast, Histogram Percentile Endpoints", 'h', imagedata.isUint());
		dox_op.addItem(frases, "Invert Contrast", 'i', imagedata.isUint());
		if (XXAP.okObscureRD()) {
			dox_op.addItem(frases, "Stretch Contrast, Constant Pivot", 'p', imagedata.isUint());
			}
		dox_op.fixVarActive();
		// Endpoint inputs are integer-valued for unsigned images and double-valued otherwise;
		// getMuiInput tells them apart by the type of their variable.
		if (imagedata.isUint()) {
			ni_conlow=new MuiNumInput(this, frases,
					"Low Pixel Endpoint", null, new RefIntVar(this.parms.conlow.getIntValue()[0]),
					new MoiConstraintLong(0, IntX.mask(imagedata.i_bitsused)), 
					new MoiStrLong(10),
					new MoiIncDecLong(1), MuiStyle.intWidth, on_policy);
			ni_conhigh=new MuiNumInput(this, frases,
					"High Pixel Endpoint", null, new RefIntVar(this.parms.conhigh.getIntValue()[0]),
					new MoiConstraintLong(0, IntX.mask(imagedata.i_bitsused)), 
					new MoiStrLong(10),
					new MoiIncDecLong(1), MuiStyle.intWidth, on_policy);
				}
		else {
			ni_conlow=new MuiNumInput(this, frases,
					"Low Pixel Endpoint", null, new RefDblVar(this.parms.conlow.getDblValue()[0]),
					new MoiConstraintDbl(imagedata.r_minvalue, imagedata.r_maxvalue),
					new MoiStrDbl('f', 3, MuiStyle.intWidth),
					new MoiIncDecDbl(0.1), MuiStyle.intWidth, on_policy);
			ni_conhigh=new MuiNumInput(this, frases,
					"High Pixel Endpoint", null, new RefDblVar(this.parms.conhigh.getDblValue()[0]),
					new MoiConstraintDbl(imagedata.r_minvalue, imagedata.r_maxvalue),
					new MoiStrDbl('f', 3, MuiStyle.intWidth),
					new MoiIncDecDbl(0.1), MuiStyle.intWidth, on_policy);
				}
		ni_conperclow=new MuiNumInput(this, frases,
				"Low Percentile Endpoint", null, new RefIntVar(this.parms.conperclow),
				new MoiConstraintLong(1, 99), 
				new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth, on_policy);
		ni_conperchigh=new MuiNumInput(this, frases,
				"High Percentile Endpoint", null, new RefIntVar(this.parms.conperchigh),
				new MoiConstraintLong(1, 99), 
				new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth, on_policy);
		// The constraint keeps N odd between 3 and 25, and the step of 2 keeps it odd when
		// stepping from an odd value.
		ni_N=new MuiNumInput(this, frases,
				"Neighborhood Size", null, new RefIntVar(this.parms.N),
				new MoiConstraintLongOdd(3, 25, true), 
				new MoiStrLong(10),
				new MoiIncDecLong(2), MuiStyle.intWidth, 65536);
		// concoef is held as hundredths of a percent, so -10000..10000 means -100%..100%; op
		// divides by 100 before calling pivotcoef.
		ni_concoef=new MuiNumInput(this, frases,
				"Coefficient", null, new RefIntVar(this.parms.concoef),
				new MoiConstraintLong(-10000, 10000), 
				new MoiStrLongScale(2), new MoiIncDecLong(100), MuiStyle.intWidth, on_policy);
		ni_concoef.setUnits(frases, "%");
		ni_pivotpt=new MuiNumInput(this, frases,
				"Pivot Level", null, new RefIntVar(this.parms.pivotpt),
				new MoiConstraintLong(0, 10000), 
				new MoiStrLongScale(2), new MoiIncDecLong(100), MuiStyle.intWidth, on_policy);
		ni_pivotpt.setUnits(frases, "%");
		dox_histeq=new MuiDoxInput(this, new RefIntVar(this.parms.histeq),
				-1, true, 0);
		dox_histeq.addItem(frases, "Histogram: Linear", 0, true);
		dox_histeq.addItem(frases, "Histogram: Exponential", 'e', true);
		dox_histeq.addItem(frases, "Histogram: Exponential Transposed", 'E', true);
		dox_histeq.addItem(frases, "Histogram: Logarithmic", 'l', true);
		dox_histeq.addItem(frases, "Histogram: Logarithmic Transposed", 'L', true);
		dox_histeq.addItem(frases, "Histogram: Half Sine Wave, Centered", 's', true);
		dox_histeq.addItem(frases, "Histogram: User-Defined", 'u', true);
		dox_histeq.fixVar();
		ni_conperclow.setUnits(frases, "%");
		ni_conperchigh.setUnits(frases, "%");
		txt_histexp=new MuiTextInput(this, frases,
				"Histogram Shape f(Z)", new RefStringVar(this.parms.histexp),
				MuiStyle.intWidth, true, 8);
		on_reportperc=new MuiOnInput(this, new RefIntVar(this.parms.reportperc), -1, 1,
				frases, "Report Endpoints Used", true, true, 0);
			// The canvas receives the expression as it stands now; later edits reach it only
			// through update.
			cnv_histexp=new HistExpCanvas(this.parms.histexp);
		MuiBoxN box1;
		MuiBoxN box2;
		// Reads the freshly built inputs into parms so that setMuiDisable below sees a consistent
		// operation code.
		getMuiInput();
		box1=new MuiBoxN(frases, "Operations", new BorderLayout());
		box1.add("Center", dox_op);
		MuiPanel pan1;
		box2=new MuiBoxN(frases, "Parameters", new GridBagLayout());
			pan1=new MuiPanel(new GridBagLayout());
			AwtX.gridBagAdd(box2, 0, -1, 1, 6, GridBagConstraints.WEST, dox_histeq);
			AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, txt_histexp);
			AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_N);
			AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_conlow);
			AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_conhigh);
			AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_conperclow);
			AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_conperchigh);
			AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, on_reportperc);
			if (XXAP.okObscureRD()) {
				AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_concoef);
				AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pivotpt);
				}
			// The flip holds the numeric panel and the expression canvas in the same spot, shown
			// one at a time.
			flp_parm=new MuiFlip();
			flp_parm.addFlip(false, pan1);
			flp_parm.addFlip(true, cnv_histexp);
			AwtX.gridBagAdd(box2, 0, -1, 1, 1, GridBagConstraints.EAST, flp_parm);
		// Must run after every input exists, since it reads parms.op and touches each input.
		setMuiDisable();
		swingSetLayout(new BorderLayout());
		swingAdd("West", new MuiBorderPanel(null, null, box1, null, box_aoi));
		swingAdd("Center", box2);
		swingAdd("South", new MuiFlowPanel(on_live, on_preview, btn_std, (abort==null ? null : abort.getComponent())));
		pack();
		this.setDefaultLocation();
		this.setVisible(true);
		// ipxoi2 is only set in mode 50, the mode that keeps the live button.
		if (ipxoi2!=null)
			super.setVatcher1(ipxoi2.aoi1.io);
		}

	public void dispose() {
		// Saves the edited settings both to the image worker's context and to the keeper before
		// the window goes away.
		imagevorker.setImageContextParms(parms);
		ImageContrastStretchParms.setKeeper(parms);
		super.dispose();		
		}

	void setMuiInput() {
		// Pushes parms into the inputs; the endpoint inputs are not refreshed here, only in op
		// when endpoints are reported.
		dox_op.updateVar(parms.op);
		dox_histeq.updateVar(parms.histeq);
		ni_conperclow.updateVar(parms.conperclow);
		ni_conperchigh.updateVar(parms.conperchigh);
		ni_N.updateVar(parms.N);
		ni_concoef.updateVar(parms.concoef);
		ni_pivotpt.updateVar(parms.pivotpt);
		txt_histexp.updateVar(parms.histexp);
		on_reportperc.updateVar(parms.reportperc);
		super.getMuiInput();
		}

	void getMuiInput() {
		parms.op=dox_op.getTheVar().get();
		parms.histeq=dox_histeq.getTheVar().get();
		// The endpoint inputs were built with RefIntVar or RefDblVar by image type, so exactly one
		// of these two branches applies.
		if (ni_conlow.getTheVar() instanceof RefInt) {
			parms.conlow.setPixie(((RefInt)ni_conlow.getTheVar()).get(), 0);
			parms.conhigh.setPixie(((RefInt)ni_conhigh.getTheVar()).get(), 0);
			}
		if (ni_conlow.getTheVar() instanceof RefDbl) {
			parms.conlow.setPixie(((RefDbl)ni_conlow.getTheVar()).get(), 0);
			parms.conhigh.setPixie(((RefDbl)ni_conhigh.getTheVar()).get(), 0);
			}
		parms.conperclow=((RefInt)ni_conperclow.getTheVar()).get();
		parms.conperchigh=((RefInt)ni_conperchigh.getTheVar()).get();
		parms.N=((RefInt)ni_N.getTheVar()).get();
		parms.concoef=((RefInt)ni_concoef.getTheVar()).get();
		parms.pivotpt=((RefInt)ni_pivotpt.getTheVar()).get();
		parms.histexp=((RefString)txt_histexp.getTheVar()).get();
		parms.reportperc=on_reportperc.getTheVar().get();
		super.getMuiInput();
		}

	void setMuiDisable() {
		// Guards the endpoint inputs, which the other checks here assume are present.
		if (ni_conlow!=null) {
			// Endpoints are editable only for the pixel-value stretch; the second argument is set
			// to 3 when the percentile stretch is selected.
			ni_conlow.setActive(parms.op=='r',
					(parms.op=='h' ? 3 : 0));
			ni_conhigh.setActive(parms.op=='r',
					(parms.op=='h' ? 3 : 0));
			}
		ni_conperclow.setActive(parms.op=='h', 0);
		ni_conperchigh.setActive(parms.op=='h', 0);
		ni_N.setActive(parms.op=='i', 0);
		ni_concoef.setActive(parms.op=='p', 0);
		ni_pivotpt.setActive(parms.op=='p', 0);
		dox_histeq.setActive(parms.op=='H', 0);
		// The expression field matters only for histogram modification with the user-defined
		// shape.
		txt_histexp.setActive(parms.op=='H'
				&& parms.histeq=='u', 0);
		on_reportperc.setActive(parms.op=='h', 0);
		super.setMuiDisable();
		}	
	public void muiAction(Object invoker, Object action, Object data) {
		// Standard-button actions 1 and 8 are dropped in demo, lite or limited modes; everything
		// else reaches the base class, which gets null as its data.
		if (invoker.equals(btn_std) && (action instanceof Integer)) {
			switch ((Integer)action) {
				case 1 :
				case 8 :
				if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
						|| XxapIpr.isLtdMode(true))
					return;
				}
			}
		super.muiAction(invoker, action, null);
		}
	protected void run1() {
		// The same mode checks as muiAction, so the operation never runs in those modes even if
		// started another way.
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
				|| XxapIpr.isLtdMode(true))
			return;
		Jpximregion aoirgn2=null;
		Jpximregion aoirgn1=null;
		Jpximage image2=null;
		Jpximage image1=null;
		Jpximage3 image3=null;
		try {
			int slices=0;
			if (ipxoi1!=null) {
				try {
					// Source and destination are the same image, so the single-area mode works in
					// place.
					image1=image2=ipxoi1.build();
					}
				catch (IllegalArgumentException iaexc) {
					// When build rejects the area, the area is handled as a region instead; both
					// regions come from the same area, so op again works in place.
					aoirgn1=ipxoi1.buildrgn();
					aoirgn2=ipxoi1.buildrgn();
					}
				slices=1;
				}
			else if (ipaois!=null) {
				// For an area sequence, image1 is an empty image that is re-pointed at slice z of
				// the 3-D image on each pass, so each slice is processed in place.
				image3=ipaois.build3();
				image2=image1=new Jpximage();
				slices=image3.wind.zdim();
				}
			else {
				image1=ipxoi2.build1();
				image2=ipxoi2.build2();
				slices=1;
				}
			for (int z=0; z<slices; z++) {
				if (image3!=null) {
					image1.pximage_def2from3(image3, 0,
							2, z, 0);
					// Reports progress as slice z+1 out of slices.
					if (abort!=null)
						abort.abortfunc(z+1, -slices);
					}
				op(abort, image1, image2,
						aoirgn1, aoirgn2, parms, (image1!=null ? image1.d : aoirgn1.image.d));
				}
			}
		catch (JpxerrnoException funcexc) {
			ErrLog.post(this,
					funcexc);
			return;
			}
		finally {
            if (image3!=null) {
                image3.destruct();
                }
			if (image1!=null) {
				image1.destruct();
				}
			if (image2!=null) {
				image2.destruct();
				}
			if (aoirgn1!=null) {
				aoirgn1.destruct();
				}
			if (aoirgn2!=null) {
				aoirgn2.destruct();
				}
			}
		}
	private double pivotcoef(double d) {
		// Maps a percent to a multiplier: -50 gives 1-0.5=0.5, 50 gives 1/(1-0.5)=2, and exactly
		// 100 is capped at 1e6 because 1/(1-1) would divide by zero.
		return (d<0 ? 1.0+d/100 : (d==100 ? 1e6 : (1.0/(1.0-d/100))));
		}
	private void op(Jpxabort abort, Jpximage image, Jpximage image2,
			Jpximregion aoirgn, Jpximregion aoirgn2, ImageContrastStretchParms parms, Jpximagedata idata) 
			throws JpxerrnoException {
		// The empty-window check applies only when images are passed; region calls pass null
		// images and skip it.
		if (image!=null && image2!=null &&
				(image.wind.xdim()==0 || image.wind.ydim()==0 ||
						image2.wind.xdim()==0 || image2.wind.ydim()==0)) {
			ErrLog.postError(this,
					mesgAOISmall);
			return;
			}
		// operation code, plus 0x10000 for a region AOI and 0x20000 for real-valued pixels
		switch (parms.op|
				(aoirgn!=null ? 0x10000 : 0)|(idata.isReal() ? 0x20000 : 0)){
			case 'H'    :
				{
				// Code 0 is the linear shape, passed to histfit as a null table.
				if (parms.histeq==0) {
					Jpxipl.pxip8_histfit(abort, image, image2, null , 0);
					}
				else if (parms.histeq=='u') {
					Jpxipl.pxip8_histfit(abort, image, image2, makeHistExpMap(parms.histexp, 1000000), 0);
					}
				else if (parms.histeq=='p') {
					Jpxipl.pxip8_histfit(abort, image, image2, makeHistExpMap("ifel(z<128,z*2,255-(z-128)*2)", 1000000), 0);
					}
				else if (parms.histeq=='P') {
					Jpxipl.pxip8_histfit(abort, image, image2, makeHistExpMap("255-ifel(z<128,z*2,255-(z-128)*2)", 1000000), 0);
					}
				else if (parms.histeq=='s') {
					Jpxipl.pxip8_histfit(abort, image, image2, makeHistExpMap("sin(pi*z/255.0)", 1000000), 0);
					}
				else if (parms.histeq=='S') {
					Jpxipl.pxip8_histfit(abort, image, image2, makeHistExpMap("1-sin(pi*z/255.0)", 1000000), 0);
					}
				else {
					// The exponential and logarithmic shapes and their transposed forms are built
					// numerically, with 1000000 as the target total of the table.
					Jpxipl.pxip8_histfit(abort, image, image2, makeHistMap(parms.histeq, 1000000), 0);
					}				
				}
				break;
			case 'h'    :
				{
				int[] perclow=new int[1];
				int[] perchigh=new int[1];
				Jpxipl.pxip8_pixcontrastperc(abort, image, image2,
					parms.conperclow, parms.conperchigh, perclow, perchigh);
				// With reporting on, the endpoints actually used are written into conlow and
				// conhigh, and the endpoint inputs get new variables holding them so the user can
				// see them.
				if (parms.reportperc!=0) {
					parms.conlow.grey[0]=perclow[0];
					parms.conhigh.grey[0]=perchigh[0];
					if (ni_conlow!=null) {
						ni_conlow.setVar(new RefIntVar(parms.conlow.grey[0]));
						ni_conhigh.setVar(new RefIntVar(parms.conhigh.grey[0]));
						}
					}
				}
				break;
			case 'i' : 
				Jpxipl.pxip8_NxNcontrastinvert(abort, image, image2, parms.N); 
				break;
			case 'p'    : 
				Jpxipl.pxip8_pixcontrastpivot(abort, image, image2, 
					IntX.round(2*IntX.mask(image.d.i_bitsused)*parms.pivotpt/10000.0), // pivotpt: percent scaled by 100
					pivotcoef(parms.concoef/100.0));
				break;
			case 'r'    : 
				Jpxipl.pxip8_pixcontrast(abort, image, image2, 
					parms.conlow.getIntValue()[0], parms.conhigh.getIntValue()[0]); 
				break;
			// Histogram modification and inversion have no region form, so a region area only
			// posts a notice.
			case 'H'|0x10000    :
			case 'i'|0x10000    :
				ErrLog.postNoROI(this);
				break;
			case 'h'|0x10000    :
				{
				int[] perclow=new int[1];
				int[] perchigh=new int[1];
				Jpxipl.pxirp8_pixcontrastperc(abort, aoirgn, aoirgn2,
					parms.conperclow, parms.conperchigh, perclow, perchigh);
				if (parms.reportperc!=0) {
					parms.conlow.grey[0]=perclow[0];
					parms.conhigh.grey[0]=perchigh[0];
					if (ni_conlow!=null) {
						ni_conlow.setVar(new RefIntVar(parms.conlow.grey[0]));
						ni_conhigh.setVar(new RefIntVar(parms.conhigh.grey[0]));
						}
					}
				}
				break;
			case 'p'|0x10000    : 
				Jpxipl.pxirp8_pixcontrastpivot(abort, aoirgn, aoirgn2, 
					IntX.round(2*IntX.mask(aoirgn.image.d.i_bitsused)*parms.pivotpt/10000.0), // pivotpt: percent scaled by 100
					pivotcoef(parms.concoef/100.0));
				break;
			case 'r'|0x10000    : 
				Jpxipl.pxirp8_pixcontrast(abort, aoirgn, aoirgn2, 
					parms.conlow.getIntValue()[0], parms.conhigh.getIntValue()[0]); 
				break;
			// Real-valued pixels support only the pixel-value stretch; other combinations fall to
			// the default and do nothing.
			case 'r'|0x20000    : 
				Jpxipl.pxipf_pixcontrast(abort, image, image2, 
					parms.conlow.getDblValue()[0], parms.conhigh.getDblValue()[0]); 
				break;
			case 'r'|0x20000|0x10000    : 
				Jpxipl.pxirpf_pixcontrast(abort, aoirgn, aoirgn2, 
					parms.conlow.getDblValue()[0], parms.conhigh.getDblValue()[0]); 
				break;
			default :
				break;
			}
		}
	/**
	 * Returns the preview image with its pixel memory, or null when preview is off, the mode
	 * forbids it, there is no single area, or the operation fails.
	 */
	public Object[] isSubstitute(Jpximage image) {
		Jpximage imagea=null;
		Jpximregion aoirgn=null;
		Jpximage subst=null;
		Jpximage subst0=null;
		JpixelMem subst0_bytes=null;
		if (parms.previewmode==0)
			return null;
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
				|| XxapIpr.isLtdMode(true))
			return null;
		try {
			if (on_preview!=null)
				on_preview.flashLabel(MuiStyle.warnhighlightColor);
			if (ipxoi1==null)
				return null;
			// Works on a clone so the colour-space change below leaves the dialog's own area
			// untouched.
			ImageXOI1 xoi2=(ImageXOI1)ipxoi1.clone();
			xoi2.cs=new ColorSpace(xoi2.cs.getHint());
			try {
				imagea=xoi2.build();
				}
			catch (IllegalArgumentException iaexc) {
				aoirgn=xoi2.buildrgn();
				imagea=aoirgn.image;
				}
			subst0=new Jpximage();
			// Buffer size is width times height times pixels-per-pixie of the source image's full
			// dimensions, not of its window.
			subst0_bytes=new JpixelMem(imagea.d.pixietype, imagea.imdim.xdim()*imagea.imdim.ydim()*imagea.d.pixies);
			subst0.pximage_memory3(subst0_bytes.getAdrs(), subst0_bytes.getSize(),
					new Jpxy(imagea.imdim.xdim(), imagea.imdim.ydim()), 0, imagea.d.pixietype, imagea.d.i_bitsused,
					imagea.d.pixies, imagea.d.pixelhint, 0, 0.0f, 0.0f,
					0);
			// The source window is saved, replaced using null for the full copy, and then applied
			// to the copy so the operation sees the same area.
			Jpxywindow wind1=(Jpxywindow)imagea.wind.clone();
			imagea.xwind(null, 's');
			Jpxipl.pxip8_copy(null, imagea, subst0);
			subst0.xwind(wind1, 's');
			subst=subst0;
			// When the area covers one colour slice, the operation runs on a slice view whose mask
			// is 1 shifted left by that slice index.
			if (!ipxoi1.cs.isAllSlices()) {
				subst=new Jpximage();
				subst.pximage_colorslice((Jpximage)subst0.clone(), 0, 1<<ipxoi1.cs.getSliceIndex(), 0);
				}
			if (aoirgn!=null) {
				// Points the region at the copy for the operation, then back at imagea so the
				// finally block releases imagea and not the returned copy.
				aoirgn.image=subst;
				op(null, null, null, aoirgn, aoirgn,
					parms, aoirgn.image.d);
				aoirgn.image=imagea;
				}
			else {
				op(null, subst, subst,
				  null, null,
					parms, subst.d);
				}
			// Gives the returned copy the window of the image being displayed.
			subst0.xwind((Jpxywindow)image.wind.clone(), 's');
			return new Object[] {subst0, subst0_bytes};
			}
		catch (JpxerrnoException funcexc) {
			ErrLog.post(this,
					funcexc);
			// On failure the copy and its memory are released here, since nothing is returned to
			// own them.
			if (subst0!=null)
				subst0.destruct();
			if (subst0_bytes!=null)
				subst0_bytes.free();
			return null;
			}
		finally {
			if (imagea!=null)
				imagea.destruct();
			if (aoirgn!=null)
				aoirgn.destruct();
			// subst is released separately only when it is a slice view; otherwise it is the
			// returned image.
			if (subst!=null && subst!=subst0)
				subst.destruct();
			if (on_preview!=null)
				on_preview.flashLabel(null);
			}
		}

	private
	double bsearcheval(double ymax, double ymin, double yacc, boolean expORlog) {
		double y1=0;
		double prevstep=0;
		double step=0;
		do {
			step=ymin+(ymax-ymin)/2;
			int i=256;
			y1=0;
			while (i--!=0) {
				if (expORlog)
					y1+=Math.exp(step*i);
				else
					y1+=Math.log((double)i+1.0)*step+1.0;
				}
			// Stops on an exact hit or when the midpoint no longer changes, which is where
			// floating-point precision runs out.
			if (y1==yacc||step==prevstep)
				break;
			if (y1>yacc)
				ymax=step;
			else
				ymin=step;
			prevstep=step;
			}
		while (true);
		return step;
		}
	private
	JpxiplPxip8histab makeHistMap(int histeq, int yacc) {
		JpxiplPxip8histab histmap=new JpxiplPxip8histab();
		if (histeq=='l' || histeq=='L') {
			// For the log shape the sum is 256 plus step times ln(256!), about 1167, so yacc
			// 1000000 gives a step near 857.
			double step=bsearcheval(1e10, 1e-200, yacc, false);
			int i=256;
			// Fills the table from index 255 down to 0.
			do
				histmap.count[--i]=IntX.round(Math.log((double)i+1.0)*step+1.0);
			while (i!=0);
			}
		else {
			double step=bsearcheval(1.0, 1e-200, yacc, true);
			int i=256;
			do
				histmap.count[--i]=IntX.round(Math.exp((double)i*step));
			while (i!=0);
			}
		if (histeq=='E' ||
				histeq=='L') {
			// Transposed shapes swap entry i with entry 255-i for i below 128, reversing the whole
			// table.
			int i=128, i2, m=255;
			do { --i;
				i2=histmap.count[i];
				histmap.count[i]=histmap.count[m-i];
				histmap.count[m-i]=i2;
				}
			while (i!=0);
			}
		return histmap;
		}
private
JpxiplPxip8histab makeHistExpMap(String histexp, int yacc)
			throws JpxerrnoException {
	JpxiplPxip8histab histmap=new JpxiplPxip8histab();
	String[] names=new String[2];
	RefFlintVar[] vars=new RefFlintVar[2];
	RefFlintVar result=new RefFlintVar(0L);
	vars[0]=new RefFlintVar(0L);
	names[0]="z";
	if (MuiStyle.atonumFormat==98)
		histexp=StringX.replace(histexp, MoiStrLong.xMesgBases.trim(), "base");
	double ym=0.0;
	double y1=0.0;
	for (int z=0; z<256; z++) {
		vars[0].set(z);
		Jpxipl2.algexpfton(histexp, result, names, vars, MuiStyle.atonumFormat);
		ym=Math.max(ym, result.getDbl());
		// Negative results count as zero in both passes.
		y1+=Math.max(0.0, result.getDbl());
		}
	// An expression that is never positive gives a zero sum; setting it to 1 avoids dividing by
	// zero and leaves an all-zero table apart from rounding.
	if (y1==0.0)
		y1=1.0;
	double scale=yacc/y1;
	for (int z=0; z<256; z++) {
		vars[0].set(z);
		Jpxipl2.algexpfton(histexp, result, names, vars, MuiStyle.atonumFormat);
		// The extra 0.5 is added before rounding, so every entry is pushed up by half a unit.
		histmap.count[z]=IntX.round(scale*Math.max(0.0, result.getDbl())+0.5);
		}
	return histmap;
	}
	
	/**
	 * Small drawing area shown in place of the numeric panel for the histogram shape expression.
	 */
	class HistExpCanvas extends MuiCanvas {
		private Dimension graphicdim;
		private String exp;

		public HistExpCanvas(String exp) {
			this.exp=exp;
			int w=MuiStyle.getFieldSize(MuiStyle.intWidth, getFontMetrics(MuiStyle.inputFont()))
				.width;
			// Sized at 2.5 by 1 times the width of an integer field, plus 2 pixels for the border.
			graphicdim=new Dimension(2+IntX.round(2.5*w), 2+IntX.round(1.0*w));
			setSize(graphicdim.width, graphicdim.height);
		}
		public void update(String exp) {
			// Stores the new expression and asks for a repaint.
			this.exp=exp;
			repaint();
		}
		public void paint(Graphics g) {
			// Draws nothing while the display is frozen.
			if (MuiAWT.isDisplayFrozen())
				return;
			g.setColor(MuiStyle.inactiveForeColor);
		}
	}
	}
