/**
 * Drives snap, live and sequence capture for one video unit on top of the base video control.
 * setVideoMode stores the requested state and logical buffers, then calls snap, unlive, abortlive,
 * seq, or a live variant chosen by liveMode. saveVideoState and restoreVideoState round-trip those
 * four fields through an int array. run polls until thrdflag is set: it re-snaps in mode 's',
 * checks errors every 250 ms, and notifies listeners whenever liveStatus(23) changes, sometimes
 * through a temporary copied image.
 */
class PXLIBDS2VideoControl extends PXLIBVideoControl
{
    /**
     * When true, every notifyvideo call here is skipped, but sendVideoControlStateChanged events
     * still go out.
     */
    boolean noNotify = false;
    public PXLIBDS2VideoControl(Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker,
	boolean doAutoStart)
    { this(pxlib, imageobj, imagevorker, doAutoStart, false); }
    public PXLIBDS2VideoControl(Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker,
	boolean doAutoStart, boolean noNotify)
    { super(pxlib, imageobj, imagevorker, doAutoStart); this.noNotify = noNotify; }

    /**
     * Live modes are reported unsupported when the state queried for defineState has field
     * periodicity 4, or when the query throws.
     */
    @Override
    public boolean areLiveModesSupported() {
	Kpxvidstate vidstate = new Kpxvidstate();
	try {
	    pxlib.getState(0, 31232 + defineState, vidstate);
	    if (vidstate.vidformat.is.fieldperiodicity == 4)
		return false;
	    return true;
	} catch (JpxerrnoException je) {
	    return false;
	}
    }
    /**
     * Uses the same test as areLiveModesSupported, so a failed query also disables the live
     * buttons.
     */
    @Override
    public boolean areLiveButtonsActive() {
	Kpxvidstate vidstate = new Kpxvidstate();
	try {
	    pxlib.getState(0, 31232 + defineState, vidstate);
	    if (vidstate.vidformat.is.fieldperiodicity == 4)
		return false;
	    return true;
	} catch (JpxerrnoException je) {
	    return false;
	}
    }
    @Override
    public boolean areBufferButtonsActive() { return true; }
    /**
     * Snapping is allowed only when live is off and all three liveStatus queries return zero; run
     * tests the same three queries before each repeated snap in mode 's'.
     */
    @Override
    public boolean areSnapButtonsActive() {
	if (liveOn) return false;
	if (liveStatus(4100) != 0 ||
	    liveStatus(4356) != 0 ||
	    liveStatus(4104) != 0)
	{ return false; }
	return true;
    }
    @Override
    public boolean areSnapModesSupported() { return true; }
    @Override
    public int getFramesPerSnap() { return fpt; }
    /**
     * Returns the first entry of vcparms.liveModes that fits, or 0 if none fits. Example: with sez
     * 3 and ipf 1, single is false and {'n','z'} yields 'n'; with ipf 2, single is forced true,
     * 'n' is skipped and 'z' is returned.
     */
    @Override
    protected int selectLiveModeOption() {
	if (vcparms == null) return 0;
	boolean single = true;
	if (imdim3.sez > 1 || XXAP.okObscureRD()) single = false;
	if (ipf > 1) single = true;
	for (int li = 0; li < vcparms.liveModes.length; li++) {
	    switch(vcparms.liveModes[li]) {
		// Automatic choice: 's' for the two styles, 'z' for generator models, otherwise 'd' unless
		// single.
		case 'a':
		    if (XXAP.isICASStyle() || XXAP.isWatchGuardStyle())
		    { return 's'; }
		    if (PIXCI_DOPE.IS_GENERATOR(
			pxlib.getRealModel(imageobj.getUnitID())))
		    { return 'z'; }
		    if (!single) return 'd';
		    return 'z';
		// 'd' and 'n' apply only when not single; otherwise the scan moves on to later entries.
		case 'd':
		    if (!single) return 'd';
		    break;
		case 'n':
		    if (!single) return 'n';
		    break;
		case 's':
		    return 's';
		case 'z':
		    return 'z';
		case 0:
		    break;
	    }
	}
	return 0;
    }
    /**
     * Returns false without switching buffers while no monitor thread exists.
     */
    @Override
    public boolean setCurrentBuffer(int nx)
	{ if (thrd == null) return false; goBuf(false, nx); return true; }

    /**
     * Sleeps once for 5 ms if any of the three queries is nonzero, otherwise returns at once.
     */
    @Override
    public void goWait() // wait for completion transfer
    { if (liveStatus(4100) != 0 ||
	liveStatus(4356) != 0 ||
	liveStatus(4104) != 0)
    { sleep(5); } }

