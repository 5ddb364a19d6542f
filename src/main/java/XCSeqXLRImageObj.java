/**
 * Image object of a video to StreamStor sequence. It opens the StreamStor recorders that go with
 * the units of the frame grabber, one per unit, and works out the size of a frame as stored on
 * them. Each unit's recorded images are seen through an XCImageObjXLRSeqBuf in slaveio; this
 * object shows its own unit's, and is the one the capture viewer and its adjustments work on.
 * XLRhandle is null when the StreamStor library can't be loaded; a recorder that could not be
 * opened keeps XLRPeer.XLRInvalidHandle().
 */
class XCSeqXLRImageObj extends ImageObj
{
	// Number of StreamStor recorders that can be used, one per frame grabber unit.
	static final int MAXXLR = 4;
	
	/**
	 * Extent of the recorded sequence; imdim3.sez is the number of images recorded.
	 */
	class Dope
	{
		Jpxywindow imdim;
		Jpxyzwindow imdim3;
	}
	
	protected PIXCIConduantXLRParms parms;
	
	protected Kpxlib pxlib;
	
	protected VideoImageObj xcio;
	
	protected ImageVorkerVideo xciv;
	
	protected boolean writeback;
	
	/**
	 * Chooses the units that get views: the whole video control map when true, otherwise only this
	 * unit's bit.
	 */
	protected boolean isMaster;
	
	/**
	 * One slot per recorder, MAXXLR long, with XLRInvalidHandle() in slots not open; the array
	 * object itself is passed to each unit's view.
	 */
	protected long[] XLRhandle;
	
	protected XLRDevInfo DevInfo = new XLRDevInfo();
	
	// Bytes of a frame as stored, with the head and tail that some boards add.
	protected int framebufsize;
	
	protected int framebufheadsize;
	
	protected int framebuftailsize;
	
	// The recorder's capacity is counted in pages of this many bytes.
	protected int pagesize = 4096;
	
	// Number of frames the first recorder can hold; 0 if unknown.
	protected int maximages;
	
	protected boolean bufinterlaced;
	
	// null while nothing is recorded.
	protected Dope dope;
	
