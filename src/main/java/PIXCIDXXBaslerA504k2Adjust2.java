/*
 * Builds a camera adjustment panel that adds trigger-mode selection, sequence capture and playback
 * controls, page-flipping camera and buffer option panes, and sequence save and load dialogs on
 * top of an inherited adjust panel. The constructor rebuilds the layout from the inherited
 * camera-control widgets, then forces the exposure mode and passes the starting opmode to the
 * sequence panel through setTrigger. muiAction routes widget events: option buttons cycle flip
 * pages, save and load create or re-show a nested dialog, and opmode changes reconfigure the
 * sequence panel. FileLoadDialog fills the image buffers from a TIFF or AVI sequence, while
 * FileSaveDialog writes a buffer range out again. SequenceBufferPanel's seqstate decides which
 * capture, playback and file controls are enabled.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.image.ImageProducer;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * Two GUI styles are chosen throughout by XXAP.isWatchGuardStyle(); the alternate style changes
 * labels, tips and button sets, and adds a separate Preview button and a Help button.
 */
class PIXCIDXXBaslerA504k2Adjust2 extends PIXCIDXXBaslerA504kAdjust2 implements MuiInputee {
   /**
    * Holds the capture and playback state; while its seqstate is nonzero, the capture and
    * clear-buffer checks below refuse regardless of the base class.
    */
   SequenceBufferPanel pan_seq;
   /**
    * Shows the trigger mode; its value reaches opmode only when getMuiInput copies it back.
    */
   MuiListInput lst_opmode;
   MuiButton btn_whitebalance;
   MuiButton btn_save;
   MuiButton btn_load;
   MuiButton btn_advanced;
   /**
    * There is one camera-options button per camera page, so every page shows its own button;
    * button 0 sits on the serial-port page and the other four on pages 0 to 3.
    */
   MuiButton btn_camoptions0;
   MuiButton btn_camoptions1;
   MuiButton btn_camoptions2;
   MuiButton btn_camoptions3;
   MuiButton btn_camoptions4;
   /**
    * There is one button per buffer page, and each one advances flp_bufoptions to the next page in
    * turn.
    */
   MuiButton btn_bufoptions1;
   MuiButton btn_bufoptions2;
   MuiButton btn_bufoptions3;
   /**
    * In the alternate style its states are 0 and 1, otherwise 108 for Live and 112 for Preview;
    * videoControlStateChanged keeps them in step with the video.
    */
   MuiAltButton btn_live;
   /**
    * Created only in the alternate style and null otherwise, so the layout and setDisable code
    * test it before using it.
    */
   MuiAltButton btn_preview;
   MuiButton btn_help;
   /**
    * Pages are keyed 0 to 3 for the camera settings and -1 for the serial-port page.
    */
   MuiFlip flp_camoptions;
   MuiFlip flp_bufoptions;
   /**
    * Pages are keyed by the opmode values 84 and 116, so setFlip(opmode) selects the page
    * directly; the other opmodes have no page.
    */
   MuiFlip flp_trig;
   /**
    * Each dialog is created on first use, shown again on later clicks, and set back to null when
    * it reports that it has closed.
    */
   PIXCIDXXBaslerA504k2Adjust2.FileLoadDialog dlg_load;
   PIXCIDXXBaslerA504k2Adjust2.FileSaveDialog dlg_save;
   /**
    * The starting value 102 is the first list item, labelled Free Run or Mouse Start depending on
    * the style.
    */
   int opmode = 102;
   /**
    * A bold version of the standard button font, used as the second-state font for the Live,
    * Preview and Record buttons in the alternate style.
    */
   Font btnBoldFont;

