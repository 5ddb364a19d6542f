/*
 * Presents a video sequence as an image object whose frames live in a growing chain of memory
 * buffers, each one frame in size, into which the pixel library streams. The constructor reads the
 * capture object's video state. It may open a virtual clone library sized to one frame. It then
 * defines a 2-D base image and binds a 3-D image over the buffer chain with pximage_memstream.
 * getNewBufferAdrs allocates buffers on demand and links each to the next through a leading
 * address slot. addNewBuffer raises the frame depth, stores a time stamp and notifies watchers. A
 * master builds one companion object per unit in the video control map, and destruct tears them
 * down with its own buffers and library.
 */
import java.util.Vector;

/**
 * Watches the capture image object for format changes. As the image observer of baseimage3, it
 * records the images registered through addJpximage in pximages.
 */
class PIXCISeqMemImageObj extends ImageObj implements ImageVatcher, JpximageObserver
{
	protected MuiFrame parentframe;
	
	/**
	 * Passed to pximage_memstream as 1 or 0; when false, writeBack does nothing.
	 */
	protected boolean writeback;
	
	protected Jpximage3 baseimage3;
	
	protected Jpximage baseimage2;
	
	/**
	 * One-element state cell shared by the binding call in the constructor and the unbinding call
	 * in destruct.
	 */
	protected long[] basestate = new long[] { 0L };
	
	protected Jpxywindow imdim;
	
	/**
	 * Current 3-D extent; sez is the number of frames, starting at 1, raised by addNewBuffer and
	 * reset to 1 by set0Buffers.
	 */
	protected Jpxyzwindow imdim3;
	
	protected Kpxlib pxlib;
	
	protected VideoImageObj xcio;
	
	protected ImageVorkerVideo xciv;
	
	protected PIXCISeqMemParms parms;
	
	/**
	 * Render buffer index handed to the library; forced to 1 whenever useVirtualPxlib is set.
	 */
	protected int renderBuffer = 1;
	
	protected boolean isMaster;
	
	/**
	 * Filled only on a master and indexed by unit number: this object's own unit holds this, and
	 * every other set unit holds a companion.
	 */
	protected PIXCISeqMemImageObj[] slaveio = new PIXCISeqMemImageObj[16];
	
	protected PIXCISeqMemDialog seqdlg;
	
	/**
	 * Images registered through addJpximage and removed through deleteJpximage; destruct polls
	 * until at most one remains.
	 */
	protected Vector pximages;
	
	protected Kpxvidres vidres;
	
	protected boolean useVirtualPxlib = true;
	
	/**
	 * Library used for rendering and streaming: a separately opened virtual clone, or pxlib itself
	 * when useVirtualPxlib is false.
	 */
	protected Kpxlib pxlibrender;
	
	
	// JpixelMem pixel buffers; each buffer's first linksize bytes hold the address of the next one.
	protected Vector imagelist = new Vector();
	
	// Frame time stamps, kept in blocks of timelistblocksize pairs.
	protected Object[] timelist = new Object[0];
	
	protected int xysize;
	
	/**
	 * Bytes of pixel data per buffer, taken from the frame size in the video state; each
	 * allocation adds linksize bytes for the link slot.
	 */
	protected int bufsize;
	
	protected int iosize;
	
	// this is the number of bytes to leave at the beginning of every chunk of memory.
	// this is where we store the "next" pointer in our linked list.
	protected final int linksize = Jpximage.pixelptrsize();
	
