/**
 * Keeps a merged colour copy of three of the video object's frame buffers and rebuilds it when
 * they change. The constructor registers the object as a watcher of the video object and builds
 * the image at once. eventFromImageObj then rebuilds on buffer-change events, and destroys the
 * object when the video source is disposed or its format stops matching. buildImage either
 * intersects the three offset sources and blends them with per-source colours, or copies each
 * offset source into one colour slice. updateFromParms zeroes the buffer before rebuilding, and
 * makeVorker creates the viewers.
 */
class PIXCIRGBMergeImageObj extends MemImageObj implements ImageVatcher
{
	MuiFrame parentframe;
	PIXCIImageRGBMergeParms parms;
	VideoImageObj xcio;
	ImageVorkerVideo xciv;
	Kpxlib pxlib;
	PIXCIRGBMergeDialog mrgdlg;

	public PIXCIRGBMergeImageObj (
		MuiFrame frame,
		PIXCIImageRGBMergeParms parms,
		Kpxlib pxlib,
		PIXCIRGBMergeDialog mrgdlg,
		VideoImageObj xcio, ImageVorkerVideo xciv,
		String name, String description, int flags, Jpxy dim,
		int bitCount, double ds) throws JpxerrnoException
	{
		super (name, description, flags,
		new Jpxyz(dim.x, dim.y, 1), bitCount, 3,3, ds);
		this.pxlib = pxlib;
		this.xcio = xcio;
		this.xciv = xciv;
		this.mrgdlg = mrgdlg;
		this.parms = parms;
		this.parentframe = frame;
		// From here on, video change and dispose events reach eventFromImageObj, so the fields
		// above must already be set.
		xcio.addVatcher(this);
		buildImage();
	}

	public void destruct()
	{
		if (xcio != null)
		xcio.removeVatcher(this);
		super.destruct ();
	}

	public boolean isReadWrite() { return false; }

