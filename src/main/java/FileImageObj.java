/**
 * Loads one image file, a list of numbered files, or one multi-frame file into an in-memory image,
 * then forwards image, palette and time-stamp queries to that memory image. The constructor reads
 * the first file's header, sets format flags and picks load, save and read/write helpers from the
 * detected type. It then sizes the memory image and reads every frame inside a modify bracket. The
 * modify overrides set wasChanged. destruct, also reached from finalize, runs saveChanges, which
 * may ask the user and then write the frames back with the same helper before the memory image is
 * released.
 */
class FileImageObj extends ImageObj {
  /**
   * Source names: index 0 is the single sequence file, or the first of one file per frame.
   */
  protected MoiFiles filenames;
  protected String[] filelist;
  /**
   * Owns all pixel, palette and time-stamp storage; most getters here simply delegate to it.
   */
  protected MemImageObj imagemem;
  protected Jpximfileinfo info1 = new Jpximfileinfo();	// first image in sequence
  /**
   * Message texts are built in the constructor and used only by saveChanges.
   */
  protected String mesgSave; protected Frase xMesgSaveQ, mesgAutoSave; protected String eMesgSaveQ = "Save?";
  protected boolean isDemofile = false;
  /**
   * Set by the modify overrides and by update events; read and cleared by saveChanges.
   */
  protected boolean wasChanged = false;
  protected boolean promptsave = false;
  protected ImageFormatLoadPanel pck_load = null;	// how to load images
  protected ImageFormatSavePanel pck_save = null;	// how to save images
  protected ImageFormatIO pio_xxxx = null;	// how to read and write images
  protected int pckFlags = 0;	// PCK_xxx below
  protected final int PCK_IMAGESEQFILE = 2;	// n of them in one file; seq xfr to/fr/ pximage3
  protected final int PCK_IMAGEPERFILE = 1;	// one per file; xfr to/fr/ pximage
  protected final int PCK_STAMPSEQFILE = 256;	// time stamps from the sequence file
  protected final int PCK_STAMPPERFILE = 1024;	// time stamps per file
  protected final int PCK_FPSPERFILE = 512;	// frame rate from the file
  protected final int PCK_STAMP1 = 2048;		// one time stamp per file
  protected final int PCK_IMAGEDEMO = 16;	// demo images may be altered on load

  public static final int INDEXPAL_ASINDEX = 0;	// load as index data with file palette
  public static final int INDEXPAL_ASMONO = 103;	// load as image (g) with Grey->Index palette, if index file
  public static final int INDEXPAL_ASCOLOR = 99;	// load as image (rgb) with ditto, if index file

