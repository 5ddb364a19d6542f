/*
 * Runs an image modification on imageobj in a worker thread, either once on a button press or
 * again whenever a watched source image changes while live mode is on. muiAction turns button and
 * input events into calls to doRun. doRun starts one worker or flags the running one for another
 * pass. run repeats run0 until no rerun is pending, and run0 brackets the empty run1 hook between
 * startModify and endModifyAndNotify. For preview the dialog also registers as a substitutor with
 * imagevorker, and it keeps one chosen AOI whose first source image is watched through
 * livevatcher.
 */
import java.awt.event.WindowEvent;

class ImageModifyDialog extends MuiDialog implements Runnable, ImageVatcher, MuiInputee, ImageSubstitutor {

    ImageObj imageobj;
    ImageVorker imagevorker;
    /**
     * Worker thread. doRun sets it when it starts a worker, and keepRunning or the
     * dispose-after-run path clears it. muiAction reads it without the lock, hence volatile.
     */
    volatile Thread livethrd = null;
    /**
     * doRun sets this when a pass is asked for while the worker is busy, and run clears it before
     * each pass.
     */
    boolean livererun = false;
    /**
     * Source images that livevatcher watches so that their changes trigger doLive. Each one is
     * swapped through its setVatcherN method, which moves the listener.
     */
    ImageObj liveimageobj = null;
    ImageObj liveimageobj2 = null;
    ImageObj liveimageobj3 = null;
    ImageModifyParms parms;
    Jpxabort abort = null;
    MuiDoxInput dox_op;
    MuiOnInput on_live;
    MuiOnInput on_preview;
    MuiStdBtn btn_std;
    PickThreadPanel lst_threadN;
    /**
     * Set on the button code 8 path, so that run disposes the dialog after the first pass instead
     * of looping.
     */
    boolean disposeAfterRun = false;
    ImageXOI1 ipxoi1;
    ImageAOI1 ipaoi1;
    ImageXOIPair ipxoi2;
    ImageAOIPair ipaoi2;
    ImageAOISeq ipaois;

    ImageAOITriplet ipaoi3;
    ImageAOIQuadruple ipaoi4;

    ImageAOISeq1Pair ipaois1;
    ImageAOI1SeqPair ipaoi1s;
    ImageAOI1SeqTriplet ipaoi2s;
    ImageAOISeqPair ipaois2;

    AOIDescriptionBox box_aoi;
    ImageAOIPickDialog dlg_aoi;
    Frase mesgAOISmall;
    int mode;

    public ImageModifyDialog(MuiFrame frame, ImageObj imageobj, ImageVorker imagevorker, int mode, String suffix, ImageModifyParms parms) {
        super(frame, imageobj.getName() + eTcs() + suffix, false, 100);
        MoiFrases frases = new MoiFrases(getClass());
        setNameTitleTcs(imageobj.getName(), frases, suffix);
        this.imageobj = imageobj;
        this.imagevorker = imagevorker;
        this.parms = parms;
        this.mode = mode;
        mesgAOISmall = frases.ferror("Selected AOI is too small.");
        // Preview always starts off, whatever was saved in parms, so the dialog is never a
        // substitutor until the user turns preview on.
        parms.previewmode = 0;
        // When the live property is not 1, the live control is not created below, so live mode is
        // forced off here because nothing could turn it off.
        if (XXAP.getPropInt("imageviewer.modify.livemode", 1) != 1) {
            parms.livemode = 0;
        }
        if (XXAP.getPropInt("imageviewer.modify.previewmode", 1) != 1) {
            parms.previewmode = 0;
        }
        if (XxapIpr.isLtdMode(false) || XxapIpr.isLiteMode(false)) {
            parms.threadN = 1;
        }
        // Caps the thread count at 8, so a saved value of 12 becomes 8. In limited or lite mode it
        // was already set to 1.
        parms.threadN = Math.min(parms.threadN, 8);
        abort = XxapIpr.aJpxabort(this);
        if (XXAP.getPropInt("imageviewer.modify.livemode", 1) == 1) {
            on_live = new MuiOnInput(this, new RefIntVar(parms.livemode)
                    , -1, 1
                    , frases, "Live", true, true, 0);
        }
        if (XXAP.getPropInt("imageviewer.modify.previewmode", 1) == 1) {
            on_preview = new MuiOnInput(this, new RefIntVar(parms.previewmode)
                    , -1, 1
                    , frases, "Preview", true, true, 0);
        }
        lst_threadN = new PickThreadPanel(this, new RefIntVar(parms.threadN)
                , frases, "", "Process Threads"
                , MuiStyle.intWidth / 10
                , (!XxapIpr.isLtdMode(false) && !XxapIpr.isLiteMode(false)) ,
                 16384,
                7);
        lst_threadN.fixVar();
        btn_std = new MuiStdBtn(this, 15);
        livevatcher = new LiveVatcher(this);
        // Registered last, after livevatcher exists, so that closing events from imageobj dispose
        // the dialog.
        this.imageobj.addVatcher(this);
    }

