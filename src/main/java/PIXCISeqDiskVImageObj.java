import java.awt.Frame;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

class PIXCISeqDiskVImageObj extends ImageObj {

  class Dope implements JpximageObserver {
    Dope cdr = null;
    Kpxlib pxlibrender;
    Vector  pximages;
    Jpximage3 baseimage4;
    Jpximage baseimage2;
    long[] basestate4 = { 0 };
    boolean writeback;
    WinFile[] winfile = new WinFile[2];
    long[] filesize   = new long[2];
    String filename  = "";
    Jpxywindow   imdim;
    Jpxyzwindow  imdim3;
    int nframes;        // number of entire frames
    int framebufsize;   // size of a frame in memory buffer
    int framenormbufs; 
    int frameiosize;    // size of a frame in the file
    int disksectorsize;
    int timestampsize;
    int fgmodel;
    int boardspercamera = 1;
    long  timestampoffs;
    int    iniframebuffers;
    double iniframerate;
    String adConverterSettings = "";
    String exsyncSettings = "";
    String cameraSettings = "";
    String captAdjSettings = "";
    public void addJpximage(Object im) {
      synchronized(this) {
	// Duplicates are ignored, so each consumer counts once toward freeDope's check.
	if (!pximages.contains(im)) {
	  pximages.addElement(im);
	}
      }
    }
    public void deleteJpximage(Object im) {
      synchronized(this) {
	pximages.removeElement(im);
      }
    }
    protected void finalize() throws Throwable {
      super.finalize();
    }
  }

  protected Dope dopelist = null;
	


  // -----------------------------------------------------------------------------
  /**
   * 
   * Create an image object on a sequence of video frame files.
   *
   * 
   * @param label   Non-human readable (e.g., system generated) label
   *                 to assign to the new Object.
   * @param topic   Non-human readable (e.g., system generated) topic
   *                for <i>label</i>.
   * @param files   List of file names
   * @param writeback true to open the files for read-write access
   * @exception JpxerrnoException
   */
  public PIXCISeqDiskVImageObj(String label, String topic, MoiFiles files, boolean writeback,
		   int unused)
    throws JpxerrnoException
  {
    super(label, topic);

    setFile(files, writeback, /*asViewer*/ false);
  }

  // -----------------------------------------------------------------------------
  /**
   * 
   * Create an image object on a video frame file.
   *
   * 
   * @param label   Non-human readable (e.g., system generated) label
   *                 to assign to the new Object.
   * @param topic   Non-human readable (e.g., system generated) topic
   *                for <i>label</i>.
   * @param fname    Name of a file
   * @exception JpxerrnoException
   */

  public PIXCISeqDiskVImageObj(String label, String topic,
		   String fname, boolean writeback, int unused)
    throws JpxerrnoException
  {
    super(label, topic);
   
    setFile(fname, writeback, /*asViewer*/ false);
  }

  // ---------------------------------------------------------------------------
  /** 
   * Create an image object that may be opened as a viewer. Used to extract
   * metadata.
   *
   * @param label    Non-human readable (e.g., system generated) label
   *                  to assign to the new Object.
   * @param topic    Non-human readable (e.g., system generated) topic
   *                  for <i>label</i>.
   * @param fname    Name of a file
   * @exception JpxerrnoException
   */
  private PIXCISeqDiskVImageObj(String label, String topic,
		  String fname, boolean writeback, int unused, boolean asViewer)
    throws JpxerrnoException
  {
    super(label, topic);

    setFile(fname, writeback, asViewer);
  }

