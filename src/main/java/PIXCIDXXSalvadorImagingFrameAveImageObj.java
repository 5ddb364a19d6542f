/*
 * Produces a derived image from a live video image object. Each rebuild captures the current video
 * buffer and writes one of three results into a private output buffer: a recursive frame average,
 * a histogram fit (optionally of that average), or zeros. Settings and buffers live in a Dope.
 * Reconfiguring pushes a new Dope onto the head of a chain so that images cloned from older Dopes
 * stay valid, and freeOldDope releases tail entries once they are unused. The object watches the
 * video object: it rebuilds on data events, reconfigures on format changes and tears itself down
 * on deletion.
 */
import java.util.Vector;

class PIXCIDXXSalvadorImagingFrameAveImageObj extends ImageObj implements ImageVatcher {
	protected VideoImageObj xcio;
	protected ImageVorkerVideo xciv;
	protected Kpxlib pxlib;

	public PIXCIDXXSalvadorImagingFrameAveImageObj(
				Kpxlib pxlib, VideoImageObj xcio, ImageVorkerVideo xciv,
				String psxname, String userlabel) throws JpxerrnoException
	{
		super(psxname, userlabel);
		this.pxlib = pxlib;
		this.xcio = xcio;
		this.xciv = xciv;
		// The image is built before the watcher is registered, so the first event already finds a
		// configured Dope. The empty Dope from the field initialiser becomes the new Dope's cdr
		// and is later freed by freeOldDope.
		configure(false);
		xcio.addVatcher(this);
	}


	/**
	 * Like every field initialiser, this runs before the constructor body even though it is
	 * declared later, so the timestamp that buildImage writes during construction is kept.
	 */
	protected long[] timestamp = new long[] { 0, 0 };


	//--- clean up
	protected void finalize() throws Throwable {
		try {
			destruct();
		} catch (Exception ex) {
		}
		super.finalize();
	}
	//---

	//--- PIXCI DX/XX driver
	class Dope implements JpximageObserver {
		Dope cdr = null;
		int mode;
		public JpixelMem summem = null;
		public Jpximage sumimage = null;
		public int nframesave = 4;
		public int frameave;
		public int flathistogram;
		java.util.Vector pximages = new Vector();
		Jpximage image2 = null;
		JpixelMem image2mem = null;
		public void addJpximage(Object pximage) {
			synchronized(this) {
				if (!pximages.contains(pximage)) pximages.addElement(pximage);
			}
		}
		public void deleteJpximage(Object pximage) {
			synchronized (this) {
				pximages.removeElement(pximage);
			}
		}
	};

	protected Dope dope = new Dope();

	// free dope if it is no longer used
	private boolean freeDope(Dope dope) {
		// A dope with more than its own two registered images is still in use and is kept. On
		// success its buffers are released, but the caller must unlink it.
		if (dope.pximages.size() > 2) return false;

		if (dope.summem != null) dope.summem.free();
		if (dope.sumimage != null) dope.sumimage.destruct();
		if (dope.image2 != null) dope.image2.destruct();
		if (dope.image2mem != null) dope.image2mem.free();

		return true;
	}

	// free the oldest dope structures in the chain once they are no longer used
	private void freeOldDope() {
		for ( ; ; ) {
			synchronized(this) {
				// Walks to the next-to-last Dope and tries to free the last one. For A->B->C it
				// frees C, then B, and stops at A, so the head is never freed here and the loop
				// ends at the first tail still in use.
				Dope dope = this.dope;
				if (dope == null) return;
				for ( ; ; ) {
					if (dope.cdr == null) break;
					if (dope.cdr.cdr == null) break;
					dope = dope.cdr;
				}
				if (dope.cdr == null) return;

				if (!freeDope(dope.cdr)) return;

				// unlink the freed dope
				dope.cdr = null;
			}
		}
	}
	//--- 

	// get raw pximage.
	// returned Jpximage should be freed using: pximage.destruct();
	public Jpximage getRawPximage(int fn, int buf) {
		// The field is read once, so the null check and the clone use the same Dope even if
		// configure replaces the head meanwhile.
		Dope dope = this.dope;
		if (dope == null) return super.getRawPximage(fn, buf);

		// Only buffer 0 exists, and fn is not used: every frame number yields a clone of the head
		// Dope's output image.
		if (buf < 0 || buf >= 1) throw new IllegalArgumentException();

		Jpximage pximage;

		pximage = (Jpximage) dope.image2.clone();

		return pximage;
	}

