/*
 * Builds the capture adjustment panel for an imaging board and camera. It places board controls
 * for trigger, rates, exposure and resolution, plus color and white balance for submodel 1032,
 * beside a Cohu7700Control serial panel. Per-unit camera state, adjustment state and serial
 * parameters live in the PIXCIDXXCohu7700Parms.keeper arrays indexed by getUnitID(); the
 * constructor works on clones and dispose writes results back. Widget changes go through muiAction
 * into getMuiInput, which copies them into adjstate, while setMuiDisable enables controls from the
 * exposure mode and trigger input. The conversion hooks use ratecalc to encode trigger bits, scale
 * and counts into PRINC, exsync and prin, decode them in formatToCameraAndWidgets, then run
 * framemode and uploadCameraToFormat to copy the camera control's byte stream into the format.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Imaging board parameters panel
 * for a PIXCI(R) imaging board
 * connected to a Cohu 77xx-series monochrome or color camera.
 *
 * <p>
 * The camera's own serial controls are handled by a
 * {@link Cohu7700Control} panel shown beside this one.
 * The parameters configured in this panel
 * specify the trigger, exposure and frame rate
 * applied by the imaging board, the resolution and,
 * for the color model, the color and white balance.
 */

class PIXCIDXXCohu7700Adjust extends XCAPCaptureAdjustPanel
    implements MuiInputee
{

    /* Controls: */

    /** Camera and pixel format - monochrome, RGB, ...  */
    MuiListInput lst_cameramodel;

    /** Run mode - single or continuous.  */
    MuiDoxInput dox_mode;

    /** Controlled frame rate.  */
    MuiNumInput ni_framerate;

    /** Controlled exposure.  */
    MuiNumInput ni_exposure;

    /** Minimum retrigger period.  */
    MuiNumInput ni_trigerate;

    /** Trigger edge / selection.  */
    MuiListInput lst_triggerinput;

    /** Exposure mode.  */
    MuiListInput lst_exposureMode;

    /**
     * Shows either the frame rate or the retrigger period control,
     * depending on the trigger input.
     */
    MuiFlip flp_framerate;

    /** Card for capture, preset and color controls. */
    MuiCard card;

    /** Card for buffer, resolution and trigger controls. */
    MuiCard card0;

    /**
    * Camera state: Based on last adjustment.
    */
    PIXCIDXXCohu7700State adjstate = null;

    /**
     * Camera control.
     */
    CameraControlRS232 pan_camctrl;

    /**
     * Caption.
     */
    String camtitle;

    /**
     * Submodel - 1029 monochrome, 1032 color.
     */
    int submodel;

    /**
     * Constructs the panel.
     *
     * @param frame parent frame.
     * @param pixcilib library.
     * @param image device to process; null when the serial control
     *        goes through a Camera Link COM port.
     * @param v device to process.
     * @param flags options; bit 1 resets the stored camera and adjustment state,
     *        bit 4 resets the stored serial control parameters.
     * @param submodel camera submodel identifier: 1029 monochrome, 1032 color.
     * @param camtitle camera title string
     */
    public PIXCIDXXCohu7700Adjust(MuiFrame frame, Kpxlib pixcilib,
      VideoImageObj image, ImageVorkerVideo v, int flags, int submodel,
      String camtitle)

    {

        // getUnitID() picks this unit's slot in every PIXCIDXXCohu7700Parms.keeper array used
        // below and in dispose, so each unit keeps its own stored camera, adjustment, serial and
        // white balance state.
        super(frame,pixcilib,image,v,true,flags);

      this.camtitle = camtitle;
      // submodel decides below whether the RGB format item, the Color card and its white balance
      // panel are added; only 1032 adds them.
      this.submodel = submodel;

        // Reset stored camera state if requested or missing.
        if ((flags&1) != 0
        || PIXCIDXXCohu7700Parms.keeper
            .camstate[ getUnitID() ] == null)
            PIXCIDXXCohu7700Parms.keeper.camstate[
                getUnitID() ]
                    = new Cohu7700State();
        // Copy stored camera adjustment state, or start with defaults.
        if ( (flags&1) == 0
        && PIXCIDXXCohu7700Parms.keeper
            .adjstate[ getUnitID() ] != null)
            captadjparms = adjstate = (PIXCIDXXCohu7700State)
                PIXCIDXXCohu7700Parms.keeper
            .adjstate[ getUnitID() ].clone();
        else
            captadjparms = adjstate = new PIXCIDXXCohu7700State(submodel);
        // Serial control parameters.
        if ((flags&4) != 0
        || PIXCIDXXCohu7700Parms.keeper
            .rs232parm[ getUnitID() ] == null)
            PIXCIDXXCohu7700Parms.keeper.rs232parm[
                getUnitID() ]
                    = new RS232SerialControlParms();
        // Flags bit 4 replaces all three stored serial parameter sets, while bit 1 leaves them
        // alone; the Camera Link set is built with true exactly when an image object was given.
        if ((flags&4) != 0
        || PIXCIDXXCohu7700Parms.keeper
            .camlinkparm[ getUnitID() ] == null)
            PIXCIDXXCohu7700Parms.keeper.camlinkparm[
                getUnitID() ]
                    = new KxclibCamLinkSerialControlParms(
                        image != null
                        );
        // The camera control receives clserparm when image is null and camlinkparm otherwise, the
        // same test that picks its serial control object; it edits a clone of the stored camera
        // state, so the keeper copies change only when dispose stores them.
        if ((flags&4) != 0
        || PIXCIDXXCohu7700Parms.keeper
            .clserparm[ getUnitID() ] == null)
            PIXCIDXXCohu7700Parms.keeper.clserparm[
                getUnitID() ]
                    = new CamLinkCOMSerialControlParms("EPX", 8);

        // Duplicate caller's camera state.
        camstate = (Cohu7700State) PIXCIDXXCohu7700Parms
            .keeper.camstate[
                getUnitID() ].clone();

        // Initialize composite panel.
        camctrl = pan_camctrl
            = new Cohu7700Control(this,
                (Cohu7700State) camstate,
                (image == null)
                    ? PIXCIDXXCohu7700Parms.keeper.clserparm[ getUnitID() ]
                    : PIXCIDXXCohu7700Parms.keeper.camlinkparm[ getUnitID() ],
          camtitle,
                "",
                (image == null)
                    ? new CamLinkCOMSerialControl("EPX", 8)
                    : new KxclibCamLinkSerialControl(pixcilib, getUnitID()),
                0);

      // Assemble basic layout.
      MoiFrases fr = new MoiFrases(this.getClass());
        MuiBoxN b0, bRE, bR;

        // Camera Exposure
        lst_exposureMode = new MuiListInput(this,
          new RefIntVar( ((Cohu7700State) camstate).exposureMode),
          fr, "Camera Exp. Mode",
                MuiStyle1.intWidth,
          true,
                32
          );
        // This list edits the camera state's exposureMode, not adjstate; 120, the External item,
        // is the value setMuiDisable and cameraToFormatAndWidgets test before letting the board
        // time exposures.
        lst_exposureMode.addItem(fr, "External", 120);
        lst_exposureMode.addItem(fr, "High Speed", 108);
        lst_exposureMode.addItem(fr, "Low Speed", 102);
        lst_exposureMode.fixVar();
        lst_exposureMode.setTip(fr,
            "Camera's operating mode; "
          +"a duplicate of the Exposure Mode control for convenience. "
          +"See the Cohu camera's manual for more information."
            );

        // Trigger
        dox_mode = new MuiDoxInput(this,
          new RefIntVar(
            adjstate.trigmode
            ),
          -1,
          true,
                131072
          );
        // Run mode values are 115 for Single Shot and 99 for Continuous; the format code compares
        // trigmode with the chars 's' and 'c', which hold these same values.
        dox_mode.add(fr, "Single Shot", 115, true);
        dox_mode.add(fr, "Continuous", 99, true);
        dox_mode.fixVar();
        dox_mode.setTip(fr,
            "In camera modes where initiation of each exposure is controlled "
          +"externally (to the camera), "
          +"whether the imaging board is to "
          +"continuously generate periodic exposure pulses."
          );

        lst_triggerinput = new MuiListInput(this,
          new RefIntVar(
            adjstate.triginput
            ),
            fr, "Trigger Input",
                MuiStyle1.intWidth,
          true,
                32
          );
        // Trigger input values used throughout are 110 None, 43 Rising Edge, 45 Falling Edge and
        // 98 Snap Button, the last compared as 'b' in the format code.
        lst_triggerinput.addItem(fr, "None", 110);
        lst_triggerinput.addItem(fr, "Rising Edge", 43);
        lst_triggerinput.addItem(fr, "Falling Edge", 45);
        lst_triggerinput.addItem(fr, "Snap Button", "Button", 98);
        lst_triggerinput.fixVar();
        lst_triggerinput.setTip(fr,
            "In camera modes where initiation of each exposure is controlled "
          +"externally (to the camera), "
          +"how each single exposure is to be triggered: "
          +"None (for use with Continuous), "
          +"the rising edge of an external trigger, "
          +"the falling edge of an external trigger, "
          +"or by clicking Snap."
          );

        // Frame rate is limited to 0.01 through 30 and edits adjstate.framerate, the same field as
        // ni_trigerate below; flp_framerate shows only one of the two at a time.
        ni_framerate = new MuiNumInput(
          this,
          fr, "Controlled Frame Rate", null, 
                new RefDblVar(
                adjstate.framerate
          ),
          new MoiConstraintDblFreq(.01, 30.),
          new MoiStrDblFreq(102, 3,
             MuiStyle1.intWidth, 786438, 262144, 262144),
          new MoiIncDecDbl(1.0),
          MuiStyle1.intWidth,
          -1069481952
          );
        ni_framerate.setTip(fr,
            "In camera modes where the initiation of each exposure is "
          +"controlled externally (to the camera) "
          +"and where the imaging board is generating periodic exposure pulses, "
          +"the period, or rate, of the exposure pulses."
          );

        // Shares adjstate.framerate and the 0.01 to 30 range with ni_framerate but steps by 0.1
        // instead of 1.0; it replaces the frame rate control when an edge trigger is chosen.
        ni_trigerate = new MuiNumInput(
          this,
          fr, "Min. Retrigger Period", null, 
                new RefDblVar(
                adjstate.framerate
          ),
          new MoiConstraintDblFreq(.01, 30.),
          new MoiStrDblFreq(102, 3,
             MuiStyle1.intWidth, 786528, 64, 262144),
          new MoiIncDecDbl(.1),
          MuiStyle1.intWidth,
          -1069481952
          );
        ni_trigerate.setTip(fr,
            "The minimum period after application of one trigger "
          +"during which any additional triggers are ignored."
          );

        // The exposure range runs from .033 up to .033 times 2^16 * 4 * 2^7, that is 33554432 *
        // .033 = 1107296.256.
        ni_exposure = new MuiNumInput(this,
          fr, "Controlled Exposure", null, 
                new RefDblVar(
                adjstate.exposure
          ),
          new MoiConstraintDblTime(.033,
              Math.pow(2., 16.) * 4. * Math.pow(2., 7.) * .033),
          new MoiStrDblTime(102, 3,
             MuiStyle1.intWidth, 7, 2, 2),
          new MoiIncDecDbl(1.0),
          MuiStyle1.intWidth,
          -1069481952
          );
        ni_exposure.setTip(fr,
            "In camera modes where the duration of each exposure is "
          +"controlled externally (to the camera) "
          +"and by the imaging board, "
          +"the duration of the exposure pulses."
          );

        // Camera And Pixel Format
        lst_cameramodel = new MuiListInput(
          this,
          new RefIntVar(
            adjstate.cameraAndPixelFormat
            ),
          fr, "Camera Model",
                MuiStyle1.intWidth,
          true,
                32
          );
        // Only submodel 1032 offers RGB (67); format 67 enables sharpening, the Bayer algorithm
        // and the Color card in setMuiDisable, and selects submodel 0x0408 defaults in
        // widgetsToCameraAndFormat.
        lst_cameramodel.addItem(fr, "Monochrome", 1);
        if (submodel == 1032)
        lst_cameramodel.addItem(fr, "RGB", 67);
        lst_cameramodel.fixVar();

        // Resolution
        // Sharpening.
        addBayerSharpenWidget(fr);

        // Bayer color calculation algorithm.
        addBayerAlgWidget(fr);

        // Camera rates
        flp_framerate = new MuiFlip();
    // Flip keys follow setMuiDisable: 116 shows the retrigger period for edge triggers 43 and 45,
    // and 102 shows the frame rate otherwise. Right after this, getMuiInput(null) loads all
    // widgets into adjstate and setMuiDisable runs while card and card0 are still null, which is
    // why that method checks them.
    flp_framerate.addFlip(102, ni_framerate);  // Set to show ni_framerate
    flp_framerate.addFlip(116, ni_trigerate);  // Set to show ni_trigerate

 
      // Get initial values.
        getMuiInput(null);
      // Fix-up current user-desired enable/visible state.
      setMuiDisable(camstate);

     // Assemble common video capture layout.

        // Trigger
        bRE = new MuiBoxN(fr, "Trigger", new GridBagLayout() ,
            3407872
      );
        // Trigger tab rows appear in this order: exposure mode, the frame rate or retrigger flip,
        // exposure, trigger input, then the run mode with extra vertical insets.
        AwtX.gridBagAdd(bRE, 0,-1,1,1,
            GridBagConstraints.EAST,
                lst_exposureMode
            );
        AwtX.gridBagAdd(bRE, 0,-1,1,1,
            GridBagConstraints.EAST,
                flp_framerate
            );
        AwtX.gridBagAdd(bRE, 0,-1,1,1,
            GridBagConstraints.EAST,
                ni_exposure
            );
        AwtX.gridBagAdd(bRE, 0,-1,1,1,
            GridBagConstraints.EAST,
                lst_triggerinput
            );
        AwtX.gridBagAdd(bRE, 0,-1,1,1,
            GridBagConstraints.EAST,
            dox_mode,
            MuiStyle.getScaledVerticalInsets(50)
            );

      // The Resolution tab holds the model list, the sharpen and Bayer algorithm widgets made by
      // the add calls above, then the full-frame and sub-window buttons from the superclass.
      bR = new MuiBoxN(fr, "Resolution", new GridBagLayout() ,
            3407872
      );
        AwtX.gridBagAdd(bR, 0,-1,1,1,
            GridBagConstraints.EAST,
                lst_cameramodel
            );
        AwtX.gridBagAdd(bR, 0,-1,1,1,
            GridBagConstraints.EAST,
                ni_sharpen
            );
        AwtX.gridBagAdd(bR, 0,-1,1,1,
            GridBagConstraints.EAST,
                lst_bayeralg
            );
        AwtX.gridBagAdd(bR, 0,-1,1,1,
            GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL,
                btn_aoiall,
              MuiStyle.getScaledVerticalInsets()
            );
        AwtX.gridBagAdd(bR, 0,-1,1,1,
            GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL,
                btn_aoisub
            );
        b0 = new MuiBoxN(fr, "Note", new GridBagLayout() ,
            3407872
      );
        addPreliminaryWarning(b0);

      // card0 holds the Buf, Res and Trig tabs; setMuiDisable selects "Capt" and "Trig" by name,
      // so renaming a tab needs the same change there.
      card0 = new MuiCard(393216);
        card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
        card0.addCard(fr, "Res", "Capt Res", bR);
        card0.addCard(fr, "Trig", "Capt Trig", bRE);

      card = new MuiCard(1310720);
        card.addCard(fr, "Capt",
          new MuiBox1(fr, "Capture",
            new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(fr, "Preset", pan_saved);
        // The Color card exists only for submodel 1032. setMuiDisable disables the card named
        // "Color" for non-RGB formats inside a try that catches IllegalArgumentException.
        if (submodel == 1032)
        {
            // The white balance panel starts from this unit's stored wbparm and gets options 513,
            // which has bit 0x200 set, so enumModeParms leaves each preset's Bayer argument
            // untouched.
            pan_whitebalance2 = new WhiteBalance2Panel(this, null,
                pixcilib, image, v, PIXCIDXXCohu7700Parms.keeper.wbparm[getUnitID()],
                513);
          card.addCard(fr, "Color",
              new MuiBox1(fr, "Color & White Balance",
                    pan_whitebalance2)
            );
        }

      swingSetLayout(new BorderLayout());
      // The outer caption is the board name when no image object is given, otherwise the model
      // name configured for the image's unit.
      if (image == null)
            swingAdd(BorderLayout.WEST,
              new MuiBox1(pixcilib.getBoardName(),
              card));
        else
            swingAdd(BorderLayout.WEST,
              new MuiBox1(pixcilib.modelName(pixcilib.getConfModel(image.getUnitID()), true),
              card));
      swingAdd(BorderLayout.CENTER, new MuiBox1(camtitle,
          new MuiBorderPanel(null,
        pan_camctrl, null,
              null, null)));

        // Finish layout.
      pack();

        // set up hooks about user input and set resulting greying
      setVisible(true);
      // Hooks are set only after layout and display, once every widget and card used by the hook
      // methods exists.
      super.setHooks();

    }  // constructor

    /**
     * Saves the camera state, serial control parameters,
     * adjustment state and white balance parameters for this unit,
     * then disposes of the panel.
     */
    public void dispose()
    {

        // Write-back happens only when a camera control exists. A camera state of another class
        // ends in the caught ClassCastException, which leaves the stored state as it was.
        if (pan_camctrl != null)
        {
            // Update stored camera state.
            try {
                PIXCIDXXCohu7700Parms.keeper
          .camstate[ getUnitID() ]
                    = (Cohu7700State)pan_camctrl.getCameraState();
            } catch(ClassCastException cce) {
            }
            // Each comparison stores the control's serial parameters only into a slot whose
            // current object has exactly the same class name, so the matching slot is replaced and
            // slots of other classes keep their earlier objects.
            if ( pan_camctrl.getRS232Parms().getClass().getName()
                    .equals(PIXCIDXXCohu7700Parms.keeper
              .rs232parm[ getUnitID() ].getClass().getName()) )
                PIXCIDXXCohu7700Parms.keeper
          .rs232parm[ getUnitID() ]
                    = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
            if ( pan_camctrl.getRS232Parms().getClass().getName()
                    .equals(PIXCIDXXCohu7700Parms.keeper
              .camlinkparm[ getUnitID() ].getClass().getName()) )
                PIXCIDXXCohu7700Parms.keeper
          .camlinkparm[ getUnitID() ]
                    = (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
            if ( pan_camctrl.getRS232Parms().getClass().getName()
                    .equals(PIXCIDXXCohu7700Parms.keeper
              .clserparm[ getUnitID() ].getClass().getName()) )
                PIXCIDXXCohu7700Parms.keeper
          .clserparm[ getUnitID() ]
                    = (CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();

            // Update stored camera adjustment state.
            PIXCIDXXCohu7700Parms.keeper.adjstate[ getUnitID() ] =
                (PIXCIDXXCohu7700State) adjstate.clone();

        }

        // The camera control is disposed only after its state and serial parameters have been read
        // above.
        if (pan_camctrl != null)
            pan_camctrl.dispose();
        // Only the color submodel has a white balance panel; its parameters are stored from
        // getParmsCopy() before the superclass disposes the panel.
        if (pan_whitebalance2 != null)
        {
            PIXCIDXXCohu7700Parms.keeper.wbparm[ getUnitID() ]
            = pan_whitebalance2.getParmsCopy();
        }

        super.dispose();
    }

    /**
     * Query panel type.
     *
   * @return identifier.
     */
    public static int getAdjustPanelType()
    {
        return TYPECAMERACUSTOM;
    }

    /**
     *  Transfer current input to a local class member,
     * then invoke the superclass method.
     *
     * @param m widget whose input changed; null for all.
     */
    void getMuiInput(Object m)
    {
        // Update member field from input.
        adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar().get();
        adjstate.trigmode = dox_mode.getTheVar().get();
        adjstate.triginput = lst_triggerinput.getTheVar().get();
        adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
        // ni_framerate and ni_trigerate both write adjstate.framerate. With m null both run and
        // the retrigger value, read last, wins; a single widget change updates the field only from
        // that widget.
        if (m == null || m == ni_framerate)
            adjstate.framerate
                = ((RefDbl)ni_framerate.getTheVar()).get();
        if (m == null || m == ni_trigerate)
            adjstate.framerate
                = ((RefDbl)ni_trigerate.getTheVar()).get();

        super.getMuiInput(m);
        return;
    }

    /**
     *  Transfer current local class member to input,
     * then invoke the superclass method.
     */
    void setMuiInput()
    {
            lst_cameramodel.updateVar(adjstate.cameraAndPixelFormat);

        // Every widget is refreshed from adjstate except the exposure mode list, which reads the
        // camera state's exposureMode.
        lst_exposureMode.updateVar(
      ((Cohu7700State) camstate).exposureMode);

            dox_mode.updateVar(adjstate.trigmode);
            // Both rate widgets get the same value because they edit one field.
            ni_framerate.updateVar(adjstate.framerate);
            ni_trigerate.updateVar(adjstate.framerate);
            ni_exposure.updateVar(adjstate.exposure);
            lst_triggerinput.updateVar(adjstate.triginput);

        super.setMuiInput();
        return;
    }

    /**
     * Enables or disables controls according to the current
     * camera and adjustment state.
     */
    void setMuiDisable(CameraState camstate, final Kpxvidstate current)
    {
        Cohu7700State cohucamstate = (Cohu7700State)camstate;

        // The exposure mode list is usable only while the camera control reports its channel open
        // or offline.
        lst_exposureMode.setActive(
      pan_camctrl.isChannelOpenOrOffline()
      , 0);
    lst_cameramodel.setActive(
            true
      , 0);
    // Sharpening, the Bayer algorithm and the Color card are enabled only for format 67, the RGB
    // item.
    ni_sharpen.setActive(
            adjstate.cameraAndPixelFormat == 67
      , 0);
    lst_bayeralg.setActive(
            adjstate.cameraAndPixelFormat == 67
      , 0);
    // card is null on the first call from the constructor. The monochrome submodel has no card
    // named Color, and the try catches IllegalArgumentException around setDisabledAndUnset.
    try {
          if (card != null)
      card.setDisabledAndUnset(
          adjstate.cameraAndPixelFormat == 67
        , "Color");
    } catch(IllegalArgumentException iae) {
    }

        // Active states are recorded before the changes below so a control that turns from
        // inactive to active can be detected afterwards.
        boolean oldMode = dox_mode.getActive();
        boolean oldFramerate = ni_framerate.getActive();
        boolean oldExposure = ni_exposure.getActive();
        boolean oldTrigger = lst_triggerinput.getActive();
        boolean oldRetrigger = ni_trigerate.getActive();

        // Run mode, exposure and trigger input are active only in External mode (120). Frame rate
        // also needs trigger None (110) and a run mode other than Single Shot (115): External,
        // None, Continuous enables it, while External with Rising Edge does not.
        dox_mode.setActive(
      cohucamstate.exposureMode == 120
      , 0);
        ni_framerate.setActive((cohucamstate.exposureMode == 120
              && (adjstate.triginput == 110)
                && adjstate.trigmode != 115)
      , 0);
        ni_exposure.setActive(cohucamstate.exposureMode == 120
      , 0);
        lst_triggerinput.setActive(cohucamstate.exposureMode == 120
      , 0);
        // The retrigger period depends only on the trigger input, active for Rising (43) or
        // Falling (45) edge whatever the exposure mode; the flip uses the same test.
        ni_trigerate.setActive(adjstate.triginput == 43 || adjstate.triginput == 45
      , 0);
        flp_framerate.setFlip(
           (adjstate.triginput == 43 || adjstate.triginput == 45)
        ? 116 : 102);

        // When any of the five controls has just become active, the Capture card and its Trig tab
        // are brought forward so the newly usable controls are in view.
        if ((!oldMode && dox_mode.getActive())
        ||  (!oldFramerate && ni_framerate.getActive())
        ||  (!oldExposure && ni_exposure.getActive())
        ||  (!oldTrigger && lst_triggerinput.getActive())
        ||  (!oldRetrigger && ni_trigerate.getActive())
      )
        {
            // At least one control was inactive, but now active.
            try {
        if (card != null && card0 != null)
        {
      card.setCard("Capt");
      card0.setCard("Trig");
        }
      } catch(IllegalArgumentException iae) {
      }
        }

        super.setMuiDisable(camstate, current);
        return;
    }

    /**
     * Set the minimum time between exposures used by the rate calculation.
     */
    void setMuiConstraints(CameraState camstate, final Kpxvidstate current)
    {
        Cohu7700State cohucamstate = (Cohu7700State)camstate;

        // rnl is the lower bound ratecalc applies to the non-exposure part of the frame period, in
        // the same units as 1/framerate; it is fixed here whatever the camera state holds.
        adjstate.rnl = 0.033330000000000005;
        return;
    }

    /**
     * Process action input from Mui input.
     * 
     * @param m MUI input widget acted.
     * @param muiact action argument.
     */
    public void muiAction(Object m, Object muiact, Object extra)
    {

        // Forward the exposure mode to the camera control panel.
        if (m == lst_exposureMode)
        {
            ((Cohu7700Control)pan_camctrl).lst_exposureMode.updateVar(
                lst_exposureMode.getTheVar().get());
            ((Cohu7700Control)pan_camctrl).muiAction(
                ((Cohu7700Control)pan_camctrl).lst_exposureMode, null);
            // Exposure mode changes go to the camera control's own list and action handler, then
            // return, so getMuiInput and muiAction1 are not run for this widget.
            return;
        }


            // Detect action from specified widgets.
      if (m instanceof MuiInput)
          getMuiInput(m);  // Determine values of parameters.

        // Every other action reaches muiAction1 after any MuiInput has been read into adjstate.
        super.muiAction1(m, muiact);

        return;
    }

    /**
     * Update adjustment state and widgets from the current format.
     */
    void formatToCameraAndWidgets( CameraState camstate,
      final Kpxvidstate currentib)
    {
            Cohu7700State cohucamstate = (Cohu7700State)camstate;
            // camper is the length of one count, 1024 cycles of camclock; for example, a camclock
            // of 102400000 gives 0.00001 per count.
            double camper = 1024. / adjstate.camclock;
            // Counts are masked to 16 bits because ratecalc stores up to 0xffff in short fields,
            // where values above 32767 read back negative; a stored short of -1 becomes 65535.
            final int exsync = 0xffff & (int)currentib.xcdxxformat.exsync;
            final int prin = 0xffff & (int)currentib.xcdxxformat.prin;
            // PRINC bits 7 to 9 hold the power-of-two scale written by ratecalc; PRINC 0x100 gives
            // scal 2, a multiplier of 4.
            final int scal = (currentib.xcdxxformat.PRINC & 0x380)>>7;

            // Exposure time is count * camper * 2^scal: exsync 500 with camper 0.00001 and scal 0
            // gives 0.005, stored below as 5 in adjstate.exposure.
            double caminpd = exsync;
            caminpd *= camper;
            caminpd *= Math.pow(2, scal);

            double canhpd = prin;
            canhpd *= camper;
            canhpd *= Math.pow(2, scal);

            adjstate.exposure = 1000. * caminpd;
            // This inverts ratecalc, 1 / (exposure + gap + trt); continuing the example with prin
            // 9500 and trt 0 gives 1 / (0.005 + 0.095) = 10.
            adjstate.framerate =
                1.0 / (caminpd + canhpd + adjstate.trt);

            // With camera capture mode 0 the exposure is taken from the camera's line period
            // instead of the board counts.
            if (cohucamstate.captureMode == 0)
                adjstate.exposure = 1000. *
                    cohucamstate.expLinePeriod;

            if (cohucamstate.captureMode == 'c')
                adjstate.triginput = 110;

            // This decodes the trigger and mode from PRINC bits 0, 1 and 4, the same bits that
            // widgetsToCameraAndFormat sets; all eight combinations are listed. The char constants
            // match the list values: 'b' is 98, 's' is 115 and 'c' is 99.
            switch (currentib.xcdxxformat.PRINC & 0x13)
            {
                case 0:
                case 16:
                    adjstate.triginput = 'b';
                    adjstate.trigmode = 's';
                    break;
                // Case 3 is what widgetsToCameraAndFormat writes for Rising Edge (bits 0 and 1
                // set, 0x10 clear), and case 19 what it writes for Falling Edge.
                case 1:
                case 3:
                    adjstate.triginput = 43;
                    adjstate.trigmode = 's';
                    break;
                case 2:
                case 18:
                    adjstate.triginput = 110;
                    adjstate.trigmode = 'c';
                    break;
                case 17:
                case 19:
                    adjstate.triginput = 45;
                    adjstate.trigmode = 's';
                    break;
            }

        // framemode runs before the superclass hook and uploadCameraToFormat after it, the same
        // order as in the other two conversion hooks.
        framemode( currentib );

        super.formatToCameraAndWidgets( camstate, currentib);
        uploadCameraToFormat( camstate, currentib);
    }

    /**
     * Update format and widgets from the camera state.
     */
    void cameraToFormatAndWidgets( CameraState camstate,
      final Kpxvidstate currentib)
    {
        Cohu7700State cohucamstate = (Cohu7700State) camstate;
            currentib.vidformat.yviddim[1] = cohucamstate.aoiHeight;

            // Only External mode (120) recomputes counts through ratecalc. Any other mode forces
            // Single Shot with trigger None, clears PRINC bits 0, 1 and 0x20, and sets both counts
            // to 1.
            if (cohucamstate.exposureMode == 120)
            ratecalc( camstate, currentib);
            else
            {
                adjstate.trigmode = 's';
                adjstate.triginput = 110;
                currentib.xcdxxformat.PRINC &= ~0x1;
                currentib.xcdxxformat.PRINC &= ~0x02;
                currentib.xcdxxformat.PRINC &= ~0x20;
                currentib.xcdxxformat.exsync = 1;
                currentib.xcdxxformat.prin = 1;
            }
            framemode( currentib );
            super.cameraToFormatAndWidgets( camstate, currentib);
        uploadCameraToFormat( camstate, currentib);
    }

    /**
     * Update camera and format objects from widgets.
     * 
     * @param m Specific widget; null if unknown or dialog shown.
     */
    void widgetsToCameraAndFormat( CameraState camstate,
      final Kpxvidstate currentib, Object m)
    {
        Cohu7700State cohucamstate = (Cohu7700State)camstate;

          // Choosing a camera model loads default board state for model 14 with submodel 0x0405
          // (Monochrome) or 0x0408 (RGB). captadjparms is the same object as adjstate, so bayeralg
          // follows the new defaults; a JpxerrnoException is logged and the copy skipped.
          if (m == lst_cameramodel && pxlib != null)
          {
            try {
              Kpxdevinfo info = new Kpxdevinfo();
              Kpxvidstate kpxvidstate = new Kpxvidstate();
              info.model = 14;
              switch (adjstate.cameraAndPixelFormat)
              {
                case 1:
                  info.submodel = 0x0405;
                  break;
                case 67:
                  info.submodel = 0x0408;
                  break;
              }
              // Only the fields copied below replace current settings; the rest of the current
              // format stays as it was.
              pxlib.initStateCopy(
                0, 0, kpxvidstate, info, "default", 31232
                );
              // Copy defaults.
              currentib.vidimage.bp = kpxvidstate.vidimage.bp;
              captadjparms.bayeralg = currentib.vidimage.bp.arg[0];
              currentib.vidimage.cs  = kpxvidstate.vidimage.cs;
              currentib.vidformat.dat  = kpxvidstate.vidformat.dat;
              currentib.vidformat.xvidoffset  = kpxvidstate.vidformat.xvidoffset;
              currentib.vidformat.yvidoffset  = kpxvidstate.vidformat.yvidoffset;
            } catch(JpxerrnoException jpxe) {
              ErrLog.post(this, (Exception) jpxe);
                }         
          }



            // PRINC and EXSYNC are rebuilt from zero on each call, so bits from an earlier trigger
            // choice do not carry over; ratecalc later adds bit 2, bit 5 and the scale bits.
            currentib.xcdxxformat.PRINC = 0;
            currentib.xcdxxformat.EXSYNC = 0;


            // A trigger other than None forces Single Shot, and Continuous forces trigger None,
            // keeping the two consistent; each rule reacts only to the widget that changed.
            if (m == lst_triggerinput && pxlib != null)
                if (adjstate.triginput != 110)
                    adjstate.trigmode = 's';

            if (m == dox_mode && pxlib != null)
                if (adjstate.trigmode == 'c')
                    adjstate.triginput = 110;

            // Bit 1 marks continuous running; the switch below also sets it for both edge
            // triggers.
            if (adjstate.trigmode == 'c')
                currentib.xcdxxformat.PRINC |= 2;

            // A changed exposure resets the frame rate to the constraint maximum of 30, so
            // ratecalc uses the shortest period. With exposure 10 and trt 0 the gap is 1/30 - 0.01
            // = 0.0233, then raised to rnl, 0.03333.
            if (m == ni_exposure)
                adjstate.framerate =
                    ((MoiConstraintDbl)
                        ni_framerate.getConstraints())
                            .getMaxValue();

            // Trigger encodings: None clears bit 0 and keeps bit 1 from Continuous, Snap clears
            // bits 0 and 1, Rising sets bits 0 and 1 with 0x10 clear, and Falling also sets 0x10;
            // formatToCameraAndWidgets decodes them through PRINC & 0x13.
            switch (adjstate.triginput)
            {
                case 110:
                    currentib.xcdxxformat.PRINC &= ~0x1;
                    break;

                case 'b':
                    currentib.xcdxxformat.PRINC &= ~0x1;
                    currentib.xcdxxformat.PRINC &= ~0x02;
                    break;

                case 43:
                    currentib.xcdxxformat.PRINC |= 2;
                    currentib.xcdxxformat.PRINC |= 1;
                    currentib.xcdxxformat.PRINC &= ~0x10;
                    break;

                case 45:
                    currentib.xcdxxformat.PRINC |= 2;
                    currentib.xcdxxformat.PRINC |= 1;
                    currentib.xcdxxformat.PRINC |= 0x10;
                    break;
            }

        // ratecalc must follow the trigger encoding because it reads triginput and ORs further
        // PRINC bits in rather than resetting them.
        ratecalc( camstate, currentib);
            framemode( currentib );
            super.widgetsToCameraAndFormat( camstate, currentib, m);
        uploadCameraToFormat( camstate, currentib);
    }

    /**
     * Update acquisition rates from the adjustment state to
     *  the format's exposure and period counters.
     *
     * @param camstate target.
     * @param current target format.
     */
    private void ratecalc( CameraState camstate,
      final Kpxvidstate current)
    {
        Cohu7700State cohucamstate = (Cohu7700State)camstate;
        int i;
        double caminpd, rate, exposure;

            current.xcdxxformat.prin = 0;
            current.xcdxxformat.exsync = 0;
            // Bits 2 and 5 are set on every rate calculation; bits 7 to 9 are cleared and
            // rewritten with the scale at the end.
            current.xcdxxformat.PRINC |= 4;
            current.xcdxxformat.PRINC |= 0x20;


            i = 0;
            caminpd = 1024. / adjstate.camclock;
            // rate is the non-exposure part of the frame period, never below rnl. With framerate
            // 10, trt 0, exposure 5 and caminpd 0.00001: 0.1 - 0.005 = 0.095, giving counts 500
            // and 9500 at scale 0.
            rate = 1.0 / adjstate.framerate - adjstate.trt;
            exposure = adjstate.exposure / 1000.;
            rate = Math.max(adjstate.rnl, rate - exposure);
            exposure /= caminpd;
            rate /= caminpd;

            // Scale down by powers of two until both counts fit 16 bits.
            while (i < 7 && ((int)exposure > 0xffff || (int)rate > 0xffff))
            {
                // Both counts are halved together so they share one scale; a rate of 200000 halves
                // to 100000, then 50000, leaving i at 2.
                exposure /= 2.;
                rate /= 2.;
                i++;
            }

            // Three bits hold the scale, so the loop stops at 7, and any count still too large is
            // clamped to 0xffff.
            if (i >= 7)
            {
                i = 7;
                exposure = Math.min(exposure, 0xffff);
                rate = Math.min(rate, 0xffff);
            }

            // Any trigger input other than None sets the period count to 1, so in triggered modes
            // only the exposure count comes from the timing fields.
            if (adjstate.triginput != 110)
                rate = 1;

            // Counts are truncated to integers and kept at least 1, so a zero exposure still gives
            // exsync 1.
            exposure = (int)Math.max(1, exposure);
            rate = (int)Math.max(1, rate);

            // Scale i goes into PRINC bits 7 to 9, so i of 2 gives 0x100. The short casts keep the
            // low 16 bits, which formatToCameraAndWidgets masks back into 0 through 0xffff.
            current.xcdxxformat.PRINC &= ~0x380;
            current.xcdxxformat.PRINC |= (i << 7);
            current.xcdxxformat.exsync = (short)exposure;
            current.xcdxxformat.prin = (short)rate;
    }

    /**
     * Set the field periodicity from the trigger and run mode.
     * 
     * @param current target format.
     */
    private void framemode(final Kpxvidstate current)
    {
            Cohu7700State cohucamstate = (Cohu7700State)this.camstate;

            // Bit 0 set gives periodicity 8 when Continuous and 2 when Single Shot; bits 0-1 equal
            // to 2 give 1; both clear give 4. Capture mode 'c' overrides all to 1. With bit 0 set
            // and a run mode that is neither, the value is left unchanged.
            if ( (current.xcdxxformat.PRINC & 1) == 1
                && adjstate.trigmode == 'c'
                && cohucamstate.captureMode != 'c')
                current.vidformat.is.fieldperiodicity = 8;
            else if ((current.xcdxxformat.PRINC & 1) == 1
                && adjstate.trigmode == 's'
                && cohucamstate.captureMode != 'c')
                current.vidformat.is.fieldperiodicity = 2;
            else if ((current.xcdxxformat.PRINC & 3) == 2
                && cohucamstate.captureMode != 'c')
                current.vidformat.is.fieldperiodicity = 1;
            else if ((current.xcdxxformat.PRINC & 3) == 0
                && cohucamstate.captureMode != 'c')
                current.vidformat.is.fieldperiodicity = 4;

            if (cohucamstate.captureMode == 'c')
                current.vidformat.is.fieldperiodicity = 1;
    }

    /**
     * Upload camera-specific data to the format object.
     */
    private void uploadCameraToFormat(CameraState camstate,
      Kpxvidstate currentib)
    {
        try {
            // The control's bytes go after the cntlcntreset, cntlcntxmteot, cntlcntrcveot and
            // cntlcntinit sections of cntldata8. cntlcntadj records their length so
            // downloadFormatToCamera can read the same slice back.
            byte[] cntlstream = pan_camctrl
            .getUploadDataStream();
            System.arraycopy(cntlstream, 0,
                currentib.camcntl.cntldata8,
          currentib.camcntl.cntlcntreset
                + currentib.camcntl.cntlcntxmteot
                + currentib.camcntl.cntlcntrcveot
          + currentib.camcntl.cntlcntinit,
                cntlstream.length);
            currentib.camcntl.cntlcntadj = cntlstream.length;
            // Timeout and retries are only raised, to at least what the camera control asks for
            // (retries plus one), never lowered below the format's existing values.
            currentib.camcntl.cntlrcvtout =
                Math.max(
                    currentib.camcntl.cntlrcvtout,
          pan_camctrl
              .getUploadDataTimeout()
                    );
            currentib.camcntl.cntlretries =
                Math.max(
                    currentib.camcntl.cntlretries,
                    pan_camctrl
              .getUploadDataRetries() + 1
                    );
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            // A stream too long for cntldata8 fails in arraycopy before anything is written and is
            // reported as not fitting; cntlcntadj keeps its earlier value.
            ErrLog.postError(this, mesgCamDataNotFit);
        } catch (SerialControlException sce) {
            ErrLog.post(this, sce);
        }
    }

    /**
     * Download camera-specific data from the format object.
     */
    void downloadFormatToCamera(CameraState camstate,
      Kpxcamcntl cntl)
    {
        // Only control mode 4 with a non-empty adjustment section is restored, read from the same
        // offset sum that uploadCameraToFormat writes to.
        if (cntl.cntlmode == 4
        &&  cntl.cntlcntadj != 0)
        {
            try {

              byte[] cntlstream = new byte[cntl.cntlcntadj];
              System.arraycopy( cntl.cntldata8,
                    cntl.cntlcntreset
              + cntl.cntlcntxmteot
              + cntl.cntlcntrcveot
              + cntl.cntlcntinit,
                cntlstream, 0, cntlstream.length );
              pan_camctrl.setUploadDataStream(cntlstream);

            } catch (SerialControlException sce) {
                ErrLog.post(this, sce);
            }
        }
        return;
    }

    /**
     * Update camera state and format to reflect the
     * area of interest.
     * The vertical offset and height are aligned to
     * multiples of the vertical data granularity,
     * the horizontal offset and width to the horizontal granularity.
     *
     * @param camstate camera state to be updated.
     * @param current format to be updated.
     * @param suggrect boundary of area of interest;
     * <tt>null</tt> indicates full frame.  
     */
    protected void aoiToWidgetsAndCameraAndFormat( CameraState camstate,
          final Kpxvidstate current,
      Jpxywindow rawrect, Jpxywindow floorrect, Jpxywindow suggrect)
    {
        Cohu7700State cohucamstate = (Cohu7700State)camstate;

            // A null suggrect restores full frame: AOI top 0, height 1004, and the set-max flags
            // on both axes.
            if (suggrect == null)
            {
                // Format
                cohucamstate.aoiTop = 0;
                cohucamstate.aoiHeight = 1004;
                current.vidformat.yviddim[1] = 1004;

                // Full frame
                current.vidres.x.setmaxdatsamples = 1;
                current.vidres.x.setmaxvidsamples = 1;
                current.vidres.y.setmaxdatsamples = 1;
                current.vidres.y.setmaxvidsamples = 1;
            }
            else
            {
                IntX.lcm(2, Math.max(1, current.vidformat.xdatdim[3])); // per cur capture config
                // ydim is the lcm of 2 and the vertical data granularity, so top and height are
                // multiples of it. With granularity 1 ydim is 2, and nwy 101 with height 503 gives
                // top 100 and height 502; the height is never below ydim.
                final int ydim =
                    IntX.lcm(2, Math.max(1, current.vidformat.ydatdim[3])); // per cur capture config

                // Format
                cohucamstate.aoiTop = ydim * (suggrect.nwy / ydim);
                cohucamstate.aoiHeight = Math.max(ydim, ydim * (suggrect.ydim() / ydim));
                current.vidformat.yviddim[1] = cohucamstate.aoiHeight;

                // Partial frame
                final int vdatx = Math.max(1,
                    current.vidformat.xdatdim[3]);   // per cur capture config
                // Width rounds down to a multiple of xdatdim[3] and offset to a multiple of
                // xvidoffset[3], each at least 1; width 100 with granularity 8 gives 96, and nwx
                // 13 with 4 gives 12.
                final int vvidx = Math.max(1,
                    current.vidformat.xvidoffset[3]);    // per cur capture config

                // Calculate optimized offsets and dimension
                current.vidres.x.setmaxdatsamples = 0;
                current.vidres.x.setmaxvidsamples = 0;
                current.vidres.x.setmidvidoffset = 0;
                current.vidres.x.datsamples =
                    current.vidres.x.vidsamples =
                        Math.max(vdatx, vdatx * (suggrect.xdim() / vdatx));
                current.vidres.x.vidoffset = vvidx * (suggrect.nwx / vvidx);
            }

            // The camera control's stream is copied into the format again after the AOI change.
            uploadCameraToFormat(camstate, current);
    }

    /**
     * Identify mode configuration status.
     * 
     * @param current Current configuration.
     * @return true when the capture resolution is the full 1004 by 1004.
     */
    protected boolean isCaptureSubEnabled( CameraState camstate,
      final Kpxvidstate current)
    {
    Cohu7700State cohucamstate = (Cohu7700State)camstate;

        // The sub-window choice is enabled only at the full 1004 by 1004 capture;
        // isCaptureAllEnabled below returns the exact opposite for the same four sizes.
        if ( current.vidres.x.vidsamples == 1004
        &&   current.vidres.x.datsamples == 1004
        &&   current.vidres.y.vidsamples == 1004
        &&   current.vidres.y.datsamples == 1004)
            return true;

        return false;
    }

    /**
     * Identify mode configuration status.
     * 
     * @param current Current configuration.
     * @return false when the capture resolution is the full 1004 by 1004.
     */
    protected boolean isCaptureAllEnabled( CameraState camstate,
      final Kpxvidstate current)
    {
        Cohu7700State cohucamstate = (Cohu7700State)camstate;

        if ( current.vidres.x.vidsamples == 1004
        &&   current.vidres.x.datsamples == 1004
        &&   current.vidres.y.vidsamples == 1004
        &&   current.vidres.y.datsamples == 1004)
            return false;

        return true;
    }

    /**
     * White balance panel with preset parameter sets for this camera.
     */
    static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
    {
        final private PIXCIDXXCohu7700Adjust owner;

        public WhiteBalance2Panel(
            final PIXCIDXXCohu7700Adjust owner, CameraControlPanel main,
            Kpxlib pixcilib, VideoImageObj image, ImageVorkerVideo v, final PIXCIDXXWhiteBalanceParms initial,
            int options
        )
        {
            super(main, pixcilib, image, v, initial, options);

            this.owner = owner;
        }

        /**
         * Fills wb with preset i and returns true, or returns false when indexToTriplet(i) gives
         * -1.
         */
        protected boolean enumModeParms(int i, PIXCIDXXWhiteBalanceParms.WBC wb)
        {
            if ( indexToTriplet(i) == -1 )
                return false;
            // The triplet packs edge, mode and algorithm in bytes 2, 1 and 0; if _ncqmodes()
            // returned 4, edge 1 and mode 1 would give modeabs 5.
            final int edge = 0xff & (indexToTriplet(i)>>16);
            final int mode = 0xff & (indexToTriplet(i)>>8);
            final int alg = 0xff & (indexToTriplet(i)>>0);
            final int modeabs = edge * _ncqmodes() + mode;

            // A new Kpxvidimage gives each preset its own image parameters to fill.
            wb.vidimage = new Kpxvidimage();

            // Build unique parameter sets.
            if ((options&0x200) == 0)
            switch (alg)
            {
            // The algorithm picks a Bayer argument only when options lacks bit 0x200; the panel
            // built in the constructor passes 513, which has it set.
            case 0: wb.vidimage.bp.arg[0] = 27; break;
            case 1: wb.vidimage.bp.arg[0] = 51; break;
            case 2: wb.vidimage.bp.arg[0] = 15; break;
            case 3: wb.vidimage.bp.arg[0] = 18; break;
            case 4: wb.vidimage.bp.arg[0] = 0; break;
            }
            // Cases 2-3, 4-5 and 6-7 each share one set of references and targets. In each pair
            // the even case keeps saturation 100 with cs.mode 0, and the odd case uses saturation
            // 120, cs.mode 1 and a 1.2 saturation matrix in csintorgb.
            switch (modeabs)
            {
            // Any other modeabs, such as 0 or 1, gets white balance mode 0 with gamma 1000 and
            // saturation 100.
            default:
                wb.vidimage.cs.mode = 0;
                wb.vidimage.cs.order = 1;
                wb.vidimage.wb.mode = 0;
                wb.vidimage.wb.gamma[0][0] = 1000;
                wb.saturation = 100;
                break;
            case  2:
                wb.vidimage.wb.brightreference[0][0] = 4064;
                wb.vidimage.wb.brightreference[0][1] = 4109;
                wb.vidimage.wb.brightreference[0][2] = 4000;
                wb.vidimage.wb.brighttarget[0][0]   = 4068;
                wb.vidimage.wb.brighttarget[0][1]   = 4100;
                wb.vidimage.wb.brighttarget[0][2]   = 4036;
                wb.vidimage.wb.darkreference[0][0]   = 0;
                wb.vidimage.wb.gamma[0][0] = 1000;
                wb.saturation = 100;
                wb.vidimage.cs.mode = 0;
                wb.vidimage.cs.order = 1;
                wb.vidimage.wb.mode = 3;
                break;
            case  3:
                wb.vidimage.wb.brightreference[0][0] = 4064;
                wb.vidimage.wb.brightreference[0][1] = 4109;
                wb.vidimage.wb.brightreference[0][2] = 4000;
                wb.vidimage.wb.brighttarget[0][0]   = 4068;
                wb.vidimage.wb.brighttarget[0][1]   = 4100;
                wb.vidimage.wb.brighttarget[0][2]   = 4036;
                wb.vidimage.wb.darkreference[0][0]   = 0;
                wb.vidimage.wb.gamma[0][0] = 1000;
                PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness( wb.csintorgb, 1.2, 1.0 );
                wb.saturation = 120;
                wb.vidimage.cs.mode = 1;
                wb.vidimage.cs.order = 1;
                wb.vidimage.wb.mode = 3;
                break;
            case  4:
                wb.vidimage.wb.brightreference[0][0] = 3890;
                wb.vidimage.wb.brightreference[0][1] = 4360;
                wb.vidimage.wb.brightreference[0][2] = 2877;
                wb.vidimage.wb.brighttarget[0][0]   = 4068;
                wb.vidimage.wb.brighttarget[0][1]   = 4036;
                wb.vidimage.wb.brighttarget[0][2]   = 4100;
                wb.vidimage.wb.darkreference[0][0]   = 0;
                wb.vidimage.wb.gamma[0][0] = 1000;
                wb.saturation = 100;
                wb.vidimage.cs.mode = 0;
                wb.vidimage.cs.order = 1;
                wb.vidimage.wb.mode = 3;
                break;
            case  5:
                wb.vidimage.wb.brightreference[0][0] = 3890;
                wb.vidimage.wb.brightreference[0][1] = 4360;
                wb.vidimage.wb.brightreference[0][2] = 2877;
                wb.vidimage.wb.brighttarget[0][0]   = 4068;
                wb.vidimage.wb.brighttarget[0][1]   = 4036;
                wb.vidimage.wb.brighttarget[0][2]   = 4100;
                wb.vidimage.wb.darkreference[0][0]   = 0;
                wb.vidimage.wb.gamma[0][0] = 1000;
                PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness( wb.csintorgb, 1.2, 1.0 );
                wb.saturation = 120;
                wb.vidimage.cs.mode = 1;
                wb.vidimage.cs.order = 1;
                wb.vidimage.wb.mode = 3;
                break;
            case  6:
                wb.vidimage.wb.brightreference[0][0] = 4466;
                wb.vidimage.wb.brightreference[0][1] = 4411;
                wb.vidimage.wb.brightreference[0][2] = 1408;
                wb.vidimage.wb.brighttarget[0][0]   = 4104;
                wb.vidimage.wb.brighttarget[0][1]   = 4072;
                wb.vidimage.wb.brighttarget[0][2]   = 4136;
                wb.vidimage.wb.darkreference[0][0]   = 0;
                wb.vidimage.wb.gamma[0][0] = 1000;
                wb.saturation = 100;
                wb.vidimage.cs.mode = 0;
                wb.vidimage.cs.order = 1;
                wb.vidimage.wb.mode = 3;
                break;
            case  7:
                wb.vidimage.wb.brightreference[0][0] = 4466;
                wb.vidimage.wb.brightreference[0][1] = 4411;
                wb.vidimage.wb.brightreference[0][2] = 1408;
                wb.vidimage.wb.brighttarget[0][0]   = 4104;
                wb.vidimage.wb.brighttarget[0][1]   = 4072;
                wb.vidimage.wb.brighttarget[0][2]   = 4136;
                wb.vidimage.wb.darkreference[0][0]   = 0;
                wb.vidimage.wb.gamma[0][0] = 1000;
                PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness( wb.csintorgb, 1.2, 1.0 );
                wb.saturation = 120;
                wb.vidimage.cs.mode = 1;
                wb.vidimage.cs.order = 1;
                wb.vidimage.wb.mode = 3;
                break;
            }

        // ccintorgb is the identity when cs.mode is 0 or saturation differs from 100, otherwise a
        // copy of csintorgb. For every preset above this yields the identity, since cs.mode 1
        // appears only with saturation 120.
        if (wb.vidimage.cs.mode == 0)
            PIXCIDXXWhiteBalance2Panel.setIdentity(wb.ccintorgb);
        else
        if (wb.saturation != 100)
            PIXCIDXXWhiteBalance2Panel.setIdentity(wb.ccintorgb);
        else
            LinearAlgebra.copy(wb.ccintorgb, wb.csintorgb);

        // Replicate the first set of values to all colors and both rows.
        for (int col = 0;  col < 2;  col++)
        {
            // The presets set only [0][0] of gamma and darkreference, so that value is spread to
            // all three colors of both rows; bright targets and references copy row 0 per color,
            // and at col 0 these copy row 0 onto itself.
            wb.vidimage.wb.gamma[col][2] =
                wb.vidimage.wb.gamma[col][1] =
                wb.vidimage.wb.gamma[col][0] =
                    wb.vidimage.wb.gamma[0][0];
            wb.vidimage.wb.darkreference[col][2] =
                wb.vidimage.wb.darkreference[col][1] =
                wb.vidimage.wb.darkreference[col][0] =
                    wb.vidimage.wb.darkreference[0][0];
            wb.vidimage.wb.brighttarget[col][0] = wb.vidimage.wb.brighttarget[0][0];
            wb.vidimage.wb.brighttarget[col][1] = wb.vidimage.wb.brighttarget[0][1];
            wb.vidimage.wb.brighttarget[col][2] = wb.vidimage.wb.brighttarget[0][2];
            wb.vidimage.wb.brightreference[col][0] = wb.vidimage.wb.brightreference[0][0];
            wb.vidimage.wb.brightreference[col][1] = wb.vidimage.wb.brightreference[0][1];
            wb.vidimage.wb.brightreference[col][2] = wb.vidimage.wb.brightreference[0][2];
            }


            return true;
        }
    }

} /* PIXCIDXXCohu7700Adjust */