    @Override
    public Object saveVideoState()
    {
	// The order must match what restoreVideoState passes back: state, buffer, chroma, mask.
	return new int[] { state, logicalbuf, logicalbuf2, logicalbuf3, };
    }
    @Override
    public void restoreVideoState(Object obj)
    {
	// Anything other than an int array of at least four entries is ignored.
	if (!(obj instanceof int[])) return;
	int[] vstate = (int[]) obj;
	if (vstate.length < 4) return;
	setVideoMode(vstate[0], vstate[1], vstate[2], vstate[3], false);
    }

    /**
     * Mode character, initially 's'; the three buffers use -1 until set.
     */
    protected int state = 's';
    protected int logicalbuf = -1;
    protected int logicalbuf2 = -1;
    protected int logicalbuf3 = -1;
    @Override
    protected void setVideoMode(int state, int buffer,
	int chroma, int mask, boolean nocache)
    {
	// A negative argument keeps the stored value, but the tests below use the state argument, not
	// this.state.
	if (state >= 0) this.state = state;
	if (buffer >= 0) logicalbuf = buffer;
	if (chroma >= 0) logicalbuf2 = chroma;
	if (mask >= 0) logicalbuf3 = mask;

	// A buffer-only change while not live just shows that buffer and sends no state event.
	if (state < 0 && !liveOn && buffer >= 0)
	{ if (!noNotify) notifyvideo(logicalbuf, null); return; }
	if (state == '1') {
	    liveOn = false;
	    snap(logicalbuf);
	}
	if (state == 's') {
	    liveOn = false; unlive();
	}
	if (state == 'a') {
	    liveOn = false; abortlive();
	}
	// Example: setVideoMode(-1, 2, -1, -1) while stored state is 'z' and liveMode is 'z' calls
	// live(2).
	if (state == 'z'
	  || this.state == 'z' && buffer >= 0)
	{
	    switch (liveMode) {
	    case 'd': liveOn = true;
		// The last index is sez - 1, clamped to 0 when sez is 0.
		live2(logicalbuf, Math.max(0, imdim3.sez - 1));
		break;
	    case 'n': liveOn = true;
		liveN(0, Math.max(0, imdim3.sez - 1));
		break;
	    // Mode 's' only sets liveOn; run then issues the snaps.
	    case 's': liveOn = true;
		break;
	    case 'z': liveOn = true;
		live(logicalbuf);
		break;
	    }
	}
	// When the stored state is 'z' and all three buffers are given, both the live restart above
	// and seq run.
	if (state == 'q'
	  || this.state == 'z' && buffer >= 0 && chroma >= 0 && mask >= 0)
	{ seq(buffer, chroma, mask);  }
	// Only -1 suppresses the event; other negative states still send it.
	if (state != -1) sendVideoControlStateChanged();
    }

