/**
 * Shows the merged image in a viewer window that watches both the video image and the merged
 * object. The first viewer (viewer1) adds a Capture menu whose Snap, Live and UnLive items drive
 * the video worker's current video control. Its dispose also destructs the merged object, while
 * later viewers leave it alive. Video control state events from the video image set which capture
 * items are enabled. Other events from the video image are not passed to the superclass.
 */
class PIXCIHitKPF100PZMergeImageViewer extends ImageViewer1
                                     implements ImageVatcherVideo
{
  /**
   * Created only when viewer1 is true; videoControlStateChanged returns early otherwise, so these
   * are never used while null.
   */
  MuiMenuItem mi_snap1, mi_live1, mi_unlive;

  PIXCIHitKPF100PZMergeImageObj mrgio;

  Kpxlib pxlib;
  VideoImageObj xcio;
  ImageVorkerVideo xciv;
  boolean viewer1;

  public PIXCIHitKPF100PZMergeImageViewer 
	  (MuiFrame            parentframe,
           PIXCIHitKPF100PZMergeImageObj imageobj,
	   Kpxlib  pxlib,
           VideoImageObj xcio,
           ImageVorkerVideo xciv,
	   String  title,
	   MuiParms rq,
	   String  windowstyle,
           boolean viewer1
	   )
  {
    super (parentframe, imageobj, new Frase (title), title, rq, 
                (viewer1 ? windowstyle + ",AddMenu=Capture" : windowstyle));

    mrgio = imageobj;

    this.xcio = xcio;
    this.xciv = xciv;
    this.pxlib = pxlib;
    this.viewer1 = viewer1;

    MoiFrases f = new MoiFrases (getClass ());
    
    if (viewer1)
    {
      // In multiple mode 4 or 5 the three capture items start disabled; later video control state
      // events set them again.
      boolean mqiInAction = (xcio.getMultipleMode () == 5
                                ||  xcio.getMultipleMode () == 4);
      m_capt = new MuiMenu (this, this, f, "Capture");
      if (m_capt != null)
      {
        m_capt.add (
          cmi_adjustments1 = new MuiCheckboxMenuItem 
                       (this, this, f, "Adjustments", null, false));
        m_capt.addSeparator ();
        m_capt.add (mi_snap1 = new MuiMenuItem (f, "Snap", !mqiInAction));
        m_capt.add (mi_live1 = new MuiMenuItem (f, "Live", !mqiInAction));
        m_capt.add (mi_unlive = new MuiMenuItem (f, "UnLive", !mqiInAction));
      }
    }

    if (m_file != null)
    {
      // The file menu's "Close & Dispose of Image" item is removed from this viewer.
      MuiMenuItem mi = MuiMenu.getLabeledMuiMenuItem (m_file, "Close & Dispose of Image");
      if (mi != null)
        m_file.remove (mi);
    }
    updateMenuBar ();

    
    xcio.addVatcher (this);
    mrgio.addVatcher (this);

    xcio.setMapBf (null);
  }

  /**
   * Only the first viewer destructs the merged object. Every viewer then unregisters and closes
   * through disposeAndKeepImageObj.
   */
  public void dispose ()
  {
    PIXCIHitKPF100PZMergeImageObj io = mrgio;

    if (io != null && viewer1)
    {
      io.destruct ();
    }

    disposeAndKeepImageObj ();
  }

  void disposeAndKeepImageObj ()
  {
    PIXCIHitKPF100PZMergeImageObj io = mrgio;
    // Clearing mrgio before unregistering means methods reached later, such as muiAction or
    // makeAdjustmentsPanel, find null and skip the merged object.
    mrgio = null;

    if (xcio != null)
      xcio.removeVatcher (this);

    if (io != null)
      io.removeVatcher (this);

    super.dispose();
  }

  public void muiAction (Object object, Object arg, Object data)
  {
    if ((object instanceof MuiMenu || object instanceof MuiMenuItem)
       && arg instanceof String  
       && ((String) arg).equals ("Vis-a-Vis"))
    {   
      if (mrgio != null)
      {
        MoiFrases f = new MoiFrases (getClass ());
        Frase frases[] = Frase.roff
                      (MuiStyle.largeLabelFont (), MuiAWT.getScreenWorkWidth () / 2,
                             Frase.format (f.ftext ("This window provides a view of a merged copy of the first four {0} frame grabber's frame buffers, with each frame buffer containing the camera's full image, but with the sensor shifted a half line up-down and/or left-right. The features in the Examine, Modify, and Measure windows all reflect or modify the contents of the merged copy; for image copy and other image processing operations utilizing a distinct source and destination, this image buffer is always the (modified) destination, and may also be the (unmodified) source. A second view into this image buffer can be launched with View, Launch 2nd Viewer."),
                                           new Frase (xcio.getBoardName ())));
    
        new MuiMesgDialog (this, new Frase (mrgio.getName () 
                                                          + xTcs() + f.title ("Vis-A-Vis")), 
                                      mrgio.getName() + eTcs() + "Vis-A-Vis",
                                      frases, MuiStyle.largeLabelFont ()); 
      }
    }
    else if ((object instanceof MuiMenu || object instanceof MuiMenuItem) 
	     && arg instanceof String  && ((String) arg).length () > 0)
    {
      String s = (String) arg;
      // Switches on the first letter. A label starting with S other than "Snap" falls into the L
      // case, fails the "Live" test and goes to the superclass. A label starting with U other than
      // "UnLive" falls into the default.
      switch(s.charAt (0))
      { 
      case 'S':
        if (s.equals ("Snap"))
        {
          xciv.getVideoControl ().goSnapBuf (true, 0);
          return;
        }
      case 'L':
        if (s.equals ("Live"))
        {
          xciv.getVideoControl ().goLiveBuf (false, 0);
          return;
        }
        super.muiAction (object, arg, null);
        return;
      case 'U':
        if (s.equals ("UnLive"))
        {
          xciv.getVideoControl ().goUnLive (false);
          return;
        }
      default:
        super.muiAction (object, arg, null);
      }
    }
    else 
      super.muiAction (object, arg, null);
  }

  /**
   * Flag 0x800 closes the viewer, destructing the merged object only for the first viewer. Flag
   * 0x100 destructs it from any viewer before closing. From the video image, flag 0x40 closes the
   * viewer and other events are dropped.
   */
  public void eventFromImageObj
                (ImageObj io, ImageObjEvent event, int callerData)
  {
    if ((event.flags & 0x800) != 0)
    {
      dispose ();
    }
    else if ((event.flags & 0x100) != 0)
    {
      PIXCIHitKPF100PZMergeImageObj io1 = mrgio;
      if (io1 != null)
        io1.destruct ();
      dispose ();
    }
    else if (io == xcio && (event.flags & 0x40) != 0)
    {
      dispose ();
    }
    else if (io == xcio)
    {
      // other events from the video image are not passed on
    }
    else super.eventFromImageObj (io, event, callerData);
  }

  public void eventFromImageViewer
                (ImageObj io, ImageVorker iv, ImageObjEvent event,
                 int callerData)
  {
    if ((event.flags & 0x400) != 0)
    {
      // Unpacks controlstate into the eight booleans in parameter order: snap, live and buffer
      // buttons, capturing, capture queued, live, and snap and live modes.
      videoControlStateChanged
	(0 != (event.controlstate & 0x1),
	 0 != (event.controlstate & 0x2),
         0 != (event.controlstate & 0x4),
	 0 != (event.controlstate & 0x100),
	 0 != (event.controlstate & 0x200),
	 0 != (event.controlstate & 0x400),
	 0 != (event.controlstate & 0x10),
	 0 != (event.controlstate & 0x20));
    }
    if (io == xcio)
    {
      // events from the video image are not passed on
    }
    else super.eventFromImageViewer (io, iv, event, callerData);
  }

  private void videoControlStateChanged()
  {
    if (!viewer1)
      return;
    ImageVorkerVideoControl vc = xciv.getVideoControl ();
    if (vc == null)
      return;
    videoControlStateChanged 
      (vc.areSnapButtonsActive (), vc.areLiveButtonsActive (), vc.areBufferButtonsActive (),
       vc.isCapturing (), vc.isCaptureQueued (), vc.isLive(), 
       vc.areSnapModesSupported (), vc.areLiveModesSupported ());
  }

  private void videoControlStateChanged 
              (boolean snapButtonsActive, boolean liveButtonsActive, boolean bufButtonsActive,
               boolean capturing, boolean captureQueued, 
               boolean liveNow, boolean snapModes, boolean liveModes)
  {
    if (!viewer1)
      return;
    boolean buttonsActive = liveButtonsActive;
    boolean snapActive = snapButtonsActive;    
    // Live is enabled while live buttons are active and the video is not live or the current
    // buffer is not 0. UnLive is enabled only while live. Snap follows the snap buttons. The other
    // flags are ignored.
    mi_live1.setEnabled (buttonsActive && (! liveNow || (xciv.getCurrentBuffer () != 0)));
    mi_unlive.setEnabled (buttonsActive && liveNow);
    mi_snap1.setEnabled (snapActive);
  }

  protected MuiPanel makeAdjustmentsPanel ()
  {
    PIXCIHitKPF100PZMergeImageObj io = mrgio;
    if (io == null)
      return null;
    // Returns null once the viewer has let go of the merged object; otherwise the panel edits the
    // merged object's own parms.
    return new PIXCIHitKPF100PZMergeAdjustPanel
      (this,
       io, this,
       xcio, xciv, // video image and video worker
       io.parms, false);
  }
    
  protected MuiDialog makeAdjustmentsDialog ()
  {
    return super.makeAdjustmentsDialog ();
  }

  protected boolean hasAdjustments ()
  {
    return true;
  }

}
