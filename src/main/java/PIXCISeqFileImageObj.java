/*
 * Presents a sequence stored on disk, either one video file or a numbered set of image files, as
 * an ImageObj that follows a live VideoImageObj and can capture into, replay and save that
 * sequence. All sequence state sits in a Dope generation. Each setup call builds a new Dope and,
 * under the object lock, makes it current while chaining the old one through cdr, so readers that
 * copied the old reference can keep using it until freeOldDope releases it. The usual order is
 * setFileNameAndFormatAndFormatParms (empty, path-only or display state), then initCapture,
 * saveImage per frame and endCapture, while getRawPximage, getTimeStamp and the notify calls read
 * the current Dope. A master object also builds and tears down one slave object per extra unit in
 * the video control map.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

class PIXCISeqFileImageObj extends ImageObj implements ImageVatcher {

  protected MuiFrame parentframe;
  /**
   * When true and the sequence is image files, writeBack pushes edits on the buffered images back
   * to their files; image files also open with write-back enabled.
   */
  protected boolean writeback;

  protected Kpxlib pxlib;
  /**
   * Live source: supplies image size, pixel format and aspect ratio for each new sequence and
   * sends events that can destroy this object.
   */
  protected VideoImageObj xcio;
  protected ImageVorkerVideo xciv;

  /**
   * Null for slaves built by the master constructor, so every use checks parms != null first.
   */
  protected PIXCISeqFileParms parms;
  /**
   * A master has slaveindex 0 and fills slaveio; the constructor rejects any other pairing of
   * isMaster and slaveindex.
   */
  protected boolean isMaster;
  protected int slaveindex;
  /**
   * Indexed by unit number from the video control map, so only units 0 to 15 have a slot; the
   * master's own unit slot refers to this object.
   */
  protected PIXCISeqFileImageObj[] slaveio = new PIXCISeqFileImageObj[16];

  protected PIXCISeqFileDialog seqdlg;

  protected String mesgUnsupported = "Unsupported file format";

  /**
   * Capability bits that getFormatIOFlags combines per file type; the save, timestamp and teardown
   * code tests them instead of testing the type code.
   */
  public static final int PCK_VIDEOFILE = 0x01;
  public static final int PCK_IMAGEFILES = 0x02;
  public static final int PCK_STAMPINFO = 0x04;
  public static final int PCK_UPDATEINFO = 0x08;
  public static final int PCK_STAMPPERFILE = 0x10;
  public static final int PCK_STAMPSEQFILE = 0x20;
  public static final int PCK_FPSPERFILE = 0x40;
  /**
   * File type codes stored in Dope.filetype; the codes ending in 1 name the single-file (video)
   * variants, and 0 means unknown or unsupported.
   */
  public static final int TYPE_TIF = 0x54;
  public static final int TYPE_BTF = 0x55;
  public static final int TYPE_TIF1 = 0x74;
  public static final int TYPE_BTF1 = 0x75;
  public static final int TYPE_BMP = 0x42;
  public static final int TYPE_FTS1 = 0x66;
  public static final int TYPE_FTS = 0x46;
  public static final int TYPE_JPG = 0x4A;
  public static final int TYPE_AVI1 = 0x76;
  public static final int TYPE_PGM = 0x50;
  public static final int TYPE_PGM1 = 0x70;
  /**
   * Values of Dope.state: empty, path-only, display, and capture (1 to 4 follow STATE_0SEQ = 0 in
   * that order).
   */
  public static final int STATE_0SEQ = 0;
  public static final int STATE_PATH = 1;
  public static final int STATE_0DISP = 2;
  public static final int STATE_DISP = 3;
  public static final int STATE_CAPT = 4;

  /**
   * Returns the capability bits for a type code. Unknown types return 0, which makes every
   * dope...Sequence builder reject the format. BMP gets only PCK_IMAGEFILES, so its saves skip
   * both info update and time stamping.
   */
  private int getFormatIOFlags(int t) {
    switch (t) {
      case TYPE_TIF:
      case TYPE_BTF:
        return PCK_IMAGEFILES | PCK_STAMPINFO | PCK_UPDATEINFO | PCK_STAMPPERFILE;
      case TYPE_BTF1:
      case TYPE_TIF1:
      case TYPE_FTS1:
        return PCK_VIDEOFILE | PCK_STAMPINFO | PCK_UPDATEINFO | PCK_STAMPSEQFILE;
      case TYPE_FTS:
      case TYPE_JPG:
      case TYPE_PGM:
        return PCK_IMAGEFILES | PCK_STAMPINFO | PCK_UPDATEINFO | PCK_STAMPPERFILE;
      case TYPE_BMP:
        return PCK_IMAGEFILES;
      case TYPE_PGM1:
        return PCK_VIDEOFILE | PCK_STAMPINFO | PCK_UPDATEINFO | PCK_STAMPPERFILE;
      case TYPE_AVI1:
        return PCK_VIDEOFILE | PCK_STAMPINFO | PCK_FPSPERFILE;
      default:
        return 0;
    }
  }

  /**
   * Builds a new format handler per call. The TIFF flag selects the BTF variant for TYPE_BTF and
   * TYPE_BTF1, and unknown codes return null, which the builders treat as unsupported.
   */
  private ImageFormatIO getFormatIO(int t) {
    switch (t) {
      case TYPE_TIF:
        return new ImageTiffIO(false);
      case TYPE_BTF:
        return new ImageTiffIO(true);
      case TYPE_FTS:
        return new ImageFitsIO();
      case TYPE_BMP:
        return new ImageBmpIO();
      case TYPE_JPG:
        return new ImageJpegIO();
      case TYPE_PGM:
        return new ImagePgmIO();
      case TYPE_BTF1:
        return new ImageTiffIO(true);
      case TYPE_TIF1:
        return new ImageTiffIO(false);
      case TYPE_FTS1:
        return new ImageFitsIO();
      case TYPE_PGM1:
        return new ImagePgmIO();
      case TYPE_AVI1:
        return new ImageAviIO();
    }
    return null;
  }

  /**
   * Maps a format name, case-insensitively, to a type code. PGM, PPM and PBM all map to TYPE_PGM,
   * and vid picks the single-file variant for FTS, TIF and BTF. For example, "tif" with vid true
   * gives TYPE_TIF1 and with vid false gives TYPE_TIF. Unrecognised names give 0.
   */
  private int fileinfoTypeToFiletype(String t, boolean vid) {
    if (t.toUpperCase().equals("PGM") || t.toUpperCase().equals("PPM") || t.toUpperCase().equals("PBM")) return TYPE_PGM;
    else if (t.toUpperCase().equals("FTS")) return (vid ? TYPE_FTS1 : TYPE_FTS);
    else if (t.toUpperCase().equals("TIF")) return (vid ? TYPE_TIF1 : TYPE_TIF);
    else if (t.toUpperCase().equals("BTF")) return (vid ? TYPE_BTF1 : TYPE_BTF);
    else if (t.toUpperCase().equals("JPG")) return TYPE_JPG;
    else if (t.toUpperCase().equals("AVI")) return TYPE_AVI1;
    else if (t.toUpperCase().equals("BMP")) return TYPE_BMP;
    else if (t.toUpperCase().equals("PGM1")) return 0;
    else if (t.toUpperCase().equals("FTS1")) return TYPE_FTS1;
    else if (t.toUpperCase().equals("TIF1")) return TYPE_TIF1;
    else if (t.toUpperCase().equals("BTF1")) return TYPE_BTF1;
    else return 0;
  }

  /**
   * Normalises a format name from file info into the string tag kept in Dope._fileinfoType, using
   * the same vid rule; for example, ("ftS", true) gives "FTS1" and unknown names give an empty
   * string.
   */
  private String fileinfoToFileinfoType(String t, boolean vid) {
    if (t.toUpperCase().equals("PGM") || t.toUpperCase().equals("PPM") || t.toUpperCase().equals("PBM")) return "PGM";
    else if (t.toUpperCase().equals("FTS")) return (vid ? "FTS1" : "FTS");
    else if (t.toUpperCase().equals("TIF")) return (vid ? "TIF1" : "TIF");
    else if (t.toUpperCase().equals("BTF")) return (vid ? "BTF1" : "BTF");
    else if (t.toUpperCase().equals("JPG")) return "JPG";
    else if (t.toUpperCase().equals("AVI")) return "AVI1";
    else if (t.toUpperCase().equals("BMP")) return "BMP";
    else return "";
  }

  /**
   * True for the single-file types, whose frames all live in one file named by
   * filenames.getName(0).
   */
  public static boolean filetypeIsVideoFile(int filetype) {
    switch (filetype) {
      case TYPE_PGM1:
      case TYPE_TIF1:
      case TYPE_BTF1:
      case TYPE_FTS1:
      case TYPE_AVI1:
        return true;
      default:
        return false;
    }
  }

  /**
   * Throws on a null dope; the no-argument form below is the null-tolerant entry point.
   */
  public boolean filetypeIsVideoFile(Dope dope) {
    return filetypeIsVideoFile(dope.filetype);
  }

  public boolean filetypeIsVideoFile() {
    Dope dope = this.dope;
    if (dope == null) return false;
    return filetypeIsVideoFile(dope);
  }

  /**
   * True for the per-frame types, where frame n is stored in its own file filenames.getName(n).
   */
  public static boolean filetypeIsImageFiles(int filetype) {
    switch (filetype) {
      case TYPE_BMP:
      case TYPE_FTS:
      case TYPE_JPG:
      case TYPE_PGM:
      case TYPE_TIF:
      case TYPE_BTF:
        return true;
      default:
        return false;
    }
  }

  public boolean filetypeIsImageFiles(Dope dope) {
    return filetypeIsImageFiles(dope.filetype);
  }

  /**
   * Only the master passes real parms; slaves receive null. If building any slave fails, the
   * partly built master is destructed before the exception is rethrown.
   */
  public PIXCISeqFileImageObj(MuiFrame parentFrame,
                              PIXCISeqFileDialog seqdlg,
                              PIXCISeqFileParms parms,
                              String nameSuffix,
                              String altNameSuffix,
                              Kpxlib xlib,
                              VideoImageObj xcimageobj,
                              ImageVorkerVideo xciv,
                              boolean writeback,
                              boolean isMaster,
                              int slaveindex) throws JpxerrnoException {
    // The display names are the live source's name joined to the given suffixes.
    super(xcimageobj.getName() + MuiFrame.eTcs() + nameSuffix,
      xcimageobj.getName() + MuiFrame.eTcs() + altNameSuffix);

    this.parms = parms;
    this.writeback = writeback;
    xcio = xcimageobj;
    this.xciv = xciv;
    pxlib = xlib;
    this.isMaster = isMaster;
    this.slaveindex = slaveindex;
    this.parentframe = parentFrame;
    this.seqdlg = seqdlg;

    if ((isMaster && slaveindex != 0) || (!isMaster && slaveindex == 0))
      throw new JpxerrnoException(-5, "PIXCISeqFileImageObj");

    // Starts with an empty, memory-backed sequence shaped like the live image, so readers always
    // find a current Dope from here on.
    setEmptySequence(true, xcimageobj.getImdim(), xcimageobj.getImageData());

    // Registers for the live source's events; eventFromImageObj can destroy this object when the
    // source signals it.
    xcimageobj.addVatcher(this);

    if (isMaster) {
      try {
        int ucm, unit, si;
        // Shifts the control map right one bit per unit, so unit is the bit position and si counts
        // the set bits below it. Example: map 0b1011 with this unit 0 gives slaveio[0] = this,
        // slaveio[1] a slave with index 1, and slaveio[3] a slave with index 2.
        for (ucm = xcimageobj.getVideoControlMap(), si = 0, unit = 0; ucm != 0; ucm >>= 1, unit++) {
          if ((ucm & 1) != 0) {
            if (xcimageobj.getUnitID() == unit)
              slaveio[unit] = this;
            else slaveio[unit] =
              new PIXCISeqFileImageObj(parentFrame, seqdlg, null, nameSuffix, altNameSuffix, xlib, xlib.getImageObj(unit), xciv, writeback, false, si);
          }
          // si is increased after the slot is filled, so each slave's index is the number of
          // active units below it.
          si += (ucm & 1);
        }
      } catch (JpxerrnoException e) {
        // Releases the slaves already built and this object's dopes before passing the failure on.
        destruct();
        throw e;
      }

    }

  }

  // One generation of sequence state; older generations stay chained through cdr until they can be released.
  class Dope  implements JpximageObserver {
    /**
     * Link to the next older generation. freeOldDope frees from the tail of this chain and
     * destruct drains it.
     */
    Dope cdr= null;
    Jpxywindow  imdim;
    Jpxyzwindow imdim3;
    Jpximagedata imdata;
    float aspectRatio;
    MoiFiles filenames= null;
    int unitIndexInc= 0;
    String _fileinfoType= "";
    int filetype= 0;
    String pathtemp= "";
    Jpximage3 baseimage3;
    Jpximage baseimage2;
    /**
     * One-element array that the format handler's sequence calls fill with their per-sequence
     * state; endCapture skips closing the save when basestate[0] is nonzero.
     */
    long[] basestate= { 0 };
    JpixelMem basemem;
    /**
     * Open save-sequence handle returned by saveseqinit for video files; it is closed by
     * endCapture or freeDope and then cleared.
     */
    Object saveobj= null;
    Jpximage3 saveimage3;
    String savepathname;
    Jpximfileinfo saveinfo= new Jpximfileinfo();
    ImageFormatParms formatparms= new ImageFormatParms();
    ImageFormatIO pckIOIO= null;
    int pckIOFlags= 0;
    /**
     * Per-frame time stamps, held as blocks of timelistblocksize entries, where each block is a
     * long[2 * blocksize] of stamp pairs; setTimeStamp grows it on demand.
     */
    Object[] timelist= new Object[0];
    final int timelistblocksize= 1024;
    Vector pximages= new Vector();
    int threadN= 1;
    int state= 0;
    /**
     * Set by the first successful saveImage. endCapture uses it to choose between a display
     * sequence and falling back to a path-only one.
     */
    boolean saved1= false;
    
    /**
     * Duplicates are ignored, so each object is counted once; freeDope treats more than one entry
     * as still in use.
     */
    public void addJpximage(Object o) {
    	synchronized(this) {
    		if (!pximages.contains(o)) pximages.addElement(o);
    	}
    }
    
    public void deleteJpximage(Object o) {
   		synchronized(this) {
   			pximages.removeElement(o);
   		}
    }
  }

  protected Dope dope;

  /**
   * Builds a memory-only sequence of one frame sized from imdim. basemem holds sex*sey elements,
   * times 3 unless the data has one pixie; for example, 640x480 mono gives 307200. The 3D and 2D
   * base images share that one buffer. It returns null once destruction has begun.
   */
  private Dope setEmptySequence(boolean becomeCurrent, Jpxywindow imdim, Jpximagedata imdata) throws JpxerrnoException {
    if (destroying) return null;
    // Older generations are pruned before a new one is chained on, so the chain does not keep
    // growing with each setup.
    if (becomeCurrent) freeOldDope();
    Dope d= new Dope();
    d.baseimage3= new Jpximage3(d);
    d.baseimage2= new Jpximage();

    d.imdim= (Jpxywindow)imdim.clone();
    d.imdim3= new Jpxyzwindow(0, 0, 0, imdim.sex, imdim.sey, 1);
    d.imdata= (Jpximagedata)imdata.clone();
    int bt= Jpximage.defaultDatatype(imdata.i_bitsused);

    d.aspectRatio= (float)xcio.getImageAspectRatio();

    d.basemem= new JpixelMem(bt, imdim.sex * imdim.sey * (imdata.pixies == 1 ? 1 : 3));
    d.state= STATE_0SEQ;
    d.baseimage3.pximage3_memory3(d.basemem.getAdrs(),
      d.basemem.getSize(),
      new Jpxyz(imdim.sex, imdim.sey, 1),
      0,
      bt,
      imdata.i_bitsused,
      imdata.pixies == 1 ? 1 : 3,
      imdata.pixies == 1 ? 1 : 3,
      0,
      d.aspectRatio == 0 ? 0 : 1,
      d.aspectRatio,
      d.aspectRatio != 0.0F ? 114 : 0,
      0.0F,
      0);
    d.baseimage2.pximage_memory3(d.basemem.getAdrs(),
      d.basemem.getSize(),
      new Jpxy(imdim.sex, imdim.sey),
      0,
      bt,
      imdata.i_bitsused,
      imdata.pixies == 1 ? 1 : 3,
      imdata.pixies == 1 ? 1 : 3,
      0,
      d.aspectRatio == 0 ? 0 : 1,
      d.aspectRatio,
      d.aspectRatio != 0.0F ? 114 : 0);

    if (becomeCurrent) {
      // The new Dope is linked in front of the old one under the lock, so readers see either the
      // old or the new generation, never a half-built one.
      synchronized (this) {
        d.cdr= dope;
        dope= d;
      }
    }
    return d;
    
  }

  /**
   * Records the file list and format without opening any file, on top of an empty in-memory image,
   * which is the path-only state. An unsupported format is freed and thrown before it can become
   * current, so the previous generation stays in place.
   */
  private Dope dopePathSequence(boolean becomeCurrent, MoiFiles files, String fileInfoType, Jpximfileinfo fileInfo, ImageFormatParms parms, int unitIndexInc,
                                            double aspectRatio, Jpxywindow imdim, Jpximagedata imdata) throws JpxerrnoException {
    Dope d= setEmptySequence(false, imdim, imdata);
    if (d == null) return null;
    d.saveinfo= (Jpximfileinfo)fileInfo.clone();
    d.formatparms= (ImageFormatParms)parms.clone();
    d._fileinfoType= fileInfoType;
    d.filetype= fileinfoTypeToFiletype(fileInfoType, false);
    d.pckIOIO= getFormatIO(d.filetype);
    d.pckIOFlags= getFormatIOFlags(d.filetype);
    d.filenames= (MoiFiles)files.clone();
    d.unitIndexInc= unitIndexInc;
    d.threadN= PickThreadPanel.codeToNThreads(parms.threadN);

    d.state= STATE_PATH;

    if (d.pckIOIO == null || d.filetype == 0 || d.pckIOFlags == 0) {
      freeDope(d);
      throw new JpxerrnoException(mesgUnsupported, "");
    }

    if (becomeCurrent) {
      synchronized (this) {
        d.cdr= dope;
        dope= d;
      }
    }
    return d;
  }

  /**
   * Sets up a capture target. For image files it writes a blank template to the first file name
   * and opens buffered access over the whole numbered range. For video files it gives both base
   * images a shared memory buffer, so addNewBuffer can copy frames into it.
   */
  private Dope dopeCaptSequence(boolean becomeCurrent, MoiFiles files, String fileInfoType, Jpximfileinfo fileInfo, ImageFormatParms parms, int unitIndexInc,
                                double aspectRatio, Jpxywindow imdim, Jpximagedata imdata) throws JpxerrnoException {
    if (destroying) return null;
    if (becomeCurrent) freeOldDope();

    Dope d= new Dope();

    d.saveinfo= (Jpximfileinfo)fileInfo.clone();
    d.formatparms= (ImageFormatParms)parms.clone();
    d._fileinfoType= fileInfoType;
    d.filetype= fileinfoTypeToFiletype(fileInfoType, false);
    d.pckIOIO= getFormatIO(d.filetype);
    d.pckIOFlags= getFormatIOFlags(d.filetype);
    d.filenames= (MoiFiles)files.clone();
    d.unitIndexInc= unitIndexInc;
    d.aspectRatio= (float)aspectRatio; 
    d.imdata= (Jpximagedata)imdata.clone();
    d.imdim= (Jpxywindow)imdim.clone();
    d.imdim3= new Jpxyzwindow(0, 0, 0, imdim.sex, imdim.sey, 1);
    d.baseimage3= new Jpximage3(d); 
    d.baseimage2= new Jpximage();
    d.threadN= PickThreadPanel.codeToNThreads(parms.threadN);
    d.state= STATE_CAPT;

    // Checked before any buffer or file is created, so a rejected format leaves nothing on disk.
    if (d.pckIOIO == null || d.filetype == 0 || d.pckIOFlags == 0) {
      freeDope(d);
      throw new JpxerrnoException(mesgUnsupported, "");
    }

    int bt= Jpximage.defaultDatatype(imdata.i_bitsused);

    if ((d.pckIOFlags & PCK_IMAGEFILES) != 0) {
      //create save template
      d.basemem= new JpixelMem(bt, d.imdim.sex * d.imdim.sey * d.imdata.pixies);
      d.baseimage2.pximage_memory3(d.basemem.getAdrs(),
        d.basemem.getSize(),
        new Jpxy(d.imdim.sex, d.imdim.sey),
        0,
        bt,
        d.imdata.i_bitsused,
        d.imdata.pixies,
        d.imdata.pixelhint,
        0,
        d.aspectRatio == 0 ? 0 : 1,
        d.aspectRatio,
        d.aspectRatio != 0.0F ? 114 : 0);
      d.pckIOIO.save(d.formatparms, null, d.baseimage2, null, files.getName(0), null, d.saveinfo);
      d.pckIOIO.pximage3_bufseqinit(d.basestate, d.baseimage3, d.baseimage2, null, files.getName(), files.getStart(), files.getEnd(), writeback ? 1 : 0);
    }

    if ((d.pckIOFlags & PCK_VIDEOFILE) != 0) {
      d.basemem= new JpixelMem(bt, d.imdim.sex * d.imdim.sey * d.imdata.pixies);
      d.baseimage3.pximage3_memory3(d.basemem.getAdrs(),
        d.basemem.getSize(),
        new Jpxyz(imdim.sex, imdim.sey, 1),
        0,
        bt,
        imdata.i_bitsused,
        d.imdata.pixies,
        d.imdata.pixelhint,
        0,
        d.aspectRatio == 0 ? 0 : 1,
        d.aspectRatio,
        d.aspectRatio != 0.0F ? 114 : 0,
        0.0F,
        0);
      d.baseimage2.pximage_memory3(d.basemem.getAdrs(),
        d.basemem.getSize(),
        new Jpxy(d.imdim.sex, d.imdim.sey),
        0,
        bt,
        d.imdata.i_bitsused,
        d.imdata.pixies,
        d.imdata.pixelhint,
        0,
        d.aspectRatio == 0 ? 0 : 1,
        d.aspectRatio,
        d.aspectRatio != 0.0F ? 114 : 0);
    }

    try {
      // A unique temporary file in the first file's directory receives saves with index < 0. If it
      // cannot be created, pathtemp stays empty and freeDope skips the delete.
      d.pathtemp= MoiFile.getUniqueTempFilename(new MoiFile(files.getName(0)).getParent());
    } catch (TemporaryFileNotCreatableException e) {}

    if (becomeCurrent) {
      synchronized (this) {
        d.cdr= dope;
        dope= d;
      }
    }
    return d;
  }
  
  /**
   * Opens an existing sequence for playback. A negative sez asks for the frame count to be read
   * from the video file after seqinit, which is how endCapture sizes the replay of what it has
   * just written.
   */
  private Dope dopeDispSequence(boolean becomeCurrent, MoiFiles files, String fileInfoType, Jpximfileinfo fileInfo, ImageFormatParms parms, int unitIndexInc,
                                double aspectRatio, Jpxywindow imdim, int sez, Jpximagedata imdata) throws JpxerrnoException {
    if (destroying) return null;
    if (becomeCurrent) freeOldDope();

    Dope d= new Dope();

    d.saveinfo= (Jpximfileinfo)fileInfo.clone();
    d.formatparms= (ImageFormatParms)parms.clone();
    d._fileinfoType= fileInfoType;
    d.filetype= fileinfoTypeToFiletype(fileInfoType, false);
    d.pckIOIO= getFormatIO(d.filetype);
    d.pckIOFlags= getFormatIOFlags(d.filetype);
    d.filenames= (MoiFiles)files.clone();
    d.unitIndexInc= unitIndexInc;
    d.aspectRatio= (float)aspectRatio; 
    d.imdata= (Jpximagedata)imdata.clone();
    d.imdim= (Jpxywindow)imdim.clone();
    d.imdim3= new Jpxyzwindow(0, 0, 0, imdim.sex, imdim.sey, sez);
    d.baseimage3= new Jpximage3(d); 
    d.baseimage2= new Jpximage();
    d.threadN= PickThreadPanel.codeToNThreads(parms.threadN);
    d.state= STATE_DISP;

    if (d.pckIOIO == null || d.filetype == 0 || d.pckIOFlags == 0) {
      freeDope(d);
      throw new JpxerrnoException(mesgUnsupported, "");
    }

    int bt= Jpximage.defaultDatatype(imdata.i_bitsused);

    // The 2D image is bound to its own buffer here; for video files the 3D image is bound to the
    // file by pximage3_seqinit instead.
    d.basemem= new JpixelMem(bt, d.imdim.sex * d.imdim.sey * d.imdata.pixies);

    d.baseimage2.pximage_memory3(d.basemem.getAdrs(),
      d.basemem.getSize(),
      new Jpxy(d.imdim.sex, d.imdim.sey),
      0,
      bt,
      d.imdata.i_bitsused,
      d.imdata.pixies,
      d.imdata.pixelhint,
      0,
      d.aspectRatio == 0 ? 0 : 1,
      d.aspectRatio,
      d.aspectRatio != 0.0F ? 114 : 0);

    if ((d.pckIOFlags & PCK_VIDEOFILE) != 0) {
      d.pckIOIO.pximage3_seqinit(d.basestate, d.baseimage3, files.getName(0));
      if (sez < 0) d.imdim3.sez= d.baseimage3.imdim.sez;
    } 
    if ((d.pckIOFlags & PCK_IMAGEFILES) != 0) {
      d.pckIOIO.pximage3_bufseqinit(d.basestate, d.baseimage3, d.baseimage2, null, files.getName(), files.getStart(), files.getEnd(), writeback ? 1 : 0);
    }

    if (becomeCurrent) {
      synchronized (this) {
        d.cdr= dope;
        dope= d;
      }
    }
    return d;
  }

  /**
   * Replaces the save info, format parameters and thread count in place without building a new
   * generation.
   */
  private void dopeUpdate(Dope dope, Jpximfileinfo fileInfo, ImageFormatParms parms) {
    dope.saveinfo= (Jpximfileinfo)fileInfo.clone();
    dope.formatparms= (ImageFormatParms)parms.clone();
    dope.threadN= PickThreadPanel.codeToNThreads(parms.threadN);
  }

  /**
   * Returns false, freeing nothing, while more than one image still refers to this generation.
   * Otherwise it releases the memory, closes any open read and save sequences (their errors are
   * swallowed so teardown always finishes), and deletes the temporary file.
   */
  private boolean freeDope(Dope dope) {
    if (dope.pximages.size() > 1) return false; // in use

    if (dope.basemem != null) dope.basemem.free();
    if (dope.baseimage2 != null) dope.baseimage2.destruct();

    if (dope.baseimage3 != null) {
      try {
        if ((dope.pckIOFlags & PCK_VIDEOFILE) != 0) {
          dope.pckIOIO.pximage3_seqdone(dope.basestate, dope.baseimage3);
        }
        if ((dope.pckIOFlags & PCK_IMAGEFILES) != 0) {
          dope.pckIOIO.pximage3_bufseqdone(dope.basestate, dope.baseimage3);
        }
      } catch (JpxerrnoException e) {}
      dope.baseimage3.destruct();
    }

    if (dope.saveobj != null || dope.saveimage3 != null) {
      try {
        if ((dope.pckIOFlags & PCK_VIDEOFILE) != 0) {
          // The multi-threaded close is used only when threadN > 1, matching the form that
          // saveseqinit was opened with.
          if (dope.threadN > 1)
            dope.pckIOIO.saveseqdone(dope.saveobj, dope.threadN, dope.formatparms, null, dope.savepathname, null);
          else
            dope.pckIOIO.saveseqdone(dope.saveobj, dope.formatparms, null, dope.savepathname, null);
          dope.saveobj= null;
        }
      } catch (JpxerrnoException e) {}
      if (dope.saveimage3 != null) dope.saveimage3.destruct();
    }

    // pathtemp is a generated temporary name, so deleting it never removes one of the user's
    // sequence files.
    if (dope.pathtemp.length() > 0) {
      MoiFile file= new MoiFile(dope.pathtemp);
      file.delete();
    }

    return true;

  }

  /**
   * Each pass finds the second-to-last generation and tries to free the last one. If that works it
   * unlinks it and loops, so the chain shrinks from the tail until one generation is left or the
   * tail is still in use. For example, chain A→B→C: free C, then B, leaving A.
   */
  private void freeOldDope() {
    while (true) {
      synchronized (this) {
        Dope d= dope;
        while (d != null) {
          if (d.cdr != null)
            if (d.cdr.cdr != null) d= d.cdr; else break;
          else break;
        }
        if (d != null && d.cdr != null)
          if (freeDope(d.cdr)) {
            d.cdr= null;
            continue;
          }
      }
      break;
    }
  }

  /**
   * These accessors copy the field once and then read from that copy, so a concurrent swap cannot
   * split the answer across two generations; with no Dope they return neutral values.
   */
  public int dopeState() {
    Dope dope= this.dope;
    if (dope == null) return STATE_0SEQ;
    return dope.state;
  }

  public int dopeUnitIndexInc() {
    Dope dope= this.dope;
    if (dope == null) return 0;
    return dope.unitIndexInc;
  }

  public int dopeFiletype() {
    Dope dope= this.dope;
    if (dope == null) return 0;
    return dope.filetype;
  }

  public MoiFiles dopeFilenames() {
    Dope dope= this.dope;
    if (dope == null) return null;
    return dope.filenames;
  }

  public Jpxyzwindow dopeImdim3() {
    Dope dope= this.dope;
    if (dope == null) return null;
    return dope.imdim3;
  }

  public String getSaveFileName(int index) {
    Dope dope= this.dope;
    if (dope == null) return "";
    return getSaveFileName(dope, index);
  }

  /**
   * Video types always write to the single file. Per-frame types use name index, and a negative
   * index selects the temporary file.
   */
  private String getSaveFileName(Dope dope, int index) {
    if (dope.filenames == null) return "";
    if (filetypeIsVideoFile(dope)) return dope.filenames.getName(0);
    if (index >= 0) return dope.filenames.getName(index);
    return dope.pathtemp;
  }

  public void saveImage(Jpximage pximage, int index, long[] timeStamp, Jpximfileinfo info) throws JpxerrnoException {
    saveImage(new Jpximage[] {pximage}, index, timeStamp, info);
  }

  /**
   * A negative index means the temporary file, which single-file types cannot use, so that case
   * throws error -5.
   */
  public void saveImage(Jpximage[] pximages, int index, long[] timeStamp, Jpximfileinfo info) throws JpxerrnoException {
    Dope dope= this.dope;
    if (dope == null) return;
    if (index >= 0) {
      saveImage(dope, pximages, dope.filenames.getName(index), timeStamp, info);
      return;
    }
    if (filetypeIsVideoFile(dope)) throw new JpxerrnoException(-5, "PIXCISeqFileImageObj");
    saveImage(dope, pximages, dope.pathtemp, timeStamp, info);
  }

  public void saveImage(Jpximage pximage, String pathname, long[] timeStamp, Jpximfileinfo info)
    throws JpxerrnoException {
    saveImage(new Jpximage[] {pximage}, pathname, timeStamp, info);
  }

  public void saveImage(Jpximage[] pximages, String pathname, long[] timeStamp, Jpximfileinfo info)
    throws JpxerrnoException {
    Dope dope= this.dope;
    if (dope == null) return;
    saveImage(dope, pximages, pathname, timeStamp, info);
  }

  private void saveImage(Dope dope, Jpximage pximage, String pathname, long[] timeStamp, Jpximfileinfo info)
    throws JpxerrnoException {
    saveImage(dope, new Jpximage[] {pximage}, pathname, timeStamp, info);
  }

  /**
   * The save info is refreshed from info and stamped before writing, so each frame carries its own
   * time. The thread count is capped by the number of images; for example, threadN 4 with 2 images
   * uses 2 threads.
   */
  private void saveImage(Dope dope, Jpximage[] pximages, String pathname, long[] timeStamp, Jpximfileinfo info)
    throws JpxerrnoException {
    if (destroying) return;
    if (info != null && (dope.pckIOFlags & PCK_UPDATEINFO) != 0) {
      dope.pckIOIO.updatefileinfo(dope.saveinfo, info);
    }
    if ((dope.pckIOFlags & PCK_STAMPINFO) != 0) {
      dope.pckIOIO.applyImageTimeStamp3(dope.saveinfo, dope.formatparms, timeStamp);
    }

    int thN= Math.min(dope.threadN, pximages.length);

    if ((dope.pckIOFlags & PCK_IMAGEFILES) != 0) {
      if (thN > 1)
        dope.pckIOIO.save(thN, dope.formatparms, null, pximages, null, pathname, timeStamp, dope.saveinfo);
      else
        dope.pckIOIO.save(dope.formatparms, null, pximages[0], null, pathname, timeStamp, dope.saveinfo);
    } 

    // Appends to the open save sequence for video files; saveobj must have been opened by
    // initCapture first.
    if ((dope.pckIOFlags & PCK_VIDEOFILE) != 0) {
      if (thN > 1)
        dope.pckIOIO.saveseqadd(dope.saveobj, thN, dope.formatparms, null, pathname, pximages, null, timeStamp, dope.saveinfo);
      else
        dope.pckIOIO.saveseqadd(dope.saveobj, dope.formatparms, null, pathname, pximages[0], null, timeStamp, dope.saveinfo);
    }

    dope.saved1= true;
  }

  /**
   * Sets the I/O buffer size from the current parameters: 0 when the default flag is set,
   * otherwise MathX.ilog2a of bufiosize. It then makes a capture generation current, keeping the
   * file list and unit step, and announces frame 0.
   */
  public void initCapture(int num, String type, Jpximfileinfo info, ImageFormatParms parms)
    throws JpxerrnoException {
    Dope dope= this.dope;
    if (dope == null) return;
    Jpxipl.pxio8_setiobufsize(this.dope.formatparms.bufiodefault == 1 ? 0 : MathX.ilog2a(this.dope.formatparms.bufiosize));

    if (filetypeIsVideoFile(dope)) {
      Dope d= dopeCaptSequence(true, dope.filenames, type, info, parms, dope.unitIndexInc, (float)xcio.getImageAspectRatio(), xcio.getImdim(), xcio.getImageData());
      if (d == null) return;
      notifyResolution(0);

      // For video files the save sequence is opened once, with num as the expected frame count.
      // With several threads, each slot starts from the same base images.
      if (d.saveobj == null) {
        d.savepathname= getSaveFileName(0);
        if ((dope.pckIOFlags & PCK_VIDEOFILE) != 0) {
          if (d.threadN > 1) {
            Jpximage[] images= new Jpximage[d.threadN];
            Jpximage3[] images3= new Jpximage3[d.threadN];
            Arrays.fill(images, d.baseimage2);
            Arrays.fill(images3, d.baseimage3);
            d.saveobj= d.pckIOIO.saveseqinit(d.threadN, d.formatparms, null,
              getSaveFileName(0), images, images3, null, num, null, d.saveinfo);
          } else
            d.saveobj= d.pckIOIO.saveseqinit(d.formatparms, null,
              getSaveFileName(0),
              d.baseimage2, d.baseimage3, null, num, null, d.saveinfo);
        }
      }
    } else {
      Dope d= dopeCaptSequence(true, dope.filenames, type, info, parms, dope.unitIndexInc, (float)xcio.getImageAspectRatio(), xcio.getImdim(), xcio.getImageData());
      if (d == null) return;
      notifyResolution(0);
    }

  }

  /**
   * For video files it closes the save sequence stamped with frame 0's time and then reopens the
   * result for display, so the frame count comes from the file. If nothing was saved, it falls
   * back to a path-only sequence. On any failure it resets to an empty sequence before rethrowing.
   */
  public void endCapture() throws JpxerrnoException {
    Dope dope= this.dope;
    if (dope == null) return;
    if (filetypeIsVideoFile(dope.filetype)) {
      if (dope.saveobj == null) return;
      // A nonzero base state leaves the save sequence open and the current generation unchanged.
      if (dope.basestate[0] != 0) return;
      try {
        if ((dope.pckIOFlags & PCK_VIDEOFILE) != 0) {
          if (this.dope.threadN > 1) {
            dope.pckIOIO.saveseqdone(dope.saveobj, dope.threadN, dope.formatparms, null, dope.savepathname, getTimeStamp(0));
          } else {
            dope.pckIOIO.saveseqdone(dope.saveobj, dope.formatparms, null, dope.savepathname, getTimeStamp(0));
          }
          dope.saveobj= null;
        }
        // nothing was saved: fall back to a path-only sequence
        if (!dope.saved1) {
          dopePathSequence(true, dope.filenames, dope._fileinfoType,
                           dope.saveinfo, dope.formatparms, dope.unitIndexInc, (float)xcio.getImageAspectRatio(), xcio.getImdim(), xcio.getImageData());
          notifyResolution(0);
          return;
        }

        Dope oldd= dope;
        Dope d= dopeDispSequence(true, dope.filenames, dope._fileinfoType,
                                 dope.saveinfo, dope.formatparms, dope.unitIndexInc, (float)xcio.getImageAspectRatio(), xcio.getImdim(), -1, xcio.getImageData());
        if (d == null) return;
        // Time stamps recorded during capture carry over to the replay generation.
        d.timelist= oldd.timelist;

        // Announces the last frame, sez - 1, so viewers land on the newest captured image.
        notifyResolution(d.imdim3.sez - 1);
      } catch (JpxerrnoException e) {
        setEmptySequence(true, xcio.getImdim(), xcio.getImageData());
        notifyResolution(0);
        throw e;
      }
      return;
    }

    if (filetypeIsImageFiles(dope.filetype)) {
      if (!dope.saved1) {
        dopePathSequence(true, dope.filenames, dope._fileinfoType,
                         dope.saveinfo, dope.formatparms, dope.unitIndexInc, (float)xcio.getImageAspectRatio(), xcio.getImdim(), xcio.getImageData());
        notifyResolution(0);
        return;
      }

      // Image files are already readable in place through the buffered sequence, so only the state
      // changes.
      if (dope.state == STATE_CAPT) dope.state= STATE_DISP;
    }
  }


  /**
   * Chooses the new sequence. An empty file list gives an empty sequence. With checkfile, readable
   * files give a display sequence whose type comes from the file itself. Otherwise a path-only
   * sequence is used. Mismatched or unreadable files across cameras count as unsupported: the
   * object resets to empty and throws.
   */
  public void setFileNameAndFormatAndFormatParms(MoiFiles files, String fileInfoType, Jpximfileinfo fileInfo, ImageFormatParms parms, int unitIndexInc, boolean checkfile, int seqsizeestimate, int cams) throws JpxerrnoException {
    if (destroying) return;

    freeOldDope();

    if (files == null || files.getName().length() == 0) {
      setEmptySequence(true, xcio.getImdim(), xcio.getImageData());
      notifyResolution(0);
      return;
    }

    String type= fileInfoType;
    // Starts from the caller's type; with checkfile the real file contents replace it.
    int filetype= fileinfoTypeToFiletype(fileInfoType, false);
    int unitIndexInc2= unitIndexInc;
    int sez= 0;
    boolean exists= false;
    boolean unsupp= false;

    Jpxipl.pxio8_setiobufsize(parms.bufiodefault == 1 ? 0 : MathX.ilog2a(parms.bufiosize));

    if (checkfile) {
      try {
        Jpximfileinfo info= new Jpximfileinfo();
        Jpxipl.pxio8_fileinfo(files.getName(0), info, 0, 0);
        // A file with more than one frame is treated as the single-file variant of its format.
        type= fileinfoToFileinfoType(info.type, info.imdim3.sez > 1);
        filetype= fileinfoTypeToFiletype(info.type, info.imdim3.sez > 1);

        if (filetypeIsVideoFile(filetype)) {
          sez= info.imdim3.sez;
          if (isMaster) {
            // Cameras are unit count divided by units per camera; for example, 4 units at 2 per
            // camera gives 2 cameras. Each extra camera's own file must match the first file's
            // type, and the shortest file, counted as at least 1, limits the frame count.
            if ((xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera()) > 1) {
              // With several cameras, each camera's frames come from separate files, so the unit
              // step becomes 1.
              unitIndexInc2= 1;
              for (int uu= 1; uu < (xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera()); uu++) {
                if ((new MoiFile(files.getName(uu))).exists()) {
                  Jpximfileinfo info2= new Jpximfileinfo();
                  try {
                    Jpxipl.pxio8_fileinfo(files.getName(uu), info2, 0, 0);
                    if (!info2.type.equals(info.type)) unsupp= true;
                  } catch (JpxerrnoException e) {
                    unsupp= true;
                  }
                  sez= Math.min(sez, Math.max(1, info2.imdim3.sez));
                }
              }
            }
          }
        }

        if (filetypeIsImageFiles(filetype)) {
          // Image files cannot report a count up front, so the caller's estimate is used, with at
          // least 1 frame.
          sez= Math.max(1, seqsizeestimate);
          if (isMaster) {
            if ((xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera()) > 1) {
              for (int uu= 1; uu < (xcio.getVideoControlUnitCount() / xcio.getUnitsPerCamera()); uu++) {
                // Camera uu's files are the same pattern shifted by cams * uu; for example, start
                // 0 and end 9 with cams 2 gives 2 to 11 for camera 1.
                MoiFiles files2= new MoiFiles(
                  files.getName(),
                  files.getRC(),
                  files.getStart() + cams * uu,
                  files.getEnd() + cams * uu);
                if ((new MoiFile(files2.getName(0))).exists()) {
                  Jpximfileinfo info2= new Jpximfileinfo();
                  try {
                    Jpxipl.pxio8_fileinfo(files2.getName(0), info2, 0, 0);
                    if (!info2.type.equals(info.type)) unsupp= true;
                  } catch (JpxerrnoException e) {
                    unsupp= true;
                  }
                }
              }
            }
          }
        }
      } catch (JpxerrnoException e) {
        // An existing but unreadable first file is unsupported. An absent one sets exists, which
        // routes to a path-only sequence below instead of opening a file.
        if ((new MoiFile(files.getName(0))).exists())
          unsupp= true;
        else exists= true;
      }
    }

    if (unsupp || filetype == 0 || getFormatIO(filetype) == null) {
      setEmptySequence(true, xcio.getImdim(), xcio.getImageData());
      notifyResolution(0);
      throw new JpxerrnoException(mesgUnsupported, "");
    }

    if (checkfile && !exists) {
      Dope d= dopeDispSequence(true, files, type, fileInfo, parms, unitIndexInc2, (float)xcio.getImageAspectRatio(), xcio.getImdim(), sez, xcio.getImageData());
      if (d == null) return;
    } else {
      Dope d= dopePathSequence(true, files, fileInfoType, fileInfo, parms, unitIndexInc, (float)xcio.getImageAspectRatio(), xcio.getImdim(), xcio.getImageData());
      if (d == null) return;
    }

    notifyResolution(0);

  }

  /**
   * Tells watchers the current size and format, sending clones so they cannot alter the live Dope.
   * When parms is set and windowStyle is 49, the live source receives the same notice.
   */
  private void notifyResolution(int time) {
    if (destroying) return;

    Dope dope= this.dope;
    if (dope == null) return;
    Jpxyzwindow imdim3= (Jpxyzwindow)dope.imdim3.clone();
    Jpximagedata imdata= (Jpximagedata)dope.baseimage2.d.clone();
    
    notifyImageResolutionUpdated(imdim3, imdata, time);

    if (parms != null && parms.windowStyle == 49)
      xcio.notifyImageResolutionUpdated(imdim3, imdata, time);
  }

  /**
   * Video files: stores the stamp and copies the pixels into the shared buffer, copying only as
   * many as both buffers hold, then returns false. Image files: extends the frame count when index
   * reaches past it and returns true only in that case. For example, sez 5 and index 7 give sez 8.
   */
  public boolean addNewBuffer(int index, int n, long[] timeStamp, int time, long pts, JpixelMem pixelmem) {
    Dope dope= this.dope;
    if (dope == null) return false;
    if (filetypeIsVideoFile(dope)) {
      if (timeStamp != null) {
        setTimeStamp(index, timeStamp);
      }
      if (pixelmem != null) {
        Jpximage.pixelcopy(dope.basemem.getAdrs(), pixelmem.getAdrs(), 1,
          Math.min(dope.basemem.getSize(), pixelmem.getSize()));
        notifyImageObjUpdate(new ImageObjEvent(2, 0, Integer.MAX_VALUE), 2);
      }
      return false;
    } else {
      if (n >= 0)
        dope.baseimage3.aeiou_r(114, n, 0, dope.pathtemp);

      Jpxyzwindow imds3= null;
      Jpximagedata ds= null;

      // Growth and stamp storage happen under the lock, so readers never see a count that is
      // larger than the base image's window.
      synchronized (this) {
        if (index >= dope.imdim3.sez) {
          dope.imdim3= new Jpxyzwindow(0, 0, 0, dope.imdim.sex, dope.imdim.sey, Math.max(dope.imdim3.sez, index + 1));
          dope.baseimage3.aeiou(122, dope.imdim3.sez, 0, 0);
          dope.baseimage3.imdim.sez= dope.imdim3.sez;
          dope.baseimage3.wind.sez= dope.imdim3.sez;
          imds3= (Jpxyzwindow)dope.imdim3.clone();
          ds= (Jpximagedata)dope.baseimage2.d.clone();
        }

        if (timeStamp != null) setTimeStamp(index, timeStamp);
      }

      if (pts != 0)
        dope.baseimage3.aeiou(77, index, 0, pts);

      // Listeners are notified outside the lock, using the copies taken inside it.
      if (imds3 != null) {
        super.notifyImageResolutionUpdated(imds3, ds, time);
        if (parms != null && parms.windowStyle == 49)
          xcio.notifyImageResolutionUpdated(imds3, ds, time);

        return true;
      }
    }

    return false;
  }

  /**
   * Video files ignore index. For image files an index outside 0 to sez-1 throws, so callers must
   * check against getImdim3 first.
   */
  public String getPathname(int index) throws IllegalArgumentException {
    Dope dope= this.dope;
    if (dope == null) return "";
    if (dope.filenames == null || dope.filetype == 0) return "";
    if (filetypeIsVideoFile(dope)) return dope.filenames.getName(0);
    if (index < 0 || index >= dope.imdim3.sez) throw new IllegalArgumentException();
    return dope.filenames.getName(index);
  }

  /**
   * Returns the raw file bytes after a 4-byte header whose first byte is the type code and whose
   * other three bytes are zero. Video files, an empty path and zero-length files give null.
   */
  public byte[] getFileData(int index) {
    Dope dope= this.dope;
    if (dope == null) return null;
    if (filetypeIsVideoFile(dope)) return null;
    String pathname= getSaveFileName(dope, index);
    if (pathname.length() == 0) return null;

    long flen= (new MoiFile(pathname)).length();
    if (flen == 0) return null;

    byte[] bytes= new byte[4 + (int)flen];
    FileInputStream inputstream= null;
    try {
      inputstream= new FileInputStream(pathname);
      inputstream.read(bytes, 4, (int)flen);
    } catch (IOException e) {
      ErrLog.post(this, e);
    } finally {
      try {
        if (inputstream != null) inputstream.close();
      } catch (IOException e) {}
    }
    bytes[0]= (byte)dope.filetype;

    return bytes;
  }

  /**
   * Grows the list to whole blocks before storing. For example, index 1500 with block size 1024
   * needs 2 blocks; the stamp goes into block 1, entry 476, longs 952 and 953.
   */
  public synchronized void setTimeStamp(int index, long[] timeStamp) {
    Dope dope= this.dope;
    if (dope == null) return;
    if (index < 0) return;

    int blks= index + 1;
    if (dope.timelist.length * dope.timelistblocksize < blks) {
      int nblks= dope.timelist.length;
      blks= (index + 1 + dope.timelistblocksize - 1) / dope.timelistblocksize;
      Object[] toA= new Object[blks];
      System.arraycopy(dope.timelist, 0, toA, 0, nblks);
      for (; nblks < blks; nblks++) toA[nblks]= new long[2 * dope.timelistblocksize];
      dope.timelist= toA;
    }
    long[] dec= (long[])dope.timelist[index / dope.timelistblocksize];
    int idec= index % dope.timelistblocksize;
    dec[idec * 2 + 0]= timeStamp[0];
    dec[idec * 2 + 1]= timeStamp[1];
  }

  /**
   * A stored pair of zeros counts as unset. Unset or out-of-range entries are filled from the
   * files when possible and cached; a negative index throws.
   */
  public synchronized long[] getTimeStamp(int index) throws ArrayIndexOutOfBoundsException {
    Dope dope= this.dope;
    if (dope == null) return new long[2];

    long[] rstamp;
    if (index < 0) throw new ArrayIndexOutOfBoundsException();

    if (index >= dope.timelist.length * dope.timelistblocksize) {
      if ((rstamp= getImageFilesTimeStamp(index)) != null) {
        setTimeStamp(index, rstamp);
        return rstamp;
      }
      return new long[2];
    }

    long[] dec= (long[])dope.timelist[index / dope.timelistblocksize];
    int idec= index % dope.timelistblocksize;
    rstamp= new long[] { dec[idec * 2 + 0], dec[idec * 2 + 1] };

    if (rstamp[0] == 0 && rstamp[1] == 0)
      if ((rstamp= getImageFilesTimeStamp(index)) != null) {
        setTimeStamp(index, rstamp);
        return rstamp;
      }

    return rstamp;
  }

  /**
   * Per-file formats read the frame's stamp text, cut at the first NUL, and parse it. Empty text
   * falls back to the file's modification time, and a zero time gives null. Single-file formats
   * parse the stamp from that frame's file info. Formats with neither flag return null.
   */
  private long[] getImageFilesTimeStamp(int index) {
    Dope dope= this.dope;
    if (dope == null) return new long[2];

    if ((dope.pckIOFlags & PCK_STAMPPERFILE) != 0) {
      byte[] imtext= new byte[1024];
      dope.baseimage3.aeiou_ts(IntX.CC(116, 115), index, imtext.length, imtext);
      String fileinfo= new String(imtext);
      if (fileinfo.indexOf(0) >= 0)
        fileinfo= fileinfo.substring(0, fileinfo.indexOf(0));
      if (fileinfo.length() > 0) {
        return dope.pckIOIO.parseTimestamp(null, fileinfo);
      } else {
        long[] rstamp= new long[] { 0, 0 };
        rstamp[0]= (new MoiFile(getSaveFileName(index))).lastModified();
        if (rstamp[0] != 0) {
          return rstamp;
        }
      }
    } else if ((dope.pckIOFlags & PCK_STAMPSEQFILE) != 0) {
      Jpximfileinfo info= new Jpximfileinfo();
      try {
        Jpxipl.pxio8_fileinfo(getSaveFileName(index), info, index, 0);
        String timestamp= dope.pckIOIO.enumFileinfoTimeStamps(0, info, -1);
        return dope.pckIOIO.parseTimestamp(null, timestamp);
      } catch (JpxerrnoException e) {
        return new long[2];
      }
    }
    return null;
  }

  /**
   * Gives every slave its own viewer and then this object, each with a separate copy of parms, and
   * always adds LiveSequenceCaptureMode to the options.
   */
  public void makeVorkers(MuiFrame parentframe1, MuiParms parms, String voptions) {
    if (destroying) return;
    if (voptions.indexOf("LiveSequenceCaptureMode") < 0) voptions+= "LiveSequenceCaptureMode";
    for (int si= 0; si < slaveio.length; si++) {
      if (slaveio[si] != null && slaveio[si] != this) {
        slaveio[si].makeVorker(parentframe1, parms == null ? null : (ImageViewer1Parms)parms.clone(), voptions);
      }
    }
    makeVorker(parentframe1, parms == null ? null : (ImageViewer1Parms)parms.clone(), voptions);
  }

  /**
   * The lookup for an existing viewer and the registration of the new one share one lock, so two
   * concurrent calls cannot both pass iv1 == null to the constructor. showIV runs after the lock
   * is released.
   */
  public ImageVorker makeVorker(MuiFrame parentframe1, MuiParms parms, String voptions) {
    if (destroying) return null;
    if (voptions.indexOf("LiveSequenceCaptureMode") < 0) voptions+= "LiveSequenceCaptureMode";
    PIXCISeqFileImageViewer iv1= null;
    PIXCISeqFileImageViewer iv;
    synchronized (makeVorkerLock) {
      try {
        for (int i= 0; i < vorkerlist.size(); i++) {
          if (vorkerlist.elementAt(i) instanceof PIXCISeqFileImageViewer) {
            iv1= (PIXCISeqFileImageViewer)vorkerlist.elementAt(i);
            break;
          }
        }
      } catch (ArrayIndexOutOfBoundsException e) {
      }
      // use synchronized to avoid multiple viewers race

      iv= new PIXCISeqFileImageViewer(parentframe1, this, pxlib, xcio, xciv, getName() + MuiDialog.eTcs() + eViewN + (getVorkerCount() + 1), parms, voptions, iv1 == null);
      addViewer(iv);
    }

    iv.showIV();
    return iv;
  }

  private Object makeVorkerLock= new Object();

  /**
   * Video-file sequences are read-only; empty and image-file sequences report writable.
   */
  public boolean isReadWrite() {
    Dope dope= this.dope;
    if (dope == null) return true;
    if (filetypeIsVideoFile(dope)) return false;
    return true;
  }

  /**
   * During capture before the first save, the live 2D buffer is returned as a clone. Otherwise
   * frame n is taken from the 3D base image. Any n outside 0 to sez-1, or a failure while deriving
   * the image, throws IllegalArgumentException.
   */
  public Jpximage getRawPximage(int p, int n) {
    Dope dope= this.dope;
    if (destroying || dope == null) return new Jpximage();
    chkerror();

    Jpximage pximage= null;
    synchronized (this) {
      if (n < 0 || n >= dope.imdim3.sez)
        throw new IllegalArgumentException();

      try {
        if (dope.state == STATE_CAPT && !dope.saved1) {
          pximage= (Jpximage)dope.baseimage2.clone();
        } else {
          pximage= new Jpximage();
          pximage.pximage_def2from3((Jpximage3)dope.baseimage3.clone(), 0, 2, n, 0);
        }
      } catch (JpxerrnoException e) {
        if (pximage != null) pximage.destruct();
        throw new IllegalArgumentException();
      }
      return pximage;
    }
  }

  public Jpximage3 getRawPximage3(int f) {
    Dope dope= this.dope;
    if (destroying || dope == null) return new Jpximage3();
    chkerror();

    synchronized (this) {
      Jpximage3 pximage3= null;
      try {
        // A capture with nothing saved and a single frame exposes the 2D buffer as a one-frame 3D
        // image.
        if (dope.state == STATE_CAPT && !dope.saved1 && dope.imdim3.sez == 1) {
          pximage3= new Jpximage3();
          pximage3.pximage_def3from2((Jpximage)dope.baseimage2.clone(), 0);
          return pximage3;
        }

        return (Jpximage3)dope.baseimage3.clone();
      } catch (JpxerrnoException e) {
        if (pximage3 != null) pximage3.destruct();
        throw new IllegalArgumentException();
      }
    }
  }

  public Jpximage getFilteredPximage(int p, int n, int filtertype) throws JpxerrnoException {
    return ImageObj.getFilteredPximage(p, n, filtertype, this);
  }

  public Jpximage3 getFilteredPximage3(int p, int filtertype) throws JpxerrnoException {
    return ImageObj.getFilteredPximage3(p, filtertype, this);
  }

  public Jpximage getFilteredPximage(Jpximage pximage, int p, int n, int filtertype) throws JpxerrnoException {

    return ImageObj.getFilteredPximage(pximage, p, n, filtertype, this);
  }

  public Jpximage3 getFilteredPximage3(Jpximage pximage, int p, int filtertype) throws JpxerrnoException {
    return ImageObj.getFilteredPximage3(pximage, p, filtertype, this);
  }

  public Jpxywindow getImdim() {
    synchronized (this) {
      if (dope == null) return new Jpxywindow();
      return (Jpxywindow)dope.imdim.clone();
    }
  }

  public Jpxyzwindow getImdim3() {
    synchronized (this) {
      if (dope == null) return new Jpxyzwindow();
      return (Jpxyzwindow)dope.imdim3.clone();
    }
  }

  public Jpximagedata getImageData() {
    synchronized (this) {
      if (dope == null) return new Jpximagedata();
      return (Jpximagedata)dope.baseimage2.d.clone();
    }
  }

  public Jpximagehints getImageHints() {
    synchronized (this) {
      if (dope == null) return new Jpximagehints();
      return (Jpximagehints)dope.baseimage2.h.clone();
    }
  }

  /**
   * Pixel height divided by pixel width, rounded to float precision; for example, 1.0 over 0.5
   * gives 2.0. It returns 0 when the width is 0 or no Dope exists.
   */
  public double getImageAspectRatio() {
    synchronized (this) {
      if (dope == null) return 0;
      if (dope.baseimage2.h.pixelwidth != 0.0f)
        return MuiPeer.roundToFloatPrecision(dope.baseimage2.h.pixelheight / dope.baseimage2.h.pixelwidth);
      else return 0;
    }
  }

  /**
   * Acts only on image files opened with write-back; video files and empty state are left
   * untouched.
   */
  public void writeBack() {
    synchronized (this) {
      Dope dope= this.dope;
      if (dope == null) return;
      if (filetypeIsVideoFile(dope)) return;
      if (writeback) {
        dope.baseimage3.aeiou(102, 0, 0, 0);
      }

    }
  }

  /**
   * The value returned by aeiou(101, ...) is treated as an error number, and nonzero is logged
   * against the sequence's file name. It returns true when either the base or the save image
   * reports an error.
   */
  private boolean chkerror() {
    if (dope == null) return false;
    synchronized (this) {
      int xerrno= dope.baseimage3.aeiou(101, 0, 0, 0);
      if (xerrno != 0) {
        if ((dope.pckIOFlags & PCK_IMAGEFILES) != 0)
          ErrLog.postFile(this, new JpxerrnoException(xerrno, dope.pckIOIO.pximage3_bufseqname()), dope.filenames.getName());
        if ((dope.pckIOFlags & PCK_VIDEOFILE) != 0)
          ErrLog.postFile(this, new JpxerrnoException(xerrno, dope.pckIOIO.pxio8_saveseqname()), dope.filenames.getName());
        return true;
      }
      if (dope.saveimage3 != null) {
        xerrno= dope.saveimage3.aeiou(101, 0, 0, 0);
        if (xerrno != 0) {
          ErrLog.postFile(this, new JpxerrnoException(xerrno, dope.pckIOIO.pximage3_seqname()), dope.filenames.getName());
          return true;
        }
      }
      return false;
    }
  }

  private boolean destroying= false;

  /**
   * Runs once, because the flag is set first and guards re-entry from slaves and finalize. It
   * stops watching, logs errors and writes back before tearing down, then frees older generations
   * and finally the current one. Each wait sleeps 100 ms and requests collection, repeating until
   * no image still holds a generation.
   */
  public void destruct() {
    if (destroying) return;
    destroying= true;

    if (xcio != null) xcio.removeVatcher(this);
    chkerror();
    writeBack();

    super.destruct();

    for (int si= 0; si < slaveio.length; si++) {
      if (slaveio[si] != null && slaveio[si] != this) {
        slaveio[si].destruct();
      }
    }

    while (dope != null && dope.cdr != null) {
      freeOldDope();
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
      }
      Runtime.getRuntime().gc();
      Runtime.getRuntime().runFinalization();
    }

    while (dope != null && !freeDope(dope)) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
      }
      Runtime.getRuntime().gc();
      Runtime.getRuntime().runFinalization();
    }
  }

  protected void finalize() throws Throwable {
    destruct();
    super.finalize();
  }

  /**
   * Writes back buffered edits before the viewer is detached, so its changes reach the files.
   */
  public void removeViewer(ImageVorker iv) {
    writeBack();
    super.removeViewer(iv);
  }

  public void removeVatcher(ImageVatcher ic) {
    super.removeVatcher(ic);
  }

  public void eventFromImageObj(ImageObj ico, ImageObjEvent ev, int state) {
    if ((ev.flags & 0x100) != 0) {
      destruct();
      return;
    }

    if ((ev.flags & 0x40) != 0) {

      Jpximage3 imageA= null;
      try {
        imageA= new Jpximage3(14);
        pxlib.initPximage3(xcio.getUnitBit(), imageA, 0, 0, 31232 + xcio.getDefineState(), 0, 0);
        Jpxyzwindow imdim3= getImdim3();
        Jpximagedata data= getImageData();

        // Any difference in pixel format or size between the live source and this sequence
        // destroys this object.
        if (imageA.d.pixies != data.pixies || imageA.imdim.sex != imdim3.sex || imageA.imdim.sey != imdim3.sey || imageA.d.i_bitsused != data.i_bitsused || imageA.d.pixietype != data.pixietype) {
          destruct();
        }
      } catch (JpxerrnoException e) {
        ErrLog.post(this, e);
      } finally {
        if (imageA != null) imageA.destruct();
      }
    }

    if ((ev.flags & (2 | 1 | 4)) != 0) {
    }
  }

  public void eventFromImageViewer(ImageObj ico, ImageVorker iv, ImageObjEvent ev, int state) {
  }

}
