/*
 * Dialog that bins blocks of pixels in an image area. The user picks the bin width and height,
 * whether a bin holds the average or the sum, and whether the result fills each bin or becomes a
 * single pixel per bin. getMuiInput and setMuiInput move values between the widgets and
 * ImageBinningParms. run1 builds source and target images for a single AOI, an AOI sequence or an
 * image pair, then calls op for each frame, optionally across several threads. isSubstitute builds
 * a preview copy using the same op.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/*
 * Imaging Dialog for ImageBinning
 */
class ImageBinningDialog extends ImageModifyDialog
		implements MuiInputee, Runnable {

	/**
	 * This is the same object the superclass holds, so edits made here are what dispose stores
	 * back as the keeper.
	 */
	ImageBinningParms parms;
	MuiNumInput ni_binx;
	MuiNumInput ni_biny;
	MuiDoxInput dox_binave;

	public ImageBinningDialog(MuiFrame frame, ImageObj imgo,
			ImageVorker imagevorker, ImageBinningParms parms0,
			int histdisFlags,
			String title) {
		// With no parms given, the dialog edits a copy of the saved keeper, so the keeper itself
		// changes only at dispose.
		super(frame, imgo, imagevorker, histdisFlags, title,
			parms0 != null ? parms0 : ImageBinningParms.getKeeperCopy());
		parms = (ImageBinningParms) super.parms;

		/*
		 * Live mode only for image pairs, preview only for a single AOI.
		 */
		if (histdisFlags != '2') {
			parms.livemode = 0;
			on_live = null;
		}
		if (histdisFlags != '1') {
			parms.previewmode = 0;
			on_preview = null;
		}

		MoiFrases mfrases = new MoiFrases(this.getClass());

		/*
		 * Target Image.
		 */
		if (histdisFlags == 's') {
			this.ipaois = imagevorker.getDefaultAOISeq();
			this.box_aoi = new AOIDescriptionBox(ipaois, "");
		} else if (histdisFlags == '1') {
			this.ipaoi1 = imagevorker.getDefaultAOI();
			this.box_aoi = new AOIDescriptionBox(ipaoi1, "");
		} else if (histdisFlags == '2') {
			this.ipxoi2 = new ImageXOIPair(
				imagevorker.getDefaultAOI(),
				imagevorker.getDefaultAOI(),
				2);
			this.box_aoi = new AOIDescriptionBox(ipxoi2, "");
		}

		/*
		 * Operation.
		 */
		dox_op = new MuiDoxInput(this, new RefIntVar(parms.op), -1, true,
			0);
		dox_op.addItem(mfrases, "Bin Pixel Values to Bin",
			109, true);
		dox_op.addItem(mfrases, "Bin Pixel Values to Single Pixel",
			49, true);
		dox_op.fixVarActive();

		/*
		 * Parameters.
		 */
		this.ni_binx = new MuiNumInput(this, mfrases, "Bin Size, X",
			null,
			new RefIntVar(parms.binx),
			new MoiConstraintLong(1, Integer.MAX_VALUE),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth, 4259840);

		this.ni_biny = new MuiNumInput(this, mfrases, "Bin Size, Y",
			null,
			new RefIntVar(parms.biny),
			new MoiConstraintLong(1, Integer.MAX_VALUE),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth, 4259840);

		// binave, 0 or 2, is OR-ed into the quantize mode in op; for example, op 49 with the sum
		// option gives 1 | 2 = 3.
		dox_binave = new MuiDoxInput(this,
			new RefIntVar(parms.binave),
			-1,
			true,
			0);
		dox_binave.addItem(mfrases, "Bin with Average of Pixels",
			0,
			true);
		dox_binave.addItem(mfrases, "Bin with Sum of Pixels",
			2,
			true);
		dox_binave.fixVar();

		// Copies the widgets' starting values into parms before the dialog is laid out and shown.
		getMuiInput(); //__for the initial value.
		setMuiDisable();

		/*
		 * Layout.
		 */
		MuiBoxN parmsPanel = new MuiBoxN(mfrases, "Parameters",
			new GridBagLayout());
		AwtX.gridBagAdd(parmsPanel, 1, -1, 1, 1,
			GridBagConstraints.EAST, ni_binx);
		AwtX.gridBagAdd(parmsPanel, 1, -1, 1, 1,
			GridBagConstraints.EAST, ni_biny);
		AwtX.gridBagAdd(parmsPanel, 0, -1, 1, 2,
			GridBagConstraints.WEST, dox_binave);


		this.swingSetLayout(new BorderLayout());
		this.swingAdd("West",
			new MuiBox1(mfrases, "Operations", dox_op));
		this.swingAdd("Center",
			new MuiBorderPanel(null,
				null,
				parmsPanel, 
				null,
				box_aoi));
		this.swingAdd("South",
			new MuiFlowPanel(on_live,
				on_preview,
				lst_threadN,
				btn_std,
				abort != null ? abort.getComponent() : null));

		this.pack();
		this.setDefaultLocation();
		this.setVisible(true);

		// Only image pairs register the first AOI's image with setVatcher1.
		if (ipxoi2 != null) {
			super.setVatcher1(ipxoi2.aoi1.io);
		}
	}

	@Override
	public void dispose() {
		// Saves the edited parms both to the image context and as the keeper, so the next dialog
		// opened without parms starts from them.
		imagevorker.setImageContextParms(parms);
		ImageBinningParms.setKeeper(parms);
		super.dispose();
	}

	@Override
	void setMuiInput() {
		// Pushes parms into the widgets. getMuiInput does the reverse, and both finish with the
		// superclass's shared fields.
		dox_op.updateVar(parms.op);
		dox_binave.updateVar(parms.binave);
		ni_binx.updateVar(parms.binx);
		ni_biny.updateVar(parms.biny);
		super.setMuiInput();
	}

	@Override
	void getMuiInput() {
		parms.op = dox_op.getTheVar().get();
		parms.binave = dox_binave.getTheVar().get();
		parms.binx = ((RefInt) ni_binx.getTheVar()).get();
		parms.biny = ((RefInt) ni_biny.getTheVar()).get();
		super.getMuiInput();
	}
	@Override
	void setMuiDisable() {
		super.setMuiDisable();
	}


	@Override
	public void muiAction(Object source, Object action, Object obj) {
		// In demo, lite or limited mode, btn_std actions 1 and 8 are dropped here. Every other
		// action reaches the superclass, always with obj as null.
		if (source.equals(btn_std)) {
			if (action instanceof Integer) {
				Integer actionc = (Integer) action;
				/*
				 * Excluded from the demo, lite and limited modes.
				 */
				if (((XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
						|| (XxapIpr.isLtdMode(true))))) {
					switch(actionc.intValue()) {
					case 1:
					case 8:
						return;
					}
				}
			}
		}
		super.muiAction(source, action, null);
	}

	/*
	 * Invokement
	 */
	@Override
	protected void run1() {
		/*
		 * Excluded from the demo, lite and limited modes.
		 */
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
				|| (XxapIpr.isLtdMode(true))) {
			return;
		}
		// Each thread gets its own from and into image; the threaded native call is used only when
		// more than one thread is picked.
		int nThreads = PickThreadPanel.codeToNThreads(parms.threadN);

		Jpximage[] from = new Jpximage[nThreads];
		Jpximage[] into = new Jpximage[nThreads];
		Jpximage3[] seqfrom = new Jpximage3[nThreads];

		try {
			int lim;

			/*
			 * Load.
			 */
			if (this.ipaoi1 != null) {
				// With one thread, into and from are the same image, so the AOI is binned in
				// place. With several threads, each thread gets a separate target built from the
				// same AOI.
				for (int t = 0; t < nThreads; t++) {
					into[t] = from[t] = ipaoi1.build();
					if (nThreads > 1) {
						into[t] = ipaoi1.build();
					}
				}
				lim = 1;
			} else if (this.ipaois != null) {
				// A sequence gets empty images per thread, which are later pointed at each frame;
				// lim is the sequence depth, so every frame is binned.
				for (int t = 0; t < nThreads; t++) {
					seqfrom[t] = ipaois.build3();
					into[t] = from[t] = new Jpximage();
					if (nThreads > 1) {
						into[t] = new Jpximage();
					}
				}
				lim = seqfrom[0].wind.zdim();
			} else {
				// For a pair, the first image is binned into the second.
				for (int t = 0; t < nThreads; t++) {
					from[t] = ipxoi2.build1();
					into[t] = ipxoi2.build2();
				}
				lim = 1;
			}

			/*
			 * The Seqlen Loop.
			 */
			for (int z = 0; z < lim; z++) {
				if (seqfrom[0] != null) {
					for (int t = 0; t < nThreads; t++) {
						// Points from, and into as well when threaded, at frame z of the thread's
						// sequence before binning it.
						from[t].pximage_def2from3(seqfrom[t], 0, 2, z, 0);
						if (nThreads > 1) {
							into[t].pximage_def2from3(seqfrom[t], 0, 2, z, 0);
						}
					}
					if (abort != null) {
						// Reports progress as frame z + 1 with lim negated; for 10 frames, frame 0
						// reports 1 and -10.
						abort.abortfunc(z + 1, -lim);
					}
				}

				this.op(abort, from, into, parms, nThreads);
			}
		} catch (JpxerrnoException ex) {
			ErrLog.post(this, ex);
		} finally {
			if (from != null) {
				Jpximage.destruct(from);
			}
			if (into != null) {
				Jpximage.destruct(into);
			}
			if (seqfrom != null) {
				Jpximage3.destruct(seqfrom);
			}
		}
	}

	private void op(
			Jpxabort abort,
			Jpximage[] from,
			Jpximage[] into,
			ImageBinningParms parms,
			int nThreads /* >= 1 */)
			throws JpxerrnoException {

		/*
		 * Size Fail-Check.
		 */
		if (from[0] != null 
				&& (from[0].wind.xdim() == 0
					|| from[0].wind.ydim() == 0
					|| into[0].wind.xdim() == 0
					|| into[0].wind.ydim() == 0)) {
			ErrLog.postError(this, mesgAOISmall);
			return;
		}

		/*
		 * op.
		 */
		switch (parms.op) {
		case 49:
			// The threaded call receives the whole arrays; the single-thread call uses only
			// element 0.
			if (nThreads > 1) {
				Jpxipl.pxip8t_spatialquantize(nThreads, abort,
					from, into,
					parms.binx, parms.biny,
					1 | parms.binave);
			} else {
				Jpxipl.pxip8_spatialquantize(abort,
					from[0], into[0],
					parms.binx, parms.biny,
					1 | parms.binave);
			}
			break;

		case 109:
			if (nThreads > 1) {
				Jpxipl.pxip8t_spatialquantize(nThreads, abort,
					from, into,
					parms.binx, parms.biny,
					0 | parms.binave);
			} else {
				Jpxipl.pxip8_spatialquantize(abort,
					from[0], into[0],
					parms.binx, parms.biny,
					0 | parms.binave);
			}
			break;
		}
	}

	@Override
	public Object[] isSubstitute(Jpximage vsrc) {
		// Builds a preview only when preview mode is on, which the constructor allows only for a
		// single AOI.
		if (parms.previewmode == 0) { 
			return (null);
		}

		/*
		 * Excluded from the demo, lite and limited modes.
		 */
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
				|| (XxapIpr.isLtdMode(true))) {
			return (null);
		}

		Jpximage srcAll = null;
		Jpximage dstAll = null;
		Jpximage srcAll2 = null;
		Object[] ret = null;
		JpixelMem memDst = null;

		try {
			if (on_preview != null) {
				on_preview.flashLabel(MuiStyle.warnhighlightColor);
			}

			// Other AOI kinds get no preview.
			if (ipaoi1 == null) {
				return (null);
			}

			/*
			 * Clip.
			 */
			ImageAOI1 aoi = (ImageAOI1) ipaoi1.clone();
			aoi.cs = new ColorSpace(aoi.cs.getHint());
			srcAll = aoi.build();

			/*
			 * Alloc Dst.
			 */
			dstAll = new Jpximage();
			// Allocates one element per pixel component; for example, 640 by 480 with 3 pixies
			// gives 921600 elements of the source's pixietype.
			memDst = new JpixelMem(srcAll.d.pixietype,
				srcAll.imdim.xdim() * srcAll.imdim.ydim() * srcAll.d.pixies);
			dstAll.pximage_memory3(
				memDst.getAdrs(),
				memDst.getSize(),
				new Jpxy(srcAll.imdim.xdim(), srcAll.imdim.ydim()),
				0,
				srcAll.d.pixietype,
				srcAll.d.i_bitsused,
					srcAll.d.pixies,
					srcAll.d.pixelhint,
				0,
				0.0F, 0.0F,
				0);
			/*
			 * Copy the whole image, then restore its window.
			 */
			Jpxywindow windSrcAll = (Jpxywindow) srcAll.wind.clone();
			// Clearing the source window copies the full image; putting the saved window on the
			// copy then limits op to the AOI area.
			srcAll.xwind(null, 115);
			Jpxipl.pxip8_copy(null, srcAll, dstAll);
			dstAll.xwind(windSrcAll, 115);

			/*
			 * Op.
			 */
			Jpximage[] src = new Jpximage[] { dstAll };

			// When only one color slice is selected, a view that selects just that slice's bit is
			// binned, and the other slices of the copy are left as copied.
			if (!ipaoi1.cs.isAllSlices()) {
				srcAll2 = new Jpximage();
				srcAll2.pximage_colorslice((Jpximage) dstAll.clone(),
					0, 1 << ipaoi1.cs.getSliceIndex(), 0);
				src[0] = srcAll2;
			}

			// Bins the copy in place, on one thread and with no abort.
			this.op(null, src, src, parms, 1);

			/*
			 * Return.
			 *	After the op, give the dst the window of the viewed source.
			 */
			dstAll.xwind((Jpxywindow) vsrc.wind.clone(), 115);

			// The caller receives dstAll and memDst and must release both; they are freed here
			// only on the error path.
			ret = new Object[] { dstAll,
					memDst
				};
			return (ret);
		} catch (JpxerrnoException ex) {
			ErrLog.post(this, ex);
			if (dstAll != null) {
				dstAll.destruct();
			}
			if (memDst != null) {
				memDst.free();
			}
			return (null);
		} finally {
			// srcAll and the slice view are destroyed on every path, while dstAll is kept on
			// success.
			if (srcAll != null) {
				srcAll.destruct();
			}
			if (srcAll2 != null) {
				srcAll2.destruct();
			}
			if (on_preview != null) {
				on_preview.flashLabel(null);
			}
		}
	}

}