  /**
   * Delegates with loadtype 0 and promptsave true.
   */
  public FileImageObj(String name, String desc, MoiFiles filenames,
  		int indexpal)
  		throws JpxerrnoException {
  	this(name, desc, filenames, indexpal, 0);
  }
  /**
   * Delegates with promptsave true.
   */
  public FileImageObj(String name, String desc, MoiFiles filenames,
  		int indexpal, int loadtype)
  		throws JpxerrnoException {
  	this(name, desc, filenames, indexpal, loadtype, true);
  }
  // indexpal = INDEXPAL_ASINDEX or INDEXPAL_ASMONO or INDEXPAL_ASCOLOR
  public FileImageObj(String name, String desc, MoiFiles filenames,
  		int indexpal, int loadtype, boolean promptsave)
  		throws JpxerrnoException {
  	// Reads the header first, because the header decides the format helpers, the frame count and
  	// the memory image layout.
  	super(name, desc);

  	this.filenames = filenames;
  	this.promptsave = promptsave;
  	MoiFrases fabr = new MoiFrases(this.getClass());
  	this.mesgSave = fabr.query("Save changes to '{0}' ?");
  	this.mesgAutoSave = fabr.ferror("Auto save of modified image in {0} format not supported.");
  	this.xMesgSaveQ = fabr.ftitle(eMesgSaveQ);

	// The header of the first file goes into info1. Its error is rethrown unchanged, so an
	// unreadable first file aborts construction.
	try {
		Jpxipl.pxio8_fileinfo(filenames.getName(0), info1, 0, 0);
	} catch (JpxerrnoException je) {
		throw je;
	}
	Jpximfileinfo info2 = new Jpximfileinfo(); 		// last image in sequence, perhaps
	double pixelaspectratio = 1.;
	double framespersecond = 0.;
	int npalentries = 0;

	// The ratio stays 1 when the pixel width is 0, which avoids a division by zero.
	if (info1.h.pixelwidth != 0) {
		pixelaspectratio = MuiPeer.roundToFloatPrecision(info1.h.pixelheight /
														info1.h.pixelwidth);
	}
	// Only depth units of 131 are taken as a frame period: a depth of 2 gives 0.5 frames per
	// second.
	if (info1.h.pixeldepth != 0 &&
			info1.h.depthunits == 131) {
		framespersecond = 1. / (double)info1.h.pixeldepth;
	}
	// z starts as the number of file names; single-file sequences replace it with their subfile
	// count.
	Jpxyz imdim3 = new Jpxyz(info1.imdim.sex, info1.imdim.sey, filenames.getNIndices());
	if (info1.type.equalsIgnoreCase("TIF") ||
		info1.type.equalsIgnoreCase("BTF")) {

		npalentries = info1.tiff_palette;
		pckFlags = PCK_IMAGEPERFILE | PCK_STAMP1;
		// With more than one subfile the file is read as one sequence. A failed read of the last
		// subfile leaves info2.type unset, which disables the later frame-rate fallback.
		if (info1.tiff_subfiles > 1) {
			imdim3.z = info1.tiff_subfiles;
			pckFlags = PCK_IMAGESEQFILE | PCK_STAMPSEQFILE;
			try {	// read last image in sequence, for frame rate if otherwise not available
				Jpxipl.pxio8_fileinfo(filenames.getName(0), info2, info1.tiff_subfiles - 1, 0);
			} catch (JpxerrnoException je) {
			}
			if (info1.type.equalsIgnoreCase("TIF") &&
				(XxapIpr.isDemoMode(false) || XxapIpr.isLiteMode(false) || XxapIpr.isLtdMode(false))) {	// DEMO
				pckFlags |= PCK_IMAGEDEMO;
			}
		}
		pck_load = new ImageTiffLoadPanel(info1.d, null, null);
		pck_save = new ImageTiffSavePanel(info1.d, null, null);
		pio_xxxx = new ImageTiffIO(info1.type.equalsIgnoreCase("BTF"));
	}
	if (info1.type.equalsIgnoreCase("PBM") ||
		info1.type.equalsIgnoreCase("PGM") ||
		info1.type.equalsIgnoreCase("PPM")) {

		npalentries = 0;
		pckFlags = PCK_IMAGEPERFILE | PCK_STAMP1;
		if (info1.pgm_subfiles > 1) {
			imdim3.z = info1.pgm_subfiles;
			pckFlags = PCK_IMAGESEQFILE | PCK_STAMPPERFILE;
		}
		pck_load = new ImagePGMLoadPanel(info1.d, null, null);
		pck_save = new ImagePGMSavePanel(info1.d, null, null);
		pio_xxxx = new ImagePgmIO();
	}
	// AVI sets no save panel, so saveChanges reports that auto save is unsupported. Its frame rate
	// comes from the helper when the header gave none.
	if (info1.type.equalsIgnoreCase("AVI")) {
		npalentries = info1.bmp_palette;
		imdim3.z = info1.bmp_aviTotalFrames;
		pckFlags = PCK_IMAGESEQFILE | PCK_FPSPERFILE;
		pck_load = new ImageAviLoadPanel(info1.d, null, null);
		pio_xxxx = new ImageAviIO();
		if (framespersecond == 0.) {
			framespersecond = pio_xxxx.extractFrameRate(info1);
		}
	}
	if (info1.type.equalsIgnoreCase("BMP")) {	// only single frame
		npalentries = info1.bmp_palette;
		pckFlags = PCK_IMAGEPERFILE;
		pck_load = new ImageBmpLoadPanel(info1.d, null, null);
		pck_save = new ImageBmpSavePanel(info1.d, null, null);
		pio_xxxx = new ImageBmpIO();
	}
	// ICO files reuse the BMP panels and helper.
	if (info1.type.equalsIgnoreCase("ICO")) {
		npalentries = info1.bmp_palette;
		pckFlags = PCK_IMAGEPERFILE;
		pck_load = new ImageBmpLoadPanel(info1.d, null, null);
		pck_save = new ImageBmpSavePanel(info1.d, null, null);
		pio_xxxx = new ImageBmpIO();
	}
	// JPG sets no save panel, so its changes cannot be written back.
	if (info1.type.equalsIgnoreCase("JPG")) {	// only single frame
		npalentries = 0;
		pckFlags = PCK_IMAGEPERFILE | PCK_STAMP1;
		pck_load = new ImageJPEGLoadPanel(info1.d, null, null);
		pio_xxxx = new ImageJpegIO();
	}
	if (info1.type.equalsIgnoreCase("FTS")) {
		npalentries = 0;
		pckFlags = PCK_IMAGEPERFILE | PCK_STAMP1;
		if (info1.fits_subfiles > 1) {
			imdim3.z = info1.fits_subfiles;
			pckFlags = PCK_IMAGESEQFILE | PCK_STAMPSEQFILE;
		}
		pck_load = new ImageFITSLoadPanel(info1.d, null, null);
		pck_save = new ImageFitsSavePanel(info1.d, null, null);
		pio_xxxx = new ImageFitsIO();
	}
	// A type matching none of the branches throws before any memory image is allocated.
	if (pck_load == null) {
		throw new IllegalArgumentException();
	}
	// Only per-file loads take the header of the last named file. With a single name this reads
	// the first file again.
	if (framespersecond == 0. && (pckFlags & PCK_IMAGEPERFILE) != 0 /*multiple files*/) {
		try {	// read last file, for frame rate if otherwise not available
			Jpxipl.pxio8_fileinfo(filenames.getName(filenames.getNIndices() - 1),
																info2, 0, 0);
		} catch (JpxerrnoException je) {
		}
	}
	// This fallback needs a filled info2 of the same type and at least two frames. It passes both
	// headers and the frame count to extractFrameRate.
	if (framespersecond == 0. && info2.type != null &&
			info2.type.equals(info1.type) && imdim3.z > 1) {
		framespersecond = pio_xxxx.extractFrameRate(null, info1, info2, imdim3.z, -1);
	}

	if (npalentries == 0) {	// not paletized
		imagemem = new MemImageObj(name, desc, 0,
			imdim3, info1.d.i_bitsused, info1.d.pixelhint, info1.d.pixies,
				pixelaspectratio, framespersecond);
	} else {	// paletized
		// Palette files get one of three layouts chosen by indexpal; the numeric arguments go to
		// MemImageObj as they stand.
		if (indexpal == INDEXPAL_ASINDEX) {
			imagemem = new MemImageObj(name, desc, 0,
				imdim3, info1.d.i_bitsused, 0, 67,
						3, 8, 4097, pixelaspectratio, framespersecond);
		} else if (indexpal == INDEXPAL_ASMONO) {
			imagemem = new MemImageObj(name, desc, 0,
				imdim3, info1.d.i_bitsused,
						1, 1, pixelaspectratio, framespersecond);
		} else if (indexpal == INDEXPAL_ASCOLOR) {
			imagemem = new MemImageObj(name, desc, 0,
				imdim3, info1.d.i_bitsused,
					67, 3, pixelaspectratio, framespersecond);
		}
	}

	// read the file(s) into the memory image
	ImageObj imageobj = this;
	// Every resource starts as null so that the finally block releases only what was acquired
	// before a failure.
	Object modifyToken = null;
	Jpxabort popon = null;
	Jpximage pximage = null, pximage11 = null;
	Jpximage3 pximage3 = null;
	// The value is 0 for index loads and 256 otherwise, and is passed to every read call.
	int i_bitsused = 0;
	if (indexpal != INDEXPAL_ASINDEX) {
		i_bitsused = 256;
	}
	try {
		// This calls imagemem.startModify rather than the override here, so loading leaves
		// wasChanged false. The token is always ended in the finally block.
		modifyToken = imagemem.startModify();
		popon = XxapIpr
				.aJpxabortNotPopon(XXAP.theMainFrame);

		// The whole-stack view is fetched on both paths; the per-file demo check also reads its
		// window size.
		pximage3 = getRawPximage3(0);
		// A sequence file is filled by a single readseq call into the whole stack.
		if (pck_load != null && (pckFlags & PCK_IMAGESEQFILE) != 0) {
			int pak = 0;
			String pathname = filenames.getName(0);
			pximage11 = getLut(0);

			// For a recognised demo file, pak and i_bitsused are changed before reading.
			// isDemofile is also set, which later stops saveChanges from writing.
			if ((pckFlags & PCK_IMAGEDEMO) != 0 && isSpecialFile(pathname)) {	// change TIFF demo images
				pak |= pximage3.wind.xdim() * pximage3.wind.ydim() * 79764919 << 16;
				i_bitsused |= 0x63;
				isDemofile = true;
			}
			pio_xxxx.readseq(null, pximage3, pximage11, pathname, pak, i_bitsused);
			// When loadtype is 102, setTSFromFileDate covers all z frames. It also gets the frame
			// rate and helper when the rate came from the file, as for AVI.
			if (loadtype == 102) {
				if ((pckFlags & PCK_FPSPERFILE) != 0) {
					ImageFileLoadDialog.setTSFromFileDate(imageobj, 0, imdim3.z, pathname, framespersecond, pio_xxxx);
				} else {
					ImageFileLoadDialog.setTSFromFileDate(imageobj, 0, imdim3.z, pathname);
				}
			}
			// When loadtype is 116, formats whose stamps sit in the sequence file use the NN
			// variant.
			if (loadtype == 116) {
				if ((pckFlags & PCK_STAMPSEQFILE) != 0) {
					ImageFileLoadDialog.setTSFrominfoNN(null, imageobj, 0, imdim3.z, pathname, 0, pio_xxxx, -1);
				} else {
					ImageFileLoadDialog.setTSFrominfo(null, imageobj, 0, imdim3.z, pathname, 0, pio_xxxx, -1);
				}
			}
			if (pximage11 != null) {	// retain palette from file
				imagemem.endLutModifyAndNotify(imagemem.startLutModify());
			}
		} else {	// read each image individually
			// Runs from the last frame down to 0. The previous frame's views are destructed before
			// new ones are fetched, so one pair is alive at a time.
			for (int z = imdim3.z - 1; z >= 0; z--) {
				if (pximage11 != null) {
					pximage11.destruct();
				}
				if (pximage != null) {
					pximage.destruct();
				}
				pximage = getRawPximage(0, z);

				pximage11 = getLut(z);	// retain palette from file
				String pathname = filenames.getName(z);

				if (pck_load != null && (pckFlags & PCK_IMAGEPERFILE) != 0) {
					int pak = 0;
					if ((pckFlags & PCK_IMAGEDEMO) != 0 && isSpecialFile(pathname)) {	// change TIFF demo images
						pak |= pximage3.wind.xdim() * pximage3.wind.ydim() * 79764919 << 16;
						i_bitsused |= 0x63;
						isDemofile = true;
					}
					pio_xxxx.read(null, pximage, pximage11, pathname, pak, i_bitsused);
						// Per-file stamps cover frame z only, with a count of 1.
						if (loadtype == 102) {
							ImageFileLoadDialog.setTSFromFileDate(
								imageobj, z, 1, pathname);
						}
					if (loadtype == 116) {
						// Only formats flagged PCK_STAMP1 take header stamps per file; BMP and ICO
						// get none.
						if ((pckFlags & PCK_STAMP1) != 0) {
							ImageFileLoadDialog.setTSFrominfo(null, imageobj, z, 1, pathname, 0, pio_xxxx, -1);
						}
					}
					if (pximage11 != null) {	// retain palette from file
						imagemem.endLutModifyAndNotify(imagemem.startLutModify());
					}
				}
			} // for z, one image per file
		}
	} catch (JpxerrnoException je) {
		// The error still propagates, but only after the finally block has released the views and
		// ended the modify bracket.
		throw je;
	} finally {
		// Runs on success and on failure, so the abort popup, the temporary views and the modify
		// token are never left open.
		if (popon != null) {
			popon.endProcessing();
		}
		if (pximage11 != null) {
			pximage11.destruct();
		}
		if (pximage != null) {
			pximage.destruct();
		}
		if (pximage3 != null) {
			pximage3.destruct();
		}
		imagemem.endModifyAndNotify(modifyToken);
	}

  }