	public Jpximage3 getRawPximage3(int fn) throws JpxerrnoException {
		Jpximage3 pximage3 = new Jpximage3();
		try {
			Jpximage pximage = (Jpximage) dope.image2.clone();
			// Views the 2-D clone as a one-plane 3-D image. On a library error the partial result
			// is destroyed and the base class answers instead.
			pximage3.pximage_def3from2(pximage, 0);
			return pximage3;
		} catch (JpxerrnoException ex) {
			if (pximage3 != null) pximage3.destruct();
			return super.getRawPximage3(fn);
		}
	}

	public Jpximage getFilteredPximage(int dspn, int fn, int buf) throws JpxerrnoException {
		Jpximage pximage = null;
		pximage = ImageObj.getFilteredPximage(dspn, fn, buf, this);
		return pximage;
	}

	public Jpximage3 getFilteredPximage3(int fn, int buf) throws JpxerrnoException {
		return ImageObj.getFilteredPximage3(fn, buf, this);
	}

	public Jpximage getFilteredPximage(Jpximage pximageBuffer, int dspn, int fn, int buf) throws JpxerrnoException {
		Jpximage pximage = null;
		pximage = ImageObj.getFilteredPximage(pximageBuffer, dspn, fn, buf, this);
		return pximage;
	}

	public Jpximage3 getFilteredPximage3(Jpximage pximageBuffer, int fn, int buf) throws JpxerrnoException {
		return ImageObj.getFilteredPximage3(pximageBuffer, fn, buf, this);
	}

	public Jpxywindow getImdim() {
		Dope dope = this.dope;
		if (dope == null) return super.getImdim();
		return new Jpxywindow(0, 0, dope.image2.imdim.sex, dope.image2.imdim.sey);
	}

	public Jpxyzwindow getImdim3() {
		Dope dope = this.dope;
		if (dope == null) return super.getImdim3();
		return new Jpxyzwindow(0, 0, 0, dope.image2.imdim.sex, dope.image2.imdim.sey, 1);
	}

	public Jpximagedata getImageData() {
		Dope dope = this.dope;
		if (dope == null) return super.getImageData();
		return (Jpximagedata) dope.image2.d.clone();
	}

	public Jpximagehints getImageHints() {
		Dope dope = this.dope;
		if (dope == null) return super.getImageHints();
		return (Jpximagehints) dope.image2.h.clone();
	}

	public double getImageAspectRatio() {
		Dope dope = this.dope;
		if (dope == null) return super.getImageAspectRatio();
		return getImageAspectRatioFromPximage(dope.image2.h);
	}

	public synchronized long[] getTimeStamp(int fn) {
		if (timestamp == null) return null;
		// Returns a copy so callers cannot change the stored value; setTimeStamp likewise stores a
		// copy.
		return timestamp.clone();
	}

	public synchronized void setTimeStamp(int fn, long[] timestamp) {
		this.timestamp = timestamp.clone();
	}


	private boolean destroying = false;
	public void destruct() {
		// The flag makes repeat calls, such as finalize after an explicit destruct, return at
		// once. It also stops buildImage, configure and setParms from doing further work.
		if (destroying) return;
		destroying = true;

		// Unregistering first stops events from rebuilding or reconfiguring while buffers are
		// being freed.
		if (xcio != null) xcio.removeVatcher(this);

		// a dope still exists.  Wait for it to be freed

		while (dope != null && dope.cdr != null) {
			// Frees tail Dopes until only the head remains. Between attempts it sleeps 100 ms and
			// requests garbage collection and finalization, so it blocks for as long as older
			// images stay registered.
			freeOldDope();
			try { Thread.sleep(100); } catch (java.lang.InterruptedException ex) { }
			Runtime rt = Runtime.getRuntime();
			rt.gc();
			rt.runFinalization();
		}
		while (dope != null && !freeDope(dope)) {
			try { Thread.sleep(100); } catch (java.lang.InterruptedException ex) { }
			Runtime rt = Runtime.getRuntime();
			rt.gc();
			rt.runFinalization();
		}

		super.destruct();
	}

	public boolean isReadWrite() {
		return false;
	}

