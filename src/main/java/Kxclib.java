/*
 * Java side of the frame grabber library. Each instance owns a native handle in peer[0], made by
 * the constructor and released in finalize, and nearly every method passes that handle to the
 * matching KxclibPeer call. open fetches device parameters and each unit's device info, storing
 * every unit's s object in both xcdevinfo and the base class's pxdevinfo, where the capability
 * queries read it. preclose sets a flag that makes most calls return at once until the next open.
 * Static members hold the 16-slot client list, board names shared by all instances, and an offline
 * instance for fault panels.
 */
import java.awt.Frame;
import java.awt.Panel;

/**
 * Kxclib represents the frame grabber library.
 */
class Kxclib extends Kpxlib {


  /**
   * Get number of clients of all types.
   */
  public static int nClients() {
    // Counts non-null slots, so an empty list gives 0 and a full one gives 16.
    int n = 0;
    for (int i=0; i<16; i++) {
      // Counts the occupied slots of xcliblist; 16 is its fixed size.
      if (xcliblist[i] != null) n++;
    }
    return n;
  }


  /**
   * Get number of device units of all libs combined.
   */
  public static int nClientsUnits() {
    // Sums unit counts over the listed clients; for example, libs reporting 2 and 1 units give 3,
    // and an empty list gives 0.
    int n = 0;
    for (int i=0; i<16; i++) {
      // Only unit 0's info holds the unit count, so a lib not opened past "-configure" adds 0 to
      // the total.
      Kxclib lib = xcliblist[i];
      if (lib != null) {
        Kxcdevinfo info = lib.xcdevinfo[0];
        if (info != null) n += info.s.nunits;
      }
    }
    return n;
  }
  /**
   * There is one slot per client; nClients() and nClientsUnits() scan all 16.
   */
  public static Kxclib xcliblist[] = new Kxclib[16];


  /**
   * The same list of clients under its other name.
   */
  public static Kxclib xclibs[] = xcliblist;


  /**
   * An unopened xclib instance.
   */
  public static final Kxclib xclibsObserver = new Kxclib();


  /**
   * A static xclib opened offline.
   */
  public static final Kxclib xclibsOffline = new Kxclib();
  static {
    // Runs once at class load, after xclibsOffline is constructed above, because static
    // initializers run in text order.
    try {
      // A failed offline open, or a missing native library, is silently ignored, so xclibsOffline
      // may stay unopened.
      xclibsOffline.open("-offline",null,null,null);
    } catch(JpxerrnoException e) {
    } catch(UnsatisfiedLinkError e) {       // No native library
    }
  }


  /**
   * Make a new Kpxlib of the same family;
   * Don't open it.
   */
  public Kpxlib makeKpxlibSameFamily() {
	// The result has its own native peer, made by the constructor, and stays unopened until its
	// caller opens it.
	return new Kxclib();
  }


  /**
   * Construct an Kxclib with an associated native peer.
   */
  public Kxclib() {
    // peer is passed as the array so the native call can store the handle in its slot; instance
    // field initializers have already run, so peer exists here.
    try {
      // Any failure to create the native peer is swallowed, leaving peer[0] at 0 for every later
      // call.
      KxclibPeer.peer1(peer);
    } catch(JpxerrnoException e) {
    }
  }


  /**
   * destructor; will call the peer close.  Just in case you forgot.
   */
  protected void finalize() throws Throwable {
    try {
	  // The native close must run while the handle is still valid, before peer0 releases it below.
	  if (peer != null) KxclibPeer.close3(peer[0]);
    } catch(JpxerrnoException e) {
      // not much to do
    }
    // Reached even when close3 threw, because that exception is caught above.
    if (peer != null) KxclibPeer.peer0(peer);
	// Chains to Kpxlib's finalizer after this peer is released.
	super.finalize();
  }


  /**
   * Handle of the native peer.
   */
  private long[] peer = new long[]{0};


  // Kxc specific data members

  protected Kxcdevinfo xcdevinfo[] = new Kxcdevinfo[16];
  /**
   * Replaced by a new object on every open that is not offline, before the device parameters are
   * fetched into it; null on a fresh instance until then.
   */
  protected Kxcdevparms xcdevparms;


  /**
   * Return the XCdevinfo for a specified unit.  The Kxclib must be open.
   */
  public Kxcdevinfo getKxcdevinfo(int unit) {
    // Returns null for an index outside the 16 slots and for a unit not filled in by open().
    if (unit < 0 || unit >= xcdevinfo.length) return null;
    return xcdevinfo[unit];
  }


