/*
 * Wraps one native session for the 1394 video device library behind a Java API, where almost every
 * method forwards its arguments plus the handle peer[0] to static KfwlibPeer or KxclibPeer calls
 * and returns their result. A session must be opened before it is used: open starts the native
 * session, then caches device parameters and per-unit device info, which the unit-count and
 * capability queries read later. Setting preclose's closing flag makes most forwarding methods
 * return 0 without calling native code, until open clears it again. A static registry of up to 16
 * instances feeds the client and unit counters, and two shared instances, one never opened and one
 * opened offline at class load, serve callers that need no hardware.
 */
import java.awt.Frame;
import java.awt.Panel;

/**
 * Kfwlib represents the 1394 Video Board Library.
 */
class Kfwlib extends Kpxlib {


  /**
   * Get number of clients of all types.
   */
  public static int nClients() {
    // Counts the occupied slots of the shared 16-entry registry; for example, instances stored at
    // indices 0 and 3 give 2.
    int n = 0;
    for (int i=0; i<16; i++) {
      if (fwliblist[i] != null) n++;
    }
    return n;
  } 


  /**
   * Get number of device units of all libs combined.
   */
  public static int nClientsUnits() {
    // Sums the unit count that each registered instance cached for unit 0 during open; an instance
    // opened offline or with "-configure" has a null fwdevinfo[0] and adds nothing, so instances
    // with 2 and 1 units give 3.
    int n = 0;
    for (int i=0; i<16; i++) {
      Kfwlib lib = fwliblist[i];
      if (lib != null) {
        Kfwdevinfo info = lib.fwdevinfo[0];
        if (info != null) n += info.s.nunits;
      }
    }
    return n;
  }
  /**
   * Shared registry read by nClients and nClientsUnits; this class itself never writes to it, so
   * entries appear only if other callers store them.
   */
  public static Kfwlib fwliblist[] = new Kfwlib[16];


  /**
   * An unopened fwlib instance.
   */
  public static final Kfwlib fwlibsObserver = new Kfwlib();


  /**
   * A static fwlib opened offline.
   */
  public static final Kfwlib fwlibsOffline = new Kfwlib();
  static {
    // Opens the shared offline instance as the class loads; both JpxerrnoException and
    // UnsatisfiedLinkError are swallowed, so class loading still succeeds when the native library
    // cannot be linked, leaving this instance unopened.
    try {
      // The "-offline" user string makes open return right after open3, so no device parameters or
      // unit info are queried.
      fwlibsOffline.open("-offline",null,null,null);
    } catch(JpxerrnoException e) {
    } catch(UnsatisfiedLinkError e) {       // No native library
    }
  }


  /**
   * Make a new Kpxlib of the same family;
   * Don't open it.
   */
  public Kpxlib makeKpxlibSameFamily() {
	// Returns a fresh instance with its own native peer; the caller must call open before using
	// any device method.
	return new Kfwlib();
  }


  /**
   * Construct an Kfwlib with an associated native peer.
   */
  public Kfwlib() {
    // The peer field initializer runs before this constructor body in Java, so peer1 receives the
    // one-element array whose slot 0 every later call passes as the native handle; a failure is
    // ignored and leaves the handle at 0.
    try {
      KxclibPeer.peer1(peer);
    } catch(JpxerrnoException e) {
    }
  }


  /**
   * destructor; will call the peer close.  Just in case you forgot.
   */
  protected void finalize() throws Throwable {
    try {
	  // Closes the native session first and ignores any failure, so that peer0 below still
	  // releases the handle.
	  if (peer != null) KfwlibPeer.close3(peer[0]);
    } catch(JpxerrnoException e) {
      // not much to do
    }
    // Releases the peer only after close3 has run, then lets the superclass finalize last.
    if (peer != null) KxclibPeer.peer0(peer);
	super.finalize();
  }


  /**
   * Handle of the native peer.
   */
  private long[] peer = new long[]{0};


  // Kfw specific data members

  protected Kfwdevinfo fwdevinfo[] = new Kfwdevinfo[16];
  /**
   * Filled by open unless the user string contains "-offline"; stays null until then.
   */
  protected Kxcdevparms xcdevparms;


