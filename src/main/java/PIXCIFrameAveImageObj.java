/*
 * Keeps a frame-averaged copy of a video source's image. The constructor and configureFromParms
 * build a Dope holding the averaging mode, a 32-bit running-sum image and, for the fifo modes, a
 * ring of nframes+1 frames. eventFromImageObj calls buildImage on each video update to fold the
 * current frame into the output. Reconfiguring does not free the old Dope at once: it is pushed
 * onto the cdr chain, and freeOldDope releases tail entries only when freeDope finds no extra
 * registered images. buildImage, freeOldDope and the Dope swap synchronize on this object, and
 * destruct waits, with gc passes, until the whole chain can be freed.
 */
import java.util.Vector;

class PIXCIFrameAveImageObj
	extends MemImageObj
	implements ImageVatcher
{
	protected MuiFrame					parentframe;
	protected PIXCIImageFrameAveParms parms;
	protected VideoImageObj			xcio;
	protected ImageVorkerVideo		xciv;
	protected Kpxlib					pxlib;
	protected PIXCIFrameAveDialog	avedlg;

	protected long						timestamp[] = {0, 0};

	/**
	 * Per-configuration state: the mode, the running sum, the frame ring and its position, and
	 * counters. pximages lists the objects registered through addJpximage, which freeDope reads as
	 * the count of images still using this Dope's memory.
	 */
	class Dope
			implements	JpximageObserver
			{
		/**
		 * Next older Dope in the chain; entries behind the head wait here until freeOldDope can
		 * release them.
		 */
		Dope cdr = null;

		int mode;
		JpixelMem summem = null;
		Jpximage sumimage = null;
		JpixelMem fifomem = null;
		Jpximage3 fifoimage = null;
		/**
		 * Ring slot that receives the next frame, kept in 0..sez-1 by the modulo in buildImage.
		 */
		int fifoindex = 0;
		int nframes;
		/**
		 * Frames accumulated so far on the recursive-average path, capped at nframes.
		 */
		int oframes = 0;
		/**
		 * Count used by mode 207 in place of the ring depth.
		 */
		int divisor;

		Vector pximages = new Vector();


		/**
		 * Duplicates are ignored, so registering the same image twice still counts once in
		 * freeDope.
		 */
		public void	addJpximage(Object pximage)
			{
			synchronized (this)
				{
				if (! pximages.contains(pximage))
					pximages.addElement(pximage);
				}
			}

		public void	deleteJpximage(Object pximage)
			{
			synchronized (this)
				{
				pximages.removeElement(pximage);
				}
			}

			}


	/**
	 * Starts as an empty Dope with mode 0 and no memory, so the constructor's first
	 * configureFromParms always builds a fresh one; freeDope on this empty Dope finds nothing to
	 * free and returns true.
	 */
	protected Dope						dope = new Dope();


	public PIXCIFrameAveImageObj(
			MuiFrame parentframe,
			PIXCIImageFrameAveParms parms,
			Kpxlib pxlib,
			PIXCIFrameAveDialog avedlg,
			VideoImageObj xcio,
			ImageVorkerVideo xciv,
			String name, String title, int flags,
			Jpxy ordinate_range, int pixietype, int bitsused, int pixies, double zoom)
			throws JpxerrnoException
		{
		// The image is two-dimensional: depth 1 on top of the ordinate range.
		super(	name, title, flags,
					new Jpxyz(ordinate_range.x, ordinate_range.y, 1),
					pixies, pixietype, bitsused, zoom);
		this.pxlib = pxlib;
		this.xcio = xcio;
		this.xciv = xciv;
		this.parms = parms;
		this.avedlg = avedlg;
		this.parentframe = parentframe;

		// Configured before addVatcher, so video events only arrive once a Dope with its sum
		// memory exists; visible false suppresses the update notice during construction.
		configureFromParms(parms.mode, parms.nframes, parms.divisor, false);		

		xcio.addVatcher(this);
		buildImage();
		}


	// *****************************************************************************************
	// *************************** Garbage Collection Notification ***************************** 
	// *****************************************************************************************


	private boolean freeDope(Dope dope)
		{
		// The allowance is 1, or 2 when a fifo image exists; a larger count means other images
		// still use the memory, and the caller must retry later.
		if (dope.pximages.size() > (dope.fifoimage == null ? 1 : 2))
			return	(false);

		if (dope.summem != null)
			dope.summem.free();
		if (dope.sumimage != null)
			dope.sumimage.destruct();

		if (dope.fifomem != null)
			dope.fifomem.free();
		if (dope.fifoimage != null)
			dope.fifoimage.destruct();

		return	(true);
		}


	/**
	 * Repeatedly walks to the last two entries of the chain and frees the tail, unlinking it on
	 * success. It stops when only the head is left or the tail is still in use, so entries go
	 * oldest first and the head is never freed here; with head, B, C, C is freed before B.
	 */
	private void freeOldDope()
		{
		for (;;)
			{
			// The lock is taken per step, so configureFromParms can swap the head between steps.
			synchronized (this)
				{
				Dope dope = this.dope;

				if (dope == null)
					break;

				while (dope.cdr != null
						&& dope.cdr.cdr != null)
					dope = dope.cdr;
				if (dope.cdr == null
						|| ! freeDope(dope.cdr))
					break;

				dope.cdr = null;
				}
			}
		}


	/**
	 * jdx is ignored; a copy is returned so callers cannot change the stored stamp.
	 */
	public synchronized long[]	getTimeStamp(int jdx)
		{
		return	(timestamp == null ? null : timestamp.clone());
		}


	/**
	 * Stores a copy, so later changes to the caller's array have no effect.
	 */
	public synchronized void	setTimeStamp(int jdx, long timestamp[])
		{
		this.timestamp = timestamp.clone();
		}


	/**
	 * Set once; makes destruct run only once and makes makeVorker, buildImage and
	 * configureFromParms stop doing work.
	 */
	private boolean destroying = false;

	public void	destruct()
		{
		if (destroying)
			return;
		destroying = true;

		if (xcio != null)
			xcio.removeVatcher(this);

		//  Wait until other objects release their references to
		//  the images' memory, then free it.

		while (dope != null
				&& dope.cdr != null)
			{
			// Older Dopes are freed first, sleeping and forcing gc and finalization between tries
			// to give other holders time to release their images; the loop ends when only the head
			// remains.
			freeOldDope();

			try	{ Thread.sleep(100); }
			catch (InterruptedException e) {}
			Runtime lang_rt = Runtime.getRuntime();
			lang_rt.gc();
			lang_rt.runFinalization();
			}

		// Then the head itself, retried the same way; this loop does not end until freeDope
		// succeeds.
		while (dope != null
				&& ! freeDope(dope))
			{
			try	{ Thread.sleep(100); }
			catch (InterruptedException e) {}
			Runtime lang_rt = Runtime.getRuntime();
			lang_rt.gc();
			lang_rt.runFinalization();
			}

		super.destruct();
		}


	public boolean	isReadWrite()
		{
		return	(false);
		}


	public ImageVorker makeVorker(MuiFrame frame, MuiParms staticparms, String viewerlauncherid)
		{
		if (destroying)
			return	(null);

		//  Only the first viewer of this image gets the Capture menu.

		PIXCIFrameAveImageViewer	viewer = null;
		PIXCIFrameAveImageViewer	w;

		// The lookup and addViewer run under one lock, so two concurrent calls cannot both find no
		// viewer and both get the Capture menu.
		synchronized (makeVorkerLock)
			{
			try {
				for (int i = 0;  i < vorkerlist.size();  i++)
					{
					if (vorkerlist.elementAt(i)
							instanceof PIXCIFrameAveImageViewer)
						{
						viewer = 
							(PIXCIFrameAveImageViewer)vorkerlist.elementAt(i);
						break;
						}
					}
				}
			catch (ArrayIndexOutOfBoundsException e) {}
	
			// The viewer name ends in one more than getVorkerCount(); with two vorkers present,
			// the new one is numbered 3.
			w = new PIXCIFrameAveImageViewer(
						parentframe,
						this, xcio, xciv,
						getName()
								+ MuiDialog.eTcs()
								+ eViewN
								+ (getVorkerCount() + 1),
						staticparms, viewerlauncherid,
						(viewer == null));

			addViewer(w);
			}

		// Shown after the lock is released.
		w.showIV();
		return	(w);
		}

	private Object				makeVorkerLock = new Object();


	/**
	 * Folds the newest video frame into this image according to dope.mode. Returns false when
	 * there is no Dope, when the object is being destroyed, or when mode 110 stored a frame
	 * without updating the output; eventFromImageObj uses the result to decide whether to notify.
	 */
	private synchronized boolean buildImage()
		{
		Jpximage buffer = null;
		Jpximage previous0 = null;
		Jpximage current0 = null;
		Jpximage current3 = null;
		Jpximage sumimage = null;

		int demo = 0;

		// Older Dopes are released first, then the head at this moment is used for the whole call.
		freeOldDope();
		Dope dope = this.dope;

		if (dope == null)
			return	(false);

		if (destroying)
			return (false);

		//  Demo, lite and limited modes don't average.

		if (XxapIpr.isDemoMode(true, 0, PIXCIFrameAveDialog.mesgFrameAve)
				|| XxapIpr.isLiteMode(true, 0, PIXCIFrameAveDialog.mesgFrameAve)
				|| XxapIpr.isLtdMode(true, 0, PIXCIFrameAveDialog.mesgFrameAve))
			demo = 1;

		// ok stays true after a logged exception as well.
		boolean ok = true;

		// Works on a clone of the sum image, which the finally block destructs.
		try	{	sumimage = (Jpximage)dope.sumimage.clone();
	
				// Demo-type runs and mode 114 take the recursive average below; the fifo modes
				// 102, 207 and 110 use the ring; any other mode changes nothing.
				if (demo == 0
						&& dope.mode != 114)
					{
					if (dope.mode == 102
							|| dope.mode == 207
							|| dope.mode == 110)
						{
						//  Get current frame

						if (parms.windowStyle == 49)
							{
							// With windowStyle 49 the frame is read through a freshly initialized
							// pximage rather than the current buffer; either way it is destructed
							// in finally.
							buffer = new Jpximage(14);
							pxlib.initPximage(
									xcio.getUnitBit(), buffer,
									0, 0,
									31232
										+ xcio.getDefineState(),
									1, 0);
							}
						else
							buffer = xcio.getRawPximage(0, xciv.getCurrentBuffer()); 
						timestamp = xcio.getTimeStamp(xciv.getCurrentBuffer());

						//  Fifo slot for the current frame

						current3 = new Jpximage(dope);
						// Slot offset is index × pixel size × pixies × width × height; for a
						// 640×480 single-pixie image with pixel size 1, slot 2 starts 614400 past
						// the fifo base address.
						int idx = 
								(dope.fifoindex + 0) % dope.fifoimage.imdim.sez;
						current3.pximage_memory3(	dope.fifomem.getAdrs()
																+ idx
																* Jpximage.pixelsize(
																			dope.fifoimage.d.pixietype)
																* dope.fifoimage.d.pixies
																* dope.fifoimage.imdim.sex
																* dope.fifoimage.imdim.sey,
																00,
																new Jpxy(
																				dope.fifoimage.imdim.sex,
																				dope.fifoimage.imdim.sey),
																0,
																dope.fifoimage.d.pixietype,
																dope.fifoimage.d.i_bitsused,
																dope.fifoimage.d.pixies,
																dope.fifoimage.d.pixelhint,
																0,
																	0,
																	0,
																	0);

						// The newest frame is copied into the ring, so it outlives buffer, which
						// finally destructs.
						Jpxipl.pxip8_copy(null, buffer, current3);

						//  Next fifo slot

						previous0 = getRawPximage(0, 0); 
						current0 = new Jpximage(dope);
						// The slot after fifoindex holds the oldest frame; with sez 5 and
						// fifoindex 4 that is slot 0.
						idx = (dope.fifoindex + 1) % dope.fifoimage.imdim.sez;
						current0.pximage_memory3(	dope.fifomem.getAdrs()
																+ idx
																* Jpximage.pixelsize(
																			dope.fifoimage.d.pixietype)
																* dope.fifoimage.d.pixies
																* dope.fifoimage.imdim.sex
																* dope.fifoimage.imdim.sey,
																00,
																new Jpxy(
																				dope.fifoimage.imdim.sex,
																				dope.fifoimage.imdim.sey),
																0,
																dope.fifoimage.d.pixietype,
																dope.fifoimage.d.i_bitsused,
																dope.fifoimage.d.pixies,
																dope.fifoimage.d.pixelhint,
																0,
																dope.fifoimage.h.pixelwidth,
																dope.fifoimage.h.pixelheight,
																dope.fifoimage.h.widthunits);


						//  Update moving average

						if (dope.mode == 102
								|| dope.mode == 207)
							{
							// The count argument is dope.divisor in mode 207, otherwise sez-1,
							// which equals nframes because the ring was built with nframes+1
							// slots.
							Jpxipl.pxip8_fifoaverage(
									null,
									current0, current3,
									previous0,
									sumimage,
									(dope.mode
											== 207)
										? dope.divisor
										: dope.fifoimage.imdim.sez - 1,
									0);

							// The next frame lands in the slot just read as the oldest.
							dope.fifoindex =
									(dope.fifoindex + 1)
									% dope.fifoimage.imdim.sez;
							}

						if (dope.mode == 110)
							{
							//  The image is only updated once per round
							//  through the fifo.

							if (dope.fifoindex == 0)
								{
								Jpxipl.pxip8_fifoaverage(
										null,
										current0, current3,
										previous0,
										sumimage,
										dope.fifoimage.imdim.sez - 1,
										0);

								dope.fifoindex =
										(dope.fifoindex + 1)
										% dope.fifoimage.imdim.sez;

								timestamp = xcio.getTimeStamp(xciv.getCurrentBuffer());
								}

							else {
								Jpxipl.pxip8_fifoaverage(
										null,
										current0, current3,
										null,
										sumimage,
										dope.fifoimage.imdim.sez - 1,
										0);

								dope.fifoindex =
										(dope.fifoindex + 1)
										% dope.fifoimage.imdim.sez;
								// Tells eventFromImageObj not to notify watchers for this frame.
								ok = false;
								}
							}
						}
					}
				else {
					//  Get current frame

					if (parms.windowStyle == 49)
						{
						buffer = new Jpximage(14);
						pxlib.initPximage(
								xcio.getUnitBit(), buffer,
								0, 0,
								31232
									+ xcio.getDefineState(),
								1, 0);
						}
					else
						buffer = xcio.getRawPximage(0, xciv.getCurrentBuffer()); 
					timestamp = xcio.getTimeStamp(xciv.getCurrentBuffer());

					//  Add to accumulation

					previous0 = getRawPximage(0, 0); 
					Jpxipl.pxip8_recursiveaverage2(
							null,
							buffer, previous0,
							sumimage,
							demo != 0 ? 1 : dope.nframes,	//  Number to average
							demo != 0 ? 1 : dope.oframes,	//  Number already sampled
							0,
							0);
					// The sampled count grows by one per frame until it reaches nframes, after
					// which later frames update a running average over nframes.
					dope.oframes = Math.min(dope.oframes + 1, dope.nframes);
					}
			}

		catch (JpxerrnoException e)
			{
			// Errors are only logged; the temporary images are still released by finally.
			ErrLog.post(this, e);
			}

		finally
			{
			if (buffer != null)
				buffer.destruct();
			if (previous0 != null)
				previous0.destruct();
			if (current0 != null)
				current0.destruct();
			if (current3 != null)
				current3.destruct();
			if (sumimage != null)
				sumimage.destruct();
			}

		return	(ok);
		}


	/**
	 * Public entry: always notifies, and logs errors instead of throwing them.
	 */
	public void	configureFromParms(int mode, int nframes, int divisor)
		{
		try	{
			configureFromParms(
					mode, nframes, divisor, true);
			}
		catch (JpxerrnoException e)
			{
			ErrLog.post(this, e);
			}
		}


	private void	configureFromParms(int mode, int nframes, int divisor, boolean visible)
			throws JpxerrnoException
		{
		//  Compare new parameter values with current ones.

		freeOldDope();
		Dope dope = this.dope;

		// Mode 114 keeps its running sum when only nframes changes; buildImage reads the new count
		// from the next frame on.
		if (dope != null
				&& dope.mode == mode
				&& dope.mode == 114)
			{
			//  Changing nframes just influences future rounds
			//			of accumulation.

			dope.nframes = nframes;
			return;
			}

		// Mode 207 with unchanged nframes keeps its ring and only rebuilds the output with the new
		// divisor; a new nframes needs a new ring, so that case falls through.
		if (dope != null
				&& dope.mode == mode
				&& dope.mode == 207
				&& dope.nframes == nframes)
			{
			//  Only the divisor changed.

			dope.divisor = divisor;
			buildImage();

			if (visible)
				{
				// With windowStyle 49 the notice goes out through the video object, otherwise
				// through this object's own watchers.
				if (parms.windowStyle == 49)
					xcio.notifyImageObjUpdate(
							new ImageObjEvent(2, 0, 0));
				else
					notifyImageObjUpdate(
							new ImageObjEvent(2, 0, 0));
				}

			return;
			}

		//  Record parameters.

		Dope newdope = new Dope();

		newdope.mode = mode;
		newdope.nframes = nframes;
		newdope.divisor = divisor;

		// Checked before any memory is allocated, so a destroyed object gets no new Dope
		// installed.
		if (destroying)
			return;

		//  Create 32-bit pximage to hold the running sum.

		newdope.summem = 
				new JpixelMem(
							8,
							image3.imdim.sex * image3.imdim.sey
								* image3.d.pixies);

		// The sum buffer holds width × height × pixies elements of a 32-bit type, e.g. 640×480×3 =
		// 921600, and is zeroed so a new run starts from nothing.
		newdope.sumimage = new Jpximage(newdope);
		newdope.sumimage.pximage_memory3(
				newdope.summem.getAdrs(), newdope.summem.getSize(),
				new Jpxy(image3.imdim.sex, image3.imdim.sey),
				0,
				8, 32,
				image3.d.pixies,
				image3.d.pixelhint,
				0,
					0, 0, 0);
		Jpxipl.pxip8_pixset(null, newdope.sumimage, 0);


		if (newdope.mode == 102
				|| newdope.mode == 207
				|| newdope.mode == 110)
			{
			// The ring has one slot more than nframes; nframes 4 gives 5 slots of width × height ×
			// pixies elements each.
			newdope.fifomem = 
					new JpixelMem(
								image3.d.pixietype,
								image3.imdim.sex * image3.imdim.sey
									* image3.d.pixies
									* (newdope.nframes + 1));

			newdope.fifoimage = new Jpximage3(newdope);
			newdope.fifoimage.pximage3_memory3(
					newdope.fifomem.getAdrs(), newdope.fifomem.getSize(),
					new Jpxyz(image3.imdim.sex, image3.imdim.sey, newdope.nframes + 1),
					0,
					image3.d.pixietype,
					image3.d.i_bitsused,
					image3.d.pixies,
					image3.d.pixelhint,
					0,
						0, 0, 0,
						0, 0);
			}

		//	Install parameters.

		synchronized (this)
			{
			// The old head becomes cdr rather than being freed, since images built on it may still
			// be registered; freeOldDope releases it later.
			newdope.cdr = this.dope;
			this.dope = newdope;
			}

		//  Clear the image.

		Jpximage sumimage = null;

		try	{
			// The output is cleared before the first build, so nothing from the old configuration
			// remains.
			sumimage = getRawPximage(3, 0);
			Jpxipl.pxip8_pixset3(
					null, sumimage, new int[sumimage.d.pixies]);  
			}
		catch (JpxerrnoException e)
			{
			ErrLog.post(this, e);
			}
		finally
			{
			if (sumimage != null)
				sumimage.destruct();
			}

		buildImage();

		if (visible)
			{
			if (parms.windowStyle == 49)
				xcio.notifyImageObjUpdate(
						new ImageObjEvent(2, 0, 0));
			else
				notifyImageObjUpdate(
						new ImageObjEvent(2, 0, 0));
			}
		}


	// *****************************************************************************************
	// **************************** Controlled by various MoiImageObj ************************** 
	// *****************************************************************************************


	public void eventFromImageObj(ImageObj source, ImageObjEvent e, int jdx)
		{
		// Bit 0x100 destroys this object.
		if ((e.flags & 0x100) != 0)
			{
			destruct();
			return;
			}

		if ((e.flags & 0x40) != 0)
			{
			//  If the number of channels, dimensions, bitdepth, or
			//				pixel format changed, we cannot recover.

			Jpximage3 current = null;
			try	{
				current = new Jpximage3(14);
				pxlib.initPximage3(
						xcio.getUnitBit(), current,
						0, 0,
						31232 + xcio.getDefineState(),
						0, 0);

				Jpxyzwindow dim3 = super.getImdim3();
				Jpximagedata data = super.getImageData();

				// Any change of pixies, width, height, bits used or pixel type destroys this
				// object; processing still reaches the update check below, where buildImage then
				// returns false.
				if (current.d.pixies != data.pixies
						|| current.imdim.sex != dim3.sex
						|| current.imdim.sey != dim3.sey
						|| current.d.i_bitsused != data.i_bitsused
						|| current.d.pixietype != data.pixietype)
					destruct();
				}
			catch (JpxerrnoException error)
					{
					ErrLog.post(this, error);
					}
			finally
					{
					if (current != null)
						current.destruct();
					}
			}


		// Bits 1, 2 and 4 rebuild the output. With windowStyle 50 this object's own watchers are
		// notified; otherwise an event whose source is this object is skipped, and other sources
		// rebuild and notify through the video object with this object as source, so that notice
		// is not rebuilt again if it comes back here.
		if ((e.flags & (	2
									| 1
									| 4)) != 0)
			{
			//  Reconstruct image, and notify Vatchers.

			if (parms.windowStyle == 50)
				{
				// Notifies only when buildImage returns true, so mode 110 stays silent between
				// rounds.
				if (buildImage())
					notifyImageObjUpdate(
							new ImageObjEvent(2, 0, 0));
				}
			else if (e.source == this)
				{
				//  Our action, and Vatchers are already updated
			
				}
			else if (buildImage())
				{
				//  Update from outside, update Vatchers
			
				xcio.notifyImageObjUpdate(
						new ImageObjEvent(
								this,
								2, 0, 0));
				}
			}
		}


	public void eventFromImageViewer(ImageObj source, ImageVorker eventsource, ImageObjEvent e, int jdx)
		{
		}


	}
