/*
 * Presents a set of image files, or one multi-frame file, as a single image object that other code
 * reads frame by frame. The constructor checks the format suffix and reads the first file's info.
 * That info sizes an in-memory frame buffer and, when a palette is present, a palette buffer. The
 * constructor also picks a load panel and IO object per format and sets pckFlags bits. Later
 * methods test those bits to choose between per-file buffered sequences and one sequential file,
 * and to derive per-frame timestamps. Accessors call chkerror first to post pending errors, and
 * destruct ends the sequence with the done call that matches its init.
 */
import java.math.BigDecimal;

//*********************************************************************
//
class FileSeqBufferedImageObj extends ImageObj {
	// File paths
	protected MoiFiles filenames;
	/**
	 * When true, the sequence is opened writable, writeBack flushes both handles, and the 'f'
	 * timestamp mode is not used.
	 */
	protected boolean writeback;					// TRUE = writable

	protected int N;								//name count
	// tables
	protected Jpximage3 seqimage = new Jpximage3();		//the sequential handle
	/**
	 * Stays null unless the palette flag was set and lutimage was built; the LUT accessors test
	 * lutimage, not this field.
	 */
	protected Jpximage3 seqlutimage = null;				//the sequential lut handle
	protected Jpximage memimage = new Jpximage();		//first mmory vaersion of seqimage
	protected Jpximage lutimage;						//first mmory vaersion of seqlutimage
	/**
	 * The same one-element array goes to the init calls in the constructor and the done calls in
	 * destruct, so state the IO object keeps between them is held here.
	 */
	protected long[] persstate = {0};					//the sequential persistent state vector
	protected JpixelMem mem;							//memory core for memimage
	protected JpixelMem lutmem;							//memory core for lutimage

	// indices
	protected Jpxywindow imdim = new Jpxywindow();		//pixel index coord dimensioning
	/**
	 * Its z extent starts as the count of file names; for a sequential file the constructor
	 * replaces it with seqimage's dimensions, so sez is the frame count that the index checks use.
	 */
	protected Jpxyzwindow imdim3 = new Jpxyzwindow();	//pixel index coord dimensioning
	protected Jpximfileinfo info1 = new Jpximfileinfo();		//fileinfo for first frame

	protected String format;
	/**
	 * getTimeStamp compares this with the characters 't' and 'f'; any other value makes it return
	 * null.
	 */
	protected int setTimeStamp;						//the timestamp format type
	protected double framerate = 0.0;					//frame rate (0.0 = not avail)
	protected ImageFormatLoadPanel pck_load = null;		//the IO packlets
	protected ImageFormatIO pio_load = null;

	// Flags
	protected int pckFlags = 0;
	/**
	 * Bits are ORed into pckFlags; every format branch sets exactly one of PCK_IMAGEPERFILE and
	 * PCK_IMAGESEQFILE, and that bit picks the init and done pair.
	 */
	protected final int PCK_IMAGESEQFILE = 2;
	protected final int PCK_IMAGEPERFILE = 1;
	protected final int PCK_IMAGELUT = 4;
	protected final int PCK_STAMPPERFILE = 256;
	protected final int PCK_STAMPSEQFILE = 512;
	protected final int PCK_FPSPERFILE = 1024;