  /**
   * Return the FWdevinfo for a specified unit.  The Kfwlib must be open.
   */
  public Kfwdevinfo getKfwdevinfo(int unit) {
    // An out-of-range unit gives null instead of an exception; an in-range slot is also null
    // before open, after an offline or "-configure" open, and for units at or past the reported
    // unit count.
    if (unit < 0 || unit >= fwdevinfo.length) return null;
    return fwdevinfo[unit];
  }


  /**
   * return Dev Parms.
   */
  public Kxcdevparms getKxcdevparms() {    
    // Null until open has passed its "-offline" check.
    return xcdevparms;
  }


  /**
   * Return the number of hardware units.  The Kfwlib must be open.
   */
  public int nUnits() {
    // Only unit 0's info is consulted, because open stores the total unit count there; the result
    // is 0 before open and after an offline or "-configure" open.
    Kfwdevinfo kfwdevinfo = fwdevinfo[0];
    if (kfwdevinfo == null) return(0);
    return kfwdevinfo.s.nunits;
  }


  // Informationals


  // Default names

  private static String menuName = "1394Video";
  private static String boardName = "1394 Video";
  private static String boardNameNoun = "1394 Video Device";


  /**
   * These names are static defaults, so every instance returns the same strings.
   */
  public String getMenuName() {
    return menuName;
  }


  public String getBoardName() {
    return boardName;
  }


  public String getBoardNameAndNoun() {
    return boardNameNoun;
  }


  public String getBoardShortNoun() {
    return "Device";
  }

  public String getBoardLongNoun() {
    return "Video Device";
  }

  public String getBoardUnitNoun() {
    return "Unit";
  }

  /**
   * Set an alternate board name and noun, unless a board name is already defined.
   */
  public static void setAlternateBoardName(String boardName, String boardNameNoun) {
    if (Kfwlib.boardName != null) {
       return;
    }
    // Both fields are static, so an assignment here changes getBoardName and getBoardNameAndNoun
    // for every instance at once.
    Kfwlib.boardName = boardName;
    Kfwlib.boardNameNoun = boardNameNoun;
  }


  // Some model names

  public String modelName(int model) {
    // The model-name lookups delegate to FWLIB and keep no state of their own.
    return FWLIB.modelName(model);
  }

  public String modelName(int model, boolean shortname) {
    return FWLIB.modelName(model, shortname);
  }

  public String submodelName(int model, int submodel) {
    // Always passes false as the third argument to FWLIB.submodelName.
    return FWLIB.submodelName(model, submodel, false);
  } 


  // Begin mapped methods


    /**
     * Set while the library is closing.
     */
    private boolean closing = false;

	/**
	 * Sets the flag that makes most forwarding methods return 0 without calling native code; only
	 * open clears it, and close leaves it set.
	 */
	public void preclose() {
		closing = true;
	}

    /**
     * Open the driver.
     */
    public int open(String user, String appname, String oSpreader, String oApp) throws JpxerrnoException {
        // Clears the flag first, so an instance that was preclosed forwards calls again once it is
        // reopened.
        closing = false;
    	// The open3 result is what every exit path of this method returns; later queries throw
    	// their own JpxerrnoException on failure.
    	int retval = KfwlibPeer.open3(peer[0], user, appname, oSpreader, oApp);
        // A user string containing "-offline" anywhere stops here, leaving xcdevparms and all
        // device info null; fwlibsOffline opens this way.
        if (user != null && user.indexOf("-offline") >= 0) return retval;
        
		// Device parameters are read with device mask 1 and unit 0, before the "-configure" check,
		// so a configure-only open still has them.
		xcdevparms = new Kxcdevparms();
        KfwlibPeer.getDevParms(peer[0], 1, 0, xcdevparms);
        
        // A "-configure" open keeps the device parameters but gathers no unit info, so nUnits
        // reports 0 and the capability queries treat every unit as absent.
        if (user != null && user.indexOf("-configure") >= 0) return retval;
		
        
        fwdevinfo[0] = new Kfwdevinfo();
        // Shares the unit's devinfo object with the inherited pxdevinfo array, so the capability
        // and model queries below see the data getFWDevInfo fills in on the next line.
        pxdevinfo[0] = fwdevinfo[0].s;
        KfwlibPeer.getFWDevInfo(peer[0], 1, 0, fwdevinfo[0]);
		
        // Unit 0's reported count drives the loop, and each further unit is queried with the
        // one-bit mask 1<<unit; for example, unit 2 uses mask 4.
        for (int unit=1; unit < fwdevinfo[0].s.nunits; unit++) {
            fwdevinfo[unit] = new Kfwdevinfo();
            pxdevinfo[unit] = fwdevinfo[unit].s;
            KfwlibPeer.getFWDevInfo(peer[0], 1<<unit, 0, fwdevinfo[unit]);
        }
        return retval;
    }

