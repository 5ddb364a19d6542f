/**
 *  Sequence XLR ImageViewer.
 *  The basic ImageViewer1 remains the workhorse, with some shims to allow
 *  it to deal with XLR.
 */
class XCSeqXLRImageViewer
 extends ImageViewer1
 implements ImageVatcher {

   /**
    * The sequence object shown here; disposeAndKeepImageObj sets it to null, so later reads of the
    * field see null.
    */
   XCSeqXLRImageObj seqio;
   Kpxlib pxlib;
   VideoImageObj xcio;
   ImageVorkerVideo xciv;

   /**
    * True for the primary viewer, which gets the Capture menu, opens adjustments at start and
    * destructs seqio on dispose; false for a plain viewer.
    */
   boolean isViewer1;

   /**
    * Forwards image object events to the given viewer: any of the flags 0x100, 0x800 or 0x40
    * disposes that viewer.
    */
   class XCIOVatcher
    implements ImageVatcherVideo {
      XCSeqXLRImageViewer viewer;	// my ImageViewer

      // inner class constructor requires owning instance
      public XCIOVatcher(XCSeqXLRImageViewer viewer) {
         this.viewer = viewer;
      }//<init>

      public void eventFromImageObj(ImageObj obj,
       ImageObjEvent event, int arg) {
         // Example: flags 0x840 share 0x800 with the mask 0x940, so the viewer is disposed.
         if ((event.flags & (0x100 |
          0x800|0x40)) != 0) {
            viewer.dispose();
         }
         // else ok
      }//eventFromImageObj

      public void eventFromImageViewer(ImageObj obj,
       ImageVorker worker, ImageObjEvent event, int arg) {
         // Each of the eight booleans is one bit of controlstate; e.g. 0x105 yields snap buttons
         // active, buffer buttons active and capturing, with the rest false.
         if ((event.flags & 0x400) != 0) {	// video control state changed
            videoControlStateChanged(
             (event.controlstate &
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
         }
      }//eventFromImageViewer

      /**
       * Reads the same eight states straight from xciv's video control instead of from an event;
       * it returns early on a non-primary viewer or when there is no control.
       */
      private void videoControlStateChanged() {
         if (!isViewer1) {
            return;
         }

         ImageVorkerVideoControl control = xciv.getVideoControl();
         if (control == null) {
            return;
         }
         videoControlStateChanged(
          control.areSnapButtonsActive(),
          control.areLiveButtonsActive(),
          control.areBufferButtonsActive(),
          control.isCapturing(),
          control.isCaptureQueued(),
          control.isLive(),
          control.areSnapModesSupported(),
          control.areLiveModesSupported());
      }//videoControlStateChanged

      private void videoControlStateChanged(
       boolean areSnapButtonsActive,
       boolean areLiveButtonsActive,
       boolean areBufferButtonsActive,
       boolean isCapturing,
       boolean isCaptureQueued,
       boolean isLive,
       boolean areSnapModesSupported,
       boolean areLiveModesSupported) {

         if (!isViewer1) {
            return;
         }
      }//videoControlStateChanged
   }//XCIOVatcher

   public XCSeqXLRImageViewer(
    MuiFrame parent, XCSeqXLRImageObj object, Kpxlib pxlib,
    VideoImageObj xcio, ImageVorkerVideo xciv,
    String title, MuiParms parms,
    String options, boolean isViewer1) {
      // The primary viewer's options gain a Capture menu and drop Close Viewer, while the other
      // role drops Close & Dispose of Image; e.g. options "A" become
      // "A,AddMenu=Capture,NoMenu=CloseViewer".
      super(parent, object, new Frase(title), title, parms,
       isViewer1 ? options + ",AddMenu=Capture,NoMenu=CloseViewer" :
        options + ",NoMenu=Close&DisposeofImage");
      seqio = object;
      this.xcio = xcio;
      this.xciv = xciv;
      this.pxlib = pxlib;
      this.isViewer1 = isViewer1;

      MoiFrases mfrases = new MoiFrases(getClass());

      // Multiple modes 4 and 5 disable the Adjustments item and keep the panel from opening at
      // start.
      boolean noAdjustments = (xcio.getMultipleMode() == 5) ||
       (xcio.getMultipleMode() == 4);

      if (isViewer1) {
         m_capt = new MuiMenu(this, this, mfrases, "Capture");
         if (m_capt != null) {
            m_capt.add(
             cmi_adjustments1 = new MuiCheckboxMenuItem(this, this, mfrases,
             "Adjustments", null, false));
            cmi_adjustments1.setEnabled(!noAdjustments);
         }
      }

      // remove 'Close' item/s from File menu
      if (m_file != null) {
         // The close item for this role is also removed by label; if it is not found, nothing
         // happens.
         if (isViewer1) {
            MuiMenuItem mi = MuiMenu.getLabeledMuiMenuItem(m_file, "Close Viewer");
            if (mi != null) {
               m_file.remove(mi);
            }
         }
         else {
            MuiMenuItem mi = MuiMenu.getLabeledMuiMenuItem(m_file, "Close & Dispose of Image");
            if (mi != null) {
               m_file.remove(mi);
            }
         }
      }
      // Rebuilds the menu bar so the removals and the Capture menu take effect.
      updateMenuBar();

      // track events from the parent ImageObj
      xcio.addVatcher(this);
      // also from this one
      object.addVatcher(this);

      // The check item is ticked only when addAdjustments reports success, but visibility is
      // requested either way.
      if (!noAdjustments && isViewer1) {
         // do parms intially open?
         if (addAdjustments("")) {	// true if successful
            cmi_adjustments1.setState(true);
         }
         setAdjustmentsVisible(true);
      }
   }//<init>

   /** Free the resource.
    */
   public void dispose() {
      // Takes a copy because disposeAndKeepImageObj clears the field; only the primary viewer then
      // destructs the sequence object, and a plain viewer leaves it alive.
      XCSeqXLRImageObj seqio = this.seqio;
      disposeAndKeepImageObj();
      if (seqio != null && isViewer1) {
         seqio.destruct();
      }
   }//dispose

   /** Free the resource, except the image object.
    */
   void disposeAndKeepImageObj() {
      XCSeqXLRImageObj seqio = this.seqio;
      // Cleared before teardown, so code reading the field during or after disposal sees null.
      this.seqio = null;

      // stop watching
      if (xcio != null) {
         // Unregisters from both objects so no further events reach this disposed viewer.
         xcio.removeVatcher(this);
      }
      if (seqio != null) {
         seqio.removeVatcher(this);
      }

      // base class cleanup &c
      super.dispose();
   }//disposeAndKeepImageObj

   public void muiAction(	// 'Action' from menu items &c
    Object widget, Object arg, Object target) {
      // Only the "Vis-a-Vis" menu string is handled here; everything else goes to the base class
      // with the target replaced by null.
      if ((widget instanceof MuiMenu ||
       widget instanceof MuiMenuItem) && arg instanceof String) {
         if (((String)arg).equals("Vis-a-Vis")) {
            MoiFrases mfrases = new MoiFrases(getClass());

            //E Vis-a-Vis Message noun
            Frase[] mfragments = Frase.roff(MuiStyle.largeLabelFont(),
             MuiAWT.getScreenWorkWidth()/2,
             Frase.format(mfrases.ftext(
              "This window provides a view into{0} a sequence of images that are " +
              "stored in a StreamStor Real-Time Storage System."),
              isViewer1 ?mfrases.ftext(", and capture of,") : new Frase("")));
            new MuiMesgDialog(this,
             new Frase(imageobj.getName() +
             xTcs() +
             MuiDialog.xMesgVisAVis),
             imageobj.getName() +
             eTcs() +
             MuiDialog.eMesgVisAVis,
             mfragments,
             MuiStyle.largeLabelFont());
            // Returning here keeps the base class from handling the same action as well.
            return;		// destructive assumption ?
         }
      }

      // oth duty
      super.muiAction(widget, arg, null);
   }//muiAction

   public void eventFromImageObj(	// from ImageObj
    ImageObj object, ImageObjEvent event, int arg) {
      // The flags are tested in order, so the first match wins: 0x800 disposes, 0x100 destructs
      // seqio and then disposes, and 0x40 from xcio disposes; e.g. 0x140 from xcio takes the 0x100
      // branch.
      if ((event.flags & 0x800) != 0) {
         dispose();
         return;
      }

      if ((event.flags & 0x100) != 0) {
         XCSeqXLRImageObj seqio = this.seqio;
         if (seqio != null) {
            seqio.destruct();
         }
         dispose();
         return;
      }

      if (object == xcio &&
       (event.flags & 0x40) != 0) {
         dispose();
         return;
      }

      // Any other event from xcio stops here; only events from the sequence object reach the base
      // viewer.
      if (object == xcio) {
         return;
      }

      super.eventFromImageObj(object, event, arg);
   }//eventFromImageObj

   public void eventFromImageViewer(ImageObj object,	// from ImageViewer
    ImageVorker worker, ImageObjEvent event, int arg) {

      // Same bit unpacking as the inner watcher: one boolean per bit of controlstate.
      if ((event.flags & 0x400) != 0) {	// video control state changed
         videoControlStateChanged(
          (event.controlstate &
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
      }
   }//eventFromImageViewer

   private void videoControlStateChanged() {
      if (!isViewer1) {
         return;
      }

      ImageVorkerVideoControl control = xciv.getVideoControl();
      if (control == null) {
         return;
      }
      videoControlStateChanged(
       control.areSnapButtonsActive(),
       control.areLiveButtonsActive(),
       control.areBufferButtonsActive(),
       control.isCapturing(),
       control.isCaptureQueued(),
       control.isLive(),
       control.areSnapModesSupported(),
       control.areLiveModesSupported());
   }//videoControlStateChanged

   private void videoControlStateChanged(
    boolean areSnapButtonsActive,
    boolean areLiveButtonsActive,
    boolean areBufferButtonsActive,
    boolean isCapturing,
    boolean isCaptureQueued,
    boolean isLive,
    boolean areSnapModesSupported,
    boolean areLiveModesSupported) {

      if (!isViewer1) {
         return;
      }
   }//videoControlStateChanged

   /* ImageViewer1 methods. */

   protected boolean hasAdjustments() {
      // Returning true makes the base class build the panel through makeAdjustmentsPanel.
      return true;
   }//hasAdjustments

   protected MuiPanel makeAdjustmentsPanel() {
      // Needs seqio to be set, which it no longer is after disposal; the panel receives seqio's
      // own parms.
      return new PIXCISeqXLRPanel(pxlib, seqio, this, xcio, xciv, seqio.parms);
   }//makeAdjustmentsPanel

   protected MuiDialog makeAdjustmentsDialog() {	// surrounding dialog
      return super.makeAdjustmentsDialog();
   }//makeAdjustmentsDialog

}//XCSeqXLRImageViewer
