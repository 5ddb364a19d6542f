import java.util.Observable;
import java.util.Observer;

/**
 * PXLIBVideoControl.java - parent object for image live-video acquisition capabilities
 <P>Description:  This object interacts with the PXLIB based
 object to further interact with a PIXCI frame-grabber board.
 It issues snap and live requests through the XCLIB/PXLIB API and notifies the
 image object of state changes and updated images.  It is meant to be extended.
 * @see Kpxlib
 * @see ImageVorkerVideo
 */

class PXLIBVideoControl
implements Runnable, ImageVorkerVideoControl, Observer
{

    // library access
    protected Kpxlib pxlib;

    // borrowed live video functional component (from imagevorker)
    protected ImageVorkerVideo imagevorker;

    // borrowed live video capture descriptor (from imagevorker)
    protected VideoImageObj imageobj;

    // live state verification thrd
    protected volatile Thread thrd = null;
    /**
     * Set by stopVideoControl to end the run loop. It is volatile so the monitor thread sees the
     * change without locking. restart() clears it before starting a new thread.
     */
    protected volatile boolean thrdflag = false;


    // local live state flag (vs. what actually is)
    protected boolean liveOn = false;

    // current video acq. board working format parameters
    protected int datylace = 0;
    protected int datxlace = 0;
    protected int vidylace = 0;

    // field sync-up delay
    protected int sdt = 0;

    // count of boards per camera
    protected int upc = 0;

    // image dimensions, sez is the number of buffers
    protected Jpxyzwindow imdim3;

    // # of frames per trigger
    protected int fpt = 0;

    /** # of images per frame */
    protected int ipf = 0;

    // define state, added to the digitize mode when querying or setting the board
    protected int defineState;

    // selected live mode
    protected int liveMode = 0;

    /** video control parameters, null until startVideoControl() supplies them */
    protected PXLIBVideoControlParms vcparms = null;

    protected final boolean LiveNbufNew = true;



/**
 * Creates the video control, configuring the board at construction.
 * 
 * @param pxlib Kpxlib object that does the interaction with PXLIB/XCLIB API
 * @param imageobj desired object to reference for notification of video & image object
 * @param imagevorker ImageVorkerVideo associated with the acquired image data
 * @param goLiveNow if true the live state will be turned on at execution of this method
 * @see Kpxlib
 * @see ImageVorkerVideo
 */

public PXLIBVideoControl(Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker,
                         boolean goLiveNow) {
    this(pxlib, imageobj, imagevorker, goLiveNow, true, false);
}




/**
 * Creates the video control. This constructor adds two additional parameters for
 * system setup at construction.
 * 
 * @param pxlib Kpxlib object that does the interaction with PXLIB/XCLIB API
 * @param imageobj desired object to reference for notification of video & image object
 * @param imagevorker ImageVorkerVideo associated with the acquired image data
 * @param goLiveNow if true the live state will be turned on at execution of this method
 * @param configurePXBOARD if true, the video configuration is set at construction
 * @param abortLive if true (and configurePXBOARD is false), abort live upon construction
 * @see Kpxlib
 * @see ImageVorkerVideo
 */

public PXLIBVideoControl(Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker,
                         boolean goLiveNow, boolean configurePXBOARD, boolean abortLive) {

    this.pxlib = pxlib;

    this.imagevorker=imagevorker;
    this.imageobj=imageobj;

    // This must be read before updateFromXClib, which adds it to the digitize mode base 31232
    // (PXMODE.DIGI, 0x7A00) for every board query.
    defineState = imageobj.getDefineState();
    updateFromXClib();
    liveMode=selectLiveModeOption();

    // Board configuration takes precedence: abortLive is acted on only when configurePXBOARD is
    // false. Library errors here are ignored, so construction still completes.
    if ((configurePXBOARD) || abortLive) try {
        Kpxvidstate vidstate = new Kpxvidstate();
        pxlib.getState(0, 31232+defineState, vidstate);

        if (configurePXBOARD) {
            pxlib.setVideoConfig(imageobj.getVideoControlMap(), 0, 31232+imageobj.getDefineState(), null);
        } else if (abortLive)
            pxlib.setAbortLive(imageobj.getVideoControlMap(), 0, 31232+imageobj.getDefineState(), null);
    } catch (JpxerrnoException e) {
    }

    // goLive only sets the local live flag and announces the state. No monitor thread runs yet,
    // since vcparms is still null.
    if (goLiveNow)
        goLive(false);

    // Registered last, so update() is not called for this object while the fields above are still
    // being set.
    pxlib.addObserver(this);
}





/**
 * Starts up the video thread controller.  Assigns the runnable thread the user
 * specified parameters.
 * @param parms under PXLIB/XCLIB, the parm is expecting a reference
 *    to a PXLIBVideoControlParms object
 * @see PXLIBVideoControlParms
 */
@Override
public synchronized void startVideoControl(Object parms) {
    // Any other argument keeps the earlier parameters. restart() then starts the thread only if
    // parameters were supplied at some point.
    if (parms instanceof PXLIBVideoControlParms) {
        vcparms = (PXLIBVideoControlParms)parms;
        liveMode=selectLiveModeOption();
        sendVideoControlStateChanged();
    }

    restart();
}





/**
 * Starts the video thread if parameters are set and no live thread exists yet.
 * @see PXLIBVideoControl#stopVideoControl
 */
@Override
public synchronized void restart() {
    // run() reads vcparms on every pass, so no thread is started without them. At most one monitor
    // thread exists while thrd is non-null.
    if (vcparms == null)
        return;

    if (thrd!=null && thrd.isAlive())
        return;
    // Cleared before starting, so a thread created after an earlier stop does not exit on its
    // first check.
    thrdflag = false;
    thrd=new Thread(MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix + "-PIXCIVideoControl");
    // As a daemon, the monitor never keeps the VM alive on its own.
    thrd.setDaemon(true);
    thrd.start();
}




/**
 * Stops the video thread currently running (unless called from it) and
 * stops observing the library.
 */
@Override
public void stopVideoControl() {
    Thread rthrd = thrd;
    // Joining the current thread would never return, so a call made from the monitor thread itself
    // skips the wait.
    if (rthrd != null && rthrd != Thread.currentThread()) {
        thrdflag=true;
        try {
            // The interrupt cuts short the 250 ms sleep in run(), so the loop rechecks thrdflag at
            // once and the join returns promptly.
            rthrd.interrupt();
            rthrd.join();
        } catch (InterruptedException e) {
        }
        // This empty block waits until any thread holding this object's monitor, such as one
        // inside restart(), has released it.
        synchronized(this) {
        }
    }
    pxlib.deleteObserver(this);
}




/**
 * Finalizer method for the PXLIBVideoControl Object. This invokes the super's
 * finalization.
 * @throws Throwable
 */
@Override
protected void finalize() throws Throwable {
    stopVideoControl();
    super.finalize();
}



/**
 * Called when the observed library changes; refreshes the state of the system.
 * @param o implied observable
 * @param arg implied object to be observed
 */
@Override
public void update(Observable o, Object arg) {
    // Only library notifications refresh the cached format; other observables are ignored.
    if (o == pxlib) {
        updateFromXClib();
        liveMode=selectLiveModeOption();
        sendVideoControlStateChanged();
    }
}



/**
 * Used internally to refresh the cached video format state from the library.
 */

protected void updateFromXClib() {

    try {
        // hardware vid format options, ex. system state
        Kpxvidstate vidstate = new Kpxvidstate();
        // On a read failure every cached value stays as it was.
        pxlib.getState(0, 31232+defineState, vidstate);
        datylace=vidstate.vidres.datfields;
        // Kept at least 1, so a board reporting 0 phylds still counts as one per frame.
        datxlace=Math.max(1, vidstate.vidres.datphylds);
        sdt=vidstate.vidformat.fieldsyncupdelay;
        vidylace=vidstate.vidformat.vidylaces[1];
        upc=vidstate.vidformat.boardspercamera;

        // image dimensions, ex. memory setup
        imdim3=imageobj.getImdim3();
        fpt=vidstate.vidformat.is.framespertrigger;
        ipf=1;
        // Images per frame stays 1 unless both tests below hold. A reported count of 0 is raised
        // to 1.
        if (vidstate.vidimage.mt.mode != 0) {
            if (vidstate.vidimage.mt.arg[0] == 20) {
                ipf=Math.max(1, vidstate.vidformat.imagesperframe);
            }
        }
    } catch (JpxerrnoException e) {
    }
}



/*
 * Mode codes passed to setVideoMode: 122 live, 115 unlive, 49 snap,
 * 97 abort live, 113 sequence, -1 no mode change.
 */

/**
 * Used by a client to request a snap.
 * @param pxblock not used here
 */

@Override
public void goSnap(boolean pxblock) {
    setVideoMode(49, -1, false);
}

/**
 * Used by a client to request a snap into a given buffer.
 * @param pxblock not used here
 * @param buf the buffer in which the snap data is put
 */
@Override
public void goSnapBuf(boolean pxblock, int buf) {
    setVideoMode(49, buf, false);
}

/**
 *  Used by a client to select the current buffer.
 * @param pxblock not used here
 * @param buf the buffer number for the image
 */

@Override
public void goBuf(boolean pxblock,int buf) {
    setVideoMode(-1, buf, false);
}

/**
 * Used by a client to make the first buffer current.
 * @param pxblock not used here
 */

@Override
public void goFirst(boolean pxblock) {
    setVideoMode(-1, 0, false);
}

/**
 * Used by a client to make the last buffer current.
 * @param pxblock not used here
 */
@Override
public void goLast(boolean pxblock) {
    // An empty buffer set (sez 0) still selects buffer 0.
    setVideoMode(-1, Math.max(0, imdim3.sez-1), false);
}

/**
 * Used by a client to move the current buffer by a step, clamped to the valid range.
 * @param pxblock not used here
 * @param step offset from the current buffer
 */

@Override
public void goNextPrev(boolean pxblock, int step) {
    // Clamped to 0..sez-1: with sez 4, current 3 and step 2 the result is 3; with current 1 and
    // step -5 it is 0.
    setVideoMode(-1, Math.max(0, Math.min(imdim3.sez-1, imagevorker.getCurrentBuffer()+step)),
                 false);
}

/**
 * Ends a live session.
 * @param pxblock not used here
 */
@Override
public void goUnLive(boolean pxblock) {
    setVideoMode(115, -1, false);
}



/**
 * Aborts a live session.
 * @param pxblock not used here
 */
@Override
public void goAbortLive(boolean pxblock) {
    setVideoMode(97, -1, false);
}




/**
 * Used by a client to specify that a live video session is to take place.
 * @param pxblock not used here
 *
 */
@Override
public void goLive(boolean pxblock) {
    setVideoMode(122, -1, false);
}



/**
 * Used by a client to specify that a live video session is to take place
 * into a certain buffer specified by the caller.
 * @param pxblock not used here
 * @param buf the buffer which the live data affects
 */
@Override
public void goLiveBuf(boolean pxblock, int buf) {
    setVideoMode(122, buf, false);
}




/**
 * Used by a client to specify that a sequence capture is to take place.
 * @param pxblock not used here
 * @param first the first buffer in which the data goes
 * @param last the last buffer in which the data goes
 * @param step the step for the buffers
 */
@Override
public void goSeqBuf(boolean pxblock, int first, int last, int step) {
    setVideoMode(113, first, last, step, false);
}


/**
 * Gets the vertical blank time count from the library.
 * @return vertical blank time count
 */
@Override
public int getVBTime() {
    return vbtime();
}


/**
 * Does nothing here.
 */
@Override
public void goWait() {
}


/**
 * Signals the hardware to adjust for changes (such as new format settings),
 * then refreshes the cached format parameters.
 */
@Override
public void goAdjust() {
    try {
        Kpxvidstate vidstate = new Kpxvidstate();
        // The cached fields are filled from the state read before setVideoAdjust. fpt, ipf and
        // imdim3 are not refreshed here.
        pxlib.getState(0, 31232+defineState, vidstate);
        pxlib.setVideoAdjust(imageobj.getVideoControlMap(), 0, 31232+imageobj.getDefineState(), null);
        // reset internal structure

        datylace=vidstate.vidres.datfields;
        datxlace=Math.max(1, vidstate.vidres.datphylds);
        sdt=vidstate.vidformat.fieldsyncupdelay;
        vidylace=vidstate.vidformat.vidylaces[1];
        upc=vidstate.vidformat.boardspercamera;
    } catch (JpxerrnoException e) {
    }
}



/**
 * Convenience function used to sleep the current thread in the VM.
 * @param millis the number of milliseconds to sleep
 */
@Override
public void sleep(int millis) {
    try {
        // An interrupt ends the sleep early and is swallowed. Callers such as run() then recheck
        // their own stop flag.
        Thread.sleep(millis);
    } catch (InterruptedException e) {
    }
}


/**
 * Returns the local live state flag.
 */
@Override
public boolean isLive() {
    return liveOn;
}

/**
 * Saves the local live state flag.
 * @return an int array holding 1 if live, else 0
 */

@Override
public Object saveVideoState() {
    // The format is a one-element int array, 1 for live and 0 otherwise, as read by
    // restoreVideoState.
    return new int[]{liveOn ? 1 : 0};
}


/**
  Call to restore video state after a saveVideoState() call.
  @param vidSave previously saved video state
 */
@Override
public void restoreVideoState(Object vidSave) {
    // Anything not shaped like saveVideoState output is ignored.
    if (!(vidSave instanceof int[])) return;
    int[] vs = (int[])vidSave;
    if (vs.length < 1) return;
    // Restoring also makes buffer 0 current.
    setVideoMode(vs[0]==1 ? 122 : 115, 0, false);
}

/**
 * Gets the live status (is it capturing or not). This is a wrapper method for XCLIB.
 * @return boolean true if yes, false if no.
 */

@Override
public boolean isCapturing() {
    // liveStatus yields 0 on a library error, so a failed query reads as not capturing.
    return liveStatus(4100) != 0;
}

/**
 * Whether a capture is queued. This is a wrapper method for XCLIB.
 */
@Override
public boolean isCaptureQueued() {
    return liveStatus(4356) != 0 ||
        liveStatus(4104) != 0;
}


/**
 * Not supported here.
 * @param buf is the index of the buffer
 * @return always false
 */
@Override
public boolean setCurrentBuffer(int buf) {
    return false;
}


/**
 * Determine if the live buttons are marked as active or not (enabled or disabled).
 */
@Override
public boolean areLiveButtonsActive() {

    return false;
}

/**
 * Determine whether snap buttons are active or not (enabled or disabled for graphic buttons)
 */
@Override
public boolean areSnapButtonsActive() {

    return false;

}


/**
 * Determine if live modes are supported.
 */
@Override
public boolean areLiveModesSupported() {
    return false;
}


/**
 * Determine if snap modes are supported.
 */
@Override
public boolean areSnapModesSupported() {
    return  false;
}

/**
 * Determine whether buffer buttons are active or not.
 */
@Override
public boolean areBufferButtonsActive() {

    return false;
}






/**
 * The result is stored in liveMode and sent with state events. Here it is 0, which matches none of
 * the LIVE_ characters, so notifyvideo posts unsynchronized in sync mode 0.
 */
protected int selectLiveModeOption(
) {
    return 0;
}




/**
 * Number of frames per snap.
 * @return always 0 here
 */

@Override
public int getFramesPerSnap() {
    return 0;
}


/**
 * Returns how many fields per frame.
 * @return video data fields per frame
 */
@Override
public int getFieldsPerFrame() {
    return datylace;
}


/**
 * Returns how many phylds per frame, at least 1.
 * @return video data phylds per frame
 */
@Override
public int getPhyldsPerFrame() {
    return datxlace;
}

/**
 * Calls the underlying thread's Thread.getPriority() method. Returns the
 * priority of the video thread.
 * @return video thread priority, or 0 before restart() has first started the thread
 */

@Override
public int getPriority() {
    return (thrd == null) ? 0 : thrd.getPriority();
}

/**
 * Number of boards per camera, at least 1.
 * @return number of boards per camera
 */
@Override
public int getUnitsPerCamera() {
    // A count of 0 or less is reported as 1.
    return (upc <= 1) ? 1 : upc;
}




/**
 * Notifies the viewer of the current button/mode/capture state flags and
 * the selected live mode.
 */
protected void sendVideoControlStateChanged() {
    // Event flags: snap buttons 1, live buttons 2, buffer buttons 4, snap modes 16, live modes 32,
    // capturing 256, capture queued 512, live 1024. With the defaults here only the last three can
    // be set; live and capturing gives 1280. The board is queried each time this is sent.
    imageobj.notifyImageViewerUpdate(imagevorker,
                                     new ImageObjEvent(1024,
                                                       (long)((areSnapButtonsActive() ? 1 : 0) |
                                                              (areLiveButtonsActive() ? 2 : 0) |
                                                              (areBufferButtonsActive() ? 4 : 0) |
                                                              (areSnapModesSupported() ? 16 : 0) |
                                                              (areLiveModesSupported() ? 32 : 0) |
                                                              (isLive() ? 1024 : 0) |
                                                              (isCapturing() ? 256 : 0) |
                                                              (isCaptureQueued() ? 512 : 0)),
                                                       (long)liveMode),
                                     0);
}




/**
 * Used locally by the go functions in order to signal a mode change.
 * @param pxmode requested mode code, or -1 for none
 * @param buf buffer to make current, or negative for none
 * @param pxblock not used here
 */

protected void setVideoMode(int pxmode, int buf, boolean pxblock) {
    setVideoMode(pxmode, buf, -1, -1, pxblock);
}


/**
 * Only the local live flag and the current buffer change here; the board itself is not commanded.
 */
protected void setVideoMode(int pxmode, int buf, int lastBuf, int step, boolean pxblock) {
    // set local live state flag from std commands
    if (pxmode == 122)
        liveOn=true;
    if (pxmode == 115)
        liveOn=false;
    if (pxmode == 49)
        liveOn=false;
    if (pxmode == 97)
        liveOn=false;
    if (pxmode == 113)
        liveOn=false;


    // set the current buffer to the requested one
    if (buf >= 0 && buf != imagevorker.getCurrentBuffer())
        multipleSuperSetCurrentBuffer(buf);


    // A buffer change on its own does not announce a state change.
    if (pxmode != -1) {
        sendVideoControlStateChanged();
    }
}


/**
 * Monitor loop: keeps the thread priority in line with the parameters
 * and checks for errors periodically.
 */

@Override
public void run()	{

    while (!thrdflag) {

        // The priority must lie in the Java range 1 to 10; otherwise setPriority throws and the
        // monitor thread ends. Setting it inside the loop makes parameter edits take effect within
        // one pass.
        if (Thread.currentThread().getPriority() != vcparms.liveMonitorPriority)
            Thread.currentThread().setPriority(vcparms.liveMonitorPriority);

        // This runs about every 250 ms.
        chkerr();


        // sleep for a bit;
        sleep(250); // 250 milliseconds
    }
}



/**
 * Hook for error checking; does nothing here.
 */

protected void chkerr()
{
}

/**
 * Notifies of a video update, switching to the given buffer.
 */
protected void notifyvideo(
    int buf, Jpximage image
)
{
    notifyvideo(buf, true, image);
}




/**
 * Informs the image objects that the image in a buffer has changed.
 * @param buf the Frame Grabber's buffer number from which this event occurred
 * @param switchToBufMode if true, make buf the current buffer afterwards
 * @param image the image data if provided (may be null)
 */

protected void notifyvideo(
    int buf, boolean switchToBufMode,
    Jpximage image
)
{
    // Before parameters are supplied, no update event is posted. Only the buffer switch happens,
    // to buf or, if buf is negative, to the current buffer.
    if (vcparms == null) {
        multipleSuperSetCurrentBuffer(buf >= 0 ? buf : imagevorker.getCurrentBuffer());
        return;
    }


    // When switching, the event names the buffer that was current before the switch, which happens
    // at the end. Otherwise the event names buf itself.
    int ikbuf = imagevorker.getCurrentBuffer();



    if (buf >= 0 && !switchToBufMode)
        ikbuf = buf;



    // An update carrying image data is always posted synchronously.
    if (image != null) {
        multipleUpdateNotify(true, new ImageObjEvent(2, ikbuf, ikbuf, image));
    } else {
        // Sync mode 0 chooses by live mode: snap, N-buffer and two-buffer modes post
        // synchronously, all others asynchronously. Any other sync mode is synchronous only if it
        // equals LIVE_SNAP.
        if (vcparms.liveUpdateSyncMode == 0) {
            if (liveMode == PXLIBVideoControlParms.LIVE_SNAP || liveMode == PXLIBVideoControlParms.LIVE_NBUF || liveMode == PXLIBVideoControlParms.LIVE_2BUF) {
                multipleUpdateNotify(true, new ImageObjEvent(2, ikbuf, ikbuf, image));
            } else {
                multipleUpdateNotify(false, new ImageObjEvent(2, ikbuf, ikbuf, image));
            }
        } else {
            multipleUpdateNotify(vcparms.liveUpdateSyncMode == PXLIBVideoControlParms.LIVE_SNAP, new ImageObjEvent(2, ikbuf, ikbuf, image));
        }
    }


    // set the current buffer to the requested one
    if (switchToBufMode && buf >= 0 && buf != imagevorker.getCurrentBuffer()) {
        // Done after the notification, so listeners receive the event before the current buffer
        // moves.
        multipleSuperSetCurrentBuffer(buf);
    }
}







/**
 * Convert a logical buffer index (negative means current) to a 1-based physical buffer number.
 * @param ibuf the particular buffer id to be converted
 * @return the physical buffer number
 * @see ImageMapBf#mapLogicalToPhysical
 */
protected int bufToPhys(
    int ibuf
)
{
    ImageMapBf tmp = imageobj.getMapBf();
    // A negative index means the current buffer. With current buffer 2 and no map, the result is
    // physical 3.
    if (ibuf < 0)
        ibuf=imagevorker.getCurrentBuffer();
    if (tmp!=null)
        ibuf = tmp.mapLogicalToPhysical(ibuf);
    // Physical buffer numbers start at 1, logical indices at 0.
    return ibuf+1;
}

/**
 * Convert the buffer following a logical buffer index (negative means current),
 * clamped to the buffer count, to a 1-based physical buffer number.
 * @param ibuf the particular buffer id to be converted
 * @return the physical buffer number
 * @see ImageMapBf#mapLogicalToPhysical
 */
protected int buf2ToPhys(
    int ibuf
)
{
    ImageMapBf tmp = imageobj.getMapBf();
    if (ibuf < 0)
        ibuf=imagevorker.getCurrentBuffer();
    // This takes the following buffer, capped at sez. With no map, ibuf 1 gives logical 2 and
    // physical 3.
    ibuf = Math.min(imdim3.sez, ibuf+1);
    if (tmp!=null)
        ibuf = tmp.mapLogicalToPhysical(ibuf);
    return ibuf+1;
}


/**
 * Convert a 1-based physical buffer number to a logical buffer index.
 * @param ibuf the particular buffer id to be converted
 * @return the logical buffer id
 * @see ImageMapBf#mapPhysicalToLogical
 */
protected int bufToLogical(
    int ibuf
)
{
    // The 1-based offset is removed before mapping; without a map, physical 1 becomes logical 0.
    ibuf--;
    ImageMapBf tmp = imageobj.getMapBf();
    return (tmp==null) ? ibuf : tmp.mapPhysicalToLogical(ibuf);
}


/**
 * Snaps into a buffer, or into a pair of buffers when there are two frames per trigger.
 */
protected void snap(
    int ibuf
)
{

    try {
        // Two frames per trigger fill a pair, buffer ibuf and the one after it. For example, ibuf
        // 0 with no map uses physical 1 and 2.
        if (fpt == 2)
            pxlib.setSnapPairBuf(imageobj.getVideoControlMap(), 0, 31232+imageobj.getDefineState(), null,
                                 bufToPhys(ibuf), 1, buf2ToPhys(ibuf), 2);
        else
            pxlib.setSnapBuf(imageobj.getVideoControlMap(), 0, 31232+imageobj.getDefineState(), null,
                             bufToPhys(ibuf), 1);
    } catch (JpxerrnoException e) {
        ErrLog.post(null, e);
    }

}


/**
 * Queries the live status; returns 0 on error.
 **/

protected int liveStatus (int type)
{
    try {
        // Errors yield 0, which every caller reads as the condition being absent.
        return pxlib.getLiveStatus(imageobj.getVideoControlMap(), 0, type);
    } catch (JpxerrnoException e) {
        return 0;
    }
}


protected int systicks0(
)
{
    return pxlib.getVidStatusTimeTicks0(imageobj.getUnitBit(), 32768);
}


protected void live (
    int ibuf)
{
    try {
        pxlib.setLiveBuf(imageobj.getVideoControlMap(), 0, 31232+defineState, null,
                         bufToPhys(ibuf), 1);
    } catch (JpxerrnoException e) {
        ErrLog.post(null, e);
    }
}



protected void seq(int firstBuf, int lastBuf, int count) {
    try {
        // With no map, first 0 and last 3 become physical 1 and 4, so the computed span argument
        // is 4.
        pxlib.setLiveSeqBuf(imageobj.getVideoControlMap(), 0, 31232+defineState, null, 
                            bufToPhys(firstBuf), bufToPhys(lastBuf), 1, Math.abs(bufToPhys(lastBuf)-bufToPhys(firstBuf)+1), count, 1);
    } catch (JpxerrnoException e) {
        ErrLog.post(null, e);
    }
}



protected void unlive() {
    try {
        pxlib.setUnLive(imageobj.getVideoControlMap(), 0, 31232+defineState, null);
    } catch (JpxerrnoException e) {
        ErrLog.post(null, e);
    }
}



protected void abortlive() {
    try {
        pxlib.setAbortLive(imageobj.getVideoControlMap(), 0, 31232+defineState, null);
    } catch (JpxerrnoException e) {
        ErrLog.post(null, e);
    }
}


protected void live2(int buf0, int buf1) {
    try {
        pxlib.setLivePairBuf(imageobj.getVideoControlMap(), 0, 31232+defineState, null,
                             bufToPhys(buf0), 1, bufToPhys(buf1), 2, 1);
    } catch (JpxerrnoException e) {
        ErrLog.post(null, e);
    }
}


protected void liveN(int buf0, int buf1) {
    try {
        pxlib.setLiveSeqBuf(imageobj.getVideoControlMap(), 0, 31232+defineState, null,
                            bufToPhys(buf0), bufToPhys(buf1), 1, 0, 1, 1);
    } catch (JpxerrnoException e) {
        ErrLog.post(null, e);
    }
}




/**
 *   return the vertical blank time count from the video status.
 */

protected int vbtime (
)
{
    return pxlib.getVidStatusTimeVcnt(imageobj.getUnitBit(), 16384);
}

/**
 * Sets the current buffer; in multiple-board modes 2, 3 and 5 on every unit in the
 * video control map, in mode 4 not at all.
 * 
 * @param buf the buffer id to make current
 */
protected void multipleSuperSetCurrentBuffer(int buf) {
    // Modes 2, 3 and 5 fan out to every unit in the control map. Mode 4 leaves all buffers as they
    // are, and any other mode updates only this unit.
    switch (imageobj.getMultipleMode()) {
    case 2:
    case 3:
    case 5: {
        int u = imageobj.getVideoControlMap();
        int ucnt = 0;
        // Bit n of the map is unit n, so map 0b101 visits units 0 and 2. This unit is set
        // directly; others are looked up and skipped if they lack an image object or vorker.
        while (u != 0) {
            if ((u&1) != 0) {
                if (ucnt == imageobj.getUnitID()) {
                    imagevorker.superSetCurrentBuffer(buf);
                } else {
                    VideoImageObj vio = pxlib.getImageObj(ucnt);
                    if (vio != null) {
                        ImageVorkerVideo vi = vio.getImageVorkerVideo();
                        if (vi != null) {
                            vi.superSetCurrentBuffer(buf);
                        }
                    }
                }
            }
            u >>= 1;
            ucnt++;
        }
        return;
    }
    case 4:
        return;
    }
    imagevorker.superSetCurrentBuffer(buf);
    return;
}



/**
 * Posts an image object update; in multiple-board modes 2 and 3 to every unit in the
 * video control map, in modes 4 and 5 not at all.
 * @param synchronize if true notify with mode 1, otherwise with mode 2
 * @param ev the ImageObjEvent that is to be posted
 * @see ImageObjEvent
 */
protected void multipleUpdateNotify(boolean synchronize , ImageObjEvent ev) {
    // Modes 2 and 3 post to every mapped unit, each looked up through the library, and modes 4 and
    // 5 post nothing. Any other mode posts only to this unit.
    switch (imageobj.getMultipleMode()) {
    case 2:
    case 3: {
        int u = imageobj.getVideoControlMap();
        int ucnt = 0;
        while (u != 0) {
            if ((u&1) != 0) {
                VideoImageObj vio = pxlib.getImageObj(ucnt);
                if (vio != null) {
                    vio.notifyImageObjUpdate(ev, synchronize ? 1 : 2);
                }
            }
            u >>= 1;
            ucnt++;
        }
        return;
    }
    case 4:
    case 5:
        return;
    }
    imageobj.notifyImageObjUpdate(ev, synchronize ? 1 : 2);
}

}