    /**
     * Close the driver.
     */
    public int close() throws JpxerrnoException {
		// Closes only the native session; the closing flag and the cached device info stay as they
		// were.
		return KfwlibPeer.close3(peer[0]);
    }


	public int liblibid(Kpxdevinfo devinfo) throws JpxerrnoException {
		return KfwlibPeer.liblibid(devinfo);
	}

    /**
     * Open status.
     */
    public int isopen() {
      // Not guarded by the closing flag, so it still reaches native code during a preclose.
      return KfwlibPeer.isopen3(peer[0]);
    }

    /**
	 * Get device fault information.
     */
    public int getFault(int dev, int unit,Kpxdevfault devfault) throws JpxerrnoException {
        // Not guarded by the closing flag either, so fault information can still be read while
        // closing.
        return KfwlibPeer.getFault(peer[0], dev, unit, devfault);
    }


    /**
     * Get video status.
     */
    public int getVidStatus(int dev, int unit, Kpxvidstatus vidstatus, int select) throws JpxerrnoException {
        // While closing, returns 0 instead of querying the driver; the same guard and result recur
        // in most methods below.
        if (closing) return(0);
        return KfwlibPeer.getVidStatus(peer[0], dev, unit, vidstatus, select);
    }


    /**
     * gets vidstatus time:vcnt
     */
    public int getVidStatusTimeVcnt(int dev, int unit) {
        if (closing) return(0);
        return KfwlibPeer.getVidStatusTimeVcnt(peer[0], dev, unit);
    }


    /**
     * gets vidstatus time:field
     */
    public int getVidStatusTimeField(int dev, int unit) {
        if (closing) return(0);
        return KfwlibPeer.getVidStatusTimeField(peer[0], dev, unit);
    }


    /**
     * gets vidstatus vcnt
     */
    public int getVidStatusVCntEoc(int dev, int unit) {
        if (closing) return(0);
        return KfwlibPeer.getVidStatusVCntEoc(peer[0], dev, unit);
    }


    /**
     * gets vidstatus time:ticks0
      */
    public int getVidStatusTimeTicks0(int dev, int unit) {
        if (closing) return(0);
        return KfwlibPeer.getVidStatusTimeTicks0(peer[0], dev, unit);
    }


    /**
     * gets vidstatus time:gptrigcount[]
     */
    public int getVidStatusGptrigCount(int dev, int unit, int trig) {
        if (closing) return(0);
        return KfwlibPeer.getVidStatusGptrigCount(peer[0], dev, unit, trig);
    }


    /**
     * Get going buffer status.
     */
    public int goingBufStatus(int dev, int unit, int reason, Kpxbufstatus bufstatus) throws JpxerrnoException {
        if (closing) return(0);
        return KfwlibPeer.goingBufStatus(peer[0], dev, unit, reason, bufstatus);
    }


    /**
     * Wait for a captured field.
     */

    public int waitForCapturedField(int dev, int unit) throws JpxerrnoException {
        if (closing) return(0);
        return KfwlibPeer.waitForCapturedField(peer[0], dev, unit);
    }


    /**
     * Define a new state.
     */
    public int defineState(int dev, int unit, Kpxvidstate vidstate) throws JpxerrnoException {
        if (closing) return(0);
        return KfwlibPeer.defineState(peer[0], dev, unit, vidstate);
    }


    /**
     * Delete an existing state.
     */
    public int deleteState(int dev, int unit, Kpxvidstate vidstate) throws JpxerrnoException {
        if (closing) return(0);
        return KfwlibPeer.deleteState(peer[0], dev, unit, vidstate);
    }


    /**
     * Get a state.
     */
    public int getState(int dev, int unit, Kpxvidstate vidstate) throws JpxerrnoException {
        if (closing) return(0);
        return KfwlibPeer.getState(peer[0], dev, unit, vidstate);
    }
  