  /**
   * Returns "" before construction finishes. Sequence files give the same name for every z.
   * Otherwise z must lie in [0, sez), or IllegalArgumentException is thrown.
   */
  public String getPathname(int z) {
  	if (filenames == null || imagemem == null) {
		return "";
  	}
  	if ((pckFlags & PCK_IMAGESEQFILE) != 0 ) {
		return filenames.getName(0);
  	}
  	if (z >= 0 && z < imagemem.getImdim3().sez) {
		return filenames.getName(z);
  	}
	throw new IllegalArgumentException();
  }

  // recognizes the bundled demo images by name, length and checksums
  public static boolean isSpecialFile(String pathname) {
  	// The three arrays below run parallel to imagefiles: entry img of each belongs to
  	// imagefiles[img].
  	String[] imagefiles = {"GOLF.TIF",
			"GOLF4.TIF",
			"SKNCELL1.TIF",	"SKNCELL2.TIF",
			"ANTA08.TIF",	"ANTA09.TIF",
			"ANTA10.TIF",	"ANTA11.TIF", "ANTA12.TIF",	"ANTA13.TIF",
			"ANTA14.TIF",	"ANTA15.TIF", "ANTA16.TIF",	"ANTA17.TIF",
			"ANTA18.TIF"};
	int[] crc16s = { 35164,
				       35006, 18225, 33697,
					20534, 21550, 53892, 54371, 20527, 61113,
					30710, 11348, 7569, 4368, 58291};
	int[] lens = {372306,
				      1489232, 1084344, 1084344,
				314170, 314170, 314170, 314170, 314170, 314170,
					314170, 314170, 314170, 314170, 314170};
	int[] crc32s = { -1249143826,
						-1005586469, -1170732740, 1343213858,
						-2117480584, 1554845572, -1509242396, -1668941416, -394481504, -2046769596,
						1946883435, 629310213, -1558473732, -947168924, 160084299};
	// When allowDemoAsViewer is true, every path counts as special without any file being read.
	if (XXAP.allowDemoAsViewer()) {
		return true;
	}
	// Only the name test uses the upper-cased path; the checksum and length reads use the path as
	// given.
	String test_b = pathname.toUpperCase();
	for (int img = 0; img < imagefiles.length; img++) {
		if (test_b.endsWith(imagefiles[img])) {
			try {	// check crc16, length, crc32
				if (crc16s[img] !=
						Jpxipl2.pxio8_crc16(null, pathname)
					|| lens[img] !=
						(new MoiFile(pathname)).length()
					|| crc32s[img] !=
						Jpxipl2.pxio8_crc32(null, pathname)) {
					// All three values must match. A mismatch moves on to the next name rather
					// than returning false.
					continue;
				}
				return true;
			} catch (JpxerrnoException je) {
				// unreadable: try the next name
			}
		}
	}
	return false;	// not a valid demo file
  }

