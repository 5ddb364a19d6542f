/*
 * Builds a dialog that copies one image area of interest into another and can resize, flip,
 * overlay, retype, slice, recolor, reorder or tile it on the way. The constructor creates one
 * input control per parameter, then calls getMuiInput to copy their values into the shared
 * ImageCopyResizeParms and setMuiDisable to enable only the controls the chosen operation uses,
 * and then lays them out and shows the dialog. run1 builds the source and destination images, plus
 * one header per thread or one pass per plane for a sequence pair, and calls op per image. op
 * dispatches on parms.op to the Jpxipl routines and frees its temporaries. isSubstitute runs op
 * into a fresh buffer for preview, and dispose saves parms for the next dialog.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

class ImageCopyResizeDialog extends ImageModifyDialog implements MuiInputee, Runnable {

	/**
	 * Option lists; getMuiInput writes the number of the selected item into the matching parms
	 * field, except dox_ckey, which no parms field reads.
	 */
	MuiDoxInput dox_interpolate, dox_orient, dox_ckey, dox_align, dox_alignflt;
	/**
	 * Numeric inputs; their constraints keep the slices within 0 to 3 and the replication factors
	 * at 1 or more.
	 */
	MuiNumInput ni_sslice, ni_dslice, ni_xreplic, ni_yreplic;
	/**
	 * Flip choices; op ORs parms.flip with parms.dupLine1 and passes the result to the copyreverse
	 * routines.
	 */
	MuiGOnInput dom_flip;
	/**
	 * on_mirror turns on as 1 and on_dupLine1 as 32768, so the dupLine1 value does not overlap the
	 * flip items 1 and 2 when the two are ORed.
	 */
	MuiOnInput on_mirror,on_dupLine1;

	/**
	 * Posted by op when an operation that needs equal-sized windows gets source and destination
	 * windows of different sizes.
	 */
	Frase mesgSize;

	/**
	 * Coordinate expressions for the Reorder operation (117); op passes them to the tapexp
	 * routines and adds them to each field's history after the run.
	 */
	MuiTextInput txt_xcoordexp, txt_ycoordexp;

	/**
	 * Typed view of super.parms; both fields refer to the same object, so values written here are
	 * what the superclass reads.
	 */
	ImageCopyResizeParms parms;

	public ImageCopyResizeDialog(MuiFrame frame, ImageObj io, ImageVorker iwh,
			ImageCopyResizeParms parms, int op1, String title) {
		// With null parms, the dialog starts from the kept copy, which is the same store that
		// dispose writes to through setKeeper.
		super(frame, io, iwh, op1, title, (parms != null) ? parms : ImageCopyResizeParms
				.getKeeperCopy());
		MoiFrases P = new MoiFrases(this.getClass());

		// messages:
		mesgSize = P.fxyz("Source and destination AOI must be same size.");

		// Note: This cast is done before other params are cast because those
		// other params are in this var!
		this.parms = (ImageCopyResizeParms) super.parms;

		// Live and preview modes survive only when op1 is 50; for any other op1 their flags are
		// zeroed and their checkboxes set to null, and the south panel then receives null in their
		// place.
		if (op1 != 50)
			this.parms.livemode = 0;
		if (op1 != 50)
			on_live = null;

		if (op1 != 50)
			this.parms.previewmode = 0;
		if (op1 != 50)
			on_preview = null;

		/* Source and destination AOIs */
		if (op1 == 115) {
			// op1 115 uses a pair of AOI sequences, so run1 loops over planes; any other op1 uses
			// a single source and destination area pair.
			ipaois2 = new ImageAOISeqPair(iwh.getDefaultAOISeq(),
					iwh.getDefaultAOISeq(), 6);
			box_aoi = new AOIDescriptionBox(ipaois2, "");
		} else {
			ipxoi2 = new ImageXOIPair(iwh.getDefaultAOIPG(),
					iwh.getDefaultAOI(), 2);
			// Clears bits 0x60 in the source AOI options; these are the same bits (96) that run1
			// and isSubstitute test to choose the palette path or to report a missing region.
			ipxoi2.aoi1.aoioptions &= ~0x60;
			box_aoi = new AOIDescriptionBox(ipxoi2, "");
		}

		// A single-item list holding 0; it is enabled only for the overlay operation.
		dox_ckey = new MuiDoxInput(this, new RefIntVar(0), -1,
				true, 0);
		dox_ckey.addItem(P, "Chroma Key: Pixel Value 0", 0, true);
		dox_ckey.fixVar();

		// The item numbers are the values op switches on; for example, choosing "Copy & Resize"
		// stores 114 in parms.op.
		dox_op = new MuiDoxInput(this, new RefIntVar(this.parms.op),
				-1, true, 0);
		dox_op.addItem(P, "Copy", 99, true);
		dox_op.addItem(P, "Copy & Resize", 114, true);
		dox_op.addItem(P, "Copy & Flip", 102, true);
		dox_op.addItem(P, "Copy & Overlay", 111, true);
		dox_op.addItem(P, "Copy & Retype", 67, true);
		// Slice and Recolor are offered only when XXAP.okObscureRD() is true; the same test
		// decides whether the slice inputs are placed in the layout.
		if (XXAP.okObscureRD()) {
			dox_op.addItem(P, "Copy & Slice", 115, true);
			dox_op.addItem(P, "Copy & Recolor", 83, true);
		}
		dox_op.addItem(P, "Copy & Reorder", 117, true);
		dox_op.addItem(P, "Copy & Tile", 116, true);
		dox_op.fixVarActive();

		// op 114 handles all six values; inside op 111 the inner switch interpolates only for 110,
		// 108, 103 and 98.
		dox_interpolate = new MuiDoxInput(this, new RefIntVar(
				this.parms.interpolate), -1, true, 0);
		dox_interpolate.addItem(P, "Nearest Neighbor Interpolation", 110,
				true);
		dox_interpolate.addItem(P, "Bilinear Interpolation", 98, true);
		dox_interpolate.addItem(P, "Pixel Replication", 112, true);
		dox_interpolate.addItem(P, "Pixel Decimation", 80, true);
		dox_interpolate.addItem(P, "Linear Area Interpolation", 108, true);
		dox_interpolate.addItem(P, "Gaussian Area Interpolation", 103, true);
		dox_interpolate.fixVar();

		dox_orient = new MuiDoxInput(this, new RefIntVar(this.parms.orient),
				-1, true, 0);
		dox_orient.addItem(P, "Orient Top => Top", 117, true);
		dox_orient.addItem(P, "Orient Top => Bottom", 100, true);
		dox_orient.addItem(P, "Orient Top => Left Side", 108, true);
		dox_orient.addItem(P, "Orient Top => Right Side", 114, true);
		dox_orient.fixVar();

		// When on, op ORs 128 into the orient value it passes to the replicate and interpolate
		// routines.
		on_mirror = new MuiOnInput(this, new RefIntVar(this.parms.mirror),
				-1, 1, P,
				"Orient w. Mirror Flip", true, true, 0);

		dom_flip = new MuiGOnInput(this, new RefIntVar(this.parms.flip), true,
				0);
		dom_flip.addItem(P, "Flip Left/Right", 1, 1,
				true);
		dom_flip.addItem(P, "Flip Up/Down", 2, 2, true);
		dom_flip.fixVar();

		dox_align = new MuiDoxInput(this, new RefIntVar(this.parms.align),
				-1, true, 0);
		dox_align.addItem(P, "Align MSB", 109, true);
		dox_align.addItem(P, "Align LSB", 108, true);
		dox_align.addItem(P, "Align None", 0, true);
		dox_align.fixVar();

		dox_alignflt = new MuiDoxInput(this, new RefIntVar(this.parms.alignflt),
				-1, true, 0);
		dox_alignflt.addItem(P, "Float Values Scaled", 115, true);
		dox_alignflt.addItem(P, "Float Values Unscaled", 0, true);
		dox_alignflt.fixVar();

		ni_sslice = new MuiNumInput(this, P, "Src Pixie Slice", null,
				new RefIntVar(this.parms.sslice), new MoiConstraintLong(0, 3),
				new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
				4259840);

		ni_dslice = new MuiNumInput(this, P, "Dst Pixie Slice", null,
				new RefIntVar(this.parms.dslice), new MoiConstraintLong(0, 3),
				new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
				4259840);

		txt_xcoordexp = new MuiTextInput(this, P,
				"X Coordinate f(X,Y)", new RefStringVar(this.parms.xcoordexp),
				MuiStyle.strWidth * 2 / 3, true, 8);

		txt_ycoordexp = new MuiTextInput(this, P,
				"Y Coordinate f(X,Y)", new RefStringVar(this.parms.ycoordexp),
				MuiStyle.strWidth * 2 / 3, true, 8);

		// The on value 32768 is carried into parms.dupLine1 as is and then ORed into the flip
		// argument.
		on_dupLine1 = new MuiOnInput(this, new RefIntVar(
				this.parms.dupLine1), -1,
				32768, P, "Replicate Src Top Line Throughout",
				true, true, 0);

		// For Pixel Decimation op negates these factors; a factor of 3 becomes -3.
		ni_xreplic = new MuiNumInput(this, P, "X Factor", null,
				new RefIntVar(this.parms.xreplic), new MoiConstraintLong(1, 0x7fffffff),
				new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth / 2,
				4259840);

		ni_yreplic = new MuiNumInput(this, P, "Y Factor", null,
				new RefIntVar(this.parms.yreplic), new MoiConstraintLong(1, 0x7fffffff),
				new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth / 2,
				4259840);

		// Reads the freshly built controls into parms first, because setMuiDisable decides which
		// controls to enable from parms.
		getMuiInput();

		/* Enable the Mui that apply to the selected copy operation */
		setMuiDisable();

		/* Parameter panel */
		MuiBoxN pan_mms = new MuiBoxN(P, "Parameters", new GridBagLayout());
		AwtX.gridBagAdd(pan_mms, 0, -1, 2, 5,
				GridBagConstraints.WEST, dox_interpolate);
		AwtX.gridBagAdd(pan_mms, 2, -1, 2, 4,
				GridBagConstraints.WEST, dox_orient);
		AwtX.gridBagAdd(pan_mms, 2, -1, 2, 1,
				GridBagConstraints.WEST, on_mirror);
		AwtX.gridBagAdd(pan_mms, 4, -1, 2, 2,
				GridBagConstraints.WEST, dom_flip);
		AwtX.gridBagAdd(pan_mms, 0, -1, 2, 3,
				GridBagConstraints.WEST, dox_align, MuiStyle
						.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_mms, 2, -1, 2, 2,
				GridBagConstraints.WEST, dox_alignflt);
		AwtX.gridBagAdd(pan_mms, 4, -1, 2, 1,
				GridBagConstraints.WEST, dox_ckey, MuiStyle
						.getScaledVerticalInsets(50));
		// The slice inputs exist in every case but are placed in the panel only under this test.
		if (XXAP.okObscureRD()) {
			AwtX.gridBagAdd(pan_mms, 0, -1, 2, 4,
					GridBagConstraints.WEST, ni_sslice);
			AwtX.gridBagAdd(pan_mms, 0, -1, 3, 4,
					GridBagConstraints.WEST, ni_dslice);
		}
		AwtX.gridBagAdd(pan_mms, 0, -1, 1, 1,
				GridBagConstraints.WEST, ni_xreplic, MuiStyle
						.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_mms, 0, -1, 1, 1,
				GridBagConstraints.WEST, ni_yreplic);
		AwtX.gridBagAdd(pan_mms, 1, -1, 1, 1,
				GridBagConstraints.WEST, new Label(""), MuiStyle
						.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_mms, 1, -1, 1, 1,
				GridBagConstraints.WEST, new Label(""));
		AwtX.gridBagAdd(pan_mms, 2, -1, 3, 1,
				GridBagConstraints.EAST, txt_xcoordexp, MuiStyle
						.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_mms, 2, -1, 3, 1,
				GridBagConstraints.EAST, txt_ycoordexp);
		/* Layout */
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.WEST, new MuiBox1(P, "Operations", dox_op));
		swingAdd(BorderLayout.CENTER, new MuiBorderPanel(null, null, pan_mms,
				null, box_aoi));
		// on_live and on_preview may be null here (op1 other than 50), and so may abort.
		swingAdd(BorderLayout.SOUTH, new MuiFlowPanel(on_live, on_preview, lst_threadN,
				btn_std,
				(abort == null) ? null : abort.getComponent()));
		pack();
		setDefaultLocation();
		this.setVisible(true);

		// Only the single-pair case has an ipxoi2 whose source image object is passed to
		// setVatcher1.
		if (ipxoi2 != null)
			super.setVatcher1(ipxoi2.aoi1.io);
	}

	@Override
	public void dispose() {
		// Saving to both the image context and the keeper lets the next dialog opened with null
		// parms start from the values set here.
		imagevorker.setImageContextParms(parms);
		ImageCopyResizeParms.setKeeper(parms);
		super.dispose();
	}

	@Override
	void getMuiInput() {
		// Each value is copied out of its control's variable; the superclass is called last to
		// read its own inputs.
		parms.op = dox_op.getTheVar().get();
		parms.interpolate = dox_interpolate.getTheVar().get();
		parms.orient = dox_orient.getTheVar().get();
		parms.align = dox_align.getTheVar().get();
		parms.alignflt = dox_alignflt.getTheVar().get();
		parms.flip = dom_flip.getTheVar().get();
		parms.mirror = on_mirror.getTheVar().get();
		parms.dupLine1= on_dupLine1.getTheVar().get();
		parms.sslice = ((RefInt) ni_sslice.getTheVar()).get();
		parms.dslice = ((RefInt) ni_dslice.getTheVar()).get();
		parms.xreplic = ((RefInt) ni_xreplic.getTheVar()).get();
		parms.yreplic = ((RefInt) ni_yreplic.getTheVar()).get();
		parms.xcoordexp = ((RefString) txt_xcoordexp.getTheVar()).get();
		parms.ycoordexp = ((RefString) txt_ycoordexp.getTheVar()).get();
		super.getMuiInput();
	}

	@Override
	void setMuiDisable() {
		// The image data type decides the Retype controls: integer data enables the bit-alignment
		// list and real data enables the float-scaling list.
		Jpximagedata idt = imageobj.getImageData();

		dom_flip.setActive(parms.op == 102, 0);
		// For example, op 114 with interpolate 112 enables orient, mirror and both X/Y factors,
		// while op 114 with interpolate 108 enables only the interpolation list.
		on_mirror.setActive(parms.op == 114
				&& (parms.interpolate == 110 || parms.interpolate == 98
						|| parms.interpolate == 112 || parms.interpolate == 80),
				0);
		dox_interpolate.setActive(
				(parms.op == 114 || parms.op == 111)
				, 0);
				
		dox_orient.setActive(parms.op == 114
				&& (parms.interpolate == 110 || parms.interpolate == 98
						|| parms.interpolate == 112 || parms.interpolate == 80),
				0);
		on_dupLine1.setActive(parms.op == 102,
				0);
		dox_ckey.setActive(parms.op == 111,
				0);
		dox_align.setActive(parms.op == 67
				&& idt.isUint(), 0);
		dox_alignflt.setActive(parms.op == 67
				&& idt.isReal(), 0);
		ni_sslice.setActive(parms.op == 115,
				0);
		ni_dslice.setActive(parms.op == 115,
				0);
		ni_xreplic.setActive(
				parms.op == 114
						&& (parms.interpolate == 112 || parms.interpolate == 80),
				0);
		ni_yreplic.setActive(
				parms.op == 114
						&& (parms.interpolate == 112 || parms.interpolate == 80),
				0);
		txt_ycoordexp.setActive(parms.op == 117,
				0);
		txt_xcoordexp.setActive(parms.op == 117,
				0);

		super.setMuiDisable();
	}

	@Override
	public void muiAction(Object source, Object event, Object obj) {
		// Standard-button events 1 and 8 are dropped in demo, lite or limited mode so the
		// superclass never sees them; event 4 opens the AOI picker for a single pair.
		if (source.equals(btn_std)) {
			if (event instanceof Integer) {
				switch (((Integer) event).intValue()) {
				case 1:
				case 8:
					if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
							|| XxapIpr.isLtdMode(true))
						return;
					break;
				case 4:
					if (ipxoi2 != null) {
						// Synchronizing on the dialog guards the check-then-create of dlg_aoi, so
						// one picker is created and later requests only show it again.
						synchronized (this) {
							if (dlg_aoi != null) {
								dlg_aoi.setVisible(true);
								return;
							}
							dlg_aoi = new ImageAOIPickDialog(this, this,
									imagevorker, ipxoi2,
									150995073);
							return;
						}
					}
					// For a sequence pair (ipxoi2 null), event 4 falls through to the superclass.
					break;
				}
			}
		}

		// Passes null in place of obj to the superclass.
		super.muiAction(source, event, null);
	}

	@Override
	protected void run1() {
		// Same mode gate as muiAction, so the work is skipped in demo, lite or limited mode.
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
				|| XxapIpr.isLtdMode(true))
			return;


		// nt is the thread count derived from the thread-panel code; the per-thread arrays below
		// are sized by it.
		int nt = PickThreadPanel.codeToNThreads(parms.threadN);

		Jpximage src = null, srcs_copy = null, dst = null;
		Jpximage[] srcs = new Jpximage[nt];
		Jpximage[] srcs_copies = new Jpximage[nt];
		Jpximage[] dsts = new Jpximage[nt];
		Jpximregion srcr = null, dstr = null;
		Jpximage3 src3 = null;
		Jpximage3 dst3 = null;
		Jpximage3[] src3s = new Jpximage3[nt];
		Jpximage3[] dst3s = new Jpximage3[nt];
		int neximgs = 0;
		Object[] built = null;
		Jpximage palimg = null;

		try {

			if (ipxoi2 != null) {
				try {
					// src and srcs_copy start as the same build; freeing srcs_copy in finally
					// releases it even after src is replaced by the palette image.
					src = srcs_copy = ipxoi2.build1();
					dst = ipxoi2.build2();
					for (int i = 0; i < nt; ++i) {
						srcs[i] = srcs_copies[i] = ipxoi2.build1();
						dsts[i] = ipxoi2.build2();
					}
					// In the palette case, the source comes from ImageAOI1PG.build with the
					// current palette. The job then runs single threaded on built[0], and
					// unbuild in finally releases it.
					if (IntX.isbit(ipxoi2.aoi1.aoioptions,
							96)
							&& ipxoi2.aoi1 instanceof ImageAOI1PG
							&& ipxoi2.aoi1.io != null) {
						ImageVorker iwh = ipxoi2.aoi1.io.findAVorker(null,
								false);
						palimg = iwh.getCurrentPalette();
						built = ((ImageAOI1PG) ipxoi2.aoi1).build(iwh,
								palimg);
						src = (Jpximage) built[0];
						// The per-thread source headers built above stay in srcs_copies so finally
						// can free them; with nt set to 1, op uses only srcs[0].
						srcs = new Jpximage[nt];
						srcs[0] = (Jpximage) built[0];
						nt = 1;
					}
				} catch (IllegalArgumentException iae) {
					if (IntX.isbit(ipxoi2.aoi1.aoioptions,
							96)) {
						ErrLog.postNoROI(this);
						return;
					}
					srcr = ipxoi2.build1r();
					dstr = ipxoi2.build2r();
					nt = 1;
				}
				// A single pair always runs op exactly once.
				++neximgs;
			} else if (ipaois2 != null) {
				src3 = ipaois2.build1of2();
				dst3 = ipaois2.build2of2();
				src = srcs_copy = new Jpximage();
				dst = new Jpximage();
				for (int i = 0; i < nt; ++i) {
					src3s[i] = ipaois2.build1of2();
					dst3s[i] = ipaois2.build2of2();
					srcs[i] = srcs_copies[i] = new Jpximage();
					dsts[i] = new Jpximage();
				}
				// Planes processed = the smaller z dimension; a 10-plane source and a 4-plane
				// destination give 4 passes.
				neximgs = Math.min(src3.wind.zdim(), dst3.wind.zdim());
			}

			for (int i = 0; i < neximgs; ++i) {
				if (src3 != null) {
					// Each pass re-points the 2-D headers, main and per-thread, at plane i of the
					// 3-D images, then restores src to the source header.
					srcs_copy.pximage_def2from3(src3, 0, 2, i, 0);
					dst.pximage_def2from3(dst3, 0, 2, i, 0);
					for (int j = 0; j < nt; ++j) {
						srcs[j].pximage_def2from3(src3s[j], 0, 2, i, 0);
						dsts[j].pximage_def2from3(dst3s[j], 0, 2, i, 0);
					}
					src = srcs_copy;

					// progress: image i+1 of neximgs
					if (abort != null)
						abort.abortfunc(i + 1, -neximgs);
				}

				// With a region fallback, src or dst is null and op takes its region branch.
				op(abort, src, srcs, dst, dsts, srcr, dstr, parms, nt);
			}
		} catch (JpxerrnoException jex) {
			ErrLog.post(this, jex);
		} finally {
			if (srcs_copies != null)
				Jpximage.destruct(srcs_copies);
			if (dsts != null)
				Jpximage.destruct(dsts);
			if (src3s != null)
				Jpximage3.destruct(src3s);
			if (dst3s != null)
				Jpximage3.destruct(dst3s);
			if (srcs_copy != null)
				srcs_copy.destruct();
			if (dst != null)
				dst.destruct();
			if (srcr != null)
				srcr.destruct();
			if (dstr != null)
				dstr.destruct();
			if (src3 != null)
				src3.destruct();
			if (dst3 != null)
				dst3.destruct();
			if (palimg != null)
				palimg.destruct();
			// The palette-built source is handed back through the source AOI's unbuild rather than
			// destructed directly.
			if (built != null) {
				if (ipxoi2.aoi1 != null)
					((ImageAOI1PG) ipxoi2.aoi1).unbuild(built);
			}
		}
	}

	private void op(Jpxabort abortfunc, Jpximage src, Jpximage[] srcs,
			Jpximage dst, Jpximage[] dsts, Jpximregion srcr, Jpximregion dstr,
			ImageCopyResizeParms parms, int nt) throws JpxerrnoException {
		JpixelMem tmp_mem = null;
		JpixelMem tmp2_mem = null;
		JpixelMem tmp3_mem = null;
		Jpximage tmp_img = null;
		Jpximage tmp2_img = null;
		Jpximage tmp3_img = null;
		// tmp_imgs gets one slot per thread; only ops 114, 116 and 117 fill it.
		Jpximage[] tmp_imgs = new Jpximage[nt];

		// check
		if (src != null && dst != null
				&& (src.wind.xdim() == 0 || src.wind.ydim() == 0
						|| dst.wind.xdim() == 0 || dst.wind.ydim() == 0)) {
			ErrLog.postError(this, mesgAOISmall);
			return;
		}

		try {
			switch (parms.op) {
			// Plain copy needs equal window sizes; it uses the threaded routine for nt > 1 and the
			// region copy when the images are null.
			case 99:
				if (src != null && dst != null) {
					if (src.wind.isSameSize(dst.wind) == false) {
						ErrLog.postError(this, mesgSize);
						return;
					} else if (nt > 1)
						Jpxipl.pxip8t_copy(nt, abortfunc, srcs, dsts);
					else
						Jpxipl.pxip8_copy(abortfunc, src, dst);
				} else
					Jpxipl.pxirp8_copy(abortfunc, srcr, dstr);
				break;
			// Retype passes the alignment choices through; it has no region variant, so a region
			// job reports a missing region.
			case 67:
				if (src != null && dst != null) {
					if (src.wind.isSameSize(dst.wind) == false) {
						ErrLog.postError(this, mesgSize);
						return;
					} else if (nt > 1)
						Jpxipl.pxip8t_copyconvert(nt, abortfunc, srcs, dsts,
								parms.align, parms.alignflt, 0, 0);
					else
						Jpxipl.pxip8_copyconvert(abortfunc, src, dst,
								parms.align, parms.alignflt, 0, 0);
				} else
					ErrLog.postNoROI(this);
				break;
			// Recolor runs single-threaded whatever nt is.
			case 83:
				if (src != null && dst != null) {
					if (src.wind.isSameSize(dst.wind) == false) {
						ErrLog.postError(this, mesgSize);
						return;
					} else
						Jpxipl.pxip8_copycolorconvert(abortfunc, src, dst, 0,
								3, 0, 0);
				} else
					ErrLog.postNoROI(this);
				break;
			// For example, Flip Up/Down with top-line replication passes 2 | 32768 = 32770.
			case 102:
				if (src != null && dst != null) {
					if (src.wind.isSameSize(dst.wind) == false) {
						ErrLog.postError(this, mesgSize);
						return;
					} else if (nt > 1)
						Jpxipl.pxip8t_copyreverse(nt, abortfunc, srcs, dsts,
								parms.flip | parms.dupLine1);
					else
						Jpxipl.pxip8_copyreverse(abortfunc, src, dst,
								parms.flip | parms.dupLine1);
				} else
					ErrLog.postNoROI(this);
				break;
			// Overlay builds a mask from the source by taking the pixie maximum into tmp_img and
			// scaling it by IntX.mask(bitsused). It then resizes the source and the mask to the
			// destination size and pair-blends them into dst, reporting progress as steps 1 to 5.
			case 111:
				if (src != null && dst != null) {

					Jpxy sxy_dim = new Jpxy(src.wind.xdim(),
							src.wind.ydim());
					// Buffers hold xdim * ydim * pixies elements; a 640x480 window with 3 pixies
					// needs 921600.
					tmp_mem = new JpixelMem(src.d.pixietype, sxy_dim.x
							* sxy_dim.y * src.d.pixies);

					// tmp image + color mask
					tmp_img = new Jpximage();
					tmp_img.pximage_memory3(tmp_mem.getAdrs(), tmp_mem
							.getSize(), sxy_dim, 0, src.d.pixietype,
							src.d.i_bitsused, src.d.pixies, 0, 0, 0, 0, 0);
					if (abortfunc != null)
						abortfunc.abortfunc(1, -5);

					Jpxipl.pxip8_pixiemax(abortfunc, src, tmp_img);

					if (abortfunc != null)
						abortfunc.abortfunc(2, -5);

					Jpxipl.pxip8_pixscale(abortfunc, tmp_img, tmp_img,
							IntX.mask(src.d.i_bitsused), 1);

					Jpxy dxy_dim = new Jpxy(dst.wind.xdim(),
							dst.wind.ydim());

					// mem
					tmp2_mem = new JpixelMem(src.d.pixietype, dxy_dim.x
							* dxy_dim.y * src.d.pixies);

					tmp3_mem = new JpixelMem(src.d.pixietype, dxy_dim.x
							* dxy_dim.y * src.d.pixies);

					// handlers imgs:
					tmp2_img = new Jpximage();
					tmp3_img = new Jpximage();

					tmp2_img.pximage_memory3(tmp2_mem.getAdrs(), tmp2_mem
							.getSize(), dxy_dim, 0, src.d.pixietype,
							src.d.i_bitsused, src.d.pixies, 0, 0, 0, 0, 0);
					tmp3_img.pximage_memory3(tmp3_mem.getAdrs(), tmp3_mem
							.getSize(), dxy_dim, 0, src.d.pixietype,
							src.d.i_bitsused, src.d.pixies, 0, 0, 0, 0, 0);

					// interpolate source and mask to destination size
					switch (parms.interpolate) {
					case 110:
						if (abortfunc != null)
							abortfunc.abortfunc(3, -5);
						Jpxipl.pxip8_copyinterpnearest(abortfunc, src, tmp2_img,
								0, 0);
						if (abortfunc != null)
							abortfunc.abortfunc(4, -5);
						Jpxipl.pxip8_copyinterpnearest(abortfunc, tmp_img, tmp3_img,
								0, 0);
						break;
					case 108:
					case 103:
						if (abortfunc != null)
							abortfunc.abortfunc(3, -5);

						// The area methods receive the interpolate code itself as their mode, with
						// -1.0 for both scale arguments.
						Jpxipl.pxip8_copyinterpolate(abortfunc, src, tmp2_img,
								-1.0, -1.0, parms.interpolate);
						if (abortfunc != null)
							abortfunc.abortfunc(4, -5);
						Jpxipl.pxip8_copyinterpolate(abortfunc, tmp_img, tmp3_img,
								-1.0, -1.0, parms.interpolate);
						break;

					case 98:
						if (abortfunc != null)
							abortfunc.abortfunc(3, -5);
						Jpxipl
								.pxip8_copyinterpbilinear(abortfunc, src,
										tmp2_img, 0, 0);
						if (abortfunc != null)
							abortfunc.abortfunc(4, -5);
						Jpxipl.pxip8_copyinterpbilinear(abortfunc, tmp_img,
								tmp3_img, 0, 0);
						break;

					default:

						break;

					}

					if (abortfunc != null)
						abortfunc.abortfunc(5, -5);
					Jpxipl.pxip8_pairblend(abortfunc, tmp2_img, tmp3_img, dst,
							dst, 0);

				} else
					ErrLog.postNoROI(this);
				break;
			// Resize first copies the source into a separate buffer and resizes from that copy.
			case 114:
				if (src != null && dst != null) {
					Jpxy sxy_dim = new Jpxy(src.wind.xdim(),
							src.wind.ydim());

					tmp_mem = new JpixelMem(src.d.pixietype, sxy_dim.x
							* sxy_dim.y * src.d.pixies);
					tmp_img = new Jpximage();
					tmp_img.pximage_memory3(tmp_mem.getAdrs(), tmp_mem
							.getSize(), sxy_dim, 0, src.d.pixietype,
							src.d.i_bitsused, src.d.pixies, 0, 0, 0, 0, 0);
					// Every per-thread header maps the same tmp_mem buffer, and pxip8t_copy fills
					// it in parallel.
					for (int i = 0; i < nt; ++i) {
						tmp_imgs[i] = new Jpximage();
						tmp_imgs[i]
								.pximage_memory3(tmp_mem.getAdrs(), tmp_mem.getSize(),
										new Jpxy(src.wind.xdim(), src.wind
												.ydim()), 0, src.d.pixietype,
										src.d.i_bitsused, src.d.pixies, 0,
										0, 0, 0, 0);
					}

					switch (parms.interpolate) {
					// The factor sign selects the mode: positive for replication (112) and
					// negative for decimation (80).
					case 112:
					case 80:
						if (nt > 1) {
							Jpxipl.pxip8t_copy(nt, abortfunc, srcs, tmp_imgs);
							Jpxipl
									.pxip8t_copyreplicate(
											nt,
											abortfunc,
											tmp_imgs,
											dsts,
											(((parms.interpolate == 112) ? 1
													: -1) * parms.xreplic),
											(((parms.interpolate == 112) ? 1
													: -1) * parms.yreplic),
											0,
											(parms.orient | ((parms.mirror != 0) ? 128
													: 0)));
						} else {
							Jpxipl.pxip8_copy(abortfunc, src, tmp_img);
							Jpxipl
									.pxip8_copyreplicate(
											abortfunc,
											tmp_img,
											dst,
											(((parms.interpolate == 112) ? 1
													: -1) * parms.xreplic),
											(((parms.interpolate == 112) ? 1
													: -1) * parms.yreplic),
											0,
											(parms.orient | ((parms.mirror != 0) ? 128
													: 0)));
						}
						break;
					// Area interpolation runs single-threaded and takes no orientation or mirror
					// argument.
					case 108:
					case 103:
						Jpxipl.pxip8_copy(abortfunc, src, tmp_img);
						Jpxipl.pxip8_copyinterpolate(abortfunc, tmp_img, dst, -1.0,
								-1.0, parms.interpolate);
						break;
					case 98:
						if (nt > 1) {
							Jpxipl.pxip8t_copy(nt, abortfunc, srcs, tmp_imgs);
							Jpxipl
									.pxip8t_copyinterpbilinear(
											nt,
											abortfunc,
											tmp_imgs,
											dsts,
											0,
											(parms.orient | ((parms.mirror != 0) ? 128
													: 0)));
						} else {
							Jpxipl.pxip8_copy(abortfunc, src, tmp_img);
							Jpxipl
									.pxip8_copyinterpbilinear(
											abortfunc,
											tmp_img,
											dst,
											0,
											(parms.orient | ((parms.mirror != 0) ? 128
													: 0)));
						}
						break;
					case 110:
						if (nt > 1) {
							Jpxipl.pxip8t_copy(nt, abortfunc, srcs, tmp_imgs);
							Jpxipl
									.pxip8t_copyinterpnearest(
											nt,
											abortfunc,
											tmp_imgs,
											dsts,
											0,
											(parms.orient | ((parms.mirror != 0) ? 128
													: 0)));
						} else {
							Jpxipl.pxip8_copy(abortfunc, src, tmp_img);
							Jpxipl
									.pxip8_copyinterpnearest(
											abortfunc,
											tmp_img,
											dst,
											0,
											(parms.orient | ((parms.mirror != 0) ? 128
													: 0)));
						}
						break;
					default:
						break;
					}
				} else
					ErrLog.postNoROI(this);
				break;
			// Tile uses the same copy-to-temporary step as Resize and then tiles that copy across
			// the destination.
			case 116:
				if (src != null && dst != null) {
					Jpxy sxy_dim = new Jpxy(src.wind.xdim(),
							src.wind.ydim());

					tmp_mem = new JpixelMem(src.d.pixietype, sxy_dim.x
							* sxy_dim.y * src.d.pixies);
					tmp_img = new Jpximage();
					tmp_img.pximage_memory3(tmp_mem.getAdrs(), tmp_mem
							.getSize(), sxy_dim, 0, src.d.pixietype,
							src.d.i_bitsused, src.d.pixies, 0, 0, 0, 0, 0);
					for (int i = 0; i < nt; ++i) {
						tmp_imgs[i] = new Jpximage();
						tmp_imgs[i]
								.pximage_memory3(tmp_mem.getAdrs(), tmp_mem.getSize(),
										new Jpxy(src.wind.xdim(), src.wind
												.ydim()), 0, src.d.pixietype,
										src.d.i_bitsused, src.d.pixies, 0,
										0, 0, 0, 0);
					}
					if (nt > 1) {
						Jpxipl.pxip8t_copy(nt, abortfunc, srcs, tmp_imgs);
						Jpxipl.pxip8t_copytile(nt, abortfunc, tmp_imgs, dsts, 0);
					} else {
						Jpxipl.pxip8_copy(abortfunc, src, tmp_img);
						Jpxipl.pxip8_copytile(abortfunc, tmp_img, dst, 0);
					}
				} else
					ErrLog.postNoROI(this);
				break;
			case 117:
				if (src != null && dst != null) {
					tmp_img = new Jpximage();
					// The buffer is sized from src.imdim (sex times sey), while the header over it
					// uses the window dimensions.
					tmp_mem = new JpixelMem(src.d.pixietype, src.imdim.sex
							* src.imdim.sey * src.d.pixies);
					tmp_img.pximage_memory3(tmp_mem.getAdrs(), tmp_mem
							.getSize(), new Jpxy(src.wind.xdim(), src.wind
									.ydim()), 0, src.d.pixietype,
							src.d.i_bitsused, src.d.pixies, 0, 0, 0, 0, 0);
					for (int i = 0; i < nt; ++i) {
						tmp_imgs[i] = new Jpximage();
						tmp_imgs[i]
								.pximage_memory3(tmp_mem.getAdrs(), tmp_mem.getSize(),
										new Jpxy(src.wind.xdim(), src.wind
												.ydim()), 0, src.d.pixietype,
										src.d.i_bitsused, src.d.pixies, 0,
										0, 0, 0, 0);
					}
					// remap through the coordinate expressions from a work copy of the source
					if (nt > 1) {
						Jpxipl.pxip8t_copy(nt, abortfunc, srcs, tmp_imgs);
						Jpxipl2.pxip8t_tapexp(nt, abortfunc, tmp_imgs, dsts,
								parms.xcoordexp, parms.ycoordexp);
					} else {
						Jpxipl.pxip8_copy(abortfunc, src, tmp_img);
						Jpxipl2.pxip8_tapexp(abortfunc, tmp_img, dst,
								parms.xcoordexp, parms.ycoordexp);
					}
					// History is added only after tapexp returns without throwing.
					txt_xcoordexp.addHistory(parms.xcoordexp);
					txt_ycoordexp.addHistory(parms.ycoordexp);
				} else
					ErrLog.postNoROI(this);
				break;
			// Slice copies slice sslice of the source into slice dslice of the destination and
			// needs equal window sizes.
			case 115:
				if (src != null && dst != null) {
					if (src.wind.isSameSize(dst.wind) == false) {
						ErrLog.postError(this, mesgSize);
						return;
					} else
						Jpxipl.pxip8_copyslice(abortfunc, src, dst, parms.sslice,
								parms.dslice);
				} else
					ErrLog.postNoROI(this);
				break;
			default:
				break;
			}
		} finally {
			// Memory and headers are released on every exit, including the early returns for size
			// mismatches.
			if (tmp_mem != null)
				tmp_mem.free();
			if (tmp2_mem != null)
				tmp2_mem.free();
			if (tmp3_mem != null)
				tmp3_mem.free();
			if (tmp_img != null)
				tmp_img.destruct();
			if (tmp2_img != null)
				tmp2_img.destruct();
			if (tmp3_img != null)
				tmp3_img.destruct();
			if (tmp_imgs != null)
				Jpximage.destruct(tmp_imgs);
		}
	}

	@Override
	public Object[] isSubstitute(Jpximage dimg) {
		// Returning null means no preview substitute; this happens when preview is off, in
		// restricted modes, or for a sequence pair.
		if (parms.previewmode == 0)
			return null;

		if (XxapIpr.isLiteMode(true) || XxapIpr.isDemoMode(true)
				|| XxapIpr.isLtdMode(true))
			return null;

		Jpximage src = null, dst = null, res = null, tmp1 = null, tmp2 = null;
		JpixelMem resm = null;
		Jpximregion srcr = null;
		Jpximregion dstr = null;

		try {
			// The preview label is highlighted while the preview is computed and reset in finally.
			if (on_preview != null)
				on_preview.flashLabel(MuiStyle.warnhighlightColor);

			if (ipxoi2 == null)
				return null;

			// The pair is cloned and given new color-space objects so that building images for
			// preview does not touch the dialog's own pair.
			ImageXOIPair p2 = (ImageXOIPair) ipxoi2.clone();
			// fresh color spaces for the cloned pair
			p2.aoi1.cs = new ColorSpace(p2.aoi1.cs.getHint());
			p2.aoi2.cs = new ColorSpace(p2.aoi2.cs.getHint());

			try {
				src = p2.build1();
				dst = p2.build2();
			} catch (IllegalArgumentException iae) {
				if (IntX.isbit(p2.aoi1.aoioptions, 96)) {
					ErrLog.postNoROI(this);
					return null;
				}
				// In the region fallback, the images inside the regions stand in for src and dst.
				srcr = p2.build1r();
				dstr = p2.build2r();
				src = srcr.image;
				dst = dstr.image;
			}

			// our image
			res = new Jpximage();
			// our memory for image:
			resm = new JpixelMem(dst.d.pixietype, dst.imdim.xdim()
					* dst.imdim.ydim() * dst.d.pixies);
			res.pximage_memory3(resm.getAdrs(), resm.getSize(), new Jpxy(
					dst.imdim.xdim(), dst.imdim.ydim()), 0, dst.d.pixietype,
					dst.d.i_bitsused, dst.d.pixies, dst.d.pixelhint, 0,
					0, 0, 0);

			// The destination's window is saved and reset before dst is copied into res, and the
			// saved window is then given to res, so op writes into res where the destination
			// window lies.
			Jpxywindow vw = (Jpxywindow) dst.wind.clone();
			dst.xwind(null, 115);
			Jpxipl.pxip8_copy(null, dst, res);
			res.xwind(vw, 115);

			Jpximage src_a = src, dst_a = res;

			// When only one color slice is chosen, a slice view with mask 1 << index is used; for
			// example, index 2 gives mask 4.
			if (ipxoi2.aoi1.cs.isAllSlices() == false) {
				tmp1 = new Jpximage();
				tmp1.pximage_colorslice((Jpximage) src.clone(), 0,
						1 << ipxoi2.aoi1.cs.getSliceIndex(), 0);
				src_a = tmp1;
			}

			if (ipxoi2.aoi2.cs.isAllSlices() == false) {
				tmp2 = new Jpximage();
				tmp2.pximage_colorslice((Jpximage) res.clone(), 0,
						1 << ipxoi2.aoi2.cs.getSliceIndex(), 0);
				dst_a = tmp2;
			}

			if (srcr != null) {
				srcr.image = src_a;
				dstr.image = dst_a;
				// Preview always runs op with one thread and no progress callback; dstr.image is
				// set back to dst once op returns.
				op(null, null, null, null, null, srcr, dstr, parms, 1);
				dstr.image = dst;
			} else {
				op(null, src_a, null, dst_a, null, null, null, parms, 1);
			}

			// Before returning, res takes the window of the displayed image dimg.
			res.xwind((Jpxywindow) dimg.wind.clone(), 115);

			// On success res and resm are returned unfreed; on a library error both are freed and
			// null is returned.
			return new Object[] { res, resm };
		} catch (JpxerrnoException jex) {
			ErrLog.post(this, jex);
			if (res != null)
				res.destruct();
			if (resm != null)
				resm.free();
			return null;
		} finally {
			if (src != null)
				src.destruct();
			if (dst != null)
				dst.destruct();
			if (srcr != null)
				srcr.destruct();
			if (dstr != null)
				dstr.destruct();
			if (tmp1 != null)
				tmp1.destruct();
			if (tmp2 != null)
				tmp2.destruct();

			if (on_preview != null)
				on_preview.flashLabel(null);
		}
	}

}