	// Number of time stamps to allocate at a time for the timelist
	protected final int timelistblocksize = 1024;
	
	
	public PIXCISeqMemImageObj (
		MuiFrame parentframe,
		PIXCISeqMemDialog seqdlg,
		PIXCISeqMemParms parms,
		String nameSuffix,
		String descriptionSuffix,
		Kpxlib pxlib,
		VideoImageObj xcio,
		ImageVorkerVideo xciv,
		int renderBuffer,
		boolean writeback,
		boolean isMaster
	) throws JpxerrnoException
	{
		super(
			xcio.getName() + MuiFrame.eTcs() + nameSuffix,
			xcio.getDescription() + MuiFrame.eTcs() + descriptionSuffix
		);
		
		// With the virtual library the render buffer is always 1, whatever the caller passed.
		if (useVirtualPxlib)
			renderBuffer = 1;
		
		this.parms = parms;
		this.writeback = writeback;
		this.renderBuffer = renderBuffer;
		this.xcio = xcio;
		this.xciv = xciv;
		this.isMaster = isMaster;
		this.pxlib = pxlib;
		this.parentframe = parentframe;
		this.seqdlg = seqdlg;
		
		if (useVirtualPxlib)
		{
			Kpxvidstate kpxvidstate = new Kpxvidstate();
			// The clone takes the family, model and submodel from the capture state, and its -IM
			// argument is (frame size + 4096) / 1024; e.g. a 1,048,576-byte frame gives 1028.
			pxlib.getState(0, 31232 + xcio.getDefineState(), kpxvidstate);
			int bufsize = kpxvidstate.vidres.frame.pdodal;
			pxlibrender = pxlib.makeKpxlibSameFamily();
			pxlibrender.open(
				"-virtualClone=" + Integer.toString(pxlib.getFamily()) + "," + Integer.toString(kpxvidstate.vidformat.fgmodel) + "," + Integer.toString(kpxvidstate.vidformat.fgsubmodel),
				"-IM " + Integer.toString((bufsize + 4096) / 1024),
				null, null
			);
			// Copies the capture state into the clone so images defined on it match the capture
			// format.
			pxlibrender.defineState(0, 31232 + xcio.getDefineState(), kpxvidstate);
		}
		else
		{
			pxlibrender = pxlib;
		}
		
		
		pximages = new Vector();
		baseimage3 = new Jpximage3(this);
		baseimage2 = new Jpximage(14);
		
		// The state is read again here so the frame size is known on both paths, whether or not a
		// clone was opened.
		Kpxvidstate kpxvidstate = new Kpxvidstate();
		pxlib.getState(0, 31232 + xcio.getDefineState(), kpxvidstate);
		
		int bufsize = kpxvidstate.vidres.frame.pdodal;
		this.iosize = bufsize;
		this.bufsize = bufsize;
		this.xysize = bufsize;
		
		imdim = xcio.getImdim();
		// baseimage2 describes one frame; pximage_memstream then builds baseimage3 over it with
		// depth imdim3.sez, initially 1.
		pxlibrender.initPximage(1, baseimage2, 0, 0, 31232 + xcio.getDefineState(), renderBuffer, 0);
		imdim3 = new Jpxyzwindow(0, 0, 0, imdim.sex, imdim.sey, 1);
		
		// Allocates buffer 0 and subtracts linksize back off, so the library gets the buffer's
		// true start, with its link slot at the head.
		pxlibrender.pximage_memstream(
			1,
			basestate,
			baseimage3,
			baseimage2,
			imdim3.sez,
			renderBuffer,
			getNewBufferAdrs(0) - linksize,
			bufsize,
			writeback ? 1 : 0,
			31232 + xcio.getDefineState(),
			pxlib.getConfModel(xcio.getUnitID())
		);
		
		vidres = kpxvidstate.vidres;
		// From here on, events from the capture object arrive in eventFromImageObj.
		xcio.addVatcher(this);
		
		// A master walks the video control map bit by bit; e.g. map 0b101 with own unit 0 gives
		// slot 0 = this and slot 2 = a new non-master companion with null parms for unit 2's image
		// object.
		if (isMaster)
		{
			try
			{
				int vcmap = xcio.getVideoControlMap();
				for (int i = 0; vcmap != 0; i++, vcmap >>= 1)
				{
					if ((vcmap & 0x1) != 0)
					{
						if (xcio.getUnitID() == i)
							slaveio[i] = this;
						else
							slaveio[i] = new PIXCISeqMemImageObj(
								parentframe,
								seqdlg,
								null,
								nameSuffix,
								descriptionSuffix,
								pxlib,
								pxlib.getImageObj(i),
								xciv,
								renderBuffer,
								writeback,
								false
							);
					}
				}
			}
			catch (JpxerrnoException je)
			{
				// If building a companion fails, the master undoes everything it built, including
				// companions already made, before rethrowing.
				destruct();
				throw je;
			}
		}
	}
	
	
	// Gets the address of a pixel buffer, allocating buffers up to the index if necessary
	public long getNewBufferAdrs (int index)
		throws ArrayIndexOutOfBoundsException, JpxerrnoException
	{
		// Negative indices throw instead of returning an address.
		if (index < 0) throw(new ArrayIndexOutOfBoundsException());
		
		if (imagelist.size() < index + 1)
		// must malloc at least one pixel buffer to fill the index
		{
			synchronized (this)
			{
				// since we locked, recompute whether we really need to malloc or not
				while (imagelist.size() < index + 1)
				{
					// Each buffer is bufsize pixel bytes plus a leading link slot. The slot is
					// zeroed, so the newest buffer marks the end of the chain.
					JpixelMem buf = new JpixelMem(1, bufsize + linksize);
					if (linksize == 4)
						buf.setInt(0L, 0);
					else
						buf.setLong(0L, 0L);
					
					// Links the previous tail to the new buffer by writing the new buffer's raw
					// address into the tail's link slot, as a 32- or 64-bit value matching
					// linksize.
					if (imagelist.size() > 0)
					{
						JpixelMem lb = (JpixelMem)imagelist.elementAt(imagelist.size() - 1);
						if (linksize == 4)
							lb.setInt(0L, (int)buf.getAdrs());
						else
							lb.setLong(0L, buf.getAdrs());
					}
					
					imagelist.addElement(buf);
				}
			}
		}
		else
		{
			// This call to baseimage3 with code 102 happens only when no allocation was needed;
			// writeBack makes the same call.
			baseimage3.aeiou(102, 0, 0, 0L);
		}
		
		// The returned address skips the link slot and points at pixel data; e.g. with linksize 8,
		// buffer base B yields B+8.
		return ((JpixelMem)imagelist.elementAt(index)).getAdrs() + linksize;
	}
	
	
	// Gets the address of a pixel buffer, which must already exist in the record.
	public long getBufferAdrs (int index)
		throws ArrayIndexOutOfBoundsException
	{
		// Never allocates; an index past the end of the list makes elementAt throw.
		return ((JpixelMem)imagelist.elementAt(index)).getAdrs() + linksize;
	}
	
	
	// Gets the pixel buffer size, which excludes the linked list size
	public int getBufferXYSize ()
	{
		// Equal to the frame size read at construction.
		return(xysize);
	}
	
	
	// Adds a new buffer to the state and notifies affected clients
	public boolean addNewBuffer (int index, long[] stamp, int notificationFromFlags)
	{
	// Returns true only when index lies at or past the current depth; the depth then grows to
	// index+1, e.g. depth 3 and index 5 gives depth 6. Notification runs outside the lock, on a
	// clone of the window.
	Jpxyzwindow imdim3sub = null;
	
		synchronized (this)
		{
			if (index >= imdim3.sez)
			{
				imdim3 = new Jpxyzwindow(0, 0, 0, imdim.sex, imdim.sey, Math.max(imdim3.sez, index + 1));
				
				// The library is told the new depth first, then both windows of baseimage3 are
				// updated to match imdim3.
				baseimage3.aeiou(122, imdim3.sez, 0, 0L);
				baseimage3.imdim.sez = imdim3.sez;
				baseimage3.wind.sez = imdim3.sez;
				
				imdim3sub = (Jpxyzwindow)imdim3.clone();
			}
			// A null stamp leaves any stored time for this index unchanged.
			if (stamp != null)
				setTimeStamp(index, stamp);
		}
		
		if (imdim3sub != null)
		{
			super.notifyImageResolutionUpdated(imdim3sub, baseimage2.d, notificationFromFlags);
			// With window style 49, the capture object's watchers are told of the new depth too.
			if (parms != null && parms.windowStyle == 49)
				xcio.notifyImageResolutionUpdated(imdim3sub, baseimage2.d, notificationFromFlags);
			
			return(true);
		}
		
		return(false);
	}
	
	
	// Sets the state to have only 1 buffer with the time stamp set to 0.
	public void set0Buffers ()
		throws ArrayIndexOutOfBoundsException, JpxerrnoException
	{
	// Buffer 0 is allocated if needed and its pixels zeroed; later buffers stay allocated and
	// linked, and only the depth drops to 1.
	Jpxyzwindow imdim3sub;
	
		synchronized (this)
		{
			getNewBufferAdrs(0);
			((JpixelMem)imagelist.elementAt(0)).setZero(linksize, bufsize);
			imdim3 = new Jpxyzwindow(0, 0, 0, imdim.sex, imdim.sey, 1);
			// All earlier stamps are dropped; setTimeStamp then creates one fresh block, so
			// indices past 0 read as {0,0}.
			timelist = new Object[0];
			setTimeStamp(0, new long[] { 0, 0 });
			imdim3sub = (Jpxyzwindow)imdim3.clone();
		}
		
		super.notifyImageResolutionUpdated(imdim3sub, baseimage2.d, 0);
		if (parms != null && parms.windowStyle == 49)
			xcio.notifyImageResolutionUpdated(imdim3sub, baseimage2.d, 0);
	}
	
	
	// Change or create the time stamp associated with an index
	public synchronized void setTimeStamp (int index, long[] timestamp)
	{
		// Negative indices are ignored silently.
		if (index < 0) return;
		
		// Grows the block array to cover index, rounding up to whole blocks: index 2500 needs
		// (2501 + 1023) / 1024 = 3 blocks. Old blocks are kept and new ones start at zero.
		if (timelist.length * timelistblocksize < index + 1)
		// need more blocks
		{
		int i;
		Object[] tl2 = new Object[(index + 1 + timelistblocksize - 1) / timelistblocksize];
			
			System.arraycopy(timelist, 0, tl2, 0, i = timelist.length);
			for (; i < tl2.length; i++)
				tl2[i] = new long[timelistblocksize * 2];
			
			timelist = tl2;
		}
		
	// Each block holds 1024 stamps as consecutive pairs: index 2500 is block 2, slot 452, array
	// positions 904 and 905.
	long[] buf = (long[])timelist[index / timelistblocksize];
	
		int i = index % timelistblocksize;
		buf[i * 2 + 0] = timestamp[0];
		buf[i * 2 + 1] = timestamp[1];
	}
	
	
	public synchronized long[] getTimeStamp (int index)
		throws ArrayIndexOutOfBoundsException
	{
		if (index < 0)
			throw(new ArrayIndexOutOfBoundsException());
		
		// Indices never stored read as {0,0}; a new array is returned so callers cannot change the
		// list.
		if (index >= timelist.length * timelistblocksize)
			return(new long[] { 0, 0 });
		
		long[] buf = (long[])timelist[index / timelistblocksize];
		
		int i = index % timelistblocksize;
		
		return(new long[] { buf[i * 2 + 0], buf[i * 2 + 1] });
	}
	
	
	// Get the current space used by the backing store.
	public synchronized long getSpaceUsed ()
	{
		// Counts link slots as well as pixel bytes; e.g. 10 buffers of 1,000,000 bytes with
		// linksize 8 give 10,000,080.
		return(((long)bufsize + linksize) * imagelist.size());
	}
	
	
	// Open new image viewer windows for the slaves and for this image
	public void makeVorkers (
		MuiFrame parentframe,
		MuiParms viewerParms,// initial parms, if any
		String viewerTypeHint
	)
	{
	int i;
	
		if (destroying) return;
		
		if (viewerTypeHint.indexOf("LiveSequenceCaptureMode") < 0)
			viewerTypeHint += "LiveSequenceCaptureMode";
		
		// Companions get their viewers first and this object last; each call gets its own clone of
		// the parms.
		for (i = 0; i < slaveio.length; i++)
		{
			if (slaveio[i] != null && slaveio[i] != this)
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
	PIXCISeqMemImageViewer ventry;
	
		if (destroying) return(null);
		
		if (viewerTypeHint.indexOf("LiveSequenceCaptureMode") < 0)
			viewerTypeHint += "LiveSequenceCaptureMode";
		
		PIXCISeqMemImageViewer firstv = null;
		synchronized (makeVorkerLock)
		{
		try
		{
			// Only the first viewer of this class offers capture, and firstv records whether one
			// already exists. The lock keeps two concurrent calls from both becoming first.
			for (int i = 0; i < vorkerlist.size(); i++)
				if (vorkerlist.elementAt(i) instanceof PIXCISeqMemImageViewer)
				{
					firstv = (PIXCISeqMemImageViewer)vorkerlist.elementAt(i);
					break;
				}
		} catch (ArrayIndexOutOfBoundsException x) {}
		
			ventry = new PIXCISeqMemImageViewer(parentframe, this, pxlib, xcio, xciv, getName() + MuiDialog.eTcs() + eViewN + (getVorkerCount() + 1), viewerParms, viewerTypeHint, firstv == null);
			addViewer(ventry);
		}
		// The viewer is shown after the lock is released.
		ventry.showIV();
		return(ventry);
	}
	private Object makeVorkerLock = new Object();
	
	
	// Returns frame 'z2' of 'baseimage3' as a 2-D image.
	public Jpximage getRawPximage (int z3, int z2)
	{
		// Once destruct has begun, an empty image is returned and the buffers are not touched.
		if (destroying) return(new Jpximage());
		
		synchronized (this)
		{
			// z3 is ignored; z2 must lie within the current depth.
			if (z2 < 0 || z2 >= imdim3.sez)
				throw(new IllegalArgumentException());
			
		Jpximage rv = null;
		
			try
			{
				rv = new Jpximage();
				// Works on a clone of baseimage3; a library error releases the partial image and
				// becomes IllegalArgumentException.
				rv.pximage_def2from3((Jpximage3)baseimage3.clone(), 0, 2, z2, 0);
				return(rv);
			}
			catch (JpxerrnoException x)
			{
				if (rv != null) rv.destruct();
				throw(new IllegalArgumentException());
			}
		}
	}
	
	
	// Returns a clone of 'baseimage3'.
	public Jpximage3 getRawPximage3 (int z3)
	{
		if (destroying) return(new Jpximage3());
		
		synchronized (this)
		{
			return((Jpximage3)baseimage3.clone());
		}
	}
	
	
	public Jpximage getFilteredPximage (int z3, int z2, int pixmapType) throws JpxerrnoException
		{ return ImageObj.getFilteredPximage(z3, z2, pixmapType, this); }
	public Jpximage3 getFilteredPximage3 (int z3, int pixmapType) throws JpxerrnoException
		{ return ImageObj.getFilteredPximage3(z3, pixmapType, this); }
	
	public Jpximage getFilteredPximage (Jpximage dst, int z3, int z2, int pixmapType) throws JpxerrnoException
		{ return ImageObj.getFilteredPximage(dst, z3, z2, pixmapType, this); }
	public Jpximage3 getFilteredPximage3 (Jpximage dst, int z3, int pixmapType) throws JpxerrnoException
		{ return ImageObj.getFilteredPximage3(dst, z3, pixmapType, this); }
	
	/**
	 * Each getter returns a clone, so callers cannot change the object's own windows or data.
	 */
	public Jpxywindow getImdim () { return((Jpxywindow)imdim.clone()); }
	public Jpxyzwindow getImdim3 () { return((Jpxyzwindow)imdim3.clone()); }
	public Jpximagedata getImageData () { return((Jpximagedata)baseimage2.d.clone()); }
	public Jpximagehints getImageHints () { return((Jpximagehints)baseimage2.h.clone()); }
	public double getImageAspectRatio ()
	{
		// A zero pixel width yields 0.0 rather than dividing.
		if (baseimage2.h.pixelwidth != 0.0f)
			return(MuiPeer.roundToFloatPrecision(baseimage2.h.pixelheight / baseimage2.h.pixelwidth));
		else
			return(0.0);
	}
	
	
	public synchronized void writeBack ()
	{
		if (writeback)
			baseimage3.aeiou(102, 0, 0, 0L);
	}
	
	
	// Cleans up this object, freeing resources it allocated.
	private boolean destroying = false;
	/**
	 * The destroying flag makes a repeated call, from companions, viewers or finalize, return at
	 * once. The order: stop watching, base cleanup, write back, destroy companions, wait for
	 * images, unbind the stream, free buffers, close the library.
	 */
	public void destruct ()
	{
		if (destroying) return;
		destroying = true;
		
		if (xcio != null) xcio.removeVatcher(this);
		
		super.destruct();
		
		writeBack();
		
		for (int i = 0; i < slaveio.length; i++)
		{
			if (slaveio[i] != null && slaveio[i] != this)
				slaveio[i].destruct();
		}
		
		// wait for outstanding images to be released
		while (pximages.size() > 1)
		{
			// Polls every 100 ms and forces garbage collection and finalization, so unreferenced
			// images can deregister through deleteJpximage.
			try { Thread.sleep(100); } catch (InterruptedException x) {}
			
			Runtime r = Runtime.getRuntime();
			r.gc();
			r.runFinalization();
		}
		
		synchronized (this)
		{
			try
			{
				// Rebinds with zero depth, address and size, detaching the library from the
				// buffers before they are freed. Errors are ignored so cleanup continues.
				pxlibrender.pximage_memstream(
					1,
					basestate,
					baseimage3,
					baseimage2,
					0,
					renderBuffer,
					(long)0,
					0,
					0,
					31232 + xcio.getDefineState(),
					pxlib.getConfModel(xcio.getUnitID())
				);
			} catch (JpxerrnoException x) {}
			
			if (baseimage3 != null) baseimage3.destruct();
			if (baseimage2 != null) baseimage2.destruct();
			
			for (int i = 0; i < imagelist.size(); i++)
				((JpixelMem)imagelist.elementAt(i)).free();
		}
		
		try
		{
			if (pxlibrender != null) pxlibrender.close();
		} catch (JpxerrnoException x) {}
	}
	
	
	protected void finalize () throws Throwable
	{
		destruct();
		super.finalize();
	}
	
	
	// JpximageObserver interface methods
	public void addJpximage (Object pximage)
	{
		synchronized (this)
		{
			// A repeated registration is ignored, so each image counts once.
			if (!pximages.contains(pximage))
				pximages.addElement(pximage);
		}
	}
	public void deleteJpximage (Object pximage)
	{
		synchronized (this)
		{
			pximages.removeElement(pximage);
		}
	}
	
	
	// Writes back the buffers before the viewer is removed.
	public void removeViewer (ImageVorker viewer)
	{
		// Writes back before the base class removes the viewer.
		writeBack();
		super.removeViewer(viewer);
	}
	
	
	public void removeVatcher (ImageVatcher viewer)
	{
		super.removeVatcher(viewer);
	}
	
	
	// ImageVatcher interface method.
	// Destructs this object when the video image it captures from changes
	// so that the stored buffers no longer match.
	public void eventFromImageObj (
		ImageObj io,
		ImageObjEvent eventInfo,
		int eventData
	)
	{
		// Flag 0x100 destroys the object at once. Flag 0x40 makes it probe the capture format with
		// a fresh 3-D image instead.
		if ((eventInfo.flags & 0x100) != 0)
		{
			destruct();
			return;
		}
		else if ((eventInfo.flags & 0x40) != 0)
		{
			Jpximage3 n2 = null;
			try
			{
				n2 = new Jpximage3(14);
				pxlib.initPximage3(xcio.getUnitBit(), n2, 0, 0, 31232 + xcio.getDefineState(), 0, 0);
				
			Jpxyzwindow imdim3 = getImdim3();
			Jpximagedata imageData = getImageData();
				
				// Any change in pixel count, width, height, bits used or pixel type destroys this
				// object, as does a probe depth other than renderBuffer.
				if (n2.d.pixies != imageData.pixies ||
					n2.imdim.sex != imdim3.sex ||
					n2.imdim.sey != imdim3.sey ||
					n2.imdim.sez != renderBuffer ||
					n2.d.i_bitsused != imageData.i_bitsused ||
					n2.d.pixietype != imageData.pixietype
				)
				{
					destruct();
				}
				
				Kpxvidstate vs = new Kpxvidstate();
				pxlib.getState(0, 31232 + xcio.getDefineState(), vs);
				// A change in video resolution since construction also destroys this object.
				if (!vs.vidres.equals(vidres))
				{
					destruct();
				}
			}
			catch (JpxerrnoException x)
			{
				// Library errors are logged rather than thrown, and the probe image is released in
				// every case.
				ErrLog.post(this, x);
			}
			finally
			{
				if (n2 != null)
					n2.destruct();
			}
		}
		
		if ((eventInfo.flags & (2 | 1 | 4)) != 0)
		{
		}
	}
	
	
	// ImageVatcher interface method; viewer events are ignored.
	public void eventFromImageViewer (
		ImageObj io,
		ImageVorker iv,
		ImageObjEvent eventInfo,
		int eventData
	)
	{
	}
}