    /**
     * Initialize a pximage structure.
     */
    public int initPximage(int dev, Jpximage pximage, int format, int nseq, int seq, int nx, int ny) throws JpxerrnoException {
        // While closing, the image is reset with pximage_defnull and the call returns 1 rather
        // than 0, so the caller gets a defined, empty image instead of an uninitialized one.
        if (closing) {
            pximage.pximage_defnull();
            return 1;
        }
        return KfwlibPeer.initPximage(peer[0], dev, pximage, format, nseq, seq, nx, ny);
    }


    /**
     * Initialize a pximage3 structure.
     */
    public int initPximage3(int dev, Jpximage3 pximage3, int format, int nseq, int seq, int nx, int ny) throws JpxerrnoException {
        // Same closing behaviour as initPximage, applied to the three-dimensional image structure.
        if (closing) {
            pximage3.pximage3_defnull();
            return 1;
        }
        return KfwlibPeer.initPximage3(peer[0], dev, pximage3, format, nseq, seq, nx, ny);
    }


    /**
     * Export a file copy of a state.
     */
    public int exportStateCopy(int dev, int unit, Kpxvidstate vidstate, int param, String name, String filename, String type, String comments) throws JpxerrnoException {
        if (closing) return 0;
        return KfwlibPeer.exportStateCopy(peer[0], dev, unit, vidstate, param, name, filename, type, comments);
    }


    /**
     * Import a file copy of a stored state.
     */
    public int importStateCopy(int dev, int unit, Kpxvidstate vidstate, int param, String pname, String filename) throws JpxerrnoException {
        if (closing) return(0);
        return KfwlibPeer.importStateCopy(peer[0], dev, unit, vidstate, param, pname, filename);
    }


    /**
     * Initialize a state copy.
     */
    public int initStateCopy(int dev,int unit,Kpxvidstate vidstate,Kpxdevinfo devinfo,String name,int param) throws JpxerrnoException {
        if (closing) return 0;
        return KfwlibPeer.initStateCopy(peer[0], dev,unit,vidstate,devinfo,name,param);
    }


    /**
     * Get device info for a device.
     */
    public int getDevInfo(int dev, int unit, Kpxdevinfo devinfo) throws JpxerrnoException {
        if (closing) return 0;
        return KfwlibPeer.getDevInfo(peer[0], dev, unit, devinfo);
    }

  
    /**
     * Set the video configuration.
     */
    public int setVideoConfig(int dev, int unit, int param, Kpxvidstate vidstate) throws JpxerrnoException {
     if (closing) return(0);
     return KfwlibPeer.setVideoConfig(peer[0], dev, unit, param, vidstate);
    } 

    public int setVideoAdjust(int dev, int unit, int param, Kpxvidstate vidstate) throws JpxerrnoException {
       if (closing) return(0);
       return KfwlibPeer.setVideoAdjust(peer[0], dev, unit, param, vidstate);
    }  
   
    /**
     * Configure a live capture buffer.
     */
    public int setLiveBuf(int dev, int unit, int param, Kpxvidstate vidstate, int mode, int fps) throws JpxerrnoException {
       if (closing) return(0);
       return KfwlibPeer.setLiveBuf(peer[0], dev, unit, param, vidstate,
                                    mode, fps);
    }

    /**
     * Arguments pass to the native call in the order received, including postn1 before postn0.
     */
    public int setLivePairBuf(int dev, int u, int fps, Kpxvidstate vidState,
                              int trig0, int trig1, int postn1,
                              int postn0, int params) throws JpxerrnoException {
      if (closing) return(0);
      return KfwlibPeer.setLivePairBuf(peer[0], dev, u, fps, vidState,
                                       trig0, trig1, postn1, postn0,
                                       params);
    }


    /**
     * Configure live sequence capture.
     */
    public int setLiveSeqBuf(int dev, int u, int fps, Kpxvidstate vidState,
                             int mode, int wrapmode, int trig, int skip, int field0, int count) throws JpxerrnoException {
       if (closing) return(0);
       
       return KfwlibPeer.setLiveSeqBuf(peer[0], dev, u, fps, vidState,
                                       mode, wrapmode,
                                       trig, skip, field0, count);
    }


    /**
     * Configure a live snapshot capture buffer.
     */
    public int setSnapBuf(int dev, int unit, int param, Kpxvidstate vidstate, int mode, int fps) throws JpxerrnoException {
        if (closing) return(0);
        return KfwlibPeer.setSnapBuf(peer[0], dev,unit,param,vidstate,
                                     mode,fps);
    }

