/*
 * Runs a dialog that sets the pixels of an area of interest to one chosen value, or blends when
 * that option is present, on a single AOI or slice by slice over a sequence AOI. The constructor
 * builds the controls from the parameters it is given, or from a copy of the saved keeper.
 * getMuiInput, setMuiInput and setMuiDisable move values between the controls and the shared parms
 * object. run1 and isSubstitute both build images from the AOI and pass them to applyPixelOp,
 * which chooses the library call. dispose hands the final parms back to the image worker and to
 * the keeper.
 */
import java.awt.BorderLayout;

class ImagePixelSetDialog extends ImageModifyDialog
	implements MuiInputee, Runnable
{
	PixelValue2Panel pixelValuePanel;
	/**
	 * A field initializer runs after the super constructor returns, so super.parms is already set
	 * here; this field is the same object, cast to the subclass type.
	 */
	ImagePixelSetParms parms = (ImagePixelSetParms)super.parms;

	// constructor
	public ImagePixelSetDialog(MuiFrame theframe, ImageObj imageobj,
		ImageVorker imagevorker,
		ImagePixelSetParms parms, int typelive, String title)
	{
		// A null parms is replaced by a copy of the saved keeper, so the dialog never edits the
		// keeper object directly.
		super(theframe, imageobj, imagevorker, typelive, title,
			(parms != null) ? parms : ImagePixelSetParms.getKeeperCopy());

		// Live mode stays only when typelive is 50, and preview only when it is 49; otherwise the
		// mode is cleared and its checkbox dropped, so the flow panel below gets null.
		if(typelive != 50){
			this.parms.livemode = 0;
			on_live = null;
		}
		if(typelive != 49){
			this.parms.previewmode = 0;
			on_preview = null;
		}

		MoiFrases frases = new MoiFrases(getClass());
		Jpximagedata jpximagedata = imageobj.getImageData();
		// Exactly one of ipaois or ipxoi1 is set here, chosen by typelive, and the pixel value
		// starts with a copy of that AOI's colorspace.
		if(typelive == 115){
			ipaois = imagevorker.getDefaultAOISeq();
			box_aoi = new AOIDescriptionBox(ipaois, "");
			this.parms.pv.colorspace = (ColorSpace)ipaois.cs.clone();
		}
		else if(typelive == 49){
			ipxoi1 = imagevorker.getDefaultAOI();
			box_aoi = new AOIDescriptionBox(ipxoi1, "");
			this.parms.pv.colorspace = (ColorSpace)ipxoi1.cs.clone();
		}

		// Integer data sizes the pixel value to the image's bits in use; real-valued data uses 8
		// bits and a "NoInt" panel.
		if(!jpximagedata.isReal()){
			this.parms.pv.resetPixieBits(jpximagedata.i_bitsused);
			pixelValuePanel = new PixelValue2Panel(this, this.parms.pv,
			0, new Frase(""), "", "");
		}
		else {
			this.parms.pv.resetPixieBits(8);
			pixelValuePanel = new PixelValue2Panel(this, this.parms.pv,
			0, new Frase(""), "", "NoInt");
		}

		dox_op = new MuiDoxInput(this, new RefIntVar(this.parms.op), -1, true, 0);
		dox_op.addItem(frases, "Set Pixels", 0, true);
		if(XXAP.okCustomized("welch")){
			dox_op.addItem(frases, "Blend to Border", 98, true);
		}
		dox_op.fixVarActive();
		// Reading the controls back before setMuiDisable makes parms.op match the operation list,
		// so the pixel panel's enabled state is correct from the start.
		getMuiInput();
		setMuiDisable();

		MuiBoxN operationsBox = new MuiBoxN(frases, "Operations", new BorderLayout());
		operationsBox.add("Center", dox_op);

		MuiBoxN pixelvalueBox = new MuiBoxN(frases, "Pixel Value", new BorderLayout());
		pixelvalueBox.add("Center", pixelValuePanel);

		swingSetLayout(new BorderLayout());
		swingAdd("Center", new MuiBorderPanel(null, operationsBox, box_aoi, null, pixelvalueBox));
		swingAdd("South", new MuiFlowPanel(on_live, on_preview, lst_threadN, btn_std,
		(abort == null) ? null : abort.getComponent()));
		pack();
		setDefaultLocation();
		setVisible(true);
	} // constructor

	@Override
	public void dispose()
	{
		// Storing parms in the worker and the keeper means the next dialog opened without parms
		// starts from these values.
		imagevorker.setImageContextParms(parms);
		ImagePixelSetParms.setKeeper(parms);
		super.dispose();
	} // dispose;

// crunch ui data
	@Override
	void getMuiInput()
	{
		parms.pv = pixelValuePanel.getThePixelValue();
		parms.op = dox_op.getTheVar().get();
		super.getMuiInput();
	} // getMuiInput();

	@Override
	void setMuiInput()
	{
// add latest PixelValue colorspace from the AOI
		if(ipaois != null){
			parms.pv.colorspace = (ColorSpace)ipaois.cs.clone();
		}
		if(ipxoi1 != null){
			parms.pv.colorspace = (ColorSpace)ipxoi1.cs.clone();
		}
		pixelValuePanel.setPixelValue(parms.pv);
		dox_op.updateVar(parms.op);
		super.setMuiInput();
	} // setMuiInput();

	@Override
	void setMuiDisable()
	{
		// The pixel value editor is enabled only for op 0; with op 98 it is greyed out.
		pixelValuePanel.setActive(parms.op == 0, 0);
		super.setMuiDisable();
	} // setMuiDisable()

// custom action processor
	@Override
	public void muiAction(Object source, Object cmd, Object arg)
	{
		synchronized(this){
			// A pixel value edit is handled entirely here and returns early, so the base class
			// never sees it.
			if(source instanceof PixelValue2Panel){
				getMuiInput();
				setMuiDisable();
				nudgePreviewMode();
				return;
			}
			else if(source instanceof ImageAOIPickDialog){
				// update parms from new aoi definition
				super.muiAction(source, cmd, null);
				// get current fields
				parms.pv = pixelValuePanel.getThePixelValue();
				// if seq AOIs, then override color space to that of the new AOI
				if(ipaois != null){
					parms.pv.colorspace = (ColorSpace)ipaois.cs.clone();
				}
				// new aoi selected; override colorspace from this AOI definition
				if(ipxoi1 != null){
					parms.pv.colorspace = (ColorSpace)ipxoi1.cs.clone();
				}
				// show updated PixelValue field
				pixelValuePanel.setPixelValue(parms.pv);
			}
		}

		// Code 268435456 resets parms to defaults and refreshes the controls. Codes 1 and 8 are
		// swallowed when there is no single AOI and demo, lite or limited mode is on.
		if(source.equals(btn_std) && cmd instanceof Integer){
			switch(((Integer)cmd).intValue()){
			case 268435456:
				parms.setDefaultParameters();
				setMuiInput();
				setMuiDisable();
				nudgePreviewMode();
				return;
			case 1:
			case 8:
				// in ltd|lite|demo mode only a single AOI may be processed
				if(ipxoi1 == null && (XxapIpr.isDemoMode(true)
					|| XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))){
					return;
				}
				break;
			} //switch
		} //if
		super.muiAction(source, cmd, null);
	} // muiAction()