	public ImageVorker makeVorker(MuiFrame cc, MuiParms swcp, String image3) {
		return xcio.makeVorker(cc, swcp, image3);
	}

	private synchronized boolean buildImage() {
		Jpximage image3 = null;
		Jpximage mem = null;
		Jpximage sum = null;
		Jpximage diff = null;
		JpixelMem diffmem = null;

		// Older Dopes are pruned first, so each rebuild also reclaims unused configurations.
		freeOldDope();

		Dope dope = this.dope;
		if (dope == null) return false;
		if (destroying) return false;

		try {
			// Works on clones of sumimage and image2. The finally block destroys only these clones
			// and the temporary buffers, and the Dope keeps its own.
			sum = (Jpximage) dope.sumimage.clone();
	
			// get new raw pximage buffer
			image3 = new Jpximage(14);
			pxlib.initPximage(xcio.getUnitBit(), image3, 0,0,31232 + xcio.getDefineState(), 1, 0);
			// Takes the timestamp of the video buffer being processed, so it matches the output.
			timestamp = xcio.getTimeStamp(xciv.getCurrentBuffer());

			// ...our output image
			mem = getRawPximage(0, 0);

			// flatten histogram
			if (dope.flathistogram != 0) {
				// Histogram fitting needs an intermediate image with the output's size, pixel type
				// and pixie count; for example, 640 x 480 x 1 pixies gives 307200 elements.
				diffmem = new JpixelMem(mem.d.pixietype,
								mem.imdim.xdim() * mem.imdim.ydim() * mem.d.pixies);
				diff = new Jpximage(14);
				diff.pximage_memory3(diffmem.getAdrs(), diffmem.getSize(),
								new Jpxy(mem.imdim.xdim(), mem.imdim.ydim()),
								0, mem.d.pixietype, 
								mem.d.i_bitsused,
								mem.d.pixies, mem.d.pixelhint, 0,0f,0f,0);
				// frame average then fit histogram
				if (dope.frameave == 0) {
					// Without averaging, the live frame is copied unchanged into diff, so only the
					// histogram fit alters it.
					Jpxipl.pxip8_copy(null, image3, diff);
					Jpxipl.pxip8_histfit(null, diff, mem, null, 0);
				} else {
					Jpxipl.pxip8_recursiveaverage2(null, image3, diff, sum, dope.nframesave, 0,0,0);
					Jpxipl.pxip8_histfit(null, diff, mem, null, 0);
				}
			// no flatten histogram
			} else {
				// frame average
				if (dope.frameave != 0) {
					Jpxipl.pxip8_recursiveaverage2(null, image3, mem, sum, dope.nframesave, 0,0,0);
				// no frame average
				} else {
					// With neither option enabled, the output is filled with zeros.
					Jpxipl.pxip8_pixset(null, mem, 0);
				}
			}

		} catch (JpxerrnoException ex) {
			// Errors are logged but true is still returned, so callers still post an update. False
			// comes only when there is no Dope or destruct has begun.
			ErrLog.post(this, ex);
			return true;
		} finally {
			if (image3 != null) image3.destruct();
			if (mem != null) mem.destruct();
			if (sum != null) sum.destruct();
			if (diff != null) diff.destruct();
			if (diffmem != null) diffmem.free();
		}

		return true;
	}