  /**
   * return Dev Parms.
   */
  public Kxcdevparms getKxcdevparms() {
    // Returns the object from the last such open; a later open does not change one already handed
    // out, since it makes a new one.
    return xcdevparms;
  }


  /**
   * Return the number of hardware units.  The Kxclib must be open.
   */
  public int nUnits() {
    // Returns 0 until open() has fetched unit 0's info.
    Kxcdevinfo kxcdevinfo = xcdevinfo[0];
    if (kxcdevinfo == null) return(0);
    // Reads nunits from the s object that open filled, so the value is whatever the native call
    // wrote.
    return kxcdevinfo.s.nunits;
  }


  // Informationals


  // Default names; a launcher replaces them with setBoardName or setAlternateBoardName.

  private static String boardName = null;
  private static String boardNameNoun = null;
  private static String boardUnitNoun = null;


  /**
   * The menu label is the board name, so setBoardName changes both.
   */
  public String getMenuName() {
    return getBoardName();
  }


  public String getBoardName() {
    // Each of these getters falls back to a fixed default while its static name is null; being
    // static, the names are shared by every instance.
    return (boardName != null) ? boardName : "Frame Grabber";
  }


  /**
   * Falls back independently of boardName, so setting only the name leaves this noun form at its
   * default.
   */
  public String getBoardNameAndNoun() {
    return (boardNameNoun != null) ? boardNameNoun : "Frame Grabber Board";
  }


  public String getBoardShortNoun() {
    // The short and long nouns are fixed; setBoardName does not change them.
    return "Board";
  }

  public String getBoardLongNoun() {
    return "Frame Grabber";
  }

  public String getBoardUnitNoun() {
    return (boardUnitNoun != null) ? boardUnitNoun : "Unit";
  }

  /**
   * Set the board name, the name with its noun, and the noun for a unit.
   */
  public static void setBoardName(String boardName, String boardNameNoun, String boardUnitNoun) {
    // Any argument may be null, which puts just that name back to its default.
    Kxclib.boardName = boardName;
    Kxclib.boardNameNoun = boardNameNoun;
    Kxclib.boardUnitNoun = boardUnitNoun;
  }

  /**
   * Set an alternate board name, noun and unit noun, unless a board name is already defined.
   */
  public static void setAlternateBoardName(String boardName, String boardNameNoun, String boardUnitNoun) {
    // Only boardName is tested, so a first call that left boardName null while setting the nouns
    // does not stop this one from replacing all three.
    if (Kxclib.boardName != null) {
       return;
    }
    // Otherwise all three names are set, nulls included.
    setBoardName(boardName, boardNameNoun, boardUnitNoun);
  }


  // Some model names

  public String modelName(int model) {
    // Model names for this family come from PIXCI, where the 1394 panel uses FWLIB.
    return PIXCI.modelName(model);
  }

  public String modelName(int model, boolean shortname) {
    return PIXCI.modelName(model, shortname);
  }

  public String submodelName(int model, int submodel) {
    // Both PIXCI flags are passed as false here.
    return PIXCI.submodelName(model, submodel, false, false);
  }


  // Begin mapped methods


    /**
     * Set while the library is closing.
     */
    private boolean closing = false;

	public void preclose() {
		// From here until the next open(), most mapped methods return 0 without calling the native
		// library.
		closing = true;
	}

    /**
     * Open the driver.
     */
    public int open(String user, String appname, String oSpreader, String oApp) throws JpxerrnoException {
        // Cleared first, so a library that had preclose called can serve calls again once
        // reopened.
        closing = false;
    	// This native result is what open returns on every path, including the offline and
    	// configure early returns.
    	int retval = KxclibPeer.open3(peer[0], user, appname, oSpreader, oApp);
        // An offline open stops here, so xcdevparms, xcdevinfo and pxdevinfo keep whatever they
        // held before and nUnits() stays 0 on a fresh instance.
        if (user != null && user.indexOf("-offline") >= 0) return retval;

		// A fresh object each open, so one taken earlier from getKxcdevparms keeps its old values.
		xcdevparms = new Kxcdevparms();
        // The second argument is a unit bit mask: 1 selects unit 0, the same mask used in the
        // first getXCDevInfo below.
        KxclibPeer.getDevParms(peer[0], 1, 0, xcdevparms);

        // A "-configure" open fetches device parameters but no per-unit info.
        if (user != null && user.indexOf("-configure") >= 0) return retval;


        // Unit 0 is fetched before the loop because its nunits sets the loop bound.
        xcdevinfo[0] = new Kxcdevinfo();
        // pxdevinfo shares the same .s object as xcdevinfo, so the base class sees the data that
        // getXCDevInfo fills in next.
        pxdevinfo[0] = xcdevinfo[0].s;
        KxclibPeer.getXCDevInfo(peer[0], 1, 0, xcdevinfo[0]);

        // The unit count comes from unit 0's info, and each unit is addressed by a one-bit mask.
        for (int unit=1; unit < xcdevinfo[0].s.nunits; unit++) {
            // Example: nunits 3 fills slots 1 and 2 using masks 2 and 4; nunits 0 or 1 skips the
            // loop.
            xcdevinfo[unit] = new Kxcdevinfo();
            pxdevinfo[unit] = xcdevinfo[unit].s;
            KxclibPeer.getXCDevInfo(peer[0], 1<<unit, 0, xcdevinfo[unit]);
        }
        return retval;
    }