  // ---------------------------------------------------------------------------
  /** 
   * Create an unassigned image object.
   *
   * @param label	Non-human readable (e.g., system generated) label
   *			to assign to the new Object.
   * @param topic	Non-human readable (e.g., system generated) topic
   *			for <i>label</i>.
   */
  public PIXCISeqDiskVImageObj(String label, String topic)
  {
    super(label, topic);
  }
  // ---------------------------------------------------------------------------
  /** Open a single video frame file.
   *
   * @param name	Name of a file
   * @exception JpxerrnoException
   */
  protected void setFile(String name, boolean writeback, boolean asViewer)
    throws JpxerrnoException
  {
    setFile(new MoiFiles(name, '?', 0, 0), writeback,  asViewer);
  }
  // ---------------------------------------------------------------------------
  /** Open the video frame files and register them with PXLib.
   *
   * @param files	List of file names
   * @exception JpxerrnoException
   */
  protected void setFile(MoiFiles files, boolean writeback, boolean asViewer)
    throws JpxerrnoException
  {
    String     name     = files.getName(0);
    Dope dope = new Dope();

    // Initialize the new image-state.
    dope.writeback  = writeback;
    dope.filename  = name;
    dope.pximages  = new Vector();
    // Create the base images.
    dope.baseimage2 = new Jpximage(14);
    dope.baseimage4 = new Jpximage3(dope);

    // restrict access if demo mode
    if (!asViewer		// not opened as a viewer
	&& !XXAP.allowDemoAsViewer()
	&& (   XxapIpr.isDemoMode(false, 1)
	    || XxapIpr.isLiteMode(false, 1) // restricted mode
	    || XxapIpr.isLtdMode (false, 1) // restricted mode
	    ))
      throw new JpxerrnoException(-29, "pximage_filestream");

    // Order matters. The library's memory size depends on the properties, and openFile sets
    // imdim3, which openPxlib creates.
    boolean opened = false;
    try {
    loadProperties(dope, name);
    openPxlib(dope, name);
    openFile(dope, files);

    dope.pxlibrender.pximage_filestream(1,
					dope.basestate4,
					dope.baseimage4,
					dope.baseimage2,
					dope.imdim3.sez,
					1,
					(dope.winfile[0] != null ?
					 dope.winfile[0].getH() : 0L),
					(dope.winfile[1] != null ?
					 dope.winfile[1].getH() : 0L),
					(dope.writeback ? 1 : 0),
					31232,
					dope.fgmodel,
					dope.disksectorsize,
					dope.framebufsize,
					dope.timestampsize);
    opened = true;
    } finally {
      if (!opened) { freeDope(dope); }
    }

    // Set the frame period from the configured frame rate.
    if (dope.iniframerate != 0.) {
      // The frame period in seconds, for example 0.0333 at 30 frames per second. A rate of 0
      // leaves the hints unchanged.
      dope.baseimage4.h.pixeldepth =
	(float) (1. / dope.iniframerate);
      dope.baseimage4.h.depthunits =
	131;
      dope.baseimage4.xhints(dope.baseimage4.h);
    }

    // Push the new state onto the list.
    synchronized(this) {
      // The newest state goes at the head. Every accessor uses the head, and older states stay
      // until they can be freed.
      dope.cdr = dopelist; dopelist = dope;
    }
  }

