/*
 * Runs the frame-average dialog for one source image object, xcio. It takes or creates the
 * averaging image object aveio and attaches it to xcio as an alternate image while averaging is
 * on. It switches between two styles: style 49 keeps the adjust panel inside this dialog, and
 * style 50 hides the dialog, drops the panel and opens a separate viewer on aveio. The objtoken
 * returned by setAlternateImage is the only record of the attachment, so reconnect and disconnect
 * guard it under the dialog's lock. dispose releases it before destructing aveio and saving parms.
 */
import java.awt.BorderLayout;
import java.util.Vector;

class PIXCIFrameAveDialog extends MuiDialog
  implements MuiInputee, ImageVatcher
{
  protected MuiFrame frame;
  protected VideoImageObj xcio;
  protected ImageVorkerVideo xciv;
  protected PIXCIFrameAveImageObj aveio;
  protected PIXCIImageFrameAveParms parms;
  protected Kpxlib pxlib;
  protected Frase mesgObjUse;
  protected Object objtoken;

  protected PIXCIFrameAveAdjustPanel pan_ave;

  protected static String mesgFrameAve =
    new MoiFrases("PIXCIFrameAveDialog").error("Frame Average");

//******************************************************************************
// PIXCIFrameAveDialog constructor.
//******************************************************************************
  public PIXCIFrameAveDialog(MuiFrame frame,
    Kpxlib pxlib,
    VideoImageObj xcio, ImageVorkerVideo xciv,
    PIXCIFrameAveImageObj aveio,
    PIXCIImageFrameAveParms parms)
  {
    super(frame, xcio.getName()+eTcs()+"Frame Average", false, 100);
    MoiFrases frases = new MoiFrases(getClass());
    setNameTitleTcs(xcio.getName(), frases, "Frame Average");

    this.frame = frame;
    this.pxlib = pxlib;

    this.xcio = xcio;
    this.xciv = xciv;

    mesgObjUse = frases.ferror(
      "Processed imagery is under another feature's control.");

    Jpxyzwindow imdim3 = xcio.getImdim3();
    Jpximagedata imageData = xcio.getImageData();

    // Without caller parms, the object returned by getKeeperCopy is used; dispose writes the final
    // values back to the keeper.
    if (parms != null)
      this.parms = parms;
    else
      this.parms = PIXCIImageFrameAveParms.getKeeperCopy();

    if (!XxapIpr.isDemoMode(
         true, 8, mesgFrameAve)
     && !XxapIpr.isLiteMode(
         true, 8, mesgFrameAve)
     && XxapIpr.isLtdMode(
         true, 8, mesgFrameAve))
    {}

    try
    {
      this.aveio = aveio;
      // A new aveio takes its pixel type, width and height, pixel hint, pixie count and bits used
      // from the image data and window of the source.
      if (aveio == null)
      {
        this.aveio = new PIXCIFrameAveImageObj(frame,
                 this.parms, pxlib, this,
                 xcio, xciv,
                 xcio.getName()+eTcs()+"Frame Average",
                 xcio.getDescription()+eTcs()+"Frame Average",
                 imageData.pixietype, new Jpxy(
                 imdim3.sex, imdim3.sey),
                 imageData.pixelhint,
                 imageData.pixies, imageData.i_bitsused,
                 xciv.getDefaultAspectRatio());
        this.aveio.setAsPublic();
      }
    }
    catch (JpxerrnoException exc)
    {
      // A construction failure is logged, the half-built dialog is disposed and
      // IllegalStateException is thrown so no caller holds it. The null checks in dispose cover
      // the unset aveio.
      ErrLog.post(this, exc);
      dispose();
      throw(new IllegalStateException());
    }

    setLayout(new BorderLayout());

  // Listen to the source image object.
    xcio.addVatcher(this);

  // Listen to ave image object.
    this.aveio.addVatcher(this);

  // If averaging is off, be sure to initially use single window style.
    if (this.parms.on == 0)
      this.parms.windowStyle = 49;
    setNewStyle(this.parms.windowStyle);
  }

//******************************************************************************
// PIXCIFrameAveDialog destructor.
//******************************************************************************
  public void dispose()
  {
    // Stop listening and release the alternate image before destructing aveio. Finally save
    // parms to the source viewer and the keeper.
    if (xcio != null)
      xcio.removeVatcher(this);
    // The alternate image is cancelled first, so the source is released from aveio before aveio is
    // destructed.
    disconnect();
    if (aveio != null)
    {
      aveio.removeVatcher(this);
      aveio.destruct();
    }
    if (xciv != null)
      xciv.setImageContextParms(parms);

    PIXCIImageFrameAveParms.setKeeper(parms);
    super.dispose();
  }

//******************************************************************************
// Connect average imageobj to source imageobj.
//******************************************************************************
  void reconnect()
  {
    // Dropping any existing token first means at most one attachment is held.
    disconnect();

    PIXCIFrameAveAdjustPanel pan_ave = this.pan_ave;
    // The lock makes the null check and setAlternateImage one step with respect to a concurrent
    // disconnect.
    synchronized(this)
    {
      if (objtoken == null)
      {
        objtoken = xcio.setAlternateImage(aveio);
      }
    }
    // A null token means the source refused the attachment. Averaging is switched off in parms and
    // the panel is updated to show that.
    if (objtoken == null)
    {
      ErrLog.postError(this, mesgObjUse);
      disconnect();
      parms.on = 0;
      if (pan_ave != null)
      {
        pan_ave.setMuiInput();
        pan_ave.setDisable();
      }
      return;
    }
    xcio.reconfigure();
    if (pan_ave != null)
      pan_ave.setDisable();
  }

//******************************************************************************
// Disconnect average imageobj from source imageobj.
//******************************************************************************
  void disconnect()
  {
    if (xcio != null)
    {
      // The token is checked without the lock, then rechecked inside it, so two callers cannot
      // cancel the same token. reconfigure runs whenever the first check saw a token.
      if (objtoken != null)
      {
        synchronized(this)
        {
          if (objtoken != null)
          {
            xcio.cancelAlternateImage(objtoken);
            objtoken = null;
          }
        }

        xcio.reconfigure();
      }
    }
    if (pan_ave != null)
      pan_ave.setDisable();
  }

//******************************************************************************
// muiAction.
//******************************************************************************
  public void muiAction(Object src, Object arg1, Object arg2)  {}

//******************************************************************************
// Show.
//******************************************************************************
  public void show()
  {
    // Showing leaves the dialog in single-window style 49.
    if (parms.windowStyle != 49)
      setNewStyle(49);
    super.show();
  }

//******************************************************************************
// Respond to events from the image object.
// ImageVatcher interface.
//******************************************************************************
  public void eventFromImageObj(
                ImageObj imobj,
                ImageObjEvent event,
                int eventno)
  {
    // Flag 0x100 from either watched object closes the dialog.
    if ((event.flags & 0x100) != 0)
    {
      dispose();
      if (aveio != null)
      {
        aveio.destruct();
      }
      return;
    }
    if ((event.flags & (2 | 1 | 4)) != 0)
    {
      return;
    }
  }
  public void eventFromImageViewer(
                ImageObj imobj,
                ImageVorker imvor,
                ImageObjEvent event,
                int eventno)  {}

  void setNewStyle(int style)
  {
    if (style == 50)
    {
      // Dual style detaches the averaged image from the source and hides this dialog before a
      // separate viewer is made with the parms of the source viewer.
      disconnect();
      setVisible(false);

      parms.windowStyle = 50;
      aveio.makeVorker(frame, (ImageViewer1Parms)xciv.getParms(),
        "InheritParentAspect");

      PIXCIFrameAveAdjustPanel pan_ave = this.pan_ave;
      if (pan_ave != null)
      {
        removeAll();
        pan_ave.dispose();
        this.pan_ave = null;
      }
    }
    if (style == 49)
    {
      // Iterates a clone, so disposing viewers does not disturb the loop if they leave
      // aveio.vorkerlist.
      Vector vorkerlist = (Vector) aveio.vorkerlist.clone();
      for (int k = 0; k < vorkerlist.size(); k++)
      {
        ImageVorker imvor = (ImageVorker) vorkerlist.elementAt(k);
        if (imvor instanceof PIXCIFrameAveImageViewer)
        {
          ((PIXCIFrameAveImageViewer) imvor).disposeAndKeepImageObj();
        }
      }
      aveio.notifyImageObjUpdate(new ImageObjEvent(
        2048, 0, 0),
        1);

      parms.windowStyle = 49;
      // A panel is built only when none exists, with its on button, and packed into the top of the
      // dialog.
      if (pan_ave == null)
      {
        pan_ave = new PIXCIFrameAveAdjustPanel(this, aveio, null,
                      xcio, xciv, parms, true);
        add("North", pan_ave);
        pack();
      }
      if (parms.on != 0)
        reconnect();
      // super.show is used because this class's show would check the style again.
      super.show();
    }
  }
}