	/**
	 * Indexed by unit number; slots stay null for units not in the map.
	 */
	protected XCImageObjXLRSeqBuf[] slaveio = new XCImageObjXLRSeqBuf[16];
	
	
	public XCSeqXLRImageObj (
		PIXCIConduantXLRParms parms,
		String nameSuffix,
		String descriptionSuffix,
		Kpxlib pxlib,
		VideoImageObj xcio,
		ImageVorkerVideo xciv,
		int zdim,
		boolean writeback,
		boolean isMaster
	) throws JpxerrnoException
	{
		super(
			xcio.getName() + MuiFrame.eTcs() + nameSuffix,
			xcio.getDescription() + MuiFrame.eTcs() + descriptionSuffix
		);
		
		this.parms = parms;
		this.pxlib = pxlib;
		this.xcio = xcio;
		this.xciv = xciv;
		this.writeback = writeback;
		this.isMaster = isMaster;
		
		openXLR();
		
		try
		{
			Kpxvidstate kpxvidstate = new Kpxvidstate();
			pxlib.getState(0, 31232 + xcio.getDefineState(), kpxvidstate);
			// The frame size comes from this unit's video state; when it is 0, maximages and the
			// recorded count stay 0. For example, 1000000 pages of 4096 bytes is 4096000000 bytes,
			// which holds 13332 frames of 307208 bytes; the arithmetic is done in long and capped
			// at Integer.MAX_VALUE.
			setFrameSize(kpxvidstate);
			
			// The frames that fit on the first recorder; its capacity is an unsigned page count.
			if (framebufsize != 0)
				maximages = (int)Math.min(Integer.MAX_VALUE,
					(DevInfo.TotalCapacity & 0xFFFFFFFFL) * pagesize / framebufsize);
			
			// What is already recorded can be played back.
			setRecorded(false);
			
			// For example, a map of 0b101 visits units 0 and 2 and leaves the other slots null;
			// the loop ends as soon as no set bits remain.
			int vcmap = isMaster ? xcio.getVideoControlMap() : xcio.getUnitBit();
			// Bit i of the map stands for unit i. Every unit, this object's own included, gets
			// the view of its recorder.
			for (int i = 0; vcmap != 0; i++, vcmap >>= 1)
			{
				if ((vcmap & 0x1) != 0)
				{
					// The own unit uses xcio itself; the other units' image objects are fetched
					// from pxlib.
					VideoImageObj unitio = xcio.getUnitID() == i ? xcio : pxlib.getImageObj(i);
					slaveio[i] = new XCImageObjXLRSeqBuf(
						unitio.getName() + MuiFrame.eTcs() + nameSuffix,
						unitio.getDescription() + MuiFrame.eTcs() + descriptionSuffix,
						pxlib,
						unitio,
						xciv,
						XLRhandle,
						framebufsize,
						writeback,
						0,
						zdim,
						0
					);
				}
			}
		}
		catch (JpxerrnoException je)
		{
			// Destruct destructs the views already built, and closes the recorders.
			destruct();
			// The original exception is rethrown after cleanup, so the caller sees the failure and
			// gets no object.
			throw je;
		}
	}
	
	
	// Loads the StreamStor library and opens the recorder of each unit.
	private void openXLR ()
	{
		try
		{
			// setRecorded and destruct test XLRhandle for null before touching it, so they run
			// whether or not the library loaded.
			XXAPFrame.loadLibrary("XLRPeer", "XLRPeer", "XLRPeer.dll", "../jutil");
		}
		catch (UnsatisfiedLinkError e)
		{
			// No library: XLRhandle stays null, which the adjustments panel reports.
			return;
		}
		
		XLRhandle = new long[MAXXLR];
		for (int ixlr = 0; ixlr < XLRhandle.length; ixlr++)
		{
			// Each slot starts invalid, so a slot past the unit count or a failed open stays
			// invalid and is skipped on close.
			XLRhandle[ixlr] = XLRPeer.XLRInvalidHandle();
			// XLROpen takes a 1-based device number. Only devices below the video control unit
			// count are opened.
			if (ixlr < xcio.getVideoControlUnitCount())
			{
				try
				{
					long him[] = new long[1];
					// The handle comes back in the one-element array and is stored only if XLROpen
					// does not throw.
					XLRPeer.XLROpen(ixlr + 1, him);
					XLRhandle[ixlr] = him[0];
				}
				catch (XLRException e)
				{
					postError(e);
				}
			}
		}
		
		// The frame count limit and the free space are taken from the first recorder.
		if (XLRhandle[0] != XLRPeer.XLRInvalidHandle())
		{
			try
			{
				// DevInfo keeps its initial contents when the first recorder is not open or the
				// query fails, and maximages is computed from whatever it then holds.
				XLRPeer.XLRGetDeviceInfo(XLRhandle[0], DevInfo);
			}
			catch (XLRException e)
			{
				postError(e);
			}
		}
	}
	
	
	// Works out the bytes of a frame as stored. A size of 0 marks a frame grabber that can't be
	// used with StreamStor.
	private void setFrameSize (Kpxvidstate vidstate)
	{
		// Only non-interlaced images can be recorded.
		bufinterlaced = vidstate.vidres.datfields > 1;
		
		// All three sizes are reset first, so a model outside both case groups leaves framebufsize
		// 0.
		framebufsize = 0;
		framebufheadsize = 0;
		framebuftailsize = 0;
		switch (pxlib.getConfModel(xcio.getUnitID()))
		{
			case 4:
			case 10:
			case 19:
				// allow for alpha channels
				framebufsize = vidstate.vidres.x.datsamples * vidstate.vidres.y.datsamples;
				// The pixhint tests are separate ifs, not a chain; the values differ, so at most
				// one multiplier applies. For example, 640 by 480 with pixhint 36 gives 307200 * 4
				// = 1228800 bytes with no head or tail.
				if (vidstate.vidres.dat.pixhint == 36 || vidstate.vidres.dat.pixhint == 4)
					framebufsize *= 4;
				if (vidstate.vidres.dat.pixhint == 67 || vidstate.vidres.dat.pixhint == 3)
					framebufsize *= 3;
				if (vidstate.vidres.dat.pixhint == 18)
					framebufsize *= 2;
				if (vidstate.vidres.dat.pixhint == 28915)
					framebufsize *= 2;
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 11:
			case 14:
			case 15:
			case 17:
			case 18:
				// Frame bytes are samples times (pixmem & 0xf), and the pixel format may multiply
				// them further. Head and tail of 4 each are then added. For example, 307200 * 1 +
				// 8 = 307208.
				framebufsize = vidstate.vidres.x.datsamples * vidstate.vidres.y.datsamples;
				// Only the low four bits of pixmem count.
				framebufsize *= vidstate.vidres.dat.pixmem & 0xf;
				if (vidstate.vidres.dat.pixhint == 36 || vidstate.vidres.dat.pixhint == 4)
					framebufsize *= 4;
				if (vidstate.vidres.dat.pixhint == 67 || vidstate.vidres.dat.pixhint == 3)
					framebufsize *= 3;
				framebufheadsize = 4;
				framebuftailsize = 4;
				framebufsize += framebufheadsize + framebuftailsize;
				break;
			default:
				break;
		}
	}
	
	
	// Sets the recorded extent from the length recorded on the first recorder. After a recording
	// that wrapped around, every frame the recorder holds is an image.
	private void setRecorded (boolean wrapped)
	{
		long reclength = 0;
		try
		{
			// With no library, no open first recorder, or a failed query, reclength stays 0.
			if (XLRhandle != null && XLRhandle[0] != XLRPeer.XLRInvalidHandle())
				reclength = XLRPeer.XLRGetLength(XLRhandle[0]);
		}
		catch (XLRException e)
		{
			postError(e);
		}
		
		int nimages = 0;
		if (framebufsize != 0)
			nimages = wrapped ? maximages : (int)Math.min(Integer.MAX_VALUE, reclength / framebufsize);
		
		Dope d = null;
		// For example, a length of 3072080 bytes at 307208 per frame gives 10 images; a wrapped
		// recording uses maximages instead. With no images, dope becomes null.
		if (nimages > 0)
		{
			d = new Dope();
			d.imdim = xcio.getImdim();
			d.imdim3 = new Jpxyzwindow(0, 0, 0, d.imdim.sex, d.imdim.sey, nimages);
		}
		// dope is replaced in one assignment after the new Dope is filled, so it is never left
		// half built.
		dope = d;
	}
	
	
	// Called after a recording: takes up the images now recorded, and lets each unit's view
	// reach them.
	public void setNewBuffers (boolean wrapped)
		throws JpxerrnoException
	{
		setRecorded(wrapped);
		
		// The local copy keeps the bounds used in the loop from one Dope even if dope is replaced
		// meanwhile.
		Dope d = dope;
		if (d == null)
			return;
		for (int i = 0; i < slaveio.length; i++)
		{
			if (slaveio[i] != null)
				slaveio[i].addNewBuffer(wrapped, d.imdim3.sez - 1, d.imdim3.sez - 1, 0L);
		}
	}
	
	
	// Reports an error of the StreamStor library.
	public void postError (XLRException e)
	{
		ErrLog.postError(new Frase(e.getMessage() + ErrLog.colon + e.func + ErrLog.period));
	}
	
	
	// The view of this object's own unit.
	private XCImageObjXLRSeqBuf ownio ()
	{
		// Throws when this unit has no view; every image and dimension accessor below goes through
		// here.
		XCImageObjXLRSeqBuf io = slaveio[xcio.getUnitID()];
		if (io == null)
			throw(new IllegalArgumentException());
		return(io);
	}
	
	
	// Open new image viewer windows for the other units and for this image
	public void makeVorkers (
		MuiFrame parentframe,
		MuiParms viewerParms,// initial parms, if any
		String viewerTypeHint
	)
	{
		// After destruct no viewer is opened.
		if (destroying) return;
		
		// The tag is appended only when missing, so it never doubles.
		if (viewerTypeHint.indexOf("LiveSequenceCaptureMode") < 0)
			viewerTypeHint += "LiveSequenceCaptureMode";
		
		// The other units' viewers are opened first and this one last; each gets its own clone of
		// the parms.
		for (int i = 0; i < slaveio.length; i++)
		{
			if (slaveio[i] != null && i != xcio.getUnitID())
				slaveio[i].makeVorker(parentframe, viewerParms == null ? null : (ImageViewer1Parms)viewerParms.clone(), viewerTypeHint);
		}
		
		makeVorker(parentframe, viewerParms == null ? null : (ImageViewer1Parms)viewerParms.clone(), viewerTypeHint);
	}
	
	
	// the default vorker.
	// the first viewer of this image is the one offering capture.
	public ImageVorker makeVorker (
		MuiFrame parentframe,
		MuiParms viewerParms,// initial parms, if any
		String viewerTypeHint
	)
	{
	XCSeqXLRImageViewer ventry;
	
		if (destroying) return(null);
		
		if (viewerTypeHint.indexOf("LiveSequenceCaptureMode") < 0)
			viewerTypeHint += "LiveSequenceCaptureMode";
		
		XCSeqXLRImageViewer firstv = null;
		// The lock makes the scan and the add one step, so only one viewer can find no earlier
		// XCSeqXLRImageViewer and become the capture viewer.
		synchronized (makeVorkerLock)
		{
		try
		{
			for (int i = 0; i < vorkerlist.size(); i++)
				if (vorkerlist.elementAt(i) instanceof XCSeqXLRImageViewer)
				{
					firstv = (XCSeqXLRImageViewer)vorkerlist.elementAt(i);
					break;
				}
		} catch (ArrayIndexOutOfBoundsException x) {}
		
			// The last argument is true only for the first XCSeqXLRImageViewer, which then offers
			// capture; the viewer number is one past the current count.
			ventry = new XCSeqXLRImageViewer(parentframe, this, pxlib, xcio, xciv, getName() + MuiDialog.eTcs() + eViewN + (getVorkerCount() + 1), viewerParms, viewerTypeHint, firstv == null);
			addViewer(ventry);
		}
		// showIV runs outside the lock, so showing the window does not hold up other callers.
		ventry.showIV();
		return(ventry);
	}
	/**
	 * Being an instance field initializer, the lock exists before the constructor body runs,
	 * though it is declared after its use.
	 */
	private Object makeVorkerLock = new Object();
	
	
	// The images are those of this object's own unit.
	public Jpximage getRawPximage (int z3, int z2)
		{ return ownio().getRawPximage(z3, z2); }
	public Jpximage3 getRawPximage3 (int z3)
		{ return ownio().getRawPximage3(z3); }
	