    public int setSnapPairBuf(int dev, int u, int fps, Kpxvidstate vidState,
                               int trig0, int trig1, int postn1, int postn0) throws JpxerrnoException {
       if (closing) return(0);
       return KfwlibPeer.setSnapPairBuf(peer[0], dev, u, fps, vidState,
                                        trig0, trig1, postn1, postn0);
    }


    /**
     * Configure live capture buffer with trigger.
     */
    public int setLiveTrigBuf(int dev, int u, int fps, Kpxvidstate vidState, int trig0, int trig1, Kpxtrigspec trigspec) throws JpxerrnoException {
       if (closing) return(0);
       return KfwlibPeer.setLiveTrigBuf(peer[0], dev, u, fps, vidState,
                                        trig0, trig1, trigspec);
    }


    /**
     * Take device off of live.
     */
    public int setUnLive(int dev, int u, int fps, Kpxvidstate vidState)
                         throws JpxerrnoException {
        if (closing) return(0);
        return KfwlibPeer.setUnLive(peer[0], dev, u, fps, vidState);
    } 


    /**
     * Abort live video sequence.
     */
    public int setAbortLive(int dev, int unit, int param, Kpxvidstate vidstate) throws JpxerrnoException {
        if (closing) return(0);
        return KfwlibPeer.setAbortLive(peer[0],dev,unit,param,vidstate);
    } 


    /**
     * Get the status of live video.
     */
    public int getLiveStatus(int dev, int unit, int param) throws JpxerrnoException {
        if (closing) return(0);
        return KfwlibPeer.getLiveStatus(peer[0], dev,unit,param);
    } 


    /**
     * Configure buffer using array of vidphys.
     */
    public int setLivePhys(int dev, int u, int fps, Kpxvidstate vidState, 
			   Kpxvidphys vidphys[]) throws JpxerrnoException {
       if (closing) return(0);
       return KfwlibPeer.setLivePhys(peer[0], dev, u, fps, vidState,
				     vidphys);
    }


    /**
     * Set camera configuration.
     */
    public int setCameraConfig(int dev, int unit, int param, Kpxvidstate vidstate) throws JpxerrnoException {
      if (closing) return(0);
      return KfwlibPeer.setCameraConfig(peer[0], dev,unit,param,vidstate);
    }



    public int getGpin(int dev, int unit, int param) throws JpxerrnoException {
      if (closing) return(0);
      return KfwlibPeer.getGpin(peer[0], dev,unit,param);
    } 

    

    public int setGpin(int dev, int unit, int param)  throws JpxerrnoException {
      if (closing) return(0);
      return KfwlibPeer.setGpin(peer[0], dev,unit,param);
    } 


  

    public int getGpout(int dev, int unit, int param) throws JpxerrnoException {
      if (closing) return(0);
      return KfwlibPeer.getGpout(peer[0], dev,unit,param);
    } 

    

    public int setGpout(int dev, int unit, int param) throws JpxerrnoException {
      if (closing) return(0);
      return KfwlibPeer.setGpout(peer[0], dev,unit,param);
    } 



  

    /**
     * The four ioctl variants differ only in the element type of the buffer handed to the native
     * call; all of them return 0 while closing.
     */
    public int ioctl_byte(int dev, int unit, int cmdchar, int cmdnumber, int cmdlen, byte[] buf, int rdflag, int verbose) throws JpxerrnoException {
      if (closing) return(0);
      return KfwlibPeer.ioctl_byte(peer[0], dev,unit,cmdchar,cmdnumber,cmdlen,buf,rdflag,verbose);
    }




  
    public int ioctl_short(int dev, int unit, int cmdchar, int cmdnumber, int cmdlen, short[] buf, int rdflag, int verbose) throws JpxerrnoException {
      if (closing) return(0);
      return KfwlibPeer.ioctl_short(peer[0], dev,unit,cmdchar,cmdnumber,cmdlen,buf,rdflag,verbose);
    }   
    




    public int ioctl_int(int dev, int unit, int cmdchar, int cmdnumber, int cmdlen, int[] buf, int rdflag, int verbose) throws JpxerrnoException {
      if (closing) return(0);
      return KfwlibPeer.ioctl_int(peer[0], dev,unit,cmdchar,cmdnumber,cmdlen,buf,rdflag,verbose);
    }                                 