  // ---------------------------------------------------------------------------
  // Get file properties.
  //
  protected void loadProperties(Dope dope, String fname)
    throws JpxerrnoException
  {
    try {
      Properties prop = new Properties();
      FileInputStream ix = new FileInputStream(MoiFile.reSuffix(fname, ".ini"));
      prop.load(ix); ix.close();
      // The "?" defaults cannot be parsed, so frameBufferSize, frameIOSize and diskSectorSize are
      // required keys. A missing key becomes error -10, the same as an unreadable file.
      dope.framebufsize = Integer.parseInt(prop.getProperty("frameBufferSize", "?"));
      dope.framenormbufs= Integer.parseInt(prop.getProperty("frameNormalizationBuffers", "0"));
      dope.frameiosize  = Integer.parseInt(prop.getProperty("frameIOSize", "?"));
      dope.disksectorsize = Integer.parseInt(prop.getProperty("diskSectorSize", "?"));
      dope.timestampsize= Integer.parseInt(prop.getProperty("timeStampSize", "0"));
      // The 64-bit offset is stored as two hex halves. The low half is masked so it cannot
      // sign-extend. Because << binds tighter than & and |, this reads as (low & mask) | (high <<
      // 32). Example: "ffffffff" and "1" give 0x1ffffffff. It reassembles what saveFmtIni writes.
      dope.timestampoffs= Long.parseLong  (prop.getProperty("timeStampOffset0", "0"), 16)
	& 0xffffffffL
	| Long.parseLong  (prop.getProperty("timeStampOffset1", "0"), 16) 
	<< 32;
      // With no frameBuffers key the frame count is limited only by the file size.
      dope.iniframebuffers=Integer.parseInt(prop.getProperty("frameBuffers",
							     Integer.toString(Integer.MAX_VALUE)));
      dope.iniframerate=Double.parseDouble (prop.getProperty("frameRate", "0"));

      dope.fgmodel      = Integer.parseInt(prop.getProperty("pxvidformat.fgmodel", "0"));
      dope.boardspercamera = Integer.parseInt(prop.getProperty("pxvidformat.boardspercamera", "1"));

      dope.adConverterSettings = prop.getProperty("Settings.ADConverter", "");
      dope.exsyncSettings = prop.getProperty("Settings.TrigTimingGen", "");
      dope.cameraSettings = prop.getProperty("Settings.Camera", "");
      dope.captAdjSettings = prop.getProperty("Settings.CaptureAdjust", "");
    } catch (IOException ew) {
      throw new JpxerrnoException(-10, "pximage_filestream");
    } catch (java.lang.NumberFormatException ew) {
      throw new JpxerrnoException(-10, "pximage_filestream");
    }
  }

  // ---------------------------------------------------------------------------
  // Open the PXLib instance to handle the image.
  //
  protected void openPxlib(Dope dope, String fname)
    throws JpxerrnoException
  {
    try {

      dope.pxlibrender = new Kxclib();
      dope.pxlibrender.open
	("-virtualClone",
      	 "-IM " + Integer.toString
	 (dope.boardspercamera *
	  ((dope.framebufsize *
	    ((dope.framenormbufs + 1)) + 4096) / 1024)) + " -DM " +
	 Integer.toString
	 (IntX.mask(dope.boardspercamera)),
	 null, MoiFile.reSuffix(fname, ".fmt"));

      dope.pxlibrender.initPximage
	(1,
	 dope.baseimage2,
	 0,
	 0,
	 31232,
	 1,
	 0);

      // 3-D image metrics.
      dope.imdim = (Jpxywindow) dope.baseimage2.imdim.clone();
      dope.imdim3 = new Jpxyzwindow(0,0,0, dope.imdim.sex,dope.imdim.sey, 1);
    } catch (JpxerrnoException jpxerr) {
      // Report an in-use error as such; anything else as a bad configuration.
      if (jpxerr.errcode == -2) {
	throw new JpxerrnoException(-2, "pximage_filestream");
      } else {
	throw new JpxerrnoException(-10, "pximage_filestream");
      }
    }
  }

  // ---------------------------------------------------------------------------
  // Open the video frame files and count the frames.
  //
  protected void openFile(Dope dope, MoiFiles files)
    throws JpxerrnoException
  {
    // At most two files are opened: this is limited by boards per camera, by the names given and
    // by the two winfile slots.
    for (int i=0; i<dope.boardspercamera && i<files.getNIndices() && i<dope.winfile.length; i++) {
      String fname = files.getName(i);
      try {
	if (WinPeer.isWindows()) {
	  dope.winfile[i] = new WinFile(
					fname, 
					-1073741824, 
					3,
					4,
					128);
	}
	if (WinPeer.isLinux()) {
	  dope.winfile[i] = new WinFile(fname, 66,0);
	}
	int sizes[] = new int[2];
	WinPeer.GetFileSize(dope.winfile[i].getH(), sizes);
	// Join the two 32-bit size halves. The low half is masked so a value such as -1 counts as
	// 4294967295.
	dope.filesize[i] = (sizes[0] & 0xffffffffL) + ((long) sizes[1] << 32);
	
	// Only whole frames count, and the total is capped by frameBuffers. Example: 10,500,000 bytes
	// at 1,048,576 per frame gives 10. With several files, the smallest count wins, so every frame
	// index exists in each file.
	int nframes = Math.min(dope.iniframebuffers, (int)(dope.filesize[i] / dope.frameiosize));
	if (i==0) {
	  dope.nframes = nframes;
	} else {
	  dope.nframes = Math.min(dope.nframes, nframes);
	}
	// The depth is at least 1, so a file shorter than one frame still reports one plane.
	dope.imdim3.sez = Math.max(1, dope.nframes);
      } catch (WinPeerException e) {
	throw new JpxerrnoException(-7, "pximage_filestream");
      }
    }
  }