  /**
   * The viewer number is the current vorker count plus 1, and the viewer is shown before it is
   * returned.
   */
  public ImageVorker makeVorker(MuiFrame hostvw, MuiParms parms, String options) {
	ImageVorker vw = new MemImageViewer(hostvw, this,
		new Frase(getName() + MuiFrame.xTcs() + xViewN + (getVorkerCount() + 1)),
		getName() + MuiFrame.eTcs() + eViewN + (getVorkerCount() + 1), parms, options);
	vw.showIV();
	return vw;
  }

  public Jpximage getRawPximage(int component, int z) {
  	return imagemem.getRawPximage(component, z);
  }
  public Jpximage3 getRawPximage3(int component) {
  	return imagemem.getRawPximage3(component);
  }
  // these following are to allow a distinct conversion from ImageObj to Pximage.
  public Jpximage getFilteredPximage(int component, int z, int i_bitsused)
  		throws JpxerrnoException {
	return ImageObj.getFilteredPximage(
			component, z, i_bitsused, this);
  }
  public Jpximage3 getFilteredPximage3(int component, int i_bitsused)
  		throws JpxerrnoException {
	return ImageObj.getFilteredPximage3(component, i_bitsused, this);
  }
  public Jpximage getFilteredPximage(Jpximage pximage,
  		int component, int z, int i_bitsused)
  		throws JpxerrnoException {
	return ImageObj.getFilteredPximage(
			pximage, component, z, i_bitsused, this);
  }
  public Jpximage3 getFilteredPximage3(Jpximage pximage,
  		int component, int i_bitsused)
  		throws JpxerrnoException {
	return ImageObj.getFilteredPximage3(pximage, component, i_bitsused, this);
  }

