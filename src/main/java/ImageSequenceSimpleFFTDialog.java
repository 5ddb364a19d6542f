/*
 * Dialog that runs a time/frequency analysis over an image sequence AOI and writes a per-pixel
 * result into a single 2-D AOI. The op field picks one of three modes: frequency of maximum
 * magnitude, magnitude centroid, or log magnitude. run1 builds both images from ipaois1 and calls
 * op. isSubstitute computes the same result into a newly allocated image for preview, limited to
 * the selected colour slices. As in the sibling dialogs, the chooser value goes into parms, and
 * parms is kept as the default on dispose. Demo, lite and limited modes block both the run and the
 * preview.
 */
import java.awt.BorderLayout;

class ImageSequenceSimpleFFTDialog extends ImageModifyDialog implements MuiInputee,
		Runnable {

	ImageSequenceSimpleFFTParms parms = (ImageSequenceSimpleFFTParms)super.parms;

	public ImageSequenceSimpleFFTDialog(MuiFrame frame, ImageObj ip,
			ImageVorker iv, ImageSequenceSimpleFFTParms parms, int type, String name) {
		super(frame, ip, iv, type, name,
				(parms != null) ? parms : ImageSequenceSimpleFFTParms.getKeeperCopy());

		// Type 83 is the only type that keeps live mode and the preview button.
		if (type != 83) {
			this.parms.livemode=0;
			on_live=null;
		}
		if (type != 83) {
			this.parms.previewmode=0;
			on_preview=null;
		}

		// build dialog panel
		MoiFrases frases = new MoiFrases(getClass());

		// Pairs the default sequence AOI (aoi1) with the default single AOI (aoi2).
		ipaois1 = new ImageAOISeq1Pair(iv.getDefaultAOISeq(), iv.getDefaultAOI(), 2);
		box_aoi = new AOIDescriptionBox(ipaois1, "");

		// operation box
		dox_op = new MuiDoxInput(this, new RefIntVar(this.parms.op), -1,
				true, 0);
		dox_op.addItem(frases, "Time/Freq Analysis, Freq. of Max Magnitude", 11, true);
		dox_op.addItem(frases, "Time/Freq Analysis, Centroid of Freq. Magnitude", 5, true);
		dox_op.addItem(frases, "Time/Freq Analysis, Log Magnitude of Src", 86, true);
		dox_op.fixVarActive();

		getMuiInput();
		setMuiDisable();

		MuiBoxN panOps = new MuiBoxN(frases, "Operations", new BorderLayout());
		panOps.add("Center", dox_op);

		// layout
		MuiBoxN panParms = new MuiBoxN(frases, "Parameters", new BorderLayout());
		
		swingSetLayout(new BorderLayout());
		swingAdd("West", panOps);
		swingAdd("Center", new MuiBorderPanel(null, null, panParms, null,
				box_aoi));
		swingAdd("South", new MuiFlowPanel(on_live,on_preview, btn_std,
				(abort==null)?null:abort.getComponent()));
		pack();
		setDefaultLocation();
		setVisible(true);
		
		if (ipaois1 != null)
			super.setVatcher1(ipaois1.aoi1.io);
	}

	public void dispose() {
		imagevorker.setImageContextParms(parms);
		ImageSequenceSimpleFFTParms.setKeeper(parms);
		super.dispose();
	}

	void getMuiInput() {
		// override
		parms.op = dox_op.getTheVar().get();	
		super.getMuiInput();
	}

	void setMuiDisable() {
		// override
		super.setMuiDisable();
	}

	public void muiAction(Object source, Object value1, Object value2) {
		// intercept actions that we disable if demo mode/restricted mode
		if (source.equals(btn_std)) {
			if (value1 instanceof Integer) {
				switch (((Integer)value1).intValue()) {
				case 1:
				case 8:
					if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))
						return;
				}
			}
		}

		super.muiAction(source, value1, null);
	}
	
	
	
	protected void run1(){

		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))
			return;

		Jpximage src = null;
		Jpximage3 i3dst = null;
		
		try {
			// build2 gives the single 2-D image and build1 the 3-D sequence, matching op's src and
			// dst parameters.
			src = ipaois1.build2();
			i3dst = ipaois1.build1();
			op(abort, i3dst, src, parms);
		} catch (JpxerrnoException e) {
			ErrLog.post(this, e);
			return;
		} finally {
			if (src != null) {
				src.destruct();
			}
			if (i3dst != null) {
				i3dst.destruct();
			}
		}
	}

	// -----------------------------------------------------------------------
	// Time/frequency analysis of the image sequence dst,
	// result written to the single image src
	// -----------------------------------------------------------------------
	private void op(Jpxabort jabort, Jpximage3 dst, Jpximage src,
			ImageSequenceSimpleFFTParms parms) throws JpxerrnoException{

		if (src.wind.xdim() == 0
				|| src.wind.ydim() == 0
				|| dst.wind.xdim() == 0
				|| dst.wind.ydim() == 0) {
			ErrLog.postError(this, mesgAOISmall);
			return;
		}

		// The op codes map to mode 'm', 'c' or 0; any other op value does nothing.
		switch (parms.op) {
			case 11:
				Jpxipl.pxip8_timefreqanalysis(jabort, dst, src, 'm');
				break;
			case 5:
				Jpxipl.pxip8_timefreqanalysis(jabort, dst, src, 'c');
				break;
			case 86:
				Jpxipl.pxip8_timefreqanalysis(jabort, dst, src, 0);
				break;
		}
	}

	// build the preview image from the current AOIs, or null if preview is off
	public Object[] isSubstitute(Jpximage sourceOrigAsIs) {
		
		// A null return tells the caller there is no substitute, so the plain source is shown.
		if (parms.previewmode == 0)
			return null;

		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))
			return null;

		Jpximage dstorig = null;
		Jpximage3 dstorig3 = null;
		Jpximage dstorig2 = null, dstorig2slice = null;
		Jpximage3 dstorig3slice = null;
		JpixelMem pixelmem = null;

		try{
			// The preview label stays highlighted while the preview is computed; the finally block
			// clears it on every exit path, including the early null return.
			if (on_preview != null)
				on_preview.flashLabel(MuiStyle.warnhighlightColor);

			if (ipaois1 == null)
				return null;

			// The clone gets ColorSpace objects of its own, built from the same hints, so the
			// preview does not work through the dialog's AOI objects.
			ImageAOISeq1Pair ipaois1slice = (ImageAOISeq1Pair)ipaois1.clone();
			ipaois1slice.aoi1.cs = new ColorSpace( ((ipaois1slice.aoi1).cs.getHint()));
			ipaois1slice.aoi2.cs = new ColorSpace( ((ipaois1slice.aoi2).cs.getHint()));

			dstorig = ipaois1slice.build2();
			dstorig3 = ipaois1slice.build1();

			dstorig2 = new Jpximage();

			// Allocates xdim*ydim*pixies elements of the source pixel type; for example, 640x480
			// with 3 pixies gives 921600.
			pixelmem = new JpixelMem(
					dstorig.d.pixietype,
					dstorig.imdim.xdim() * dstorig.imdim.ydim()
					* dstorig.d.pixies);
			// Wraps the new memory as a 2-D image with the same size, pixel type, bits used,
			// pixies and hint as the built source.
			dstorig2.pximage_memory3(
					pixelmem.getAdrs(), pixelmem.getSize(),
					new Jpxy(dstorig.imdim.xdim(),
							dstorig.imdim.ydim()), 0,
							dstorig.d.pixietype,
							dstorig.d.i_bitsused, dstorig.d.pixies,
							dstorig.d.pixelhint,
							0, 0.F, 0.F, 0);

			// xwind changes the window, so keep a copy to restore it
			Jpxywindow viewRect = (Jpxywindow)dstorig.wind.clone();
			dstorig.xwind(null, 115);
			// The copy runs with the source window set by xwind(null, ...), and the saved window
			// is then put on the new image.
			Jpxipl.pxip8_copy(null, dstorig, dstorig2);
			dstorig2.xwind(viewRect, 115);

			Jpximage opsrc = dstorig2;
			// When only one slice is selected, the op runs on a colour slice picked by the mask 1
			// << index; for example, index 2 gives mask 4.
			if (! ipaois1.aoi2.cs.isAllSlices()) {
				// pull out just the current slice
				dstorig2slice = new Jpximage();
				dstorig2slice.pximage_colorslice((Jpximage)dstorig2.clone(), 0,
						1 << ipaois1.aoi2.cs.getSliceIndex(), 0);
				opsrc = dstorig2slice;
			}

			Jpximage3 opdst = dstorig3;
			if (! ipaois1.aoi1.cs.isAllSlices()) {
				// pull out just the current slice
				dstorig3slice = new Jpximage3();
				dstorig3slice.pximage3_colorslice((Jpximage3)dstorig3.clone(), 0,
						1 << ipaois1.aoi1.cs.getSliceIndex(), 0);
				opdst = dstorig3slice;
			}

			// The preview passes no abort object, so it cannot be interrupted the way run1 can.
			op(null, opdst, opsrc, parms);
			// The returned image takes the window of the image it substitutes for.
			dstorig2.xwind((Jpxywindow)sourceOrigAsIs.wind.clone(), 115);

			// The image and its pixel memory are left out of the finally cleanup, so the caller
			// owns them and must destruct and free them.
			return new Object[] {dstorig2, pixelmem};

		}catch(JpxerrnoException jpe){
			// On failure nothing is returned, so the new image and its memory are released here,
			// while the finally block releases the working images.
			ErrLog.post(this, jpe);
			if (dstorig2 != null)
				dstorig2.destruct();
			if (pixelmem != null)
				pixelmem.free();
			return null;
		}
		finally{
			// release the working images
			if (dstorig != null)
				dstorig.destruct();
			if (dstorig3 != null)
				dstorig3.destruct();
			if (dstorig2slice != null)
				dstorig2slice.destruct();
			if (dstorig3slice != null)
				dstorig3slice.destruct();

			if (on_preview != null)
				on_preview.flashLabel(null);
		}
	}
	
	
	
	
}