  // ---------------------------------------------------------------------------
  protected boolean freeDope(Dope dope) {
    // A state that still has more than one registered image is kept, and false tells the caller to
    // retry later. With one or none it is torn down.
    if (dope.pximages.size() > 1) {return false;} // consumers remaining

    if (dope.baseimage4 != null && dope.pxlibrender != null && dope.pxlibrender.isopen() != 0) {
      // Close the image
      try {
	dope.pxlibrender.pximage_filestream
	  (1,
	   dope.basestate4,
	   dope.baseimage4,
	   dope.baseimage2,
	   0,
	   1,
	   0L,
	   0L,
	   0,
	   31232,
	   dope.fgmodel,
	   0, 0, 0);
      } catch (JpxerrnoException jpxerr) {
	ErrLog.post(this, jpxerr);
      }
      dope.baseimage4.destruct();
    }
    if (dope.baseimage2 != null) {
      dope.baseimage2.destruct();
    }
    for (int i=0; i<dope.winfile.length; i++) {
      if (dope.winfile[i] != null) { dope.winfile[i].free(); }
      dope.winfile[i] = null;
    }
    try { 
      if (dope.pxlibrender != null) {
	dope.pxlibrender.close();
      }
    } catch (JpxerrnoException ew) {
    }

    return true;
  }

  protected void freeOldDope() {
    while (true) {
      synchronized(this) {
	Dope odp = dopelist;
	if (odp == null) { break; }
	// Walk to the next-to-last state so that odp.cdr is the oldest one. The head, which is the
	// state in use, is never freed here, because the walk stops once only one state is left.
	while (odp.cdr != null && odp.cdr.cdr != null) { odp = odp.cdr; }
	if (!(odp    != null && 
	      odp.cdr != null && freeDope(odp.cdr))) { break; }
	odp.cdr = null;
      }
    }
  }

  /** Determine whether this image object allows its data to be changed.
   *
   * @return Return true if this image object allows its data to be changed.
   */
  public boolean isReadWrite()
  {
    synchronized(this) {
      // Reflects only the newest state.
      return (dopelist == null ? 
	      false : 
	      dopelist.writeback);
    }
  }

  /** Make an appropriate ImageVorker for this ImageObj
   *
   * @param frame 	The parent frame.
   * @param parms 	Parameters for the new viewer.
   * @param vlabel 	Label for the new viewer.
   * @return  Returns a ImageVorker.
   */

  public ImageVorker makeVorker(MuiFrame frame, MuiParms parms, String vlabel)
  {
    ImageVorker vorker = new FileImageViewer(
				     frame,
				     this,
				     new Frase(getName() + MuiFrame.xTcs()
					       + xViewN + (getVorkerCount() + 1)),
				     getName() + MuiFrame.eTcs()
				     + eViewN + (getVorkerCount() + 1),
				     parms,
				     vlabel);
    vorker.showIV();
    return vorker;
  }

  public String getPathname(int channel) throws java.lang.IllegalArgumentException
  {
    Dope dp = dopelist;

    // The channel is ignored. The result is "" when no file is open.
    if (dp == null) {return "";}
    return dp.filename;
  }

