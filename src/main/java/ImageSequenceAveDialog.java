/*
 * Dialog that runs a per-pixel operation across an image sequence into one destination image:
 * average, integrate with a divisor, pixel mean, standard deviation or variance, plus three
 * time/frequency analyses on customized installs. setMuiDisable enables the divisor and scale
 * inputs only for the operations that use them. Both run1 and the preview path isSubstitute call
 * op, which checks window sizes and dispatches on parms.op to a Jpxipl routine. On dispose parms
 * become the static keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class ImageSequenceAveDialog extends ImageModifyDialog implements MuiInputee, Runnable {
	MuiNumInput ni_intdiv;
	MuiNumInput ni_scale;

	/**
	 * Field initializers run after the super constructor returns, so super.parms already holds the
	 * given or keeper-copied parameters here.
	 */
	ImageSequenceAveParms parms = (ImageSequenceAveParms) super.parms;

	public ImageSequenceAveDialog(MuiFrame owner,
			ImageObj target,
			ImageVorker vorker,
			ImageSequenceAveParms parms,
			int unique,
			String title) {

		super(owner, target, vorker,
				unique, title, (parms != null ? parms : ImageSequenceAveParms.getKeeperCopy()));

		// Only unique 83 keeps live and preview; any other value zeroes both modes and drops their
		// buttons.
		if (unique != 83) {
			this.parms.livemode = 0;
			on_live = null;
		}
		if (unique != 83) {
			this.parms.previewmode = 0;
			on_preview = null;
		}

		MoiFrases mf = new MoiFrases(this.getClass());

		ipaois1 = new ImageAOISeq1Pair(vorker.getDefaultAOISeq(),
				vorker.getDefaultAOI(),
				3);
		box_aoi = new AOIDescriptionBox(ipaois1, "");

		dox_op = new MuiDoxInput(this, new RefIntVar(this.parms.op), -1, true, 0);
		dox_op.addItem(mf, "Average Sequence", 97, true);
		dox_op.addItem(mf, "Integrate Sequence", 105, true);
		dox_op.addItem(mf, "Pixel Mean of Sequence", 109, true);
		dox_op.addItem(mf, "Pixel Std. Dev. of Sequence", 115, true);
		dox_op.addItem(mf, "Pixel Variance of Sequence", 118, true);

		//Following operations valid only for a customized install
		if (XXAP.okCustomized("customer@site.example")) {
			dox_op.addItem(mf, "Time/Freq Analysis, Freq. of Max Magnitude", 11, true);
			dox_op.addItem(mf, "Time/Freq Analysis, Centroid of Freq. Magnitude", 5, true);
			dox_op.addItem(mf, "Time/Freq Analysis, Log Magnitude of Src", 86, true);
		}
		dox_op.fixVarActive();

		ni_intdiv = new MuiNumInput(this,
				mf, "Divisor", null,
				new RefIntVar(this.parms.integratedivisor),
				new MoiConstraintLong(1, Integer.MAX_VALUE),
				new MoiStrLong(10),
				new MoiIncDecLong(1),
				MuiStyle.intWidth, 4259840);
		ni_scale = new MuiNumInput(this,
				mf, "Scaling Factor", null,
				new RefDblVar(this.parms.scale),
				new MoiConstraintDbl(0.0, Integer.MAX_VALUE),
				new MoiStrDbl(102, 2, MuiStyle.intWidth),
				new MoiIncDecDbl(1.0),
				MuiStyle.intWidth, 4259840);

		getMuiInput();

		setMuiDisable();

		MuiBoxN ops_box = new MuiBoxN(mf, "Operations", new BorderLayout());
		ops_box.add("Center", dox_op);

		MuiPanel pparms = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pparms, 1, -1, 1, 1, GridBagConstraints.EAST, ni_intdiv);
		AwtX.gridBagAdd(pparms, 1, -1, 1, 1, GridBagConstraints.EAST, ni_scale);

		swingSetLayout(new BorderLayout());
		swingAdd("West", ops_box);
		swingAdd("Center", new MuiBorderPanel(null,
				null,
				new MuiBox1(mf, "Parameters", pparms),
				null,
				box_aoi));
		swingAdd("South", new MuiFlowPanel(on_live, on_preview, btn_std, abort == null ? null : abort.getComponent()));

		pack();

		setDefaultLocation();
		setVisible(true);

		if (ipaois1 != null) {
			super.setVatcher1(ipaois1.aoi1.io);
		}
	}

	public void dispose() {
		imagevorker.setImageContextParms(parms);
		ImageSequenceAveParms.setKeeper(parms);
		super.dispose();
	}

	void getMuiInput() {
		parms.integratedivisor = ((RefInt) ni_intdiv.getTheVar()).get();
		parms.op = dox_op.getTheVar().get();
		parms.scale = ((RefDbl) ni_scale.getTheVar()).get();

		super.getMuiInput();
	}

	void setMuiDisable() {
		// Divisor applies only to Integrate (105); scale only to the three pixel statistics (109,
		// 115, 118).
		ni_intdiv.setActive(parms.op == 105, 0);
		ni_scale.setActive(parms.op == 115 || parms.op == 109 || parms.op == 118, 0);

		super.setMuiDisable();
	}

	public void muiAction(Object source, Object what, Object extra) {
		if (source.equals(btn_std)
				&& what instanceof Integer) {
			switch (((Integer) what).intValue()) {
			case 1:
			// Button codes 1 and 8 are refused in demo, lite or Ltd mode; other codes go on to the
			// superclass.
			case 8:
				if (XxapIpr.isDemoMode(true)
						|| XxapIpr.isLiteMode(true)
						|| XxapIpr.isLtdMode(true)) {
					return;
				}
				break;
			default:
				break;

			} // else continue
		} // else continue

		super.muiAction(source, what, null);
	}

	/**
	 * Uses the same mode gate as muiAction, builds the destination with build2 and the source
	 * sequence with build1, runs op with the dialog's abort handle, and destructs both in finally
	 * even when op throws.
	 */
	protected void run1() {

		if (XxapIpr.isDemoMode(true)
				|| XxapIpr.isLiteMode(true)
				|| XxapIpr.isLtdMode(true)) {
			return;
		}

		Jpximage dst = null;
		Jpximage3 srcs = null;

		try {
			dst = ipaois1.build2();
			srcs = ipaois1.build1();

			op(abort, srcs, dst, parms);

		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
		} finally {
			if (dst != null) {
				dst.destruct();
			}
			if (srcs != null) {
				srcs.destruct();
			}
		}
	}

	private void op(Jpxabort ap, Jpximage3 srcs, Jpximage dst, ImageSequenceAveParms parms)
	throws JpxerrnoException {
		// A zero width or height on either the source or the destination window posts mesgAOISmall
		// and runs nothing.
		if (srcs.wind.xdim() == 0 || srcs.wind.ydim() == 0 || dst.wind.xdim() == 0 || dst.wind.ydim() == 0) {
			ErrLog.postError(this, mesgAOISmall);
		} else {
			switch (parms.op) {
			case 97:
				Jpxipl.pxip8_averagebufs(ap, srcs, dst);
				break;
			case 109:
			case 115:
			case 118:
				Jpxipl.pxip8_pixelstatsbufs(ap, srcs, dst, 0, parms.scale, parms.op);
				break;
			case 105:
				Jpxipl.pxip8_integratebufs(ap, srcs, dst, parms.integratedivisor, 0);
				break;
			case 5:
			case 86:
			case 11:
				// Maps the chooser code to a mode argument: 11 gives 109, 86 gives 0 and 5 gives
				// 99. An op value matching no case does nothing.
				Jpxipl.pxip8_timefreqanalysis(ap, srcs, dst,
						(parms.op == 11) ?
								(109) :
									(((parms.op == 86)) ?
											0 :
												99));
			} // end op
		}
	}

	public Object[] isSubstitute(Jpximage ref) {
		// Builds a preview result, returning null when preview is off, in demo, lite or Ltd mode,
		// without an AOI pair, or on error.
		if (parms.previewmode == 0) {
			return null;
		}

        if (!XxapIpr.isDemoMode(true)
				&& !XxapIpr.isLiteMode(true)
				&& !XxapIpr.isLtdMode(true)) {

			Jpximage src2 = null, dst2 = null;
			Jpximage3 src1 = null;
			JpixelMem mem = null;

			Jpximage localsrc2 = null;
			Jpximage3 localsrc3 = null;

			try {
				if (on_preview != null) {
					on_preview.flashLabel(MuiStyle.warnhighlightColor);
				}

				if (ipaois1 == null) {
					return null;
				}

				// Works on a clone of the AOI pair with fresh color spaces made from each hint;
				// any single-slice selection is reapplied below from the original pair.
				ImageAOISeq1Pair aoiPair2 = (ImageAOISeq1Pair) ipaois1.clone();

				aoiPair2.aoi1.cs = new ColorSpace(aoiPair2.aoi1.cs.getHint());
				aoiPair2.aoi2.cs = new ColorSpace(aoiPair2.aoi2.cs.getHint());
				src2 = aoiPair2.build2();
				src1 = aoiPair2.build1();

				dst2 = new Jpximage();
				// Memory covers the full image, not just the window: a 640 by 480 image with 3
				// pixies asks for 640*480*3 = 921600.
				mem = new JpixelMem(src2.d.pixietype, src2.imdim.xdim() * src2.imdim.ydim() * src2.d.pixies);
				dst2.pximage_memory3(mem.getAdrs(), mem.getSize(),
						new Jpxy(src2.imdim.xdim(), src2.imdim.ydim()), 0,
						src2.d.pixietype, src2.d.i_bitsused, src2.d.pixies, src2.d.pixelhint, 0, 0f, 0f, 0);

				Jpxywindow wind = (Jpxywindow) src2.wind.clone();
				// Clearing src2's window before the copy makes dst2 a full-image copy of the
				// source, which then takes the AOI window for op.
				src2.xwind(null, 115);
				Jpxipl.pxip8_copy(null, src2, dst2);
				dst2.xwind(wind, 115);

				Jpximage dstOpToUse = dst2;
				Jpximage3 srcOpToUse = src1;
				if (ipaois1.aoi2.cs.isAllSlices() == false) {
					localsrc2 = new Jpximage();
					// The slice mask is 1 shifted by the slice index, so slice 2 gives mask 4; op
					// then runs on that slice of a dst2 clone.
					localsrc2.pximage_colorslice((Jpximage) dst2.clone(), 0, 1 << ipaois1.aoi2.cs.getSliceIndex(), 0);
					dstOpToUse = localsrc2;
				}
				if (ipaois1.aoi1.cs.isAllSlices() == false) {
					localsrc3 = new Jpximage3();
					localsrc3.pximage3_colorslice((Jpximage3) src1.clone(), 0, 1 << ipaois1.aoi1.cs.getSliceIndex(), 0);
					srcOpToUse = localsrc3;
				}
				op(null, srcOpToUse, dstOpToUse, parms);

				wind = (Jpxywindow) ref.wind.clone();
				dst2.xwind(wind, 115);

				// On success dst2 and its memory are not freed here; the caller receives both and
				// owns their release.
				Object[] array = new Object[2];
				array[0] = dst2;
				array[1] = mem;

				return array;

			} catch (JpxerrnoException je) {
				ErrLog.post(this, je);
				// On error the result image and its memory are released here, since nothing is
				// returned to own them.
				if (dst2 != null) {
					dst2.destruct();
				}
				if (mem != null) {
					mem.free();
				}

				return null;
			} finally {
				if (src1 != null) {
					src1.destruct();
				}
				if (src2 != null) {
					src2.destruct();
				}
				if (localsrc2 != null) {
					localsrc2.destruct();
				}
				if (localsrc3 != null) {
					localsrc3.destruct();
				}
				// The finally block frees the temporary images and clears the preview flash
				// started above.
				if (on_preview != null) {
					on_preview.flashLabel(null);
				}
			}
		}
        return null;
	}
}
