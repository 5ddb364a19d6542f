/*
 * Presents a growing sequence of recorded images as an ImageObj that viewers can display. The
 * sequence image baseimage3 holds the frames, and its depth (imdim3.sez) only rises, as
 * addNewBuffer reports higher indexes and tells viewers of each new depth. Before images are
 * handed out, chkerror reads the sequence's status and logs any error. Teardown runs through
 * destruct, which is reached when the library posts "close", when the last viewer or vorker is
 * removed, or on finalize; it stops observing, writes back if asked, and destroys all three
 * images.
 */
import java.util.Observable;
import java.util.Observer;

class XCImageObjXLRSeqBuf
    extends ImageObj
    implements Observer
{

	/**
	 * When true, writeBack sends command 102 to the sequence image; this happens on destruct and
	 * on every removeViewer.
	 */
	boolean writeback;

	Jpximage3 baseimage3 = new Jpximage3();

	Jpximage baseimage2 = new Jpximage(8);

	Jpximage baseimage1 = new Jpximage(); // actually null

	Jpxywindow imdim;

	/**
	 * Same x/y extent as imdim, with z as the number of frames; addNewBuffer replaces it rather
	 * than changing it, and the getters hand out clones.
	 */
	Jpxyzwindow imdim3;

	VideoImageObj imageobj;

	long[] handle;

	// Set while recording, when the recorder can't be read and PXERDOSIO is expected.
	boolean ignorePXERDOSIO;

	boolean deleteonclose;

        Kpxlib pxlib;

	public XCImageObjXLRSeqBuf(String name, String mesg, Kpxlib pxlib,
			VideoImageObj imageobj,

			ImageVorker vorker,

			long handle[], int bufsize, boolean writeback, int Dofbitshint,
			int zdim, int optionhints)

		throws JpxerrnoException
	{
		super(name, mesg);

		this.writeback = writeback;
		this.imageobj = imageobj;
		this.pxlib = pxlib;
		this.handle = handle;
		this.imdim = imageobj.getImdim();
		this.imdim3 = new Jpxyzwindow(0, 0, 0, imdim.sex,
				imdim.sey, zdim);

		// baseimage2 supplies the image data (baseimage2.d) that addNewBuffer passes to viewers
		// with each new depth.
		pxlib.initPximage(imageobj.getUnitBit(),
			baseimage2,
			0, 0,

			31232 + imageobj.getDefineState(),
			bufsize,
			
			0);

		int[] chans = new int[16];
		int[] thedefns = new int[16];
		int iimage, nchans, videobitmap;
		videobitmap = imageobj.getVideoControlMap();
		for (nchans = 0, iimage = 0; iimage < 16; iimage++)
		{
			if ((videobitmap & (1 << iimage)) != 0)
			{
				thedefns[nchans] = 31232 + imageobj.getDefineState();
				chans[nchans++] = 1 << iimage;
			}
		}
		baseimage1.pximage_defnull();

		baseimage3.filter[0] = null;
		baseimage3.filter[1] = null;
		
		// Registration lets update destruct this object when the library posts "close"; destruct
		// removes it again first.
		pxlib.addObserver(this);
	}

	public ImageVorker makeVorker(MuiFrame frame,

			MuiParms parms, String helptag)
	{
		// The title ends in the next viewer number, so with two vorkers open the new one is
		// numbered 3.
		ImageVorker vorker =
			new XCImageXLRSeqViewer(frame, this,

			getName() + MuiDialog.eTcs() + eViewN
					+ (getVorkerCount() + 1),

			parms, helptag);
		addViewer(vorker);
		vorker.showIV();
		return vorker;
	}

        @Override
	public Jpximage getRawPximage(int viewno, int zplane)
	{
		// Valid planes run from 0 to sez - 1; sez only grows through addNewBuffer, so a plane not
		// yet recorded is rejected.
		if (zplane < 0 || zplane >= imdim3.sez)
			throw new IllegalArgumentException();

		// Errors are only posted to ErrLog, so an image is still built after a failed status
		// check.
		chkerror();

		Jpximage pximage = null;
		try
		{
			pximage = new Jpximage();
			// Plane zplane is taken from a clone of the sequence; if that fails, the partly built
			// image is destroyed before the exception is thrown.
			pximage.pximage_def2from3((Jpximage3) baseimage3.clone()
					, 0, 2, zplane, 0);
		}
		catch (JpxerrnoException e)
		{
			if (pximage != null)
				pximage.destruct();
			throw new IllegalArgumentException();
		}
		return pximage;
	}

        @Override
	public Jpximage3 getRawPximage3(int viewno)
	{
		chkerror();
		return (Jpximage3) baseimage3.clone();
	}

        @Override
	public Jpximage getFilteredPximage(int dataformat, int viewno,
			int zplane)
		throws JpxerrnoException
	{
		// All filtered forms hand this object to the shared ImageObj helpers, which fetch the raw
		// images through the methods above.
		return ImageObj.getFilteredPximage(dataformat, viewno, zplane, this);
	}

        @Override
	public Jpximage3 getFilteredPximage3(int dataformat, int viewno)
		throws JpxerrnoException
	{
		return ImageObj.getFilteredPximage3(dataformat, viewno, this);
	}

        @Override
	public Jpximage getFilteredPximage(Jpximage dstjpximage, int dataformat,
			int viewno, int zplane)
		throws JpxerrnoException
	{
		return ImageObj.getFilteredPximage(dstjpximage, dataformat, viewno,
				zplane, this);
	}

        @Override
	public Jpximage3 getFilteredPximage3(Jpximage dstjpximage,
			int dataformat, int viewno)
		throws JpxerrnoException
	{
		return ImageObj.getFilteredPximage3(dstjpximage, dataformat, viewno,
				this);
	}

        @Override
	public Jpxywindow getImdim()
	{
		return (Jpxywindow) imdim.clone();
	}

        @Override
	public Jpxyzwindow getImdim3()
	{
		return (Jpxyzwindow) imdim3.clone();
	}

        @Override
	public Jpximagedata getImageData()
	{
		return (Jpximagedata) baseimage3.d.clone();
	}

        @Override
	public double getImageAspectRatio()
	{
		double ratio = 0.;
		// The ratio is pixelheight / pixelwidth, for example 1.0 / 2.0 gives 0.5, rounded to float
		// precision; a zero width yields 0.
		if (baseimage3.h.pixelwidth != 0.f)
		{
			ratio = baseimage3.h.pixelheight / baseimage3.h.pixelwidth;
			ratio = MuiPeer.roundToFloatPrecision(ratio);
		}
		return ratio;
	}

	public synchronized void writeBack()
	{
		if (writeback)
			baseimage3.aeiou(102,
				0, 0, 0);
	}

        @Override
	public synchronized void destruct()
	{
		// Observing stops first, so a "close" posted during teardown does not start destruct again
		// from update.
		pxlib.deleteObserver(this);

		// Writing back must come before the images are destroyed, since it acts on baseimage3.
		writeBack();

		chkerror();
		if (baseimage3 != null)
		    baseimage3.destruct();
		if (baseimage2 != null)
		    baseimage2.destruct();
		if (baseimage1 != null)
		    baseimage1.destruct();
		super.destruct();
	}

	protected void finalize()
		throws Throwable
	{
		destruct();
		super.finalize();
	}

	/**
	 * Passes a command to the sequence image.
	 */
	public synchronized int aeiou(int cmd, int param1, int param2, long param3)
	{
		return baseimage3.aeiou(cmd, param1, param2, param3);
	}

	public synchronized void setIgnorePXERDOSIO(boolean ignore)
	{
		ignorePXERDOSIO = ignore;
	}

	/**
	 * Takes up a new image: the depth only grows, to index + 1, so once a recording has wrapped
	 * around it stays at the number of images recorded. The image of buffer is at memory address
	 * bufadrs, if not 0. Viewers are told of a new depth, and only then is true returned.
	 */
	public boolean addNewBuffer(boolean wrapped, int index, int buffer, long bufadrs)
	{
		Jpxyzwindow imdim3sub = null;
		synchronized (this)
		{
			// With sez at 5, index 5 raises the depth to 6, while index 3 leaves it at 5; only a
			// raise produces a notification.
			if (index >= imdim3.sez)
			{
				imdim3 = new Jpxyzwindow(0, 0, 0, imdim.sex, imdim.sey, index + 1);
				// Command 122 resizes the sequence to the new depth, and the image's own imdim and
				// wind are then set to match it.
				baseimage3.aeiou(122, imdim3.sez, 0, 0L);
				baseimage3.imdim.sez = imdim3.sez;
				baseimage3.wind.sez = imdim3.sez;
				// The clone is made under the lock, so viewers are notified outside it with a
				// value that later calls cannot change.
				imdim3sub = (Jpxyzwindow) imdim3.clone();
			}
			// Command 'M' gives the sequence the memory address of the buffer's image; a zero
			// address skips this step.
			if (bufadrs != 0L)
				baseimage3.aeiou('M', buffer, 0, bufadrs);
		}
		if (imdim3sub != null)
		{
			super.notifyImageResolutionUpdated(imdim3sub, baseimage2.d, 0);
			return true;
		}
		return false;
	}

	private synchronized void chkerror()
	{
		int stathoerrno;
		// Command 101 returns the sequence's error status, where 0 means no error.
		stathoerrno = baseimage3.aeiou(101, 0, 0, 0);
		if (stathoerrno != 0
			&& !(ignorePXERDOSIO && stathoerrno == Jpxerrno.PXERDOSIO))
		    ErrLog.post(new JpxerrnoException(
                        stathoerrno, "pximage_XLRstream"));
	}

        @Override
	public void update(Observable pxlibX, Object arg)
	{
		// Only the string "close" from the library instance given to the constructor is acted on;
		// other notices are ignored.
		if (pxlibX == pxlib && arg instanceof String)
		{
			if (((String) arg).equals("close"))
			{
				destruct();
			}
		}
	}

        @Override
	public void removeViewer(
			ImageVorker vorker)
	{
		writeBack();
		super.removeViewer(vorker);
		// The object destroys itself once no viewers or vorkers remain.
		if ((getViewerCount() + getVorkerCount()) == 0)
			destruct();
	}

        @Override
	public void removeVatcher(
			ImageVatcher vatcher)
	{
		// Same last-user check as removeViewer, but without writing back first.
		super.removeVatcher(vatcher);
		if ((getViewerCount() + getVorkerCount()) == 0)
			destruct();
	}

}