  // =============================================================================
  /** Return one frame of the image.
   *
   * @param channel Not used.
   * @param pindex Index of the frame.
   * @return A PXImage.
   */
  public Jpximage getRawPximage (int channel, int pindex) {
    if (destroying) { return new Jpximage(); }

    chkerror();

    synchronized(this) {
      // Verify parameters.
      if (pindex < 0 || pindex >= dopelist.imdim3.sez)
	throw new IllegalArgumentException();

      // Extract the frame as a 2-D image.
      Jpximage obj = null;
      try {
	obj = new Jpximage();
	obj.pximage_def2from3((Jpximage3) dopelist.baseimage4.clone(), 0, 2, pindex, 0);
	return obj;
      } catch (JpxerrnoException ew) {
      if (obj != null) { obj.destruct();}
      throw new IllegalArgumentException();
      }
    }
  }

  // =============================================================================
  /**
   * Return a reference to the Internal PXImage3 data.
   *
   * @param channel Not used.
   * @return A PXImage3.
   */
  public Jpximage3 getRawPximage3(int channel) {
    if (destroying) { return new Jpximage3(); }

    chkerror();

    synchronized(this) {
      return (Jpximage3) dopelist.baseimage4.clone();
    }
  }

  // =============================================================================
  /**
   * Return a reference to the Internal PXImage data, with a supported ImageFilter applied.
   *
   * @return A PXImage.
   */
  public Jpximage getFilteredPximage (int channel, int pindex, int filter) throws JpxerrnoException {
    return ImageObj.getFilteredPximage(channel, pindex, filter, this);
  }  

  // =============================================================================
  /**
   * Return a reference to the Internal PXImage3 data, with a supported ImageFilter applied.
   *
   * @return A PXImage3.
   */
  public Jpximage3 getFilteredPximage3 (int channel, int filter) throws JpxerrnoException {
    return ImageObj.getFilteredPximage3(channel, filter, this);
  }

  // =============================================================================
  /** Return a reference to the Internal PXImage data, with a supported ImageFilter applied.
   *
   * @return A PXImage.
   */
  public Jpximage getFilteredPximage(Jpximage chimage, int channel, int mparm, int iparm) throws JpxerrnoException {
    return ImageObj.getFilteredPximage(chimage, channel, mparm, iparm, this);
  }

  // =============================================================================
  /** Return a reference to the Internal PXImage3 data, with a supported ImageFilter applied.
   *
   * @return A PXImage3.
   */
  public Jpximage3 getFilteredPximage3(Jpximage chimage, int channel, int mparm)
    throws JpxerrnoException
  {
    return ImageObj.getFilteredPximage3(chimage, channel, mparm, this);
  }


  /** Obtain the dimensions of the image.
   *
   * @return A clone of the image dimensions, or a new Jpxywindow
   *		if no file is open.
   */
  public Jpxywindow getImdim() {
    synchronized(this) {
      return (dopelist == null ?
	      new Jpxywindow() :
	      (Jpxywindow) dopelist.imdim.clone());
    }
  }

  /** Obtain the 3-D dimensions of the image.
   *
   * @return A clone of the 3-D image dimensions, or a new Jpxyzwindow
   *		if no file is open.
   */
  public Jpxyzwindow getImdim3()
  {
    synchronized(this) {
      return (dopelist == null ?
	      new Jpxyzwindow() :
	      (Jpxyzwindow) dopelist.imdim3.clone());
    }
  }
		
	
  /** Obtain the image data structure of the image.
   *
   * @return A clone of the image data structure, or a new Jpximagedata
   *		if no file is open.
   */

  public Jpximagedata getImageData()
  {
    synchronized(this) {
      return (dopelist == null ?
	      new Jpximagedata() :
	      (Jpximagedata) dopelist.baseimage2.d.clone());
    }
  }
	
  /** Obtain the image hints structure of the image.
   *
   * @return A clone of the image hints structure, or a new Jpximagehints
   *		if no file is open.
   */
  public Jpximagehints getImageHints()
  {
    synchronized(this) {
      return (dopelist == null ?
	      new Jpximagehints() :
	      (Jpximagehints) dopelist.baseimage2.h.clone());
    }
  }