    /**
     * Close the driver.
     */
    public int close() throws JpxerrnoException {
		// close leaves closing, xcdevparms, xcdevinfo and pxdevinfo as they are, so nUnits still
		// reports the last open's count afterwards.
		return KxclibPeer.close3(peer[0]);
    }


	public int liblibid(Kpxdevinfo devinfo) throws JpxerrnoException {
		// A static peer call with no handle, so it works whether or not this instance is open;
		// FaultPanel relies on that.
		return KxclibPeer.liblibid(devinfo);
	}

    /**
     * Open status.
     */
    public int isopen() {
      // Passes only the handle; a handle left at 0 by a failed peer1 is passed as is.
      return KxclibPeer.isopen3(peer[0]);
    }

    /**
	 * Get device fault information.
     */
    public int getFault(int dev, int unit,Kpxdevfault devfault) throws JpxerrnoException {
        // Unlike the calls from getVidStatus on, getFault has no closing check and always reaches
        // the native library.
        return KxclibPeer.getFault(peer[0], dev, unit, devfault);
    }


    /**
     * Get video status.
     */
    public int getVidStatus(int dev, int unit, Kpxvidstatus vidstatus, int select) throws JpxerrnoException {
        // Each pass-through below returns 0 without touching the native library once preclose()
        // has run.
        if (closing) return(0);
        return KxclibPeer.getVidStatus(peer[0], dev, unit, vidstatus, select);
    }


    /**
     * gets vidstatus time:vcnt
     */
    public int getVidStatusTimeVcnt(int dev, int unit) {
        // These status getters declare no JpxerrnoException, and a 0 from them may mean only that
        // preclose has run.
        if (closing) return(0);
        return KxclibPeer.getVidStatusTimeVcnt(peer[0], dev, unit);
    }


    /**
     * gets vidstatus time:field
     */
    public int getVidStatusTimeField(int dev, int unit) {
        if (closing) return(0);
        return KxclibPeer.getVidStatusTimeField(peer[0], dev, unit);
    }


    /**
     * gets vidstatus vcnt
     */
    public int getVidStatusVCntEoc(int dev, int unit) {
        if (closing) return(0);
        return KxclibPeer.getVidStatusVCntEoc(peer[0], dev, unit);
    }


    /**
     * gets vidstatus time:ticks0
      */
    public int getVidStatusTimeTicks0(int dev, int unit) {
        if (closing) return(0);
        return KxclibPeer.getVidStatusTimeTicks0(peer[0], dev, unit);
    }


    /**
     * gets vidstatus time:gptrigcount[]
     */
    public int getVidStatusGptrigCount(int dev, int unit, int trig) {
        if (closing) return(0);
        return KxclibPeer.getVidStatusGptrigCount(peer[0], dev, unit, trig);
    }


    /**
     * Get going buffer status.
     */
    public int goingBufStatus(int dev, int unit, int reason, Kpxbufstatus bufstatus) throws JpxerrnoException {
        if (closing) return(0);
        return KxclibPeer.goingBufStatus(peer[0], dev, unit, reason, bufstatus);
    }


    /**
     * Wait for a captured field.
     */

    public int waitForCapturedField(int dev, int unit) throws JpxerrnoException {
        if (closing) return(0);
        // While closing, this returns 0 at once instead of waiting for a field.
        return KxclibPeer.waitForCapturedField(peer[0], dev, unit);
    }


    /**
     * Define a new state.
     */
    public int defineState(int dev, int unit, Kpxvidstate vidstate) throws JpxerrnoException {
        if (closing) return(0);
        // Like the other state calls, vidstate is handed to the peer and nothing is kept on the
        // Java side.
        return KxclibPeer.defineState(peer[0], dev, unit, vidstate);
    }


    /**
     * Delete an existing state.
     */
    public int deleteState(int dev, int unit, Kpxvidstate vidstate) throws JpxerrnoException {
        if (closing) return(0);
        return KxclibPeer.deleteState(peer[0], dev, unit, vidstate);
    }