    public int ioctl_long(int dev, int unit, int cmdchar, int cmdnumber, int cmdlen, long[] buf, int rdflag, int verbose) throws JpxerrnoException {
      if (closing) return(0);
      return KfwlibPeer.ioctl_long(peer[0], dev,unit,cmdchar,cmdnumber,cmdlen,buf,rdflag,verbose);
    }




    public int io32(int dev, int unit, int trailerflag, int write32flag, byte buf[], int offset, int wdflag) throws JpxerrnoException {
      if (closing) return(0);
      return KfwlibPeer.io32(peer[0], dev,unit,trailerflag,write32flag,buf,offset,wdflag);
    }




    public int io64(int dev, int unit, long address, int write64flag, byte buf[], int offset, int wdflag) throws JpxerrnoException {
      if (closing) return(0);
      return KfwlibPeer.io64(peer[0], dev,unit,address,write64flag,buf,offset,wdflag);
    }




    /**
     * The two imap calls go through KxclibPeer rather than KfwlibPeer, but still use this
     * instance's handle.
     */
    public int imap(int dev, int unit, long cmd, long io[]) throws JpxerrnoException {
      if (closing) return(0);   
      return KxclibPeer.imap(peer[0], dev,unit,cmd,io);
    }




    public int imapr(int dev, int unit, long io[]) throws JpxerrnoException {
      if (closing) return(0);   
      return KxclibPeer.imapr(peer[0],dev,unit,io);
    }
  



    /**
     * The abort callback is passed through to the native stream save; this class does not call it
     * itself.
     */
    public int bufferSaveStream(Jpxabortfunc abort, int d, int p, int c, int s, int step, String filename, long stream, int reclen, int param) throws JpxerrnoException {
      if (closing) return(0);
      return KfwlibPeer.bufferSaveStream(peer[0], abort, d,p,c,s,step,filename,stream,reclen,param);
    } 




    public int bufferLoadStream(Jpxabortfunc abort, int d, int p, int c, int s, int step, String filename, long stream, int reclen, int param) throws JpxerrnoException {
      if (closing) return(0);
      return KfwlibPeer.bufferLoadStream(peer[0], abort, d,p,c,s,step,filename,stream,reclen,param);
    } 

  


    public int makePximageBuf(int dev, int unit, Kpximagebuf ibuf,int format,int ocase,int dim,int yflip,int rotate,int param) throws JpxerrnoException {
      if (closing) return(0);   
      return KfwlibPeer.makePximageBuf(peer[0], dev, unit,
                               ibuf,format,ocase,dim,yflip,rotate,param);
    }




    public int freePximageBuf(int dev, int unit, Kpximagebuf ibuf,int format,int ocase,int dim,int yflip,int rotate,int param) throws JpxerrnoException {
      if (closing) return(0);   
      return KfwlibPeer.freePximageBuf(peer[0], dev, unit,
                               ibuf,format,ocase,dim,yflip,rotate,param);
    }




    public int loadPximageBuf(int dev, int unit, Kpximagebuf ibuf,int format,int ocase,int dim,int yflip,int rotate,int param) throws JpxerrnoException {
      if (closing) return(0);   
      return KfwlibPeer.loadPximageBuf(peer[0], dev, unit,
                               ibuf,format,ocase,dim,yflip,rotate,param);
    }




    public int savePximageBuf(int dev, int unit, Kpximagebuf ibuf,int format,int ocase,int dim,int yflip,int rotate,int param) throws JpxerrnoException {
      if (closing) return(0);   
      return KfwlibPeer.savePximageBuf(peer[0], dev, unit,
                               ibuf,format,ocase,dim,yflip,rotate,param);
    }
  



    public int getDopeVidPhys(int dev, int unit, Kpxvidphys vidphys) throws JpxerrnoException {
      if (closing) return(0);   
      return KfwlibPeer.getDopeVidPhys(peer[0], dev, unit, vidphys);
    }




    public int fixxStateCopy(int dev, int unit, Kpxvidstate vidstate) throws JpxerrnoException {
      if (closing) return(0);   
      return KfwlibPeer.fixxStateCopy(peer[0], dev, unit, vidstate); 
    }