  public double getImageAspectRatio() {
    double ar;
    synchronized(this) {	
      // Height over width. The result is 0 when nothing is open or the pixel width is 0. Example:
      // 1 / 0.5 gives 2.0.
      ar =
	(dopelist == null ?
	 0. :
	 (dopelist.baseimage2.h.pixelwidth != 0.) ?
	 MuiPeer.roundToFloatPrecision(dopelist.baseimage2.h.pixelheight /
				       dopelist.baseimage2.h.pixelwidth) :
	 0.);
    }
    return ar;
  }

  // =============================================================================
  public synchronized void writeBack()
  {
    synchronized(this) {
      if (dopelist == null) {return;}

      // Only a read-write open writes changes back; otherwise this does nothing.
      if (dopelist.writeback) {
	// Write back changes
	dopelist.baseimage4.aeiou(102, 0, 0, 0L);
      }
    }
  }

  protected void chkerror()
  {
    // The unlocked read only skips the check when nothing is open. Errors are logged, not thrown.
    Dope dp = dopelist;
    if (dp == null) { return; }

    synchronized(this) {
      int err = dp.baseimage4.aeiou(101, 0, 0, 0L);
      if (err != 0) {
	ErrLog.postFile(this, new JpxerrnoException(err, "pximage_pxlibfilestream"), dp.filename);
      }
    }
  }

  private boolean destroying = false;

  public void destruct()
  {
    // Prevents a second pass, for example from finalize after an explicit destruct.
    if (destroying) { return; }

    destroying = true;

    // Errors are checked and changes written back before the states are freed.
    chkerror();

    // Write back changes
    writeBack();

    // Destruct the super-object
    super.destruct();

    // Free the states, waiting while consumers remain
    while (dopelist != null) {
      synchronized(this) {
	if (freeDope(dopelist)) {
	  // The head was freed, so the next older state becomes the head. The loop only ends once
	  // every state has been freed.
	  dopelist = dopelist.cdr; continue;
	}
      }
      // While consumers remain, wait 100 ms and run collection and finalization before trying
      // again, so that consumers that were dropped get a chance to be finalized first.
      try {
	Thread.sleep(100);
      } catch (InterruptedException i) {
      }
      Runtime cx = Runtime.getRuntime();
      cx.gc();
      cx.runFinalization();
    }
  }

  protected void finalize() throws Throwable {
    destruct();
    super.finalize();
  }

  // ---------------------------------------------------------------------------
  // Temp area for acquiring the timestamp.
  //
  byte  tsbuf[] = new byte[512]; // Receives the time stamp text
  byte tsflag[][] = {  // Search targets for time entries
    "captticks[0]=".getBytes(),
    "captticks[1]=".getBytes(),
    "captticku[0]=".getBytes(),
    "captticku[1]=".getBytes()
  };
  int  tstick[] = { 0, 0, 0, 0 }; // Actual acquired contents of the time entries

