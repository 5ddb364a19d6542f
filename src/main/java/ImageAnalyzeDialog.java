/*
 * Runs an image analysis on a background thread, either from the dialog's buttons or, in live
 * mode, again whenever an input, the picked AOI or a watched image changes. The dialog watches its
 * own image only to close on certain events, while the inner LiveVatcher follows the picked AOI's
 * image and triggers live reruns. doRun starts at most one worker and otherwise only flags a
 * rerun; run loops until no rerun is pending, and run0 brackets run1 with abort tracking, image
 * access and button states. dispose unregisters both watchers and destroys the abort object.
 */
import java.awt.event.WindowEvent;

class ImageAnalyzeDialog extends MuiDialog implements Runnable,
    ImageVatcher, MuiInputee
{
    ImageObj imageobj;
    ImageVorker imagevorker;

    /**
     * Non-null while a worker is running; doRun checks and sets it under the dialog's lock, so it
     * never starts a second worker.
     */
    Thread livethrd=null;
    /**
     * Set by doRun when a request arrives during a run; run clears it before each pass, so any
     * number of requests during one pass cause a single further pass.
     */
    boolean livererun=false;
    ImageObj liveimageobj=null;

    ImageAnalyzeParms parms;
    Jpxabort abort=null;

    MuiDoxInput dox_op;
    MuiListInput lst_threadN;
    MuiOnInput on_live;
    MuiStdBtn btn_std;


    /**
     * Set by the run-and-close button, so run disposes the dialog after one pass instead of
     * looping.
     */
    boolean disposeAfterRun=false;

    ImageAOI1 ipaoi1;
    ImageXOI1 ipxoi1;

    AOIDescriptionBox box_aoi;
    ImageAOIPickDialog dlg_aoi;
    LiveVatcher livevatcher;

    Frase mesgAOISmall;


    final boolean doThreads=false;



    public ImageAnalyzeDialog(MuiFrame parent, ImageObj imageobj, ImageVorker ivipr, int aoidim, String title, ImageAnalyzeParms parms)
    {
        super(parent, imageobj.getName()+ eTcs() + title, false, 100);

        MoiFrases frs=new MoiFrases(this.getClass());
        this.setNameTitleTcs(imageobj.getName(), frs, title);
        this.imageobj=imageobj; this.imagevorker=ivipr; this.parms=parms;

        livevatcher=new LiveVatcher(this);

        mesgAOISmall=frs.ferror("Selected AOI is too small.");

        // Thread count is forced to 1 in limited or lite mode and then capped at 8, so a saved 12
        // becomes 8.
        if(XxapIpr.isLtdMode(false) || XxapIpr.isLiteMode(false)) this.parms.threadN=1;
        this.parms.threadN=Math.min(this.parms.threadN, 8);

        abort=XxapIpr.aJpxabort(this);
        on_live=new MuiOnInput(this, new RefIntVar(parms.livemode),
            -1, 1, frs, "Live",
            true, true,
            0);
        btn_std=new MuiStdBtn(this, 7);
        this.imageobj.addVatcher(this);
    }
    @Override
    public void dispose()
    {
        if(this.imageobj!=null) this.imageobj.removeVatcher(this);
        if(this.liveimageobj!=null) this.liveimageobj.removeVatcher(livevatcher);
        if(abort!=null) abort.abortAndDestruct();
        super.dispose();
    }

    void getMuiInput()
    {
        if(on_live!=null) parms.livemode=on_live.getTheVar().get();
        if(lst_threadN!=null) parms.threadN=lst_threadN.getTheVar().get();
    }
    void setMuiDisable()
    {
        // The controls addressed as -3 are usable only outside live mode, where runs are started
        // by hand.
        btn_std.setEnabled(-3, parms.livemode==0);
    }

    @Override
    public void muiAction(Object src, Object value, Object option)
    {
        synchronized(this)
        {
            if(src instanceof MuiInput)
            {
                getMuiInput();
                setMuiDisable();
                doLive(false);
                return;
            }
            else if(src instanceof ImageAOIPickDialog)
            {
                // A window event from the pick dialog means it closed, so the reference is dropped
                // and the next pick button creates a new dialog.
                if(value instanceof WindowEvent)
                {
                    dlg_aoi=null;
                    return;
                }
                else if(value instanceof ImageAOI1 && ipaoi1!=null)
                {
                    ipaoi1=(ImageAOI1)value;
                    box_aoi.setNewAOI(ipaoi1);
                    setVatcher1(ipaoi1.io);
                    doLive(false);
                    return;
                }
                else if(value instanceof ImageXOI1 && ipxoi1!=null)
                {
                    ipxoi1=(ImageXOI1)value;
                    box_aoi.setNewAOI(ipxoi1);
                    setVatcher1(ipxoi1.io);
                    doLive(false);
                    return;
                }
            }
        }
        if(src.equals(btn_std) && value instanceof Integer)
        {
            switch(((Integer)value).intValue())
            {
                case 1:
                    synchronized(this)
                    {
                        if(livethrd!=null) return;
                        doRun(false);
                    }
                    return;
                case 2:
                    // While a manual run is active this requests an abort; otherwise, including in
                    // live mode, it closes the dialog.
                    if(parms.livemode==0 && livethrd!=null && abort!=null)
                        abort.setAbort();
                    else
                        dispose();
                    return;
                case 4:
                    synchronized(this)
                    {
                        // An open pick dialog is only shown again, so pressing the button twice
                        // does not create a second one.
                        if(dlg_aoi!=null)
                        {
                            dlg_aoi.setVisible(true);
                            return;
                        }
                        // pick aoi
                        if(ipaoi1!=null) dlg_aoi=new ImageAOIPickDialog(this, this, imagevorker, ipaoi1,
                            0x80
                            |(parms.livemode!=0 ? 2 :0)
                            |0x1000000|0x8000000);
                    }
                    return;
                case 8:
                    synchronized(this)
                    {
                        if(livethrd!=null) return;
                        disposeAfterRun=true;
                        doRun(false);
                    }
                    return;
                case 65536:
                    synchronized(this)
                    {
                        if(dlg_aoi!=null)
                        {
                            dlg_aoi.setVisible(true);
                            return;
                        }
                        // pick xoi
                        if(ipxoi1!=null) dlg_aoi=new ImageAOIPickDialog(this, this, imagevorker, ipxoi1,
                            0x81
                            |(parms.livemode!=0 ? 2 :0)
                            |0x1000000|0x8000000);
                    }
                    return;
            }
        }
    }

    synchronized void setVatcher1(ImageObj newobj)
    {
        // Unregistering from the old image first keeps livevatcher registered on one image at a
        // time.
        if(this.liveimageobj!=null) this.liveimageobj.removeVatcher(livevatcher);
        this.liveimageobj=newobj;
        if(this.liveimageobj!=null) this.liveimageobj.addVatcher(livevatcher);
    }



    class LiveVatcher implements ImageVatcher
    {
        ImageAnalyzeDialog owner;
        public LiveVatcher(ImageAnalyzeDialog parent) { owner=parent; }

        @Override
        public void eventFromImageObj(ImageObj caller, ImageObjEvent event, int livemode)
        {
            // These flags close the dialog; the change flags below trigger a live rerun, fully
            // live only when the event's livemode is 1.
            if((event.flags&(0x100|0x800|0x40))!=0)
            {
                dispose();
                return;
            }
            if((event.flags&(2
                |1
                |4))!=0)
                doLive(livemode==1);
        }
        @Override
        public void eventFromImageViewer(ImageObj caller, ImageVorker ivipr,
            ImageObjEvent event, int livemode)
        {}
    }
    @Override
    public void eventFromImageObj(ImageObj caller, ImageObjEvent event, int livemode)
    {
        // Only the closing flags matter for the main image; change events reach runs only through
        // LiveVatcher.
        if((event.flags&(0x100|0x800|0x40))!=0)
        {
            dispose();
            return;
        }
    }
    @Override
    public void eventFromImageViewer(ImageObj caller, ImageVorker ivipr,
        ImageObjEvent event, int livemode)
    {}


    void doLive(boolean doFullyLive)
    {
        if(parms.livemode!=0)
            doRun(doFullyLive);
    }

    synchronized void doRun(boolean doFullyLive)
    {
        // A request during a run is merged into the running loop instead of starting a second
        // thread.
        if(livethrd!=null) // livethrd is running
        {
            livererun=true;
            return;
        }
        livethrd=new Thread(MuiSystem.theProcessThreadGroup(), this);
        livethrd.start();
    }
    @Override
    public void run()
    {
        do
        {
            livererun=false;
            run0();
            // With disposeAfterRun the loop ends after one pass, ignoring pending reruns.
            if(disposeAfterRun) { dispose(); livethrd=null; break; }
        }
        while(rerunOrClear());
    }
    /**
     * Checks livererun and clears livethrd under the lock, so no request falls between them.
     */
    private synchronized boolean rerunOrClear()
    {
        if(livererun) return true;
        livethrd=null;
        return false;
    }
    void run0()
    {
        Object accessinfo=null;
        Jpxabort abort1=null;
        try
        {
            abort1=(parms.livemode==0 || abort!=null ? abort :null);
            // In manual mode the other controls are disabled during the run and the abort button
            // is enabled only when an abort object exists; the finally block restores them.
            if(parms.livemode==0)
            {
                btn_std.setEnabled(-3, false);
                btn_std.setEnabled(2, abort1!=null);
            }
            if(abort1!=null) abort1.startProcessing(this.getTitle());
            accessinfo=imageobj.startAccess();
            run1(abort1);
        }
        finally
        {
            if(abort1!=null) abort1.endProcessing();
            imageobj.endAccess(accessinfo);
            if(parms.livemode==0)
                btn_std.setActive(true, 0);
            else
            {
                btn_std.setEnabled(-3, false);
                btn_std.setEnabled(2, true);
            }
        }
    }
    void run1(Jpxabort abort)
    {}
}