    public int fillStateCopy(int dev, int unit, Kpxvidstate vidstate, int param) throws JpxerrnoException {
      if (closing) return(0);   
      return KfwlibPeer.fillStateCopy(peer[0], dev, unit, vidstate, param);
    }
  



    public int signStateCopy(int dev, int unit,Kpxvidstate vidstate,int pwrite,int psign) throws JpxerrnoException {
      if (closing) return(0);   
      return KfwlibPeer.signStateCopy(peer[0], dev, unit,
                                      vidstate,pwrite,psign);
    } 




    /**
     * Buffer transfers take a caller-supplied handle in addition to this instance's peer handle.
     */
    public int writebuffer(long handle, int d, int u, int p, int c, int s, int step) throws JpxerrnoException {
      if (closing) return(0);   
      return KfwlibPeer.writebuffer(peer[0], handle, d, u,p,c,s,step);
    }




    public int readbuffer(long handle, int d, int u, int p, int c, long stream, int nbytes, int step) throws JpxerrnoException {
      if (closing) return(0);   
      return KfwlibPeer.readbuffer(peer[0], handle, d, u,p,c,stream,nbytes,step);
    }
  



    public int readbuffer2(int d, int u, int p, int c, long stream, int nbytes, long timeout, int nloops, long usersize, int step) throws JpxerrnoException {
      if (closing) return(0);   
      return KfwlibPeer.readbuffer2(peer[0], d, u,p,c,stream,nbytes,timeout,nloops,
				    usersize,step);
    }
  



    public int pximage_filestream(int dev, long[] seekdata, Jpximage3 pximage3, Jpximage pximage,int xleft,int xright,long vscc,long jpgm,int mode,int feedback,int itemp0, int itemp1,int itemp2,int param) throws JpxerrnoException {
    if (closing) return(0);   
    return KfwlibPeer.pximage_filestream(peer[0], dev, seekdata, pximage3, pximage,xleft,xright,vscc,jpgm,mode,feedback,itemp0,itemp1,itemp2,param);
    }
  



    public int pximage_XLRstream(long[] seekdata, Jpximage3 pximage3, Jpximage pximage,int tag,int streamno,int onstream,long[] streamptrs,int[] streamisodd,int[] reclens,int playfps,int pagesize,int reclencomp,int itemp0,int itemp1,int itemp2,int param) throws JpxerrnoException {
    if (closing) return(0);   
    return KfwlibPeer.pximage_XLRstream(peer[0], seekdata, pximage3, pximage,tag,streamno,onstream,streamptrs,streamisodd,reclens,playfps,pagesize,reclencomp,itemp0,itemp1,itemp2,param);
    }




    public int pximage_memstream(int dev, long[] seekdata, Jpximage3 pximage3, Jpximage pximage,int xleft,int xright,long jpgm, int itemp0,int itemp1,int itemp2, int param) throws JpxerrnoException {
    if (closing) return(0);   
    return KfwlibPeer.pximage_memstream(peer[0], dev, seekdata, pximage3, pximage,xleft,xright,jpgm,itemp0,itemp1,itemp2,param);
    }




    public int StretchDIBits(int hdc, int x0, int y0, int x1, int y1, int dgx, int dgy, int dgw, int dgh, long bits, int bitinfo, int pwidth, int pheight, int operation) throws JpxerrnoException {
    if (closing) return(0);   
    return KfwlibPeer.StretchDIBits(peer[0], hdc, x0,y0,x1,y1,dgx,dgy,dgw,dgh,bits,bitinfo,pwidth,pheight,operation);
    }

  


    public int ShowFault(Frame parent, int dev, Kpxdevfault devfault, String msg, boolean modal) {
        // With no fault supplied, unit 0 is queried; a result of 0 or less returns 0 and shows no
        // dialog, while a thrown JpxerrnoException is swallowed and the dialog opens with the
        // unfilled fault object.
        if (devfault == null) {
            devfault = new Kpxdevfault(); 
            try {
              if (KfwlibPeer.getFault(peer[0], dev,0,devfault) <= 0) return(0);
            } catch(JpxerrnoException e) {
            }
		}
		// The dialog object is not kept; returning 1 tells the caller that a dialog was created.
		new KfwlibShowFaultDialog(parent,msg,devfault,modal);
	    return(1);
	}