    final boolean doThreads = true;

    @Override
    public void dispose() {
        // Undoes each registration made by the constructor, by setVatcherN and by the preview
        // toggle, so the images and imagevorker stop calling into the disposed dialog.
        if (imageobj != null) {
            imageobj.removeVatcher(this);
        }
        if (liveimageobj != null) {
            liveimageobj.removeVatcher(livevatcher);
        }
        if (liveimageobj2 != null) {
            liveimageobj2.removeVatcher(livevatcher);
        }
        if (liveimageobj3 != null) {
            liveimageobj3.removeVatcher(livevatcher);
        }
        if (imagevorker != null) {
            imagevorker.removeSubstitutor(this);
            // With the substitutor removed, this asks imagevorker for new substitutes while
            // preview is on, so they are rebuilt without this dialog.
            nudgePreviewMode();
        }
        if (abort != null) {
            abort.abortAndDestruct();
        }
        super.dispose();

    }

    /**
     * Pushes parms into whichever controls exist. A control skipped because of its property stays
     * null and is left alone.
     */
    void setMuiInput() {
        if (on_live != null) {
            on_live.updateVar(parms.livemode);
        }
        if (on_preview != null) {
            on_preview.updateVar(parms.previewmode);
        }
        if (lst_threadN != null) {
            lst_threadN.updateVar(parms.threadN);
        }
    }

    /**
     * Reverse of setMuiInput: copies control values back into parms. A parm whose control was
     * never created keeps its value.
     */
    void getMuiInput() {
        if (on_live != null) {
            parms.livemode = on_live.getTheVar().get();
        }
        if (on_preview != null) {
            parms.previewmode = on_preview.getTheVar().get();
        }
        if (lst_threadN != null) {
            parms.threadN = lst_threadN.getTheVar().get();
        }
    }

    void setMuiDisable() {
        // The -3 entry of btn_std is enabled only while live mode is off.
        btn_std.setEnabled(-3, (parms.livemode == 0));
    }

