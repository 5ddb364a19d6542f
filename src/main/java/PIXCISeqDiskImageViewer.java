/**
 * PIXCISeqDiskImageViewer wraps and augments an ImageViewer1.  It presents a
 * video-to-disk sequence and, as the first viewer, allows capture of it.
 */

class PIXCISeqDiskImageViewer extends ImageViewer1 implements ImageVatcher
{
    PIXCISeqDiskImageObj seqio;
    Kpxlib pxlib;
    VideoImageObj xcio;
    ImageVorkerVideo xciv;
    boolean isViewer1;

    /**
     * istoplyr1 marks the first viewer: only it gets the Capture menu and adjustments, and it
     * destroys the image object on dispose.
     */
    public PIXCISeqDiskImageViewer(MuiFrame frame, PIXCISeqDiskImageObj imgobj,
		Kpxlib pxlib,
		VideoImageObj xcio, ImageVorkerVideo xciv,
		String title,MuiParms parms,
		String winlayout, boolean istoplyr1)
    {
	// call super to do the setup with our added info, overriding the FILE title and closers
	//
	super (frame, imgobj, new Frase(title), title,parms,
		istoplyr1
		? winlayout + ",AddMenu=Capture,NoMenu=CloseViewer"
		: winlayout + ",NoMenu=Close&DisposeofImage"
		);
	this.seqio = imgobj;
	this.xcio = xcio;
	this.xciv = xciv;
	this.pxlib = pxlib;
	this.isViewer1 = istoplyr1;

	// add menu
	//
	MoiFrases fmt = new MoiFrases(this.getClass());
	boolean allowAHW;

	// In multiple mode 4 or 5 the Adjustments item is disabled and the panel is not opened here.
	allowAHW = xcio.getMultipleMode() == 5 ||
		   xcio.getMultipleMode() == 4;
	if (isViewer1) {
	    m_capt = new MuiMenu (this,this,fmt,"Capture");
	    if (m_capt != null)
	    {
		m_capt.add( cmi_adjustments1 = new MuiCheckboxMenuItem(this,this,fmt,"Adjustments",null,false));
		cmi_adjustments1.setEnabled(!allowAHW);
	    }
	}

	// remove close/closeviewer
	//
	if (m_file != null)
	{
	    // Menu items are found by label text; if no item has that label, nothing is removed.
	    if (isViewer1)
	    {
		String ltag = "Close Viewer";
		MuiMenuItem mmi = MuiMenu.getLabeledMuiMenuItem(m_file,ltag);
		if (mmi != null) m_file.remove(mmi);
	    }
	    else
	    {
		String ltag = "Close & Dispose of Image";
		MuiMenuItem mmi = MuiMenu.getLabeledMuiMenuItem(m_file,ltag);
		if (mmi != null) m_file.remove(mmi);
	    }
	}
	updateMenuBar();

	// add vatchers to the 2 parents
	//
	xcio.addVatcher(this);
	seqio.addVatcher(this);
	if (!allowAHW && isViewer1)
	{
	    // The checkbox is ticked only when adding succeeds, but the panel is made visible either
	    // way.
	    if (addAdjustments("")==true)
	      cmi_adjustments1.setState(true);
	    setAdjustmentsVisible(true);
	}
    }

    /**
     * Dispose of everything EXCEPT the ImageObj.  Then dispose of me.
     */

    public void dispose()
    {
	    // Kept because disposeAndKeepImageObj clears seqio.
	    PIXCISeqDiskImageObj savobj = seqio;

	    disposeAndKeepImageObj();

	    // the first viewer also destroys the image object
	    //
	    if (savobj != null && isViewer1)
	    {
		    savobj.destruct();
	    }
    }

    void disposeAndKeepImageObj()
    {
	    // drop the reference and the watchers, keeping the image object alive
	    //
	  { PIXCISeqDiskImageObj savobj = seqio; seqio = null;
	    if (xcio != null) xcio.removeVatcher(this);
	    if (savobj != null) savobj.removeVatcher(this);

	    super.dispose();
	  }
    }