  // ---------------------------------------------------------------------------
  /***
   * Return the time stamp of a frame.
   *
   * @param channel Index of the frame.
   *
   * @return The time stamp as two values, or null if the file holds
   * no time stamps.
   */
  public synchronized long[] getTimeStamp(int channel)
    throws ArrayIndexOutOfBoundsException
  {
    // When the file has no time stamps, null is returned before the channel is checked. Only
    // negative channels are rejected here.
    if (dopelist.timestampsize == 0) {
      return null; // Not available
    } else if (channel < 0) {
      throw new ArrayIndexOutOfBoundsException();
    }

    // Request the time stamp text.
    dopelist.baseimage4.aeiou_ts(IntX.CC('t', 's'), channel,
				 tsbuf.length, tsbuf);

    // Parse the tick entries from the text.
    for (int i=0; i<4; i++) {
      int t1k;
      if ((t1k = ByteX.strstr(tsbuf,  // Search buffer
			      0,      // Start at begin
			      tsflag[i] // On what text
			      )) >= 0) {
	int t2k = ByteX.strchr(tsbuf,  // Search buffer
			       t1k + 1, // after the key
			       (byte) ' '); // for a space
	// A value with no space after it runs to the end of the buffer.
	if (t2k < 0) {t2k = tsbuf.length;}
	long itstix = 0;
	for (int tsix = t1k + tsflag[i].length; tsix < t2k; tsix++){
	  itstix = itstix * 10 + Character.digit((char) tsbuf[tsix], 10);
	}
	// The value is truncated to 32 bits and treated as unsigned later. An entry missing from the
	// text keeps the value from an earlier call, because tstick is a field.
	tstick[i] = (int) itstix;
      }
    }

    // Combine the tick count and the tick period.
    double dTstixAge = 0.0;
    // captticks[1] supplies the high 32 bits and captticks[0] the low 32 bits, both read as
    // unsigned.
    long lTstixAge = (tstick[0] & 0xffffffffL) |
      ((long)tstick[1] << 32); // Combine the two 32-bit halves.
    // Avoid dividing by zero.
    if (tstick[3] != 0) {
      // The tick period is captticku[0] / captticku[1], both unsigned. A zero divisor leaves the
      // period at 0, which gives an age of 0.
      dTstixAge = (double) (tstick[2] & 0xffffffffL) / (tstick[3] & 0xffffffffL);
    }

    // Return the sum of the timestamp offset, and the computed age
    long timestamp[] = new long[2];
    // Example: 2500 ticks with a period of 1.0 give an age of 2.5. Whole units (2) are added to
    // the offset, and the fraction becomes 500 * 1,000,000 = 500,000,000 in timestamp[1].
    timestamp[0] = dopelist.timestampoffs + (long)((double) lTstixAge * dTstixAge / 1000.0);

    { double TstixAge = (double)lTstixAge * dTstixAge / 1000.0;
      timestamp[1] = ((long)((TstixAge - Math.floor(TstixAge))
			     * 1000.0)) * 1000000L;
    }
    return timestamp;
  }
  // ---------------------------------------------------------------------------
  public static int fileinfo(String fname, Jpximfileinfo fileinfo)
    throws JpxerrnoException
  {
    PIXCISeqDiskVImageObj vif = null;
    try {
      // Opened as a viewer so that metadata can be read in restricted modes. The finally block
      // destructs the object even when reading fails.
      vif = new PIXCISeqDiskVImageObj("", "", fname, false, 116, true);
      fileinfo.imdim = (Jpxywindow) vif.dopelist.imdim.clone();
      fileinfo.d     = (Jpximagedata) vif.dopelist.baseimage2.d.clone();
      fileinfo.h     = (Jpximagehints) vif.dopelist.baseimage2.h.clone();
      fileinfo.type = "VIF";
      fileinfo.vif_nframes = vif.dopelist.nframes;
      // Whole frames in the first file, without the frameBuffers cap or the minimum across files
      // that vif_nframes carries.
      fileinfo.vif_sizeframes = (int)(vif.dopelist.filesize[0] / vif.dopelist.frameiosize);
      fileinfo.vif_bpc     = vif.dopelist.boardspercamera;
    } finally {
      if (vif != null) {vif.destruct();}
    }
    return 0;
  }

