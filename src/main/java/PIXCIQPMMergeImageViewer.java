/**
 * Window showing the merged image. The first viewer (viewer1) adds a Capture menu whose Snap, Live
 * and UnLive items drive xciv's video control on buffers 0 to 3. Those items are enabled or
 * disabled as video control state arrives, both at construction and through 0x400 viewer events.
 * The viewer watches both xcio and mrgio. Events from mrgio that are not otherwise handled are
 * dropped, and the rest go to the base class. Disposing the first viewer also destructs the merged
 * image, while later viewers only detach.
 */
class PIXCIQPMMergeImageViewer extends ImageViewer1
				implements ImageVatcherVideo {

//## Member data ##
  MuiMenuItem mi_snap1, mi_snap2, mi_snap3, mi_snap4;
  /**
   * These items, mi_snap1 to 4 and mi_unlive are created only when viewer1. Every method that
   * touches them returns first when viewer1 is false.
   */
  MuiMenuItem mi_live1, mi_live2, mi_live3, mi_live4;
  MuiMenuItem mi_unlive;

  PIXCIQPMMergeImageObj mrgio;
  VideoImageObj xcio;
  ImageVorkerVideo xciv;
  /**
   * True only for the viewer created when makeVorker found no other merge viewer.
   */
  boolean viewer1;
  
//<editor-fold defaultstate="collapsed" desc="CONSTRUCT">
  public PIXCIQPMMergeImageViewer(MuiFrame parentframe,
				   PIXCIQPMMergeImageObj mrgio,
				   VideoImageObj xcio,
				   ImageVorkerVideo xciv,
				   String title,
                                   MuiParms parms, String options,
				   boolean viewer1) {
    // Example: options "X" become "X,AddMenu=Capture" for the first viewer; later viewers get
    // options unchanged.
    super(parentframe, mrgio, new Frase(title), title, parms,
      viewer1 ? options + ",AddMenu=Capture" : options );
    this.mrgio = mrgio;
    this.xcio = xcio;
    this.xciv = xciv;
    this.viewer1 = viewer1;

    MoiFrases mf = new MoiFrases(getClass());

    if (viewer1) {
    	// In multiple mode 4 or 5 every capture item starts disabled, until
    	// videoControlStateChanged sets them.
    	boolean slaveMode= xcio.getMultipleMode() == 5 ||
							xcio.getMultipleMode() == 4;
	    m_capt = new MuiMenu(this, this, mf, "Capture");
	    if (m_capt != null) {
	    	m_capt.add(cmi_adjustments1 = new MuiCheckboxMenuItem(this, this, mf, "Adjustments", null, false));
			m_capt.addSeparator();
			m_capt.add(mi_snap1 = new MuiMenuItem(mf, "Snap 1", !slaveMode));
			m_capt.add(mi_snap2 = new MuiMenuItem(mf, "Snap 2", !slaveMode));
			m_capt.add(mi_snap3 = new MuiMenuItem(mf, "Snap 3", !slaveMode));
			m_capt.add(mi_snap4 = new MuiMenuItem(mf, "Snap 4", !slaveMode));
			m_capt.add(mi_live1 = new MuiMenuItem(mf, "Live 1", !slaveMode));
			m_capt.add(mi_live2 = new MuiMenuItem(mf, "Live 2", !slaveMode));
			m_capt.add(mi_live3 = new MuiMenuItem(mf, "Live 3", !slaveMode));
			m_capt.add(mi_live4 = new MuiMenuItem(mf, "Live 4", !slaveMode));
			m_capt.add(mi_unlive = new MuiMenuItem(mf, "UnLive", !slaveMode));
		}
    }
    // Removing this File item leaves dispose below as the close path, which destructs the image
    // only when viewer1.
    if (m_file != null) {
      MuiMenuItem mi = MuiMenu.getLabeledMuiMenuItem(m_file, "Close & Dispose of Image");
      if (mi != null) m_file.remove(mi);
    }
    updateMenuBar();
    xcio.addVatcher(this);
    mrgio.addVatcher(this);
    // Sets the initial enable state of the capture items from the current video control.
    videoControlStateChanged();
  }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="DISPOSE">
/**
 * Close unconditionally, destruct if this is the first merge video viewer.
 */
  @Override
  public void dispose() {
    // Only the first viewer owns the merged image's lifetime; other viewers just detach.
    if (mrgio != null && viewer1) mrgio.destruct();
    disposeAndKeepImageObj();
  }

/**
 * Detaches from the image objects and closes without destructing the merged image.
 */
  void disposeAndKeepImageObj() {
    // The field is cleared before detaching, so later calls such as muiAction and
    // makeAdjustmentsPanel see null and do nothing.
    PIXCIQPMMergeImageObj mrgio= this.mrgio;
    this.mrgio = null;
    if (xcio != null) xcio.removeVatcher(this);
    if (mrgio != null) mrgio.removeVatcher(this);
    super.dispose();
  }
//</editor-fold>
  
//<editor-fold defaultstate="collapsed" desc="eventFrom...">

/*
** Monitor for image destruct, close and reconfigure.
*/
  @Override
  public void eventFromImageObj(ImageObj imgobj, ImageObjEvent event,
				int seq) {
    // The 0x800 bit closes this viewer.
    if ((event.flags & 0x800) != 0) {
      dispose();
      return;
    }
    // The 0x100 bit destructs the merged image even from a non-first viewer, then closes.
    if ((event.flags & 0x100) != 0) {
      PIXCIQPMMergeImageObj mrgio= this.mrgio;
      if (mrgio != null) mrgio.destruct();
      dispose();
      return;
    }
    // Only the 0x40 bit coming from xcio closes the viewer; the same bit from mrgio falls through.
    if (imgobj == xcio && (event.flags & 0x40) != 0) {
      dispose();
      return;
    }
    if (imgobj == mrgio) {
      return; // other event
    }
    super.eventFromImageObj(imgobj, event, seq);
  }
  
  @Override
  public void eventFromImageViewer(ImageObj imgobj, ImageVorker vorker,
				ImageObjEvent event, int seq) {
    // controlstate bits map to the parameters in order: 1 snap, 2 live, 4 buffers, 0x100
    // capturing, 0x200 queued, 0x400 live, 0x10 snap modes, 0x20 live modes.
    if ((event.flags & 0x400) != 0)
      videoControlStateChanged((event.controlstate &
							1) != 0,
							(event.controlstate &
							2) != 0,
							(event.controlstate &
							4) != 0,
							(event.controlstate &
							0x100) != 0,
							(event.controlstate &
							0x200) != 0,
							(event.controlstate &
							0x400) != 0,
							(event.controlstate &
							0x10) != 0,
							(event.controlstate &
							0x20) != 0);
    if (imgobj == mrgio) {
 	return; // other event
    }
    super.eventFromImageViewer(imgobj, vorker, event, seq);
  }
  
  private void videoControlStateChanged() {
      // only the first viewer has the capture menu
      if (! viewer1) return;
      // Without a video control the items keep the state they were built with.
      ImageVorkerVideoControl vc= xciv.getVideoControl();
      if (vc == null) return;
      videoControlStateChanged(
                            vc.areSnapButtonsActive(),
                            vc.areLiveButtonsActive(),
                            vc.areBufferButtonsActive(),
                            vc.isCapturing(), vc.isCaptureQueued(), vc.isLive(),
                            vc.areSnapModesSupported(),
                            vc.areLiveModesSupported() );
  }
  private void videoControlStateChanged(
                         boolean bi_snapbutton_active, boolean bi_livebutton_active,
                         boolean bi_buffers_active, boolean bi_capturing,
                         boolean bi_capture_queued, boolean bi_live,
                         boolean bi_snapmode, boolean bi_livemode) {
    boolean x_liveavail;
    boolean x_snapavail;

    // only the first viewer has the capture menu
    if (! viewer1) return;

    x_snapavail = bi_snapbutton_active;
    x_liveavail = bi_livebutton_active;
    
    // Example: while live on buffer 2, Live 3 is disabled, Live 1, 2 and 4 stay enabled, and
    // UnLive is enabled.
    mi_live1.setEnabled(x_liveavail && (! bi_live || xciv.getCurrentBuffer() != 0));
    mi_live2.setEnabled(x_liveavail && (! bi_live || xciv.getCurrentBuffer() != 1));
    mi_live3.setEnabled(x_liveavail && (! bi_live || xciv.getCurrentBuffer() != 2));
    mi_live4.setEnabled(x_liveavail && (! bi_live || xciv.getCurrentBuffer() != 3));
    mi_unlive.setEnabled(x_liveavail && bi_live);

    // The snap items depend only on snap availability, not on live state.
    mi_snap1.setEnabled(x_snapavail);
    mi_snap2.setEnabled(x_snapavail);
    mi_snap3.setEnabled(x_snapavail);
    mi_snap4.setEnabled(x_snapavail);
  }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="muiAction">
  @Override
  public void muiAction(Object who, Object cmd, Object extra) {
    MoiFrases mf;

    // The help text fills both placeholders with the board name and is wrapped to half the screen
    // work width. With no merged image, nothing is shown, but the command is still consumed.
    if ((  who instanceof MuiMenu ||
	   who instanceof MuiMenuItem) &&
	cmd instanceof String &&
	cmd.equals("Vis-a-Vis")) {
      if (mrgio != null) {
        mf = new MoiFrases(this.getClass());
        Frase mesg1 = mf.ftext("This window provides a view of a merged copy of the first four {0} frame grabber's frame buffers, with each frame buffer containing the camera's full image, but with the sensor shifted a half line up-down and/or left-right. The merged image buffer copy is automatically updated whenever a {1} frame grabber frame buffer is modified. The features in the Examine, Modify, and Measure windows all reflect or modify the contents of the merged copy; for image copy and other image processing operations utilizing a distinct source and destination, this image buffer is always the (modified) destination, and may also be the (unmodified) source. A second view into this image buffer can be launched with View, Launch 2nd Viewer.");
        Frase[] ff = Frase.roff(MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth() / 2, Frase.format(mesg1, new Frase(xcio.getBoardName()), new Frase(xcio .getBoardName())));
        new MuiMesgDialog(this, true, 524288,
			new Frase(mrgio.getName() + xTcs() + MuiDialog.xMesgVisAVis),
			mrgio.getName() + eTcs() + MuiDialog.eMesgVisAVis,
			ff, MuiStyle.largeLabelFont());
      }
      return;
    }

    // Dispatch on the first character, then on the exact label. Unmatched commands fall through to
    // the base class with a null extra.
    if ((who instanceof MuiMenu || who instanceof MuiMenuItem) && cmd instanceof String && ((String)cmd).length() > 0) {
      String s = ((String)cmd);
      switch (s.charAt(0)) {
        case 'S':
	  // Menu label N selects buffer N-1. Snap passes true and Live passes false as the first
	  // argument. An unmatched label breaks out to the base class.
	  if (s.equals("Snap 1"))
            xciv.getVideoControl().goSnapBuf(true, 0);
	  else if (s.equals("Snap 2"))
            xciv.getVideoControl().goSnapBuf(true, 1);
	  else if (s.equals("Snap 3"))
            xciv.getVideoControl().goSnapBuf(true, 2);
	  else if (s.equals("Snap 4"))
            xciv.getVideoControl().goSnapBuf(true, 3);
	  else
	    break;
	  return;
        case 'L':
	  if (s.equals("Live 1"))
            xciv.getVideoControl().goLiveBuf(false, 0);
	  else if (s.equals("Live 2"))
            xciv.getVideoControl().goLiveBuf(false, 1);
	  else if (s.equals("Live 3"))
            xciv.getVideoControl().goLiveBuf(false, 2);
	  else if (s.equals("Live 4"))
            xciv.getVideoControl().goLiveBuf(false, 3);
	  else
	    break;
	  return;
        case 'U':
	  if (s.equals("UnLive")) {
	    xciv.getVideoControl().goUnLive(false);
	    return;
	  }
	  break;
        default:
          break;
      }
    }
    // Every unmatched command reaches the base class with extra replaced by null.
    super.muiAction(who, cmd, null);
  }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Adjust">
/**
 * Creates and returns a PIXCIQPMMergeAdjustPanel suitable
 * for this ImageObj and ImageViewer.
**/
  @Override
  protected MuiPanel makeAdjustmentsPanel() {
	// Returns null after disposeAndKeepImageObj. Otherwise the panel edits the same parms object
	// that buildImage reads.
	if (mrgio == null) return null;
    return new PIXCIQPMMergeAdjustPanel(this, mrgio, this, xcio, xciv, mrgio.parms, false);
  }
/**
 * Uses the inherited adjustments dialog.
**/
 @Override	// ImageViewer1:
  protected MuiDialog makeAdjustmentsDialog() {
    return super.makeAdjustmentsDialog();
  }
/**
 * Returns true if and only if makeAdjust...() is supported.
**/
  @Override
  protected boolean hasAdjustments() { return true; }
//</editor-fold>
  
}