  public Jpxywindow getImdim() {
  	return imagemem.getImdim();
  }
  public Jpxyzwindow getImdim3() {
  	return imagemem.getImdim3();
  }
  public Jpximagedata getImageData() {
  	return imagemem.getImageData();
  }
  public Jpximagehints getImageHints() {
    return imagemem.getImageHints();
  }
  public double getImageAspectRatio() {
  	return imagemem.getImageAspectRatio();
  }

  // promptsave
  public void notifyImageObjUpdate(ImageObjEvent iiostatus, int z) {
  	// Any event with flag bit 2 or 4 set counts as a change needing a save prompt.
  	if ((iiostatus.flags & 6) != 0) {
  		wasChanged = true;
  	}
  	super.notifyImageObjUpdate(iiostatus, z);
  }
  // promptsave
  public Object startModify() {
  	// Marks the image changed as soon as a modify begins, whether or not pixels actually change.
  	wasChanged = true;
  	return super.startModify();
  }
  public Object startModify(int z) {
  	wasChanged = true;
  	return super.startModify(z);
  }

  // promptsave
  private void saveChanges() {
	// Nothing happens unless prompting was requested, a change was seen, and the file is not a
	// recognised demo.
	if (promptsave && wasChanged && !isDemofile) {
		// Formats without a save panel (AVI and JPG) only get an error message.
		if (pio_xxxx == null || pck_save == null) {
			ErrLog.postError(this, Frase.format(mesgAutoSave, new Frase(info1.type)));
		} else if ((new MuiQueryDialog(XXAP.theMainFrame,
				xMesgSaveQ, eMesgSaveQ,
				new Frase(StringX.format(mesgSave, filenames.getName())),
				MuiStyle.largeMesgFont(),
				10))
				.ask() == 8) {

			// Mirrors the constructor's read path: the same flags pick writeseq or per-file write,
			// inside the same modify and cleanup bracket.
			Object modifyToken = null;
			Jpxabort popon = null;
			Jpximage pximage11 = null, pximage = null;
			Jpximage3 pximage3 = null;
			String pathname = "";
			try {
				modifyToken = imagemem.startModify();
				popon = XxapIpr.aJpxabortNotPopon(XXAP.theMainFrame);
				if ((pckFlags & PCK_IMAGESEQFILE) != 0) {
					pximage3 = getRawPximage3(0);
					pximage11 = getLut(0);
					pathname = filenames.getName(0);
					pio_xxxx.writeseq(null, pximage3, pximage11, pathname,
						0, pximage3.d.i_bitsused, info1);
				} else {
					// Frames are written in ascending z, each to its own file name, with info1
					// passed as the header template.
					for (int z = 0; z < imagemem.getImdim3().sez; z++) {

						if (pximage11 != null) {
							pximage11.destruct();
						}
						if (pximage != null) {
							pximage.destruct();
						}
						pximage = getRawPximage(0, z);

						pximage11 = getLut(z);
						pathname = filenames.getName(z);
						pio_xxxx.write(null, pximage, pximage11, pathname,
							0, pximage.d.i_bitsused, info1);
					}
				}
			} catch (JpxerrnoException je) {
				// pathname holds the name being written when the error occurred, so the message
				// names the failing file.
				ErrLog.postFile(this, je, pathname);
			} finally {
				if (popon != null) {
					popon.endProcessing();
				}
				if (pximage11 != null) {
					pximage11.destruct();
				}
				if (pximage != null) {
					pximage.destruct();
				}
				if (pximage3 != null) {
					pximage3.destruct();
				}
				imagemem.endModifyAndNotify(modifyToken);
			}
			// Cleared after any attempt, failed writes included, so the same changes are not
			// prompted for again.
			wasChanged = false;
		} // else do not save
	}
  }