    /**
     * Get a state.
     */
    public int getState(int dev, int unit, Kpxvidstate vidstate) throws JpxerrnoException {
        if (closing) return(0);
        return KxclibPeer.getState(peer[0], dev, unit, vidstate);
    }



    /**
     * Initialize a pximage structure.
     */
    public int initPximage(int dev, Jpximage pximage, int format, int nseq, int seq, int nx, int ny) throws JpxerrnoException {
        if (closing) {
            // While closing, the image is reset to its null definition and 1 is returned.
            pximage.pximage_defnull();
            return 1;
        }
        // The native result is returned as is; the 1 above is returned only while closing.
        return KxclibPeer.initPximage(peer[0], dev, pximage, format, nseq, seq, nx, ny);
    }


    /**
     * Initialize a pximage3 structure.
     */
    public int initPximage3(int dev, Jpximage3 pximage3, int format, int nseq, int seq, int nx, int ny) throws JpxerrnoException {
        if (closing) {
            pximage3.pximage3_defnull();
            return 1;
        }
        // The same closing rule as initPximage, applied to the Jpximage3 form.
        return KxclibPeer.initPximage3(peer[0], dev, pximage3, format, nseq, seq, nx, ny);
    }


    /**
     * Export a file copy of a state.
     */
    public int exportStateCopy(int dev, int unit, Kpxvidstate vidstate, int param, String name, String filename, String type, String comments) throws JpxerrnoException {
        if (closing) return 0;
        return KxclibPeer.exportStateCopy(peer[0], dev, unit, vidstate, param, name, filename, type, comments);
    }


    /**
     * Import a file copy of a stored state.
     */
    public int importStateCopy(int dev, int unit, Kpxvidstate vidstate, int param, String pname, String filename) throws JpxerrnoException {
        if (closing) return(0);
        return KxclibPeer.importStateCopy(peer[0], dev, unit, vidstate, param, pname, filename);
    }


    /**
     * Initialize a state copy.
     */
    public int initStateCopy(int dev,int unit,Kpxvidstate vidstate,Kpxdevinfo devinfo,String name,int param) throws JpxerrnoException {
        if (closing) return 0;
        // devinfo here is the caller's object, not one of those that open stored.
        return KxclibPeer.initStateCopy(peer[0], dev,unit,vidstate,devinfo,name,param);
    }


    /**
     * Get device info for a device.
     */
    public int getDevInfo(int dev, int unit, Kpxdevinfo devinfo) throws JpxerrnoException {
        if (closing) return 0;
        // Fills the caller's devinfo; the copies stored by open stay as they were.
        return KxclibPeer.getDevInfo(peer[0], dev, unit, devinfo);
    }


    /**
     * Set the video configuration.
     */
    public int setVideoConfig(int dev, int unit, int param, Kpxvidstate vidstate) throws JpxerrnoException {
     if (closing) return(0);
     return KxclibPeer.setVideoConfig(peer[0], dev, unit, param, vidstate);
    }

    public int setVideoAdjust(int dev, int unit, int param, Kpxvidstate vidstate) throws JpxerrnoException {
       if (closing) return(0);
       return KxclibPeer.setVideoAdjust(peer[0], dev, unit, param, vidstate);
    }

    /**
     * Configure a live capture buffer.
     */
    public int setLiveBuf(int dev, int unit, int param, Kpxvidstate vidstate, int mode, int fps) throws JpxerrnoException {
       if (closing) return(0);
       // The live, snapshot and sequence buffer calls all return 0 while closing, so no capture is
       // started through them after preclose.
       return KxclibPeer.setLiveBuf(peer[0], dev, unit, param, vidstate,
                                    mode, fps);
    }