	private Object makeVorkerLock = new Object();
	public ImageVorker makeVorker (
		MuiFrame frame, MuiParms parms, String menuOptions)
	{
		PIXCIRGBMergeImageViewer viewer = null;
		ImageVorker vorker;
		// Only a call that finds no existing merge viewer passes viewer1 true, which gives the new
		// viewer the Capture menu and ownership of this object; the lock keeps that scan and
		// addViewer together.
		synchronized (makeVorkerLock)
		{
			try
			{
				int vorkerx;
				for (vorkerx = 0; vorkerx < vorkerlist.size(); vorkerx += 1)
				{
					if (vorkerlist.elementAt(vorkerx) instanceof
						PIXCIRGBMergeImageViewer)
					{
						viewer = (PIXCIRGBMergeImageViewer)
						vorkerlist.elementAt(vorkerx);
						break;
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {}
			vorker = new PIXCIRGBMergeImageViewer (
				/* frame */ parentframe,
				/* mrgio */ this,
				/* xcio */ xcio, /* xciv */ xciv,
				/* name */ getName() + MuiDialog.eTcs() + eViewN +
					(getVorkerCount() + 1),
				/* parms */ this.parms,
				/* menuOptions */ menuOptions, 
				/* viewer1 */ viewer == null);
			addViewer (vorker);
		}
		vorker.showIV();
		return vorker;
	}

	private synchronized void buildImage()
	{
		Jpximage pximage[] = new Jpximage [3];
		Jpximage pximage0 = null;
		Jpximage pximage1 = null;
		boolean force1Pixel = false;

		if ((XXAP.isXXAPStyle() ||
				XXAP.isICASStyle() || XXAP.isWatchGuardStyle()) &&
			(XxapIpr.isDemoMode (true, 0, PIXCIRGBMergeDialog.mesgRGBMerge) ||
			XxapIpr.isLiteMode (true, 0, PIXCIRGBMergeDialog.mesgRGBMerge)))
		{
			force1Pixel = true;
		}

		try
		{
			int imagex;
			pximage1 = new Jpximage ();
			pximage [0] = new Jpximage(14);
			pximage [1] = new Jpximage(14);
			pximage [2] = new Jpximage(14);

			pxlib.initPximage (xcio.getUnitBit(), pximage [0], 1, 0,
				xcio.getDefineState() + 31232,
				1, 0);
			pxlib.initPximage (xcio.getUnitBit(), pximage [1], 1, 0,
				xcio.getDefineState() + 31232,
				2, 0);
			pxlib.initPximage (xcio.getUnitBit(), pximage [2], 1, 0,
				xcio.getDefineState() + 31232,
				3, 0);

			pximage0 = getRawPximage(3, 0);

			// Two merge modes blend all three sources; any other mode copies each source into the
			// colour slice named by one byte of mergeMode.
			if (!force1Pixel && (parms.mergeMode == 0x63 || parms.mergeMode == 0x43))
			{
				// Each window is the part of a source still inside the frame after its offset, and
				// rect is their intersection: width 640 with x offsets 0, 5 and -3 gives spans
				// 0-640, 5-640 and 0-637, so rect runs from 5 to 637.
				Jpxywindow viewRect [] = new Jpxywindow [3];
				for (imagex = 0; imagex < 3; imagex += 1)
				{
					viewRect [imagex] = new Jpxywindow (
						Math.max (0, parms.xoffset [imagex]),
						Math.max (0, parms.yoffset [imagex]),
						Math.min (pximage [imagex].imdim.sex,
							pximage [imagex].imdim.sex + parms.xoffset [imagex]),
						Math.min (pximage [imagex].imdim.sey,
							pximage [imagex].imdim.sey + parms.yoffset [imagex]));
				}
				Jpxywindow rect = new Jpxywindow ();
				rect.nwx = Math.max (viewRect [0].nwx,
					Math.max (viewRect [1].nwx, viewRect [2].nwx));
				rect.nwy = Math.max (viewRect [0].nwy,
					Math.max (viewRect [1].nwy, viewRect [2].nwy));
				rect.sex = Math.min (viewRect [0].sex,
					Math.min (viewRect [1].sex, viewRect [2].sex));
				rect.sey = Math.min (viewRect [0].sey,
					Math.min (viewRect [1].sey, viewRect [2].sey));

				pximage0.xwind ((Jpxywindow) rect.clone(),
					115);
				// Each source is windowed to rect moved back by its own offset (starts 5, 0 and 8
				// in that example), so matching pixels line up in the output.
				for (imagex = 0; imagex < 3; imagex += 1)
				{
					viewRect [imagex].nwx = rect.nwx - parms.xoffset [imagex];
					viewRect [imagex].nwy = rect.nwy - parms.yoffset [imagex];
					viewRect [imagex].sex =
						viewRect [imagex].nwx + rect.xdim ();
					viewRect [imagex].sey =
						viewRect [imagex].nwy + rect.ydim ();
					pximage [imagex].xwind (viewRect [imagex],
						115);
				}
				Jpxipl.pxip8_multispectralaverage (null,
					pximage [0], pximage [1], pximage [2], pximage0,
					AwtX.toBGR (parms.color [0],
						pximage [0].d.i_bitsused),
					AwtX.toBGR (parms.color [1],
						pximage [0].d.i_bitsused),
					AwtX.toBGR (parms.color [2],
						pximage [0].d.i_bitsused),
					parms.mergeMode == 0x63? 97: 43);
			}
			else
			{
				// viewRect is the destination area in the merged buffer and viewRect2 the source
				// area: x offset 5 with width 640 gives destination 5-640 and source 0-635, moving
				// the image right by 5.
				for (imagex = 0; imagex < 3; imagex += 1)
				{
					Jpxywindow viewRect = new Jpxywindow (
						Math.max (0, parms.xoffset [imagex]),
						Math.max (0, parms.yoffset [imagex]),
						Math.min (pximage0.imdim.sex,
							pximage0.imdim.sex + parms.xoffset [imagex]),
						Math.min (pximage0.imdim.sey,
							pximage0.imdim.sey + parms.yoffset [imagex]));
					Jpxywindow viewRect2 = new Jpxywindow (
						Math.max (0, -parms.xoffset [imagex]),
						Math.max (0, -parms.yoffset [imagex]),
						Math.min (pximage[imagex].imdim.sex,
							pximage[imagex].imdim.sex - parms.xoffset [imagex]),
						Math.min (pximage[imagex].imdim.sey,
							pximage[imagex].imdim.sey - parms.yoffset [imagex]));

					pximage [imagex].xwind (viewRect2,
						115);

					int colorSlice = 0;
					// Source 0 reads bits 16-23 of mergeMode and source 2 reads the low byte; 'B',
					// 'G' or 'R' selects slice mask 1, 2 or 4, and any other byte gives mask 0.
					switch (0xFF & (parms.mergeMode >> ((2-imagex) * 8)))
					{
						case 'B':
							colorSlice = 1;
							break;
						case 'G':
							colorSlice = 2;
							break;
						case 'R':
							colorSlice = 4;
							break;
					}
					pximage1.pximage_colorslice (pximage0, 0, colorSlice, 0);
					pximage1.xwind (viewRect, 115);
					Jpxipl.pxip8_copy (null, pximage [imagex], pximage1);
					// In the forced case only the first source is copied, and the blend path is
					// never taken.
					if (force1Pixel)
					{
						break;
					}
				}
			}
		}
		catch (JpxerrnoException e)
		{
			ErrLog.post (this, e);
		}
		finally
		{
			if (pximage [0] != null)
				pximage [0].destruct();
			if (pximage [1] != null)
				pximage [1].destruct();
			if (pximage [2] != null)
				pximage [2].destruct();
			if (pximage0 != null)
				pximage0.destruct();
			if (pximage1 != null)
				pximage1.destruct();
		}
	}

	public void updateFromParms()
	{
		// Zeroing first means areas that a changed offset no longer covers do not keep old pixels.
		synchronized (this)
		{
			Jpximage pximage = null;
			try
			{
				pximage = getRawPximage (3, 0);
				Jpxipl.pxip8_pixset3 (null, pximage, new int [3]);
			} catch (JpxerrnoException e)
			{
				ErrLog.post (this, e);
			} finally
			{
				if (pximage != null)
					pximage.destruct();
			}
		}
		buildImage ();
		if (parms.windowStyle == 0x31)
			xcio.notifyImageObjUpdate (
			 new ImageObjEvent (2, 0, 0));
		else
			notifyImageObjUpdate (
			 new ImageObjEvent (2, 0, 0));
	}

	public void eventFromImageObj (ImageObj source,
		ImageObjEvent event, int flags)
	{
		if ((event.flags & 0x100) != 0)
		{
			/* video image disposed, dispose of this image object too */
			destruct ();
			return;
		}
		// A format change destroys this object when the video has fewer than three buffers, more
		// than one pixie, or a size, bit depth or pixel type unlike this buffer.
		if ((event.flags & 0x40) != 0)
		{
			Jpximage3 pximage3 = null;
			try
			{
				pximage3 = new Jpximage3 (14);
				pxlib.initPximage3 (xcio.getUnitBit(), pximage3,
					0,
					0, xcio.getDefineState () + 31232, 0, 0);
				Jpxyzwindow dim3 = super.getImdim3();
				Jpximagedata data = super.getImageData();
				if (pximage3.imdim.sez < 3 ||
					pximage3.d.pixies > 1 ||
					pximage3.imdim.sex != dim3.sex ||
					pximage3.imdim.sey != dim3.sey ||
					pximage3.d.i_bitsused != data.i_bitsused ||
					pximage3.d.pixietype != data.pixietype)
				{
					destruct ();
					return;
				}
			}
			catch (JpxerrnoException e)
			{
				ErrLog.post (this, e);
			}
			finally
			{
				if (pximage3 != null)
					pximage3.destruct();
			}
		}
		// In style 0x32 the rebuild is announced to this object's watchers. Otherwise it goes out
		// through the video object with this object as source, and skipping events from this
		// object keeps that notice from causing another rebuild.
		if ((event.flags & (2 | 1 | 4)) != 0)
		{
			if (parms.windowStyle == 0x32)
			{
				buildImage ();
				notifyImageObjUpdate (
				 new ImageObjEvent (2, 0, 0));
			}
			else if (event.source != this)
			{
				buildImage ();
				xcio.notifyImageObjUpdate (
				 new ImageObjEvent (this, 2, 0, 0));
			}
		}
	}

	public void eventFromImageViewer (
		ImageObj source, ImageVorker vorker, ImageObjEvent event, int flags)
	{
	}
}