  // ---------------------------------------------------------------------------
  // Save the video format and the .ini properties.
  // N.B.: If frames carry a timestamp, the parameter must be passed
  // as non-zero. Otherwise, the timestamp size is recorded as zero.
  static void saveFmtIni(MuiFrame parentframe, String fname, String vxNameApp,
			 Kpxlib pxlib, Kpxvidstate state, int timestamp, int disksectorsize, int nframes,
			 double captrate)
    throws JpxerrnoException
  {
    String fmtname   = MoiFile.reSuffix(fname, ".fmt");
    String ininame   = MoiFile.reSuffix(fname, ".ini");
    String tag       = "";
    Frame frame = AwtX.mainFrameOf(parentframe);
    if (frame != null) {
      tag = StringX.replace(frame.getTitle(), "\u00ae", "(r)");
    }
    // Add the library and driver ids to the tag
    try {
      Kpxdevinfo devinfo = new Kpxdevinfo();
      pxlib.getDevInfo(1, 0, devinfo);
      tag = tag + "\n" + devinfo.libraryid;
      tag = tag + "\n" + devinfo.driverid;
    } catch (JpxerrnoException jpxerr) {
    }

    // Save the video format.
    pxlib.exportStateCopy
      (0, 31232, state, 0, fmtname, "w",
       tag, // Image description
       vxNameApp + ": " + fname
       );

    int ddch_len = new Kpxbufstatusfile().ddch_len;

    int pdodal = state.vidres.frame.pdodal;
    int framenormbufs = 0;
    // The number of normalization buffers is the largest negated negative entry among the offset,
    // gain and defect buffers. Non-negative entries do not count. Example: offsets {-2, 0} with
    // gains {-1, 0} give 2.
    for (int i=0; i<state.vidimage.go.offsbuffer.length; i++) {
      if (state.vidimage.go.offsbuffer[i] < 0) {framenormbufs = Math.max(framenormbufs, -state.vidimage.go.offsbuffer[i]);}
      if (state.vidimage.go.gainbuffer[i] < 0) {framenormbufs = Math.max(framenormbufs, -state.vidimage.go.gainbuffer[i]);}
      if (state.vidimage.go.dfctbuffer[i] < 0) {framenormbufs = Math.max(framenormbufs, -state.vidimage.go.dfctbuffer[i]);}
    }
    // A time-stamped frame is stored with its status block after it. Example: 1,000,000 + 512 =
    // 1,000,512, before the sector size is applied. The sector size is applied only when it is
    // non-zero.
    int frameiosize   = timestamp != 0 ? pdodal + ddch_len : pdodal;
    if (disksectorsize != 0){
      frameiosize = IntX.multup(frameiosize, disksectorsize);
    }
    Properties prop = new Properties();
    prop.put("frameBufferSize", Integer.toString(pdodal));
    prop.put("frameNormalizationBuffers", Integer.toString(framenormbufs));
    prop.put("frameIOSize",    Integer.toString(frameiosize));
    prop.put("diskSectorSize", Integer.toString(disksectorsize));
    // Must agree with frameIOSize: the block length when time-stamped, 0 otherwise.
    prop.put("timeStampSize",  Integer.toString(timestamp != 0 ? ddch_len : 0));
    // Split the library's time offset into unsigned 32-bit hex halves, low half first.
    // loadProperties joins them back with the high half shifted by 32.
    prop.put("timeStampOffset0", Long.toString((pxlib.getEquivalentTimeMillisOffset() >> 0) & 0xFFFFFFFFL, 16));
    prop.put("timeStampOffset1", Long.toString((pxlib.getEquivalentTimeMillisOffset() >> 32) & 0xFFFFFFFFL, 16));
    prop.put("VideoFrameFile", fname);
    prop.put("VideoFrameFormat", fmtname);
    prop.put("pxvidformat.fgfamily", Integer.toString(state.vidformat.fgfamily));
    prop.put("pxvidformat.fgmodel", Integer.toString(state.vidformat.fgmodel));
    prop.put("pxvidformat.fgsubmodel", Integer.toString(state.vidformat.fgsubmodel));
    prop.put("pxvidformat.boardspercamera", Integer.toString(state.vidformat.boardspercamera));
    prop.put("frameBuffers", Integer.toString(nframes));
    prop.put("frameRate",    Double.toString(captrate));
    try {
      FileOutputStream outStream = new FileOutputStream(ininame);
      prop.store(outStream, null);
      outStream.close();
    } catch (IOException ew) {
      throw new JpxerrnoException(-7, "");
    }
  }

    public String getCaptureParameters(int parameter, int option) {
		// Only the single values 1, 2, 4 and 8 match. A combined value such as 3 returns "". The
		// option argument is ignored.
		return switch (parameter) {
            case 1 -> dopelist.cameraSettings;
            case 2 -> dopelist.adConverterSettings;
            case 4 -> dopelist.exsyncSettings;
            case 8 -> dopelist.captAdjSettings;
            default -> "";
        };
	}
}
