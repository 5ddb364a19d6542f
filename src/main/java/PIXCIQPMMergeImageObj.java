/**
 * Builds a read-only, single-plane memory image from four frame grabber buffers, copying one
 * buffer into each quadrant, and rebuilds it when the watched video image object changes. The
 * constructor registers this object as a watcher on xcio and builds once, and destruct removes
 * that registration. buildImage takes the quadrant-to-buffer mapping from the decimal digits of
 * parms.order. updateFromParms clears the image before rebuilding, and eventFromImageObj rebuilds,
 * or destructs on a size or format mismatch. makeVorker creates the viewers, and only the first
 * merge viewer gets the capture menu.
 */
class PIXCIQPMMergeImageObj extends MemImageObj
				implements ImageVatcher {
  MuiFrame parentframe;
  PIXCIImageQPMMergeParms parms;
  VideoImageObj xcio;
  ImageVorkerVideo xciv;

  Kpxlib pxlib;

  PIXCIQPMMergeDialog mrgdlg;

  public PIXCIQPMMergeImageObj(MuiFrame parentframe,
                           PIXCIImageQPMMergeParms parms, Kpxlib pxlib,
                						PIXCIQPMMergeDialog mrgdlg,
                						VideoImageObj xcio, ImageVorkerVideo xciv,
                    		String name, String frasename, int type,
                   		  Jpxy dim, int i_bitsused, double zoom)
                						throws JpxerrnoException {
    // Depth is fixed at 1; the reconfigure check in eventFromImageObj expects dim to be exactly
    // twice a frame buffer's width and height.
    super(name, frasename, type,
          new Jpxyz(dim.x, dim.y, 1), i_bitsused, 1, 1, zoom);
    this.parms = parms;
    this.xcio = xcio;
    this.xciv = xciv;
    this.mrgdlg = mrgdlg;
    this.pxlib = pxlib;
    this.parentframe = parentframe;
    // Events from xcio arrive through eventFromImageObj from here on, so destruct must remove this
    // watcher again.
    xcio.addVatcher(this);
    buildImage();
  }

  @Override
  public void destruct() {
    if (xcio != null) xcio.removeVatcher(this);
    super.destruct();
  }

  @Override
  public boolean isReadWrite() { return false; }

  @Override
  public ImageVorker makeVorker(MuiFrame frame, MuiParms parms,
                                   String options) {
    PIXCIQPMMergeImageViewer viewer;
    synchronized(makeVorkerLock) {
      viewer = null;
      try {
        // The scan only decides whether a merge viewer already exists; an index error ends it with
        // viewer still null, so the new viewer then counts as the first.
        for (int i = 0; i < vorkerlist.size(); i++) {
          if (vorkerlist.elementAt(i) instanceof PIXCIQPMMergeImageViewer) {
            viewer = (PIXCIQPMMergeImageViewer)vorkerlist.elementAt(i);
            break;
          }
        }
      }
      catch (ArrayIndexOutOfBoundsException e) {}
      // only the first viewer of this image gets the capture menu
      viewer = new PIXCIQPMMergeImageViewer(parentframe, this, xcio, xciv,
      			getName() + MuiDialog.eTcs() + eViewN + (getVorkerCount() + 1),
				parms, options, viewer==null);
      addViewer(viewer);
    }
    // Shown outside the lock, after the viewer is already in the viewer list.
    viewer.showIV();
    return viewer;
  }
  /**
   * Serializes makeVorker calls so two callers cannot both find no existing viewer.
   */
  private Object makeVorkerLock= new Object();

/**
 * Builds the merged image; each decimal digit of parms.order selects the
 * 1-based frame buffer for one quadrant.
*/
  protected void buildImage() {
    // Example: order 1234 gives indices 0,1,2,3; order 4213 gives 3,1,0,2. Each index goes back up
    // by 1 when passed to initPximage.
    buildImage((parms.order / 1000 % 10 - 1), (parms.order / 100 % 10 - 1),
	       (parms.order / 10 % 10 - 1), (parms.order / 1 % 10 - 1));
  }
  /**
   * Quadrant mapping per the windows below: 00 top-left, 01 top-right, 10 bottom-left, 11
   * bottom-right.
   */
  protected synchronized void buildImage(int num_img_00, int num_img_01,
                                         int num_img_10, int num_img_11) {
    Jpximage[] ppx = new Jpximage[4];
    Jpximage pximage3 = null;
    Jpximage pximage = null;
    boolean bi_merge = false;
    JpixelMem pmem= null;

    // bi_merge only controls the two interlace operations run on the whole work image after the
    // quadrant copies.
    if (XXAP.okCustomized("support@customer.example") &&
        (! XxapIpr.isDemoMode(false) || ! XxapIpr.isLiteMode(false) ||
         ! XxapIpr.isLtdMode(false))) bi_merge = true;

    // The second check runs only when the first one did not set bi_merge.
    if (! bi_merge && XxapIpr.isPlusMode( true, 0,
						PIXCIQPMMergeDialog.mesgQPMMerge)) {
      bi_merge = true;
    }

    try {
// set pximage state & view window
      ppx[0] = new Jpximage(14);
      ppx[1] = new Jpximage(14);
      ppx[2] = new Jpximage(14);
      ppx[3] = new Jpximage(14);
      // All four views use the same unit and state code and differ only in the buffer number.
      pxlib.initPximage(xcio.getUnitBit(), ppx[0], 0, 0,
                        0x7A00 + xcio.getDefineState(), 1 + num_img_00, 0);
      pxlib.initPximage(xcio.getUnitBit(), ppx[1], 0, 0,
                        0x7A00 + xcio.getDefineState(), 1 + num_img_01, 0);
      pxlib.initPximage(xcio.getUnitBit(), ppx[2], 0, 0,
                        0x7A00 + xcio.getDefineState(), 1 + num_img_10, 0);
      pxlib.initPximage(xcio.getUnitBit(), ppx[3], 0, 0,
                        0x7A00 + xcio.getDefineState(), 1 + num_img_11, 0);

      // The work image lives in pmem, sized sex*sey*pixies, so the in-place operations never touch
      // this object's pixels until the final copy.
      pximage3 = getRawPximage(1, 0);
      pmem= new JpixelMem(pximage3.d.pixietype, pximage3.imdim.sex *
							pximage3.imdim.sey *
							pximage3.d.pixies);
      pximage = new Jpximage();
      pximage.pximage_memory3(pmem.getAdrs(), pmem.getSize(),
		new Jpxy(pximage3.wind.xdim(), pximage3.wind.ydim()), 0,
		pximage3.d.pixietype, pximage3.d.i_bitsused,
		pximage3.d.pixies, 0, 0, (float)0.0, (float)0.0, 0);
      // copy each frame buffer into its quadrant of the work image
      pximage.xwind(new Jpxywindow(0, 0, pximage.imdim.sex / 2,
				    pximage.imdim.sey / 2), 115);
      // Example: a 1280x960 work image gives 640x480 quadrants, and this first one spans
      // (0,0)-(640,480).
      Jpxipl.pxip8_copy(null, ppx[0], pximage);
      pximage.xwind(new Jpxywindow(pximage.imdim.sex / 2, 0,
				    pximage.imdim.sex, pximage.imdim.sey / 2),
		    115);
      Jpxipl.pxip8_copy(null, ppx[1], pximage);
      pximage.xwind(new Jpxywindow(0, pximage.imdim.sey / 2,
				    pximage.imdim.sex / 2, pximage.imdim.sey),
		    115);
      Jpxipl.pxip8_copy(null, ppx[2], pximage);
      pximage.xwind(new Jpxywindow(pximage.imdim.sex / 2, pximage.imdim.sey / 2,
				    pximage.imdim.sex, pximage.imdim.sey), 115);
      Jpxipl.pxip8_copy(null, ppx[3], pximage);
      // The full window must be restored before the whole-image operations and the final copy.
      pximage.xwind((Jpxywindow)pximage.imdim.clone(), 115);
      if (bi_merge) {
	Jpxipl.pxip8_ilacefieldtoline(null, pximage, pximage);
	Jpxipl.pxip8_xlacehalvestocolumn(null, pximage, pximage, 0);
      }
      // The object's own pixels change only in this single step, and only when nothing earlier
      // threw.
      Jpxipl.pxip8_copy(null, pximage, pximage3);
    }
    catch (JpxerrnoException e) { ErrLog.post(this, e); return; }
    finally {
      // Cleanup also runs after an error. pximage is destructed before pmem is freed because
      // pximage wraps pmem's memory.
      if (ppx[0] != null) ppx[0].destruct();
      if (ppx[1] != null) ppx[1].destruct();
      if (ppx[2] != null) ppx[2].destruct();
      if (ppx[3] != null) ppx[3].destruct();
      if (pximage != null) pximage.destruct();
      if (pmem != null) pmem.free();
    }
  }

  public void updateFromParms() {
    // The clearing step holds the object lock; buildImage then takes the same lock again on its
    // own.
    synchronized(this) {
      Jpximage pximage= null;
      try {
        pximage= getRawPximage(0, 0);
        // The all-zero value array sets every pixel to 0.
        Jpxipl.pxip8_pixset3(null, pximage, new int[4]);
      }
      catch (JpxerrnoException e) { ErrLog.post(this, e); }
      finally {
        if (pximage != null) pximage.destruct();
      }
    }
    buildImage();
    // With windowStyle 49 the update goes out through xcio's watchers; any other style notifies
    // this object's watchers.
    if (parms.windowStyle == 49)
      xcio.notifyImageObjUpdate(new ImageObjEvent(
			2, 0, 0));
    else
      notifyImageObjUpdate(new ImageObjEvent(2,
							0, 0));
  }


/*
** Monitor the source video image for destruct, reconfigure and updates.
*/
  @Override
  public void eventFromImageObj(ImageObj imgobj, ImageObjEvent event,
				int seq) {
    // The 0x100 bit from the source makes this merged image destruct itself.
    if ((event.flags & 0x100) != 0) {
      destruct();
      return;
    }
    // On the 0x40 bit, a fresh view of the source is compared with this image. Any difference in
    // pixies, bits used, pixel type, or doubled width or height destructs it. An error here is
    // only logged.
    if ((event.flags & 0x40) != 0) {
      Jpximage3 pi3= null;
      try {
        pi3= new Jpximage3(14);
        pxlib.initPximage3(xcio.getUnitBit(), pi3, 0, 0,
						0x7A00 + xcio.getDefineState(), 0, 0);
        Jpxyzwindow imdim3= super.getImdim3();
        Jpximagedata imageData= super.getImageData();
        if ((pi3.d.pixies != imageData.pixies) ||
            ((pi3.imdim.sex * 2) != imdim3.sex) ||
            ((pi3.imdim.sey * 2) != imdim3.sey) ||
            (pi3.d.i_bitsused != imageData.i_bitsused) ||
            (pi3.d.pixietype != imageData.pixietype) ) { destruct(); return; }
      }
      catch (JpxerrnoException e) { ErrLog.post(this, e); }
      finally {
        if (pi3 != null) pi3.destruct();
      }
    }
    // Any of bits 1, 2 or 4 triggers a rebuild.
    if ((event.flags & (2 |
			1 |
			4)) != 0) {
      if ( parms.windowStyle == 50) {
        buildImage();
        notifyImageObjUpdate(new ImageObjEvent(2,
                 						0, 0));
      }
      else {
        // Updates this object sends through xcio come back with this as their source. Skipping
        // them keeps one rebuild from triggering another.
        if (event.source != this) {
          buildImage();
          xcio.notifyImageObjUpdate(new ImageObjEvent(this,
			          							2,
				          						0, 0));
        }
      }
    }
  }
  /**
   * Viewer events need no handling here.
   */
  @Override
  public void eventFromImageViewer(ImageObj imgobj, ImageVorker vorker,
				ImageObjEvent event, int seq) { }
}