	//********************************************************************
	public FileSeqBufferedImageObj(String name, String sourceTag,
			MoiFiles filenames, String format, boolean writeback,
			int setTimeStamp)
				throws JpxerrnoException {
		super(name, sourceTag);

		Jpxy imsize;
		Jpxy lutsize;
		int datatype;
		double aspectRatio;

		this.filenames = filenames;
		this.writeback = writeback;
		this.format = format;
		this.setTimeStamp = setTimeStamp;

		// Suffixes ending in 1 select the branches that set PCK_IMAGESEQFILE; an unknown suffix
		// throws before any file is touched.
		if (!(format.equals(".tif") || format.equals(".btf") ||
				format.equals(".bmp") || format.equals(".jpg") ||
				format.equals(".pgm") || format.equals(".fts") ||
				format.equals(".tif1") || format.equals(".btf1") ||
				format.equals(".pgm1") || format.equals(".fts1") ||
				format.equals(".avi1")))
			throw new IllegalArgumentException();

		try {
			// Reads the info of frame 0 of the first name; a failure propagates to the caller
			// before any buffer is allocated.
			Jpxipl.pxio8_fileinfo(filenames.getName(0), info1, 0, 0);
		} catch (JpxerrnoException e) {
			throw e;
		}

		// Initialize dimensions
		imdim = new Jpxywindow(0, 0, info1.imdim.sex, info1.imdim.sey);
		// The z extent here is the number of names, which is right for per-file sequences;
		// sequential files overwrite it after seqinit.
		imdim3 = new Jpxyzwindow(0, 0, 0,
				info1.imdim.sex, info1.imdim.sey, filenames.getNIndices());

		// pick matching IO packets
		aspectRatio =
				(info1.h.pixelwidth != 0.0) ?
						MuiPeer.roundToFloatPrecision(
								info1.h.pixelheight/
								info1.h.pixelwidth) :
								1.0;
		// Each branch sets pck_load, pio_load and pckFlags; aspectRatio above is
		// pixelheight/pixelwidth rounded to float precision, or 1.0 when width is 0, so 1.0/0.5
		// gives 2.0.
		if (format.equals(".tif") || format.equals(".btf")) {
			pck_load = new ImageTiffLoadPanel(info1.d, null, null);
			pio_load = new ImageTiffIO(format.equals(".btf"));
			pckFlags = PCK_IMAGEPERFILE | PCK_STAMPPERFILE;
			// A TIFF palette adds the LUT flag; the .jpg, .pgm and .fts branches never set it.
			if (info1.tiff_palette != 0) pckFlags |= PCK_IMAGELUT;
		} else if (format.equals(".bmp")) {
			pck_load = new ImageBmpLoadPanel(info1.d, null, null);
			pio_load = new ImageBmpIO();
			pckFlags = PCK_IMAGEPERFILE;
			if (info1.bmp_palette != 0) pckFlags |= PCK_IMAGELUT;
		} else if (format.equals(".jpg")) {
			pck_load = new ImageJPEGLoadPanel(info1.d, null, null);
			pio_load = new ImageJpegIO();
			pckFlags = PCK_IMAGEPERFILE | PCK_STAMPPERFILE;
		} else if (format.equals(".pgm")) {
			pck_load = new ImagePGMLoadPanel(info1.d, null, null);
			pio_load = new ImagePgmIO();
			pckFlags = PCK_IMAGEPERFILE | PCK_STAMPPERFILE;
		} else if (format.equals(".fts")) {
			pck_load = new ImageFITSLoadPanel(info1.d, null, null);
			pio_load = new ImageFitsIO();
			pckFlags = PCK_IMAGEPERFILE | PCK_STAMPPERFILE;
		} else if (format.equals(".avi1")) {
			pck_load = new ImageAviLoadPanel(info1.d, null, null);
			pio_load = new ImageAviIO();
			// An AVI file is one sequential file whose stamp and frame rate come from the file as
			// a whole.
			pckFlags = PCK_IMAGESEQFILE					// Sequential file
					| PCK_STAMPPERFILE					//   stamp per file
					| PCK_FPSPERFILE;					//   and fps per file
		} else if (format.equals(".tif1") || format.equals(".btf1")) {
			pck_load = new ImageTiffLoadPanel(info1.d, null, null);
			pio_load = new ImageTiffIO(format.equals(".btf1"));
			// Sequential TIFF takes its stamps frame by frame from the file (PCK_STAMPSEQFILE)
			// rather than from the whole file.
			pckFlags = PCK_IMAGESEQFILE | PCK_STAMPSEQFILE;
			if (info1.tiff_palette != 0) pckFlags |= PCK_IMAGELUT;
		} else if (format.equals(".pgm1")) {
			pck_load = new ImagePGMLoadPanel(info1.d, null, null);
			pio_load = new ImagePgmIO();
			pckFlags = PCK_IMAGESEQFILE
					| PCK_STAMPPERFILE
					| PCK_FPSPERFILE;
		} else if (format.equals(".fts1")) {
			pck_load = new ImageFITSLoadPanel(info1.d, null, null);
			pio_load = new ImageFitsIO();
			pckFlags = (PCK_IMAGESEQFILE | PCK_STAMPSEQFILE);
		} else throw new IllegalArgumentException();

		// Initialize in-memory version
		imsize = new Jpxy(imdim.sex, imdim.sey);
		datatype = Jpximage.defaultDatatype(info1.d.i_bitsused);
		// The first factor is cast to long so the product is computed in long; 40000×40000×3 would
		// overflow int.
		mem = new JpixelMem(datatype,
				(long) imsize.x * imsize.y * info1.d.pixies);
		// When aspectRatio is 0, which happens when pixelheight is 0 and width is not, the
		// logaspect flag and benchline arguments become 0 instead of 1 and 114.
		memimage.pximage_memory3(
				mem.getAdrs(), mem.getSize(),						//memory
				imsize, 0,										//dimensions
				datatype,					 			//datatype
				info1.d.i_bitsused, info1.d.pixies,		//bits used + pixies
				info1.d.pixelhint,							//pixel hint
				0, (aspectRatio == 0) ? 0 : 1,				//logaspect
				(float) aspectRatio,										//aspect
				(aspectRatio != 0) ? 114 : 0 ); 	//benchline

		// Initialize in-memory lut
		if ((pckFlags & PCK_IMAGELUT) != 0) {
			// One entry per possible pixel value, so 8 bits used gives 256 entries; the buffer
			// holds 256×3 elements for three components per entry.
			lutsize = new Jpxy(
					(1 << info1.d.i_bitsused), 1);
			datatype = Jpximage.defaultDatatype(info1.d.i_bitsused);
			lutmem = new JpixelMem(
					datatype, lutsize.x*3);
			lutimage = new Jpximage();
			lutimage.pximage_memory3(
					lutmem.getAdrs(), lutmem.getSize(),			//memory
					lutsize, 0,									//dimensions
					datatype,									//datatype
					info1.d.i_bitsused, 3,					//bits used
					67,											//lut format
					0, (float) 0.0, (float) 0.0,				//log aspects
					0);											//benchline
		}

		// initialize the per image components
		if ((pckFlags & PCK_IMAGEPERFILE) != 0)
			pio_load.pximage3_bufseqinit(persstate,
				seqimage, memimage, lutimage,										//image handles
				filenames.getName(), filenames.getStart(), filenames.getEnd(),		//path
				(writeback) ? 1 : 0);									//read only or writable

		// initialize the Sequential Files
		if ((pckFlags & PCK_IMAGESEQFILE) != 0) {
			// Opens the single file as a sequence; the dimensions are then taken from seqimage so
			// sez counts frames in that file, not names.
			pio_load.pximage3_seqinit(
					persstate, seqimage, filenames.getName(0));
			imdim3 = (Jpxyzwindow) seqimage.imdim.clone();	// index coord dimensioning
		}

		// initialize the seqlutimage
		if (lutimage != null) {
			// Runs after the sequence init because it links the palette sequence to the already
			// opened seqimage.
			seqlutimage = new Jpximage3();
			pio_load.pximage3_buflutinit(seqlutimage, seqimage, lutimage);
		}

		// find frame rate
		if (info1.h.pixeldepth != 0 &&
				info1.h.depthunits == 131)
			framerate = 1.0 / (double) info1.h.pixeldepth;
		// Frame rate falls back in order: header pixeldepth when depthunits is 131 (0.04 gives
		// 25.0), then the IO object's reading of info1, then a comparison of first and last frame
		// info.
		if (framerate == 0) {
			framerate = pio_load.extractFrameRate(info1);
		}
		if (framerate == 0) {
			// The last frame is frame sez-1 of the single file, or frame 0 of the last name; any
			// error leaves framerate at 0.
			Jpximfileinfo xinfo = new Jpximfileinfo();
			try {
				if ((pckFlags & PCK_IMAGESEQFILE) != 0)
					Jpxipl.pxio8_fileinfo(
							filenames.getName(0), xinfo,
							(seqimage.imdim.sez - 1), 0);
				else
					Jpxipl.pxio8_fileinfo(filenames.getName(
							filenames.getNIndices() - 1), xinfo, 0, 0);
				framerate = pio_load.extractFrameRate(
						null, info1, xinfo,
						seqimage.imdim.sez, -1);
			} catch (JpxerrnoException e) {}
		}
		if (framerate != 0) {
			// Stores the frame period in seqimage's hints so readers of the sequence see the same
			// rate.
			seqimage.h.pixeldepth = (float) (1.0 / framerate);
			seqimage.h.depthunits = 131;
			seqimage.xhints(seqimage.h);
		}
	} // CONSTRUCTOR FileSeqBufferedImageObj