    @Override
    public void muiAction(Object source, Object arg1, Object arg2) {
        // Input and AOI events are handled under the dialog lock, the same lock doRun and
        // setVatcher1 hold, so parms and the AOI fields do not change under them.
        synchronized (this) {
            if (on_preview != null && source == on_preview) {
                getMuiInput();
                // Removing before adding means each toggle leaves the substitutor registered only
                // when preview is now 1. requestSubstitute then runs in both cases.
                imagevorker.removeSubstitutor(this);
                if (parms.previewmode == 1) {
                    imagevorker.addSubstitutor(this);
                }
                imagevorker.requestSubstitute();
                return;
            }
            if (source instanceof MuiInput) {
                getMuiInput();
                setMuiDisable();
                nudgePreviewMode();
                return;
            }
            if (source instanceof ImageAOIPickDialog) {
                // On a WindowEvent the pick dialog reference is dropped, so the next button code 4
                // builds a new dialog rather than reshowing the old one.
                if (arg1 instanceof WindowEvent) {
                    dlg_aoi = null;
                    return;
                } else if (arg1 instanceof ImageAOISeq && ipaois != null) {
                    ipaois = (ImageAOISeq) arg1;
                    box_aoi.setNewAOI(ipaois);
                    setVatcher1((ImageObj) null);
                    nudgePreviewMode();
                    return;
                } else if (arg1 instanceof ImageXOIPair && ipxoi2 != null) {
                    ipxoi2 = (ImageXOIPair) arg1;
                    box_aoi.setNewAOI(ipxoi2);
                    setVatcher1(ipxoi2.aoi1.io);
                    nudgePreviewMode();
                    return;
                } else if (arg1 instanceof ImageAOI1 && ipaoi1 != null) {
                    ipaoi1 = (ImageAOI1) arg1;
                    box_aoi.setNewAOI(ipaoi1);
                    setVatcher1((ImageObj) null);
                    nudgePreviewMode();
                    return;
                } else if (arg1 instanceof ImageXOI1 && ipxoi1 != null) {
                    ipxoi1 = (ImageXOI1) arg1;
                    box_aoi.setNewAOI(ipxoi1);
                    setVatcher1((ImageObj) null);
                    nudgePreviewMode();
                    return;
                } else if (arg1 instanceof ImageAOISeq1Pair && ipaois1 != null) {
                    ipaois1 = (ImageAOISeq1Pair) arg1;
                    box_aoi.setNewAOI(ipaois1);
                    setVatcher1(ipaois1.aoi1.io);
                    nudgePreviewMode();
                    return;
                } else if (arg1 instanceof ImageAOISeqPair && ipaois2 != null) {
                    ipaois2 = (ImageAOISeqPair) arg1;
                    box_aoi.setNewAOI(ipaois2);
                    setVatcher1(ipaois2.aoi1.io);
                    nudgePreviewMode();
                    return;
                }
            }
        }
        // Button codes: 1 runs once, 8 runs once and then disposes, and 2 aborts a non-live pass
        // in progress or else closes. Code 4 shows the AOI pick dialog, and any other code is
        // ignored.
        if (source.equals(btn_std) && arg1 instanceof Integer) {
            switch ((Integer) arg1) {
                default:
                    return;
                case 1:
                    synchronized (this) {
                        // Before a real pass starts, preview is switched off in parms and in its
                        // control, and imagevorker is asked for new substitutes.
                        if (on_preview != null && parms.previewmode == 1) {
                            parms.previewmode = 0;
                            on_preview.setVar(new RefIntVar(parms.previewmode));
                            imagevorker.requestSubstitute();
                        }
                        // Unlike doRun, a press while the worker runs is dropped rather than
                        // queued as another pass.
                        if (livethrd != null) {
                            return;
                        }
                        doRun(false);
                    }
                    return;
                case 2:
                    // In non-live mode a running pass is aborted and the dialog stays open. With
                    // live mode on, or with no worker, the dialog closes.
                    if (parms.livemode == 0 && livethrd != null && abort != null) {
                        abort.setAbort();
                    } else {
                        dispose();
                    }
                    return;
                case 4:
                    synchronized (this) {
                        // An open pick dialog is reshown rather than duplicated. Otherwise one is
                        // built for the first non-null AOI field, taken in this fixed order.
                        if (dlg_aoi != null) {
                            dlg_aoi.setVisible(true);
                            return;
                        }
                        if (ipaoi1 != null) {
                            dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipaoi1
                                    , 157286528);
                        } else {
                            if (ipaois != null) {
                                dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipaois
                                        , 150995072);
                            } else {
                                if (ipxoi2 != null) {
                                    dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipxoi2
                                            , 150995072);
                                } else {
                                    if (ipxoi1 != null) {
                                        dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipxoi1
                                                , 157286529);
                                    } else {
                                        if (ipaois1 != null) {
                                            dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipaois1
                                                    , 150995072);
                                        } else {
                                            if (ipaois2 != null) {
                                                dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipaois2
                                                        , 150995072);
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                    return;
                case 8:
                    synchronized (this) {
                        if (on_preview != null && parms.previewmode == 1) {
                            parms.previewmode = 0;
                            on_preview.setVar(new RefIntVar(parms.previewmode));
                            imagevorker.requestSubstitute();
                        }
                        if (livethrd != null) {
                            return;
                        }
                        // Set before doRun starts the thread, so the new worker sees it once its
                        // first pass ends.
                        disposeAfterRun = true;
                        doRun(false);
                    }
                    return;
            }
        }
    }

    /**
     * Requests new substitutes only when preview is on. Callers use it after a change that could
     * alter the preview.
     */
    protected void nudgePreviewMode() {
        if (parms.previewmode == 1) {
            imagevorker.requestSubstitute();
        }
    }

    /**
     * Unhooks livevatcher from the old image before hooking it to the new one, so only the current
     * source triggers live passes. Passing null just stops watching. setVatcher2 and setVatcher3
     * do the same for the second and third slots.
     */
    protected synchronized void setVatcher1(ImageObj to) {
        if (liveimageobj != null) {
            liveimageobj.removeVatcher(livevatcher);
        }
        liveimageobj = to;
        if (liveimageobj != null) {
            liveimageobj.addVatcher(livevatcher);
        }
    }

    protected synchronized void setVatcher2(ImageObj to) {
        if (liveimageobj2 != null) {
            liveimageobj2.removeVatcher(livevatcher);
        }
        liveimageobj2 = to;
        if (liveimageobj2 != null) {
            liveimageobj2.addVatcher(livevatcher);
        }
    }

    protected synchronized void setVatcher3(ImageObj to) {
        if (liveimageobj3 != null) {
            liveimageobj3.removeVatcher(livevatcher);
        }
        liveimageobj3 = to;
        if (liveimageobj3 != null) {
            liveimageobj3.addVatcher(livevatcher);
        }
    }
    private LiveVatcher livevatcher;

    /**
     * Called by livevatcher when a source changes. It does nothing unless live mode is on.
     */
    protected void doLive(boolean rebuild) {
        if (parms.livemode != 0) {
            doRun(rebuild);
        }
    }

    /**
     * If a worker is already running, this only asks it for another pass. The worker clears
     * livethrd under the same lock, so it cannot end between the check and the request.
     */
    protected synchronized void doRun(boolean rebuild) {
        if (livethrd != null) {
            livererun = true;
            return;
        }
        // The worker runs this dialog's run method in the shared process thread group.
        livethrd = new Thread(MuiSystem.theProcessThreadGroup(),this);
        livethrd.start();
    }

    @Override
    public void run() {
        // livererun is cleared before each pass so that keepRunning sees any request made during
        // it. Several requests during one pass collapse into one more pass.
        do {
            livererun = false;
            run0();
            // The dispose-after-run path stops after one pass even when a rerun was requested. It
            // clears livethrd itself because keepRunning is skipped.
            if (disposeAfterRun) {
                dispose();
                livethrd = null;
                break;
            }
        } while (keepRunning());
    }

    /**
     * The stop decision and the clearing of livethrd happen under doRun's lock. So a request
     * either sets livererun before this check, or finds livethrd null and starts a fresh worker.
     */
    private synchronized boolean keepRunning() {
        if (livererun) {
            return true;
        }
        livethrd = null;
        return false;
    }

    /**
     * Each pass holds imageobj between startModify and endModifyAndNotify, and run1 does the work.
     * The finally block ends the abort session, releases the image and resets the buttons, even if
     * run1 throws.
     */
    protected void run0() {
        Object modifyo = null;
        try {
            // In non-live mode the -3 entry is disabled during the pass. Entry 2 stays usable only
            // when there is an abort handle for it to signal.
            if (parms.livemode == 0) {
                btn_std.setEnabled(-3, false);
                btn_std.setEnabled(2, abort != null);
            }
            if (abort != null) {
                abort.startProcessing(getTitle());
            }
            modifyo = imageobj.startModify();
            run1();
        } finally {
            if (abort != null) {
                abort.endProcessing();
            }
            imageobj.endModifyAndNotify(modifyo);
            // Non-live mode reactivates the buttons. Live mode keeps -3 disabled and 2 enabled, so
            // button code 2 can still close the dialog between passes.
            if (parms.livemode == 0) {
                btn_std.setActive(true, 0);
            } else {
                btn_std.setEnabled(-3, false);
                btn_std.setEnabled(2, true);
            }
        }
    }

    protected void run1() {
    }

    /**
     * Listener on the watched source images, separate from the dialog's own listener on imageobj.
     * Source changes start live passes, while imageobj events only close the dialog.
     */
    class LiveVatcher implements ImageVatcher {

        ImageModifyDialog dialog;

        public LiveVatcher(ImageModifyDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void eventFromImageObj(ImageObj imageo, ImageObjEvent event, int mode) {
            // Flags 0x100, 0x800 or 0x40 close the dialog. Otherwise flags 1, 2 or 4 start a live
            // pass, with rebuild true when mode is 1. For flags 0x41, the 0x40 bit wins and the
            // dialog closes.
            if ((event.flags & (0x100 | 0x800 | 0x40)) != 0) {
                dialog.dispose();
            } else {
                if ((event.flags & (2 | 1 | 4)) != 0) {
                    dialog.doLive(mode == 1);
                }
            }
        }

        @Override
        public void eventFromImageViewer(ImageObj iv, ImageVorker imagevorker, ImageObjEvent event, int mode) {
        }
    }

    @Override
    public void eventFromImageObj(ImageObj imageo, ImageObjEvent event, int change) {
        // Only the closing flags act here. Content-change flags on imageobj start no pass.
        if ((event.flags & (0x100 | 0x800 | 0x40)) != 0) {
            dispose();
        }
    }

    @Override
    public void eventFromImageViewer(ImageObj iv, ImageVorker imagevorker, ImageObjEvent event, int o) {
    }

    @Override
    public void isSubstituteFree(Object[] isub) {
        // isub must have at least two elements. Slot 0 is destructed when it is a Jpximage, slot 1
        // is freed when it is a JpixelMem, and other values are left alone.
        if (isub[0] instanceof Jpximage) {
            ((Jpximage) isub[0]).destruct();
        }
        if (isub[1] instanceof JpixelMem) {
            ((JpixelMem) isub[1]).free();
        }
    }

    @Override
    public Object[] isSubstitute(Jpximage jpi0) {
        return null;
    }

    @Override
    public int isSubstituteMode() {
        return 0;
    }
}