	public Panel FaultPanel(Kpxdevfault devfault) {
		// Don't expect the lib to be open at this point.
		
		Kpxdevinfo devinfo = new Kpxdevinfo();
		// liblibid only fills the new devinfo, so the panel can be built whether or not this
		// instance is open; any failure leaves the devinfo unfilled.
		try {
		  KfwlibPeer.liblibid(devinfo);
		} catch(JpxerrnoException e) {
		}
		// The panel is always built against the shared offline instance rather than this one.
		return KpxlibShowFaultDialog.buildFaultPanel(devfault,devinfo,fwlibsOffline);
	}



  
    /**
     * Returns 0 for every unit, whether it is out of range, absent or present.
     */
    public int getGptrigCountCount(int u) {
	if (u < 0 || u >= pxdevinfo.length) {
	    return 0;
	} else {
	    if (pxdevinfo[u] == null) return(0);    
	    // null = offline dope
	    return 0;
	}
    }

  
    /**
     * Always reports false, and the matching setter below does nothing.
     */
    public boolean getGptrigCountCount(int d, int u, int i) {
	return false;
    }

  
    public void setGptrigCountCount(int u, int d, int m, boolean b) {
    }


    /**
     * Returns -1 for every unit, whether it is out of range, absent or present.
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
     * Delegates to getExtinbitCount, so it too returns 0 for every unit.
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

  
    /**
     * Like the neighbouring counters, this returns 0 for every unit.
     */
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
     * True only for an in-range unit whose pxdevinfo slot open filled; after an open reporting 2
     * units, units 0 and 1 give true and unit 2 gives false.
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
     * False for every unit.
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
     * Same rule as hasAbortLive: true exactly for the units that open filled.
     */
    public boolean isVideoGrabber(int u) {
	if (u < 0 || u >= pxdevinfo.length) {
	    return false;
	} else {
	    if (pxdevinfo[u] == null) return false; // null = offline dope
          return true;
	}
    }

  
    /**
     * Same rule as isVideoGrabber, so a unit open filled counts as both grabber and generator.
     */
    public boolean isVideoGenerator(int u) {
	if (u < 0 || u >= pxdevinfo.length) {
	    return false;
	} else {
	    if (pxdevinfo[u] == null) return false; // null = offline dope
          return true;
	}
    }

  
    /**
     * A fixed family code returned by every instance, opened or not.
     */
    public int getFamily() {
	return 26231;
    }

  
    /**
     * Reads the model from the devinfo that open shares into pxdevinfo; an out-of-range or
     * unfilled unit gives 0.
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
     * Same lookup as getRealModel, but returns the submodel field.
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
        // The register, status and device-parameter calls from here on skip the closing guard, so
        // they always reach native code.
        return KfwlibPeer.getDopeRegisters(peer[0], dev, unit, regs);
    }


    /**
     * Get x Direct XC registers.
     */
    public int getDopeRegistersx(int dev, int unit, Kxcregsx regs) throws JpxerrnoException {
      	return KfwlibPeer.getDopeRegistersx(peer[0], dev, unit, regs);
    }
 
    public int getXCVidStatus(int dev, int unit, Kxcvidstatus vidstatus, int select) throws JpxerrnoException {
	    return KfwlibPeer.getXCVidStatus(peer[0], dev, unit,vidstatus, select); 
    }

   
   /**
    * Fills the caller's object rather than the cached array, so the results of open stay as they
    * are.
    */
   public int getFWDevInfo(int dev, int unit, Kfwdevinfo fwdevinfo) throws JpxerrnoException{
        return KfwlibPeer.getFWDevInfo(peer[0], dev, unit, fwdevinfo); 
   }
   public int getDevParms(int dev, int unit, Kxcdevparms xcdevparms) throws JpxerrnoException{
      return KfwlibPeer.getDevParms(peer[0], dev, unit, xcdevparms);
   } 
   /**
    * Writes the caller's parameters through to the driver; the cached xcdevparms is not updated.
    */
   public int setDevParms(int dev, int unit, Kxcdevparms xcdevparms) throws JpxerrnoException{
      return KfwlibPeer.setDevParms(peer[0], dev, unit, xcdevparms);
   }
 
   /**
     * Return the library code used in INI files.
     */
    public String iniCode() {
        // Always returns the fixed code "fw", whatever state the instance is in.
        return "fw";
    }

}