    @Override
    public void run()
    {
	int status = liveStatus(23);
	int status2 = status, efldnum, field2 = status;
	long nexttime = 0;
	// Seeds logicalbuf so the repeated snaps in mode 's' target the current buffer.
	logicalbuf = imagevorker.getCurrentBuffer();
	Kpximagebuf pximagebuf;
	while (!thrdflag) {
	    try {
		// Re-applied each pass, so a changed liveMonitorPriority takes effect while running.
		if (Thread.currentThread().getPriority()
		    != vcparms.liveMonitorPriority)
		{
		    Thread.currentThread().setPriority(
			vcparms.liveMonitorPriority);
		}

		if (liveMode == 's' && liveOn &&
		    liveStatus(4100) == 0 &&
		    liveStatus(4356) == 0 &&
		    liveStatus(4104) == 0)
		{ snap(logicalbuf); }
		sleep(5);

		// nexttime starts at 0, so the first pass reports immediately, then at most every 250 ms.
		if (System.currentTimeMillis() >= nexttime + 250)
		{
		    nexttime = System.currentTimeMillis();

		    chkerr(); sendVideoControlStateChanged();
		}

		status = liveStatus(23);
		if (status != status2) {
		    int vidbuf = liveStatus(18);
		    if (liveMode == 'd'
		      || liveMode == 'n')
		    {
			int buflin;
			// For 'd' the layout comes from liveStatus(19); for 'n', buffer 1 gives 1 and any
			// other buffer gives 2.
			if (liveMode == 'd')
			    buflin = liveStatus(19);
			else
			    buflin = (vidbuf == 1) ? 1 : 2;
			// Copy path: builds a temporary image buffer, loads vidbuf into it, passes its image
			// to notifyvideo, and frees it in finally even on error.
			if (vcparms.liveCopyBuf == 1
				&& imageobj.getVideoControlUnitCount() == 1)
			{
			    pximagebuf = null;
			    try {
				pximagebuf = new Kpximagebuf();
				pxlib.makePximageBuf(0,
				    imageobj.getUnitBit(), pximagebuf, 0,
				    imagevorker.getDisplayPixelHint(), 0,
				    31232 + imageobj.getDefineState(),
				    0, 0);
				pxlib.loadPximageBuf(0,
				    imageobj.getUnitBit(), pximagebuf,
				    vidbuf, imagevorker.getDisplayPixelHint(),
				    0, 31232 + imageobj.getDefineState(),
				    0, 0);

				// 'd' resets the double buffer right after notifying, while 'n' leaves it set.
				if (buflin == 2) {
				    imageobj.setDoubleBuffer(-1,
					imagevorker.getCurrentBuffer(),
					vidbuf - 1);
				    if (!noNotify) notifyvideo(
					imagevorker.getCurrentBuffer(),
					pximagebuf.image);
				    if (liveMode != 'n')
					imageobj.resetDoubleBuffer(-1);
				} else {
				    if (!noNotify) notifyvideo(
					bufToLogical(vidbuf), pximagebuf.image);
				}
			    } catch (JpxerrnoException je) {
				ErrLog.post(null, je);
			    } finally {
				// A failed free is ignored so destruct still runs.
				if (pximagebuf != null) {
				    try {
					pxlib.freePximageBuf(0,
					    imageobj.getUnitBit(),
					    pximagebuf, 0,
					    imagevorker.getDisplayPixelHint(),
					    0,
					    31232 + imageobj.getDefineState(),
					    0, 0);
				    } catch (JpxerrnoException je) {  }
				    pximagebuf.image.destruct();
				}
			    }
			} else if (buflin == 2) {
			    imageobj.setDoubleBuffer(-1,
				imagevorker.getCurrentBuffer(),
				vidbuf - 1);
			    if (!noNotify) notifyvideo(
				imagevorker.getCurrentBuffer(), null);
			    if (liveMode != 'n')
				imageobj.resetDoubleBuffer(-1);
			} else {
			    if (!noNotify) notifyvideo(
				bufToLogical(vidbuf), null);
			}
		    } else if (vcparms.liveCopyBuf == 1
			&& imageobj.getVideoControlUnitCount() == 1)
		    {
			// Other modes with copying enabled use the same temporary-buffer cycle with a
			// single-buffer notify.
			pximagebuf = null;
			try {
			    pximagebuf = new Kpximagebuf();
			    pxlib.makePximageBuf(0, imageobj.getUnitBit(),
				pximagebuf, 0,
				imagevorker.getDisplayPixelHint(),
				0, 31232 + imageobj.getDefineState(),
				0, 0);

			    pxlib.loadPximageBuf(0, imageobj.getUnitBit(),
				pximagebuf, vidbuf,
				imagevorker.getDisplayPixelHint(),
				0, 31232 + imageobj.getDefineState(),
				0, 0);

			    if (!noNotify) notifyvideo(
				bufToLogical(vidbuf), pximagebuf.image);
			} catch (JpxerrnoException je) {
			    ErrLog.post(null, je);
			} finally {
			    if (pximagebuf != null) {
				try {
				    pxlib.freePximageBuf(0,
				      imageobj.getUnitBit(),
				      pximagebuf, 0,
				      imagevorker.getDisplayPixelHint(),
				      0, 31232 + imageobj.getDefineState(),
				      0, 0);
				} catch (JpxerrnoException je) {  }
				pximagebuf.image.destruct();
			    }
			}
		    } else {
			if (!noNotify) notifyvideo(
			    bufToLogical(vidbuf), null);
		    }
		    // Records the status so only the next change triggers a notify.
		    status2 = status;
		    field2 = status2;
		    sendVideoControlStateChanged();
		} else if (vcparms.liveInterlace == 1 && datylace > 1 &&
		    liveMode != 'd' &&
		    isCapturing())
		{
		    // Between buffer changes, each change of liveStatus(7) notifies the buffer from
		    // liveStatus(2).
		    efldnum = liveStatus(7);
		    if (field2 != efldnum) {
			int vidbuf = liveStatus(2);
			if (!noNotify) notifyvideo(
			    bufToLogical(vidbuf), null);
			field2 = efldnum;
		    }
		}
	    } catch (Exception ex) {
		// A failed pass is printed and the loop keeps running.
		ex.printStackTrace();
	    }
	}
    }
}
