/*
 * Runs the quad pixel merge for a frame grabber's video image. The constructor takes a merged
 * image object, or builds one if none is given, registers as watcher of both images and opens in
 * the style held in parms. Style 49 shows an adjustment panel in this dialog. In style 49, when
 * parms.on is set, reconnect claims the video image's alternate-image slot for the merged object
 * and installs a custom VideoControl. Style 50 hides the dialog, keeps only the custom video
 * control and opens a separate viewer. disconnect releases both tokens under the dialog's lock.
 */
import java.awt.BorderLayout;
import java.util.Vector;

class PIXCIHitKPF100PZMergeDialog extends PIXCIQPMMergeDialog
                                implements MuiInputee, ImageVatcher
{
  // Shows the merged image either in a separate viewer (style 50)
  // or with an adjustment panel in this dialog (style 49).
 
  PIXCIHitKPF100PZMergeAdjustPanel pan_mrg;
  PIXCIHitKPF100PZMergeImageObj mrgio;
 
  /**
   * When inputImageObj is null a merged object is built at dim.sex*2 by dim.sey*2 (a 640 by 480
   * video gives 1280 by 960), with the video's pixel type, bits used and default aspect ratio.
   */
  public PIXCIHitKPF100PZMergeDialog
                             (MuiFrame frame, Kpxlib pxlib,
			      VideoImageObj xcio, ImageVorkerVideo xciv,
                              PIXCIHitKPF100PZMergeImageObj inputImageObj,
                              PIXCIImageQPMMergeParms inputParms) 
  {
    super(true, frame, pxlib, xcio, xciv, inputImageObj, inputParms);

    Jpxyzwindow dim = xcio.getImdim3();
    Jpximagedata data = xcio.getImageData();

    try
    {
      this.mrgio = inputImageObj;
      if (mrgio == null)
      {
        mrgio = new PIXCIHitKPF100PZMergeImageObj
	  (frame, parms, pxlib, this, 
                  xcio, xciv, 
                  xcio.getName() + eTcs() + "Quad Pixel Merge",
                  xcio.getDescription() + eTcs() + "Quad Pixel Merge",
                  data.pixietype, new Jpxy (dim.sex*2, dim.sey*2),
                  data.i_bitsused, xciv.getDefaultAspectRatio ());
      }
      super.mrgio = mrgio;
      mrgio.setAsPublic ();
    }
    catch (JpxerrnoException e)
    {
      // A failed creation posts the error, disposes the dialog and throws, so no caller receives a
      // dialog without a merged image.
      ErrLog.post (this, e);
      dispose ();
      throw new IllegalStateException ();
    }

    swingSetLayout(new BorderLayout());

    xcio.addVatcher (this);
    mrgio.addVatcher (this);

    if (parms.on == 0)
      parms.windowStyle = 49;
    setNewStyle (parms.windowStyle);
  }

  /**
   * The default video control is restored and livetoken cleared before disconnect. The merged
   * object is destructed only after this dialog stops watching it. parms are handed to xciv and
   * the keeper last, after every token is released.
   */
  public void dispose()
  {
    if (xcio != null)
    {
      xcio.removeVatcher (this);
    }
    if (xciv != null)
    {
      xciv.setDefaultVideoControl (livetoken);
      livetoken = null;
    }
    disconnect ();
    if (mrgio != null)
    {
      mrgio.removeVatcher (this);
      mrgio.destruct ();
    }
    if (xciv != null)
    {
      xciv.setImageContextParms (parms);
    }
    PIXCIImageQPMMergeParms.setKeeper (parms);
    super.dispose ();
  }

  /**
   * Starts from a disconnected state, then takes objtoken and then livetoken. If either cannot be
   * had, the error is posted, all that was taken is released, parms.on is cleared and the panel is
   * refreshed, so a failed call leaves no token held.
   */
  void reconnect ()
  {
    disconnect ();

    PIXCIHitKPF100PZMergeAdjustPanel mrgp = pan_mrg;
    synchronized(this)
    {
      if (objtoken == null)
        objtoken = xcio.setAlternateImage (mrgio);
    }
    if (objtoken == null)
    {
      ErrLog.postError (this, mesgObjUse);
      disconnect ();
      parms.on = 0;
      if (mrgp != null)
      {
        mrgp.setMuiInput ();
        mrgp.setDisable ();
      }
      return;
    }
    xcio.reconfigure ();

    synchronized(this)
    {
      if (livetoken == null) 
        livetoken = xciv.setCustomVideoControl
          (new PIXCIHitKPF100PZMergeDialog.VideoControl
                         (pxlib, xcio, xciv, false));
    }
    if (livetoken == null)
    {
      ErrLog.postError (this, mesgLiveUse);
      disconnect ();
      parms.on = 0;
      if (mrgp != null)
      {
        mrgp.setMuiInput ();
        mrgp.setDisable ();
      }
      return;
    }
    if (mrgp != null)
    {
      mrgp.setDisable ();
    }
  }

  void reconnectvc ()
  {
    // only the video control part

    PIXCIHitKPF100PZMergeAdjustPanel mrgp = pan_mrg;

    synchronized(this)
    {
      if (livetoken == null)
      {
        livetoken = xciv.setCustomVideoControl
                               (new PIXCIHitKPF100PZMergeDialog.VideoControl
                           (pxlib, xcio, xciv, false));
      }
    }
    if (livetoken == null)
    {
      ErrLog.postError (this, mesgLiveUse);
      disconnect ();
      parms.on = 0;
      if (mrgp != null)
      {
        mrgp.setMuiInput ();
        mrgp.setDisable ();
      }
      return;
    }
  }

  /**
   * Each token is released only if held, rechecked under the lock, and reconfigure runs only when
   * an alternate image was cancelled, so calling this with nothing connected changes nothing.
   */
  void disconnect ()
  {
    PIXCIHitKPF100PZMergeAdjustPanel mrgp = pan_mrg;

    if (xcio != null && objtoken != null)
    {
      synchronized(this)
      {
        if (objtoken != null)
        {
          xcio.cancelAlternateImage (objtoken);
          objtoken = null;
        }
      }

      xcio.reconfigure ();
    }

    if (xciv != null)
    {
      synchronized(this)
      {
        if (livetoken != null)
        {
          xciv.setDefaultVideoControl (livetoken);
          livetoken = null;
        }
      }
    }

    if (mrgp != null)
    {
      mrgp.setDisable ();
    }
  }

  /**
   * Buffer buttons are off and a snap counts as one frame. snap and live both call setLiveSeqBuf
   * on the video control map, with the same arguments except the eighth: 4 for snap and 0 for
   * live.
   */
  class VideoControl extends PXLIBDS2VideoControl
  {
    public VideoControl
                   (Kpxlib pxlib, VideoImageObj imageobj,
                    ImageVorkerVideo imagevorker, boolean doAutoStart)
    {
      super (pxlib, imageobj, imagevorker, doAutoStart);
    }
    public boolean areLiveButtonsActive ()
    {
      return true;
    }
    public boolean areSnapButtonsActive ()
    {
      return true;
    }
    public boolean areBufferButtonsActive ()
    {
      return false;
    }
    public boolean areLiveModesSupported ()
    {
      return true;
    }
    public boolean areSnapModesSupported ()
    {
      return true;
    }
    public int getFramesPerSnap ()
    {
      return 1;
    }
    protected void snap (int frames)
    {
      try
      { 
        pxlib.setLiveSeqBuf 
                      (imageobj.getVideoControlMap (), 
                       0, 31232+defineState,
                       null, 1, 4, 1, 4, 1, 0x0);
      }
      catch (JpxerrnoException e)
      {
        ErrLog.post (new MuiErrorContextString
                         (PIXCIHitKPF100PZMergeDialog.this.getName ()), e);
      }
    }
    protected void live (int extra)
    {
      try
      { 
        pxlib.setLiveSeqBuf 
                      (imageobj.getVideoControlMap (), 
                       0, 31232+defineState,
                       null, 1, 4, 1, 0, 1, 0x0);
      }
      catch (JpxerrnoException e)
      {
        ErrLog.post (new MuiErrorContextString
                         (PIXCIHitKPF100PZMergeDialog.this.getName ()), e);
      }
    }
    protected void live2 (int extra, int flags)
    {
      live (extra);
    }
  }

  void setNewStyle (int newStyle)
  {
    if (newStyle == 50)
    {
      // Style 50 drops the alternate image but keeps the custom video control, while a separate
      // viewer shows the merged object.
      disconnect ();
      reconnectvc ();
      setVisible (false);
      parms.windowStyle = 50;
      mrgio.makeVorker (frame, (ImageViewer1Parms) xciv.getParms (), 
                                       "InheritParentAspect");
      if (pan_mrg != null)
      {
        removeAll ();
        pan_mrg.dispose ();
        pan_mrg = null;
      }
    }
    if (newStyle == 49)
    {
      // Loops over a clone so the loop is unaffected if disposing a viewer changes vorkerlist.
      // Viewers are disposed but the merged object is kept.
      Vector ivlist = (Vector) mrgio.vorkerlist.clone ();
      for (int ii = 0; ii < ivlist.size (); ++ii)
      {
        ImageVorker iv = (ImageVorker) ivlist.elementAt (ii);
        if (iv instanceof PIXCIHitKPF100PZMergeImageViewer)
          ((PIXCIHitKPF100PZMergeImageViewer) iv).disposeAndKeepImageObj ();
      }

      // Flag 2048 is 0x800, the flag on which a merge viewer's eventFromImageObj disposes the
      // viewer.
      mrgio.notifyImageObjUpdate (new ImageObjEvent (2048, 0, 0), 1);

      parms.windowStyle = 49;
      if (pan_mrg == null)
      {  
        pan_mrg = new PIXCIHitKPF100PZMergeAdjustPanel
                                (this, mrgio, null, xcio, xciv, parms, true);
        add("North", pan_mrg);
        pack ();
      }
      if (parms.on != 0)
        reconnect ();
      super.show ();
    }
  }
}
