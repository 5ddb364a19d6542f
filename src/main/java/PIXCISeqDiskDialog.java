import java.awt.BorderLayout;
import java.util.Vector;

/**
 * PIXCISeqDiskDialog is a UI for executing and controlling a capture to disk.
 */
class PIXCISeqDiskDialog extends MuiDialog implements MuiInputee, ImageVatcher {

    protected MuiFrame frame;

    /**
     * Non-null only while seqio is installed as the alternate image; disconnect cancels it and
     * sets it back to null.
     */
    protected Object objtoken;		// token from xcio.setAlternateImage
    protected Object livetoken;		// token from xciv.setCustomVideoControl

    protected VideoImageObj xcio;
    protected ImageVorkerVideo xciv;
    protected Kpxlib pxlib;
    protected PIXCISeqDiskImageObj seqio;	// image object for this capture
    protected PIXCISeqDiskParms parms;	// parms being used
    protected PIXCISeqDiskAdjustPanel pan_seq;		// the only panel
    
    protected Frase mesgObjUse;
    protected Frase mesgLiveUse;


    /**
     * Construct almost entirely from vars passed in!
     */

    public PIXCISeqDiskDialog(MuiFrame frame,Kpxlib pxlib, VideoImageObj xcio, ImageVorkerVideo xciv,
		PIXCISeqDiskImageObj seqio, PIXCISeqDiskParms parms) {

	// init the dialog
	//
	super(frame, xcio.getName() + eTcs() + "Video to Disk File",
		false, 100);	// modeless
	MoiFrases fmt = new MoiFrases(this.getClass());
	setNameTitleTcs(xcio.getName(), fmt, "Video to Disk File");
	this.frame = frame;	// save
	this.pxlib = pxlib;
	this.xcio = xcio;
	this.xciv = xciv;

	mesgLiveUse = fmt.ferror("Video is under another feature's control.");
	mesgObjUse = fmt.ferror("Processed imagery is under another feature's control.");

	// get borrowed image defs.  NOW Need the data too!
	//
	xcio.getImdim3();
	xcio.getImageData();		// absolutely require the ImageObj data


	// set the parms
	//
	if (parms != null) {
	    // The passed parms object is used as is, not copied, so the caller sees every change, and
	    // dispose stores this same object as the keeper.
	    this.parms = parms;			// need a valid reference

	// get copy of keeper
	//
	} else {
	    // With no parms given, a copy of the keeper is used, so edits reach the keeper only when
	    // dispose stores them.
	    this.parms = (PIXCISeqDiskParms)PIXCISeqDiskParms.getKeeperCopy();
	}
	if (XXAP.isCViewStyle()) {
	    // In this style the dialog always starts docked, whatever style was saved.
	    this.parms.windowStyle = 49;	// docked in the dialog
	}

	// init image object: create one unless one was passed in
	//
	try {
	    // A passed-in seqio is adopted like a new one, and dispose will destruct it.
	    this.seqio = seqio;
	    if (seqio == null) {
		this.seqio = new PIXCISeqDiskImageObj(frame,this,
			this.parms,
			"Video to Disk File",
			"Video to Disk File",
			pxlib, xcio, xciv, true,
			true);
	    }
	} catch (JpxerrnoException ex) {
	    ErrLog.post(this,ex);
	    // The dialog is disposed before throwing so no half-built dialog stays open. The null
	    // checks in dispose cover seqio still being null here.
	    dispose();
	    throw new IllegalStateException();
	}

	// configure the dbo
	//
	swingSetLayout(new BorderLayout(0, 0));


	// watch both image objects
	//
	xcio.addVatcher(this);
	this.seqio.addVatcher(this);

	// tell him where to go
	//
	setNewStyle(this.parms.windowStyle);
	return;
    }

    /**
     * Release watchers, the image object and the video hooks.
     */
    public void dispose() {

	if (xcio != null) {
	    xcio.removeVatcher(this);
	}
	disconnect();
	if (seqio != null) {
	    seqio.removeVatcher(this);
	    seqio.destruct();
	}

	// save the parms
	//
	if (xciv != null) {
	    xciv.setImageContextParms(parms);
	}
	// The parms in use become the keeper, so the next dialog opened without parms starts from
	// these settings.
	PIXCISeqDiskParms.setKeeper(parms);

	super.dispose();
    }

    /**
     * Hook the seq io and the video control.
     */