	/**
	 * Filtering is delegated to ImageObj's static helpers, given this object.
	 */
	public Jpximage getFilteredPximage (int z3, int z2, int pixmapType) throws JpxerrnoException
		{ return ImageObj.getFilteredPximage(z3, z2, pixmapType, this); }
	public Jpximage3 getFilteredPximage3 (int z3, int pixmapType) throws JpxerrnoException
		{ return ImageObj.getFilteredPximage3(z3, pixmapType, this); }
	
	public Jpximage getFilteredPximage (Jpximage dst, int z3, int z2, int pixmapType) throws JpxerrnoException
		{ return ImageObj.getFilteredPximage(dst, z3, z2, pixmapType, this); }
	public Jpximage3 getFilteredPximage3 (Jpximage dst, int z3, int pixmapType) throws JpxerrnoException
		{ return ImageObj.getFilteredPximage3(dst, z3, pixmapType, this); }
	
	public Jpxywindow getImdim () { return(ownio().getImdim()); }
	public Jpxyzwindow getImdim3 () { return(ownio().getImdim3()); }
	public Jpximagedata getImageData () { return(ownio().getImageData()); }
	public double getImageAspectRatio () { return(ownio().getImageAspectRatio()); }
	
	
	// Cleans up this object: the views of the units, then the recorders.
	private boolean destroying = false;
	public void destruct ()
	{
		// This guard makes repeated calls, from finalize or from the viewers, return at once.
		if (destroying) return;
		destroying = true;
		
		// The base class is destructed first, then the unit views, then the recorders they were
		// given.
		super.destruct();
		
		for (int i = 0; i < slaveio.length; i++)
		{
			if (slaveio[i] != null)
				slaveio[i].destruct();
		}
		
		if (XLRhandle != null)
		{
			for (int ixlr = 0; ixlr < XLRhandle.length; ixlr++)
			{
				if (XLRhandle[ixlr] != XLRPeer.XLRInvalidHandle())
				{
					XLRPeer.XLRClose(XLRhandle[ixlr]);
					// Each closed slot is set back to invalid, so the handle is never closed
					// twice.
					XLRhandle[ixlr] = XLRPeer.XLRInvalidHandle();
				}
			}
		}
	}
	
	
	protected void finalize () throws Throwable
	{
		destruct();
		super.finalize();
	}
}