	//********************************************************************
	// Access Functions
	public String getPathname(int index) {
		//entry: index package and unit indicies
		if (filenames == null) return "";
		// A sequential file has one name, so every index returns it without a range check.
		if ((pckFlags & PCK_IMAGESEQFILE) != 0) return filenames.getName(0);
		if (index < 0 || index >= imdim3.sez) throw new IllegalArgumentException();
		return filenames.getName(index);
	}
	public boolean isReadWrite() {return writeback;}
	//
	public ImageVorker makeVorker(MuiFrame frame, MuiParms parms, String eViewN) {
		//entry entries are non-null
		ImageVorker worker;
		// Viewer names end with the current viewer count plus one, so each new viewer is numbered
		// after the existing ones.
		worker = new FileImageViewer( frame, this,
				new Frase(getName()+MuiFrame.xTcs()+xViewN + (getVorkerCount()+1)),
				getName()+MuiFrame.eTcs()+this.eViewN + (getVorkerCount()+1),
				parms, eViewN);
		worker.showIV();	//sets imageMode according to Frame status
		return worker;
	}
	public Jpximage getRawPximage(int xyz, int package_ndx) {
		//entry: xyz is not used
		//what about concurrent access
		if (package_ndx < 0 || package_ndx >= imdim3.sez) throw new IllegalArgumentException();
		chkerror();
		Jpximage retimage = null;
		try {
			retimage = new Jpximage();
			// Builds a 2-D view of frame package_ndx from a clone of seqimage; on failure the
			// partly built image is destructed and IllegalArgumentException is thrown.
			retimage.pximage_def2from3(
					(Jpximage3) seqimage.clone(),
					0,
					2,
					package_ndx, 0);
			return retimage;
		} catch (JpxerrnoException e) {
			if (retimage != null) retimage.destruct();
			throw new IllegalArgumentException();
		}
	}
	public Jpximage3 getRawPximage3(int xyz) {
		//entry: xyz is not used
		chkerror();
		// Callers get a clone of the handle rather than seqimage itself.
		return (Jpximage3) seqimage.clone();
	}
	public Jpximage getFilteredPximage(int techniqueHint, int xyz, int package_ndx)
			throws JpxerrnoException {return ImageObj.getFilteredPximage(techniqueHint, xyz, package_ndx, this);}
	public Jpximage3 getFilteredPximage3(int techniqueHint, int xyz)
			throws JpxerrnoException {return ImageObj.getFilteredPximage3(techniqueHint, xyz, this);}
	public Jpximage getFilteredPximage3Stack(int techniqueHint, int xyz,
			Jpxywindow rect, int size, int stride, int orientation)
			throws JpxerrnoException {return ImageObj.getFilteredPximage3Stack(
					techniqueHint, xyz, this, rect, size, stride, orientation);}
	public Jpximage getFilteredPximage(Jpximage reuseImage,
			int techniqueHint, int xyz, int package_ndx)
			throws JpxerrnoException {
		return ImageObj.getFilteredPximage(reuseImage, techniqueHint, xyz, package_ndx, this);}
	public Jpximage3 getFilteredPximage3(Jpximage reuseImage,
			int techniqueHint, int xyz) throws JpxerrnoException {
		return ImageObj.getFilteredPximage3(reuseImage, techniqueHint, xyz, this);}
	public Jpximage getFilteredPximage3Stack(Jpximage reuseImage,
			int techniqueHint, int xyz, Jpxywindow rect, int size, int stride, int orientation)
			throws JpxerrnoException {
		return ImageObj.getFilteredPximage3Stack(reuseImage, techniqueHint,
				xyz, this, rect, size, stride, orientation);}
	//
	public Jpxywindow getImdim() {return (Jpxywindow) imdim.clone();}
	public Jpxyzwindow getImdim3() {return (Jpxyzwindow) imdim3.clone();}
	public Jpximagedata getImageData() {return (Jpximagedata) info1.d.clone();}
	public Jpximagehints getImageHints() {return (Jpximagehints) info1.h.clone();}
	/**
	 * Reads the aspect from memimage's hints, set from aspectRatio in the constructor.
	 */
	public double getImageAspectRatio() {return getImageAspectRatioFromPximage(memimage.h);}
	//
	public synchronized void writeBack() {
		// Applies the same call to both handles, and only for a writable object; it is
		// synchronized with chkerror and getTimeStamp.
		if (writeback && seqimage != null) 
			seqimage.aeiou(102, 0, 0, 0);
		if (writeback && seqlutimage != null) 
			seqlutimage.aeiou(102, 0, 0, 0);
	}
	private boolean destroying = false;
	/**
	 * The destroying flag makes a second call, such as the one from finalize after an explicit
	 * destruct, return at once. writeBack and chkerror run while the handles are still open.
	 */
	public void destruct() {
		if (destroying) return;
		destroying = true;
		writeBack();
		chkerror();
		if (seqimage != null) {
			if (pck_load != null) {
				try {
					// The done call is chosen by the same flag bit as the init in the constructor;
					// its errors are ignored so the rest of the cleanup still runs.
					if ((pckFlags & PCK_IMAGEPERFILE) != 0)
						pio_load.pximage3_bufseqdone(persstate, seqimage);
					if ((pckFlags & PCK_IMAGESEQFILE) != 0)
						pio_load.pximage3_seqdone(persstate, seqimage);
				} catch (JpxerrnoException e) {}
			}
			seqimage.destruct();
		}
		if (seqlutimage != null) seqlutimage.destruct();
		if (mem != null) mem.free();
		if (lutmem != null) lutmem.free();
		if (memimage != null) memimage.destruct();
		if (lutimage != null) lutimage.destruct();
		super.destruct();
	}
	/**
	 * Runs destruct at finalization; after an explicit destruct the guard makes it a no-op.
	 */
	protected void finalize() throws Throwable {destruct();super.finalize();}
	//
	// Lookup Table Access
	public boolean hasLut() {return lutimage != null;}
	public Jpximagedata getLutData() {
		if (lutimage == null) return null;
		return (Jpximagedata) lutimage.d.clone();
	}
	public Jpximage getLut(int package_ndx) {
		//what about concurrent access
		if (lutimage == null) return null;
		// Same index range and error handling as getRawPximage, applied to the palette sequence.
		if (package_ndx < 0 || package_ndx >= imdim3.sez) throw new IllegalArgumentException();
		chkerror();
		Jpximage retimage = null;
		try {
			retimage = new Jpximage();
			retimage.pximage_def2from3(
					(Jpximage3) seqlutimage.clone(),
					0,
					2,
					package_ndx, 0);
			return retimage;
		} catch (JpxerrnoException e) {
			if (retimage != null) retimage.destruct();
			throw new IllegalArgumentException();
		}
	}	
	public Jpximage3 getLut() {
		if (lutimage == null) return null;
		chkerror();
		return (Jpximage3) seqlutimage.clone();
	}
	/**
	 * The returned token is not read by endLutModifyAndNotify, which posts the same ImageObjEvent
	 * for any restoreState.
	 */
	public Object startLutModify() {return new Integer(0);}
	public void endLutModifyAndNotify(Object restoreState) {
			notifyImageObjUpdate(
					new ImageObjEvent(4, 0, 0),						//ie.kind, ie.pckndx, ie.mark
					2);				//chg
	}
	/**
	 * Only a missing palette reports identity or mono; any palette reports neither, for every
	 * channel.
	 */
	public boolean isLutIdentity(int channel) {
		if (lutimage == null) return true;
		return false;
	}
	public boolean isLutMono(int channel) {
		if (lutimage == null) return true;
		return false;
	}
	/**
	 * Returns 0 whether or not a palette exists.
	 */
	public int isLutLogDLut(int channel) {
		if (lutimage == null) return 0;
		return 0;
	}
	//
	//Error Controls
	private synchronized void chkerror() {
		if (seqimage != null) {
			int x = seqimage.aeiou(101, 0, 0, 0);
			if (x != 0) {
				if ((pckFlags & PCK_IMAGESEQFILE) != 0)
					ErrLog.postFile(this,new JpxerrnoException(x, pio_load.pximage3_seqname()), filenames.getName(0));
				else
					ErrLog.postFile(this,new JpxerrnoException(x, pio_load.pximage3_bufseqname()), filenames.getName());
			}
		}
		if (seqlutimage != null) {
			int x = seqlutimage.aeiou(101, 0, 0, 0);
			if (x != 0) {
				if ((pckFlags & PCK_IMAGESEQFILE) != 0)
					ErrLog.postFile(this,new JpxerrnoException(x, pio_load.pximage3_seqname()), filenames.getName(0));
				else
					ErrLog.postFile(this,new JpxerrnoException(x, pio_load.pximage3_bufseqname()), filenames.getName());
			}
		}
	}//FUNCTION chkerror
	public synchronized long[] getTimeStamp(int xyz) {
		if (pck_load == null) return null;
		// In 't' mode, per-file stamps come from text stored with frame xyz; when that text is
		// empty or absent, a sequential file falls back to its file info.
		if (setTimeStamp == 't') {
			if ((pckFlags & (PCK_STAMPPERFILE | PCK_IMAGEPERFILE))
					== (PCK_STAMPPERFILE | PCK_IMAGEPERFILE)) {
				// The 1024-byte buffer is filled for frame xyz, decoded with the platform charset
				// and cut at the first NUL byte.
				byte[] buff = new byte[16*64];
				String s;
				seqimage.aeiou_ts(
						IntX.CC(116, 115),
						xyz, buff.length, buff);
				s = new String(buff);
				if (s.indexOf(0) >= 0) s = s.substring(0, s.indexOf(0));
				if (s.length() > 0) return pio_load.parseTimestamp(null, s);
			}
			if ((pckFlags & PCK_IMAGESEQFILE) != 0) {
				Jpximfileinfo info;
				String s;
				long[] ldate;
				BigDecimal bdate, bincrement;
				try {
					info = new Jpximfileinfo();
					// With per-frame stamps, the file info of frame xyz itself gives the stamp.
					if ((pckFlags & PCK_STAMPSEQFILE) != 0) {
						Jpxipl.pxio8_fileinfo(filenames.getName(0), info, xyz, 0);
						s = pio_load.enumFileinfoTimeStamps(
								0, info, -1);
						ldate = s == null ? null : pio_load.parseTimestamp(null, s);
						return ldate;
					} else if ((pckFlags & PCK_STAMPPERFILE) != 0) {
						Jpxipl.pxio8_fileinfo(filenames.getName(0), info, 0, 0);
						s = pio_load.enumFileinfoTimeStamps(
								0, info, -1);
						ldate = s == null ? null : pio_load.parseTimestamp(null, s);
						if (ldate != null && ldate[0] != 0 && framerate != 0.0) {
							bdate = pio_load.bigTimeStamp(ldate);
							bincrement = new BigDecimal((double) xyz / framerate);
							bdate = bdate.add(bincrement);
							ldate = pio_load.bigTimeStamp(bdate);
						}
						return ldate;
					}
				} catch (JpxerrnoException e) {}
			}
		}

		// In 'f' mode, a read-only object uses the file's modification time as the first element
		// and leaves the second at 0; a result of 0 falls through to null.
		if (setTimeStamp == 'f' && !writeback) {
			long[] retdate = new long[] {0,0};
			retdate[0] = new MoiFile(getPathname(xyz)).lastModified();
			if (retdate[0] != 0) {
				// Every frame of a sequential file shares one modification time, so frames with a
				// per-file rate are offset by xyz/framerate seconds, as in the 't' case.
				if ((pckFlags & PCK_IMAGESEQFILE) != 0 &&
						(pckFlags & PCK_FPSPERFILE) != 0 &&
						framerate != 0.0) {
					BigDecimal bdate, bincrement;
					bdate = pio_load.bigTimeStamp(retdate);
					bincrement = new BigDecimal((double) xyz / framerate);
					bdate = bdate.add(bincrement);
					retdate = pio_load.bigTimeStamp(bdate);
				}
				return retdate;
			}
		}
		return null;
	}
}
