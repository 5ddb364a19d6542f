/*
 * Runs FFT-based image operations on an area of interest from a dialog: log magnitude, root
 * filter, or the two Gaussian filters. The constructor picks the AOI kind from livemode and builds
 * controls bound to parms. getMuiInput copies control values into parms, and setMuiDisable enables
 * only the controls that parms.op uses. run1 builds images from whichever AOI field is set and
 * calls op once per slice. op allocates an FFT buffer, transforms, filters and inverts.
 * isSubstitute runs op on a full-frame copy for preview, and dispose stores parms for the next
 * dialog.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

//--------------------
//class ImageSimpleFFTDialog
//--------------------
/** Open a dialog for FFT based image operations: log magnitude display
 * and root or gaussian filtering.
 */

class ImageSimpleFFTDialog extends ImageModifyDialog implements MuiInputee, Runnable
	{
	//component vars
	MuiNumInput ni_root;
	/**
	 * Shared by both Gaussian operations, op 103 and op 71, and passed to the filter as its
	 * parameter.
	 */
	MuiNumInput ni_gaussSD;
	/**
	 * These four expression inputs are enabled only for op 117 or op 85, and op reports those two
	 * operations as not yet available.
	 */
	MuiTextInput txt_rFri;
	MuiTextInput txt_iFri;
	MuiTextInput txt_mFmp;
	MuiTextInput txt_pFmp;

	/**
	 * Holds two placeholders that op fills with the source window's x and y dimensions.
	 */
	Frase mesgSize;

	/**
	 * Same object as super.parms, narrowed to this type; getMuiInput writes every control value
	 * back into it.
	 */
	ImageSimpleFFTParms parms;

//	//constructors & initialization
//	------------------------------------------------------------------------------------
	/** Construct a dialog for FFT based image operations.
	   @param muiframe Owning frame.
	   @param imageobj Source image description.
	   @param imagevorker Object to process image buffers with fft functions.
	   @param imageSimpleFFTParms Dialog parameters. May be null.
	   @param livemode Like /on_live/.
	   @param title Dialog frame title.
	 */
	public ImageSimpleFFTDialog (MuiFrame muiframe, ImageObj imageobj, ImageVorker imagevorker,
		ImageSimpleFFTParms imageSimpleFFTParms,  int livemode, String title)
		{
		// call super constructor
		super (muiframe, imageobj, imagevorker, livemode, title,
			(imageSimpleFFTParms != null) ? imageSimpleFFTParms : ImageSimpleFFTParms.getKeeperCopy ());

		MoiFrases frases = new MoiFrases (getClass ());
		mesgSize = frases.ferror ("FFTs on image area of dimensions {0},{1} may be very slow.\nFFTs are only efficient with images dimensions that are a power of 2.\nCancel and reselect AOI, or be patient.");

		// set dialog parameters
		this.parms = (ImageSimpleFFTParms) super.parms;

		// Only livemode 50 keeps the live button; otherwise on_live is null, so the south panel
		// gets a null in its place.
		if (livemode != 50)
			{
			parms.livemode = 0;
			on_live = null;
			}	//disable on-live cb
		// Only livemode 49 keeps preview, and isSubstitute returns null while parms.previewmode is
		// 0.
		if (livemode != 49)
			{
			parms.previewmode = 0;
			on_preview = null;
			}	//disable on-preview cb
		// Each of these three livemodes sets a different AOI field (ipaois, ipaoi1 or ipxoi2), and
		// run1 chooses its image source by testing which field is non-null.
		if (livemode == 115)
			{
			ipaois = imagevorker.getDefaultAOISeq (7486, true);
			box_aoi = new AOIDescriptionBox (ipaois, "");
			}
		else if (livemode == 49)
			{
			ipaoi1 = imagevorker.getDefaultAOI (7486, true);
			box_aoi = new AOIDescriptionBox (ipaoi1, "");
			}
		else if (livemode == 50)
			{
			// Source and destination start as two separate default AOIs, so the result can go to a
			// different buffer.
			ipxoi2 = new ImageXOIPair (imagevorker.getDefaultAOI (7486, true),
				imagevorker.getDefaultAOI (7486, true), 2);
			box_aoi = new AOIDescriptionBox (ipxoi2, "");
			}


		// create menupulldown that is bound to /parms.op/
		dox_op = new MuiDoxInput (this, new RefIntVar (parms.op), -1, true,
			0);
		// The codes given here (108, 114, 103, 71) are the values op's switch dispatches on.
		dox_op.addItem (frases, "FFT to Log Magnitude",
			108, true);
		dox_op.addItem (frases, "Root Filter",
			114, true);
		dox_op.addItem (frases, "Gaussian Filter",
			103, true);
		dox_op.addItem (frases, "Inverse Gaussian Filter",
			71, true);
		dox_op.fixVarActive ();

		// Steps by 0.05 and shows two decimals; the value reaches the filter only when op is 114.
		ni_root = new MuiNumInput (this, frases, /*compwithit*/"Root",
			null, new RefDblVar (parms.root),
			new MoiConstraintDbl (-2147483647.0, 2147483647.0),
			new MoiStrDbl (102, 2, MuiStyle.intWidth),
			new MoiIncDecDbl (0.05),
			MuiStyle.intWidth, 4259840);

		ni_gaussSD = new MuiNumInput (this, frases, /*compwithit*/"Standard Deviation",
			null, new RefDblVar (parms.gaussSD),
			new MoiConstraintDbl (-2147483647.0, 2147483647.0),
			new MoiStrDbl (102, 2, MuiStyle.intWidth),
			new MoiIncDecDbl (0.05),
			MuiStyle.intWidth, 4259840);

		txt_rFri = new MuiTextInput (this,  frases, /*compwithit*/"Filter R = f(R,I)",
			new RefStringVar (parms.r_Fri), MuiStyle.strWidth,
			true, 0);

		txt_iFri = new MuiTextInput (this,  frases, /*compwithit*/"Filter I = f(R,I)",
			new RefStringVar (parms.i_Fri), MuiStyle.strWidth,
			true, 0);

		txt_mFmp = new MuiTextInput (this,  frases, /*compwithit*/"Filter M = f(M,P)",
			new RefStringVar (parms.m_Fmp), MuiStyle.strWidth,
			true, 0);

		txt_pFmp = new MuiTextInput (this,  frases, /*compwithit*/"Filter P = f(M,P)",
			new RefStringVar (parms.p_Fmp), MuiStyle.strWidth,
			true, 0);

		// do the rest of the inputs and disables
		getMuiInput ();
		// Runs after getMuiInput so parms.op already holds the menu's value when the controls are
		// enabled.
		setMuiDisable ();

	
		//params panel
		MuiBoxN boxparms = new MuiBoxN (frases, /*title*/"Parameters", new GridBagLayout ());
		// Both numeric inputs go in column 0, right aligned, inside the Parameters box.
		AwtX.gridBagAdd (boxparms, 0, -1, 1, 1, GridBagConstraints.EAST, ni_root);
		AwtX.gridBagAdd (boxparms, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gaussSD);

		// dialog layout
		swingSetLayout (new BorderLayout ());
		swingAdd (BorderLayout.WEST, new MuiBox1 (frases, /*title*/"Operations", dox_op));
		swingAdd (BorderLayout.CENTER, new MuiBorderPanel (/*nehb*/null, /*weth*/null,
			boxparms, /*soth*/null, box_aoi));
		swingAdd (BorderLayout.SOUTH, new MuiFlowPanel (on_live, on_preview, btn_std,
			(abort == null) ? null : abort.getComponent ()));

		// set dialog position, size, and visibility
		pack ();
		setDefaultLocation ();
		setVisible (true);
		// Only the pair mode has a separate source AOI whose io is handed to super's first
		// watcher.
		if (ipxoi2 != null)
			super.setVatcher1 (ipxoi2.aoi1.io);
		}
//	//member funcs
//	-------------------------------------------------------------
	public void dispose ()
		{
		// The same parms object, not a copy, becomes the keeper, so the next getKeeperCopy starts
		// from these values.
		imagevorker.setImageContextParms (parms);
		ImageSimpleFFTParms.setKeeper (parms);	//for next time
		super.dispose ();
		}

//	//MuiInputee interface
//	----------------------------------------------------------------------
	/** Inspect user interface, place in parm accumulator.
	 */
	void getMuiInput ()
		{
		// Each control's generic variable is cast back to its typed reference before reading;
		// super runs last so shared fields are collected too.
		parms.root = ((RefDbl) ni_root.getTheVar ()).get ();
		parms.gaussSD = ((RefDbl) ni_gaussSD.getTheVar ()).get ();
		parms.r_Fri = ((RefString) txt_rFri.getTheVar ()).get ();
		parms.i_Fri = ((RefString) txt_iFri.getTheVar ()).get ();
		parms.m_Fmp = ((RefString) txt_mFmp.getTheVar ()).get ();
		parms.p_Fmp = ((RefString) txt_pFmp.getTheVar ()).get ();
		parms.op = dox_op.getTheVar ().get ();
		super.getMuiInput ();
		}

	/** Set various dialog fields un/sensitive.
	 */
	void setMuiDisable ()
		{
		// Each input is active only for the op that reads it; for example op 71 enables ni_gaussSD
		// but leaves ni_root and all four text inputs inactive.
		ni_root.setActive (parms.op == 114, 0);
		ni_gaussSD.setActive ((parms.op == 103) ||
			(parms.op == 71), 0);
		txt_rFri.setActive (parms.op == 117, 0);
		txt_iFri.setActive (parms.op == 117, 0);
		txt_mFmp.setActive (parms.op == 85, 0);
		txt_pFmp.setActive (parms.op == 85, 0);
		super.setMuiDisable ();
		}

	/** Catch /btn_std/ for quit, and nix other actions.
	 */
	public void muiAction (Object source, Object action, Object actionExtra)
		{
		// Actions 1 and 8 from btn_std are dropped when any of the three mode checks is true;
		// every other action goes to super with actionExtra replaced by null.
		if (source.equals (btn_std) && (action instanceof Integer))
			switch ((Integer) action)
				{
				case 1: case 8:
					if (XxapIpr.isDemoMode (true) || XxapIpr.isLiteMode (true) ||
						XxapIpr.isLtdMode (true))
						return;
				}
		super.muiAction (source, action, null);
		}

//	//Runnable interface (runs in separate thread)
//	----------------------------------------------------
	/** Apply the selected operation to the AOI, slice by slice for sequences.
	 */
	protected void run1 ()
		{
		// The same three mode checks turn the whole run into a no-op.
		if (XxapIpr.isDemoMode (true) || XxapIpr.isLiteMode (true) || XxapIpr.isLtdMode (true))
			return;

		Jpximage imagedst = null, imagesrc = null;
		Jpximage3 imagesrc3 = null;
		try
			{
			int zd;
			// A single AOI is processed in place (dst is src), a sequence reuses one 2-D image per
			// z slice of a 3-D source, and a pair writes from one AOI into another.
			if (ipaoi1 != null)
				{
				imagedst = imagesrc = ipaoi1.build ();
				zd = 1;
				}
			else if (ipaois != null)
				{
				imagesrc3 = ipaois.build3 ();
				imagedst = imagesrc = new Jpximage ();
				zd = imagesrc3.wind.zdim ();
				}
			else
				{
				imagesrc = ipxoi2.build1 ();
				imagedst = ipxoi2.build2 ();		//dest
				zd = 1;
				}
			for (int z = 0; z < zd; z++)
				{
				if (imagesrc3 != null)
					{
					// Re-points imagesrc at slice z. The abort callback then gets z+1 and -zd, so
					// a 4-slice sequence reports 1 through 4.
					imagesrc.pximage_def2from3 (imagesrc3, 0, 2,
						z, 0);
					if (abort != null)
						abort.abortfunc (z+1, -zd);
					}
				// Passing z lets op post its size warning only on slice 0 rather than once per
				// slice.
				op (abort, imagesrc, imagedst, parms, z);
				}
			}
		catch (JpxerrnoException ex)
			{
			ErrLog.post (this, ex);
			}
		finally
			{
			// Image descriptors are released even when an operation throws.
			if (imagedst != null)
				imagedst.destruct ();
			if (imagesrc != null)
				imagesrc.destruct ();
			if (imagesrc3 != null)
				imagesrc3.destruct ();
			}
		}
//	//private members
//	-------------------------------------------------------------------
	/** The real imaging guts.
	 */
	private void op (Jpxabort jpxabort, Jpximage imagesrc, Jpximage imagedst,
		ImageSimpleFFTParms parms, int slice)
		throws JpxerrnoException
		{
		// An empty source or destination window would give a zero-sized FFT, so the operation
		// stops with an error message.
		if ((imagesrc.wind.xdim () == 0) || (imagesrc.wind.ydim () == 0) ||
			(imagedst.wind.xdim () == 0) || (imagedst.wind.ydim () == 0))
			{
			ErrLog.postError (this, mesgAOISmall);
			return;
			}

		Jpximage imagefft = null;
		JpixelMem imagefftmem = null;
		try
			{
			//fft's are slow for image dims that are not powers of 2
			if ((slice == 0) &&
				((MathX.ilog2e (imagesrc.wind.xdim ()) == -1) ||
				(MathX.ilog2e (imagesrc.wind.ydim ()) == -1)) &&
				(Math.max (imagesrc.wind.xdim (), imagesrc.wind.ydim ()) > 32))
				ErrLog.postAdviseECS (0, this, Frase.format (mesgSize,
					new Frase (Integer.toString (imagesrc.wind.xdim ())),
					new Frase (Integer.toString (imagesrc.wind.ydim ()))));
			Jpxy offset = new Jpxy ();
			// Single-element array used as an output argument; pxip8_fftsizes fills it and offset
			// with the FFT buffer's pixie size and dimensions.
			int[] pixiesize1 = new int[1];
			imagefft = new Jpximage ();
			//get fft size
			Jpxipl.pxip8_fftsizes (imagesrc, offset, pixiesize1);
			// Only a pixie size of 16 is accepted. The IllegalArgumentException is not a
			// JpxerrnoException, so it passes run1's catch, but the finally blocks still release
			// memory.
			if (pixiesize1[0] != 16)
				throw new IllegalArgumentException ();
			//alloc mem
			imagefftmem = new JpixelMem (pixiesize1[0], offset.x * offset.y * 2);
			// The buffer holds offset.x*offset.y*2 elements, e.g. 131072 for a 256x256 FFT size.
			imagefft.pximage_memory3 (imagefftmem.getAdrs (), imagefftmem.getSize (),
				offset, 0, 16, 0, 2, 2, 0, 0f, 0f, 0);

			switch (parms.op)
				{
				// Two steps: forward FFT, then log magnitude into imagedst, with progress reported
				// as 1 then 2 of 2.
				case 108:
					if (jpxabort != null)
						jpxabort.abortfunc (1, -2);
					Jpxipl.pxip8_fft (jpxabort, imagesrc, imagefft);
					if (jpxabort != null)
						jpxabort.abortfunc (2, -2);
					Jpxipl.pxip8_fftlogmag (jpxabort, imagefft, imagedst);
					break;
				// Three steps: forward FFT without abort, filter in the frequency domain, then
				// inverse into imagedst. Op 114 passes parms.root, while 103 and 71 both pass
				// parms.gaussSD with their own mode code.
				case 114:
					if (jpxabort != null)
						jpxabort.abortfunc (1, -3);
					Jpxipl.pxip8_fft (null, imagesrc, imagefft);
					if (jpxabort != null)
						jpxabort.abortfunc (2, -3);
					Jpxipl.pxip8_fftfilterz (jpxabort, imagesrc, imagefft,
						114, parms.root);
					if (jpxabort != null)
						jpxabort.abortfunc (3, -3);
					Jpxipl.pxip8_ffti (jpxabort, imagefft, imagedst,
						115);
					break;
				case 103:
					if (jpxabort != null)
						jpxabort.abortfunc (1, -3);
					Jpxipl.pxip8_fft (null, imagesrc, imagefft);
					if (jpxabort != null)
						jpxabort.abortfunc (2, -3);
					Jpxipl.pxip8_fftfilterz (jpxabort, imagesrc, imagefft,
						103, parms.gaussSD);
					if (jpxabort != null)
						jpxabort.abortfunc (3, -3);
					Jpxipl.pxip8_ffti (jpxabort, imagefft, imagedst,
						115);
					break;
				case 71:
					if (jpxabort != null)
						jpxabort.abortfunc (1, -3);
					Jpxipl.pxip8_fft (null, imagesrc, imagefft);
					if (jpxabort != null)
						jpxabort.abortfunc (2, -3);
					Jpxipl.pxip8_fftfilterz (jpxabort, imagesrc, imagefft,
						71, parms.gaussSD);
					if (jpxabort != null)
						jpxabort.abortfunc (3, -3);
					Jpxipl.pxip8_ffti (jpxabort, imagefft, imagedst,
						115);
					break;
				// These ops, and any unknown op, leave imagedst unchanged.
				case 117:
				case 85:
					ErrLog.postNotYet (this);
					break;
				default:
				}
			}
		finally
			{
			//clean up, even if exception
			if (imagefft != null)
				imagefft.destruct ();
			// The descriptor is destroyed before the memory it points into is freed.
			if (imagefftmem != null)
				imagefftmem.free ();
			}
		}

//	//instruction interface
//	-----------------------------------
	/** Perform image processing operation (instead of commander).
	 */
	public Object[] isSubstitute (Jpximage imagesurb)
		{
		// Previews are off unless previewmode is set, which the constructor allows only for
		// livemode 49.
		if (parms.previewmode == 0)
			return null;

		if (XxapIpr.isDemoMode (true) || XxapIpr.isLiteMode (true) || XxapIpr.isLtdMode (true))
			return null;

		Jpximage imagesrc = null,
			imagesrc1 = null, imagedst = null;
		Jpximage imagesrc3 = null;
		JpixelMem imagesrcmem = null;
		try
			{
			if (on_preview != null)
				on_preview.flashLabel (MuiStyle.warnhighlightColor);	//actnow highlight
			if (ipaoi1 == null)
				return null;
			// The clone gets a new ColorSpace built from the original's hint, so ipaoi1's own
			// colour space object is not shared with it.
			ImageAOI1 imageAOI1 = (ImageAOI1) ipaoi1.clone ();
			imageAOI1.cs = new ColorSpace (imageAOI1.cs.getHint ());

			imagedst = imageAOI1.build ();

			imagesrc = new Jpximage ();
			// Full-frame buffer sized xdim*ydim*pixies; for example 640x480 with 3 pixies gives
			// 921600 elements.
			imagesrcmem = new JpixelMem (imagedst.d.pixietype,
				imagedst.imdim.xdim () * imagedst.imdim.ydim () * imagedst.d.pixies);
			imagesrc.pximage_memory3 (imagesrcmem.getAdrs (), imagesrcmem.getSize (),
				new Jpxy (imagedst.imdim.xdim (), imagedst.imdim.ydim ()),
				0, imagedst.d.pixietype, imagedst.d.i_bitsused,
				imagedst.d.pixies, imagedst.d.pixelhint, 0, 0f, 0f, 0);

			//do the work, on source image buffer
			Jpxywindow windSav = (Jpxywindow) imagedst.wind.clone ();
			// The destination window is widened to the whole image for the copy, then the copy's
			// window is narrowed back to the saved AOI window.
			imagedst.xwind (null, 115);
			Jpxipl.pxip8_copy (null, imagedst, imagesrc);
			imagesrc.xwind (windSav, 115);
			imagesrc1 = imagesrc;
			// When not all colour slices are selected, op works on a one-slice view; the mask is 1
			// shifted by the slice index, e.g. index 2 gives 4.
			if (!ipaoi1.cs.isAllSlices ())
				{
				imagesrc3 =  new Jpximage ();
				imagesrc3.pximage_colorslice ((Jpximage) imagesrc.clone (),
					0, 1 << ipaoi1.cs.getSliceIndex (), 0);
				imagesrc1 = imagesrc3;
				}
			// Runs in place on the copy with no abort object, so the preview cannot be cancelled.
			op (null/*abort*/, imagesrc1, imagesrc1, parms, 0);

			// Resets the window to imagesurb's so the returned image lines up with the caller's
			// image.
			imagesrc.xwind ((Jpxywindow) imagesurb.wind.clone (), 115); //restore

			// On success the image and its memory are not freed here; they pass to the caller in
			// this array, while the catch below frees both.
			Object[] obsub = new Object[2];
			obsub[0] = imagesrc;
			obsub[1] = imagesrcmem;
			return obsub;
			}
		catch (JpxerrnoException ex)
			{
			ErrLog.post (this, ex);
			if (imagesrc != null)
				imagesrc.destruct ();
			if (imagesrcmem != null)
				imagesrcmem.free ();
			return null;
			}
		finally
			{
			// The built destination and the slice view are released on every path, and the preview
			// highlight is cleared.
			if (imagedst != null)
				imagedst.destruct ();
			if (imagesrc3 != null)
				imagesrc3.destruct ();
			if (on_preview != null)
				on_preview.flashLabel (null);	//clear highlight
			}
		}

	}	//endclass ImageSimpleFFTDialog