// apply the pixel operation to the AOI, slice by slice
	@Override
	protected void run1()
	{
		// in ltd|lite|demo mode only a single AOI may be processed
		if(ipxoi1 == null && (XxapIpr.isDemoMode(true)
			|| XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))){
			return;
		}
		// One image per thread is built from the same AOI, so each thread has its own image
		// object.
		int nthreads = PickThreadPanel.codeToNThreads(parms.threadN);
		Jpximage jpximage[] = new Jpximage[nthreads];
		Jpximage3 jpximage3[] = new Jpximage3[nthreads];
		Jpximregion jpximregion = null;
		try {
			Jpximagedata jpximagedata;
			ColorSpace cs;
			int srcslices, slice;
			if(ipxoi1 != null){
				try {
					cs = ipxoi1.cs;
					for(int thread = 0; thread < nthreads; thread++){
						jpximage[thread] = ipxoi1.build();
					}
					jpximagedata = jpximage[0].d;
				}
				catch(IllegalArgumentException jpxe){
					// AOI can't be built as an image; use a region
					cs = ipxoi1.cs;
					jpximregion = ipxoi1.buildrgn();
					jpximagedata = jpximregion.image.d;
					nthreads = 1;
				}
				srcslices = 1;
			}
			else {
				cs = ipaois.cs;
				for(int thread = 0; thread < nthreads; thread++){
					jpximage[thread] = new Jpximage();
					jpximage3[thread] = ipaois.build3();
				}
				// A sequence AOI is processed once per slice; a single AOI runs the loop once.
				srcslices = jpximage3[0].wind.zdim();
				jpximagedata = jpximage3[0].d;
			}
			for(slice = 0; slice < srcslices; slice++){
				// jpximage3[0] is set only on the sequence path, so this redefines each thread's
				// image as the current slice before the operation runs.
				if(jpximage3[0] != null){
					// built jpximages are for a single slice
					// from the seq aoi jpximage3[]
					for(int k = 0; k < nthreads; k++){
						jpximage[k].pximage_def2from3(jpximage3[k],
							0,
							2,
							// from specific slice
							slice,
							0);
					}
					if(abort != null){
						// Progress is reported as the 1-based slice number, with the total passed
						// negated.
						abort.abortfunc(slice + 1, -srcslices);
					}
				}
				applyPixelOp(abort, jpximage, jpximregion,
					parms, jpximagedata, cs, nthreads);
			}
		}
		catch(JpxerrnoException jpxe){ErrLog.post(this, jpxe);}
		finally {
		// clean up referenced images
			if(jpximage != null){
				Jpximage.destruct(jpximage);
			}
			if(jpximage3 != null){
				Jpximage3.destruct(jpximage3);
			}
			if(jpximregion != null){
				jpximregion.destruct();
			}
		}
	} //run1()

	private void applyPixelOp(
		Jpxabort jpxabort,		// in
		Jpximage jpximage[],	// in and out
		Jpximregion jpximrgn,	// in and out
		ImagePixelSetParms parms,	// in
		Jpximagedata jpximagedata,	// in
		ColorSpace cs,			// in
		int nthreads)
	throws JpxerrnoException
	{
		// An empty window (zero width or height) is reported and nothing is applied.
		if(jpximage != null && jpximage[0] != null){
			if(jpximage[0].wind.xdim() == 0
			|| jpximage[0].wind.ydim() == 0){
				ErrLog.postError(this, mesgAOISmall);
				return;
			}
		}
		// operation code, plus flags for region and real-valued data
		switch(parms.op
		| (jpximrgn != null ? 65536 : 0)
		| (jpximagedata.isReal() ? 131072 : 0)){
		case 196608:
			parms.pv.colorspace = cs;
			Jpxipl.pxirpf_pixset3(jpxabort, jpximrgn,
				parms.pv.getDblValue());
			break;
		case 65536:
			parms.pv.colorspace = cs;
			Jpxipl.pxirp8_pixset3(jpxabort, jpximrgn,
				parms.pv.getIntValue());
			break;
		case 131072:
			parms.pv.colorspace = cs;
			if(nthreads > 1){
				Jpxipl.pxipft_pixset3(nthreads, jpxabort, jpximage,
					parms.pv.getDblValue());
			} else {
				Jpxipl.pxipf_pixset3(jpxabort, jpximage[0],
					parms.pv.getDblValue());
			}
			break;
		case 0:
			parms.pv.colorspace = cs;
			if(nthreads > 1){
				Jpxipl.pxip8t_pixset3(nthreads, jpxabort, jpximage,
					parms.pv.getIntValue());
			} else {
				Jpxipl.pxip8_pixset3(jpxabort, jpximage[0],
					parms.pv.getIntValue());
			}
			break;
		case 98:
			Jpxipl.pxip8_blend(jpxabort, jpximage[0], jpximage[0], 1);
			break;
		}
	} // applyPixelOp();