    void reconnect() {
	// Dropping any held tokens first means a repeat reconnect never stacks a second hook.
	disconnect();

	PIXCISeqDiskAdjustPanel pan_seq = this.pan_seq;

	// set up the alternate image and the live control
	//
	// If we can, set up the image object first...
	// 
	synchronized (this) {
	    // Tested under the lock so two callers cannot both install an alternate image.
	    if (objtoken == null) {
		objtoken = xcio.setAlternateImage(seqio);
	    }
	}
	// A null token means another feature holds the processed imagery; nothing is left hooked.
	if (objtoken == null) {
	    ErrLog.postError(this,mesgObjUse);
	    disconnect();
	    return;
	}

	// we have objtoken. do reconfig.
	//
	xcio.reconfigure();

	// If we can, do the control
	// 
	synchronized (this) {
	    if (livetoken == null) {
		livetoken = xciv.setCustomVideoControl( new PIXCISeqMemVideoControl(pxlib, xcio, xciv, false, true));
	    }
	}
	// Failing here also returns the alternate image taken above, through disconnect.
	if (livetoken == null) {
	    ErrLog.postError(this,mesgLiveUse);
	    disconnect();
	    return;
	}
	if (pan_seq != null) {
	    pan_seq.setMuiDisable();
	}
    }

    void disconnect() {
	PIXCISeqDiskAdjustPanel pan_seq = this.pan_seq;

	// release the alternate image, then reconfigure
	//
	if (xcio != null && objtoken != null) {
	    synchronized (this) {
		if (objtoken != null) {
		    xcio.cancelAlternateImage(objtoken);
		    objtoken = null;
		}
	    }

	    xcio.reconfigure();
	}

	// Put vid control back
	//
	if (xciv != null) {
	    synchronized (this) {
		if (livetoken != null) {
		    // Clearing the token makes a repeat disconnect do nothing.
		    xciv.setDefaultVideoControl(livetoken);
		    livetoken = null;
		}
	    }
	}
	if (pan_seq != null) {
	    pan_seq.setMuiDisable();
	}
    }


    /**
     * events from the ImageObj
     */
    public void eventFromImageObj(ImageObj imgobj,ImageObjEvent ioe, int intobj) { 
	if ((ioe.flags&0x100)!=0) {
	    dispose();
	    if (seqio != null) {	// gotta do this because *I* am the replacement obj
		seqio.destruct();
	    }
	    return;
	}
	if ((ioe.flags&(2|1|4))!=0) {
	    return;
	}
    }
    public void eventFromImageViewer(ImageObj imgobj,ImageVorker imgvor,ImageObjEvent ioe,int intvor) { }

    /**
     * Mui cmd processing; nothing to do here.
     */

    public void muiAction(Object source,Object command,Object data) { }

    public void show() {
	// Showing always docks the dialog, switching style first if needed.
	if (parms.windowStyle != 49) {
	    setNewStyle(49);
	}
	super.show();
    }

    /**
     * Only styles 49 and 50 are acted on; any other value changes nothing.
     */
    void setNewStyle(int style) {

	// when change to separate viewer
	//
	if (style == 50) {
	    // The hooks are released before seqio gets its own viewer.
	    disconnect();

	    setVisible(false);
	    parms.windowStyle = 50;

	    // have the image object make its own viewer
	    //
	    {
		seqio.makeVorkers(frame,(ImageViewer1Parms)xciv.getParms(),
			    "InheritParentAspect,InheritParentLut");
	    }

	    // destroy the adjust panel
	    //
	    if (pan_seq != null) {
		removeAll();
		pan_seq.dispose();
		// With the field null, reconnect and disconnect skip the panel.
		pan_seq = null;
	    }
	}

	// when change to docked dialog in parent video
	//
	if (style == 49) {

	    // kill any viewer the object has
	    //
	    {
		// A copy is walked so the loop indices stay valid if closing a viewer changes the list.
		Vector vorkerlist = (Vector)(seqio.vorkerlist.clone());
		for (int inam = 0; inam < vorkerlist.size(); inam++) {
		    ImageVorker obj = (ImageVorker)vorkerlist.elementAt(inam);
		    if (obj instanceof PIXCISeqDiskImageViewer) {
			((PIXCISeqDiskImageViewer)obj).disposeAndKeepImageObj();
		    }
		}

		// 2048 is flag 0x800, which makes any PIXCISeqDiskImageViewer still watching seqio dispose
		// itself.
		ImageObjEvent openevt = new ImageObjEvent(2048,0,0);
		seqio.notifyImageObjUpdate(openevt,1);
	    }
	    parms.windowStyle = 49;

	    // create the adjust panel
	    //
	    if (pan_seq == null) {
		pan_seq = new PIXCISeqDiskAdjustPanel(this,pxlib,
				seqio, xciv,
				xcio, xciv, parms);
		add("North", pan_seq);
		pack();
	    }
	    // Runs on every dock, even when the panel already exists.
	    reconnect();

	    // make it pretty
	    //
	    super.show();
	}
    }
}