	//--- parameters
	public void configure(boolean synchro) throws JpxerrnoException {
		Dope dope = this.dope;
		if (dope != null) {
			// Re-applies the current settings, or zeros if there is no Dope. Either way a new Dope
			// is built.
			configure(synchro, dope.nframesave, dope.frameave, dope.flathistogram);
		} else {
			configure(synchro, 0, 0, 0);
		}
	}
	public void configure(boolean synchro, int nframesave, int frameave, int flathistogram) throws JpxerrnoException {
		freeOldDope();

		if (destroying) return;

		Dope dope = new Dope();
		dope.nframesave = nframesave;
		dope.frameave = frameave;
		dope.flathistogram = flathistogram;

		// create image per video image
		Jpxywindow imdim = xcio.getImdim();
		Jpximagedata data = xcio.getImageData();

		// ...the sum buffer
		dope.summem = new JpixelMem(8, imdim.sex * imdim.sey * data.pixies);
		dope.sumimage = new Jpximage(dope);
		dope.sumimage.pximage_memory3(dope.summem.getAdrs(), dope.summem.getSize(),
						new Jpxy(imdim.sex, imdim.sey),
						0, 8, 
						32, data.pixies, data.pixelhint, 0,0f,0f,0);


		// ...the image2 buffer
		dope.image2mem = new JpixelMem(data.pixietype, imdim.sex * (long)imdim.sey * data.pixies * 1);
		dope.image2 = new Jpximage(dope);
		double aspectratio = xciv.getDefaultAspectRatio();

		// If the default aspect ratio is 0, no ratio is recorded; otherwise its flags and value
		// are passed.
		dope.image2.pximage_memory3(dope.image2mem.getAdrs(), dope.image2mem.getSize(),
						new Jpxy(imdim.sex, imdim.sey),
						0, data.pixietype, 
						data.i_bitsused, data.pixies, data.pixelhint, 
						0, 
						aspectratio == 0 ? 0 : 1, 
						(float) aspectratio,
						aspectratio == 0 ? 0 : 114);

		// replace our dope with the new dope
		synchronized(this) {
			// The new Dope is published only after it is fully built. The old head becomes its cdr
			// and is freed later by freeOldDope.
			dope.cdr = this.dope;
			this.dope = dope;
		}

		// do minimal processing to get the image.
		if (buildImage()) {
			// post update to all listeners
			if (synchro) xcio.notifyImageObjUpdate(new ImageObjEvent(2, 0,0));
		}
	}

	/**
	 * The argument order differs from configure, which takes nframesave before frameave.
	 */
	public void setParms(int frameave, int nframesave, int flathistogram, boolean synchro)  throws JpxerrnoException {
		freeOldDope();

		Dope dope = this.dope;
		if (dope == null) return;

		// no changes
		if (dope.frameave == frameave && dope.nframesave == nframesave  && dope.flathistogram == flathistogram) return;
		if (destroying) return;

		// no reconfiguration necessary
		if (dope.frameave == frameave && dope.flathistogram == flathistogram) {
			dope.nframesave = nframesave;
			if (dope.frameave == 0) return;
			// rebuild image
			if (buildImage()) {
				// post update to all listeners
				if (synchro) xcio.notifyImageObjUpdate(new ImageObjEvent(2, 0,0));
			}
			return;
		}
		// reconfiguration necessary
		configure(synchro, nframesave, frameave, flathistogram);
	}
	//---

	
	public void eventFromImageObj(ImageObj srcimageobj, ImageObjEvent ev, int loopdepth) {
		// if the image is deleted, we go away too
		if ((ev.flags&0x100) != 0) {
			destruct();
			return;
		}

		// if the underlying image's format changed, we need to change too
		if ((ev.flags&0x40) != 0) {
			// reconfigure self.
			Jpximage3 pximage3 = null;
			try {
				pximage3 = new Jpximage3(14);
				// Loads the video's current format to compare it with this object's output. Any
				// difference in pixies, size, bits used or pixel type triggers a full reconfigure
				// with notification.
				pxlib.initPximage3(xcio.getUnitBit(), pximage3, 0,0,31232 + xcio.getDefineState(), 0, 0);
				Jpxyzwindow imdim3 = getImdim3();
				Jpximagedata data = getImageData();
				if (pximage3.d.pixies != data.pixies ||
						pximage3.imdim.sex != imdim3.sex ||
						pximage3.imdim.sey != imdim3.sey ||
						pximage3.d.i_bitsused != data.i_bitsused ||
						pximage3.d.pixietype != data.pixietype) configure(true);
			} catch (JpxerrnoException ex) {
				ErrLog.post(this, ex);
			} finally {
				if (pximage3 != null) pximage3.destruct();
			}
		}
		// anything that modifies the data requires recomputation
		if ((ev.flags&(2 | 1 | 4)) != 0) {
			// This object's own update, posted through xcio with this as source, would otherwise
			// come back and trigger another rebuild.
			if (ev.source == this) return;
			// rebuild image
			if (!buildImage()) return;
			// post update to all listeners
			xcio.notifyImageObjUpdate(new ImageObjEvent(this, 2, 0,0));
		}
	}

	public void eventFromImageViewer(ImageObj imageobj, ImageVorker imageVorker, ImageObjEvent ev, int loopdepth) {

	}
}