// build a preview image with the operation applied to a copy of the AOI
	@Override
	public Object[] isSubstitute(Jpximage jpximage)
	{
		// No preview is made when preview is off, when the restricted modes block sequence AOIs,
		// or when there is no single AOI.
		if(parms.previewmode == 0){
			return null;
		}
		if(ipxoi1 == null && (XxapIpr.isDemoMode(true)
			|| XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))){
			return null;
		}
		int nthreads = 1;
		Jpximage jpximage_pre = null, jpximage_unset = null, jpximage_sub = null;
		Jpximregion jpximrgn = null;
		JpixelMem jpxMem = null;
		try {
			if(on_preview != null){
				on_preview.flashLabel(MuiStyle.warnhighlightColor);
			}
			ImageXOI1 aoi;
			if(ipxoi1 != null){
				aoi = (ImageXOI1)ipxoi1.clone();
			}
			else {
				return null;
			}
			aoi.cs = new ColorSpace(aoi.cs.getHint());
			try {
				jpximage_sub = aoi.build();
			}
			catch(IllegalArgumentException jpxe){
				jpximrgn = aoi.buildrgn();
				jpximage_sub = jpximrgn.image;
			}
// copy of the current displayed region
			jpximage_pre = new Jpximage();
			// The buffer holds width × height × pixies elements of the sub-image's pixel type,
			// e.g. 100×50 with 3 pixies gives 15000.
			jpxMem = new JpixelMem(jpximage_sub.d.pixietype,
				jpximage_sub.imdim.xdim() * jpximage_sub.imdim.ydim() * jpximage_sub.d.pixies);
			jpximage_pre.pximage_memory3(jpxMem.getAdrs(),
				jpxMem.getSize(),
				new Jpxy(jpximage_sub.imdim.xdim(), jpximage_sub.imdim.ydim()),
				0,
				jpximage_sub.d.pixietype,
				jpximage_sub.d.i_bitsused,
				jpximage_sub.d.pixies,
				jpximage_sub.d.pixelhint,
				0,
				0.0f,
				0.0f,
				0);

			Jpxywindow viewRect = (Jpxywindow)jpximage_sub.wind.clone();
			// The window is widened to the whole image for the copy, then the copy gets the
			// original view window back.
			jpximage_sub.xwind(null, 115);
			Jpxipl.pxip8_copy(null, jpximage_sub, jpximage_pre);
			jpximage_pre.xwind(viewRect, 115);

// on to work on the substitute
			Jpximage jpxd[] = new Jpximage[] {jpximage_pre};
			// If the colorspace does not select all slices, only one color slice is changed; a
			// slice index of 2 gives mask 1<<2 = 4.
			if(!ipxoi1.cs.isAllSlices()){
				// work on the selected color slice only
				jpximage_unset = new Jpximage();
				jpximage_unset.pximage_colorslice((Jpximage)jpximage_pre.clone(),
				0, 1 << ipxoi1.cs.getSliceIndex(), 0);
				jpxd[0] = jpximage_unset;
			}
			if(jpximrgn != null){
				// The region's image is swapped to the preview copy for the call, then restored so
				// that the region's destruct later frees its own image, not the copy being
				// returned.
				jpximrgn.image = jpxd[0];
				applyPixelOp(null, null, jpximrgn,
					parms, jpxd[0].d, aoi.cs, nthreads);
				// restore the region's original image
				jpximrgn.image = jpximage_sub;
			} else {
				applyPixelOp(null, jpxd, null,
					parms, jpxd[0].d, aoi.cs, nthreads);
			}
			// reset window to that of the displayed image
			jpximage_pre.xwind(
				(Jpxywindow)jpximage.wind.clone(), 115);
			// The returned preview image and its pixel memory pass to the caller; on error they
			// are freed here instead.
			return new Object[] {jpximage_pre, jpxMem};
		} //try
		catch(JpxerrnoException jpxe){
			ErrLog.post(this, jpxe);
			if(jpximage_pre != null){
				jpximage_pre.destruct();
			}
			if(jpxMem != null){
				jpxMem.free();
			}
		}
		finally {
			if(jpximage_sub != null){
				jpximage_sub.destruct();
			}
			if(jpximrgn != null){
				jpximrgn.destruct();
			}
			if(jpximage_unset != null){
				jpximage_unset.destruct();
			}
			if(on_preview != null){
				on_preview.flashLabel(null);
			}
		}
		return null;
	} // isSubstitute
} //class