   public PIXCIDXXBaslerA504k2Adjust2(
      MuiFrame frame, Kpxlib kpxlib, VideoImageObj obj, ImageVorkerVideo video, int flags, int firstOption, int secondOption, String caption
   ) {
      // The caller's flags always get bit 4 added before they reach the base class, and the last
      // argument passes a GUI name that depends on the style.
      super(true, frame, kpxlib, obj, video, flags | 4, firstOption, secondOption, caption, XXAP.isWatchGuardStyle() ? "GUI2" : "GUI3");
      MoiFrases frases = new MoiFrases(this.getClass());
      String manualNote = "See the Basler A500k User's Manual for more information.";
      // The list starts from a RefIntVar built from opmode's current value; later selections reach
      // opmode only through getMuiInput.
      this.lst_opmode = new MuiListInput(this, new RefIntVar(this.opmode), null, "Trigger Mode", MuiStyle1.intWidth, true, 0);
      // The two styles label the first two items differently but map them to the same values, 102
      // and 70, so the code that handles opmode does not depend on the style.
      if (XXAP.isWatchGuardStyle()) {
         this.lst_opmode.addItem(frases, "Mouse Start", 102);
         this.lst_opmode.addItem(frases, "Mouse Stop", 70);
      } else {
         this.lst_opmode.addItem(frases, "Free Run", 102);
         this.lst_opmode.addItem(frases, "Continuous Run", 70);
      }

      this.lst_opmode.addItem(frases, "Ext. Start Event", 84);
      this.lst_opmode.addItem(frases, "Ext. Stop Event", 116);
      // The 105 item is added only when XXAP.okObscureRD() is true; the special handling of opmode
      // 105 in record, stop and stopCapture can only be reached in that case.
      if (XXAP.okObscureRD()) {
         this.lst_opmode.addItem(frases, "Ext. Image Trigger", 105);
      }

      if (XXAP.isWatchGuardStyle()) {
         this.lst_opmode.setTip(
            frases,
            "Select a trigger mode.\nMouse Start Mode: Click RECORD to start sequence capture  -  sequence capture stops automatically.\nMouse Stop Mode:  Click RECORD to start sequence capture  -  click CANCEL to stop sequence capture.\nExt. Start Event: Click RECORD to arm the sequence capture  -  the external trigger starts the sequence capture.\nExt. Stop Event:  Click RECORD to start the sequence capture  -  the external trigger stops the sequence capture."
         );
      } else {
         this.lst_opmode.setTip(
            frases,
            "Operating and trigger mode.\nIn Free Run mode, the sequence capture is initiated by the Record button and the external trigger ignored.\nIn Continuous Run mode, the sequence capture is initiated by the Record button and runs continuously until Cancel is clicked; the external trigger ignored.\nIn Ext. Start Event mode, the sequence capture is armed by the Record button and initiated by the external trigger.\nIn Ext. Stop Event mode, the sequence capture is initiated by the Record button and terminated by the external trigger."
         );
      }

      this.btnBoldFont = new Font(MuiStyle.btnFont().getName(), Font.BOLD, MuiStyle.btnFont().getSize());
      this.btn_whitebalance = new MuiButton(this, frases, "White Balance", 0, 64);
      // The button is disabled only when an image object exists and its pixies is 1; setMuiDisable
      // and eventFromImageObj apply the same rule again later.
      this.btn_whitebalance.setActive(this.imageobj == null || this.imageobj.getImageData().pixies != 1, 0);
      // btn_aoiall and btn_aoisub are inherited fields; they are replaced here so that they carry
      // this panel's labels and tips.
      this.btn_aoiall = new MuiButton(this, frases, "Max Video AOI", 0, 64);
      this.btn_aoisub = new MuiButton(this, frases, "Set Video AOI", 0, 64);
      if (XXAP.isWatchGuardStyle()) {
         this.btn_live = new MuiAltButton(
            this,
            frases,
            "Live",
            "Live",
            0,
            1,
            MuiStyle.btnFont(),
            this.btnBoldFont,
            Color.black,
            Color.white,
            Color.green,
            Color.green,
            "Live/Live",
            0,
            64
         );
         this.btn_preview = new MuiAltButton(
            this,
            frases,
            "Preview",
            "Preview",
            0,
            1,
            MuiStyle.btnFont(),
            this.btnBoldFont,
            Color.black,
            Color.white,
            Color.blue.brighter(),
            Color.blue.brighter(),
            "Preview/Preview",
            0,
            64
         );
         this.btn_live
            .setTip(
               frases,
               "Use this mode to view live video data from the camera. Adjust camera position, focus, AOI and exposure time in this mode."
            );
         this.btn_preview
            .setTip(
               frases,
               "Use this mode to view a recorded video sequence and to trim the sequence before storing the data to the hard disk."
            );
         this.btn_whitebalance
            .setTip(
               frases,
               "Click this button to correct image coloration. For proper results, press this button when the indicated rectangle contains only white or grey objects."
            );
         this.btn_aoiall
            .setTip(
               frases,
               "Click this button to set the camera's image resolution to the maximum (1280 x 1024 pixels). Use the *Set Video AOI* button to reduce the camera's image resolution."
            );
         this.btn_aoisub.setTip(frases, "Click this button to reduce the camera's image resolution.");
         this.btn_help = new MuiButton(this, frases, "Help", 0, 64);
      } else {
         // The non-alternate Live button toggles between state 108 (Live) and state 112 (Preview);
         // muiAction reads state 112 as a request to go live.
         this.btn_live = new MuiAltButton(
            this, frases, "Live", "Preview", 108, 112, null, null, null, null, Color.green.brighter(), Color.green.darker(), "Live/Preview", 0, 64
         );
         this.btn_live.setTip(frases, "Preview live video, for focusing and exposure adjustments.");
         this.btn_whitebalance.setTip(frases, "Adjust white balance with the camera pointed at a white target.");
         this.btn_aoiall.setTip(frases, "Set video capture area of interest to maximum.");
         this.btn_aoisub
            .setTip(
               frases,
               "Set video capture area of interest to less than maximum. To set a different video capture AOI when one is already set, first click Max Video AOI, then Set Video AOI."
            );
      }

      this.btn_clearbufs = new MuiButton(this, frases, "Clear Buffers", 0, 64);
      this.btn_advanced = new MuiButton(this, frases, "Advanced Controls", 0, 64);
      this.btn_save = new MuiButton(this, frases, "Save Seq.", 0, 64);
      this.btn_load = new MuiButton(this, frases, "Load Seq.", 0, 64);
      if (XXAP.isWatchGuardStyle()) {
         this.btn_clearbufs.setTip(frases, "Click this button to clear the recorded data in the video memory.");
         this.btn_advanced
            .setTip(
               frases,
               "Click this button to switch to the advanced camera and imaging board controls. The advanced controls are intended for use with a separate Sequence Capture and Video to Frame Buffers dialog."
            );
         this.btn_save.setTip(frases, "Click this button to save the recorded data as a TIF or an AVI file on the hard disk.");
         this.btn_load.setTip(frases, "Click this button to load stored TIF or AVI files from the hard disk.");
      } else {
         this.btn_clearbufs.setTip(frases, "Clear all frame buffers.");
         this.btn_advanced
            .setTip(
               frases,
               "Switch to advanced camera and imaging board controls, intended to be used with a separate Sequence Capture, Video to Frame Buffers dialog."
            );
         this.btn_save.setTip(frases, "Access dialog to save the image sequence.");
         this.btn_load.setTip(frases, "Access dialog to load the image sequence.");
      }

      // All five buttons share one label and tip; muiAction tells them apart by reference.
      this.btn_camoptions0 = new MuiButton(this, frases, "»", "Camera Options", 0, 64);
      this.btn_camoptions1 = new MuiButton(this, frases, "»", "Camera Options", 0, 64);
      this.btn_camoptions2 = new MuiButton(this, frases, "»", "Camera Options", 0, 64);
      this.btn_camoptions3 = new MuiButton(this, frases, "»", "Camera Options", 0, 64);
      this.btn_camoptions4 = new MuiButton(this, frases, "»", "Camera Options", 0, 64);
      this.btn_bufoptions1 = new MuiButton(this, frases, "»", "Buffer Options", 0, 64);
      this.btn_bufoptions2 = new MuiButton(this, frases, "»", "Buffer Options", 0, 64);
      this.btn_bufoptions3 = new MuiButton(this, frases, "»", "Buffer Options", 0, 64);
      this.pan_camctrl.ni_framePeriod.setTip(frases, "The camera's frame rate in any but Ext. Image Trigger mode.");
      // These sequence defaults are set before the panel is built because they are handed to the
      // SequenceBufferPanel constructor.
      PIXCISeqBufferParms seqParms = new PIXCISeqBufferParms();
      seqParms.captmode = 1;
      seqParms.captbufall = 1;
      seqParms.captfastest = 1;
      seqParms.captcircremap = 1;
      seqParms.captsetaoi = 1;
      // This playback period is only a starting value; loading a file replaces it when the file
      // carries enough timing data.
      seqParms.playseqperiod = 2.0;
      seqParms.playseqreverse = 0;
      seqParms.playseqrepeat = 0;
      seqParms.playslowmode = 105;
      seqParms.playctrlstyle = 1;
      this.pan_seq = new PIXCIDXXBaslerA504k2Adjust2.SequenceBufferPanel(this, this, kpxlib, obj, video, seqParms);
      this.pan_seq.parms.playctrlstyle = 1;
      if (XXAP.isWatchGuardStyle()) {
         this.pan_seq.pik_trigger1.ni_pretrigimages.setTip(frases, "Use this function to delay a sequence capture made with an external trigger. The delay time is set as a percentage of the maximum acquisition time.");
         this.pan_seq.pik_trigger0.ni_delayimages.setTip(frases, "Use this function to delay a sequence capture made with an external trigger. The delay time is set as a percentage of the maximum acquisition time.");
         this.pan_seq.ni_playbuffer.setTip(frases, "Indicates the current frame buffer being captured into video memory or being displayed.");
         this.pan_seq.ni_playseqstart.setTip(frases, "Selects the first frame buffer to be displayed.");
         this.pan_seq.ni_playseqend.setTip(frases, "Selects the last frame buffer to be displayed.");
         this.pan_seq.btn_record.setTip(frases, "Click this button to start recording in the Mouse Start, Mouse Stop, or Ext. Stop trigger modes. Click this button to arm recording in the Ext. Start Event trigger mode.");
      } else {
         this.pan_seq.pik_trigger1.ni_pretrigimages.setTip(frases, "In Ext. Stop Event mode, the percentage of the total number of capturable images that are captured preceding the trigger.");
         this.pan_seq.pik_trigger0.ni_delayimages.setTip(frases, "In Ext. Start Event mode, the percentage of the total number of capturable images by which recording is delayed following the trigger.");
         this.pan_seq.ni_playbuffer.setTip(frases, "The current frame buffer being captured into or being displayed.");
         this.pan_seq.ni_playseqstart.setTip(frases, "The first frame buffer of a sequence display.");
         this.pan_seq.ni_playseqend.setTip(frases, "The last frame buffer of a sequence display.");
         this.pan_seq
            .btn_record
            .setTip(frases, "In Free Run and Ext. Stop Event modes, initiate recording. In Ext. Start Event and Ext. Image Trigger modes, arm recording.");
      }

      // The status format is set only for ImageViewer1 viewers.
      if (video instanceof ImageViewer1) {
         ((ImageViewer1)video).setStatusFormat(38);
      }

      // forceAutoLiveMode is set to 115 here and put back to 0 in dispose.
      if (video instanceof PIXCIImageViewer) {
         ((PIXCIImageViewer)video).xcparms.forceAutoLiveMode = 115;
         ((PIXCIImageViewer)video).resetDefaultVideoControl();
         // liveCopyBuf starts at 0 when the camera state's colorType has no "RGB" in it, and at 1
         // otherwise; eventFromImageObj later sets it again from pixies.
         if (((BaslerA504State)this.camstate).colorType.indexOf("RGB") < 0) {
            ((PIXCIImageViewer)this.imagevorker).xcparms.liveCopyBuf = 0;
         } else {
            ((PIXCIImageViewer)this.imagevorker).xcparms.liveCopyBuf = 1;
         }
      }

      // Removes the layout the base class built, so that the inherited camera-control widgets can
      // be placed into the new pages and boxes below.
      this.removeAll();
      // This is the serial-port page, shown under key -1 whenever the port is closed.
      MuiPanel portPanel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(portPanel, 0, -1, 3, 1, 0.0, 1.0, GridBagConstraints.EAST, this.pan_camctrl.pck_rs232parm);
      AwtX.gridBagAdd(portPanel, 0, -1, 2, 1, 1.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new MuiBox1(this.pan_camctrl.getActivityCanvas()));
      AwtX.gridBagAdd(portPanel, 2, -1, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST, this.btn_camoptions0);
      // Page 0 holds exposure, frame period, digital shift and offset, with each numeric input
      // followed by its scroll pot on the next row.
      MuiPanel exposurePanel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(exposurePanel, 0, -1, 3, 1, GridBagConstraints.EAST, this.pan_camctrl.ni_exposure);
      AwtX.gridBagAdd(exposurePanel, 0, -1, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, this.pan_camctrl.ni_exposure.getScrollPot());
      AwtX.gridBagAdd(exposurePanel, 0, -1, 3, 1, GridBagConstraints.EAST, this.pan_camctrl.ni_framePeriod);
      AwtX.gridBagAdd(exposurePanel, 0, -1, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, this.pan_camctrl.ni_framePeriod.getScrollPot());
      AwtX.gridBagAdd(exposurePanel, 0, -1, 3, 1, GridBagConstraints.EAST, this.pan_camctrl.on_aoiExposureMax);
      AwtX.gridBagAdd(exposurePanel, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.pan_camctrl.lst_digitalshift);
      AwtX.gridBagAdd(exposurePanel, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.pan_camctrl.ni_offset);
      AwtX.gridBagAdd(exposurePanel, 2, -1, 1, 1, GridBagConstraints.SOUTHEAST, this.btn_camoptions1);
      // Page 1 holds the flash output and exposure-compensation settings.
      MuiPanel flashPanel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(flashPanel, 0, -1, 3, 1, GridBagConstraints.EAST, this.pan_camctrl.lst_flashOut);
      AwtX.gridBagAdd(flashPanel, 0, -1, 3, 1, GridBagConstraints.EAST, this.pan_camctrl.lst_flashOutSignal);
      AwtX.gridBagAdd(flashPanel, 0, -1, 3, 1, GridBagConstraints.EAST, this.pan_camctrl.ni_expCompensation);
      AwtX.gridBagAdd(flashPanel, 0, -1, 3, 1, GridBagConstraints.EAST, this.pan_camctrl.on_autoExpCompensation, MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(flashPanel, 2, -1, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST, this.btn_camoptions2);
      // Page 2 holds the AOI options and the left, top, width and height inputs.
      MuiPanel aoiPanel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(aoiPanel, 0, -1, 3, 1, GridBagConstraints.EAST, this.pan_camctrl.on_aoiTopCenter);
      AwtX.gridBagAdd(aoiPanel, 0, -1, 3, 1, GridBagConstraints.EAST, this.pan_camctrl.on_aoiLeftCenter);
      AwtX.gridBagAdd(aoiPanel, 0, -1, 3, 1, GridBagConstraints.EAST, this.pan_camctrl.on_aoiHeightMax);
      AwtX.gridBagAdd(aoiPanel, 0, -1, 3, 1, GridBagConstraints.EAST, this.pan_camctrl.on_aoiWidthMax);
      // The "height max minus 1" option appears only when the camera control reports isA504 or
      // isA504NAC.
      if (this.pan_camctrl.isA504 || this.pan_camctrl.isA504NAC) {
         AwtX.gridBagAdd(aoiPanel, 0, -1, 3, 1, GridBagConstraints.EAST, this.pan_camctrl.on_aoiHeightMaxMinus1);
      }

      AwtX.gridBagAdd(aoiPanel, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, this.pan_camctrl.ni_aoiLeft);
      AwtX.gridBagAdd(aoiPanel, 1, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, this.pan_camctrl.ni_aoiTop);
      // An empty label fills the third column so that the options button lines up under the row
      // that follows.
      AwtX.gridBagAdd(aoiPanel, 2, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, new Label(""));
      AwtX.gridBagAdd(aoiPanel, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, this.pan_camctrl.ni_aoiWidth);
      AwtX.gridBagAdd(aoiPanel, 1, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, this.pan_camctrl.ni_aoiHeight);
      AwtX.gridBagAdd(aoiPanel, 2, -1, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST, this.btn_camoptions3);
      // Page 3 holds power, test image and gain.
      MuiPanel powerPanel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(powerPanel, 0, -1, 3, 1, GridBagConstraints.EAST, this.pan_camctrl.lst_power);
      AwtX.gridBagAdd(powerPanel, 0, -1, 3, 1, GridBagConstraints.EAST, this.pan_camctrl.lst_testimage);
      AwtX.gridBagAdd(powerPanel, 0, -1, 3, 1, GridBagConstraints.EAST, this.pan_camctrl.ni_gain);
      AwtX.gridBagAdd(powerPanel, 2, -1, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST, this.btn_camoptions4);
      // The setFlip cycling in muiAction uses % 4, so it only ever visits pages 0 to 3; the -1
      // page is reached only through the serial-port checks.
      this.flp_camoptions = new MuiFlip();
      this.flp_camoptions.addFlip(0, exposurePanel);
      this.flp_camoptions.addFlip(1, flashPanel);
      this.flp_camoptions.addFlip(2, aoiPanel);
      this.flp_camoptions.addFlip(3, powerPanel);
      this.flp_camoptions.addFlip(-1, portPanel);
      this.flp_trig = new MuiFlip();
      // Each trigger page holds only the percentage input that the matching external-trigger mode
      // uses.
      MuiPanel startTrigPanel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(startTrigPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, this.pan_seq.pik_trigger0.ni_delayimages);
      MuiPanel stopTrigPanel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(stopTrigPanel, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, this.pan_seq.pik_trigger1.ni_pretrigimages);
      this.flp_trig.addFlip(84, startTrigPanel);
      this.flp_trig.addFlip(116, stopTrigPanel);
      // The control box contents depend on the image object's unit bit.
      MuiBoxN controlBox = new MuiBoxN(frases, "", new GridBagLayout());
      // With an image object whose unit bit is not 1, only Clear Buffers and White Balance appear;
      // the AOI buttons, the opmode list and the trigger pages are left out.
      if (this.imageobj != null && this.imageobj.getUnitBit() != 1) {
         AwtX.gridBagAdd(controlBox, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_clearbufs);
         AwtX.gridBagAdd(controlBox, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_whitebalance);
      } else {
         AwtX.gridBagAdd(controlBox, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_clearbufs);
         AwtX.gridBagAdd(controlBox, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_whitebalance);
         AwtX.gridBagAdd(controlBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_aoiall);
         AwtX.gridBagAdd(controlBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_aoisub);
         AwtX.gridBagAdd(controlBox, 0, -1, 2, 1, GridBagConstraints.EAST, this.lst_opmode);
         AwtX.gridBagAdd(controlBox, 0, -1, 2, 1, GridBagConstraints.EAST, this.flp_trig);
      }

      // Each of the three buffer pages has the same layout: a number input, a spacer label, the
      // cycle button, and the input's scroll pot across the full five-column row underneath.
      MuiPanel bufferPanel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(bufferPanel, 0, -1, 3, 1, 1.0, 1.0, GridBagConstraints.EAST, this.pan_seq.ni_playbuffer);
      AwtX.gridBagAdd(bufferPanel, 3, -1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, new Label("  "));
      AwtX.gridBagAdd(bufferPanel, 4, -1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, this.btn_bufoptions1);
      AwtX.gridBagAdd(bufferPanel, 0, -1, 5, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.pan_seq.ni_playbuffer.getScrollPot(), new Insets(0, 0, 0, 0));
      MuiPanel startPanel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(startPanel, 0, -1, 3, 1, 1.0, 1.0, GridBagConstraints.EAST, this.pan_seq.ni_playseqstart);
      AwtX.gridBagAdd(startPanel, 3, -1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, new Label("  "));
      AwtX.gridBagAdd(startPanel, 4, -1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, this.btn_bufoptions2);
      AwtX.gridBagAdd(startPanel, 0, -1, 5, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.pan_seq.ni_playseqstart.getScrollPot(), new Insets(0, 0, 0, 0));
      MuiPanel endPanel = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(endPanel, 0, -1, 3, 1, 1.0, 1.0, GridBagConstraints.EAST, this.pan_seq.ni_playseqend);
      AwtX.gridBagAdd(endPanel, 3, -1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, new Label("  "));
      AwtX.gridBagAdd(endPanel, 4, -1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, this.btn_bufoptions3);
      AwtX.gridBagAdd(endPanel, 0, -1, 5, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.pan_seq.ni_playseqend.getScrollPot(), new Insets(0, 0, 0, 0));
      // Keys 0 to 2 are cycled by (last + 1) % getNKeys(), so clicking on page 2 returns to page
      // 0.
      this.flp_bufoptions = new MuiFlip();
      this.flp_bufoptions.addFlip(0, bufferPanel);
      this.flp_bufoptions.addFlip(1, startPanel);
      this.flp_bufoptions.addFlip(2, endPanel);
      // The five play icons take two columns each across ten columns; Live and Preview then share
      // one row at five columns each, or Live spans all ten when there is no Preview button.
      MuiBoxN playBox = new MuiBoxN(frases, "", new GridBagLayout());
      AwtX.gridBagAdd(playBox, 0, -1, 2, 1, GridBagConstraints.WEST, this.pan_seq.icon_fyalp);
      AwtX.gridBagAdd(playBox, 2, -1, 2, 1, GridBagConstraints.WEST, this.pan_seq.icon_yalp);
      AwtX.gridBagAdd(playBox, 4, -1, 2, 1, GridBagConstraints.WEST, this.pan_seq.icon_stop);
      AwtX.gridBagAdd(playBox, 6, -1, 2, 1, GridBagConstraints.WEST, this.pan_seq.icon_play);
      AwtX.gridBagAdd(playBox, 8, -1, 2, 1, GridBagConstraints.WEST, this.pan_seq.icon_fplay);
      if (this.btn_preview != null) {
         AwtX.gridBagAdd(playBox, 5, -1, 5, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, this.btn_live);
         AwtX.gridBagAdd(playBox, 0, -1, 5, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, this.btn_preview);
      } else {
         AwtX.gridBagAdd(playBox, 0, -1, 10, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, this.btn_live);
      }

      AwtX.gridBagAdd(playBox, 0, -1, 10, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, this.pan_seq.btn_record);
      MuiBoxN fileBox = new MuiBoxN(frases, "", new GridBagLayout());
      // The overlay time-stamp toggle is added only when there is no image object or its unit bit
      // is 1.
      if (this.imageobj == null || this.imageobj.getUnitBit() == 1) {
         AwtX.gridBagAdd(fileBox, 0, -1, 6, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.pan_seq.bon_overlaydate);
      }

      AwtX.gridBagAdd(fileBox, 0, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_save);
      AwtX.gridBagAdd(fileBox, 3, -1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_load);
      // btn_help is non-null only in the alternate style, where Advanced and Help share one row
      // with extra vertical insets.
      if (this.btn_help != null) {
         AwtX.gridBagAdd(fileBox, 0, -1, 4, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, this.btn_advanced, MuiStyle.getScaledVerticalInsets(25));
         AwtX.gridBagAdd(fileBox, 4, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, this.btn_help, MuiStyle.getScaledVerticalInsets(25));
      } else {
         AwtX.gridBagAdd(fileBox, 0, -1, 6, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, this.btn_advanced);
      }

      this.swingSetLayout(new GridBagLayout());
      // Without an image object, or when its unit bit is 1, the buffer pages and the play box are
      // also shown; otherwise only the camera pages, the control box and the file box are shown.
      if (this.imageobj == null || this.imageobj.getUnitBit() == 1) {
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new MuiBox1(frases, "", this.flp_camoptions));
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, controlBox);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new MuiBox1(frases, "", this.flp_bufoptions));
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, playBox);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, fileBox);
      } else {
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new MuiBox1(frases, "", this.flp_camoptions));
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, controlBox);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, fileBox);
      }

      this.showAndTell();
      ((BaslerA504State)this.camstate).expMode = IntX.CC(112, 102);
      // The camera state's expMode is written first, and the exposure-mode action is then passed
      // to the camera control, so the control acts on the forced value.
      this.pan_camctrl.muiAction1(this.lst_expmode, null);
      // In the alternate style the trigger flip is never set, either here or in muiAction.
      if (!XXAP.isWatchGuardStyle()) {
         this.flp_trig.setFlip(this.opmode);
      }

      // For the starting opmode 102, setTrigger takes its final branch: capture operation 1 with
      // both trigger pickers set to mode 0.
      this.pan_seq.setTrigger(this.opmode);
   }

   /**
    * Releases the sequence panel and any open dialogs first, then puts forceAutoLiveMode back to 0
    * to undo the constructor, and calls the base dispose last.
    */
   public void dispose() {
      if (this.pan_seq != null) {
         this.pan_seq.dispose();
      }

      if (this.dlg_load != null) {
         this.dlg_load.dispose();
      }

      if (this.dlg_save != null) {
         this.dlg_save.dispose();
      }

      if (this.imagevorker instanceof PIXCIImageViewer) {
         ((PIXCIImageViewer)this.imagevorker).xcparms.forceAutoLiveMode = 0;
      }

      super.dispose();
   }

   /**
    * Copies the list selection into opmode before the base class reads its own inputs; lst_opmode
    * is null until the constructor assigns it, hence the guard.
    */
   protected void getMuiInput(Object source) {
      if (this.lst_opmode != null) {
         this.opmode = this.lst_opmode.getTheVar().get();
      }

      super.getMuiInput(source);
   }

   /**
    * Checks the White Balance rule again on each refresh, then lets the base class enable or
    * disable the rest.
    */
   void setMuiDisable(CameraState state, Kpxvidstate vidState) {
      if (this.btn_whitebalance != null) {
         this.btn_whitebalance.setActive(this.imageobj == null || this.imageobj.getImageData().pixies != 1, 0);
      }

      super.setMuiDisable(state, vidState);
   }

   /**
    * Mirrors the live flag into the buttons before the base class handles it. In the alternate
    * style live gives Live 1 and Preview 0; otherwise Live shows 108 when live and 112 when not,
    * which is the state muiAction reads.
    */
   protected void videoControlStateChanged(
      boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean live, boolean flag6, boolean flag7
   ) {
      if (this.pxlib != null) {
         if (XXAP.isWatchGuardStyle()) {
            this.btn_live.setState(live ? 1 : 0);
            this.btn_preview.setState(live ? 0 : 1);
         } else {
            this.btn_live.setState(live ? 108 : 112);
         }
      }

      super.videoControlStateChanged(flag0, flag1, flag2, flag3, flag4, live, flag6, flag7);
   }

   public void eventFromImageObj(ImageObj obj, ImageObjEvent event, int sync) {
      // On an event with bit 64 set, the White Balance button and liveCopyBuf are recomputed from
      // the object's pixies: pixies 1 disables the button and sets liveCopyBuf to 0, any other
      // value enables it and sets 1.
      if ((event.flags & 64) != 0) {
         this.btn_whitebalance.setActive(obj.getImageData().pixies != 1, 0);
         if (this.imagevorker instanceof PIXCIImageViewer) {
            if (obj.getImageData().pixies == 1) {
               ((PIXCIImageViewer)this.imagevorker).xcparms.liveCopyBuf = 0;
            } else {
               ((PIXCIImageViewer)this.imagevorker).xcparms.liveCopyBuf = 1;
            }
         }
      }

      super.eventFromImageObj(obj, event, sync);
   }

   /**
    * Dispatches in order: Help opens the manual; events from the camera control switch to or from
    * the port page and then continue; the options buttons cycle pages; dialog events, the file
    * buttons and the remaining controls are handled below; anything unmatched goes to the base
    * class.
    */
   public void muiAction(Object source, Object arg, Object extra) {
      if (this.btn_help != null && source == this.btn_help) {
         JEditorX.browsePDF(this, XXAP.theMainFrameApparent, XXAP.getHelpPath("WatchGuard\\DA00061601_WatchGuard Users Manual.pdf"));
      } else {
         // A closed serial port forces the -1 page, and opening it moves from -1 back to page 0;
         // this event then falls through to super.muiAction, since it matches none of the later
         // tests.
         if (source == this.pan_camctrl) {
            if (this.pan_camctrl.getRS232Parms().open == 0) {
               this.flp_camoptions.setFlip(-1);
            } else if (Integer.parseInt(this.flp_camoptions.getLastKey()) == -1) {
               this.flp_camoptions.setFlip(0);
            }
         }

         // On the port page this button goes to page 0 only while the port is open; otherwise it
         // stays on -1.
         if (source == this.btn_camoptions0) {
            if (this.pan_camctrl.getRS232Parms().open == 0) {
               this.flp_camoptions.setFlip(-1);
            } else {
               this.flp_camoptions.setFlip(0);
            }
         } else if (
            source != this.btn_camoptions1
               && source != this.btn_camoptions2
               && source != this.btn_camoptions3
               && source != this.btn_camoptions4
         ) {
            // Worked example: on page 1 of 3, (1 + 1) % 3 gives page 2.
            if (source == this.btn_bufoptions1 || source == this.btn_bufoptions2 || source == this.btn_bufoptions3) {
               this.flp_bufoptions.setFlip((Integer.parseInt(this.flp_bufoptions.getLastKey()) + 1) % this.flp_bufoptions.getNKeys());
            } else {
               // The dialog fields are read and written under this panel's lock, so a close report
               // cannot race a button click that is reusing the same dialog.
               synchronized (this) {
                  // A dialog that reports with a null or WindowEvent argument is treated as
                  // closed; its field is cleared so that the next click builds a new dialog, and
                  // nothing else handles the event.
                  if (source instanceof ImageFileDialog && (arg == null || arg instanceof WindowEvent)) {
                     if (source == this.dlg_load) {
                        this.dlg_load = null;
                     }

                     if (source == this.dlg_save) {
                        this.dlg_save = null;
                     }

                     return;
                  }

                  // Shows the existing save dialog again, or builds one in mode 2 over the
                  // sequence panel.
                  if (source == this.btn_save) {
                     if (this.dlg_save != null) {
                        this.dlg_save.setVisible(true);
                     } else {
                        this.dlg_save = new PIXCIDXXBaslerA504k2Adjust2.FileSaveDialog(
                           this,
                           this,
                           this.pan_seq,
                           MuiDialog.parentMuiFrameOf(this),
                           this.imageobj,
                           this.imagevorker,
                           null,
                           2
                        );
                     }

                     return;
                  }

                  if (source == this.btn_load) {
                     // Before a load, the overlay time-stamp setting is turned off and both of its
                     // widgets are re-bound to the new value.
                     this.pan_seq.parms.overlaydate = 0;
                     this.pan_seq.on_overlaydate.setVar(new RefIntVar(this.pan_seq.parms.overlaydate));
                     this.pan_seq.bon_overlaydate.setVar(new RefIntVar(this.pan_seq.parms.overlaydate));
                     if (this.dlg_load != null) {
                        this.dlg_load.setVisible(true);
                     } else {
                        // The load dialog is built in mode 32, the mode that FileLoadDialog.run1
                        // tests before it loads.
                        this.dlg_load = new PIXCIDXXBaslerA504k2Adjust2.FileLoadDialog(
                           this,
                           this,
                           this.pan_seq,
                           MuiDialog.parentMuiFrameOf(this),
                           this.imageobj,
                           this.imagevorker,
                           null,
                           32
                        );
                     }

                     return;
                  }
               }

               // guistyle 97 is stored on the shared keeper first; the viewer's adjustments are
               // then removed, this panel is disposed, and the adjustments are added again.
               if (source == this.btn_advanced) {
                  PIXCIDXXBaslerA504kParms.keeper.guistyle = 97;
                  if (this.imagevorker instanceof ImageViewer1) {
                     ((ImageViewer1)this.imagevorker).removeAdjustments();
                     this.dispose();
                     ((ImageViewer1)this.imagevorker).addAdjustments("");
                  } else if (this.imagevorker == null) {
                  }
               } else if (source == this.btn_live) {
                  if (this.pxlib != null) {
                     if (XXAP.isWatchGuardStyle()) {
                        this.imagevorker.getVideoControl().goLive(false);
                     } else if (this.btn_live.getState() == 112) {
                        this.imagevorker.getVideoControl().goLive(false);
                     } else {
                        this.imagevorker.getVideoControl().goUnLive(false);
                     }
                  }
               } else {
                  // Preview stops live video; since it matches no later test, it is then also
                  // passed to super.muiAction.
                  if (source == this.btn_preview && this.pxlib != null) {
                     this.imagevorker.getVideoControl().goUnLive(false);
                  }

                  // The button label is handed to the white-balance panel, which runs only when
                  // pan_whitebalance2 exists.
                  if (source == this.btn_whitebalance) {
                     if (this.pan_whitebalance2 != null) {
                        this.pan_whitebalance2.doLightBalance(((MuiButton) source).getLabel());
                     }
                  } else if (source == this.lst_opmode) {
                     this.getMuiInput(source);
                     if (!XXAP.isWatchGuardStyle()) {
                        this.flp_trig.setFlip(this.opmode);
                     }

                     this.pan_seq.setTrigger(this.opmode);
                  } else {
                     super.muiAction(source, arg, extra);
                  }
               }
            }
         } else {
            // Cycles the camera pages 0 to 3; from page 3, (3 + 1) % 4 returns to page 0.
            this.flp_camoptions.setFlip((Integer.parseInt(this.flp_camoptions.getLastKey()) + 1) % 4);
         }
      }
   }

   /**
    * The override only starts live video when a video control exists; imagevorker itself must be
    * non-null, since it is dereferenced here without a check.
    */
   protected void formatToClearBuffer(int first, int second) {
      ImageVorkerVideoControl videoControl = this.imagevorker.getVideoControl();
      if (videoControl != null) {
         videoControl.goLive(false);
      }
   }

   /**
    * Instead of showing a message, this override starts live video when a video control exists.
    */
   protected void aoiWarningMessage() {
      ImageVorkerVideoControl videoControl = this.imagevorker.getVideoControl();
      if (videoControl != null) {
         videoControl.goLive(false);
      }
   }

   /**
    * While the sequence panel is capturing or playing (seqstate not 0), sub-AOI capture is
    * refused; before pan_seq exists the base rule applies.
    */
   protected boolean isCaptureSubEnabled(CameraState state, Kpxvidstate vidState) {
      return this.pan_seq != null && this.pan_seq.seqstate != 0 ? false : super.isCaptureSubEnabled(state, vidState);
   }

   /**
    * Full-AOI capture follows the same seqstate rule as sub-AOI capture.
    */
   protected boolean isCaptureAllEnabled(CameraState state, Kpxvidstate vidState) {
      return this.pan_seq != null && this.pan_seq.seqstate != 0 ? false : super.isCaptureAllEnabled(state, vidState);
   }

   /**
    * Clearing the buffers is refused while seqstate is nonzero.
    */
   protected boolean isClearBufsEnabled(CameraState state) {
      return this.pan_seq != null && this.pan_seq.seqstate != 0 ? false : super.isClearBufsEnabled(state);
   }

   /**
    * A dialog that loads a one-file TIFF or AVI sequence into the image object's buffers; run1
    * does the work, and image-object events can close the dialog.
    */
   static class FileLoadDialog extends ImageFileDialog implements MuiInputee, Runnable, ImageVatcher {
      /**
       * The sequence panel whose play range and period are set after a load; its adjust field
       * reaches the video control and the camera AOI.
       */
      SequenceBufferPanel s;
      ImageFileLoadParms parms;
      private final PIXCIDXXBaslerA504k2Adjust2 owner;

      public FileLoadDialog(
         PIXCIDXXBaslerA504k2Adjust2 owner,
         MuiInputee inputee,
         SequenceBufferPanel seqPanel,
         MuiFrame frame,
         ImageObj obj,
         ImageVorker vorker,
         ImageFileLoadParms loadParms,
         int mode
      ) {
         // When no parameters are passed, the keeper's copy is used, so each dialog starts from
         // the last saved settings.
         super(
            frame,
            inputee,
            obj,
            null,
            vorker,
            mode,
            "Image Load Sequence",
            loadParms != null ? loadParms : ImageFileLoadParms.getKeeperCopy()
         );
         this.owner = owner;
         this.s = seqPanel;
         MoiFrases frases = new MoiFrases(this.getClass());
         this.parms = (ImageFileLoadParms)super.parms;
         this.parms.fileOrUrl = 102;
         // The format choices are TIFF1S, AVIDIB1S and an "Unknown" entry at 0; run1 refuses to
         // load while loadfmt is 0.
         this.dox_loadfmt = new MuiDoxInput(this, new RefIntVar(super.loadfmt), -1, true, 0);
         this.dox_loadfmt.add(frases, "One TIFF w. Sequence", TIFF1S, false);
         this.dox_loadfmt.add(frases, "One AVI w. Sequence", AVIDIB1S, false);
         this.dox_loadfmt.add(frases, "Unknown", 0, true);
         // Button 9 stays disabled until a non-empty path is entered.
         this.btn_std = new MuiStdBtn(this, 10);
         this.btn_std.setEnabled(9, false);
         // When path entry without browsing is allowed, the field is labelled and uses flag 0;
         // otherwise it uses flag 65536, and the constructor opens the browser straight away.
         this.fi_pathname = new MuiFileInput(
            this,
            this,
            new RefStringVar(""),
            frases,
            MuiStyle.allowFileBrowselessEntry() ? "Image File" : "",
            "Image File",
            frases,
            "Image File Sequence Load",
            MuiStyle.allowFileBrowselessEntry(),
            MuiStyle1.strWidth,
            0,
            0,
            MuiStyle.allowFileBrowselessEntry() ? 0 : 65536,
            ".tif,.avi,#.#",
            MuiSystem.theDefaultDirectory
         );
         this.dox_loadfmt.setLayout(new GridLayout(1, 0));
         Container fileBox = new MuiBoxN(frases, "File", new BorderLayout());
         fileBox.add("Center", this.fi_pathname);
         Container formatBox = new MuiBoxN(frases, "Format", new BorderLayout());
         formatBox.add("Center", this.dox_loadfmt);
         this.swingSetLayout(new BorderLayout());
         this.swingAdd("North", fileBox);
         this.swingAdd("Center", formatBox);
         this.swingAdd("South", new MuiFlowPanel(this.btn_std, this.abort == null ? null : this.abort.getComponent()));
         this.setMuiDisable();
         this.pack();
         this.setVisible(true);
         // Registers as a watcher so that eventFromImageObj can close the dialog; dispose removes
         // the registration.
         if (this.imageobj != null) {
            this.imageobj.addVatcher(this);
         }

         if (!MuiStyle.allowFileBrowselessEntry() && this.fi_pathname != null) {
            this.fi_pathname.doBrowse();
         }
      }

      /**
       * Unregisters from the image object, then stores the parameters on the viewer and in the
       * keeper so that the next load dialog starts from them.
       */
      public void dispose() {
         if (this.imageobj != null) {
            this.imageobj.removeVatcher(this);
         }

         this.imagevorker.setImageContextParms(this.parms);
         ImageFileLoadParms.setKeeper(this.parms);
         super.dispose();
      }

      protected void setMuiDisable() {
         // Marks the current loadfmt as the active format choice.
         this.dox_loadfmt.setActive1Of(true, super.loadfmt);
      }

      private void getMuiInput_2() {
         super.loadfmt = this.dox_loadfmt.getTheVar().get();
      }

      /**
       * After the superclass derives loadfmt from the path, TIFF is mapped to TIFF1S by falling
       * through to break. TIFF1S and AVIDIB1S are kept and any other value becomes 0. An empty path
       * leaves loadfmt as it was.
       */
      void loadPathInfo(String path, boolean flag) {
         super.loadPathInfo(path, flag);
         if (path.length() != 0) {
            switch (super.loadfmt) {
               case TIFF:
                  this.dox_loadfmt.setVar(new RefIntVar(super.loadfmt = TIFF1S));
               case TIFF1S:
               case AVIDIB1S:
                  break;
               default:
                  this.dox_loadfmt.setVar(new RefIntVar(super.loadfmt = 0));
            }
         }
      }

      /**
       * A format choice only updates loadfmt. A path event enables OK, derives the format from the
       * path and refreshes, unless the path is empty while browsing is required; in that case the
       * dialog closes.
       */
      public void muiAction(Object source, Object arg, Object extra) {
         synchronized (this) {
            if (source.equals(this.dox_loadfmt)) {
               this.getMuiInput_2();
               return;
            }
         }

         if (source.equals(this.fi_pathname)) {
            if (MuiStyle.allowFileBrowselessEntry() || this.fi_pathname.getTheVar().get().length() != 0) {
               synchronized (this) {
                  this.btn_std.setEnabled(9, this.fi_pathname.getTheVar().get().length() > 0);
                  this.loadPathInfo(this.fi_pathname.getTheVar().get(), false);
                  this.setMuiDisable();
                  return;
               }
            }

            this.dispose();
         } else if (source instanceof MuiInput) {
            this.getMuiInput_2();
         } else {
            super.muiAction(source, arg, extra);
         }
      }

      /**
       * The load runs unless the dialog is in mode 32 and every style and customization check
       * fails while lite mode is on.
       */
      void run1() {
         if (super.mode != 32
            || XXAP.isCViewStyle()
            || XXAP.isICASStyle()
            || XXAP.isWatchGuardStyle()
            || XXAP.okCustomized("camera@customer.example")
            || !XxapIpr.isLiteMode(true, 1)) {
            String path = null;
            Jpximage3 image3 = null;

            try {
               path = this.fi_pathname.getTheVar().get();
               // An empty path only posts a no-file-name error.
               if (path.length() == 0) {
                  ErrLog.postNoFileName(this);
               } else {
                  // An unknown format is both logged and shown in an error dialog, and nothing is
                  // read.
                  if (super.loadfmt == 0) {
                     ErrLog.postError((Component)this, Frase.format(new Frase(MuiPathInput.mesgFileUnknown), new Frase(path)));
                     new MuiMesgDialog(
                        this.getFrame(),
                        MuiDialog.xMesgErrorExcla,
                        MuiDialog.eMesgErrorExcla,
                        new Frase(StringX.format(MuiPathInput.mesgFileUnknown, path))
                     );
                  } else {
                     // Live video is stopped and sleep(100) is called before any buffer is
                     // touched.
                     this.s.adjust.imagevorker.getVideoControl().goUnLive(false);
                     this.s.adjust.imagevorker.getVideoControl().sleep(100);
                     Jpximfileinfo fileInfo = new Jpximfileinfo();
                     // Reads the header of image 0; the same call with index count - 1 later
                     // supplies the last image's time stamp.
                     Jpxipl.pxio8_fileinfo(path, fileInfo, 0, 0);
                     // The AOI is worked on in a clone, so the adjustments below leave
                     // fileInfo.imdim unchanged for the clipping and clearing checks.
                     Jpxywindow aoi = (Jpxywindow)fileInfo.imdim.clone();
                     // resize the camera AOI to fit the file's image dimensions
                     if (!this.imageobj.getImdim().equals(fileInfo.imdim)) {
                        if (!this.s.adjust.isCaptureAllEnabled(this.s.adjust.camstate, null)) {
                           this.s.adjust.updateFromAoi(null, null, null);
                        }

                        BaslerA504State atomState = this.s.adjust.pan_camctrl.getAtomState();
                        BaslerA504State maxState = this.s.adjust.pan_camctrl.getMaxState();
                        // Each dimension becomes IntX.multup of the file size and the camera's
                        // atom size, capped by Math.min at the camera's maximum AOI.
                        aoi.sex = Math.min(maxState.aoiWidth, IntX.multup(aoi.sex, atomState.aoiWidth));
                        aoi.sey = Math.min(maxState.aoiHeight, IntX.multup(aoi.sey, atomState.aoiHeight));
                        this.s.adjust.updateFromAoi(aoi, aoi, aoi);
                     }

                     // abortfunc is called with (1, 2) before clearing, (2, 2) before reading, and
                     // (buffer + 1, -count) for each cleared buffer.
                     if (this.abort != null) {
                        this.abort.abortfunc(1, 2);
                     }

                     // The frame count comes from the TIFF subfile count or the AVI total frame
                     // count; any other file type leaves 0, so nothing is cleared and the play
                     // range ends at 0.
                     int frameCount = 0;
                     if (fileInfo.type.equalsIgnoreCase("TIF")) {
                        frameCount = fileInfo.tiff_subfiles;
                     }

                     if (fileInfo.type.equalsIgnoreCase("AVI")) {
                        frameCount = fileInfo.bmp_aviTotalFrames;
                     }

                     // The count is limited to the number of buffers: for example, 500 frames with
                     // 300 buffers loads 300.
                     int count = Math.min(frameCount, this.imageobj.getImdim3().zdim());
                     // clear the buffers when the file's images are smaller than the buffers
                     if (this.imageobj.getImdim().xdim() > fileInfo.imdim.sex || this.imageobj.getImdim().ydim() > fileInfo.imdim.sey) {
                        // Each buffer is set to 0 one at a time; an error on one buffer is
                        // ignored, and every fetched buffer image is destructed in finally.
                        for (int buffer = 0; buffer < count; buffer++) {
                           Jpximage bufferImage = null;

                           try {
                              if (this.abort != null) {
                                 this.abort.abortfunc(buffer + 1, -count);
                              }

                              bufferImage = this.imageobj.getRawPximage(0, buffer);
                              Jpxipl.pxip8_pixset(this.abort, bufferImage, 0);
                           } catch (JpxerrnoException e) {
                           } finally {
                              if (bufferImage != null) {
                                 bufferImage.destruct();
                              }
                           }
                        }
                     }

                     // The 3-D window is clipped to the file's size, so a 640x480 file over
                     // 1280x1024 buffers reads into a 640x480 window starting at 0,0.
                     image3 = this.imageobj.getRawPximage3(0);
                     image3.wind.sex = Math.min(image3.wind.sex, fileInfo.imdim.sex);
                     image3.wind.sey = Math.min(image3.wind.sey, fileInfo.imdim.sey);
                     image3.xwind(image3.wind, 115);
                     Jpxywindow readWindow = new Jpxywindow(0, 0, image3.wind.sex, image3.wind.sey);
                     if (this.abort != null) {
                        this.abort.abortfunc(2, 2);
                     }

                     // After the TIFF sequence is read, the header of the last loaded image (index
                     // count - 1) is read so the period can be worked out from the first and last
                     // time stamps.
                     if (super.loadfmt == TIFF1S) {
                        Jpxipl.pxio8_tifreadseq(this.abort, image3, null, path, 0, readWindow, 366);
                        Jpximfileinfo lastInfo = new Jpximfileinfo();
                        Jpxipl.pxio8_fileinfo(path, lastInfo, count - 1, 0);

                        try {
                           SimpleDateFormatX dateFormat = new SimpleDateFormatX("yyyy:MM:dd HH:mm:ss.SSS", ".UUU", Locale.US);
                           Date firstDate = dateFormat.parse(fileInfo.tiff_datetime);
                           Date lastDate = dateFormat.parse(lastInfo.tiff_datetime);
                           long firstFraction = dateFormat.parse2(fileInfo.tiff_datetime);
                           long lastFraction = dateFormat.parse2(lastInfo.tiff_datetime);
                           // Adds the difference of the whole dates in milliseconds divided by
                           // 1000 to the difference of the parse2 fractions divided by 1.0E12.
                           // Example: 11 images spanning 0.5 seconds give 1000 × 0.5 / 10 = 50 for
                           // the period.
                           double seconds = (double)(lastDate.getTime() - firstDate.getTime()) / 1000.0 + (double)(lastFraction - firstFraction) / 1.0E12;
                           // With only one image there is no interval, so the period is left
                           // unchanged.
                           if (count > 1) {
                              this.s.parms.playseqperiod = 1000.0 * seconds / (double)(count - 1);
                              this.s.ni_playseqperiod.setVar(new RefDblVar(this.s.parms.playseqperiod));
                           }
                        } catch (ParseException e) {
                        }
                     } else if (super.loadfmt == AVIDIB1S) {
                        Jpxipl.pxio8_avireadseq(this.abort, image3, null, path, 0, readWindow, 366);
                        if (fileInfo.bmp_framecnt != 0) {
                           // Example: bmp_framesecs 10 and bmp_framecnt 250 give 1000 × 10 / 250 =
                           // 40; a frame count of 0 leaves the period unchanged.
                           this.s.parms.playseqperiod = 1000.0 * fileInfo.bmp_framesecs / fileInfo.bmp_framecnt;
                           this.s.ni_playseqperiod.setVar(new RefDblVar(this.s.parms.playseqperiod));
                        }
                     }

                     // Playback restarts at buffer 0, and the start, end and current-buffer inputs
                     // are updated to match the new range.
                     this.s.parms.playseqstart = 0;
                     // The end is the last loaded buffer, count - 1, or 0 when nothing was loaded.
                     this.s.parms.playseqend = Math.max(0, count - 1);
                     this.s.playbuffer = 0;
                     this.s.ni_playseqstart.setVar(new RefIntVar(this.s.parms.playseqstart));
                     this.s.ni_playseqend.setVar(new RefIntVar(this.s.parms.playseqend));
                     this.s.ni_playbuffer.setVar(new RefIntVar(this.s.playbuffer));
                     this.s.setCurrentBuffer(0, 1);
                  }
               }
            } catch (JpxerrnoException e) {
               // Read errors are posted together with the path; the finally block then releases
               // image3 whether or not an error occurred.
               ErrLog.postFile((Component)this, e, path);
            } finally {
               if (image3 != null) {
                  image3.destruct();
               }
            }
         }
      }

      public void eventFromImageObj(ImageObj obj, ImageObjEvent event, int sync) {
         // An event with any of bits 2304 set closes the dialog; every other event is ignored.
         if ((event.flags & 2304) != 0) {
            this.dispose();
         } else {
            if ((event.flags & 64) != 0) {
               return;
            }
         }
      }

      public void eventFromImageViewer(ImageObj obj, ImageVorker vorker, ImageObjEvent event, int sync) {
      }
   }

   /**
    * A dialog that writes a chosen buffer range to a single TIFF (savefmt 116) or AVI (savefmt
    * 118) file, with two thumbnail canvases that preview the first and last buffer.
    */
   static class FileSaveDialog extends ImageFileDialog implements MuiInputee, Runnable {
      SequenceBufferPanel s;
      MuiDoxInput dox_savetype;
      ImageFileSaveParms parms;
      /**
       * Holds the suffixes accepted for saving; it serves both as the file filter and as the check
       * in setTypeFromSuffix.
       */
      String fileTypeList1S;
      MuiNumInput ni_startbuf;
      MuiNumInput ni_endbuf;
      MuiOnInput on_startshow;
      MuiOnInput on_endshow;
      PIXCIDXXBaslerA504k2Adjust2.FileSaveDialog.ImageCanvas cnv_start;
      PIXCIDXXBaslerA504k2Adjust2.FileSaveDialog.ImageCanvas cnv_end;
      /**
       * Seeded from the sequence panel's play range; getMuiInput_2 and setMuiInput_2 keep these
       * and the two number inputs in step.
       */
      int startbuf;
      int endbuf;
      private final PIXCIDXXBaslerA504k2Adjust2 owner;

      public FileSaveDialog(
         PIXCIDXXBaslerA504k2Adjust2 owner,
         MuiInputee inputee,
         SequenceBufferPanel seqPanel,
         MuiFrame frame,
         ImageObj obj,
         ImageVorker vorker,
         ImageFileSaveParms saveParms,
         int mode
      ) {
         super(
            frame,
            inputee,
            obj,
            null,
            vorker,
            mode,
            "Save Sequence",
            saveParms != null ? saveParms : ImageFileSaveParms.getKeeperCopy()
         );
         this.owner = owner;
         this.fileTypeList1S = "";
         this.s = seqPanel;
         this.parms = (ImageFileSaveParms)super.parms;
         this.startbuf = seqPanel.parms.playseqstart;
         this.endbuf = seqPanel.parms.playseqend;
         // Format parameters that were last used with a different image object are reset, and the
         // new object's id is recorded.
         if (this.parms.idImageObj != obj.getId()) {
            this.parms.resetFormatParms();
            this.parms.idImageObj = obj.getId();
         }

         MoiFrases frases = new MoiFrases(this.getClass());
         Jpxyzwindow imdim3 = this.imageobj.getImdim3();
         // The two choices store 116 for TIFF and 118 for AVI, the values that run1 and
         // setTypeFromSuffix compare against.
         this.dox_savetype = new MuiDoxInput(this, new RefIntVar(this.parms.savefmt), -1, true, 0);
         this.dox_savetype.add(frases, "TIFF", "One TIFF w. Sequence", 116, true);
         this.dox_savetype.add(frases, "AVI", "One AVI w. Sequence", 118, true);
         this.dox_savetype.fixVar();
         this.fileTypeList1S = ".tif,.avi,#.#";
         // Both buffer inputs accept 0 to sez - 1 and display the value shifted by
         // XXAP.guiImageZIndex().
         this.ni_startbuf = new MuiNumInput(
            this,
            frases,
            "Starting with Buffer",
            null,
            new RefIntVar(this.startbuf),
            new MoiConstraintLong(0L, imdim3.sez - 1),
            new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
            new MoiIncDecLong(1L),
            MuiStyle1.intWidth,
            4259872
         );
         this.ni_endbuf = new MuiNumInput(
            this,
            frases,
            "Ending with Buffer",
            null,
            new RefIntVar(this.endbuf),
            new MoiConstraintLong(0L, imdim3.sez - 1),
            new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
            new MoiIncDecLong(1L),
            MuiStyle1.intWidth,
            4259872
         );
         this.ni_startbuf.setTip(frases, "Select first buffer of sequence to be saved.");
         this.ni_endbuf.setTip(frases, "Select last buffer of sequence to be saved.");
         // When a link toggle is on, its buffer and the viewer's current buffer follow each other;
         // muiAction1 turns the other toggle off, so no more than one stays linked.
         this.on_startshow = new MuiOnInput(
            this, new RefIntVar(this.parms.showSeqBufferStart), -1, 1, frases, "As Viewer", "Viewer <=> Start Buffer", true, true, 32
         );
         this.on_endshow = new MuiOnInput(
            this, new RefIntVar(this.parms.showSeqBufferEnd), -1, 1, frases, "As Viewer", "Viewer <=> End Buffer", true, true, 32
         );
         this.on_startshow.setTip(frases, "Show this selection as the image viewer's displayed buffer, and set this selection as per the image viewer's displayed buffer.");
         this.on_endshow.setTip(frases, "Show this selection as the image viewer's displayed buffer, and set this selection as per the image viewer's displayed buffer.");
         this.fi_pathname = new MuiFileInput(
            this,
            this,
            new RefStringVar(""),
            frases,
            "File Name",
            null,
            frases,
            "Image File Sequence Save",
            true,
            MuiStyle1.strWidth,
            0,
            1,
            0,
            this.getMuiFileType(),
            MuiSystem.theDefaultDirectory
         );
         // The thumbnails are one tenth of the image size, but at least 1 pixel: 1280x1024 gives
         // 128x102.
         this.cnv_start = new PIXCIDXXBaslerA504k2Adjust2.FileSaveDialog.ImageCanvas(
            this, this, Math.max(1, imdim3.sex / 10), Math.max(1, imdim3.sey / 10), this.startbuf
         );
         this.cnv_end = new PIXCIDXXBaslerA504k2Adjust2.FileSaveDialog.ImageCanvas(
            this, this, Math.max(1, imdim3.sex / 10), Math.max(1, imdim3.sey / 10), this.endbuf
         );
         this.btn_std = new MuiStdBtn(this, 10);
         MuiPanel aoiPanel = new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(aoiPanel, 0, -1, 1, 2, GridBagConstraints.EAST, this.ni_startbuf);
         AwtX.gridBagAdd(aoiPanel, 1, -1, 1, 1, GridBagConstraints.EAST, new Label(""));
         AwtX.gridBagAdd(aoiPanel, 2, -1, 1, 2, GridBagConstraints.EAST, this.on_startshow);
         AwtX.gridBagAdd(aoiPanel, 0, -1, 3, 3, GridBagConstraints.WEST, this.cnv_start, MuiStyle.getScaledVerticalInsets());
         AwtX.gridBagAdd(aoiPanel, 3, -1, 1, 1, GridBagConstraints.EAST, new Label(""));
         AwtX.gridBagAdd(aoiPanel, 4, -1, 1, 2, GridBagConstraints.EAST, this.ni_endbuf);
         AwtX.gridBagAdd(aoiPanel, 5, -1, 1, 1, GridBagConstraints.EAST, new Label(""));
         AwtX.gridBagAdd(aoiPanel, 6, -1, 1, 2, GridBagConstraints.EAST, this.on_endshow);
         AwtX.gridBagAdd(aoiPanel, 4, -1, 3, 3, GridBagConstraints.WEST, this.cnv_end, MuiStyle.getScaledVerticalInsets());
         this.dox_savetype.setLayout(new GridLayout(1, 0));
         MuiPanel formatPanel = new MuiPanel(new GridBagLayout());
         AwtX.gridBagAdd(formatPanel, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, this.dox_savetype);
         this.swingSetLayout(new BorderLayout());
         this.swingAdd("Center", new MuiBox1(frases, "Format", formatPanel));
         this.swingAdd("North", new MuiBox1(frases, "AOI", aoiPanel));
         // The path field is shown only when entry without browsing is allowed; otherwise run1
         // asks for a file name.
         if (MuiStyle.allowFileBrowselessEntry()) {
            this.swingAdd(
               "South", new MuiBorderPanel(new MuiBox1("", this.fi_pathname), null, null, null, new MuiFlowPanel(this.btn_std, this.abort == null ? null : this.abort.getComponent()))
            );
         } else {
            this.swingAdd(
               "South", new MuiBorderPanel(null, null, null, null, new MuiFlowPanel(this.btn_std, this.abort == null ? null : this.abort.getComponent()))
            );
         }

         // Hooks are set once the canvases exist, then the dialog is packed and shown.
         this.setHooks();
         this.pack();
         this.setDisable();
         this.setVisible(true);
      }

      protected void setHooks() {
         // not ready until the canvases exist
         if (this.cnv_end == null) {
            return;
         }

         super.setHooks();
      }

      public void dispose() {
         // Stores the final parameters on the viewer and in the keeper so that the next save
         // dialog starts from them.
         this.imagevorker.setImageContextParms(this.parms);
         ImageFileSaveParms.setKeeper(this.parms);
         super.dispose();
      }

      String getMuiFileType() {
         // Builds the file-type filter from the suffix list and the current savefmt.
         return super.getMuiFileType(this.fileTypeList1S, this.parms.savefmt);
      }

      private void getMuiInput_2() {
         // Each widget is checked for null because the fields are assigned one by one in the
         // constructor.
         if (this.dox_savetype != null) {
            this.parms.savefmt = this.dox_savetype.getTheVar().get();
         }

         if (this.on_startshow != null) {
            this.parms.showSeqBufferStart = this.on_startshow.getTheVar().get();
         }

         if (this.on_endshow != null) {
            this.parms.showSeqBufferEnd = this.on_endshow.getTheVar().get();
         }

         if (this.ni_startbuf != null) {
            this.startbuf = ((RefInt)this.ni_startbuf.getTheVar()).get();
         }

         if (this.ni_endbuf != null) {
            this.endbuf = ((RefInt)this.ni_endbuf.getTheVar()).get();
         }
      }

      /**
       * Pushes parms and the buffer numbers back into the widgets; muiAction1 and
       * eventFromImageObj call it after changing those values directly.
       */
      private void setMuiInput_2() {
         if (this.dox_savetype != null) {
            this.dox_savetype.setVar(new RefIntVar(this.parms.savefmt));
         }

         if (this.on_startshow != null) {
            this.on_startshow.setVar(new RefIntVar(this.parms.showSeqBufferStart));
         }

         if (this.on_endshow != null) {
            this.on_endshow.setVar(new RefIntVar(this.parms.showSeqBufferEnd));
         }

         if (this.ni_startbuf != null) {
            this.ni_startbuf.setVar(new RefIntVar(this.startbuf));
         }

         if (this.ni_endbuf != null) {
            this.ni_endbuf.setVar(new RefIntVar(this.endbuf));
         }
      }

      private void setDisable() {
      }

      /**
       * The suffix runs from the first occurrence of character 46 to the end of the path. It must
       * appear in fileTypeList1S when lower-cased and map to a nonzero type; otherwise savefmt is
       * left unchanged. Type 84 is stored as 116.
       */
      private void setTypeFromSuffix(String path) {
         // Example: "run.tif" gives ".tif", which is in the list, so savefmt is set from it;
         // "run.2.tif" gives ".2.tif", which is not, so savefmt stays unchanged.
         int dot = path.indexOf(46);
         if (dot < 0) {
            return;
         }

         String suffix = path.substring(dot);
         if (this.fileTypeList1S.indexOf(suffix.toLowerCase()) < 0) {
         } else {
            int type = suffixToType(suffix);
            if (type == 0) {
               return;
            }

            if (type == 84) {
               type = 116;
            }

            MuiGOnInput savetypeInput = this.dox_savetype;
            this.parms.savefmt = type;
            savetypeInput.setVar(new RefIntVar(type));
            // The format action is replayed so that the path field's file filter follows the new
            // type.
            this.muiAction1(this.dox_savetype, null);
         }
      }

      public void muiAction(Object source, Object arg, Object extra) {
         // Reads every input into parms and the buffer fields before dispatching, so muiAction1
         // sees the new values.
         if (source instanceof MuiInput) {
            this.getMuiInput_2();
         }

         this.muiAction1(source, arg);
      }

      public void muiAction1(Object source, Object arg) {
         // A changed start buffer moves the viewer when linked; otherwise it only updates the
         // start thumbnail.
         if (source == this.ni_startbuf) {
            if (this.imageobj == null) {
               return;
            }

            if (this.parms.showSeqBufferStart != 0) {
               this.s.setCurrentBuffer(this.startbuf, 2);
            } else {
               this.cnv_start.setBuffer(this.startbuf);
            }
         } else if (source == this.ni_endbuf) {
            if (this.imageobj == null) {
               return;
            }

            if (this.parms.showSeqBufferEnd != 0) {
               this.s.setCurrentBuffer(this.endbuf, 2);
            } else {
               this.cnv_end.setBuffer(this.endbuf);
            }
         } else if (source == this.on_startshow) {
            if (this.imageobj == null) {
               return;
            }

            if (this.parms.showSeqBufferStart != 0) {
               this.parms.showSeqBufferEnd = 0;
               this.s.setCurrentBuffer(this.startbuf, 2);
            }

            this.setMuiInput_2();
         } else if (source == this.on_endshow) {
            if (this.imageobj == null) {
               return;
            }

            if (this.parms.showSeqBufferEnd != 0) {
               this.parms.showSeqBufferStart = 0;
               this.s.setCurrentBuffer(this.endbuf, 2);
            }

            this.setMuiInput_2();
         } else if (source.equals(this.fi_pathname)) {
            this.setTypeFromSuffix(this.fi_pathname.getTheVar().get());
         } else if (source.equals(this.dox_savetype)) {
            this.setDisable();
            this.fi_pathname.setFileTypes(this.getMuiFileType());
         } else {
            super.muiAction(source, arg, null);
         }
      }

      /**
       * The same style, customization and lite-mode checks as the load dialog apply, but without
       * the mode test.
       */
      void run1() {
         if (XXAP.isCViewStyle()
            || XXAP.isICASStyle()
            || XXAP.isWatchGuardStyle()
            || XXAP.okCustomized("camera@customer.example")
            || !XxapIpr.isLiteMode(true, 1)) {
            Jpximage3 image3 = null;
            Jpximage frameImage = null;
            Jpximfileinfo fileInfo = new Jpximfileinfo();
            String path = null;
            Jpximagedata imageData = this.imageobj.getImageData();
            ImageObj displayObj = null;
            Jpximage displayImage = null;

            try {
               try {
                  image3 = this.imageobj.getRawPximage3(0);
                  // The z range comes from the two inputs, swapped when reversed, and sez is made
                  // exclusive: start 7 and end 3 become nwz 3 and sez 8, so zdim is 5.
                  image3.wind.nwz = ((RefInt)this.ni_startbuf.getTheVar()).get();
                  image3.wind.sez = ((RefInt)this.ni_endbuf.getTheVar()).get();
                  if (image3.wind.nwz > image3.wind.sez) {
                     int first = image3.wind.nwz;
                     image3.wind.nwz = image3.wind.sez;
                     image3.wind.sez = first;
                  }

                  image3.wind.sez++;
                  image3.xwind(image3.wind, 115);
                  path = this.fi_pathname.getTheVar().get();
                  // An empty path opens a file chooser; if that also returns empty, an error is
                  // posted and the method returns, and the finally block still releases the
                  // images.
                  if (path.length() == 0) {
                     path = MuiFileDialog.askFileName(this.getFrame(), this.fi_pathname.getBrowseTitle(), MuiSystem.theDefaultDirectory, 1, this.getMuiFileType());
                     this.fi_pathname.setVar(new RefStringVar(path));
                  }

                  if (path.length() == 0) {
                     ErrLog.postNoFileName(this);
                     return;
                  }

                  // with painters active, save the displayed (painted) images rather than the raw buffers
                  int painters = this.imagevorker.nPainters();
                  // With painters present, each frame is taken from the viewer's displayed image
                  // through a single-frame memory object of the buffer size, rather than from the
                  // raw buffer.
                  if (painters > 0) {
                     displayObj = new MemImageObj("", "", 0, new Jpxyz(image3.imdim.sex, image3.imdim.sey, 1), imageData.i_bitsused, 67, 3, this.imagevorker.getDefaultAspectRatio());
                     displayImage = displayObj.getRawPximage(0, 0);
                  }

                  frameImage = new Jpximage();
                  // The handles are one-element arrays that the init calls fill in; the finally
                  // block closes each file only when its handle is nonzero, including after a
                  // write error.
                  long[] tiffHandle = new long[]{0L};
                  long[] aviHandle = new long[]{0L};
                  SimpleDateFormatX dateFormat = new SimpleDateFormatX("yyyy:MM:dd HH:mm:ss.SSS", ".UUU", Locale.US);

                  try {
                     if (this.parms.savefmt == 116) {
                        fileInfo.tiff_software = "Vendor(R) " + XXAP.getSoftNTV();
                        Jpxipl.pxio8_tifwriteseqinit(null, tiffHandle, path, null, null, 0, 0, null, 0);
                     } else if (this.parms.savefmt == 118) {
                        // The AVI header gets its frame count and seconds from the sequence
                        // panel's capture rate, and frameImage is defined from buffer 0 of the
                        // window so the stream takes its format from it.
                        fileInfo.bmp_framecnt = (int)this.s.imagescaptrate1 * 10;
                        fileInfo.bmp_framesecs = 10;
                        fileInfo.bmp_biXPelsPerMeter = 1000;
                        fileInfo.bmp_biYPelsPerMeter = 1000;
                        frameImage.pximage_def2from3(image3, 0, 2, 0, 0);
                        Jpxipl.pxio8_aviwriteseqinit(null, aviHandle, path, frameImage, null, imageData.i_bitsused, fileInfo, image3.wind.zdim());
                     }

                     // Frame i of the loop is buffer i + nwz.
                     for (int i = 0; i < image3.wind.zdim(); i++) {
                        if (this.abort != null) {
                           this.abort.abortfunc(i + 1, -image3.wind.zdim());
                        }

                        Jpximage output;
                        if (painters > 0) {
                           // The viewer is moved to each buffer before its displayed image is
                           // copied; for pixies 1, the copy is then colour-converted into
                           // frameImage, which becomes the output.
                           this.owner.pan_seq.setCurrentBuffer(i + image3.wind.nwz, 1);
                           this.owner.pan_seq.ni_playbuffer.setVar(new RefIntVar(i + image3.wind.nwz));
                           output = displayImage;
                           this.imagevorker.copyDisplayedImage(displayImage, i + image3.wind.nwz, false, true, null);
                           if (image3.d.pixies == 1) {
                              output = frameImage;
                              frameImage.pximage_colorconverter(displayImage, 1, 0);
                           }
                        } else {
                           // Without painters, frameImage is redefined as a view of frame i of the
                           // window.
                           output = frameImage;
                           frameImage.pximage_def2from3(image3, 0, 2, i, 0);
                        }

                        if (this.parms.savefmt == 116) {
                           // A time stamp whose first word is 0 writes no date-time; any other is
                           // formatted with the same pattern that FileLoadDialog parses, so a
                           // reloaded TIFF can yield its period again.
                           long[] timeStamp = this.s.getTimeStamp(i + image3.wind.nwz, this.s.xcio.getUnitID());
                           if (timeStamp[0] != 0L) {
                              fileInfo.tiff_datetime = dateFormat.format(timeStamp[0], timeStamp[1]);
                           } else {
                              fileInfo.tiff_datetime = null;
                           }

                           Jpxipl.pxio8_tifwriteseqadd(this.abort, tiffHandle, path, output, null, imageData.i_bitsused, 0, fileInfo);
                        } else if (this.parms.savefmt == 118) {
                           Jpxipl.pxio8_aviwriteseqadd(this.abort, aviHandle, path, output, null, imageData.i_bitsused, fileInfo);
                        }
                     }
                  } finally {
                     if (tiffHandle[0] != 0L) {
                        Jpxipl.pxio8_tifwriteseqdone(null, tiffHandle, path);
                     }

                     if (aviHandle[0] != 0L) {
                        Jpxipl.pxio8_aviwriteseqdone(null, aviHandle, path);
                     }
                  }
               } catch (JpxerrnoException e) {
                  // Errors are posted with the path when it is known; the finally block still
                  // releases all images.
                  if (path == null) {
                     ErrLog.post((Component)this, (Exception)e);
                  } else {
                     ErrLog.postFile((Component)this, e, path);
                  }

                  return;
               }
            } finally {
               if (image3 != null) {
                  image3.destruct();
               }

               if (frameImage != null) {
                  frameImage.destruct();
               }

               if (displayObj != null) {
                  displayObj.destruct();
               }

               if (displayImage != null) {
                  displayImage.destruct();
               }
            }
         }
      }

      public void eventFromImageObj(ImageObj obj, ImageObjEvent event, int sync) {
         // An event with bit 1 set copies the viewer's current buffer into whichever end is
         // linked, repaints its thumbnail and refreshes the inputs.
         if ((event.flags & 1) != 0) {
            if (this.parms.showSeqBufferStart != 0) {
               this.startbuf = this.imagevorker.getCurrentBuffer();
               this.cnv_start.setBuffer(this.startbuf);
               this.setMuiInput_2();
            }

            if (this.parms.showSeqBufferEnd != 0) {
               this.endbuf = this.imagevorker.getCurrentBuffer();
               this.cnv_end.setBuffer(this.endbuf);
               this.setMuiInput_2();
            }
         } else if ((event.flags & 6) != 0) {
            if (this.cnv_start.getBuffer() >= event.sbuf && this.cnv_start.getBuffer() <= event.ebuf) {
               if (sync == 1) {
                  this.cnv_start.syncPaint(null, event.ip);
               } else {
                  this.cnv_start.repaint();
               }
            }

            if (this.cnv_end.getBuffer() >= event.sbuf && this.cnv_end.getBuffer() <= event.ebuf) {
               if (sync == 1) {
                  this.cnv_end.syncPaint(null, event.ip);
               } else {
                  this.cnv_end.repaint();
               }
            }

            return;
         }

         super.eventFromImageObj(obj, event, sync);
      }

      public void eventFromImageViewer(ImageObj obj, ImageVorker vorker, ImageObjEvent event, int sync) {
         super.eventFromImageViewer(obj, vorker, event, sync);
      }

      /**
       * A thumbnail canvas that draws one buffer of the dialog's image object, scaled to the
       * canvas size.
       */
      static class ImageCanvas extends MuiCanvas {
         PIXCIDXXBaslerA504k2Adjust2.FileSaveDialog dialog;
         int buffer;
         /**
          * Both owner and dialog are given the same save dialog by its constructor; owner supplies
          * the image object and dialog supplies the window handle.
          */
         private final PIXCIDXXBaslerA504k2Adjust2.FileSaveDialog owner;

         public ImageCanvas(PIXCIDXXBaslerA504k2Adjust2.FileSaveDialog owner, PIXCIDXXBaslerA504k2Adjust2.FileSaveDialog dialog, int width, int height, int buffer) {
            super(width, height);
            this.owner = owner;
            this.dialog = dialog;
            this.buffer = buffer;
         }

         void setBuffer(int buffer) {
            this.buffer = buffer;
            this.repaint();
         }

         int getBuffer() {
            return this.buffer;
         }

         /**
          * Calls paint directly, skipping the background clear that Canvas.update does before
          * repainting.
          */
         public void update(Graphics graphics) {
            if (!MuiAWT.isDisplayFrozen()) {
               this.paint(graphics);
            }
         }

         public void paint(Graphics graphics) {
            if (!MuiAWT.isDisplayFrozen()) {
               this.syncPaint(graphics, null);
            }
         }

         /**
          * When no image is passed, the canvas's own buffer is fetched and destructed afterwards;
          * a canvas with no area, or a shutdown in progress, draws nothing.
          */
         public void syncPaint(Graphics graphics, Jpximage image) {
            if (!MuiAWT.isDisplayFrozen()) {
               WinHDC hdc = null;
               Jpximage ownImage = null;
               Graphics ownGraphics = null;

               try {
                  Dimension size = this.getSize();
                  if (size.width <= 0 || size.height <= 0) {
                     return;
                  }

                  if (XXAP.isShutDown()) {
                     return;
                  }

                  if (image == null) {
                     ownImage = ((ImageFileDialog)this.owner).imageobj.getRawPximage(0, this.buffer);
                     image = ownImage;
                  }

                  // draw through AWT, or directly via GDI on Windows
                  if (XXAP.getAPIVector()[0] == 97 || !WinPeer.isWindows()) {
                     // Graphics that this method obtains itself are disposed in the finally block;
                     // graphics passed in by the caller are not.
                     if (graphics == null) {
                        ownGraphics = this.getGraphics();
                        graphics = ownGraphics;
                     }

                     if (graphics != null) {
                        // The AWT path scales the image to the canvas's full size.
                        graphics.drawImage(this.createImage(JpximageAwtGlue.createMemoryImageSource(image)), 0, 0, size.width, size.height, null);
                     }
                  } else if (!WinPeer.IsIconic(this.dialog.gethWnd())) {
                     if (WinPeer.IsVisible(this.dialog.gethWnd())) {
                        hdc = new WinHDC(this.dialog.gethWnd(), 2, true);
                        Point location = AwtX.getLocationOnWindow(this.dialog.gethWnd(), this);
                        Jpxipl.pxio8_GDIDisplay(null, image, null, 0, 110, 0, 0, hdc.getHDC(), new Jpxywindow(location.x, location.y, size.width + location.x, size.height + location.y), null, null);
                     }
                  }
               } catch (JpxerrnoException e) {
                  ErrLog.post((Component)this, (Exception)e);
               } catch (WinPeerException e) {
                  ErrLog.post((Component)this, (Exception)e);
               } catch (IllegalComponentStateException e) {
               } finally {
                  // The device context, any fetched image and any obtained graphics are released,
                  // whether the drawing succeeded or failed.
                  if (hdc != null) {
                     hdc.free();
                  }

                  if (ownImage != null) {
                     ownImage.destruct();
                  }

                  if (ownGraphics != null) {
                     ownGraphics.dispose();
                  }
               }
            }
         }
      }
   }

   /**
    * A sequence panel whose own layout is discarded; the outer panel places its widgets instead.
    * It adds Record, play icons and overlay toggles, and maps opmode values to capture and trigger
    * settings.
    */
   static class SequenceBufferPanel extends PIXCISequenceBufferPanel {
      /**
       * adjust and owner receive the same outer panel; adjust is used for camera and enable calls,
       * owner for opmode and shared buttons.
       */
      PIXCIDXXBaslerA504k2Adjust2 adjust;
      MuiAltButton btn_record;
      MuiIconN icon_play;
      MuiIconN icon_yalp;
      MuiIconN icon_stop;
      MuiIconN icon_fplay;
      MuiIconN icon_fyalp;
      MuiOnBtnInput bon_overlaydate;
      private final PIXCIDXXBaslerA504k2Adjust2 owner;

      public SequenceBufferPanel(
         PIXCIDXXBaslerA504k2Adjust2 owner, PIXCIDXXBaslerA504k2Adjust2 adjust, Kpxlib kpxlib, VideoImageObj obj, ImageVorkerVideo video, PIXCISeqBufferParms parms
      ) {
         super(kpxlib, obj, video, parms);
         this.owner = owner;
         this.adjust = adjust;
         MoiFrases frases = new MoiFrases(this.getClass());
         if (XXAP.isWatchGuardStyle()) {
            this.btn_record = new MuiAltButton(
               this,
               frases,
               "Record",
               "Record",
               0,
               1,
               MuiStyle.btnFont(),
               owner.btnBoldFont,
               Color.black,
               Color.white,
               Color.red.darker(),
               Color.red.darker(),
               "Record/Record",
               0,
               64
            );
         } else {
            this.btn_record = new MuiAltButton(
               this, frases, "Record", "Record", 0, 1, null, null, null, null, Color.red.darker(), Color.red.brighter(), "Record/Record", 0, 64
            );
         }

         // The buffer, start and end inputs accept 0 to sez - 1 of the play image and are
         // displayed with the GUI z offset.
         Jpxyzwindow imdim3 = this.playio.getImdim3();
         this.ni_playbuffer = new MuiNumInput(
            this,
            frases,
            "Buffer",
            null,
            new RefIntVar(this.playbuffer),
            new MoiConstraintLong(0L, imdim3.sez - 1, imdim3.sez),
            new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
            new MoiIncDecLong(1L),
            MuiStyle1.intWidth * 2 / 3,
            273743872
         );
         this.ni_playseqstart = new MuiNumInput(
            this,
            frases,
            "Start Display",
            null,
            new RefIntVar(this.parms.playseqstart),
            new MoiConstraintLong(0L, imdim3.sez - 1, imdim3.sez),
            new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
            new MoiIncDecLong(1L),
            MuiStyle1.intWidth * 2 / 3,
            273743872
         );
         this.ni_playseqend = new MuiNumInput(
            this,
            frases,
            "End Display",
            null,
            new RefIntVar(this.parms.playseqend),
            new MoiConstraintLong(0L, imdim3.sez - 1, imdim3.sez),
            new MoiStrLongOffset(XXAP.guiImageZIndex(), 10),
            new MoiIncDecLong(1L),
            MuiStyle1.intWidth * 2 / 3,
            273743872
         );
         // The pretrigger and delay inputs are replaced with 0 to 100 percent inputs that the
         // outer panel puts on its trigger pages.
         this.pik_trigger1.ni_pretrigimages = new MuiNumInput(
            this.pik_trigger1,
            frases,
            "Pretrigger",
            "Pretrigged by Percent of Saved Images",
            new RefIntVar(this.pik_trigger1.parms.pretrigimages),
            new MoiConstraintLong(0L, 100L),
            new MoiStrLong(10),
            new MoiIncDecLong(1L),
            MuiStyle1.intWidth,
            4259840
         );
         this.pik_trigger1.ni_pretrigimages.setUnits(frases, "%");
         this.pik_trigger0.ni_delayimages = new MuiNumInput(
            this.pik_trigger0,
            frases,
            "Delayed Trigger",
            "Delayed by Percent of Saved Images",
            new RefIntVar(this.pik_trigger0.parms.delayimages),
            new MoiConstraintLong(0L, 100L),
            new MoiStrLong(10),
            new MoiIncDecLong(1L),
            MuiStyle1.intWidth,
            4259840
         );
         this.pik_trigger0.ni_delayimages.setUnits(frases, "%");
         // on_overlaydate and bon_overlaydate both edit overlaydate; muiAction1 maps the button
         // version onto the plain one, so the base class sees only one source.
         this.on_overlaydate = new MuiOnInput(
            this, new RefIntVar(this.parms.overlaydate), -1, 1, frases, "Overlay Capture Time Stamp", true, true, 48
         );
         this.bon_overlaydate = new MuiOnBtnInput(
            this, new RefIntVar(this.parms.overlaydate), -1, 1, frases, "Overlay Capture Time Stamp", true, true, 48
         );
         this.icon_play = this.makeIcon("icon.dvr.play0", "icon.dvr.play1", "Play", "Play", 0, 0);
         this.icon_stop = this.makeIcon("icon.dvr.stop0", "icon.dvr.stop1", "Stop Play or Record", "Stop Play or Record", 0, 0);
         this.icon_yalp = this.makeIcon("icon.dvr.yalp0", "icon.dvr.yalp1", "Play Reverse", "Play Reverse", 0, 0);
         this.icon_fplay = this.makeIcon("icon.dvr.fplay0", "icon.dvr.fplay1", "Faster Play", "Faster Play", 0, 0);
         this.icon_fyalp = this.makeIcon("icon.dvr.fyalp0", "icon.dvr.fyalp1", "Faster Play Reverse", "Faster Play Reverse", 0, 0);
         // A synthetic event with bit 64 set fills in the overlay text styles for the current
         // image size.
         this.eventFromImageObj(this.xcio, new ImageObjEvent(64, 0, 0, 0, 0), 0);
         // The base layout is cleared, since the outer panel adds these widgets into its own
         // boxes.
         this.swingRemoveAll();
         this.swingSetLayout(new GridBagLayout());
      }

      /**
       * If an icon fails to load, its producer is left null and the icon is still built.
       */
      private MuiIconN makeIcon(String iconProp0, String iconProp1, String label0, String label1, int state0, int state1) {
         ImageProducer[] producers = new ImageProducer[]{null, null};
         String[] labels = new String[]{label0, label1};
         Object[] states = new Object[]{new Integer(state0), new Integer(state1)};

         try {
            producers[0] = MuiIconN.MuiIconLoad(XXAP.propToHomePath(iconProp0), 32, 16);
            producers[1] = MuiIconN.MuiIconLoad(XXAP.propToHomePath(iconProp1), 32, 16);
         } catch (JpxerrnoException e) {
         }

         return new MuiIconN(this, states, producers, 32, 16, labels, 0, true, null);
      }

      void setDisable(boolean disabled) {
         // Record is enabled only when seqstate is 0 or 114, and shows its second state only at
         // 114.
         if (this.btn_record != null) {
            this.btn_record.setEnabled(this.seqstate == 0 || this.seqstate == 114);
         }

         if (this.btn_record != null) {
            this.btn_record.setState(this.seqstate == 114 ? 1 : 0);
         }

         if (this.icon_play != null) {
            // The four play icons are active only while seqstate is 0 or 112.
            this.icon_play.setActive(this.seqstate == 0 || this.seqstate == 112, 0);
         }

         if (this.icon_yalp != null) {
            this.icon_yalp.setActive(this.seqstate == 0 || this.seqstate == 112, 0);
         }

         if (this.icon_fplay != null) {
            this.icon_fplay.setActive(this.seqstate == 0 || this.seqstate == 112, 0);
         }

         if (this.icon_fyalp != null) {
            this.icon_fyalp.setActive(this.seqstate == 0 || this.seqstate == 112, 0);
         }

         // Advanced, Load, Live and Preview require seqstate 0. Save also needs at least one saved
         // image, unless XXAP.okObscureRD() is true. At seqstate 114 the opmode list is inactive,
         // with mode 3.
         if (this.adjust != null) {
            if (this.adjust.btn_advanced != null) {
               this.adjust.btn_advanced.setActive(this.seqstate == 0, 0);
            }

            if (this.adjust.btn_save != null) {
               this.adjust.btn_save.setEnabled(this.seqstate == 0 && (this.imagessaved > 0 || XXAP.okObscureRD()));
            }

            if (this.adjust.btn_load != null) {
               this.adjust.btn_load.setEnabled(this.seqstate == 0);
            }

            if (this.adjust.btn_live != null) {
               this.adjust.btn_live.setEnabled(this.seqstate == 0);
            }

            if (this.adjust.btn_preview != null) {
               this.adjust.btn_preview.setEnabled(this.seqstate == 0);
            }

            if (this.adjust.lst_opmode != null) {
               this.adjust.lst_opmode.setActive(this.seqstate != 114, this.seqstate != 114 ? 0 : 3);
            }
         }

         if (this.bon_overlaydate != null) {
            this.bon_overlaydate.setActive(true, 0);
         }

         super.setMuiDisable(disabled);
      }

      protected void startPlay() {
         // Each start or stop of play or capture refreshes the outer panel's enabled controls from
         // its camera state.
         super.startPlay();
         this.adjust.setMuiDisable(this.adjust.camstate);
      }

      protected void stopPlay() {
         super.stopPlay();
         this.adjust.setMuiDisable(this.adjust.camstate);
         // Stopping play returns all four play icons to state 0.
         this.icon_fplay.setState(0);
         this.icon_play.setState(0);
         this.icon_fyalp.setState(0);
         this.icon_yalp.setState(0);
      }

      protected void startCapture(int captureMode) {
         super.startCapture(captureMode);
         this.adjust.setMuiDisable(this.adjust.camstate);
      }

      protected void stopCapture() {
         super.stopCapture();
         // After an opmode 105 capture, expMode returns to the value that the outer constructor
         // set, and the camera control is told about it.
         if (this.owner.opmode == 105) {
            ((BaslerA504State)this.adjust.camstate).expMode = IntX.CC(112, 102);
            this.adjust.pan_camctrl.muiAction1(this.owner.lst_expmode, null);
         }

         this.adjust.setMuiDisable(this.adjust.camstate);
      }

      /**
       * Maps opmode to capture settings: 116 gives capture operation 66 and trigger picker 1 in
       * mode 99 with delay mode 112, or 37 in the alternate style; 84 gives operation 17 and
       * picker 0 in mode 99 with delay mode 37; 70 gives operation 2; any other value gives
       * operation 1 with both pickers in mode 0.
       */
      void setTrigger(int trigger) {
         if (trigger == 116) {
            // Each setVar is followed by the matching action, so the panel reads the new value
            // from its widget.
            this.dox_captop.setVar(new RefIntVar(66));
            super.muiAction(this.dox_captop, null);
            this.pik_trigger1.dox_mode.setVar(new RefIntVar(99));
            this.pik_trigger1.muiAction(this.pik_trigger1.dox_mode, null);
            if (!XXAP.isWatchGuardStyle()) {
               this.pik_trigger1.dox_delaymode.setVar(new RefIntVar(112));
            } else {
               this.pik_trigger1.dox_delaymode.setVar(new RefIntVar(37));
            }

            this.pik_trigger1.muiAction(this.pik_trigger1.dox_delaymode, null);
         } else if (trigger == 84) {
            this.dox_captop.setVar(new RefIntVar(17));
            super.muiAction(this.dox_captop, null);
            this.pik_trigger0.dox_mode.setVar(new RefIntVar(99));
            this.pik_trigger0.muiAction(this.pik_trigger0.dox_mode, null);
            this.pik_trigger0.dox_delaymode.setVar(new RefIntVar(37));
            this.pik_trigger0.muiAction(this.pik_trigger0.dox_delaymode, null);
         } else if (trigger == 70) {
            this.dox_captop.setVar(new RefIntVar(2));
            super.muiAction(this.dox_captop, null);
         } else {
            this.dox_captop.setVar(new RefIntVar(1));
            super.muiAction(this.dox_captop, null);
            this.pik_trigger0.dox_mode.setVar(new RefIntVar(0));
            this.pik_trigger1.dox_mode.setVar(new RefIntVar(0));
            this.pik_trigger0.muiAction(this.pik_trigger0.dox_mode, null);
            this.pik_trigger1.muiAction(this.pik_trigger1.dox_mode, null);
         }
      }

      protected void getMuiInput(Object source) {
         // The overlay button's value is read after the base inputs, so it decides overlaydate.
         super.getMuiInput(source);
         if (this.bon_overlaydate != null) {
            this.parms.overlaydate = this.bon_overlaydate.getTheVar().get();
         }
      }

      public void muiAction(Object source, Object arg, Object extra) {
         if (source instanceof MuiInput) {
            this.getMuiInput(source);
         }

         this.muiAction1(source, arg);
      }

      public void muiAction1(Object source, Object arg) {
         if (source == this.bon_overlaydate) {
            source = this.on_overlaydate;
         }

         // Changing the start or end input moves the viewer to that buffer.
         if (source == this.ni_playseqstart) {
            this.setCurrentBuffer(this.parms.playseqstart, 2);
         }

         if (source == this.ni_playseqend) {
            this.setCurrentBuffer(this.parms.playseqend, 2);
         }

         // When the outer panel's AOI buttons reach this handler, live video is stopped if a video
         // control exists.
         if (source == this.owner.btn_aoiall || source == this.owner.btn_aoisub) {
            ImageVorkerVideoControl videoControl = this.owner.imagevorker.getVideoControl();
            if (videoControl != null) {
               videoControl.goUnLive(false);
            }
         }

         if (source == this.btn_record) {
            // Record does nothing unless the panel is idle (seqstate 0).
            if (this.seqstate != 0) {
               return;
            }

            // Opmode 105 restarts at buffer 0 and pushes expMode, adjstate.trigmode and trigger to the
            // camera before the base record starts. stopCapture restores expMode.
            if (this.owner.opmode == 105) {
               this.setCurrentBuffer(0, 1);
               this.ni_playbuffer.setVar(new RefIntVar(this.playbuffer = 0));
               ((BaslerA504State)this.adjust.camstate).expMode = IntX.CC(112, 120);
               this.adjust.pan_camctrl.muiAction1(this.owner.lst_expmode, null);
               this.owner.adjstate.trigmode = 115;
               this.adjust.muiAction1(this.owner.dox_mode, null);
               this.owner.adjstate.triginput = 45;
               this.adjust.muiAction1(this.owner.lst_triggerinput, null);
            }

            // Passes the base class's own record button, so the base recording logic runs.
            super.muiAction1(super.btn_record, arg);
         } else if (source == this.icon_fplay) {
            // Fast play sets forward direction; when idle it starts play with skip 1, and while
            // playing it doubles the skip, so repeated clicks give 1, 2, 4, and a skip of 0
            // becomes 1.
            this.parms.playseqreverse = 0;
            super.muiAction1(this.on_playseqreverse, null);
            if (this.seqstate == 0) {
               this.parms.playskip = 1;
               super.muiAction1(this.btn_std, new Integer(33554432));
            } else {
               this.parms.playskip = Math.max(1, this.parms.playskip * 2);
            }

            this.icon_fplay.setState(1);
            this.icon_play.setState(1);
            this.icon_fyalp.setState(0);
            this.icon_yalp.setState(0);
         } else if (source == this.icon_fyalp) {
            this.parms.playseqreverse = 1;
            super.muiAction1(this.on_playseqreverse, null);
            if (this.seqstate == 0) {
               this.parms.playskip = 1;
               super.muiAction1(this.btn_std, new Integer(33554432));
            } else {
               this.parms.playskip = Math.max(1, this.parms.playskip * 2);
            }

            this.icon_fyalp.setState(1);
            this.icon_yalp.setState(1);
            this.icon_fplay.setState(0);
            this.icon_play.setState(0);
         } else if (source == this.icon_play) {
            this.parms.playseqreverse = 0;
            super.muiAction1(this.on_playseqreverse, null);
            this.parms.playskip = 0;
            if (this.seqstate == 0) {
               super.muiAction1(this.btn_std, new Integer(33554432));
            }

            this.icon_fplay.setState(0);
            this.icon_play.setState(1);
            this.icon_fyalp.setState(0);
            this.icon_yalp.setState(0);
         } else if (source == this.icon_yalp) {
            this.parms.playseqreverse = 1;
            super.muiAction1(this.on_playseqreverse, null);
            this.parms.playskip = 0;
            if (this.seqstate == 0) {
               super.muiAction1(this.btn_std, new Integer(33554432));
            }

            this.icon_fyalp.setState(0);
            this.icon_yalp.setState(1);
            this.icon_fplay.setState(0);
            this.icon_play.setState(0);
         } else if (source == this.icon_stop) {
            // Stopping an opmode 105 capture at seqstate 114 first aborts live capture on the
            // board, ignoring any error, and then passes the base stop.
            if (this.owner.opmode == 105 && this.seqstate == 114) {
               try {
                  this.pxlib.setAbortLive(this.xcio.getVideoControlMap(), 0, 31232 + this.xcio.getDefineState(), null);
               } catch (JpxerrnoException e) {
               }
            }

            super.muiAction1(super.btn_std, new Integer(32));
            this.icon_fyalp.setState(0);
            this.icon_yalp.setState(0);
            this.icon_fplay.setState(0);
            this.icon_play.setState(0);
         } else {
            super.muiAction1(source, arg);
         }
      }

      public void eventFromImageObj(ImageObj obj, ImageObjEvent event, int sync) {
         // On a bit 64 event, every text style becomes 8x8 white on black with lead 1. With those
         // sizes the origin x is 2 × (8 + 2 × 1) = 20, and y is max(0, sey - 16), which gives 1008
         // for an image 1024 high.
         if ((event.flags & 64) != 0) {
            Jpxywindow imdim = obj.getImdim();
            MuiStyle1.dateFormat.format(new Date(1999, 11, 31, 23, 59, 59));

            for (int i = 0; i < this.parms.textstyle.length; i++) {
               this.parms.textstyle[i].width = 8;
               this.parms.textstyle[i].height = 8;
               this.parms.textstyle[i].hlead = 1;
               this.parms.textstyle[i].vlead = 1;
               this.parms.textstyle[i].angle = 0.0;
               this.parms.textstyle[i].sizetodisplay = true;
               this.parms.textstyle[i].useback = true;
               this.parms.textstyle[i].backcolor = Color.black;
               this.parms.textstyle[i].color = Color.white;
               this.parms.textstyle[i]
                  .setOrigin(
                     2 * (this.parms.textstyle[i].width + 2 * this.parms.textstyle[i].hlead),
                     Math.max(0, imdim.sey - 2 * this.parms.textstyle[i].height)
                  );
               if (this.pan_text[i] != null) {
                  this.pan_text[i].syncToGraphicObj(4);
               }
            }
         }

         super.eventFromImageObj(obj, event, sync);
      }
   }
}