  /**
   * Stops a second destruct, for example from finalize after an explicit call, from saving twice
   * or releasing imagemem twice.
   */
  private boolean destroying = false;
  public void destruct() {
  	if (destroying) {
  		return;
  	}
  	destroying = true;
  	// last thing to do - save
  	saveChanges();
  	// The memory image is released only after saveChanges, because saving reads its frames and
  	// palettes.
  	imagemem.destruct();
 	super.destruct();
  }
  protected void finalize() throws Throwable {
  	destruct();
  	super.finalize();
  }

  public boolean hasLut () {
  	return imagemem.hasLut();
  }

  public Jpximagedata getLutData () {
  	return imagemem.getLutData();
  }
  public Jpximage getLut (int z) {
  	return imagemem.getLut(z);
  }
  public Jpximage3 getLut () {
  	return imagemem.getLut();
  }
  // promptsave
  public Object startLutModify () {
  	// Marks a palette change for the save prompt before delegating.
  	wasChanged = true;
	return super.startLutModify();
  }
  public void endLutModifyAndNotify (Object token) {
  	// Opens and closes a palette bracket on imagemem before the token is passed to the superclass.
  	imagemem.endLutModifyAndNotify(imagemem.startLutModify());
	super.endLutModifyAndNotify(token);
  }
  public boolean isLutIdentity (int z) {
  	return imagemem.isLutIdentity(z);
  }
  public boolean isLutMono (int z) {
  	return imagemem.isLutMono(z);
  }
  public int isLutLogDLut (int z) {
  	return imagemem.isLutLogDLut(z);
  }

  public long[] getTimeStamp(int z) {
  	return imagemem.getTimeStamp(z);
  }
  public void setTimeStamp(int z, long[] _ts) {
  	imagemem.setTimeStamp(z, _ts);
  }

  /**
   * Returns true only for the ten listed format codes; every other value gives false.
   */
  static boolean supportsAutoSave(int openformat) {
  	switch (openformat) {
  	case 66:
  	case 70:
  	case 73:
  	case 78:
  	case 84:
  	case 85:
  	case 102:
  	case 110:
  	case 116:
  	case 117:
  		return true;
  	default:
  		return false;
  	}
  }
}
