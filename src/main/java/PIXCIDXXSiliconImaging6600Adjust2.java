/*
 * Builds and runs a camera capture-adjust dialog for the SI-6600 in monochrome and RGB forms,
 * keeping a camera state, an adjust state and serial, white-balance and AGC parameters in sync
 * with the frame grabber's video format. The constructor takes per-unit state from arrays in
 * PIXCIDXXSI6600Parms.keeper, indexed by getUnitID(), and works on clones of it; dispose writes
 * the edited copies back. The four translation methods (format to camera, camera to format,
 * widgets to camera and format, AOI to camera and format) each finish by calling
 * uploadCameraToFormat. That call copies the control panel's camera command bytes into the
 * format's camera-control buffer, and downloadFormatToCamera does the reverse. The nested AGCPanel
 * steps the shared camera state's gain and exposure toward a brightness target.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Camera adjustment for SI-6600 monochrome and RGB cameras.
 */
class PIXCIDXXSiliconImaging6600Adjust2
   extends XCAPCaptureAdjustPanel
   implements MuiInputee
{
   /**
    * Selects the camera model: 1 is monochrome and 67 is RGB. Its value goes into
    * adjstate.cameraAndPixelFormat and decides which color widgets and cards are enabled.
    */
   MuiListInput lst_cameramodel;
   /**
    * Selects 8 or 12 bits per pixel. The value is mirrored into adjstate.bits and used as the
    * pixbits of the video format.
    */
   MuiListInput lst_bits;
   /**
    * Selects 16-bit unpacked or 12-bit packed storage. It only matters when bits is above 8 and
    * the model passes fpgaCL2E1Series.
    */
   MuiListInput lst_bitpack;

   /**
    * Working adjust state for this dialog. The constructor assigns the same object to the
    * inherited captadjparms, so superclass code and this class read and write one instance.
    */
   PIXCIDXXSI6600State adjstate;
   /**
    * The camera control panel, also stored in the inherited camctrl. It supplies the upload data
    * stream, the serial parameters and the channel status that the AGC and upload code depend on.
    */
   SiliconImaging6600Control pan_camctrl;
   /**
    * Passed to the adjust-state constructor and to cameraName, which knows only 7175 and 7176.
    */
   int submodel;
   /**
    * Board model. It gates the 12-bit packing option through fpgaCL2E1Series and seeds the device
    * info used to load per-camera format defaults.
    */
   int model;

   /**
    * Outer card container holding the Capt, Preset, Color and Norm cards. It stays null until late
    * in the constructor, so setMuiDisable must test it before use.
    */
   MuiCard card;
   /**
    * Inner card container nested in the Capt card, with the Res, Buf and Agc cards.
    */
   MuiCard card0;

   /**
    * Each keeper slot used here is created when it is empty or when an options1 bit asks for a
    * reset. Bit value 1 resets the adjust and camera states, and bit value 4 resets the three
    * serial parameter objects. The dialog then edits clones of those states.
    */
   public PIXCIDXXSiliconImaging6600Adjust2
   (
      MuiFrame pxframe,
      Kpxlib pxlib,
      VideoImageObj imageobj,
      ImageVorkerVideo imagevorker,
      int options1,
      int model,
      int submodel,
      String boardname
   )
   {
      super (pxframe, pxlib, imageobj, imagevorker, true, options1);
      this.submodel = submodel;
      this.model = model;

// Retrieve coordinated capture and adjust configurations.
      if
      (
         (options1 & 1) == 0 &&
         PIXCIDXXSI6600Parms.keeper.adjstate [getUnitID ()] != null
      )
         captadjparms = adjstate =
         (PIXCIDXXSI6600State) PIXCIDXXSI6600Parms
            .keeper.adjstate [getUnitID ()].clone ();
      else
         captadjparms = adjstate = new PIXCIDXXSI6600State (submodel);
      // The camera state is rebuilt under the same bit-1 rule as the adjust state, so the two
      // start fresh together.
      if
      (
         (options1 & 1) != 0 ||
         PIXCIDXXSI6600Parms.keeper.camstate [getUnitID ()] == null
      )
         PIXCIDXXSI6600Parms.keeper.camstate [getUnitID ()] =
            new SiliconImaging6600State ();
      // Bit value 4 replaces all three serial parameter slots at once, so a reset never mixes old
      // and new serial settings.
      if
      (
         (options1 & 4) != 0 ||
         PIXCIDXXSI6600Parms.keeper.rs232parm [getUnitID ()] == null
      )
         PIXCIDXXSI6600Parms.keeper.rs232parm [getUnitID ()] =
            new RS232SerialControlParms ();
      // The constructor flag is whether an image object exists, the same condition later used to
      // pick the frame-grabber serial path.
      if
      (
         (options1 & 4) != 0 ||
         PIXCIDXXSI6600Parms.keeper.camlinkparm [getUnitID ()] == null
      )
         PIXCIDXXSI6600Parms.keeper.camlinkparm [getUnitID ()] =
            new KxclibCamLinkSerialControlParms
               (imageobj != null);
      if
      (
         (options1 & 4) != 0 ||
         PIXCIDXXSI6600Parms.keeper.clserparm [getUnitID ()] == null
      )
         PIXCIDXXSI6600Parms.keeper.clserparm [getUnitID ()] =
            new CamLinkCOMSerialControlParms ("EPX", 8);

// Create camera control and AGC panels.
      camstate = (SiliconImaging6600State)
         PIXCIDXXSI6600Parms.keeper.camstate [getUnitID ()].clone ();
      // With no image object the control talks through a COM-port serial link using clserparm.
      // Otherwise it uses the frame grabber's serial link through pxlib and this unit, using
      // camlinkparm, so each parameters object matches its channel. Bit 0x40 of options1 adds the
      // NOSHOWANDTELL option.
      camctrl = pan_camctrl = new SiliconImaging6600Control
      (
         this, (SiliconImaging6600State) camstate,
         imageobj == null ?
         PIXCIDXXSI6600Parms.keeper.clserparm [getUnitID ()] :
         PIXCIDXXSI6600Parms.keeper.camlinkparm [getUnitID ()],
         boardname, cameraName (submodel), "",
         imageobj == null ? new CamLinkCOMSerialControl ("EPX", 8) :
         new KxclibCamLinkSerialControl (pxlib, getUnitID ()), (options1 & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
      );
      // Receives the same cloned camstate object that was passed to the control panel, and the
      // control itself, so AGC steps act on that state and are sent through that control. A null
      // keeper agcparm makes AGCPanel fall back to a keeper copy.
      pan_agc = new AGCPanel
      (
         this, this, (SiliconImaging6600State) camstate,
         pan_camctrl, PIXCIDXXSI6600Parms.keeper.agcparm
            [getUnitID ()], PIXCIDXXSI6600Parms.keeper.rs232parm
            [getUnitID ()]
      );

// Create widgets.
      MoiFrases mf = new MoiFrases (getClass ());

      // May be null. The packing test below then offers 12-bit packing on any model that
      // fpgaCL2E1Series accepts.
      Kxcdevinfo devinfolc = ((Kxclib) pxlib).getKxcdevinfo (getUnitID ());

      // The RefIntVar starts from adjstate.bits. getMuiInput later copies the list's value back
      // into adjstate.
      lst_bits = new MuiListInput (this,
      new RefIntVar (adjstate.bits),
      mf, "Bit Depth", MuiStyle1.intWidth, true,
      32);
      lst_bits.addItem (mf, "8 Bits", 8);
      lst_bits.addItem (mf, "12 Bits", 12);
      lst_bits.fixVar ();
      lst_bits.setTip (mf, "" +
"Capture 12 bits per pixel value for higher dynamic range, 8 bits for smaller " +
"saved image sizes and reduced PCI bus overhead.");
  
      lst_bitpack = new MuiListInput (this,
         new RefIntVar (adjstate.bitpack),
         mf, "Bit Packing", MuiStyle1.intWidth, true,
         32);
      // 16-bit unpacked is always offered, so the list is never empty even when the 12-bit item is
      // withheld.
      lst_bitpack.addItem (mf, "16 Bits", 16);
      // Packed 12 bits needs a capable FPGA level.
      if
      (
         fpgaCL2E1Series (model) &&
         (devinfolc == null || devinfolc.fpgalevel >= 2)
      )
         lst_bitpack.addItem (mf, "12 Bits", 12);
      lst_bitpack.fixVar ();
      lst_bitpack.setTip (mf, "" +
"With a Bit Depth of 12: Select unpacked, 16 bits, for " +
"faster display rates and processing; select 12 bits for a smaller frame " +
"buffer, more frame buffers in a given amount of memory, and smaller " +
"and more efficient video to disk files.");
      lst_cameramodel = new MuiListInput (this,
      new RefIntVar (adjstate.cameraAndPixelFormat),
      mf, "Camera Model", MuiStyle1.intWidth, true,
      32);
      // The numeric values 1 and 67 are what widgetsToCameraAndFormat switches on to pick submodel
      // 7175 or 7176 defaults, and what setMuiDisable compares with 67 for RGB.
      lst_cameramodel.addItem (mf, "Monochrome", 1);
      lst_cameramodel.addItem (mf, "RGB", 67);
      lst_cameramodel.fixVar ();

      // Its parameters come from the keeper's wbparm slot for this unit, and dispose stores a copy
      // back there.
      pan_whitebalance2 = new WhiteBalance2Panel
      (
         this, pan_camctrl, pxlib, imageobj, imagevorker,
         PIXCIDXXSI6600Parms.keeper.wbparm [getUnitID ()],
         513
      );

      // These helpers may leave ni_sharpen or lst_bayeralg null, which is why the layout and
      // enablement code test them.
      addBayerSharpenWidget (mf);
      addBayerAlgWidget (mf);
      addOrientWidget (mf, false);

// Disable inputs on empty state.
      getMuiInput (null);
      // getMuiInput(null) first loads the freshly built widget values into adjstate, so enablement
      // is computed from consistent values. At this point card is still null, so the Color-card
      // step in the two-argument setMuiDisable is skipped.
      setMuiDisable (camstate);

// Create parameter panel.
      MuiBoxN panNetxy = new MuiBoxN (mf, "Resolution",
         new GridBagLayout (), 3407872);
      // A gridy of -1 is GridBagConstraints.RELATIVE, so each widget goes on the row below the
      // previous one in one column.
      AwtX.gridBagAdd (panNetxy, 0, -1, 1, 1,
      GridBagConstraints.EAST, lst_bits);
      // The packing list is built in every case but placed in the layout only for models that pass
      // fpgaCL2E1Series.
      if (fpgaCL2E1Series (model))
         AwtX.gridBagAdd (panNetxy, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_bitpack);
      AwtX.gridBagAdd (panNetxy, 0, -1, 1, 1,
      GridBagConstraints.EAST, lst_cameramodel);
      if (ni_sharpen != null)
         AwtX.gridBagAdd (panNetxy, 0, -1, 1, 1,
         GridBagConstraints.EAST, ni_sharpen);
      if (lst_bayeralg != null)
        AwtX.gridBagAdd (panNetxy, 0, -1, 1, 1,
        GridBagConstraints.EAST, lst_bayeralg);
      AwtX.gridBagAdd (panNetxy, 0, -1, 1, 1,
      GridBagConstraints.EAST, lst_orient);
      AwtX.gridBagAdd (panNetxy, 0, -1, 1, 1,
      GridBagConstraints.EAST,
      GridBagConstraints.HORIZONTAL,
      btn_aoiall, MuiStyle.getScaledVerticalInsets ());
      AwtX.gridBagAdd (panNetxy, 0, -1, 1, 1,
      GridBagConstraints.EAST,
      GridBagConstraints.HORIZONTAL, btn_aoisub);

// Create main card panel.
      card0 = new MuiCard (393216);
      // card0 is still modified after being placed inside card: the Agc card is appended to it
      // further down.
      card0.addCard (mf, "Res", "Capt Res", panNetxy);
      card0.addCard (mf, "Buf", "Capt Buf", box_bufs);
      card = new MuiCard (1310720);
      // The Capt card wraps card0 with the live controls below it through MuiBorderPanel, so
      // resolution, buffer and AGC pages share one capture box.
      card.addCard (mf, "Capt", new MuiBox1 (mf, "Capture", new
         MuiBorderPanel (null, null, card0, null, box_live)))
         ;
      card.addCard (mf, "Preset", pan_saved);
      if (pan_whitebalance2 != null)
         card.addCard (mf, "Color", "Color",
            new MuiBox1 (mf, "Color & White Balance", pan_whitebalance2));
      if (pan_agc != null)
         card0.addCard (mf, "Agc",
            new MuiBox1 (mf, "Auto Gain Control", pan_agc));
      card.addCard (mf, "Norm", new MuiBox1 (mf, "Pixel Normalization",
      new PIXCIDXXGainOffsetPanel (pxlib, imageobj, imagevorker, true, true)));

// Position end panels.
      swingSetLayout (new BorderLayout ());
      // The camera control panel sits on the east side, titled with the board name. The card stack
      // fills the center, titled with the board name when there is no image object, otherwise with
      // the configured model's name.
      swingAdd ("East", new MuiBox1 (boardname, pan_camctrl));
      swingAdd ("Center",
         new MuiBox1 ((imageobj == null ? pxlib.getBoardName () :
         pxlib.modelName (pxlib.getConfModel (imageobj.getUnitID ()), true)),
         card));
      // Pack and show only after every child exists. setHooks runs last so hooked callbacks never
      // meet a half-built dialog.
      pack ();
      setVisible (true);
      super.setHooks ();
   }

// Save states to keeper and dispose of subordinate dialog.
   public void dispose ()
   {
      // States are saved only when the camera control exists, because the camera, serial and
      // adjust values are read from it.
      if (pan_camctrl != null)
      {
         try
            {
            // If the control returns a state of another class, the cast fails and the keeper keeps
            // its previous camera state.
            PIXCIDXXSI6600Parms.keeper.camstate [getUnitID ()] =
            (SiliconImaging6600State) pan_camctrl.getCameraState ();
         }
         catch (ClassCastException xx)
         {
            // Capture failure; preserve previous state.
         }
         // getRS232Parms returns the parameters of the one channel in use. Comparing exact class
         // names lets only the keeper slot of the same class be overwritten. For example, with no
         // image object the control was built with clserparm, so only the clserparm test matches.
         if
            (
               pan_camctrl.getRS232Parms ().getClass ().getName ().equals
               (PIXCIDXXSI6600Parms.keeper.rs232parm[getUnitID ()]
               .getClass ().getName ())
            )
            PIXCIDXXSI6600Parms.keeper.rs232parm [getUnitID ()] =
            (RS232SerialControlParms) pan_camctrl.getRS232Parms ();
         if
            (
               pan_camctrl.getRS232Parms ().getClass ().getName ().equals
               (PIXCIDXXSI6600Parms.keeper.camlinkparm
               [getUnitID ()].getClass ().getName ())
            )
            PIXCIDXXSI6600Parms.keeper.camlinkparm [getUnitID ()] =
            (KxclibCamLinkSerialControlParms)
               pan_camctrl.getRS232Parms ();
         if
            (
               pan_camctrl.getRS232Parms ().getClass ().getName ().equals
               (PIXCIDXXSI6600Parms.keeper.clserparm [getUnitID ()]
               .getClass ().getName ())
            )
            PIXCIDXXSI6600Parms.keeper.clserparm [getUnitID ()] =
            (CamLinkCOMSerialControlParms)
               pan_camctrl.getRS232Parms ();
         // A clone is stored, so later edits to adjstate by a still-live dialog do not change the
         // keeper's copy.
         PIXCIDXXSI6600Parms.keeper.adjstate [getUnitID ()] =
            (PIXCIDXXSI6600State) adjstate.clone ();
      }
      // The control is disposed only after its state and parameters have been read above.
      if (pan_camctrl != null)
         pan_camctrl.dispose ();
      // White-balance and AGC parameters are saved even when no camera control exists.
      if (pan_whitebalance2 != null)
         PIXCIDXXSI6600Parms.keeper.wbparm [getUnitID ()] =
            pan_whitebalance2.getParmsCopy ();
      if (pan_agc != null)
         PIXCIDXXSI6600Parms.keeper.agcparm [getUnitID ()] =
            (PIXCIDXXSI6600AGCParms) pan_agc.getParmsCopy ();
      // The superclass is disposed last, after every subordinate panel has handed back its state.
      super.dispose ();
   }

// Get adjust panel type.
   public static int getAdjustPanelType ()
   {
      return TYPECAMERACUSTOM;
   }

// Update adj from mui input.
   void getMuiInput (Object object)
   {
      // Copies all three list values into adjstate before the superclass reads its own widgets, so
      // superclass handlers see current bit depth, packing and model.
      adjstate.bits = lst_bits.getTheVar ().get ();
      adjstate.bitpack = lst_bitpack.getTheVar ().get ();
      adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar ().get ();
      super.getMuiInput (object);
   }

// Update mui input from adj.
   void setMuiInput ()
   {
      // Pushes adjstate back into the lists, the inverse of getMuiInput, before the superclass
      // refreshes its widgets.
      lst_bits.updateVar (adjstate.bits);
      lst_bitpack.updateVar (adjstate.bitpack);
      lst_cameramodel.updateVar (adjstate.cameraAndPixelFormat);
      super.setMuiInput ();
   }

// Set input enablement flags.
   void setMuiDisable (CameraState camstate1, Kpxvidstate vidstatem)
   {
      SiliconImaging6600State camstate = (SiliconImaging6600State) camstate1;
      // Bayer sharpening and algorithm choices apply only to the RGB model, value 67, so they are
      // inactive for monochrome.
      if (ni_sharpen != null)
         ni_sharpen.setActive (adjstate.cameraAndPixelFormat ==
                                67, 0);
      if (lst_bayeralg != null)
         lst_bayeralg.setActive (adjstate.cameraAndPixelFormat ==
                                 67, 0);
      lst_bits.setActive (true, 0);
      // Packing is meaningful only when pixels exceed 8 bits, so the list is inactive at 8.
      lst_bitpack.setActive (adjstate.bits != 8, 0);
      lst_cameramodel.setActive (true, 0);
      try
      {
         // Passes whether the model is RGB for the card named Color. An IllegalArgumentException
         // from the card is ignored so the rest of the enablement still runs.
         if (card != null)
            card.setDisabledAndUnset(adjstate.cameraAndPixelFormat ==
                                     67, "Color");
      }
      catch (IllegalArgumentException xx) {}
      // AGC can only drive the camera when the control's channel is open or offline.
      if (pan_agc != null)
         pan_agc.setActive (pan_camctrl.isChannelOpenOrOffline ());
      super.setMuiDisable (camstate1, vidstatem);
   }

// Set input constraints.
   void setMuiConstraints (CameraState camstate1, Kpxvidstate vidstatem)
   {
      // Adds no constraints of its own and defers entirely to the superclass.
      SiliconImaging6600State camstate = (SiliconImaging6600State) camstate1;
      super.setMuiConstraints (camstate1, vidstatem);
   }

// Update camera & widgets from format.
   void formatToCameraAndWidgets
   (
      CameraState camstate1,
      Kpxvidstate vidstatem
   )
   {
      // subsample packs the horizontal factor in bits 8 and up and the vertical factor in the low
      // 4 bits. For example, 0x0202 means 2 by 2, so a yviddim[1] of 500 gives an aoiHeight of
      // 1000 sensor rows.
      SiliconImaging6600State camstate =
         (SiliconImaging6600State) camstate1;

// Determine camera resolution and pixelclk freq.
      camstate.aoiHeight = vidstatem.vidformat.yviddim [1] *
         (camstate.subsample & 15);
      // The width is rebuilt the same way from the high factor. Then the format's pixel bit depth
      // becomes the adjust state's bits.
      camstate.aoiWidth = vidstatem.vidformat.xviddim [1] *
         (camstate.subsample >> 8);
      adjstate.bits = vidstatem.vidformat.dat.pixbits [0] [0] [0];
      // The pixel clock is stored as a ratio and converted only when both parts are nonzero, which
      // avoids a division by zero. For example, 40000/1000 gives 40.0.
      if
      (
         vidstatem.vidformat.is.pixelclkfreq [0] != 0 &&
         vidstatem.vidformat.is.pixelclkfreq [1] != 0
      )
         camstate.pixelclk = ((double)
                              vidstatem.vidformat.is.pixelclkfreq
                                 [0] /
                                    (double)
                                    vidstatem.vidformat.is.pixelclkfreq
                                       [1]);

// Default update.
      super.formatToCameraAndWidgets (camstate1, vidstatem);
      // Runs after the superclass update, so the camera command bytes reflect the camera state as
      // finally adjusted.
      uploadCameraToFormat (camstate1, vidstatem);
   }

// Update format & widgets from camera.
   void cameraToFormatAndWidgets
   (
      CameraState camstate1,
      Kpxvidstate vidstatem
   )
   {
      // This is the inverse of formatToCameraAndWidgets. The AOI is divided by the subsample
      // factors with integer division, so an aoiWidth of 1001 at factor 2 gives 500 video columns.
      SiliconImaging6600State camstate =
         (SiliconImaging6600State) camstate1;

// Determine video resolution and pixelclk freq.
      vidstatem.vidformat.yviddim [1] = camstate.aoiHeight /
         (camstate.subsample & 15);
      // The pixel aspect is set to the subsample factors over 1, so each video pixel covers that
      // many sensor pixels on each axis.
      vidstatem.vidformat.xviddim [1] = camstate.aoiWidth /
         (camstate.subsample >> 8);
      vidstatem.vidformat.pixelwidth [0] = camstate.subsample >> 8;
      vidstatem.vidformat.pixelwidth [1] = 1;
      vidstatem.vidformat.pixelheight [0] = camstate.subsample & 15;
      vidstatem.vidformat.pixelheight [1] = 1;
      // The clock goes into the format as a ratio in thousandths. For example, 39.9996 rounds to
      // 40000/1000, so precision finer than 0.001 is lost.
      vidstatem.vidformat.is.pixelclkfreq [0] =
         IntX.round (camstate.pixelclk * 1000.0);
      vidstatem.vidformat.is.pixelclkfreq [1] = 1000;

// Default update.
      super.cameraToFormatAndWidgets (camstate1, vidstatem);
      // Refreshes the camera command bytes in the format after the superclass has finished its
      // update.
      uploadCameraToFormat (camstate1, vidstatem);
   }

// Update format & camera from widgets.
   void widgetsToCameraAndFormat
   (
      CameraState camstate1,
      Kpxvidstate vidstatem,
      Object object
   )
   {
      // Only a change of camera model reloads defaults. Other widget changes keep the current
      // Bayer, color space, data type and offsets.
      SiliconImaging6600State camstate =
         (SiliconImaging6600State) camstate1;

// Transfer data type defaults for the selected camera model.
      if (object == lst_cameramodel && pxlib != null)
      {
         // Builds a throwaway default state for the chosen submodel: 1 maps to 7175 and 67 maps to
         // 7176. It copies only the Bayer, color space, data type and offset parts into the live
         // format. Any other model value leaves the device info's submodel at its default. On
         // failure the error is posted and the current format is kept.
         try
         {
            Kpxvidstate tempvidstatem = new Kpxvidstate ();
            Kpxdevinfo devinfolc = new Kpxdevinfo ();
            devinfolc.model = model;
            switch (adjstate.cameraAndPixelFormat)
            {
               case 1:
               devinfolc.submodel = 7175;
               break;
               case 67:
               devinfolc.submodel = 7176;
               break;
            }
            pxlib.initStateCopy
            (
                0,
               0, tempvidstatem, devinfolc,
               "default",
               31232
            );
            vidstatem.vidimage.bp = tempvidstatem.vidimage.bp;
            // Also syncs the adjust parameters' Bayer algorithm with the newly loaded Bayer
            // settings.
            captadjparms.bayeralg = vidstatem.vidimage.bp.arg [0];
            vidstatem.vidimage.cs = tempvidstatem.vidimage.cs;
            vidstatem.vidformat.dat = tempvidstatem.vidformat.dat;
            vidstatem.vidformat.xvidoffset = tempvidstatem.vidformat.xvidoffset;
            vidstatem.vidformat.yvidoffset = tempvidstatem.vidformat.yvidoffset;
         }
         catch (JpxerrnoException e)
         {
            ErrLog.post ((Component) this, (Exception) e);
         }
      }
      // Runs after any default reload above, so the user's bit depth always overrides the data
      // type just copied in.
      vidstatem.vidformat.dat.pixbits [0] [0] [0] = adjstate.bits;
      vidstatem.vidformat.dat.pixbits [0] [0] [1] = adjstate.bits;
      // The storage layout follows the depth. Above 8 bits, pixmems is 2 and the dimension
      // granularity is 2. On models passing fpgaCL2E1Series with bitpack 12, pixmems becomes
      // 0x1003 with the same granularity. At 8 bits, pixmems is 1 and the granularity is 4,
      // whatever bitpack says.
      if (adjstate.bits > 8)
      {
         vidstatem.vidformat.dat.pixmems [0] = 2;
         vidstatem.vidformat.xviddim [3] = 2;
         vidstatem.vidformat.xdatdim [3] = 2;
         if (fpgaCL2E1Series (model))
            if (adjstate.bitpack == 12)
            {
               vidstatem.vidformat.dat.pixmems [0] = 0x1003;
               vidstatem.vidformat.xviddim [3] = 2;
               vidstatem.vidformat.xdatdim [3] = 2;
            }
      }
      else
      {
         vidstatem.vidformat.dat.pixmems [0] = 1;
         vidstatem.vidformat.xviddim [3] = 4;
         vidstatem.vidformat.xdatdim [3] = 4;
      }

// Default update.
      super.widgetsToCameraAndFormat (camstate1, vidstatem, object);
      // Sends the updated camera command bytes after the superclass applies the new format.
      uploadCameraToFormat (camstate1, vidstatem);
   }

// Update format & camera from aoi.
   protected void aoiToWidgetsAndCameraAndFormat
   (
      CameraState camstate1,
      Kpxvidstate vidstatem,
      Jpxywindow aoirect,
      Jpxywindow adjrect,
      Jpxywindow dirrect
   )
   {
      // dirrect is given in video (subsampled) pixels. Multiplying by levelx or levely converts it
      // to sensor pixels before rounding.
      SiliconImaging6600State camstate =
         (SiliconImaging6600State) camstate1;
      int levelx = camstate.subsample >> 8;
      int levely = camstate.subsample & 15;

// Determine top left and width height.
      if (dirrect == null)
      {
         // A null rectangle means full sensor: the origin plus MAXWIDTH by MAXHEIGHT.
         camstate.aoiLeft = 0;
         camstate.aoiTop = 0;
         camstate.aoiWidth = SiliconImaging6600State.MAXWIDTH;
         camstate.aoiHeight = SiliconImaging6600State.MAXHEIGHT;
      }
      else
      {

// Form increments for full resolution limits and offsets.
         int incx = IntX.lcm (IntX.lcm (levelx, 2),
                                  Math.max (1, vidstatem.vidformat.xdatdim [3]));
         // Each increment is the least common multiple of the subsample factor, 2 and the data
         // dimension granularity (at least 1). For example, levelx 2 and xdatdim[3] 4 give an incx
         // of 4.
         int incy = IntX.lcm (IntX.lcm (levely, 2),
                                  Math.max (1, vidstatem.vidformat.ydatdim [3]));
         // Integer division rounds each value down to a multiple of the increment. With levelx 2
         // and incx 4, an nwx of 103 becomes 206 sensor pixels and then an aoiLeft of 204. The
         // width and height never drop below one increment.
         camstate.aoiLeft = incx * (levelx * dirrect.nwx / incx);
         camstate.aoiTop = incy * (levely * dirrect.nwy / incy);
         camstate.aoiWidth = Math.max (incx,
                                       incx * (levelx * dirrect.xdim () / incx));
         camstate.aoiHeight = Math.max (incy,
                                        incy * (levely * dirrect.ydim () / incy));
      }
      vidstatem.vidres.x.setmaxdatsamples = 3;
      vidstatem.vidres.x.setmaxvidsamples = 3;
      vidstatem.vidres.y.setmaxdatsamples = 3;
      vidstatem.vidres.y.setmaxvidsamples = 3;
      // Video dimensions are the new AOI divided by the subsample factors, matching
      // cameraToFormatAndWidgets.
      vidstatem.vidformat.yviddim [1] = camstate.aoiHeight / levely;
      vidstatem.vidformat.xviddim [1] = camstate.aoiWidth / levelx;
      pan_camctrl.setStateConstraints (pan_camctrl.ni_aoiHeight, camstate);

// Misc control update.
      uploadCameraToFormat (camstate1, vidstatem);
   }

// Test for enablement of capture sub button.
   protected boolean isCaptureSubEnabled
   (
      CameraState camstate1,
      Kpxvidstate vidstatem
   )
   {
      SiliconImaging6600State camstate =
         (SiliconImaging6600State) camstate1;
      // Enabled only when both video and data samples equal the full sensor on both axes, so a
      // sub-region can be chosen only from a full-frame capture.
      if
      (
         vidstatem.vidres.x.vidsamples == SiliconImaging6600State.MAXWIDTH &&
         vidstatem.vidres.x.datsamples == SiliconImaging6600State.MAXWIDTH &&
         vidstatem.vidres.y.vidsamples == SiliconImaging6600State.MAXHEIGHT &&
         vidstatem.vidres.y.datsamples == SiliconImaging6600State.MAXHEIGHT
      )
         return true;
      else
         return false;
   }

// Test for enablement of capture full button.
   protected boolean isCaptureAllEnabled
   (
      CameraState camstate1,
      Kpxvidstate vidstatem
   )
   {
      SiliconImaging6600State camstate =
         (SiliconImaging6600State) camstate1;
      // Disabled when the resolution samples disagree with the format dimensions, and also when
      // the capture is already full-frame. For example, samples equal to xviddim[1] and yviddim[1]
      // but smaller than MAXWIDTH enable it.
      if
      (
         vidstatem.vidres.x.vidsamples !=
            vidstatem.vidformat.xviddim [1] ||
         vidstatem.vidres.y.vidsamples !=
            vidstatem.vidformat.yviddim [1]
      )
         return false;
      else if
      (
         vidstatem.vidres.x.vidsamples == SiliconImaging6600State.MAXWIDTH &&
         vidstatem.vidres.x.datsamples == SiliconImaging6600State.MAXWIDTH &&
         vidstatem.vidres.y.vidsamples == SiliconImaging6600State.MAXHEIGHT &&
         vidstatem.vidres.y.datsamples == SiliconImaging6600State.MAXHEIGHT
      )
         return false;
      else
         return true;
   }

// Handle widget actions.
   public void muiAction (Object source, Object event, Object extra)
   {
      // Widget values are copied into adjstate before the superclass handles the action, so the
      // handler sees the new settings.
      if (source instanceof MuiInput)
         getMuiInput (source);
      super.muiAction1 (source, event);
   }

// Upload camera input dialog data to format parameters object.
   private void uploadCameraToFormat
   (
      CameraState camstate1,
      Kpxvidstate vidstatem
   )
   {
      // The command bytes go after the reset, transmit-EOT, receive-EOT and init sections, at the
      // offset equal to the sum of their counts. For example, counts of 4, 2, 2 and 10 put 30
      // bytes at offsets 18 to 47.
      SiliconImaging6600State camstate =
         (SiliconImaging6600State) camstate1;
      try
      {
         byte [] data = pan_camctrl.getUploadDataStream ();
         System.arraycopy
         (
            data, 0,
            vidstatem.camcntl.cntldata8,
            vidstatem.camcntl.cntlcntreset +
               vidstatem.camcntl.cntlcntxmteot +
               vidstatem.camcntl.cntlcntrcveot +
               vidstatem.camcntl.cntlcntinit,
            data.length
         );
         // Records the byte count, which downloadFormatToCamera later reads back.
         vidstatem.camcntl.cntlcntadj = data.length;
         // The timeout and the retry count are only raised, never lowered, so the format keeps the
         // stricter of its own values and the camera's needs. Retries get one more than the
         // control asks for.
         vidstatem.camcntl.cntlrcvtout = Math.max
         (
            vidstatem.camcntl.cntlrcvtout,
            pan_camctrl.getUploadDataTimeout ()
         );
         vidstatem.camcntl.cntlretries = Math.max
         (
            vidstatem.camcntl.cntlretries,
            pan_camctrl.getUploadDataRetries () + 1
         );
      }
      catch (ArrayIndexOutOfBoundsException xx)
      {
         // A stream that runs past the buffer is reported as not fitting. The copy and the count
         // update are then skipped, so cntlcntadj keeps its previous value.
         ErrLog.postError ((Component) this, mesgCamDataNotFit);
      }
      catch (SerialControlException xx)
      {
         ErrLog.post ((Component) this, xx);
      }
   }

// Download format camera control data to the camera dialog.
void downloadFormatToCamera (CameraState camstate,
                             Kpxcamcntl camcntl)
{
   // Only a control mode of 4 with a nonzero byte count is loaded. The same offset as the upload
   // is used, so the two methods round-trip the same slice.
   if (camcntl.cntlmode == 4 &&
       camcntl.cntlcntadj != 0)
   {
      try
      {
         byte [] data = new byte [camcntl.cntlcntadj];
         System.arraycopy (camcntl.cntldata8,
                           camcntl.cntlcntreset +
                           camcntl.cntlcntxmteot +
                           camcntl.cntlcntrcveot +
                           camcntl.cntlcntinit,
                           data, 0, data.length);
         pan_camctrl.setUploadDataStream (data);
      }
      catch (SerialControlException xx)
      {
         ErrLog.post ((Component) this, xx);
      }
   }
}

// Return model name from sub model.
   private String cameraName(int submodel)
   {
      // Only submodels 7175 and 7176 have names; any other value yields an empty string.
      switch (submodel)
      {
         case 7175:
         return "SI6600M";

         case 7176:
         return "SI6600RGB";
      }
      return "";
   }

   /**
    * White-balance panel whose enumModeParms supplies fixed Bayer, white-balance and
    * color-correction presets. The constructor always adds bit 0x1000 to the caller's options.
    */
   static class WhiteBalance2Panel
      extends PIXCIDXXWhiteBalance3Panel
   {
      private final PIXCIDXXSiliconImaging6600Adjust2 owner;

// Assign super references.
      public WhiteBalance2Panel
      (
         PIXCIDXXSiliconImaging6600Adjust2 owner1,
         CameraControlPanel pan_camctrl1,
         Kpxlib pxlib1,
         VideoImageObj imageobj1,
         ImageVorkerVideo imagevorker1,
         PIXCIDXXWhiteBalanceParms parms1,
         int options1
      )
      {
         super (pan_camctrl1, pxlib1, imageobj1,
                imagevorker1, parms1,
                options1 | 0x1000);
         owner = owner1;
      }

// Update parms for modes.
      protected boolean enumModeParms (int mode,
                                       PIXCIDXXWhiteBalanceParms.WBC wbc)
      {
         // indexToTriplet packs three byte fields: red in bits 16 to 23, green in 8 to 15 and blue
         // in 0 to 7. A result of -1 makes this method return false without touching wbc.
         int triplet;

         if ( (triplet = indexToTriplet (mode)) == -1)
            return false;
         int red = triplet >> 16 & 0xff;
         int green = triplet >> 8 & 0xff;
         int blue = triplet >> 0 & 0xff;

         // A fresh Kpxvidimage means any field not set below keeps its constructor default.
         wbc.vidimage = new Kpxvidimage ();

         // The blue field picks the Bayer argument only when options lacks 0x200. A blue value
         // above 4 leaves the default argument.
         if ( (options & 0x200) == 0)
         {
// vidimage.bp
            switch (blue)
            {
               case 0:
                  wbc.vidimage.bp.arg [0] = 27;
                  break;
               case 1:
                  wbc.vidimage.bp.arg [0] = 51;
                  break;
               case 2:
                  wbc.vidimage.bp.arg [0] = 15;
                  break;
               case 3:
                  wbc.vidimage.bp.arg [0] = 18;
                  break;
               case 4:
                  wbc.vidimage.bp.arg [0] = 0;
                  break;
            }
         }

// Handle parameters for predefined CC capture.
         wbc.vidimage.cs.mode = 0;
         // The preset is chosen by red times _ncqmodes() plus green. Each odd case sets cs.mode to
         // 1 and falls through to the next even case, which sets everything else. For example, if
         // _ncqmodes() were 4, red 1 with green 3 would give case 7: cs.mode 1 plus the case-6
         // values.
         switch (red * _ncqmodes () + green)
         {

            case 7:
               wbc.vidimage.cs.mode = 1;

            case 6:
               wbc.vidimage.cs.order = 1;
               wbc.vidimage.wb.mode = 3;

// Reference values.
               wbc.vidimage.wb.brightreference [0] [0] = 5230;
               wbc.vidimage.wb.brightreference [0] [1] = 3928;
               wbc.vidimage.wb.brightreference [0] [2] = 2359;

// Max well exposure objective.
               wbc.vidimage.wb.brighttarget [0] [0] = 4095 + 28;
               wbc.vidimage.wb.brighttarget [0] [1] = 4095 + 60;
               wbc.vidimage.wb.brighttarget [0] [2] = 4095 - 4;

// Offset compensation objectives.
               wbc.vidimage.wb.darkreference [0] [0] = 0;
               wbc.vidimage.wb.darkreference [0] [1] = 0;
               wbc.vidimage.wb.darkreference [0] [2] = 0;

// Format-applicable gamma.
               wbc.vidimage.wb.gamma [0] [0] = 1000;

// Color correction matrix.
               wbc.ccintorgb [1] [1] = 0.984423076923077;
               wbc.ccintorgb [1] [2] = 0.4807692307692308;
               wbc.ccintorgb [1] [3] = -0.49884615384615383;
               wbc.ccintorgb [1] [4] = 0.0;
               wbc.ccintorgb [2] [1] = -0.9238461538461539;
               wbc.ccintorgb [2] [2] = 2.983076923076923;
               wbc.ccintorgb [2] [3] = -1.031923076923077;
               wbc.ccintorgb [2] [4] = 0.0;
               wbc.ccintorgb [3] [1] = -0.20288461538461539;
               wbc.ccintorgb [3] [2] = -2.7275;
               wbc.ccintorgb [3] [3] = 3.8778846153846156;
               wbc.ccintorgb [3] [4] = 0.0;
               wbc.saturation = 100;
               break;

            // The same odd/even fall-through pairing as cases 7 and 6, with a different reference
            // set and matrix.
            case 3:
               wbc.vidimage.cs.mode = 1;

            case 2:
               wbc.vidimage.cs.order = 1;
               wbc.vidimage.wb.mode = 3;

// Reference values.
               wbc.vidimage.wb.brightreference [0] [0] = 4301;
               wbc.vidimage.wb.brightreference [0] [1] = 4158;
               wbc.vidimage.wb.brightreference [0] [2] = 3136;

// Max well exposure objective.
               wbc.vidimage.wb.brighttarget [0] [0] = 4056 + 12;
               wbc.vidimage.wb.brighttarget [0] [1] = 4064 + 36;
               wbc.vidimage.wb.brighttarget [0] [2] = 4032 + 4;

// Offset compensation objectives.
               wbc.vidimage.wb.darkreference [0] [0] = 0;
               wbc.vidimage.wb.darkreference [0] [1] = 0;
               wbc.vidimage.wb.darkreference [0] [2] = 0;

// Format-applicable gamma.
               wbc.vidimage.wb.gamma [0] [0] = 1000;

// Color correction matrix.
               wbc.ccintorgb [1] [1] = 1.8292156862745097;
               wbc.ccintorgb [1] [2] = -0.6890196078431372;
               wbc.ccintorgb [1] [3] = -0.19058823529411764;
               wbc.ccintorgb [1] [4] = 0.0;
               wbc.ccintorgb [2] [1] = -0.5172549019607843;
               wbc.ccintorgb [2] [2] = 2.622156862745098;
               wbc.ccintorgb [2] [3] = -1.080392156862745;
               wbc.ccintorgb [2] [4] = 0.0;
               wbc.ccintorgb [3] [1] = 0.06843137254901961;
               wbc.ccintorgb [3] [2] = -1.6409803921568626;
               wbc.ccintorgb [3] [3] = 2.578627450980392;
               wbc.ccintorgb [3] [4] = 0.0;
               wbc.saturation = 100;
               break;

            // Same pairing again. This preset uses a gamma of 700 instead of 1000.
            case 5:
               wbc.vidimage.cs.mode = 1;

            case 4:
               wbc.vidimage.cs.order = 1;
               wbc.vidimage.wb.mode = 3;

// Reference values.
               wbc.vidimage.wb.brightreference [0] [0] = 4528;
               wbc.vidimage.wb.brightreference [0] [1] = 4045;
               wbc.vidimage.wb.brightreference [0] [2] = 2836;

// Max well exposure objective.
               wbc.vidimage.wb.brighttarget [0] [0] = 4056 + 12;
               wbc.vidimage.wb.brighttarget [0] [1] = 4032 + 4;
               wbc.vidimage.wb.brighttarget [0] [2] = 4064 + 36;

// Offset compensation objectives.
               wbc.vidimage.wb.darkreference [0] [0] = 0;
               wbc.vidimage.wb.darkreference [0] [1] = 0;
               wbc.vidimage.wb.darkreference [0] [2] = 0;

// Format-applicable gamma.
               wbc.vidimage.wb.gamma [0] [0] = 700;

// Color correction matrix.
               wbc.ccintorgb [1] [1] = 1.6388235294117648;
               wbc.ccintorgb [1] [2] = -0.6831372549019608;
               wbc.ccintorgb [1] [3] = 0.05764705882352941;
               wbc.ccintorgb [1] [4] = 0.0;
               wbc.ccintorgb [2] [1] = -0.4772549019607843;
               wbc.ccintorgb [2] [2] = 1.6641176470588235;
               wbc.ccintorgb [2] [3] = -0.19215686274509805;
               wbc.ccintorgb [2] [4] = 0.0;
               wbc.ccintorgb [3] [1] = -0.1776470588235294;
               wbc.ccintorgb [3] [2] = -1.526470588235294;
               wbc.ccintorgb [3] [3] = 2.696078431372549;
               wbc.ccintorgb [3] [4] = 0.0;
               wbc.saturation = 100;
               break;

            default:
               wbc.vidimage.cs.mode = 0;
               wbc.vidimage.cs.order = 1;
               wbc.vidimage.wb.mode = 3;
               wbc.vidimage.wb.gamma [0] [0] = 1000;
               wbc.saturation = 100;
               // Unmatched combinations get white-balance mode 3 with an identity color matrix and
               // no reference values.
               PIXCIDXXWhiteBalance2Panel.setIdentity (wbc.ccintorgb);

               break;
         }

// Postprocess ccintorgb and csintorgb consistent with wbmode.
         if (wbc.vidimage.wb.mode != 0)
            LinearAlgebra.copy (wbc.ccintorgb, wbc.csintorgb);
         // Every branch above sets wb.mode to 3, so the color matrix is always copied into
         // csintorgb. This loop then copies row 0's gamma, dark, target and reference values into
         // row 1, and also fills gamma[0][1] and gamma[0][2]. Row 2 is not touched.
         for (int ncolor = 0; ncolor < 2; ++ncolor)
         {
            wbc.vidimage.wb.gamma [ncolor] [(ncolor + 1) % 3] =
               wbc.vidimage.wb.gamma [ncolor] [(ncolor + 2) % 3] =
                  wbc.vidimage.wb.gamma [ncolor] [ncolor] =
                     wbc.vidimage.wb.gamma [0] [0];
            wbc.vidimage.wb.darkreference [ncolor] [0] =
                  wbc.vidimage.wb.darkreference [0] [0];
            wbc.vidimage.wb.darkreference [ncolor] [1] =
                  wbc.vidimage.wb.darkreference [0] [1];
            wbc.vidimage.wb.darkreference [ncolor] [2] =
                  wbc.vidimage.wb.darkreference [0] [2];
            wbc.vidimage.wb.brighttarget [ncolor] [0] =
                  wbc.vidimage.wb.brighttarget [0] [0];
            wbc.vidimage.wb.brighttarget [ncolor] [1] =
               wbc.vidimage.wb.brighttarget [0] [1];
            wbc.vidimage.wb.brighttarget [ncolor] [2] =
               wbc.vidimage.wb.brighttarget [0] [2];
            wbc.vidimage.wb.brightreference [ncolor] [0] =
               wbc.vidimage.wb.brightreference [0] [0];
            wbc.vidimage.wb.brightreference [ncolor] [1] =
               wbc.vidimage.wb.brightreference [0] [1];
            wbc.vidimage.wb.brightreference [ncolor] [2] =
               wbc.vidimage.wb.brightreference [0] [2];
         }
         // Returning true tells the caller this mode index produced a usable preset.
         return true;
      }
   }

   /**
    * AGC panel that adds a gain/exposure choice and a standard/advanced view toggle to the base
    * AGC controls. Its run1 moves the shared camera state toward the measured target.
    */
   static class AGCPanel
      extends PIXCIDXXAGCPanel
   {
      /**
       * Stays equal to owner in the only call shown, where the dialog passes itself for both.
       */
      protected PIXCIDXXSiliconImaging6600Adjust2 adjust;
      /**
       * The camera state shared with the control panel. run1 writes gain and exposure straight
       * into it before sending it to the camera.
       */
      protected SiliconImaging6600State cam_state;
      protected SiliconImaging6600Control cam_ctrl;
      /**
       * Points to the superclass's parms object, so edits here are seen by base AGC code and saved
       * by dispose.
       */
      protected PIXCIDXXSI6600AGCParms parms;
      /**
       * Used only to name the serial channel in the error shown when AGC is switched on without an
       * open channel.
       */
      protected SerialControlParms rs232parms;
      /**
       * Flips between the standard target panel "s" and the scrolled advanced panel "a".
       */
      protected MuiFlip flp_parms;
      /**
       * Shows the button that leads to the other view: advanced while standard is shown, and
       * standard while advanced is shown.
       */
      protected MuiFlip flp_btn;
      protected MuiButton btn_advanced;
      protected MuiButton btn_standard;
      /**
       * Bitmask input for parms.control, holding GAIN, EXPOSURE or both, which run1 tests with
       * bitwise and.
       */
      protected MuiGOnInput gon_control;
      private final PIXCIDXXSiliconImaging6600Adjust2 owner;

      public AGCPanel
      (
         PIXCIDXXSiliconImaging6600Adjust2 owner1,
         PIXCIDXXSiliconImaging6600Adjust2 adjust1,
         SiliconImaging6600State cam_state1,
         SiliconImaging6600Control cam_ctrl1,
         PIXCIDXXSI6600AGCParms parms1,
         SerialControlParms rs232parms1
      )
      {
         // When no parameters are given, a copy from the keeper is used, so the superclass always
         // gets a non-null parms object.
         super (adjust1.pxlib, adjust1.imageobj, adjust1.imagevorker,
                cam_ctrl1, parms1 != null ? parms1 :
                (PIXCIDXXSI6600AGCParms)
                PIXCIDXXSI6600AGCParms.getKeeperCopy ());
         owner = owner1;
         adjust = adjust1;
         cam_state = cam_state1;
         cam_ctrl = cam_ctrl1;
         rs232parms = rs232parms1;
         // Re-read from the superclass so this field refers to whichever object was actually
         // adopted, including the keeper copy.
         parms = (PIXCIDXXSI6600AGCParms) super.parms;

         MuiPanel pan;
         MuiBoxN panBoxN;
         MoiFrases mf = new MoiFrases (getClass ());

         // Starts from parms.control. Each addItem supplies one bit, so both adjustment targets
         // can be on at once.
         gon_control = new MuiGOnInput (this,
                                        new RefIntVar (parms.control),
                                        true, 131120);
         gon_control.addItem (mf,
                              "AGC Adjusts Gain", "AGC Adjusts Gain",
                              PIXCIDXXSI6600AGCParms.GAIN,
                              PIXCIDXXSI6600AGCParms.GAIN, true);
         gon_control.addItem (mf,
                              "AGC Adjusts Exp.", "AGC Adjusts Exposure",
                              PIXCIDXXSI6600AGCParms.EXPOSURE,
                              PIXCIDXXSI6600AGCParms.EXPOSURE, true);
         gon_control.setTip (mf,
                             "AGC will operate by adjusting the camera's gain.",
                             PIXCIDXXSI6600AGCParms.GAIN,
                             PIXCIDXXSI6600AGCParms.GAIN);
         gon_control.setTip (mf,
                             "AGC will operate by adjusting the camera's exposure.",
                             PIXCIDXXSI6600AGCParms.EXPOSURE,
                             PIXCIDXXSI6600AGCParms.EXPOSURE);
         btn_advanced = new MuiButton (this,
                                       mf, "Advanced >>",
                                       "AGC Advanced", MuiStyle1.intWidth,
                                       64);
         btn_standard = new MuiButton (this,
                                       mf, "<< Standard",
                                       "AGC Standard", MuiStyle1.intWidth,
                                       64);

         // The advanced layout stacks every base AGC control in one column and later goes inside a
         // scroll panel.
         pan = new MuiPanel (new GridBagLayout ());
         AwtX.gridBagAdd (pan, 0, -1, 1, 1,
                          GridBagConstraints.CENTER, lst_statistic);
         AwtX.gridBagAdd (pan, 0, -1, 1, 1,
                          GridBagConstraints.CENTER, ni_target);
         AwtX.gridBagAdd (pan, 0, -1, 1, 1,
                          GridBagConstraints.CENTER, lst_hysteresis);
         AwtX.gridBagAdd (pan, 0, -1, 1, 1,
                          GridBagConstraints.CENTER, lst_aoisample);
         AwtX.gridBagAdd (pan, 0, -1, 1, 1,
                          GridBagConstraints.CENTER, ni_accelerator);
         AwtX.gridBagAdd (pan, 0, -1, 1, 1,
                          GridBagConstraints.CENTER, ni_updatetime);
         AwtX.gridBagAdd (pan, 0, -1, 1, 1,
                          GridBagConstraints.CENTER, ni_updatefield);
         panBoxN = new MuiBoxN (mf, "",
            new GridBagLayout (), 3473408);
         AwtX.gridBagAdd (panBoxN, 0, -1, 1, 1,
         GridBagConstraints.CENTER, on_mode,
         MuiStyle.getScaledVerticalInsets (0, 75));

         // The standard layout holds only the secondary statistic, the target and the
         // gain/exposure choice.
         MuiBoxN pan_target1 = new MuiBoxN (mf, "",
            new GridBagLayout (), 3473408);

         AwtX.gridBagAdd (pan_target1, 0, -1, 1, 1,
         GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_statistic2);
         AwtX.gridBagAdd (pan_target1, 0, -1, 1, 1,
         GridBagConstraints.CENTER, GridBagConstraints.NONE, ni_target2);
         AwtX.gridBagAdd (pan_target1, 0, -1, 1, 1,
         GridBagConstraints.CENTER, gon_control,
         MuiStyle.getScaledVerticalInsets (50));

         flp_btn = new MuiFlip ();
         flp_btn.add ("a", btn_advanced);
         flp_btn.add ("s", btn_standard);
         flp_parms = new MuiFlip ();
         flp_parms.add ("s", pan_target1);
         flp_parms.add ("a",
                        new MuiScrollPanel (pan, 0, 3));

         swingSetLayout (new BorderLayout ());
         swingAdd ("North", panBoxN);
         swingAdd ("Center", flp_parms);
         swingAdd ("South", new MuiBorderPanel (btn_aoi,
               null, null, null, flp_btn));
         // Runs once everything exists, so gon_control and the base widgets start in the correct
         // state.
         setMuiDisable ();
      }

// Save parameters to keeper and dispose.
      public void dispose ()
      {
         // Saves the live parameters to the keeper before the superclass releases its resources.
         PIXCIDXXSI6600AGCParms.setKeeper (parms);
         super.dispose ();
      }

// Collect garbage.
      protected void finalize ()
         throws
            Throwable
      {
         super.finalize ();
      }

// Set input enablement flags.
      public void setMuiDisable ()
      {
         // gon_control is null until the constructor creates it, so any earlier call skips it.
         if (gon_control != null)
            gon_control.setActive (active, 0);
         super.setMuiDisable ();
      }

// Update parms from mui input.
      protected void getMuiInput (Object origin1)
      {
         // Copies the adjustment mask before the base class reads its own widgets.
         parms.control = gon_control.getTheVar ().get ();
         super.getMuiInput (origin1);
      }

// Handle widget actions.
      public void muiAction (Object source, Object event, Object extra)
      {
         // Each view button swaps both flips, so the other button appears along with the new view.
         if (source.equals (btn_advanced))
         {
            flp_parms.setFlip ("a");
            flp_btn.setFlip ("s");
         }
         else if (source.equals (btn_standard))
         {
            flp_parms.setFlip ("s");
            flp_btn.setFlip ("a");
         }
         else if (source.equals (on_mode))
         {
            // Switching AGC on needs an open or offline camera channel. Without one, an error
            // names the serial channel and the switch is turned back off.
            if (!cam_ctrl.isChannelOpenOrOffline ())
            {
               ErrLog.postError ((Component) this, new Frase (
                     StringX.format (mesgNeeds232.string(), rs232parms.guiName ())));
               on_mode.updateVar (0);
               return;
            }
            // In lite mode AGC is refused and the switch is turned back off.
            if (XxapIpr.isLiteMode (true, mesgNameAGC))
            {
               on_mode.updateVar (0);
               return;
            }
            // Only a value of 1 means on. Enablement is refreshed afterwards so dependent widgets
            // follow the new mode.
            setOnOff (on_mode.getTheVar ().get () == 1, true);
            setMuiDisable ();
         }
         else
            super.muiAction (source, event, extra);
      }

// Advance the camera state.
      public void run1
      (
         double statistic,
         double target,
         double hysteresis,
         double acceleration
      )
      {
         // Nothing changes while the statistic is within hysteresis of the target.
         if (Math.abs (target - statistic) > hysteresis)
         {
            SiliconImaging6600State camstatemin =
               cam_ctrl.getMinState (cam_state);
            SiliconImaging6600State camstatemax =
               cam_ctrl.getMaxState (cam_state);
            SiliconImaging6600State camstateatom =
               cam_ctrl.getAtomState (cam_state);
            double gain = cam_state.gain;
            double exposure = cam_state.exposure;

            // The sign is negative when the image is above target, meaning reduce. The size is
            // multiplied by max(1, 2·acceleration) for each threshold passed: 0.0625, 0.125 and
            // 0.25. With an acceleration of 1.5 and a gap of 0.2, the factor is 3·3 = 9. At 0.3 it
            // is 27. An acceleration of 0.5 or less leaves it at ±1.
            double factor = (target < statistic ? -1. : 1.);
            if (Math.abs (target - statistic) > 0.25 / 4.)
               factor *= Math.max (1., 2. * acceleration);
            if (Math.abs (target - statistic) > 0.25 / 2.)
               factor *= Math.max (1., 2. * acceleration);
            if (Math.abs (target - statistic) > 0.25 / 1.)
               factor *= Math.max (1., 2. * acceleration);

// Decrease camera by increment/atom step.
            if (factor < 0.)
            {
               // When reducing, gain is lowered one step first, kept within the min and max
               // states.
               if ( (parms.control & PIXCIDXXSI6600AGCParms.GAIN) != 0)
               {
                  SiliconImaging6600State camstateinc =
                     cam_ctrl.getDecState (cam_state, 1);
                  gain = Math.max (camstatemin.gain, Math.min (camstatemax.gain,
                                   camstateinc.gain));
               }
               // Exposure is lowered only if gain did not move, for example because it is already
               // at minimum or gain control is off.
               if (gain == cam_state.gain && (parms.control &
                                              PIXCIDXXSI6600AGCParms.EXPOSURE) != 0)
               {
                  double atom;
                  // With expMult set, exposure drops by exactly one atom. Otherwise it drops by
                  // the larger of one atom and 2.5% of exposure, times the factor's size. For
                  // example, exposure 10, atom 0.1 and factor -9 give a step of 0.25·9 = 2.25 and
                  // a result of 7.75.
                  if (cam_state.expMult != 0)
                     atom = exposure - camstateatom.exposure;
                  else
                     atom = exposure
                            - Math.max (camstateatom.exposure, exposure * 0.025) * -factor;
                  exposure = Math.max (camstatemin.exposure,
                                       Math.min (camstatemax.exposure, atom));
               }
            }

// Increase camera by atom step/increment.
            else
            {
               // When raising, exposure goes first, by the same step rule as the reduce branch,
               // then is clamped to the allowed range.
               if ( (parms.control & PIXCIDXXSI6600AGCParms.EXPOSURE) != 0)
               {
                  double atom;
                  if (cam_state.expMult != 0)
                     atom = exposure + camstateatom.exposure;
                  else
                     atom = exposure
                            + Math.max (camstateatom.exposure, exposure * 0.025) * factor;
                  exposure = Math.max (camstatemin.exposure,
                                       Math.min (camstatemax.exposure, atom));
               }
               // Gain is raised only when exposure moved less than one atom, for example because
               // it is at maximum or exposure control is off.
               if (Math.abs (exposure - cam_state.exposure) < camstateatom.exposure
                   && (parms.control & PIXCIDXXSI6600AGCParms.GAIN) != 0)
               {
                  SiliconImaging6600State camstateinc =
                     cam_ctrl.getIncState (cam_state, 1);
                  gain = Math.max (camstatemin.gain, Math.min (camstatemax.gain,
                                   camstateinc.gain));
               }
            }

// Upload if changed.
            if
            (
               Math.abs (gain - cam_state.gain) > 0.
               || (Math.abs (exposure - cam_state.exposure) >=
                   camstateatom.exposure) ||
               (cam_state.expMult != 0 && exposure !=
                cam_state.exposure)
            )
            {
               // The camera is written only when gain changed, or exposure moved by at least one
               // atom. With expMult set, any exposure change counts. Smaller exposure moves are
               // dropped rather than sent.
               cam_state.gain = gain;
               cam_state.exposure = exposure;
               cam_ctrl.setCameraState (cam_state, 102);
            }
         }
      }
   }
}