    public int setLivePairBuf(int dev, int u, int fps, Kpxvidstate vidState,
                              int trig0, int trig1, int postn1,
                              int postn0, int params) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.setLivePairBuf(peer[0], dev, u, fps, vidState,
                                       trig0, trig1, postn1, postn0,
                                       params);
    }


    /**
     * Configure live sequence capture.
     */
    public int setLiveSeqBuf(int dev, int u, int fps, Kpxvidstate vidState,
                             int mode, int wrapmode, int trig, int skip, int field0, int count) throws JpxerrnoException {
       if (closing) return(0);
       return KxclibPeer.setLiveSeqBuf(peer[0], dev, u, fps, vidState,
                                       mode, wrapmode,
                                       trig, skip, field0, count);
    }


    /**
     * Configure a live snapshot capture buffer.
     */
    public int setSnapBuf(int dev, int unit, int param, Kpxvidstate vidstate, int mode, int fps) throws JpxerrnoException {
        if (closing) return(0);
        return KxclibPeer.setSnapBuf(peer[0], dev,unit,param,vidstate,
                                     mode,fps);
    }

    public int setSnapPairBuf(int dev, int u, int fps, Kpxvidstate vidState,
                               int trig0, int trig1, int postn1, int postn0) throws JpxerrnoException {
       if (closing) return(0);
       return KxclibPeer.setSnapPairBuf(peer[0], dev, u, fps, vidState,
                                        trig0, trig1, postn1, postn0);
    }


    /**
     * Configure live capture buffer with trigger.
     */
    public int setLiveTrigBuf(int dev, int u, int fps, Kpxvidstate vidState, int trig0, int trig1, Kpxtrigspec trigspec) throws JpxerrnoException {
       if (closing) return(0);
       return KxclibPeer.setLiveTrigBuf(peer[0], dev, u, fps, vidState,
                                        trig0, trig1, trigspec);
    }


    /**
     * Take device off of live.
     */
    public int setUnLive(int dev, int u, int fps, Kpxvidstate vidState)
                         throws JpxerrnoException {
        if (closing) return(0);
        // Also skipped while closing, so a unit still live at preclose is not taken off live by
        // this call.
        return KxclibPeer.setUnLive(peer[0], dev, u, fps, vidState);
    }


    /**
     * Abort live video sequence.
     */
    public int setAbortLive(int dev, int unit, int param, Kpxvidstate vidstate) throws JpxerrnoException {
        if (closing) return(0);
        return KxclibPeer.setAbortLive(peer[0],dev,unit,param,vidstate);
    }


    /**
     * Get the status of live video.
     */
    public int getLiveStatus(int dev, int unit, int param) throws JpxerrnoException {
        if (closing) return(0);
        // Returns 0 while closing, so a caller cannot tell that case from a 0 status by value.
        return KxclibPeer.getLiveStatus(peer[0], dev,unit,param);
    }


    /**
     * Configure buffer using array of vidphys.
     */
    public int setLivePhys(int dev, int u, int fps, Kpxvidstate vidState,
			   Kpxvidphys vidphys[]) throws JpxerrnoException {
       if (closing) return(0);
       // The whole vidphys array is handed to the peer unchanged.
       return KxclibPeer.setLivePhys(peer[0], dev, u, fps, vidState,
				     vidphys);
    }


    /**
     * Set camera configuration.
     */
    public int setCameraConfig(int dev, int unit, int param, Kpxvidstate vidstate) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.setCameraConfig(peer[0], dev,unit,param,vidstate);
    }


    public int getGpin(int dev, int unit, int param) throws JpxerrnoException {
      if (closing) return(0);
      // getGpin, setGpin, getGpout and setGpout take the same three arguments and all return 0
      // while closing.
      return KxclibPeer.getGpin(peer[0], dev,unit,param);
    }


    public int setGpin(int dev, int unit, int param)  throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.setGpin(peer[0], dev,unit,param);
    }


    public int getGpout(int dev, int unit, int param) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.getGpout(peer[0], dev,unit,param);
    }


    public int setGpout(int dev, int unit, int param) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.setGpout(peer[0], dev,unit,param);
    }


    /**
     * The four ioctl variants differ only in buf's element type; the argument order and the
     * closing rule are the same.
     */
    public int ioctl_byte(int dev, int unit, int cmdchar, int cmdnumber, int cmdlen, byte[] buf, int rdflag, int verbose) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.ioctl_byte(peer[0], dev,unit,cmdchar,cmdnumber,cmdlen,buf,rdflag,verbose);
    }


    public int ioctl_short(int dev, int unit, int cmdchar, int cmdnumber, int cmdlen, short[] buf, int rdflag, int verbose) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.ioctl_short(peer[0], dev,unit,cmdchar,cmdnumber,cmdlen,buf,rdflag,verbose);
    }


    public int ioctl_int(int dev, int unit, int cmdchar, int cmdnumber, int cmdlen, int[] buf, int rdflag, int verbose) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.ioctl_int(peer[0], dev,unit,cmdchar,cmdnumber,cmdlen,buf,rdflag,verbose);
    }


    public int ioctl_long(int dev, int unit, int cmdchar, int cmdnumber, int cmdlen, long[] buf, int rdflag, int verbose) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.ioctl_long(peer[0], dev,unit,cmdchar,cmdnumber,cmdlen,buf,rdflag,verbose);
    }


    public int io32(int dev, int unit, int trailerflag, int write32flag, byte buf[], int offset, int wdflag) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.io32(peer[0], dev,unit,trailerflag,write32flag,buf,offset,wdflag);
    }


    /**
     * io64 takes a 64-bit address where io32 takes a trailerflag; both share buf, offset and
     * wdflag.
     */
    public int io64(int dev, int unit, long address, int write64flag, byte buf[], int offset, int wdflag) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.io64(peer[0], dev,unit,address,write64flag,buf,offset,wdflag);
    }


    public int imap(int dev, int unit, long cmd, long io[]) throws JpxerrnoException {
      if (closing) return(0);
      // io is handed to the peer as the array given; imapr below takes no cmd.
      return KxclibPeer.imap(peer[0], dev,unit,cmd,io);
    }


    public int imapr(int dev, int unit, long io[]) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.imapr(peer[0],dev,unit,io);
    }


    /**
     * abort goes to the native call as given; while closing it is never called, since the method
     * returns first.
     */
    public int bufferSaveStream(Jpxabortfunc abort, int d, int p, int c, int s, int step, String filename, long stream, int reclen, int param) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.bufferSaveStream(peer[0], abort, d,p,c,s,step,filename,stream,reclen,param);
    }


    /**
     * Mirrors bufferSaveStream argument for argument.
     */
    public int bufferLoadStream(Jpxabortfunc abort, int d, int p, int c, int s, int step, String filename, long stream, int reclen, int param) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.bufferLoadStream(peer[0], abort, d,p,c,s,step,filename,stream,reclen,param);
    }


    /**
     * The make, free, load and save calls share one argument list, so the same set of values
     * serves them all.
     */
    public int makePximageBuf(int dev, int unit, Kpximagebuf ibuf,int format,int ocase,int dim,int yflip,int rotate,int param) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.makePximageBuf(peer[0], dev, unit,
                               ibuf,format,ocase,dim,yflip,rotate,param);
    }


    public int freePximageBuf(int dev, int unit, Kpximagebuf ibuf,int format,int ocase,int dim,int yflip,int rotate,int param) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.freePximageBuf(peer[0], dev, unit,
                               ibuf,format,ocase,dim,yflip,rotate,param);
    }


    public int loadPximageBuf(int dev, int unit, Kpximagebuf ibuf,int format,int ocase,int dim,int yflip,int rotate,int param) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.loadPximageBuf(peer[0], dev, unit,
                               ibuf,format,ocase,dim,yflip,rotate,param);
    }


    public int savePximageBuf(int dev, int unit, Kpximagebuf ibuf,int format,int ocase,int dim,int yflip,int rotate,int param) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.savePximageBuf(peer[0], dev, unit,
                               ibuf,format,ocase,dim,yflip,rotate,param);
    }


    public int getDopeVidPhys(int dev, int unit, Kpxvidphys vidphys) throws JpxerrnoException {
      if (closing) return(0);
      // Like the state-copy calls below, this returns 0 while closing without touching vidphys.
      return KxclibPeer.getDopeVidPhys(peer[0], dev, unit, vidphys);
    }


    public int fixxStateCopy(int dev, int unit, Kpxvidstate vidstate) throws JpxerrnoException {
      if (closing) return(0);
      // fixx, fill and sign all act on the caller's vidstate, passing it straight through.
      return KxclibPeer.fixxStateCopy(peer[0], dev, unit, vidstate);
    }


    public int fillStateCopy(int dev, int unit, Kpxvidstate vidstate, int param) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.fillStateCopy(peer[0], dev, unit, vidstate, param);
    }


    public int signStateCopy(int dev, int unit,Kpxvidstate vidstate,int pwrite,int psign) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.signStateCopy(peer[0], dev, unit,
                                      vidstate,pwrite,psign);
    }


    /**
     * handle is a separate value passed beside peer[0], not this library's own handle.
     */
    public int writebuffer(long handle, int d, int u, int p, int c, int s, int step) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.writebuffer(peer[0], handle, d, u,p,c,s,step);
    }


    public int readbuffer(long handle, int d, int u, int p, int c, long stream, int nbytes, int step) throws JpxerrnoException {
      if (closing) return(0);
      // readbuffer adds stream and nbytes, which writebuffer does not take.
      return KxclibPeer.readbuffer(peer[0], handle, d, u,p,c,stream,nbytes,step);
    }


    /**
     * readbuffer2 takes no handle, but adds timeout, loop count and user size.
     */
    public int readbuffer2(int d, int u, int p, int c, long stream, int nbytes, long timeout, int nloops, long usersize, int step) throws JpxerrnoException {
      if (closing) return(0);
      return KxclibPeer.readbuffer2(peer[0], d, u,p,c,stream,nbytes,timeout,nloops,
				    usersize,step);
    }


    public int pximage_filestream(int dev, long[] seekdata, Jpximage3 pximage3, Jpximage pximage,int xleft,int xright,long vscc,long jpgm,int mode,int feedback,int itemp0, int itemp1,int itemp2,int param) throws JpxerrnoException {
    if (closing) return(0);
    // The three pximage stream calls pass seekdata and both image forms together, and return 0
    // while closing.
    return KxclibPeer.pximage_filestream(peer[0], dev, seekdata, pximage3, pximage,xleft,xright,vscc,jpgm,mode,feedback,itemp0,itemp1,itemp2,param);
    }


    public int pximage_XLRstream(long[] seekdata, Jpximage3 pximage3, Jpximage pximage,int tag,int streamno,int onstream,long[] streamptrs,int[] streamisodd,int[] reclens,int playfps,int pagesize,int reclencomp,int itemp0,int itemp1,int itemp2,int param) throws JpxerrnoException {
    if (closing) return(0);
    // The only stream call without a dev argument.
    return KxclibPeer.pximage_XLRstream(peer[0], seekdata, pximage3, pximage,tag,streamno,onstream,streamptrs,streamisodd,reclens,playfps,pagesize,reclencomp,itemp0,itemp1,itemp2,param);
    }


    public int pximage_memstream(int dev, long[] seekdata, Jpximage3 pximage3, Jpximage pximage,int xleft,int xright,long jpgm, int itemp0,int itemp1,int itemp2, int param) throws JpxerrnoException {
    if (closing) return(0);
    return KxclibPeer.pximage_memstream(peer[0], dev, seekdata, pximage3, pximage,xleft,xright,jpgm,itemp0,itemp1,itemp2,param);
    }


    public int StretchDIBits(int hdc, int x0, int y0, int x1, int y1, int dgx, int dgy, int dgw, int dgh, long bits, int bitinfo, int pwidth, int pheight, int operation) throws JpxerrnoException {
    if (closing) return(0);
    return KxclibPeer.StretchDIBits(peer[0], hdc, x0,y0,x1,y1,dgx,dgy,dgw,dgh,bits,bitinfo,pwidth,pheight,operation);
    }


    /**
     * Like getFault, ShowFault skips the closing check and always hands peer[0] to the peer, even
     * after preclose.
     */
    public int ShowFault(Frame parent, int dev, Kpxdevfault devfault, String msg, boolean modal) {
        // With no fault given, the peer reads the fault for unit 0 and shows no dialog when that
        // read reports nothing.
        return KxclibPeer.ShowFault(parent, peer[0], dev, devfault, msg, modal);
	}


	public Panel FaultPanel(Kpxdevfault devfault) {
		// Don't expect the lib to be open at this point.
		Kpxdevinfo devinfo = new Kpxdevinfo();
		try {
		  // liblibid takes no peer handle, so it can fill devinfo even when this library is not
		  // open. A failure leaves devinfo as constructed.
		  KxclibPeer.liblibid(devinfo);
		} catch(JpxerrnoException e) {
		}
		// The offline instance is passed instead of this one, so the panel can be built whether or
		// not this library is open.
		return KpxlibShowFaultDialog.buildFaultPanel(devfault,devinfo,xclibsOffline);
	}


    /**
     * For this family every path returns 0: out of range, no device info, or info present.
     */
    public int getGptrigCountCount(int u) {
	// u is checked against pxdevinfo's length, so a negative or too-large unit gets the
	// out-of-range answer here and in the queries below.
	if (u < 0 || u >= pxdevinfo.length) {
	    return 0;
	} else {
	    if (pxdevinfo[u] == null) return(0);
	    // null = offline dope
	    return 0;
	}
    }


    /**
     * Always false, and the setter below stores nothing.
     */
    public boolean getGptrigCountCount(int d, int u, int i) {
	return false;
    }


    public void setGptrigCountCount(int u, int d, int m, boolean b) {
    }


    /**
     * Returns -1 on every path, where the count queries return 0.
     */
    public int getExtbitIndexing(int u) {
	if (u < 0 || u >= pxdevinfo.length) {
	    return -1;
	} else {
	    if (pxdevinfo[u] == null) return(-1);
	    // null = offline dope
	    return -1;
	}
    }


    /**
     * Defined as the input bit count, so both report the same value.
     */
    public int getExtinTrigCount(int u) {
	return getExtinbitCount(u);
    }


    public int getExtinbitCount(int u) {
	if (u < 0 || u >= pxdevinfo.length) {
	    return 0;
	} else {
	    if (pxdevinfo[u] == null) return(0);
	    // null = offline dope
	    return 0;
	}
    }


    public int getCLCCCount(int u) {
	if (u < 0 || u >= pxdevinfo.length) {
	    return 0;
	} else {
	    if (pxdevinfo[u] == null) return(0);
	    // null = offline dope
	    return 0;
	}
    }


    public int getExtoutbitCount(int u) {
	if (u < 0 || u >= pxdevinfo.length) {
	    return 0;
	} else {
	    if (pxdevinfo[u] == null) return(0);
	    // null = offline dope
	    return 0;
	}
    }


    /**
     * True for any in-range unit that open filled; for example, on a fresh instance opened with
     * one unit, unit 1 has no info and gives false.
     */
    public boolean hasAbortLive(int u) {
	if (u < 0 || u >= pxdevinfo.length) {
	    return false;
	} else {
	    if (pxdevinfo[u] == null) return false; // null = offline dope
		return true;
	}
    }


    /**
     * False on every path, with or without device info.
     */
    public boolean hasOnBoardFrameBuffers(int u) {
	if (u < 0 || u >= pxdevinfo.length) {
	    return false;
	} else {
	    if (pxdevinfo[u] == null) return false; // null = offline dope
		return false;
	}
    }


    /**
     * Same rule as hasAbortLive: true exactly when the unit is in range and has info.
     */
    public boolean isVideoGrabber(int u) {
	if (u < 0 || u >= pxdevinfo.length) {
	    return false;
	} else {
	    if (pxdevinfo[u] == null) return false; // null = offline dope
          return true;
	}
    }


    public boolean isVideoGenerator(int u) {
	// True for an in-range unit with device info whose model the hardware property tables mark
	// as a generator; false otherwise, and false when those tables could not be read.
	if (u < 0 || u >= pxdevinfo.length) {
	    return false;
	} else {
	    if (pxdevinfo[u] == null) return false; // null = offline dope
          return PIXCI_DOPE.IS_GENERATOR(pxdevinfo[u].model);
	}
    }


    public int getFamily() {
	// The two letters 'x', 'c' packed into one code, as 'f', 'w' are for the 1394 family.
	return 30819;
    }


    /**
     * Reads the model from the shared s filled by open; gives 0 for a unit out of range or without
     * info.
     */
    public int getRealModel(int u) {
	if (u < 0 || u >= pxdevinfo.length) {
	    return 0;
	} else {
	    Kpxdevinfo devinfo = pxdevinfo[u];
	    if (devinfo == null) return(0);
	    // null_model = 0
	    return devinfo.model;
	}
    }


    /**
     * The same lookup as getRealModel, for the submodel.
     */
    public int getRealSubmodel(int u) {
	if (u < 0 || u >= pxdevinfo.length) {
	    return 0;
	} else {
	    Kpxdevinfo devinfo = pxdevinfo[u];
	    if (devinfo == null) return(0);
	    // null_model = 0
	    return devinfo.submodel;
	}
    }


    // Additional mapped methods


    /**
     * Get Direct XC registers.
     */
    public int getDopeRegisters(int dev, int unit, Kxcregs regs) throws JpxerrnoException {
        // The register, XC status, device info and parameter calls from here on have no closing
        // check and always reach the peer.
        return KxclibPeer.getDopeRegisters(peer[0], dev, unit, regs);
    }


    /**
     * Get x Direct XC registers.
     */
    public int getDopeRegistersx(int dev, int unit, Kxcregsx regs) throws JpxerrnoException {
      	return KxclibPeer.getDopeRegistersx(peer[0], dev, unit, regs);
    }

    public int getXCVidStatus(int dev, int unit, Kxcvidstatus vidstatus, int select) throws JpxerrnoException {
	    return KxclibPeer.getXCVidStatus(peer[0], dev, unit,vidstatus, select);
    }


   /**
    * This fills the caller's object and does not update the copies that open() stored.
    */
   public int getXCDevInfo(int dev, int unit, Kxcdevinfo xcdevinfo) throws JpxerrnoException{
        return KxclibPeer.getXCDevInfo(peer[0], dev, unit, xcdevinfo);
   }
   public int getDevParms(int dev, int unit, Kxcdevparms xcdevparms) throws JpxerrnoException{
      // Fills the caller's object; the copy that open stored in xcdevparms is left alone.
      return KxclibPeer.getDevParms(peer[0], dev, unit, xcdevparms);
   }
   public int setDevParms(int dev, int unit, Kxcdevparms xcdevparms) throws JpxerrnoException{
      // Writes the given parameters through the peer; xcdevparms keeps what the last open fetched.
      return KxclibPeer.setDevParms(peer[0], dev, unit, xcdevparms);
   }

   /**
     * Return the library code used in INI files.
     */
    public String iniCode() {
        return "xc";
    }

}
