/*
 * Builds a capture-adjustment panel for one camera family and keeps three things in step: the
 * on-screen widgets, a camera control panel that reaches the camera over an I2C serial channel,
 * and the frame grabber's video format state. The constructor restores or creates the per-unit
 * adjustment, camera and serial state held in a shared keeper. It then builds the widgets and
 * groups them into tabbed cards, and dispose writes the state back to the keeper. Widget events go
 * through muiAction into getMuiInput and then to the base class. The conversion methods extend
 * base hooks: formatToCameraAndWidgets reads a loaded format into state, while
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat write state into the format's trigger,
 * exposure and frame-period registers through ratecalc and framemode. Each conversion ends by
 * appending the camera control's upload byte stream to the format, and downloadFormatToCamera
 * hands that stream back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

//##############################################################################
// Adjustment panel for SV9M021 and MT9M021 cameras.
//##############################################################################

class PIXCIDXXSV9M021Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
   //***************************************************************************
   // General widgets.
   MuiListInput lst_videoMode;
   /**
    * Two list widgets are bound to the same cameraAndPixelFormat value: one sits on the resolution
    * card and one on the processing card. getMuiInput reads only the one that fired, so the
    * other's stale value cannot overwrite the choice.
    */
   MuiListInput lst_cameramodel1;
   MuiListInput lst_cameramodel2;
   /**
    * Holds exposure in milliseconds; formatToCameraAndWidgets multiplies exposure seconds by 1000
    * before storing it here.
    */
   MuiNumInput ni_exposure;
   /**
    * Both rate widgets edit adjstate.framerate and occupy the same spot through flp_framerate, so
    * only one is visible at a time.
    */
   MuiNumInput ni_framerate;
   MuiNumInput ni_trigerate;
   MuiListInput lst_triggerinput;
   /**
    * Capture mode selector with values 115 (Single Shot), 99 (Continuous) and, on CL2 E1 boards,
    * 23 (Cont. TrigStart); the conversion methods test these exact values.
    */
   MuiDoxInput dox_mode;
   MuiListInput lst_bitpack;
   MuiListInput lst_bits;
   MuiListInput lst_smaoutSI4;
   MuiStdBtn btn_std;
   /**
    * Swaps ni_framerate (key 102) and ni_trigerate (key 116) in one layout cell; setMuiDisable
    * picks the key.
    */
   MuiFlip flp_framerate;

   //***************************************************************************
   // General data.
   PIXCIDXXSV9M021State adjstate;
   SiliconVideo9M021Control pan_camctrl;//*: Camera control panel for RS232 plumbing.
   /**
    * Passed to the private switch helpers to pick the camera name, mono or color variant, SV
    * styling and I2C address; only four values are recognised.
    */
   int submodel;
   /**
    * Board model, tested by fpgaCL2E1Series and against 34 and 36, which gate bit packing, the
    * Cont. TrigStart mode, the tick period and the SMA output register.
    */
   int model;

   MuiCard card; // Switchable panels.
   /**
    * Inner card holding the Buf, Res and Trig tabs on the Capt tab; setMuiDisable brings its Trig
    * tab forward.
    */
   MuiCard card0;

   //***************************************************************************
   // Control panel.
   public PIXCIDXXSV9M021Adjust(MuiFrame frame,Kpxlib kpxlib,VideoImageObj imageobj,ImageVorkerVideo imagevorker,
                                int options,int model,int submodel,String title) {
      // The base class always receives options with bit 0x100 set, whatever the caller passed.
      super(frame,kpxlib,imageobj,imagevorker,true,options|0x100);

      this.submodel = submodel;
      this.model = model;

      // User-modified parameter settings.
      if ((options&1) != 0
       || PIXCIDXXSV9M021Parms.keeper.adjstate[this.getUnitID()] == null) {
         // Options bit 1, or no saved state for this unit, starts from fresh defaults for the
         // submodel. Otherwise a clone of the saved state is edited, so the keeper's copy changes
         // only when dispose stores it back.
         captadjparms = this.adjstate = new PIXCIDXXSV9M021State(submodel);
      } else {
         captadjparms = this.adjstate = (PIXCIDXXSV9M021State)PIXCIDXXSV9M021Parms.keeper.adjstate[this.getUnitID()].clone();
      }
      if ((options&1) != 0
       || PIXCIDXXSV9M021Parms.keeper.camstate[this.getUnitID()] == null) {
         // A fresh camera state is created on the same condition, with its color flag taken from
         // the submodel.
         PIXCIDXXSV9M021Parms.keeper.camstate[this.getUnitID()] = new SiliconVideo9M021State(isColor(submodel));
      }
      if ((options&4) == 0
       && PIXCIDXXSV9M021Parms.keeper.rs232parm[this.getUnitID()] != null
       ) {
      }
      // Serial parameters are replaced with a new object on every construction; the flag passed is
      // whether an image object was given.
      PIXCIDXXSV9M021Parms.keeper.rs232parm[this.getUnitID()] = new KxclibI2CSerialControlParms(imageobj != null);
      // The panel works on a clone of the keeper's camera state. dispose later stores the camera
      // control's own state into the keeper.
      this.camstate = (SiliconVideo9M021State)PIXCIDXXSV9M021Parms.keeper.camstate[this.getUnitID()].clone();

      //************************************************************************
      // Create the individual widgets.

      MoiFrases frases = new MoiFrases(this.getClass());//*: Translatable strings.
      // Device info may be null; it is used only to decide whether the Cont. TrigStart item is
      // enabled.
      Kxcdevinfo kxcdevinfo = ((Kxclib)kpxlib).getKxcdevinfo(this.getUnitID());

      // Bound to the camera state rather than adjstate; muiAction forwards its changes to the
      // camera control's own video mode widget.
      this.lst_videoMode = new MuiListInput(this,
         new RefIntVar(((SiliconVideo9M021State)this.camstate).videoMode),
         frases,
        "Camera Video Mode",
         MuiStyle1.intWidth,
         true,
         32
         );
         // Both label sets use the same values: 99 for the free-running mode and 115 for the
         // board-controlled mode, which setMuiDisable and ratecalc test.
         if (isSV(submodel)) {
            this.lst_videoMode.addItem(frases,                                  "Free-run",     99);
            this.lst_videoMode.addItem(frases,                                  "Controlled",   115);
            this.lst_videoMode.setTip(frases,
              "In Free-Run mode the camera exposure and read-out is free-running.  " +
              "Otherwise, exposure and read-out are controlled by the imaging " +
              "board, with the option of triggering."
              );
         } else {
            this.lst_videoMode.addItem(frases,                                  "Master",       99);
            this.lst_videoMode.addItem(frases,                                  "Trigger",      115);
            this.lst_videoMode.setTip(frases,
              "In Master mode the camera exposure and read-out is free-running.  " +
              "Otherwise, exposure and read-out are controlled by the imaging " +
              "board, with the option of triggering."
              );
         }
         this.lst_videoMode.fixVar();

      // Two separate list instances over the same value let one choice appear on two cards.
      this.lst_cameramodel1 = new MuiListInput(this,
         new RefIntVar(this.adjstate.cameraAndPixelFormat),
         frases,
        "Camera Model",
         MuiStyle1.intWidth,
         true,
         32
         );
      this.lst_cameramodel2 = new MuiListInput(this,
         new RefIntVar(this.adjstate.cameraAndPixelFormat),
         frases,
        "Camera Model",
         MuiStyle1.intWidth,
         true,
         32
         );
         // Value 1 is monochrome, and 67 (color) is offered only for color submodels;
         // setMuiDisable enables sharpening and Bayer widgets only at 67.
         this.lst_cameramodel1.addItem(frases,   "Monochrome",     1);
         this.lst_cameramodel2.addItem(frases,   "Monochrome",     1);
         if (isColor(submodel)) {
            this.lst_cameramodel1.addItem(frases,"Color",          67);
            this.lst_cameramodel2.addItem(frases,"Color",          67);
         }
         this.lst_cameramodel1.fixVar();
         this.lst_cameramodel2.fixVar();

      this.lst_bits = new MuiListInput(this,
         new RefIntVar(this.adjstate.bits),
         frases,
        "Bit Depth",
         MuiStyle1.intWidth,
         true,
         32
         );
         // widgetsToCameraAndFormat treats any value above 8 as two bytes per pixel in memory.
         this.lst_bits.addItem(frases,                 "8 Bits",   8);
         this.lst_bits.addItem(frases,                 "12 Bits", 12);
         this.lst_bits.fixVar();
         this.lst_bits.setTip(frases,
           "Capture 12 bits per pixel value for higher dynamic range, " +
           "8 bits for smaller saved image sizes and reduced PCI bus overhead.");

      this.lst_bitpack = new MuiListInput(this,
         new RefIntVar(this.adjstate.bitpack),
         frases,
        "Bit Packing",
         MuiStyle1.intWidth,
         true,
         32
         );
         this.lst_bitpack.addItem(frases,                 "Off", 0);
         // Only CL2 E1 series boards get the On item; setMuiDisable also deactivates this list
         // whenever bits is 8.
         if (fpgaCL2E1Series(model)) {
            this.lst_bitpack.addItem(frases,                 "On",  1); // Only for the CL2 E1 series.
         }
         this.lst_bitpack.fixVar();
         this.lst_bitpack.setTip(frases,
           "With a Bit Depth of 12: " +
           "Select unpacked, Off, for faster display rates and processing; " +
           "select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files."
           );

      this.dox_mode = new MuiDoxInput(this,
         new RefIntVar(this.adjstate.mode),
         -1,
         true,
         131072
         );
         this.dox_mode.add(frases,"Single Shot",115,true);
         this.dox_mode.add(frases,"Continuous",99,true);
         if (fpgaCL2E1Series(model)) {
            // The item is enabled when no device info is available or its FPGA level is at least
            // 37.
            this.dox_mode.add(frases,"Cont. TrigStart",23,kxcdevinfo==null||kxcdevinfo.fpgalevel>=37);
         }
         this.dox_mode.fixVar();
         this.dox_mode.setTip(frases,
           "In the camera's Controlled mode, trigger automatically and repeatedly.",
           99
           );
         this.dox_mode.setTip(frases,
           "In the camera's Controlled mode, allow triggering a single video field.",
           115
           );
         if (fpgaCL2E1Series(model)) {
            this.dox_mode.setTip(frases,
              "In the camera's Controlled mode, allow waiting for an external signal and then triggering automatically and repeatedly.",
              23
              );
         }

      // The upper bound is 2^16 ticks times 2^7, the largest prescale ratecalc allows, divided by
      // 30.49, about 275126.
      this.ni_exposure = new MuiNumInput(this,
        frases,
        "Controlled Exposure",
         null,
         new RefDblVar(this.adjstate.exposure),
         new MoiConstraintDblTime(0.03279763857002296,Math.pow(2.0,16.0)*Math.pow(2.0,7.0)*1.0/30.49),
         new MoiStrDblTime(
            102,
            3,// Number of digits to right of decimal.
            MuiStyle1.intWidth,
            15,
            2,
            2
            ),
         new MoiIncDecDbl(10.0),// Amount to increment.
         MuiStyle1.intWidth,
         -1069481952
         );
         this.ni_exposure.setTip(frases,
           "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses."
           );

      this.lst_triggerinput = new MuiListInput(this,
         new RefIntVar(this.adjstate.trigger),
         frases,
        "Trigger Input",
         MuiStyle1.intWidth,
         true,
         32
         );
         // The trigger values are character codes, and every conversion method compares
         // adjstate.trigger against these same characters.
         this.lst_triggerinput.addItem(frases, "None",         (int)'n');
         this.lst_triggerinput.addItem(frases, "Rising Edge",  (int)'+');
         this.lst_triggerinput.addItem(frases, "Falling Edge", (int)'-');
         this.lst_triggerinput.addItem(frases, "Snap Button", "Button", (int)'b');
         this.lst_triggerinput.fixVar();
         this.lst_triggerinput.setTip(frases,
           "In the camera's Controlled mode, trigger by either: " +
           "clicking the Snap button, " +
           "on the rising edge of the trigger input, " +
           "or on the falling edge of the trigger input."
           );


      // Starting range 0.005 to 15; setMuiConstraints replaces it with limits from
      // adjstate.minFrameRate and the camera control's frame rate.
      this.ni_framerate = new MuiNumInput(this,
        frases,
        "Controlled Frame Rate",
         null,
         new RefDblVar(this.adjstate.framerate),
         new MoiConstraintDblFreq(0.005,15.),
         new MoiStrDblFreq(
            102,
            2,// Number of digits to right of decimal.
            MuiStyle1.intWidth,
            262150,
            262144,
            262144
            ),
         new MoiIncDecDbl(1.0),// Amount to increment.
         MuiStyle1.intWidth,
         -1069481952
         );
         this.ni_framerate.setTip(frases,
           "The camera's frame rate, or frame period, when the camera is in Controlled mode and Continuous mode."
           );


      // Shows the same framerate value as ni_framerate, with different display options and a finer
      // 0.01 step.
      this.ni_trigerate = new MuiNumInput(this,
        frases,
        "Min. Retrigger Period",
         null,
         new RefDblVar(this.adjstate.framerate),
         new MoiConstraintDblFreq(0.005,15.),
         new MoiStrDblFreq(
            102,
            2,// Number of digits to right of decimal.
            MuiStyle1.intWidth,
            262240,
            32,
            262144
            ),
         new MoiIncDecDbl(0.01),// Amount to increment.
         MuiStyle1.intWidth,
         -1069481952
         );
         this.ni_trigerate.setTip(frases,
           "The minimum period after application of one trigger during which any additional triggers to the imaging board are ignored."
           );

      // Values 0, 1, 3, 5 and 7 fit the low three bits of MSSMUBhi, where the conversion methods
      // read and write them.
      this.lst_smaoutSI4 = new MuiListInput(this,
         new RefIntVar(this.adjstate.smaoutSI4),
         frases,
        "SMA Trigger Output",
         MuiStyle1.intWidth,
         true,
         32
         );
         this.lst_smaoutSI4.addItem(frases,                 "SMA Trigger In",    0);
         this.lst_smaoutSI4.addItem(frases,                 "Camera 0 Expose",   1);
         this.lst_smaoutSI4.addItem(frases,                 "Camera 1 Expose",   3);
         this.lst_smaoutSI4.addItem(frases,                 "Camera 2 Expose",   5);
         this.lst_smaoutSI4.addItem(frases,                 "Camera 3 Expose",   7);
         this.lst_smaoutSI4.fixVar();

      // muiAction opens a help page when this button reports 512.
      this.btn_std = new MuiStdBtn(
         this,
         512,
         64
         );


      //************************************************************************
      // Common widgets.

      // Color widgets:
      this.addBayerSharpenWidget(frases);
      this.addBayerAlgWidget(frases);

      // Geometry widgets:
      this.addOrientWidget(frases,false);

      // The flip starts with both rate widgets registered; setMuiDisable later selects which one
      // shows.
      this.flp_framerate = new MuiFlip();
         this.flp_framerate.addFlip(102, this.ni_framerate);
         this.flp_framerate.addFlip(116, this.ni_trigerate);


      //************************************************************************
      // Group related widgets.

      // Control widgets, downloaded to camera:
      this.camctrl =
      this.pan_camctrl =
         new SiliconVideo9M021Control(
            this,
            (SiliconVideo9M021State)this.camstate,
            PIXCIDXXSV9M021Parms.keeper.rs232parm[this.getUnitID()],
            title,
            this.cameraName(submodel),
            (imageobj == null
               ? new KxclibI2CSerialControl(
                    kpxlib,
                    0,
                    this.cameraName(submodel),
                    this.i2cSlaveAddress(submodel),
                    true
                    )
               : new KxclibI2CSerialControl(
                    kpxlib,
                    imageobj.getUnitBit(),
                    this.cameraName(submodel),
                    this.i2cSlaveAddress(submodel),
                    true
                    )
               ),
            (XXAP.okObscureEPIX() ? "EpixMode" : ""),
            ((options&0x40)==0 ? 0 : 8192)
               |(isSV(submodel) ? 16384 : 0)
         );
         // With a null source, every widget is copied into adjstate, so state matches the widgets
         // before setMuiDisable first runs. Within each paired field the second widget read wins,
         // but both hold the same value.
         this.getMuiInput(null);

      // Set initial disabled states.
      this.setMuiDisable(this.camstate);

      // Map widgets into settings groups.
      MuiBoxN cap_trig = new MuiBoxN(
         frases,
        "Capture - Trigger",
         new GridBagLayout(),
         3407872
         );
         AwtX.gridBagAdd(cap_trig,0,-1,1,1,GridBagConstraints.EAST,this.lst_videoMode);
         AwtX.gridBagAdd(cap_trig,0,-1,1,1,GridBagConstraints.EAST,this.ni_exposure);
         AwtX.gridBagAdd(cap_trig,0,-1,1,1,GridBagConstraints.EAST,this.flp_framerate);
         AwtX.gridBagAdd(cap_trig,0,-1,1,1,GridBagConstraints.EAST,this.lst_triggerinput);
         // The SMA output list appears only on models 34 and 36, the same models whose MSSMUBhi
         // bits the conversions touch.
         if (model == 34
          || model == 36
          ) {
            AwtX.gridBagAdd(cap_trig,0,-1,1,1,GridBagConstraints.EAST,this.lst_smaoutSI4);
         }
         // The mode selector is added last, with extra scaled vertical insets.
         AwtX.gridBagAdd(cap_trig,0,-1,1,1,GridBagConstraints.EAST,this.dox_mode,MuiStyle.getScaledVerticalInsets(50));

      MuiBoxN cap_res = new MuiBoxN(
         frases,
        "Capture - Resolution",
         new GridBagLayout(),
         3407872
         );
         AwtX.gridBagAdd(cap_res,0,-1,1,1,GridBagConstraints.EAST,this.lst_bits);
         // Bit packing is shown only where its On item exists.
         if (fpgaCL2E1Series(model)) {
            AwtX.gridBagAdd(cap_res,0,-1,1,1,GridBagConstraints.EAST,this.lst_bitpack);
         }
         AwtX.gridBagAdd(cap_res,0,-1,1,1,GridBagConstraints.EAST  ,   this.lst_cameramodel1);
         AwtX.gridBagAdd(cap_res,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, this.btn_aoiall, MuiStyle.getScaledVerticalInsets());
         AwtX.gridBagAdd(cap_res,0,-1,1,1,GridBagConstraints.EAST  ,GridBagConstraints.HORIZONTAL, this.btn_aoisub);


      MuiBoxN processing = new MuiBoxN(
         frases,
        "Processing",
         new GridBagLayout(),
         3407872
         );
         // The second camera model list repeats the format choice next to the processing widgets
         // it enables.
         AwtX.gridBagAdd(processing,0,-1,1,1,GridBagConstraints.EAST,this.lst_cameramodel2);
         if (this.lst_orient != null) AwtX.gridBagAdd(processing,0,-1,1,1,GridBagConstraints.EAST,this.lst_orient);
         AwtX.gridBagAdd(processing,0,-1,1,1,GridBagConstraints.EAST,this.ni_sharpen);
         AwtX.gridBagAdd(processing,0,-1,1,1,GridBagConstraints.EAST,this.lst_bayeralg);


      // Bring it all together into tabbed panels.
      // Preset saving/recalling is always available.
      this.card0 = new MuiCard(393216);
         // Inner capture tabs; setMuiDisable refers to Trig by name, so renaming it breaks that
         // card switch.
         this.card0.addCard(frases,"Buf","Capt Buf",this.box_bufs);
         this.card0.addCard(frases,"Res","Capt Res",cap_res);
         this.card0.addCard(frases,"Trig","Capt Trig",cap_trig);
      // Outer tabs; Capt and Clr names are referenced by setMuiDisable.
      this.card = new MuiCard(1310720);
         this.card.addCard(frases,"Capt",
            new MuiBorderPanel(null,null,new MuiInsetPanel(this.card0,4,0,0,0),null,this.box_live)
            );
         this.card.addCard(frases,"Proc",processing);
         // Color card:
         if (isColor(submodel)) {
            // The white balance panel exists only for color submodels. It gets options 0x201, plus
            // 64 for SV submodels, and starts from the keeper's saved white balance parameters.
            this.pan_whitebalance2 = new WhiteBalancePanel(
                 this,
                 this.pan_camctrl,
                 kpxlib,
                 imageobj,
                 imagevorker,
                 PIXCIDXXSV9M021Parms.keeper.wbparm[this.getUnitID()],
                 0x201
                    |(isSV(submodel) ? 64 : 0)
                 );
            // setMuiDisable changes this tab's state by name whenever the pixel format changes.
            this.card.addCard(frases,"Clr",
               "Color",
               new MuiBox1(frases,"Color & White Balance",this.pan_whitebalance2)
               );
         }
         // Gain/offset normalization is always present.
         this.card.addCard(frases,"Norm",
            new MuiBox1(frases,"Pixel Normalization",new PIXCIDXXGainOffsetPanel(kpxlib,imageobj,imagevorker,false,true))
            );
         // The preset tab comes from the base panel.
         this.card.addCard(frases,"Preset",this.pan_saved);


      //************************************************************************
      // Come together.

      this.swingSetLayout(new BorderLayout());

      // SV submodels stack the camera control above its activity canvas and the help button; other
      // submodels show only the control, so btn_std is never placed for them.
      if (isSV(submodel)) {
         this.swingAdd(BorderLayout.EAST,
            new MuiBox1(
               title,
               new MuiBorderPanel(
                  null,
                  null,
                  this.pan_camctrl,
                  null,
                  new MuiBorderPanel(
                     null,
                     null,
                     this.pan_camctrl.getActivityCanvas(),
                     this.btn_std,
                     null
                     )
                  )
               )
            );
      } else {
         this.swingAdd(BorderLayout.EAST,new MuiBox1(title,this.pan_camctrl));
      }

      // The title is the board name with no image object; otherwise it is the model name
      // configured for that unit.
      this.swingAdd(BorderLayout.CENTER,
         new MuiBox1(
            imageobj==null
             ? kpxlib.getBoardName()
             : kpxlib.modelName(kpxlib.getConfModel(imageobj.getUnitID()),true),
            this.card
            )
         );
      // Sizing, placement and display happen only after every card is built.
      this.pack();
      this.setDefaultLocation();
      this.setVisible(true);

      // Install hooks unless suppressed by the options.
      if ((options&0x40)==0) {
         // When bit 0x40 is set, hooks are not installed here, and the camera control was built
         // with its 8192 option.
         this.setHooks();
      }

   }

   protected void setHooks()
   {
      // The constructor skips setHooks when bit 0x40 is set, so this branch matters only when
      // setHooks is invoked elsewhere with that bit in _options; then the camera control's
      // showAndTell runs before the base hooks.
      if ((this._options&0x40) != 0) {
         if (this.pan_camctrl instanceof SiliconVideo9M021Control) {
            this.pan_camctrl.showAndTell();
         }
      }

      super.setHooks();
   }

   //***************************************************************************
   // Cleanup.
   public void dispose() {
      // User-modified parameter settings.
      if (this.pan_camctrl != null) {
         // Update and save some settings.
         try {
            // If the camera control's state has an unexpected type, the cast fails and the keeper
            // keeps its earlier camera state.
            PIXCIDXXSV9M021Parms.keeper.camstate[this.getUnitID()] =
               (SiliconVideo9M021State)this.pan_camctrl.getCameraState();
         } catch (ClassCastException e) {
         }
         // A clone is stored so the keeper's copy is independent of this panel's adjstate.
         PIXCIDXXSV9M021Parms.keeper.adjstate[this.getUnitID()] =
            (PIXCIDXXSV9M021State)this.adjstate.clone();
         // Serial parameters are saved only when the control is an RS232 control; otherwise the
         // new object from the constructor stays.
         if (this.pan_camctrl instanceof CameraControlRS232) {
            PIXCIDXXSV9M021Parms.keeper.rs232parm[this.getUnitID()] =
               (KxclibI2CSerialControlParms)this.pan_camctrl.getRS232Parms();
         }
      }

      // The control is disposed only after its state and parameters have been read above.
      if (this.pan_camctrl != null) {
         this.pan_camctrl.dispose();
      }
      // White balance parameters are saved as a copy, and only when the color card exists.
      if (this.pan_whitebalance2 != null) {
         PIXCIDXXSV9M021Parms.keeper.wbparm[this.getUnitID()] = this.pan_whitebalance2.getParmsCopy();
      }

      // Some common parameters at base.
      super.dispose();
   }

   //***************************************************************************
   // Access.

   public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

   //***************************************************************************
   // Convert Muiinput controls to/from dumbdata.

   void getMuiInput(Object object)
   {
      // Settings.
      this.adjstate.smaoutSI4 = this.lst_smaoutSI4.getTheVar().get();
      // Fields with a single widget are always refreshed, whatever widget fired.
      this.adjstate.bits = this.lst_bits.getTheVar().get();
      this.adjstate.bitpack = this.lst_bitpack.getTheVar().get();
      this.adjstate.mode = this.dox_mode.getTheVar().get();
      this.adjstate.exposure = ((RefDbl)this.ni_exposure.getTheVar()).get();
      this.adjstate.trigger = this.lst_triggerinput.getTheVar().get();
      // For the two pairs that share one field, only the widget named by the source is read. With
      // a null source both are read in order, so the second of each pair decides.
      if (object==null||object==this.lst_cameramodel1) {
         this.adjstate.cameraAndPixelFormat = this.lst_cameramodel1.getTheVar().get();
      }
      if (object==null||object==this.lst_cameramodel2) {
         this.adjstate.cameraAndPixelFormat = this.lst_cameramodel2.getTheVar().get();
      }
      if (object==null||object==this.ni_framerate) {
         this.adjstate.framerate = ((RefDbl)this.ni_framerate.getTheVar()).get();
      }
      if (object==null||object==this.ni_trigerate) {
         this.adjstate.framerate = ((RefDbl)this.ni_trigerate.getTheVar()).get();
      }

      // Defaults input.
      super.getMuiInput(object);
   }

   void setMuiInput()
   {
      // Settings.
      this.lst_videoMode.updateVar(((SiliconVideo9M021State)this.camstate).videoMode);
      // Every widget is pushed from state; the paired widgets both receive the same shared value.
      this.lst_smaoutSI4.updateVar(this.adjstate.smaoutSI4);
      this.lst_bits.updateVar(this.adjstate.bits);
      this.lst_cameramodel1.updateVar(this.adjstate.cameraAndPixelFormat);
      this.lst_cameramodel2.updateVar(this.adjstate.cameraAndPixelFormat);
      this.lst_bitpack.updateVar(this.adjstate.bitpack);
      this.ni_exposure.updateVar(this.adjstate.exposure);
      // Both rate widgets show adjstate.framerate, whichever one the flip currently displays.
      this.ni_framerate.updateVar(this.adjstate.framerate);
      this.ni_trigerate.updateVar(this.adjstate.framerate);
      this.lst_triggerinput.updateVar(this.adjstate.trigger);
      this.dox_mode.updateVar(this.adjstate.mode);

      // Defaults update.
      super.setMuiInput();
   }

   //***************************************************************************
   // Internally disable/enable controls.

   void setMuiDisable(CameraState camstate,Kpxvidstate vidstate)
   {
      // The cast assumes the camera state is always this camera's state type.
      SiliconVideo9M021State camstate1 = (SiliconVideo9M021State)camstate;
      // The video mode can change only while the camera control's channel is open or it is
      // offline.
      this.lst_videoMode.setActive(this.pan_camctrl.isChannelOpenOrOffline(),   0);
      // Packing matters only above 8 bits, so the list goes inactive at 8.
      this.lst_bitpack.setActive(this.adjstate.bits!=8,  0);
      // Sharpening and Bayer algorithm apply only to the color format 67.
      this.ni_sharpen.setActive(this.adjstate.cameraAndPixelFormat==67,  0);
      this.lst_bayeralg.setActive(this.adjstate.cameraAndPixelFormat==67,  0);
      try {
         if (this.card != null) {
            // The Clr card is switched by whether the format is 67; an IllegalArgumentException
            // from the card is ignored.
            this.card.setDisabledAndUnset(this.adjstate.cameraAndPixelFormat==67,"Clr");
         }
      } catch (IllegalArgumentException e) {
      }

      // Remember the prior active states.
      boolean cap_triobtn        = this.dox_mode.getActive();
      // These prior states let the code below spot widgets that have just become active.
      boolean cap_triginplusbtn  = this.lst_triggerinput.getActive();
      boolean cap_exposure       = this.ni_exposure.getActive();
      boolean cap_framerate_main = this.ni_framerate.getActive();
      boolean cap_framerate_per  = this.ni_trigerate.getActive();

      // The exposure widget is always inactive here.
      this.ni_exposure.setActive(false,0);

      // Mode and trigger input are usable only outside video mode 99.
      this.dox_mode.setActive(camstate1.videoMode!=99,0);
      this.lst_triggerinput.setActive(camstate1.videoMode!=99,0);
      // Active only in a controlled video mode with trigger 'n' and mode 99, e.g. videoMode 115,
      // trigger 'n', mode 99 activates it, while trigger 'b' would not.
      this.ni_framerate.setActive(camstate1.videoMode!=99
                                  &&this.adjstate.trigger==(int)'n'
                                  &&this.adjstate.mode==99,
                                  0);
      // Active for video modes 115, 17, 20 or 5, in Single Shot with a rising or falling edge
      // trigger.
      this.ni_trigerate.setActive(
          (camstate1.videoMode==115
          ||camstate1.videoMode==17
          ||camstate1.videoMode==20
          ||camstate1.videoMode==5
          )
          &&this.adjstate.mode==115
          &&(this.adjstate.trigger==(int)'+'
             ||this.adjstate.trigger==(int)'-'
             ),
          0
          );
      // Shows the retrigger widget (116) for a controlled mode in Single Shot, or for any edge
      // trigger; e.g. videoMode 99 with trigger '+' still shows 116. Otherwise it shows the frame
      // rate widget (102).
      this.flp_framerate.setFlip(
         (((camstate1.videoMode==115
           ||camstate1.videoMode==17
           ||camstate1.videoMode==20
           ||camstate1.videoMode==5
           )
           &&this.adjstate.mode==115)
         ||(this.adjstate.trigger==(int)'+'
            ||this.adjstate.trigger==(int)'-'
            ))
         ? 116
         : 102);

      // Ensure the card with altered entries is visible.
      if (!cap_triobtn && this.dox_mode.getActive()
       || !cap_triginplusbtn && this.lst_triggerinput.getActive()
       || !cap_exposure && this.ni_exposure.getActive()
       || !cap_framerate_main && this.ni_framerate.getActive()
       || !cap_framerate_per && this.ni_trigerate.getActive()) {
         // A widget going from inactive to active brings Capt and then Trig forward; missing card
         // names are ignored.
         try {
            if (this.card != null && this.card0 != null) {
               this.card.setCard("Capt");
               this.card0.setCard("Trig");
            }
         } catch (IllegalArgumentException e) {
         }
      }

      // Defaults update.
      super.setMuiDisable(camstate,vidstate);
   }

   void setMuiConstraints(CameraState camstate,Kpxvidstate vidstate)
   {
      SiliconVideo9M021State camstate1 = (SiliconVideo9M021State)camstate;

      // Both rate widgets get the same range: the minimum stored in adjstate and the camera
      // control's frame rate for the current camera state.
      double minFrameRate = this.adjstate.minFrameRate;
      double maxFrameRate = this.pan_camctrl.infoFrameRate(camstate1);
      this.ni_framerate.setConstraintsAndFix(
         new MoiConstraintDblFreq(minFrameRate,maxFrameRate)
         );
      this.ni_trigerate.setConstraintsAndFix(
         new MoiConstraintDblFreq(minFrameRate,maxFrameRate)
         );
      // Clamps the stored rate into that range, e.g. 60 with a maximum of 45 becomes 45.
      this.adjstate.framerate = Math.min(maxFrameRate,Math.max(minFrameRate,this.adjstate.framerate));

      super.setMuiConstraints(camstate,vidstate);
   }

   //***************************************************************************
   // Extra video checks.

   // Called prior to any capture.
   // Extended from base.
   protected void videoConfig(ImageObj imageobj)
   {
      // The cast is kept although the local is unused by the steps below.
      SiliconVideo9M021State camstate = (SiliconVideo9M021State)this.camstate;

      super.videoConfig(imageobj);

      // May have to do re-init of camera if something changed.
      if (this.adjstate.camReInit != 0) {
         // camReInit counts pixel clock changes deferred by cameraToFormatAndWidgets. The camera
         // is closed and reopened only when its channel is open, and the counter is cleared either
         // way so the re-init happens once.
         if (this.pan_camctrl.isChannelOpen()) {
            this.pan_camctrl.closeCameraState(true);
            this.pan_camctrl.openCameraState(true);
         }
         this.adjstate.camReInit = 0;
      }
   }

   //***************************************************************************
   // Conversions between formats, camera widgets, and sub-adjust panel widgets.

   // Convert format states to camera and panel widget settings.
   // Extended from base.
   void formatToCameraAndWidgets(CameraState camstate,Kpxvidstate vidstate)
   {
      // The format holds the pixel clock in MHz as a ratio with denominator 1000, e.g. 74.25
      // becomes {74250,1000}. Any mismatch in the is or as ratio aborts live video and re-inits
      // the camera at once, unlike cameraToFormatAndWidgets, which defers it.
      SiliconVideo9M021State camstate1 = (SiliconVideo9M021State)camstate;

      // Handle any changes in pixel clock.
      if (vidstate.vidformat.is.pixelclkfreq[0]!=IntX.round(camstate1.pixelClkFreq*1000.)
       || vidstate.vidformat.is.pixelclkfreq[1]!=1000
       || vidstate.vidformat.as.pixelclkfreq[0]!=IntX.round(camstate1.pixelClkFreq*1000.)
       || vidstate.vidformat.as.pixelclkfreq[1]!=1000) {
         if (this.imagevorker != null) {
            ImageVorkerVideoControl vorker1 = this.imagevorker.getVideoControl();
            if (vorker1 != null) {
               vorker1.goAbortLive(false);
            }
         }
         this.adjstate.camReInit += 1;
         this.pan_camctrl.closeCameraState(true);
         this.pan_camctrl.openCameraState(true);
      }

      // The camera's clock is refreshed from the as ratio only when both parts are nonzero, which
      // avoids a divide by zero.
      if (vidstate.vidformat.as.pixelclkfreq[0] != 0
       && vidstate.vidformat.as.pixelclkfreq[1] != 0) {
         camstate1.pixelClkFreq = (double)vidstate.vidformat.as.pixelclkfreq[0]/vidstate.vidformat.as.pixelclkfreq[1];
      }

      // Update video mode selector with setting.
      if (vidstate.vidformat.fgcamdope[0]!=0&&this.lst_videoMode.hasItem(vidstate.vidformat.fgcamdope[0])) {
         // The format's video mode is accepted only if nonzero and offered by the list. Otherwise
         // both the camera state and the format are reset to 99.
         camstate1.videoMode = vidstate.vidformat.fgcamdope[0];
      } else {
         vidstate.vidformat.fgcamdope[0] = camstate1.videoMode = 99;
      }

      // Update pixel bit depth with format.
      this.adjstate.bits = vidstate.vidformat.dat.pixbits[0][0][1];
      // Bit packing is updated only above 8 bits, with pixmems 4101 or 4099 counted as packed; at
      // 8 bits the previous bitpack value stays.
      if (vidstate.vidformat.dat.pixbits[0][0][1] > 8) {
         if (vidstate.vidformat.dat.pixmems[0] == 4101
          || vidstate.vidformat.dat.pixmems[0] == 4099
          ) {
            this.adjstate.bitpack = 1;
         } else {
            this.adjstate.bitpack = 0;
         }
      }

      // Update pixel dimensions changes from format.
      if (vidstate.vidformat.pixelwidth[1] != 0) {
         // cameraToFormatAndWidgets writes pixelwidth as {compression*pixelsize, pixelsize} and
         // pixelheight with the same pixelsize, so these divisions recover the compression.
         // Example: x subsample 2 with pixelsize 4 gives 8/4 = 2, and xviddim 640 then yields
         // aoiWidth 1280.
         int occupancy = vidstate.vidformat.pixelwidth[0]/vidstate.vidformat.pixelwidth[1];
         int occupancy_y = vidstate.vidformat.pixelheight[0]/vidstate.vidformat.pixelwidth[1];
         camstate1.aoiHeight = occupancy_y*vidstate.vidformat.yviddim[1];
         camstate1.aoiWidth = occupancy*vidstate.vidformat.xviddim[1];
         // A 1x1 factor resets both subsample and binning to 0x0101, one in each byte.
         if (occupancy == 1 && occupancy_y == 1) {
            camstate1.subsample = 0x0101;
            camstate1.binning = 0x0101;
         }
         // Clearing bit 0 removes the +1 added for embedded data, so sizes 4 or 5 mean subsampling
         // and 8 or 9 mean binning; the y factor goes in the low byte and x in the high byte.
         if ((vidstate.vidformat.pixelwidth[1]&~1) == 4) {
            camstate1.binning = 0x0101;
            camstate1.subsample = occupancy_y|(occupancy<<8);
         }
         if ((vidstate.vidformat.pixelwidth[1]&~1) == 8) {
            camstate1.subsample = 0x0101;
            camstate1.binning = occupancy_y|(occupancy<<8);
         }
      }

      // Update mode and trigger with format.
      if ((vidstate.xcdxxformat.EXSYNC&0x40)==0x40) {
         // EXSYNC bit 0x40 marks mode 23, with PRINC bit 0x10 selecting the falling edge and its
         // absence the rising edge.
         switch (vidstate.xcdxxformat.PRINC&0x10) {
            case 0:
               this.adjstate.trigger = (int)'+';
               break;
            case 0x10:
               this.adjstate.trigger = (int)'-';
               break;
            default:
               break;
         }
         this.adjstate.mode = 23;
      } else {
         // PRINC bits 0, 1 and 4 decode as follows: 0 or 16 is Snap Button single shot; 1 or 3 is
         // rising-edge single shot; 2 or 18 is no trigger, continuous; 17 or 19 is falling-edge
         // single shot; any other value leaves trigger and mode unchanged.
         switch (vidstate.xcdxxformat.PRINC&0x13) {
            case 0:
            case 16:
               this.adjstate.trigger = (int)'b';
               this.adjstate.mode = 115;
               break;
            case 1:
            case 3:
               this.adjstate.trigger = (int)'+';
               this.adjstate.mode = 115;
               break;
            case 2:
            case 18:
               this.adjstate.trigger = (int)'n';
               this.adjstate.mode = 99;
               break;
            case 17:
            case 19:
               this.adjstate.trigger = (int)'-';
               this.adjstate.mode = 115;
               break;
            default:
               break;
         }
      }

      // Update exposure, frame rate with format.
      if (camstate1.pixelClkFreq != 0.) {
         // Seconds per tick.
         double period = 2./(camstate1.pixelClkFreq*1.e6);
         // Each tick is 2 pixel clocks, or 1024 on CL2 E1 boards; e.g. 2 MHz gives 1 µs per tick
         // on other boards.
         if (this.fpgaCL2E1Series(this.model)) {
            period = 1024./(camstate1.pixelClkFreq*1.e6);
         }
         // Exposure and hold counts are the low 16 bits of exsync and prin, and PRINC bits 7 to 9
         // give prescale k. With a 1 µs tick, k 0, 10000 exposure ticks and 23333 hold ticks give
         // 10 ms plus 23.333 ms, i.e. 30 Hz and exposure 10.
         int expticks = vidstate.xcdxxformat.exsync&0xFFFF;
         int holdticks = vidstate.xcdxxformat.prin&0xFFFF;
         int k = (vidstate.xcdxxformat.PRINC&0x0380)>>7;
         double exposures = expticks*period*Math.pow(2.,k);
         double holds = holdticks*period*Math.pow(2.,k);

         if (exposures+holds!=0.) {
            this.adjstate.framerate = 1./(exposures+holds);
         }
         this.adjstate.exposure = exposures*1000.;
      }

      // Update sync output switch.
      if (this.model == 34
       || this.model == 36
       ) {
         // Only the low three bits of MSSMUBhi are read, matching the SMA list values.
         this.adjstate.smaoutSI4 = vidstate.xcdxxformat.MSSMUBhi&7;
      }

      // Defaults.
      super.formatToCameraAndWidgets(camstate,vidstate);

      // Set camera controls.
      this.uploadCameraToFormat(camstate,vidstate);
   }

   // Convert camera and panel widget settings to format states.
   // Extended from base.
   void cameraToFormatAndWidgets(CameraState camstate,Kpxvidstate vidstate)
   {
      // A clock change aborts live video and bumps camReInit; the actual camera re-init waits for
      // videoConfig before the next capture.
      SiliconVideo9M021State camstate1 = (SiliconVideo9M021State)camstate;

      // Handle any changes in pixel clock.
      if (vidstate.vidformat.is.pixelclkfreq[0]!=IntX.round(camstate1.pixelClkFreq*1000.)
       || vidstate.vidformat.is.pixelclkfreq[1]!=1000
       || vidstate.vidformat.as.pixelclkfreq[0]!=IntX.round(camstate1.pixelClkFreq*1000.)
       || vidstate.vidformat.as.pixelclkfreq[1]!=1000) {

         // Warn the vorker to get out of the map for a moment.
         if (this.imagevorker != null) {
            ImageVorkerVideoControl vorker1 = this.imagevorker.getVideoControl();
            if (vorker1 != null) {
               vorker1.goAbortLive(false);
            }
         }

         // The camera re-init is done later, by videoConfig.
         this.adjstate.camReInit += 1;
      }

      // Update format with pixel clock.
      vidstate.vidformat.is.pixelclkfreq[0] = IntX.round(camstate1.pixelClkFreq*1000.);
      // Both the is and as clock ratios are rewritten so formatToCameraAndWidgets sees no mismatch
      // afterwards.
      vidstate.vidformat.is.pixelclkfreq[1] = 1000;
      vidstate.vidformat.as.pixelclkfreq[0] = IntX.round(camstate1.pixelClkFreq*1000.);
      vidstate.vidformat.as.pixelclkfreq[1] = 1000;

      // Update format with pixel sub-sample/binning.
      int ycompression =
          Math.max(
             (camstate1.subsample&0xFF)>>0,
             (camstate1.binning&0xFF)>>0
             );
      // Compression per axis is the larger of the subsample and binning factors, y from the low
      // byte and x from the high byte; e.g. subsample 0x0201 with binning 0x0101 gives x 2 and y
      // 1.
      int xcompression =
          Math.max(
             (camstate1.subsample&0xFF00)>>8,
             (camstate1.binning&0xFF00)>>8
             );

      // The pixel size encodes sub-sampling or binning.
      int pixelsize = 2;
      // The pixel size records which reduction applies: 2 for none, 4 for subsampling, 8 for
      // binning, with subsampling checked first. formatToCameraAndWidgets decodes the same values.
      if (camstate1.subsample != 0x0101) {
         pixelsize = 4;
      } else
      if (camstate1.binning != 0x0101) {
         pixelsize = 8;
      }
      // Video and data dimensions are the AOI in compressed pixels, e.g. aoiHeight 960 with y
      // compression 2 gives 480.
      vidstate.vidformat.yviddim[1] =
      vidstate.vidformat.ydatdim[1] = camstate1.aoiHeight/ycompression;
      vidstate.vidformat.xviddim[1] =
      vidstate.vidformat.xdatdim[1] = camstate1.aoiWidth/xcompression;
      if (camstate1.embeddedData != 0) {
         pixelsize += 1;
      }
      // The +1 for embedded data is added before these are written, so both numerator and
      // denominator carry it.
      vidstate.vidformat.pixelwidth[0] = xcompression*pixelsize;
      vidstate.vidformat.pixelwidth[1] = pixelsize;
      vidstate.vidformat.pixelheight[0] = ycompression*pixelsize;
      vidstate.vidformat.pixelheight[1] = pixelsize;

      vidstate.vidformat.is.voffset = 2;
      // The camera video mode travels in fgcamdope[0], which formatToCameraAndWidgets reads back.
      vidstate.vidformat.fgcamdope[0] = camstate1.videoMode;

      // Update format with exposure, frame rate, and mode.
      this.ratecalc(camstate,vidstate);

      // Update format with frame mode.
      this.framemode(vidstate);

      // Defaults update.
      super.cameraToFormatAndWidgets(camstate,vidstate);

      // Set camera controls.
      this.uploadCameraToFormat(camstate,vidstate);
   }

   // Convert utility widget settings to format states and camera.
   // Extended from base.
   void widgetsToCameraAndFormat(CameraState camstate,Kpxvidstate vidstate,Object object)
   {
      SiliconVideo9M021State camstate1 = (SiliconVideo9M021State)camstate;

      // Update format with sync output switch.
      if (this.model == 34
       || this.model == 36
       ) {
         // Only the low three bits change; the other bits of MSSMUBhi are kept.
         vidstate.xcdxxformat.MSSMUBhi = (short)((vidstate.xcdxxformat.MSSMUBhi&~7)
             |this.adjstate.smaoutSI4);
      }

      // Runs only when a camera model list fired and a library handle exists. It builds a fresh
      // default format for the mono or color variant of this submodel and copies over its pixel
      // data, color and Bayer settings.
      if ((object==this.lst_cameramodel1||object==this.lst_cameramodel2)
       &&this.pxlib!=null) {
         // Regenerate the format for the selected camera model.
         Kpxvidstate vidstate1;
         try {
            vidstate1 = new Kpxvidstate();
            Kpxdevinfo devinfo = new Kpxdevinfo();
            devinfo.model = this.model;
            // Format 1 chooses the mono variant and 67 the color one; the helpers throw
            // IllegalArgumentException for submodels outside their four values.
            switch (this.adjstate.cameraAndPixelFormat) {
            case 1:
               camstate1.isColor = false;
               devinfo.submodel = monoModelOf(this.submodel);
               break;
            case 67:
               camstate1.isColor = true;
               devinfo.submodel = colorModelOf(this.submodel);
               break;
            default:
               break;
            }

            this.pxlib.initStateCopy(
               0,
               0,
               vidstate1,
               devinfo,
               "default",
               31232);

            // Set bayer format to lastly requested.
            vidstate1.vidimage.bp.arg[0] = vidstate.vidimage.bp.arg[0];
            // The Bayer argument last requested is carried into the new Bayer settings, and
            // captadjparms.bayeralg follows it.
            vidstate.vidimage.bp = vidstate1.vidimage.bp;
            this.captadjparms.bayeralg = vidstate.vidimage.bp.arg[0];
            vidstate.vidimage.cs = vidstate1.vidimage.cs;

            // Pixel data layout and offsets come from the regenerated default; if the library
            // throws, the error is logged and the format keeps its prior fields.
            vidstate.vidformat.dat = vidstate1.vidformat.dat;
            vidstate.vidformat.xvidoffset   = vidstate1.vidformat.xvidoffset;
            vidstate.vidformat.yvidoffset   = vidstate1.vidformat.yvidoffset;
         } catch (JpxerrnoException e) {
            ErrLog.post(this,e);
         }
      }

      // Update format with pixel dimensions.
      vidstate.vidformat.dat.pixbits[0][0][0] = this.adjstate.bits;
      // Above 8 bits, pixels take 2 bytes and the dimension step [3] is 2. Packed 12-bit on CL2 E1
      // uses pixmems 4099 with step 4, and 8 bits uses 1 byte with step 4.
      // aoiToWidgetsAndCameraAndFormat aligns the AOI to xdatdim[3].
      vidstate.vidformat.dat.pixbits[0][0][1] = this.adjstate.bits;
      if (this.adjstate.bits > 8) {
         vidstate.vidformat.dat.pixmems[0]       = 2;
         vidstate.vidformat.xviddim[3] = 2;
         vidstate.vidformat.xdatdim[3] = 2;
         if (this.fpgaCL2E1Series(this.model)
          && this.adjstate.bitpack == 1
          && this.adjstate.bits == 12
          ) {
            vidstate.vidformat.dat.pixmems[0] = 4099;  // packed
            vidstate.vidformat.xviddim[3] = 4;
            vidstate.vidformat.xdatdim[3] = 4;
         }
      } else {
         vidstate.vidformat.dat.pixmems[0]       = 1;
         vidstate.vidformat.xviddim[3] = 4;
         vidstate.vidformat.xdatdim[3] = 4;
      }

      // Update format with mode and trigger.
      if (object==this.lst_triggerinput
       && (this.adjstate.trigger==(int)'+'||this.adjstate.trigger==(int)'-')
       && this.adjstate.mode != 23) {
         // Picking an edge trigger from the list forces mode 99 unless mode is 23.
         this.adjstate.mode = 99;
      }
      // Picking a mode sets a matching trigger: 99 sets none and 115 sets Snap Button.
      if (object==this.dox_mode&&this.pxlib!=null) {
         if (this.adjstate.mode == 99) {
            this.adjstate.trigger = (int)'n';
         }
         if (this.adjstate.mode == 115) {
            this.adjstate.trigger = (int)'b';
         }
      }
      // Mode 99 always sets PRINC bit 1 (value 2) before the trigger bits are applied.
      if (this.adjstate.mode == 99) {
         vidstate.xcdxxformat.PRINC |= 2;
      }
      if (this.adjstate.mode != 23) {
         // Outside mode 23: an edge trigger sets bits 0 and 1 and sets or clears 0x10 for the
         // edge; Snap Button clears bits 0 and 1; none clears only bit 0. EXSYNC 0x40 is cleared,
         // and formatToCameraAndWidgets decodes these same patterns.
         switch (this.adjstate.trigger) {
            case (int)'+':
              vidstate.xcdxxformat.PRINC |= 1;
              vidstate.xcdxxformat.PRINC &= ~0x10;
              vidstate.xcdxxformat.PRINC |= 2;
              break;
            case (int)'-':
              vidstate.xcdxxformat.PRINC |= 1;
              vidstate.xcdxxformat.PRINC |= 0x10;
              vidstate.xcdxxformat.PRINC |= 2;
              break;
            case (int)'b':
              vidstate.xcdxxformat.PRINC &= ~1;
              vidstate.xcdxxformat.PRINC &= ~2;
              break;
            case (int)'n':
              vidstate.xcdxxformat.PRINC &= ~1;
              break;
            default:
              break;
         }
         vidstate.xcdxxformat.EXSYNC &= ~0x40;
      } else {
            // Mode 23 sets EXSYNC 0x40 and PRINC bit 1, and sets 0x10 only for a falling trigger;
            // any other trigger is encoded as rising.
            vidstate.xcdxxformat.EXSYNC |= 0x40;
            vidstate.xcdxxformat.PRINC |= 2;
            if (this.adjstate.trigger == (int)'-') {
               vidstate.xcdxxformat.PRINC |= 0x10;
            } else {
               vidstate.xcdxxformat.PRINC &= ~0x10;
            }
      }

      // Update format with exposure, frame rate, and mode.
      this.ratecalc(camstate,vidstate);

      // Update format:
      this.framemode(vidstate);

      // Defaults update.
      super.widgetsToCameraAndFormat(camstate,vidstate,object);

      // Set camera controls.
      this.uploadCameraToFormat(camstate,vidstate);
   }

   //***************************************************************************
   // Rectangle dimensions.

   protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate,Kpxvidstate vidstate,Jpxywindow GOARect,Jpxywindow AOIRect,Jpxywindow AOIRectact)
   {
      SiliconVideo9M021State camstate1 = (SiliconVideo9M021State)camstate;
      int ycompression =
          Math.max(
             (camstate1.subsample&0xFF)>>0,
             (camstate1.binning&0xFF)>>0
             );
      int xcompression =
          Math.max(
             (camstate1.subsample&0xFF00)>>8,
             (camstate1.binning&0xFF00)>>8
             );
      // With no actual AOI, the full sensor size is used.
      if (AOIRectact==null) {
         camstate1.aoiLeft      = 0;
         camstate1.aoiTop       = 0;
         camstate1.aoiWidth     = camstate1.MAXWIDTH;
         camstate1.aoiHeight    = camstate1.MAXHEIGHT;
      } else {
         // The alignment step is the lcm of the compression, the sensor's size modulus and the
         // format's dimension step (at least 1); e.g. compression 2, MODWIDTH 8 and step 4 give 8.
         int xres = IntX.lcm(IntX.lcm(xcompression,camstate1.MODWIDTH ),Math.max(1,vidstate.vidformat.xdatdim[3]));
         int yres = IntX.lcm(IntX.lcm(ycompression,camstate1.MODHEIGHT),Math.max(1,vidstate.vidformat.ydatdim[3]));

         // Coerce AOI values to legitimate pixels.
         camstate1.aoiLeft      = xres*((AOIRectact.nwx*xcompression)/xres);
         camstate1.aoiTop       = yres*((AOIRectact.nwy*ycompression)/yres);
         camstate1.aoiWidth     = Math.max(xres,xres*((AOIRectact.xdim()*xcompression)/xres));
         camstate1.aoiHeight    = Math.max(yres,yres*((AOIRectact.ydim()*ycompression)/yres));
         // Convert AOI values from normal orientation to flipped orientation.
         if ((camstate1.scanDirection >> 8) != 'R') {
            camstate1.aoiLeft = camstate1.MAXWIDTH - camstate1.aoiLeft - camstate1.aoiWidth;
         }
         if ((camstate1.scanDirection & 0x00FF) != 'T') {
            camstate1.aoiTop = camstate1.MAXHEIGHT - camstate1.aoiTop - camstate1.aoiHeight;
         }
         camstate1.aoiLeftCenter = 0;
         camstate1.aoiTopCenter = 0;
      }

      vidstate.vidres.x.setmaxdatsamples = 3;
      vidstate.vidres.x.setmaxvidsamples = 3;
      vidstate.vidres.y.setmaxdatsamples = 3;
      vidstate.vidres.y.setmaxvidsamples = 3;

      // Update format with AOI.
      vidstate.vidformat.yviddim[1] = camstate1.aoiHeight/ycompression;
      // Video dimensions are stored in compressed pixels; the camera control then re-limits its
      // AOI height widget for the new state.
      vidstate.vidformat.xviddim[1] = camstate1.aoiWidth/xcompression;

      this.pan_camctrl.setStateConstraints(this.pan_camctrl.ni_aoiHeight, camstate1);

      // Commit to the camera.
      this.uploadCameraToFormat(camstate,vidstate);
   }

   protected boolean isCaptureSubEnabled(CameraState camstate,Kpxvidstate vidstate)
   {
      SiliconVideo9M021State camstate1 = (SiliconVideo9M021State)camstate;
      int ycompression =
          Math.max(
             (camstate1.subsample&0xFF)>>0,
             (camstate1.binning&0xFF)>>0
             );
      int xcompression =
          Math.max(
             (camstate1.subsample&0xFF00)>>8,
             (camstate1.binning&0xFF00)>>8
             );
      // Returns true only when video and data samples on both axes equal the full sensor size
      // divided by the compression.
      if (vidstate.vidres.x.vidsamples==camstate1.MAXWIDTH/xcompression
       && vidstate.vidres.x.datsamples==camstate1.MAXWIDTH/xcompression
       && vidstate.vidres.y.vidsamples==camstate1.MAXHEIGHT/ycompression
       && vidstate.vidres.y.datsamples==camstate1.MAXHEIGHT/ycompression
       ) {
         return(true);
      }
      return(false);
   }

   protected boolean isCaptureAllEnabled(CameraState camstate,Kpxvidstate vidstate)
   {
      SiliconVideo9M021State camstate1 = (SiliconVideo9M021State)camstate;
      int ycompression =
          Math.max(
             (camstate1.subsample&0xFF)>>0,
             (camstate1.binning&0xFF)>>0
             );
      int xcompression =
          Math.max(
             (camstate1.subsample&0xFF00)>>8,
             (camstate1.binning&0xFF00)>>8
             );
      // Returns true when the sampled size matches the format's video dimensions but is not the
      // full sensor size; full size or any mismatch returns false.
      if (vidstate.vidres.x.vidsamples==vidstate.vidformat.xviddim[1]
       && vidstate.vidres.y.vidsamples==vidstate.vidformat.yviddim[1]
       ) {
         if (vidstate.vidres.x.vidsamples==camstate1.MAXWIDTH/xcompression
          && vidstate.vidres.x.datsamples==camstate1.MAXWIDTH/xcompression
          && vidstate.vidres.y.vidsamples==camstate1.MAXHEIGHT/ycompression
          && vidstate.vidres.y.datsamples==camstate1.MAXHEIGHT/ycompression
          ) {
            return(false);
         }
         return(true);
      }
      return(false);
   }

   //***************************************************************************
   // Respond to utility widget events.
   // Extended from base.

   public void muiAction(Object object,Object arg,Object extra)
   {
      // Change control panel settings to match.
      if (object == this.lst_videoMode) {
         // Video mode changes are forwarded to the camera control's own widget and action, and the
         // base handler is skipped.
         this.pan_camctrl.lst_videoMode.updateVar(
            this.lst_videoMode.getTheVar().get());
         this.pan_camctrl.muiAction(this.pan_camctrl.lst_videoMode,null);
         return;
      }
      // Launch the hint page.
      if (object.equals(this.btn_std)
       && arg instanceof Integer) {
         // The help button returns after opening its page; other button codes fall through to the
         // base handler.
         switch (((Integer)arg).intValue()) {
         case 512:
            JEditorX.browseHTML(this, XXAP.theMainFrameApparent, XXAP.getHelpPath("sv1C45hint.htm"));
            return;
         default:
            break;
         }
      }

      // Update format.
      if (object instanceof MuiInput) {
         // Any other input widget updates adjstate first, passing itself as the source, so the
         // paired widgets resolve correctly before the base handler runs.
         this.getMuiInput(object);
      }

      // Defaults.
      super.muiAction1(object,arg);
   }

   private void uploadCameraToFormat(CameraState camstate,Kpxvidstate vidstate)
   {
      if (this.pan_camctrl == null) {
         return;
      }
      try {
         // Keeps the first cntlcntinit bytes of the format's control data and appends the camera
         // control's stream. cntlcntadj records the appended length, e.g. 4 initial bytes plus 10
         // gives a 14-byte array with cntlcntadj 10.
         int k = vidstate.camcntl.cntlcntinit;
         byte data[] = this.pan_camctrl.getUploadDataStream();
         byte data1[] = new byte[k+data.length];
         System.arraycopy(vidstate.camcntl.cntldata8, 0, data1, 0, k);
         System.arraycopy(data, 0, data1, k, data.length);
         vidstate.camcntl.cntldata8 = data1;
         vidstate.camcntl.cntlcntadj = data.length;
         // Timeout and retries only grow, to at least the control's timeout and one more than its
         // retry count.
         vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout,
                                                    this.pan_camctrl.getUploadDataTimeout());
         vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries,
                                                    this.pan_camctrl.getUploadDataRetries()+1);
      } catch (SerialControlException e) {
         ErrLog.post(this,e);
      }
   }

   void downloadFormatToCamera(CameraState camstate,Kpxcamcntl vidcamcntl)
   {
      if (this.pan_camctrl == null) {
         return;
      }
      // Only in control mode 2 with appended data: the segment after the initial bytes, as written
      // by uploadCameraToFormat, is handed back to the camera control.
      if (vidcamcntl.cntlmode == 2
       && vidcamcntl.cntlcntadj != 0
       ) {
         try {
            byte data1[] = new byte[vidcamcntl.cntlcntadj];
            System.arraycopy(vidcamcntl.cntldata8, vidcamcntl.cntlcntinit, data1, 0, data1.length);
            this.pan_camctrl.setUploadDataStream(data1);
         } catch (SerialControlException e) {
            ErrLog.post(this,e);
         }
         return;
      }
   }


   /**
    * Maps the four recognised submodels to their camera name strings; any other value gives an
    * empty name.
    */
   private String cameraName(int submodel)
   {
   switch (submodel) {
   case 10513:
      return("MT9M021");
   case 10514:
      return("MT9M021C");
   case 32821:
      return("SV9M021");
   case 32822:
      return("SV9M021C");
   default:
      return("");
   }
   }
   /**
    * Maps each recognised submodel to the mono member of its pair and throws for any other value.
    */
   private int monoModelOf(int submodel)
   {
   switch (submodel) {
   case 10513:
      return(10513);
   case 10514:
      return(10513);
   case 32821:
      return(32821);
   case 32822:
      return(32821);
   default:
      throw(new IllegalArgumentException());
   }
   }
   /**
    * Maps each recognised submodel to the color member of its pair and throws for any other value.
    */
   private int colorModelOf(int submodel)
   {
   switch (submodel) {
   case 10513:
      return(10514);
   case 10514:
      return(10514);
   case 32821:
      return(32822);
   case 32822:
      return(32822);
   default:
      throw(new IllegalArgumentException());
   }
   }
   /**
    * True only for the two submodels 32821 and 32822.
    */
   private boolean isSV(int submodel)
   {
   switch (submodel) {
   case 10513:
      return(false);
   case 10514:
      return(false);
   case 32821:
      return(true);
   case 32822:
      return(true);
   default:
      return(false);
   }
   }
   /**
    * True only for the submodels 10514 and 32822.
    */
   private boolean isColor(int submodel)
   {
   switch (submodel) {
   case 10513:
      return(false);
   case 10514:
      return(true);
   case 32821:
      return(false);
   case 32822:
      return(true);
   default:
      return(false);
   }
   }
   /**
    * All four recognised submodels use I2C address 32; any other gives 0.
    */
   private int i2cSlaveAddress(int submodel)
   {
   switch (submodel) {
   case 10513:
   case 10514:
   case 32821:
   case 32822:
      return(32);
   default:
      return(0);
   }
   }
   private void ratecalc(CameraState camstate,Kpxvidstate vidstate)
   {
      SiliconVideo9M021State camstate1 = (SiliconVideo9M021State)camstate;

      // The prescale bits and the low 16 bits of both tick counts are cleared before being
      // recomputed.
      vidstate.xcdxxformat.PRINC &= ~0x380;
      vidstate.xcdxxformat.prin  &= ~0xFFFF;
      vidstate.xcdxxformat.EXSYNC&= ~0;
      vidstate.xcdxxformat.exsync&= ~0xFFFF;
      // Defaults of one tick remain in video mode 99 or when no pixel clock is known.
      double expticks = 1.;
      double printicks = 1.;
      double surplusticks = 1.;
      int k = 0;

      if (camstate1.videoMode != 99 && camstate1.pixelClkFreq != 0.) {
         // Seconds per tick.
         double period = 2./(camstate1.pixelClkFreq*1.e6);
         if (this.fpgaCL2E1Series(this.model)) {
            period = 1024./(camstate1.pixelClkFreq*1.e6);
         }
         // The rate is first capped at the camera control's maximum for this camera state.
         this.adjstate.maxframerate = this.pan_camctrl.infoFrameRate(camstate1);
         this.adjstate.framerate = Math.min(this.adjstate.framerate,this.adjstate.maxframerate);
         // Camera exposure in milliseconds becomes ticks, e.g. 10 ms at 1 µs per tick is 10000.
         double exposureticks = camstate1.exposure/1000./period;
         // The minimum hold is one full period at the maximum rate plus 2 ticks, e.g. 16668.67
         // ticks at 60 Hz with 1 µs ticks.
         double minholdticks = 1./(period*this.adjstate.maxframerate)+2.;
         // The hold fills the rest of the requested period after exposure, but not below the
         // minimum. Example: at 30 Hz, 33333.33 minus 10000 gives 23333.33. The rate is then
         // recomputed from the ticks actually used.
         double holdticks = Math.max(1./(period*this.adjstate.framerate)-exposureticks,minholdticks);
         this.adjstate.framerate = 1./((holdticks+exposureticks)*period);
         // Bring exposure and hold into 16 bit tick counts with a prescaler.
         while (k < 7
          && ((int)exposureticks > 0xFFFF
             || (int)holdticks > 0xFFFF
             )
          ) {
            // Each pass halves both counts and doubles the prescale until both fit 16 bits or k
            // reaches 7; e.g. 100000 exposure ticks become 50000 with k 1.
            exposureticks /= 2.;
            holdticks /= 2.;
            k += 1;
         }
         // Counts still too large after k 7 are clipped to 65535.
         printicks = Math.min(holdticks,65535.);
         expticks = Math.min(exposureticks,65535.);
      }

      // Each count is at least one tick. 65535 stored into a short keeps the same low 16 bits,
      // which the reading code masks with 0xFFFF.
      double prinvalue = Math.max(printicks,1.);
      double exsyncvalue = Math.max(expticks,1.);
      vidstate.xcdxxformat.exsync = (short)IntX.round(exsyncvalue);
      vidstate.xcdxxformat.prin = (short)IntX.round(prinvalue);
      // k lands in PRINC bits 7 to 9, where formatToCameraAndWidgets reads it back.
      vidstate.xcdxxformat.PRINC |= k<<7;

      if (camstate1.videoMode != 99
       && this.adjstate.mode == 115
       && this.adjstate.trigger==(int)'b') {
         // Single shot by Snap Button reports the maximum rate and uses a one-tick hold.
         this.adjstate.framerate = this.adjstate.maxframerate;
         vidstate.xcdxxformat.prin = 1;
      }

      if (camstate1.videoMode == 99) {
         // In video mode 99, the rate is whatever the camera control reports for its own timing.
         this.adjstate.framerate = this.pan_camctrl.infoFrameRate(camstate1);
      }

      // The final rate goes into the format as a ratio built by IntX.doubleToRatio.
      vidstate.vidformat.is.framerate = IntX.doubleToRatio(this.adjstate.framerate,1<<30,0);
   }

   private void framemode(Kpxvidstate vidstate)
   {
      SiliconVideo9M021State camstate1 = (SiliconVideo9M021State)this.camstate;
      // Update format:
      if (camstate1.videoMode == 99) {
         // The first matching case sets the field periodicity: video mode 99 gives 1; a trigger
         // bit in mode 99 gives 8; a trigger bit in mode 115 gives 2; low bits 2 give 1; low bits
         // 0 give 4. Otherwise the value is left as it was.
         vidstate.vidformat.is.fieldperiodicity = 1;
      } else
      if ((vidstate.xcdxxformat.PRINC&1)==1
       && this.adjstate.mode==99
       && camstate1.videoMode!=99
       ) {
         vidstate.vidformat.is.fieldperiodicity = 8;
      } else
      if ((vidstate.xcdxxformat.PRINC&1)==1
       && this.adjstate.mode==115
       && camstate1.videoMode!=99
       ) {
         vidstate.vidformat.is.fieldperiodicity = 2;
      } else
      if ((vidstate.xcdxxformat.PRINC&3)==2
       && camstate1.videoMode!=99
       ) {
         vidstate.vidformat.is.fieldperiodicity = 1;
      } else
      if ((vidstate.xcdxxformat.PRINC&3)==0
       && camstate1.videoMode!=99
       ) {
         vidstate.vidformat.is.fieldperiodicity = 4;
      }
   }

   //##########################################################################
   // Coordinate with whitebalance panel without tighter binding.

   static class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel {
      private final PIXCIDXXSV9M021Adjust adjust;

      public WhiteBalancePanel(
         PIXCIDXXSV9M021Adjust adjust,
         CameraControlPanel camctrl,
         Kpxlib pxlib,
         VideoImageObj imageobj,
         ImageVorkerVideo imagevorker,
         PIXCIDXXWhiteBalanceParms parms,
         int options) {
         // The base panel receives the options with bit 0x1000 added.
         super(
            camctrl,
            pxlib,
            imageobj,
            imagevorker,
            parms,
            options|0x1000
            );
         this.adjust = adjust;
      }

      /**
       * Mode labels: uncorrected, then three color temperature presets.
       */
      protected String[] _ctmodes() {
         return new String[] {
            "Uncorrected",
            "6500\u00B0K",
            "4100\u00B0K",
            "2800\u00B0K",
            };
      }

      protected boolean enumModeParms(int ctmode,PIXCIDXXWhiteBalanceParms.WBC wbc)
      {
      // Each mode index maps to a packed triplet: camera model type in bits 16 to 23, color
      // reference in bits 8 to 15 and Bayer algorithm in bits 0 to 7; -1 means no such mode.
      if (this.indexToTriplet(ctmode) == -1) {
         return(false);
      }
      int cameramodelType      =
                     (this.indexToTriplet(ctmode)>>16)&0xFF;
      int ctreference          =
                     (this.indexToTriplet(ctmode)>> 8)&0xFF;
      int bayeralgorithm       =
                     (this.indexToTriplet(ctmode)>> 0)&0xFF;
      wbc.vidimage = new Kpxvidimage();

      // The Bayer argument is set only when option bit 0x200 is clear; algorithms 0 to 4 map to
      // fixed argument values and others leave it unset.
      if ((this.options&0x200) == 0) {
         switch (bayeralgorithm) {
         case 0:
            wbc.vidimage.bp.arg[0] = 27;
            break;
         case 1:
            wbc.vidimage.bp.arg[0] = 51;
            break;
         case 2:
            wbc.vidimage.bp.arg[0] = 15;
            break;
         case 3:
            wbc.vidimage.bp.arg[0] = 18;
            break;
         case 4:
            wbc.vidimage.bp.arg[0] = 0;
            break;
         default:
            break;
         }
      }

      wbc.vidimage.cs.mode = 0;
      // The case key is model type times _ncqmodes() plus reference. Each odd case sets cs.mode 1
      // and falls through into the even case below for the shared white balance and color matrix;
      // e.g. if _ncqmodes() were 2, type 1 with reference 1 would give key 3. Any other key gets
      // an identity matrix with white balance off.
      switch (cameramodelType*this._ncqmodes() + ctreference) {
      case 3:
         wbc.vidimage.cs.mode = 1;
      case 2:
         wbc.vidimage.cs.order = 1;
         wbc.vidimage.wb.mode = 3;
         wbc.vidimage.wb.brightreference[0][0] = 3385;
         wbc.vidimage.wb.brightreference[0][1] = 4494;
         wbc.vidimage.wb.brightreference[0][2] = 3614;
         wbc.vidimage.wb.brighttarget[0][0] = 4080;
         wbc.vidimage.wb.brighttarget[0][1] = 4048;
         wbc.vidimage.wb.brighttarget[0][2] = 4112;
         wbc.vidimage.wb.darkreference[0][0] = 0;
         wbc.vidimage.wb.gamma[0][0] = 700;
         wbc.ccintorgb[1][1] =  1.010498046875;
         wbc.ccintorgb[1][2] =  0.078369140625;
         wbc.ccintorgb[1][3] = -0.095458984375;
         wbc.ccintorgb[1][4] =  0.0;
         wbc.ccintorgb[2][1] = -0.320068359375;
         wbc.ccintorgb[2][2] =  1.642822265625;
         wbc.ccintorgb[2][3] = -0.31396484375;
         wbc.ccintorgb[2][4] =  0.0;
         wbc.ccintorgb[3][1] = -0.09912109375;
         wbc.ccintorgb[3][2] = -0.41650390625;
         wbc.ccintorgb[3][3] =  1.488037109375;
         wbc.ccintorgb[3][4] =  0.0;
         wbc.saturation = 100;
         break;
      case 5:
         wbc.vidimage.cs.mode = 1;
      case 4:
         wbc.vidimage.cs.order = 1;
         wbc.vidimage.wb.mode = 3;
         wbc.vidimage.wb.brightreference[0][0] = 3887;
         wbc.vidimage.wb.brightreference[0][1] = 4583;
         wbc.vidimage.wb.brightreference[0][2] = 2524;
         wbc.vidimage.wb.brighttarget[0][0] = 4113;
         wbc.vidimage.wb.brighttarget[0][1] = 4145;
         wbc.vidimage.wb.brighttarget[0][2] = 4209;
         wbc.vidimage.wb.darkreference[0][0] = 0;
         wbc.vidimage.wb.gamma[0][0] = 700;
         wbc.ccintorgb[1][1] =  1.10009765625;
         wbc.ccintorgb[1][2] = -0.040771484375;
         wbc.ccintorgb[1][3] = -0.067626953125;
         wbc.ccintorgb[1][4] =  0.0;
         wbc.ccintorgb[2][1] = -0.523681640625;
         wbc.ccintorgb[2][2] =  1.682861328125;
         wbc.ccintorgb[2][3] = -0.14599609375;
         wbc.ccintorgb[2][4] =  0.0;
         wbc.ccintorgb[3][1] = -0.238525390625;
         wbc.ccintorgb[3][2] = -0.490234375;
         wbc.ccintorgb[3][3] =  1.683349609375;
         wbc.ccintorgb[3][4] =  0.0;
         wbc.saturation = 100;
         break;
      case 7:
         wbc.vidimage.cs.mode = 1;
      case 6:
         wbc.vidimage.cs.order = 1;
         wbc.vidimage.wb.mode = 3;
         wbc.vidimage.wb.brightreference[0][0] = 4752;
         wbc.vidimage.wb.brightreference[0][1] = 4120;
         wbc.vidimage.wb.brightreference[0][2] = 2065;
         wbc.vidimage.wb.brighttarget[0][0] = 4092;
         wbc.vidimage.wb.brighttarget[0][1] = 4060;
         wbc.vidimage.wb.brighttarget[0][2] = 4124;
         wbc.vidimage.wb.darkreference[0][0] = 0;
         wbc.vidimage.wb.gamma[0][0] = 700;
         wbc.ccintorgb[1][1] =  0.837890625;
         wbc.ccintorgb[1][2] =  0.3984375;
         wbc.ccintorgb[1][3] = -0.2265625;
         wbc.ccintorgb[1][4] =  0.0;
         wbc.ccintorgb[2][1] = -0.505615234375;
         wbc.ccintorgb[2][2] =  1.75830078125;
         wbc.ccintorgb[2][3] = -0.240234375;
         wbc.ccintorgb[2][4] =  0.0;
         wbc.ccintorgb[3][1] = -0.345458984375;
         wbc.ccintorgb[3][2] = -0.777099609375;
         wbc.ccintorgb[3][3] =  2.03271484375;
         wbc.ccintorgb[3][4] =  0.0;
         wbc.saturation = 100;
         break;
      default:
         wbc.vidimage.cs.mode = 0;
         wbc.vidimage.cs.order = 1;
         wbc.vidimage.wb.mode = 0;
         wbc.vidimage.wb.gamma[0][0] = 700;
         wbc.saturation = 100;
         PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
         break;
      }

      // With white balance active, the color correction matrix is also copied to csintorgb.
      if (wbc.vidimage.wb.mode != 0) {
         LinearAlgebra.copy(wbc.ccintorgb,wbc.csintorgb);
      }

      // Take gamma and dark offset from green.
      for (int tapix = 0; tapix < 2; ++tapix) {
         // The loop spreads channel [0][0] gamma and dark offset to all three colors of rows 0 and
         // 1, and copies row 0's bright target and reference to row 1.
         wbc.vidimage.wb.gamma[tapix][0] =
         wbc.vidimage.wb.gamma[tapix][1] =
         wbc.vidimage.wb.gamma[tapix][2] =
            wbc.vidimage.wb.gamma[0][0];
         wbc.vidimage.wb.darkreference[tapix][0] =
         wbc.vidimage.wb.darkreference[tapix][1] =
         wbc.vidimage.wb.darkreference[tapix][2] =
            wbc.vidimage.wb.darkreference[0][0];
         wbc.vidimage.wb.brighttarget[tapix][0] = wbc.vidimage.wb.brighttarget[0][0];
         wbc.vidimage.wb.brighttarget[tapix][1] = wbc.vidimage.wb.brighttarget[0][1];
         wbc.vidimage.wb.brighttarget[tapix][2] = wbc.vidimage.wb.brighttarget[0][2];
         wbc.vidimage.wb.brightreference[tapix][0] = wbc.vidimage.wb.brightreference[0][0];
         wbc.vidimage.wb.brightreference[tapix][1] = wbc.vidimage.wb.brightreference[0][1];
         wbc.vidimage.wb.brightreference[tapix][2] = wbc.vidimage.wb.brightreference[0][2];
      }

      // Any valid mode index produces parameters, so the method returns true here.
      return(true);
      }
   }

}