    /**
     * Get muicmds
     */
    public void muiAction (Object src, Object cmd, Object aux)
    {
	// special for vis-a-vis
	//
	if (  (((src instanceof MuiMenu) || (src instanceof MuiMenuItem))
	       && (cmd instanceof String) && ((String)cmd).equals("Vis-a-Vis")  )
           )
	{
	    // With seqio null nothing is shown, but the command is still consumed.
	    PIXCISeqDiskImageObj myobj = this.seqio;
	    if (myobj != null)
	    {
		// the text mentions capture when this is the first viewer
		//
		MoiFrases fmt = new MoiFrases(this.getClass());
		// Text wraps at half the screen work width, e.g. 960 for a 1920 wide work area.
		int wwdth = MuiAWT.getScreenWorkWidth() / 2;
		Frase fvisavis =
			    fmt.ftext("This window provides a view into{0} a sequence of images that are stored in a video-to-disk file.");
		fvisavis = Frase.format(fvisavis,
				isViewer1 ? fmt.ftext(", and capture of,") : new Frase("")
			    );
		Frase fv[] = Frase.roff(MuiStyle.largeLabelFont(),wwdth,fvisavis);

		new MuiMesgDialog(this,true,
			524288,
			new Frase(myobj.getName()
					+ xTcs()
					+ MuiDialog.xMesgVisAVis),
			myobj.getName() +
			eTcs() + MuiDialog.eMesgVisAVis,
			fv,
			MuiStyle.largeLabelFont() );
	    }
	    return;
	}

	// let super have anything else
	//
	super.muiAction (src,cmd,null);	// this takes care of it all
    }



    /**
     * Events from the image object.
     */

    public void eventFromImageObj(ImageObj imgobj,ImageObjEvent ioe, int intobj) 
    {
	// Flag 0x800 is what the dialog sends when it docks.
	if ((ioe.flags & 0x800) != 0)
	{
	    dispose();
	    return;
	}
	// Every viewer destructs the object on this flag, not only the first.
	if ((ioe.flags & 0x100) != 0)
	{
	    PIXCISeqDiskImageObj savobj = seqio;

	    if (savobj != null) savobj.destruct();
	    dispose();
	    return;
	}

	// catches all changes
	//
	if (imgobj == xcio && (ioe.flags & 0x40) != 0)
	{
	    dispose();
	    return;
	}
	if (imgobj == xcio)
	    return;

	// do super's call for everything else
	//
	super.eventFromImageObj(imgobj,ioe,intobj);
    }

    public void eventFromImageViewer(ImageObj imgobj,ImageVorker imgvor,ImageObjEvent ioe,int intvor)
    { if ((ioe.flags & 0x400) != 0)
      {
	videoControlStateChanged(
		(ioe.controlstate & 1) != 0,
		(ioe.controlstate & 2) != 0,
		(ioe.controlstate & 4) != 0,
		(ioe.controlstate & 0x100) != 0,
		(ioe.controlstate & 0x200) != 0,
		(ioe.controlstate & 0x400) != 0,
		(ioe.controlstate & 0x10) != 0,
		(ioe.controlstate & 0x20) != 0
		);
      }
    }

    /**
     * Forward the current video control state.
     */

    private void videoControlStateChanged()
    {
	if (!isViewer1) return;
	ImageVorkerVideoControl ivvc = xciv.getVideoControl();
	if (ivvc == null) return;

	videoControlStateChanged(ivvc.areSnapButtonsActive(),
				 ivvc.areLiveButtonsActive(),
				 ivvc.areBufferButtonsActive(),
				 ivvc.isCapturing(),
				 ivvc.isCaptureQueued(),
				 ivvc.isLive(),
				 ivvc.areSnapModesSupported(),
				 ivvc.areLiveModesSupported());
    }

    private void videoControlStateChanged(boolean atpsb, boolean atmlb, boolean atbb,
				boolean mcap, boolean mque, boolean mmre,
				boolean allsnp, boolean alllve) {
	if (!isViewer1) return;

    }

    /**
     * Make adjustments panel
     */

    protected MuiPanel makeAdjustmentsPanel()
    {
	// The panel edits the image object's own parms, with this viewer passed in as the viewer.
	return new PIXCISeqDiskAdjustPanel(this, pxlib,
					   seqio, this,
					   xcio, xciv, seqio.parms);
    }
    protected MuiDialog makeAdjustmentsDialog()
    {
	return super.makeAdjustmentsDialog();
    }
    /**
     * Does it have adjustments, For this guy, YES
     */
    protected boolean hasAdjustments()
    {
	// Always true, for the first viewer and later ones alike.
	return true;
    }

}
