/*
 * Collects the frame and border pixel values and sizes for tiling an image sequence into one
 * image, then performs the tiling. The constructor binds its widgets to a parms object, and
 * getMuiInput copies the widget values back into that object. run1 builds the source sequence and
 * the destination image from the AOI pair and passes them to op. op tiles into a scratch buffer
 * and then copies the result onto the destination. isSubstitute runs op on copies to build a
 * preview image. dispose stores the parms as the keeper, so the next dialog opened without parms
 * starts from them.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;

//
//	Dialog box for image_tile.
//
class ImageTilingDialog extends ImageModifyDialog implements MuiInputee, Runnable
{
	/**
	 * Edits the frame pixel value; getMuiInput reads it back into parms.frame.
	 */
	PixelValue2Panel pck_frame;
	PixelValue2Panel pck_border;
	/**
	 * Frame and border sizes in pixels; each input is bounded from 0 up to the image window's sex
	 * or sey.
	 */
	MuiNumInput ni_framex, ni_framey, ni_borderx, ni_bordery;

	/**
	 * Field initializers run after the superclass constructor, so this holds whatever super.parms
	 * was set to from the object passed up.
	 */
	ImageTilingParms parms = (ImageTilingParms)super.parms;

	public ImageTilingDialog(
		MuiFrame host,
		ImageObj imobj,
		ImageVorker vorker,
		ImageTilingParms parmsxx,
		int modeimage,
		String description
	)
	{
		// A null parmsxx is replaced by a copy of the keeper, so editing in the dialog leaves the
		// stored keeper untouched until dispose calls setKeeper.
		super(host, imobj, vorker, modeimage, description,
			(parmsxx != null ? parmsxx : ImageTilingParms.getKeeperCopy()));

		// Unless modeimage is 83, live and preview are switched off and their buttons are dropped
		// from the button row.
		if (modeimage != 83)
		{
			parms.livemode = 0;
			on_live = null;
		}
		if (modeimage != 83)
		{
			parms.previewmode = 0;
			on_preview = null;
		}

		MoiFrases mstxt = new MoiFrases(getClass());

		// aoi1 comes from the default AOI sequence and is the tiling source (build1); aoi2 comes
		// from the default AOI and is the destination (build2).
		ipaois1 = new ImageAOISeq1Pair
		(
			vorker.getDefaultAOISeq(),
			vorker.getDefaultAOI(),
			2
		);
		box_aoi = new AOIDescriptionBox(ipaois1, "");

		dox_op = new MuiDoxInput(this, new RefIntVar(parms.op),
			-1, true, 0);
		dox_op.addItem(mstxt, "Tile Image Sequence", 0, true);
		dox_op.fixVarActive();

		Jpximagedata ijd = imageobj.getImageData();
		Jpxywindow vr0 = imageobj.getImdim();
		// For non-real data, the pixel values take the image's bits used; for real data they are
		// fixed at 8 bits.
		boolean is_real = ijd.isReal();
		if (!is_real)
		{
			parms.frame.resetPixieBits(ijd.i_bitsused);
			parms.border.resetPixieBits(ijd.i_bitsused);
		}
		else
		{
			parms.frame.resetPixieBits(8);
			parms.border.resetPixieBits(8);
		}

		// Cloned so that each pixel value owns its colorspace and does not share the AOI's object.
		parms.frame.colorspace = (ColorSpace) ipaois1.aoi2.cs.clone();
		parms.border.colorspace = (ColorSpace) ipaois1.aoi2.cs.clone();

		pck_frame = new PixelValue2Panel(
			this, parms.frame, 0, mstxt.ftitle("Frame"), "Frame",
			ijd.isUint() ? "" : "NoInt");
		pck_border = new PixelValue2Panel(
			this, parms.border, 0, mstxt.ftitle("Border"), "Border",
			ijd.isUint() ? "" : "NoInt");

		ni_framex = new MuiNumInput(this, mstxt, "Frame Width", null,
			new RefIntVar(parms.framesize.x),
			new MoiConstraintLong(0L, vr0.sex), new MoiStrLong(10),
			new MoiIncDecLong(1L), MuiStyle.intWidth,
			4259840);

		ni_framey = new MuiNumInput(this, mstxt, "Frame Height", null,
			new RefIntVar(parms.framesize.y),
			new MoiConstraintLong(0L, vr0.sey), new MoiStrLong(10),
			new MoiIncDecLong(1L), MuiStyle.intWidth,
			4259840);

		ni_borderx = new MuiNumInput(this, mstxt, "Border Width", null,
			new RefIntVar(parms.bordersize.x),
			new MoiConstraintLong(0L, vr0.sex), new MoiStrLong(10),
			new MoiIncDecLong(1L), MuiStyle.intWidth,
			4259840);

		ni_bordery = new MuiNumInput(this, mstxt, "Border Height", null,
			new RefIntVar(parms.bordersize.y),
			new MoiConstraintLong(0L, vr0.sey), new MoiStrLong(10),
			new MoiIncDecLong(1L), MuiStyle.intWidth,
			4259840);

		// Reads the freshly built widgets back into parms, so parms and the widgets agree before
		// the dialog is shown.
		getMuiInput();
		setMuiDisable();

		MuiBoxN mbn_operation = new MuiBoxN(mstxt, "Operations", new BorderLayout());
		mbn_operation.add(BorderLayout.CENTER, dox_op);

		MuiBoxN mbn_parms0 = new MuiBoxN(mstxt, "Frame Value");
		mbn_parms0.add(pck_frame);

		MuiBoxN mbn_parms1 = new MuiBoxN(mstxt, "Border Value");
		mbn_parms1.add(pck_border);

		MuiPanel mbn_nums = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(mbn_nums, 0, -1,
			1, 1, GridBagConstraints.EAST, ni_framex);
		AwtX.gridBagAdd(mbn_nums, 0, -1,
			1, 1, GridBagConstraints.EAST, ni_framey);
		AwtX.gridBagAdd(mbn_nums, 1, -1,
			1, 1, GridBagConstraints.EAST, ni_borderx);
		AwtX.gridBagAdd(mbn_nums, 1, -1,
			1, 1, GridBagConstraints.EAST, ni_bordery);

		MuiBoxN mbn_w0 = new MuiBoxN(mstxt, "Parameters", new GridBagLayout());
		AwtX.gridBagAdd(mbn_w0, 0, -1,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, mbn_nums);
		AwtX.gridBagAdd(mbn_w0, 0, -1,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, mbn_parms0);
		AwtX.gridBagAdd(mbn_w0, 0, -1,
			1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, mbn_parms1);

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, new MuiBorderPanel(null,
			mbn_operation, box_aoi, null, null));
		swingAdd(BorderLayout.CENTER, mbn_w0);
		swingAdd(BorderLayout.SOUTH, new MuiFlowPanel(
			on_live, on_preview, btn_std,
			abort == null ? null : abort.getComponent()));
		pack();

		setDefaultLocation();
		setVisible(true);

		if (ipaois1 != null) super.setVatcher1(ipaois1.aoi1.io);
	}

	public void dispose()
	{
		// Saves the parms both in the image context and as the keeper before the superclass tears
		// the dialog down.
		imagevorker.setImageContextParms(parms);
		ImageTilingParms.setKeeper(parms);
		super.dispose();
	}


	void getMuiInput()
	{
		parms.frame = pck_frame.getThePixelValue();
		parms.border = pck_border.getThePixelValue();

		// Each input was created with a RefIntVar, so its variable can be read as a RefInt.
		parms.framesize.x = ((RefInt)ni_framex.getTheVar()).get();
		parms.framesize.y = ((RefInt)ni_framey.getTheVar()).get();
		parms.bordersize.x = ((RefInt)ni_borderx.getTheVar()).get();
		parms.bordersize.y = ((RefInt)ni_bordery.getTheVar()).get();

		parms.op = dox_op.getTheVar().get();

		super.getMuiInput();
	}

	void setMuiDisable()
	{
		super.setMuiDisable();
	}

	public void muiAction(Object source, Object what, Object extra)
	{
		synchronized (this)
		{
			// A window event from the AOI picker means the picker closed. Any other event means
			// the AOI changed, so both pixel values adopt the destination colorspace and their
			// panels are refreshed before the preview is nudged.
			if (source instanceof ImageAOIPickDialog)
			{
				if (what instanceof WindowEvent)	// Quit message.
				{
					dlg_aoi = null;
					return;
				}
				super.muiAction(source, what, null);
				parms.border.colorspace = ipaois1.aoi2.cs;
				parms.frame.colorspace = ipaois1.aoi2.cs;
				pck_border.setPixelValue(parms.border);
				pck_frame.setPixelValue(parms.frame);
				nudgePreviewMode();
				return;
			}
		}

		// Button codes 1 and 8 are swallowed in demo, lite or limited mode; every other event goes
		// on to the superclass.
		if (source.equals(btn_std) && what instanceof Integer)
		{
			switch(((Integer)what).intValue())
			{
			case 1:
			case 8:
				if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) ||
					XxapIpr.isLtdMode(true)) return;
			}
		}
		super.muiAction(source, what, null);
	}

	/**
	 * The destination is built before the source. The finally block destroys whichever images were
	 * built, even if build1 throws after build2 succeeded.
	 */
	protected void run1()
	{
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) ||
			XxapIpr.isLtdMode(true)) return;

		Jpximage3 jpximage0 = null;
		Jpximage jpximage1 = null;

		try
		{
			jpximage1 = ipaois1.build2();
			jpximage0 = ipaois1.build1();
			op(abort, jpximage0, jpximage1, parms);
		}
		catch (JpxerrnoException e)
		{
			ErrLog.post(this, e);
			return;
		}
		finally
		{
			if (jpximage1 != null) jpximage1.destruct();
			if (jpximage0 != null) jpximage0.destruct();
		}
	}

	/**
	 * Works only on non-empty windows. Tiling writes to scratch memory first, so jpximage1 is
	 * changed only by the final copy and is left as it was if tiling throws.
	 */
	private void op(
		Jpxabort abort,
		Jpximage3 jpximage0, Jpximage jpximage1,
		ImageTilingParms parms
	) throws JpxerrnoException
	{
		JpixelMem dest = null;
		Jpximage newimage = null;
		if (
			jpximage1.wind.xdim() == 0 ||
			jpximage1.wind.ydim() == 0 ||
			jpximage0.wind.xdim() == 0 ||
			jpximage0.wind.ydim() == 0
		)
		{
			// A zero width or height in either image's window is reported and no pixels are
			// touched.
			ErrLog.postError(this, mesgAOISmall);
		}
		else
		{
			try
			{
				parms.frame.colorspace = new ColorSpace(jpximage1.d.pixelhint);
				parms.border.colorspace = new ColorSpace(jpximage1.d.pixelhint);
				Jpxy sizeof0 = new Jpxy(
					jpximage1.wind.xdim(), jpximage1.wind.ydim());
				newimage = new Jpximage();
				// The scratch buffer holds xdim*ydim*pixies elements of the destination window;
				// for example, 640x480 with 3 pixies gives 921600.
				dest = new JpixelMem(
					jpximage1.d.pixietype,
					sizeof0.x*sizeof0.y*jpximage1.d.pixies);
				newimage.pximage_memory3(
					dest.getAdrs(), dest.getSize(),
					sizeof0,
					0,
					jpximage1.d.pixietype,
					jpximage1.d.i_bitsused,
					jpximage1.d.pixies,
					0,
					0, 0.0f, 0.0f, 0);

				// abortfunc is called before each of the two stages, with 1 for the tiling and 2
				// for the copy.
				if (abort != null) abort.abortfunc(1, -2);
				Jpxipl.pxip8_seqtile(
					abort, jpximage0, newimage, -1,
					parms.framesize,
					parms.bordersize,
					parms.frame.getIntValue(),
					parms.border.getIntValue(),
					1.0, 98, 0);
				if (abort != null) abort.abortfunc(2, -2);
				Jpxipl.pxip8_copy(abort, newimage, jpximage1);
			}
			finally
			{
				if (dest != null) dest.free();
				if (newimage != null) newimage.destruct();
			}
		}
	}

	/**
	 * Returns null when preview is off, the mode is restricted, there is no AOI pair, or an error
	 * occurs. Otherwise it returns the preview image together with the memory behind it.
	 */
	public Object[] isSubstitute(Jpximage jpximageDO)
	{
		if (parms.previewmode == 0) return null;
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) ||
			XxapIpr.isLtdMode(true)) return null;

		Jpximage3 jpximage0 = null; Jpximage jpximage1 = null;
		Jpximage jpximage2 = null, jpximageSlice = null;
		Jpximage3 jpximage3Slice = null;
		JpixelMem dest = null;

		try
		{
			if (on_preview != null) on_preview.flashLabel(MuiStyle.warnhighlightColor);
			if (ipaois1 == null) return null;
			ImageAOISeq1Pair pair = (ImageAOISeq1Pair)ipaois1.clone();

			// Give the copy its own color spaces.
			pair.aoi1.cs = new ColorSpace(pair.aoi1.cs.getHint());
			pair.aoi2.cs = new ColorSpace(pair.aoi2.cs.getHint());
			jpximage1 = pair.build2();
			jpximage0 = pair.build1();
			// The buffer spans the whole destination image (imdim), not just its window, so the
			// preview keeps the original pixels outside the window.
			jpximage2 = new Jpximage();
			dest = new JpixelMem(
				jpximage1.d.pixietype,
				jpximage1.imdim.xdim()*jpximage1.imdim.ydim()*jpximage1.d.pixies);
			jpximage2.pximage_memory3(
				dest.getAdrs(), dest.getSize(),
				new Jpxy(jpximage1.imdim.xdim(), jpximage1.imdim.ydim()),
				0,
				jpximage1.d.pixietype,
				jpximage1.d.i_bitsused,
				jpximage1.d.pixies,
				jpximage1.d.pixelhint,
				0, 0.0f, 0.0f, 0);
			Jpxywindow wind = (Jpxywindow)jpximage1.wind.clone();
			// The destination's window is saved and jpximage1 is copied into the buffer with
			// xwind(null, 115). The saved window is then put on jpximage2, so op works on that
			// same window.
			jpximage1.xwind(null, 115);
			Jpxipl.pxip8_copy(null, jpximage1, jpximage2);
			jpximage2.xwind(wind, 115);

			Jpximage jpximageUse = jpximage2;
			Jpximage3 jpximage3Use = jpximage0;
			// A colorspace that selects one slice gets a slice view with mask 1 << index; for
			// example, index 2 gives mask 4. The same applies to the source below.
			if (!ipaois1.aoi2.cs.isAllSlices())
			{
				jpximageSlice = new Jpximage();
				jpximageSlice.pximage_colorslice(
					(Jpximage)jpximage2.clone(), 0, 1 << ipaois1.aoi2.cs.getSliceIndex(), 0);
				jpximageUse = jpximageSlice;
			}
			if (!ipaois1.aoi1.cs.isAllSlices())
			{
				jpximage3Slice = new Jpximage3();
				jpximage3Slice.pximage3_colorslice(
					(Jpximage3)jpximage0.clone(), 0, 1 << ipaois1.aoi1.cs.getSliceIndex(), 0);
				jpximage3Use = jpximage3Slice;
			}
			op(null, jpximage3Use, jpximageUse, parms);
			jpximage2.xwind((Jpxywindow)jpximageDO.wind.clone(), 115);

			// On success, jpximage2 and dest pass to the caller and are not freed here; on error,
			// the catch block frees them. The finally block always releases the temporary images
			// and clears the flash.
			Object[] answer = new Object[2];
			answer[0] = jpximage2;
			answer[1] = dest;
			return answer;
		}
		catch (JpxerrnoException e)
		{
			ErrLog.post(this, e);
			if (jpximage2 != null) jpximage2.destruct();
			if (dest != null) dest.free();
			return null;
		}
		finally
		{
			if (jpximage0 != null) jpximage0.destruct();
			if (jpximage1 != null) jpximage1.destruct();
			if (jpximageSlice != null) jpximageSlice.destruct();
			if (jpximage3Slice != null) jpximage3Slice.destruct();
			if (on_preview != null) on_preview.flashLabel(null);
		}
	}

}

/* end of file */
