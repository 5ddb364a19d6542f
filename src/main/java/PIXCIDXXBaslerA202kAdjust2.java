/*
 * Builds a capture-adjustment panel for one camera family on an imaging board and keeps three
 * bodies of state in step: the camera state held by a serial camera-control panel, the board's
 * video format in Kpxvidstate, and this panel's own trigger, exposure and rate settings in
 * adjstate. Per-unit state is loaded from static keeper arrays indexed by getUnitID() in the
 * constructor and written back in dispose. The *To* methods convert in each direction: widget
 * edits are encoded into PRINC, exsync and prin by ratecalc and framemode, format values are
 * decoded back into exposure and rate, and each path ends in uploadCameraToFormat, which
 * serializes camera commands into the format's control buffer. A nested subclass supplies
 * white-balance presets when the controller model is 0x944.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Implements MuiInputee so widget events arrive at muiAction. Fields used but not declared here,
 * such as camstate, camctrl, captadjparms, pan_whitebalance2 and the box and button widgets, come
 * from the superclass.
 */
class PIXCIDXXBaslerA202kAdjust2 extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
    /**
     * Single Shot ('s') or Continuous ('c'), bound to adjstate.trigmode.
     */
    MuiDoxInput dox_mode;

    MuiNumInput ni_framerate;

    MuiNumInput ni_exposure;

    /**
     * Bound to the same adjstate.framerate as ni_framerate. flp_framerate shows only one of the
     * two at a time.
     */
    MuiNumInput ni_trigerate;

    /**
     * Trigger source coded as 'n', '+', '-' or 'b' in adjstate.triginput.
     */
    MuiListInput lst_triggerinput;

    /**
     * Mirrors the camera panel's exposure-mode list. muiAction forwards changes to that list
     * instead of applying them here.
     */
    MuiListInput lst_expMode;

    /**
     * Shows ni_framerate under key 0x66 or ni_trigerate under key 0x74, as chosen in
     * setMuiDisable.
     */
    MuiFlip flp_framerate;

    /**
     * Controller model passed as cntlmodel. The value 0x944 enables white balance and forces
     * binning 0x0101 in cameraToFormatAndWidgets.
     */
    int submodel;

    /**
     * Board model. The value 0xe turns on the output-mode and binning adjustments in
     * cameraToFormatAndWidgets.
     */
    int model;

    /**
     * The same object is also assigned to captadjparms, so the superclass sees every change.
     * Exposure is stored as the period times 1,000,000, and ratecalc divides it back.
     */
    PIXCIDXXBaslerA202kState adjstate = null;

    CameraControlRS232 pan_camctrl;

    /**
     * Enumerates preset white-balance parameter sets for the superclass's white-balance panel, one
     * preset per index.
     */
    static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
    {
        private final PIXCIDXXBaslerA202kAdjust2 owner;

        public
            WhiteBalance2Panel
                ( PIXCIDXXBaslerA202kAdjust2 owner
                , CameraControlPanel panel
                , Kpxlib pxlib
                , VideoImageObj capobj
                , ImageVorkerVideo parent
                , PIXCIDXXWhiteBalanceParms keeper
                , int options
                )
        {
            super (panel, pxlib, capobj, parent, keeper, options);
            this.owner = owner;
        }

        protected String nameOfStdFilter()
        { return "B&W 486";
        }

        /**
         * Fills parms for preset i and returns true. Once indexToTriplet(i) is -1 it returns
         * false, which ends the enumeration.
         */
        protected boolean enumModeParms (int i, PIXCIDXXWhiteBalanceParms.WBC parms)
        { if (indexToTriplet(i) == -1)
            { return false;
            }

            // The triplet packs three bytes: bits 16-23 give subbw, 8-15 give subcs and 0-7 give
            // subft. For example, 0x010203 gives subbw 1, subcs 2 and subft 3.
            int subbw = (indexToTriplet(i) >> 16) & 0xff;
            int subcs = (indexToTriplet(i) >> 8) & 0xff;
            int subft = (indexToTriplet(i) >> 0) & 0xff;
            Kpxvidimage image;

            // Each call starts from a new Kpxvidimage, so values set for one preset do not carry
            // over into the next.
            parms.vidimage = new Kpxvidimage();

            // Only when bit 0x0200 of options is clear does subft 0-4 choose arg[0]. Any other
            // subft leaves arg[0] as it is.
            if ((options & 0x0200) == 0)
            { switch (subft)
                { case 0:
                    parms.vidimage.bp.arg[0] = 0x1b;
                    break;
                  case 1:
                    parms.vidimage.bp.arg[0] = 0x33;
                    break;
                  case 2:
                    parms.vidimage.bp.arg[0] = 0x0f;
                    break;
                  case 3:
                    parms.vidimage.bp.arg[0] = 0x12;
                    break;
                  case 4:
                    parms.vidimage.bp.arg[0] = 0x00;
                    break;
                }
            }

            // The key is subbw*_ncqmodes()+subcs. If _ncqmodes() is 2, subbw 1 with subcs 1 gives
            // 3. Each even key from 2 to 6 pairs with the next odd key: they share reference
            // values, and the odd key adds cs.mode 1 with saturation 110.
            switch (subbw*_ncqmodes()+subcs)
            { case 2:
                image = parms.vidimage;

                // Only channel 0 of row 0 is set here for bright target, dark reference and gamma.
                // The loop after the switch spreads these values to every channel and both rows.
                image.wb.brightreference[0][0] = 180;
                image.wb.brightreference[0][1] = 141;
                image.wb.brightreference[0][2] = 95;
                image.wb.brighttarget[0][0] = 180;

                image.wb.darkreference[0][0] = 0;
                image.wb.gamma[0][0] = 1000;

                parms.saturation = 100;
                parms.vidimage.cs.mode = 0;
                parms.vidimage.cs.order = 1;
                parms.vidimage.wb.mode = 3;
                break;

              case 3:
                image = parms.vidimage;

                image.wb.brightreference[0][0] = 180;
                image.wb.brightreference[0][1] = 141;
                image.wb.brightreference[0][2] = 95;
                image.wb.brighttarget[0][0] = 180;

                image.wb.darkreference[0][0] = 0;
                image.wb.gamma[0][0] = 1000;

                // Scales csintorgb by a saturation of 1.1. The saturation value of 110 set next
                // records the same factor and steers the ccintorgb choice below.
                PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(parms.csintorgb,1.1,1.);
                parms.saturation = 110;
                parms.vidimage.cs.mode = 1;
                parms.vidimage.cs.order = 1;
                parms.vidimage.wb.mode = 3;
                break;

              case 4:
                image = parms.vidimage;

                // Unlike keys 2 and 6, this key sets no dark reference, so the loop spreads
                // whatever darkreference[0][0] the new image holds.
                image.wb.brightreference[0][0] = 191;
                image.wb.brightreference[0][1] = 220;
                image.wb.brightreference[0][2] = 112;
                image.wb.brighttarget[0][0] = 220;

                image.wb.gamma[0][0] = 1000;

                parms.saturation = 100;
                parms.vidimage.cs.mode = 0;
                parms.vidimage.cs.order = 1;
                parms.vidimage.wb.mode = 3;
                break;

              case 5:
                image = parms.vidimage;

                image.wb.brightreference[0][0] = 191;
                image.wb.brightreference[0][1] = 220;
                image.wb.brightreference[0][2] = 112;
                image.wb.brighttarget[0][0] = 220;

                image.wb.gamma[0][0] = 1000;

                PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(parms.csintorgb,1.1,1.);
                parms.saturation = 110;
                parms.vidimage.cs.mode = 1;
                parms.vidimage.cs.order = 1;
                parms.vidimage.wb.mode = 3;
                break;

              case 6:
                image = parms.vidimage;

                image.wb.brightreference[0][0] = 222;
                image.wb.brightreference[0][1] = 127;
                image.wb.brightreference[0][2] = 80;
                image.wb.brighttarget[0][0] = 222;

                image.wb.darkreference[0][0] = 0;
                image.wb.gamma[0][0] = 1000;

                parms.saturation = 100;
                parms.vidimage.cs.mode = 0;
                parms.vidimage.cs.order = 1;
                parms.vidimage.wb.mode = 3;
                break;

              case 7:
                image = parms.vidimage;

                image.wb.brightreference[0][0] = 222;
                image.wb.brightreference[0][1] = 127;
                image.wb.brightreference[0][2] = 80;
                image.wb.brighttarget[0][0] = 222;

                image.wb.darkreference[0][0] = 0;
                image.wb.gamma[0][0] = 1000;

                PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(parms.csintorgb,1.1,1.);
                parms.saturation = 110;
                parms.vidimage.cs.mode = 1;
                parms.vidimage.cs.order = 1;
                parms.vidimage.wb.mode = 3;
                break;

              // Any other key, including 0 and 1, sets wb.mode 0 with gamma 1000 and no color
              // space.
              default:
                parms.vidimage.cs.mode = 0;
                parms.vidimage.cs.order = 1;
                parms.vidimage.wb.mode = 0;
                parms.vidimage.wb.gamma[0][0] = 1000;
                parms.saturation = 100;
                break;
            }
  
            // ccintorgb becomes identity when color space is off or saturation differs from 100.
            // Only color space on at saturation 100 copies csintorgb.
            if (parms.vidimage.cs.mode == 0)
            { PIXCIDXXWhiteBalance2Panel.setIdentity(parms.ccintorgb);
            }
            else if (parms.saturation != 100)
            { PIXCIDXXWhiteBalance2Panel.setIdentity(parms.ccintorgb);
            }
            else
            { LinearAlgebra.copy(parms.ccintorgb,parms.csintorgb);
            }
  
            // Rows 0 and 1 both take row 0's values. For jj 0, row 0 copies onto itself, so that
            // pass only widens channel 0 to channels 1 and 2.
            for (int jj = 0; jj < 2; jj++)
            {
                parms.vidimage.wb.gamma[jj][0]     =
                parms.vidimage.wb.gamma[jj][1]     =
                parms.vidimage.wb.gamma[jj][2]     = parms.vidimage.wb.gamma[0][0];
  
                parms.vidimage.wb.darkreference[jj][0]     =
                parms.vidimage.wb.darkreference[jj][1]     =
                parms.vidimage.wb.darkreference[jj][2]     = parms.vidimage.wb.darkreference[0][0];

                parms.vidimage.wb.brighttarget[jj][0]     =
                parms.vidimage.wb.brighttarget[jj][1]     =
                parms.vidimage.wb.brighttarget[jj][2]     = parms.vidimage.wb.brighttarget[0][0];

                parms.vidimage.wb.brightreference[jj][0]     = parms.vidimage.wb.brightreference[0][0];
                parms.vidimage.wb.brightreference[jj][1]     = parms.vidimage.wb.brightreference[0][1];
                parms.vidimage.wb.brightreference[jj][2]     = parms.vidimage.wb.brightreference[0][2];
            }
  
            return true;
        }
    }

    public static
        int getAdjustPanelType ()
    { return TYPECAMERACUSTOM;
    }

    /*----builder API------------------------------------------------*/

    MuiCard card, card0;

    /**
     * Order matters. Keeper slots are created or reset first, then the camera-control panel is
     * built from a clone of the stored camera state, then the widgets are bound, and only then is
     * the layout packed, shown and hooked.
     */
    public
        PIXCIDXXBaslerA202kAdjust2
            ( MuiFrame frame
            , Kpxlib pxlib
            , VideoImageObj capobj
            , ImageVorkerVideo parent
            , int options
            , int model
            , int cntlmodel
            , String title
            )
    { super (frame,pxlib,capobj,parent,true,options);
        this.submodel = cntlmodel;
        this.model = model;

        // Bit 1 of options discards the stored camera state. Otherwise a saved state is reused,
        // and one is created only if the slot is empty.
        if
            (  (options & 1) != 0
            || PIXCIDXXBaslerA202kParms.keeper.camstate[getUnitID()] == null
            )
        { PIXCIDXXBaslerA202kParms.keeper.camstate[getUnitID()] = new BaslerA202kState ();
        }

        // Works on a clone of the saved adjustment state, so the keeper's copy changes only when
        // dispose stores a new clone.
        if
            (  (options & 1) == 0
            && PIXCIDXXBaslerA202kParms.keeper.adjstate[getUnitID()] != null
            )
        { captadjparms = this.adjstate = (PIXCIDXXBaslerA202kState)PIXCIDXXBaslerA202kParms.keeper.adjstate[getUnitID()].clone();
        }
        else
        { captadjparms = this.adjstate = new PIXCIDXXBaslerA202kState ();
        }

        // Bit 4 of options resets all three serial-parameter slots. Otherwise each empty slot is
        // filled.
        if
            (  (options & 4) != 0
            || PIXCIDXXBaslerA202kParms.keeper.rs232parm[getUnitID()] == null
            )
        { PIXCIDXXBaslerA202kParms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms ();
        }

        if
            (  (options & 4) != 0
            || PIXCIDXXBaslerA202kParms.keeper.camlinkparm[getUnitID()] == null
            )
        { PIXCIDXXBaslerA202kParms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkCOMSerialControlParms (capobj != null);
        }

        if
            (  (options & 4) != 0
            || PIXCIDXXBaslerA202kParms.keeper.clserparm[getUnitID()] == null
            )
        { PIXCIDXXBaslerA202kParms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms ("EPX",8);
        }

        camstate = (BaslerA202kState)PIXCIDXXBaslerA202kParms.keeper.camstate[getUnitID()].clone();

        // The model string passed depends on whether cntlmodel is 0x92c. Bit 0x40 of options
        // passes NOSHOWANDTELL.
        camctrl = pan_camctrl = new BaslerA202kControl
            ( this
            , (BaslerA202kState)camstate
            , PIXCIDXXBaslerA202kParms.keeper.camlinkparm[getUnitID()]
            , title
            , (cntlmodel == 0x92c)?"A202k":"A202kc"
            , new KxclibCamLinkCOMSerialControl
                  ( pxlib
                  , capobj != null? capobj.getUnitID(): 0
                  ), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
            );

        MoiFrases frases = new MoiFrases (this.getClass());

        // Bound to the camera state's expMode, not to adjstate, so its value tracks the camera
        // panel.
        lst_expMode = new MuiListInput
                  ( this
                  , new RefIntVar (((BaslerA202kState)camstate).expMode)
                  , frases, "Camera Exp. Mode"
                  , MuiStyle1.intWidth
                  , 1 != 0
                  , 32
                  );
        lst_expMode.addItem (frases, "Free Run Prog.", IntX.CC(112, 102));
        lst_expMode.addItem (frases, "EXSYNC Level", IntX.CC(108, 120));
        lst_expMode.addItem (frases, "EXSYNC Prog.", IntX.CC(112, 120));
        lst_expMode.fixVar ();
        lst_expMode.setTip (frases, "Camera's operating mode; a duplicate"
               + " of the Exposure Mode control for convenience. See"
               + " the Basler camera's manual for more information."
            );

        dox_mode = new MuiDoxInput
            ( this
            , new RefIntVar (adjstate.trigmode)
            , -1
            , 1 != 0
            , 131072
            );

        dox_mode.add
            ( frases
            , "Single Shot"
            , 's'
            , 1 != 0
            );
        dox_mode.add
            ( frases
              , "Continuous"
            , 'c'
            , 1 != 0
            );
        dox_mode.fixVar ();
        dox_mode.setTip (frases, "In camera modes where initiation of each"
                + " exposure is controlled externally (to the camera), whether"
                + " the imaging board is to continuously generate periodic"
                + " exposure pulses."
            );

        lst_triggerinput = new MuiListInput
                  ( this
                  , new RefIntVar (adjstate.triginput)
                  , frases, "Trigger Input"
                  , MuiStyle1.intWidth
                  , 1 != 0
                  , 32
                  );
        lst_triggerinput.addItem (frases, "None", 'n');
        lst_triggerinput.addItem (frases, "Rising Edge", '+');
        lst_triggerinput.addItem (frases, "Falling Edge", '-');
        lst_triggerinput.addItem (frases, "Snap Button", "Button", 'b');
        lst_triggerinput.fixVar ();
        lst_triggerinput.setTip (frases, "In camera modes where initiation of each"
               + " exposure is controlled externally (to the camera), how each single exposure"
               + " is to be triggered: By clicking Snap (no external trigger),"
               + " the rising edge of an external trigger, or the falling edge"
               + " of an external trigger."
            );

        // The range given here is replaced by 0.001 to 48 in setMuiConstraints.
        ni_framerate = new MuiNumInput
            ( this, frases, "Controlled Frame Rate", null
            , new RefDblVar (adjstate.framerate)
            , new MoiConstraintDblFreq(0.003,58000.)
            , new MoiStrDblFreq
                  ( 'f'
                  , 3
                  , MuiStyle1.intWidth
                  , 786438
                  , 262144
                  , 262144
                    )
            , new MoiIncDecDbl (1.)
            , MuiStyle1.intWidth
            , -1069481952
            );
        ni_framerate.setTip(frases,"In camera modes where the initiation"
        + " of each exposure is controlled externally (to the camera) and"
        + " where the imaging board is generating periodic exposure pulses,"
        + " the period, or rate, of the exposure pulses.");

        // Same variable as ni_framerate, but with a finer increment of 0.1.
        ni_trigerate = new MuiNumInput
            ( this
            , frases
            , "Min. Retrigger Period"
            , null
            , new RefDblVar (adjstate.framerate)
            , new MoiConstraintDblFreq(0.003,58000.)
            , new MoiStrDblFreq
                  ( 'f'
                  , 3
                  , MuiStyle1.intWidth
                  , 786528
                  , 64
                  , 262144
                    )
            , new MoiIncDecDbl (.1)
            , MuiStyle1.intWidth
            , -1069481952
            );
         ni_trigerate.setTip(frases,"The minimum period after application"
         + " of one trigger during which any additional triggers are ignored.");

        // The upper bound works out to 4*128*65536/62.5 = 536870.912.
        ni_exposure = new MuiNumInput
            ( this, frases, "Controlled Exposure", null
            , new RefDblVar (adjstate.exposure)
            , new MoiConstraintDblTime(0.064,4*Math.pow(2,7)*Math.pow(2,16)/62.5)
            , new MoiStrDblTime
                  ( 'f'
                  , 3
                  , MuiStyle1.intWidth
                  , 7
                  , 1
                  , 1
                    )
            , new MoiIncDecDbl (10.)
            , MuiStyle1.intWidth
            , -1069481952
            );
         ni_exposure.setTip(frases,"In camera modes where the duration"
         + " of each exposure is controlled externally (to the camera) and"
         + " by the imaging board, the duration of the exposure pulses.");

        // Only controller model 0x944 gets the white-balance card and the Bayer widgets.
        if (cntlmodel == 0x944)
        {
            pan_whitebalance2 = new WhiteBalance2Panel
                  ( this
                  , pan_camctrl
                  , pxlib
                  , capobj
                  , parent
                  , PIXCIDXXBaslerA202kParms.keeper.wbparm[getUnitID()]
                  , 513
                    );

            super.addBayerSharpenWidget (frases);
            super.addBayerAlgWidget (frases);
        }

        flp_framerate = new MuiFlip ();
        flp_framerate.addFlip(0x66,ni_framerate);
        flp_framerate.addFlip(0x74,ni_trigerate);

        // Reads the widgets into adjstate and sets which controls are active before the layout is
        // built.
        getMuiInput (null);
        setMuiDisable (camstate);

        MuiBoxN triggers = new MuiBoxN
                  ( frases, "Trigger"
                  , new GridBagLayout()
                  , 3407872
                  );

        AwtX.gridBagAdd (triggers, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_expMode);
        AwtX.gridBagAdd (triggers, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd (triggers, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd (triggers, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
        AwtX.gridBagAdd (triggers, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets (50));

        MuiBoxN resolution = new MuiBoxN
                  ( frases, "Resolution"
                  , new GridBagLayout()
                  , 3407872
                  );

        AwtX.gridBagAdd (resolution, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets ());
        AwtX.gridBagAdd (resolution, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

        // card0 sits inside card's "Capt" card. setMuiDisable selects "Capt" and then "Trig" to
        // reach the trigger box.
        card0 = new MuiCard (393216);
        card0.addCard
            ( frases
              , "Buf"
            , "Capt Buf"
            , box_bufs
            );
        card0.addCard
            ( frases
              , "Trig"
            , "Capt Trig"
            , triggers
            );

        card = new MuiCard
              ( 1310720
                );

        card.addCard
            ( frases
              , "Capt"
              , new MuiBox1
                    ( frases
                    , "Capture"
                    , new MuiBorderPanel (null, null, card0, null, box_live)
                    )
            );
          card.addCard ( frases, "Preset", pan_saved);

        if (pan_whitebalance2 != null)
        { card.addCard
            ( frases
                  , "Color"
                  , new MuiBox1 (frases, "White Balance", pan_whitebalance2)
                  );
        }

        swingSetLayout(new BorderLayout ());
        swingAdd("East", new MuiBox1 (title, pan_camctrl));
        // The title is the board name when there is no capture object, otherwise the configured
        // model name for its unit.
        swingAdd("Center",new MuiBox1 ( (capobj == null)? pxlib.getBoardName () : pxlib.modelName (pxlib.getConfModel (capobj.getUnitID()), true), card));

        pack();
        setVisible (true);

        // Called last, after the panel is visible.
        super.setHooks();
    }

    /**
     * Reads the state from pan_camctrl and saves it into the keeper before pan_camctrl is
     * disposed, because the reads need the live panel.
     */
    public void dispose ()
    { if (pan_camctrl != null)
      { try
        { PIXCIDXXBaslerA202kParms.keeper.camstate[getUnitID()] = (BaslerA202kState)pan_camctrl.getCameraState ();
        }
        catch(ClassCastException ce) {}
        // The current serial parameters are stored only in the slot whose saved object has the
        // same class name, so each slot keeps its own type.
        if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXBaslerA202kParms.keeper.rs232parm[getUnitID()].getClass().getName()))
        { PIXCIDXXBaslerA202kParms.keeper.rs232parm[getUnitID()]
                  = (RS232SerialControlParms)pan_camctrl.getRS232Parms ();
        }
        if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXBaslerA202kParms.keeper.camlinkparm[getUnitID()].getClass().getName()))
        { PIXCIDXXBaslerA202kParms.keeper.camlinkparm[getUnitID()]
                  = (KxclibCamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms ();
        }
        if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXBaslerA202kParms.keeper.clserparm[getUnitID()].getClass().getName()))
        { PIXCIDXXBaslerA202kParms.keeper.clserparm[getUnitID()]
                  = (CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms ();
        }
        // Stores a clone, so later use of this panel's adjstate cannot alter the saved copy.
        PIXCIDXXBaslerA202kParms.keeper.adjstate[getUnitID()] = (PIXCIDXXBaslerA202kState)adjstate.clone ();
      }
      if (pan_camctrl != null)
      { pan_camctrl.dispose ();
      }
      // The white-balance parameters are saved as a copy only if the panel was created, which
      // happens only for model 0x944.
      if (pan_whitebalance2 != null)
      { PIXCIDXXBaslerA202kParms.keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy ();
      }
        super.dispose ();
    }

    /*----MuiPanel API-----------------------------------------------*/

    void getMuiInput (Object src)
    {
        // Trigger mode, input and exposure are read on every call, whatever src is.
        adjstate.trigmode = dox_mode.getTheVar().get ();
        adjstate.triginput = lst_triggerinput.getTheVar().get ();
        adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get ();

        // When src is null, both branches run, and the retrigger widget's value, read last, is
        // what adjstate.framerate keeps.
        if (src == null || src == ni_framerate)
        { adjstate.framerate = ((RefDbl)ni_framerate.getTheVar ()).get ();
        }
        if (src == null || src == ni_trigerate)
        { adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar ()).get ();
        }
        
        super.getMuiInput (src);
    }

    /**
     * Both rate widgets are refreshed from the one framerate value. expMode comes from the camera
     * state.
     */
    void setMuiInput ()
    {lst_expMode.updateVar(((BaslerA202kState)camstate).expMode);
    dox_mode.updateVar (adjstate.trigmode);
        ni_framerate.updateVar (adjstate.framerate);
      ni_trigerate.updateVar(adjstate.framerate);
        ni_exposure.updateVar (adjstate.exposure);
        lst_triggerinput.updateVar (adjstate.triginput);

        super.setMuiInput ();
    }

    /**
     * Records each control's previous active flag so the check below can tell which controls have
     * just turned on.
     */
    void setMuiDisable (CameraState state, Kpxvidstate vidstate)
    { BaslerA202kState camstate = (BaslerA202kState) state;

      // The exposure-mode list depends only on the channel being open or offline.
      lst_expMode.setActive( pan_camctrl.isChannelOpenOrOffline() ,0);
        boolean mode = dox_mode.getActive ();
        boolean rateactive = ni_framerate.getActive ();
        boolean expactive = ni_exposure.getActive ();
        boolean trinactive = lst_triggerinput.getActive ();
        boolean trigrateactive = ni_trigerate.getActive();
        boolean open = pan_camctrl.isChannelOpenOrOffline();

        dox_mode.setActive
        ( open && (camstate.expMode != IntX.CC(112, 102))
        ,0
            );

        // Frame rate is editable only with trigger input 'n', mode 'c' and an expMode other than
        // IntX.CC(112, 102).
        ni_framerate.setActive
            ( open
            && (adjstate.triginput == 'n')
            && (adjstate.trigmode == 'c')
            && (camstate.expMode != IntX.CC(112, 102))
            ,0
            );

        // Exposure is editable only in expMode IntX.CC(108, 120).
        ni_exposure.setActive
        ( open
        && (camstate.expMode == IntX.CC(108, 120))
        ,0
        );

        lst_triggerinput.setActive
        ( open
        && (camstate.expMode != IntX.CC(112, 102))
        ,0
        );

        // The retrigger period applies only to edge triggers and ignores open and expMode.
        ni_trigerate.setActive(adjstate.triginput == '+' || adjstate. triginput =='-',0);
        
        // With an edge trigger the retrigger field is shown. Otherwise the frame-rate field is
        // shown.
        flp_framerate.setFlip((adjstate.triginput == '+' ||adjstate.triginput =='-'  )?0x74:0x66);
        
        // bring the trigger card forward when a control becomes active
        if
            (  (!mode && dox_mode.getActive())
            || (   !rateactive
                && ni_framerate.getActive()
                   )
            || (   !expactive
                && ni_exposure.getActive()
                   )
            || (  !trinactive
                && lst_triggerinput.getActive()
                   )
            || (  !trigrateactive
             && ni_trigerate.getActive()
                ) )
        { try
            { if (card != null && card0!=null)
                { card.setCard("Capt");
                  // An IllegalArgumentException from setCard is ignored, and the method carries on
                  // to the superclass.
                  card0.setCard("Trig");
                }
            }
            catch (IllegalArgumentException ex)
            { }
        }

        super.setMuiDisable (state,vidstate);
    }

    /**
     * Narrows both rate widgets to 0.001 to 48 and clamps the stored rate into that range. For
     * example, 60 becomes 48 and 0.0005 becomes 0.001.
     */
    void setMuiConstraints (CameraState state, Kpxvidstate vidstate)
    {
        BaslerA202kState camstate = (BaslerA202kState)state;

        double min_framerate = 1/1000.;
        double max_framerate = 48  ;
        
        ni_framerate.setConstraintsAndFix
            (new MoiConstraintDblFreq(min_framerate,max_framerate));
            ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(min_framerate,max_framerate));
        adjstate.framerate =
              Math.min
                  ( max_framerate
                  , Math.max
                        ( min_framerate
                        , adjstate.framerate
                        )
                  );

        super.setMuiConstraints (state,vidstate);
    }

    /*----MuiInputee API---------------------------------------------*/

    public void muiAction (Object src, Object arg, Object extra)
    { if (src == lst_expMode)
      { ((BaslerA202kControl)pan_camctrl).lst_expMode.updateVar
            ( lst_expMode.getTheVar ().get()
            );
            ((BaslerA202kControl)pan_camctrl).muiAction(((BaslerA202kControl)pan_camctrl).lst_expMode,null);
            // Returns early, so a mode change is neither read into adjstate nor passed to
            // muiAction1 here.
            return;
      }
        // Only MuiInput sources refresh adjstate. Every source except lst_expMode still reaches
        // muiAction1.
        if (src instanceof MuiInput)
        { getMuiInput (src);
        }
        super.muiAction1 (src,arg);
    }

    /**
     * Decodes a format chosen elsewhere back into camera state and widget values. The superclass
     * runs first, then the camera commands are regenerated.
     */
    void formatToCameraAndWidgets
        ( CameraState state
        , Kpxvidstate vidstate
        )
    { BaslerA202kState camstate = (BaslerA202kState) state;

        // The low four bits of outputMode take the pixel depth. For example, 0x0208 with 10 bits
        // becomes 0x020a.
        camstate.outputMode =
        (camstate.outputMode & ~0x000f) | vidstate.vidformat.dat.pixbits[0][0][1];

        // Binning keeps the horizontal factor in bits 8-15 and the vertical factor in bits 0-7.
        // With 0x0201, the width is divided by 2 and the height by 1.
        int tmpconvX = camstate.aoiWidth/((camstate.binning & 0xff00) >> 8);
        int tmpconvY = camstate.aoiHeight/((camstate.binning & 0xff) >> 0);

        // An odd format width is read as a half-width of horizontally binned data. Width 641
        // becomes aoiWidth 1282 with horizontal binning 2, while an even width sets binning 1.
        if (tmpconvX != vidstate.vidformat.xviddim[1])
        { camstate.aoiWidth = vidstate.vidformat.xviddim[1];
            if ((camstate.aoiWidth & 0x01) != 0x00)
            { camstate.aoiWidth = camstate.aoiWidth * 2;
            camstate.binning = (camstate.binning & (0xff)) | 0x200;
            }
            else
            { camstate.binning = (camstate.binning & (0xff)) | 0x100;
            }
        }

        if (tmpconvY != vidstate.vidformat.yviddim[1])
        { camstate.aoiHeight = vidstate.vidformat.yviddim[1];
            if ((camstate.aoiHeight & 0x01) != 0x00)
            { camstate.aoiHeight = camstate.aoiHeight * 2;
            camstate.binning = (camstate.binning & (0xff00)) | 2;
            }
            else
            { camstate.binning = (camstate.binning & (0xff00)) | 1;
            }
        }

            // T is 1024 camera clocks times horizontal binning. Exposure and remaining period are
            // exsync and prin counts of T, scaled by 2 to the prescaler in PRINC bits 7-9.
            double T = 1024*((camstate.binning & 0xf00) >> 8) / adjstate.camclock;
        int tmpexsync = (0xffff & vidstate.xcdxxformat.exsync);
        int tmpprin = (0xffff & vidstate.xcdxxformat.prin);
        int tmpprinc = (0x0380 & vidstate.xcdxxformat.PRINC) >> 7;

        // Example: with camclock 40,000,000 and binning 1, T is 25.6e-6. An exsync of 100 at
        // prescaler 0 gives 0.00256, stored as exposure 2560.
        double expperiod = ((double)tmpexsync) * T * Math.pow(2,tmpprinc);
        double leftperiod = ((double)tmpprin) * T * Math.pow(2,tmpprinc);

        adjstate.exposure = expperiod*1000000;

        // The rate is the inverse of exposure plus remaining period plus trt. With 0.00256,
        // 0.09744 and trt 0, it comes to 10.
        adjstate.framerate = 1/(expperiod+leftperiod+adjstate.trt);

        if (camstate.expMode == IntX.CC(112, 120))
        { adjstate.exposure = camstate.exposure*1000;
        }

        // In this mode the camera's own exposure and period override the decoded values, except
        // that a period of 0 keeps the derived rate.
        if (camstate.expMode == IntX.CC(112, 102))
        { adjstate.exposure = camstate.exposure*1000;
            if (camstate.period != 0)
            { adjstate.framerate = 1/camstate.period;
            }
            adjstate.triginput = 'n';
        }

          // This maps PRINC bits 0x1, 0x2 and 0x10 back to trigger and mode; all eight values are
          // listed.
          switch (vidstate.xcdxxformat.PRINC & 0x13)
        { case 0:
        case 0x10:
            adjstate.triginput = 'b';
            adjstate.trigmode = 's';
            break;
        case 3:
        case 1:
            adjstate.triginput = '+';
            adjstate.trigmode = 's';
            break;
        case (0x00000002):
        case 0x12:
            adjstate.triginput = 'n';
            adjstate.trigmode = 'c';
            break;
        case 0x13:
        case 0x11:
            adjstate.triginput = '-';
            adjstate.trigmode = 's';
            break;
        }

        framemode(vidstate);

        // The superclass must run before uploadCameraToFormat so the uploaded commands reflect the
        // final state.
        super.formatToCameraAndWidgets (state,vidstate);
        uploadCameraToFormat (state,vidstate);
    }

    /**
     * Encodes camera state into the video format: pixel depth, dimensions, pixel aspect and,
     * through ratecalc, the exposure counts.
     */
    void cameraToFormatAndWidgets
        ( CameraState state
        , Kpxvidstate vidstate
        )
    { BaslerA202kState camstate = (BaslerA202kState) state;

        if (submodel == 0x944)
        { if (model == 0xe)
          { camstate.outputMode = (0x0208);
          }
          camstate.binning = (0x0101);

        }

        // For board model 0xe, 8-bit capture in output mode 0x20a doubles horizontal binning
        // (0x0101 becomes 0x0201, 0x0102 becomes 0x0202). A horizontal factor of 1 with 10 bits
        // sets output mode 0x0208.
        if (model == 0xe)
        {
            if
            (  (camstate.outputMode == (0x20a))
            && vidstate.vidformat.dat.pixbits[0][0][0] == 8
            )
            { if (camstate.binning == (0x0102)) camstate.binning = (0x0202);
              if (camstate.binning == (0x0101)) camstate.binning = (0x0201);
            }

            if
            (  (  (camstate.binning == (0x0101))
               || (camstate.binning == (0x0102))
               )
            && (vidstate.vidformat.dat.pixbits[0][0][0] == 10)
            )
            { camstate.outputMode = (0x0208);
            }
        }

            // The chained assignment sets both pixbits entries to the low nibble of outputMode and
            // switches on it. Depth 8 uses one memory unit per pixel with dimension 4, depth 10
            // uses two with dimension 2, and other depths leave these fields.
            switch
                ( vidstate.vidformat.dat.pixbits[0][0][0] =
                  vidstate.vidformat.dat.pixbits[0][0][1] =
                  camstate.outputMode & 0x000f
                )
          {
            case 8:
                vidstate.vidformat.dat.pixmems[0] = 1;
                vidstate.vidformat.xviddim[3] = 4;
                vidstate.vidformat.xdatdim[3] = 4;
                break;
          case 10:
            vidstate.vidformat.dat.pixmems[0] = 2;
            vidstate.vidformat.xviddim[3] = 2;
            vidstate.vidformat.xdatdim[3] = 2;
            break;
          }

        // The divisors mask only the low nibble of each binning byte (0xf and 0xf00).
        vidstate.vidformat.yviddim[1] =
              camstate.aoiHeight/((camstate.binning & 0xf) >> 0);
        vidstate.vidformat.xviddim[1] =
        camstate.aoiWidth/((camstate.binning & 0xf00) >> 8);

        vidstate.vidformat.pixelwidth[0] = vidstate.vidformat.pixelheight[0] = 1;
        vidstate.vidformat.pixelwidth[1] = vidstate.vidformat.pixelheight[1] = 1;

        // Pixel aspect follows binning. With 0x0201, each pixel is two units wide and one high.
        vidstate.vidformat.pixelheight[0] = (camstate.binning & 0xf) >> 0;
        vidstate.vidformat.pixelwidth[0] = (camstate.binning & 0xf00) >> 8;

        if (camstate.expMode == IntX.CC(112, 120))
          { adjstate.exposure = camstate.exposure*1000;
          }

        if (camstate.expMode != IntX.CC(112, 102))
        { ratecalc (state,vidstate);
        }
        else
        {
        // In expMode IntX.CC(112, 102), trigger settings become single shot with no input, PRINC
        // bits 0x1 and 0x2 are cleared, and both counts are set to 1 instead of being computed.
        adjstate.trigmode = 's';
        adjstate.triginput = 'n';
        vidstate.xcdxxformat.PRINC &= ~(0x01);
            vidstate.xcdxxformat.PRINC &= ~(0x02);
        vidstate.xcdxxformat.exsync = 1;
        vidstate.xcdxxformat.prin = 1;
          }

        // Bit 0x40 of PRINC is cleared on this path whatever the mode.
        vidstate.xcdxxformat.PRINC &= ~(0x40);

        framemode(vidstate);

        uploadCameraToFormat (state,vidstate);
    }

    /**
     * Rebuilds PRINC from the widgets, then recomputes the counts and field periodicity before the
     * superclass and the upload run.
     */
    void widgetsToCameraAndFormat
        ( CameraState state
        , Kpxvidstate vidstate
        , Object src
        )
    { BaslerA202kState camstate = (BaslerA202kState) state;

        // PRINC starts from zero on every call with bits 0x4 and 0x8 set. EXSYNC is a separate
        // field from the exsync count.
        vidstate.xcdxxformat.PRINC = 0;
        vidstate.xcdxxformat.EXSYNC = 0;
        vidstate.xcdxxformat.PRINC |= (0x0004);
        vidstate.xcdxxformat.PRINC |= (0x0008);

        // Choosing a trigger input forces single shot, and choosing continuous forces no input, so
        // the two widgets cannot disagree. Both rules apply only with pxlib set and only for the
        // widget that changed.
        if
        (  pxlib != null
        && adjstate.triginput != 'n'
        && src == lst_triggerinput
        )
        { adjstate.trigmode = 's';
        }

        if
            (  pxlib != null
            && adjstate.trigmode == 'c'
            && src == dox_mode
            )
        { adjstate.triginput = 'n';
        }

        if
            ( adjstate.trigmode == 'c'
            )
        { vidstate.xcdxxformat.PRINC |= (0x0002);
        }

        // An exposure edit resets the rate to the frame-rate widget's maximum, so ratecalc then
        // computes the shortest remaining period.
        if
            ( src == ni_exposure
            )
        { adjstate.framerate = ((MoiConstraintDbl)ni_framerate.getConstraints()).getMaxValue();
        }

        // Resulting low PRINC bits: '+' gives 0x3, '-' gives 0x13, and 'b' clears 0x1 and 0x2. 'n'
        // clears 0x1, leaving 0x2 only when continuous. formatToCameraAndWidgets decodes the same
        // codes.
        switch (adjstate.triginput)
        {
        case '+':
            vidstate.xcdxxformat.PRINC |= (0x0002);
            vidstate.xcdxxformat.PRINC |= (0x0001);
            vidstate.xcdxxformat.PRINC &= ~(0x0010);
            break;

        case '-':
            vidstate.xcdxxformat.PRINC |= (0x0002);
            vidstate.xcdxxformat.PRINC |= (0x0001);
            vidstate.xcdxxformat.PRINC |= (0x0010);
            break;

        case 'b':
             vidstate.xcdxxformat.PRINC &= ~(0x01);
             vidstate.xcdxxformat.PRINC &= ~(0x02);
             break;

        case 'n':
            vidstate.xcdxxformat.PRINC &= ~(0x01);
            break;
        }

        ratecalc(state,vidstate);

        framemode(vidstate);

        super.widgetsToCameraAndFormat (state,vidstate,src);

        uploadCameraToFormat (state,vidstate);
    }

    /**
     * Converts exposure and rate into exsync and prin counts of T with a shared power-of-two
     * prescaler, and writes all three into the format.
     */
    private void ratecalc(CameraState state, Kpxvidstate vidstate)
    {
        BaslerA202kState camstate = (BaslerA202kState) state;
       
        vidstate.xcdxxformat.prin = 0;
        vidstate.xcdxxformat.exsync = 0;

        double T = 1024*((camstate.binning & 0xf00) >> 8) / adjstate.camclock;

        // Example: with T 25.6e-6, exposure 2000, rate 10 and trt 0, the period is 0.002. That
        // gives 78.125 exsync counts and 3828.125 prin counts, both within 16 bits, so the
        // prescaler stays 0.
        double expperiod = (adjstate.exposure)/(1000*1000);
        // The remaining period is floored at 0 when exposure plus trt already exceed 1/framerate.
        double leftperiod = Math.max(0,(1/adjstate.framerate)-adjstate.trt-expperiod);

        double tmpexsync = expperiod/T;
        double tmpprin = leftperiod/T;
        int tmpprinc = 0;

        // halve the counts, raising the prescaler, until both fit in 16 bits
        while
            ( tmpprinc < 7
            && (  ((int)tmpexsync > 0xffff)
               || ((int)tmpprin > 0xffff)
               )
            )
        { tmpexsync = tmpexsync/2;
            tmpprin = tmpprin/2;
            tmpprinc += 1;
        }

        // The loop stops at tmpprinc 7, the most the three-bit field at bits 7-9 holds. If the
        // counts are still too large, each is clipped to 0xffff.
        if (tmpprinc >= 7)
        { tmpprinc = 7;
            tmpexsync = Math.min(tmpexsync,0xffff);
            tmpprin = Math.min(tmpprin,0xffff);
        }

        // With any trigger input, prin is set to 1 here and then raised to 4 just below.
        if (!(adjstate.triginput == 'n'))
        {
            tmpprin = 1;
        }

        {
            // The minimums apply on every path: at least 1 exposure count and at least 4 remaining
            // counts.
            tmpexsync = Math.max(1,tmpexsync);
            tmpprin = Math.max(4,tmpprin);
        }

        // Clears PRINC bits 7-9 before writing the new prescaler, so the old value cannot mix in.
        vidstate.xcdxxformat.PRINC &= ~0x380;
        vidstate.xcdxxformat.PRINC |= ( tmpprinc << 7);
        // The short casts truncate fractions, so 78.125 becomes 78. A count of 0xffff is stored as
        // short -1, and formatToCameraAndWidgets masks it back to 65535.
        vidstate.xcdxxformat.exsync = (short) tmpexsync;
        vidstate.xcdxxformat.prin = (short) tmpprin;
        
    }

    /**
     * Sets fieldperiodicity from PRINC bits, trigmode and expMode. Bit 0x1 gives 8 when continuous
     * and 2 when single; otherwise bits 0x3 equal to 2 give 1 and 0 give 4. Other combinations
     * leave it unchanged, and expMode IntX.CC(112, 102) always gives 1.
     */
    private void framemode(Kpxvidstate vidstate)
    {
        BaslerA202kState camstate = (BaslerA202kState) this.camstate;
        if
        (  (vidstate.xcdxxformat.PRINC&0x1) == 1
        && adjstate.trigmode=='c'
        && camstate.expMode != IntX.CC(112, 102)
        )
        {
            vidstate.vidformat.is.fieldperiodicity = 8;
        }
        else if
            (  (vidstate.xcdxxformat.PRINC&0x1) == 1
            && adjstate.trigmode=='s'
            && camstate.expMode != IntX.CC(112, 102)
            )
            vidstate.vidformat.is.fieldperiodicity = 2;
        else if
            ( (vidstate.xcdxxformat.PRINC&0x3) == 0x00000002
              && camstate.expMode != IntX.CC(112, 102)
              )
            vidstate.vidformat.is.fieldperiodicity = 1;
        else if
            ( (vidstate.xcdxxformat.PRINC&0x3) == 0
              && camstate.expMode != IntX.CC(112, 102)
              )
            vidstate.vidformat.is.fieldperiodicity = 4;

        if
            ( camstate.expMode == IntX.CC(112, 102)
            )
            vidstate.vidformat.is.fieldperiodicity = 1;
    }

    /**
     * Maps a region of interest into the camera's AOI and then regenerates the format.
     */
    protected
        void aoiToWidgetsAndCameraAndFormat
            ( CameraState state
            , Kpxvidstate vidstate
            , Jpxywindow xviewregionofinterest
            , Jpxywindow yviewregionofinterest
            , Jpxywindow viewregionofinterest
            )
    {
        BaslerA202kState camstate = (BaslerA202kState) state;

            ((BaslerA202kControl)pan_camctrl).getMinState(camstate);
        BaslerA202kState maxstate = ((BaslerA202kControl)pan_camctrl).getMaxState(camstate);
            BaslerA202kState atomstate = ((BaslerA202kControl)pan_camctrl).getAtomState(camstate);

        // A null region selects the full sensor size from getMaxState and sets the maximum-sample
        // flags on both axes.
        if (viewregionofinterest == null)
          { camstate.aoiLeft = 0;
            camstate.aoiTop = 0;
            camstate.aoiWidth = maxstate.aoiWidth;
            camstate.aoiHeight = maxstate.aoiHeight;
            vidstate.vidres.x.setmaxdatsamples = 0x1;
            vidstate.vidres.x.setmaxvidsamples = 0x1;
            vidstate.vidres.y.setmaxdatsamples = 0x1;
            vidstate.vidres.y.setmaxvidsamples = 0x1;
          }
            else
        { int nwxatom = IntX.lcm
                  ( atomstate.aoiWidth
                  , Math.max
                        ( 2
                        , vidstate.vidformat.xdatdim[3]
                        )
                  );
              // Example: with a width atom of 4 and xdatdim[3] 2, the lcm is 4. nwx 13 snaps to
              // left 12, width 30 to 28, and width 3 is raised to the minimum of 4.
              int nwyatom = IntX.lcm
                  ( atomstate.aoiHeight
                  , Math.max
                        ( 2
                        , vidstate.vidformat.ydatdim[3]
                        )
                  );
            camstate.aoiLeft = nwxatom*(viewregionofinterest.nwx/nwxatom);
            camstate.aoiTop = nwyatom*(viewregionofinterest.nwy/nwyatom);
            camstate.aoiWidth =
            Math.max
                  ( nwxatom
                  , nwxatom*(viewregionofinterest.xdim()/nwxatom)
                );
            camstate.aoiHeight =
            Math.max
                  ( nwyatom
                  , nwyatom*(viewregionofinterest.ydim()/nwyatom)
                );
        }

        ((BaslerA202kControl)pan_camctrl).setStateConstraints (null,camstate);

        // After the constraints are applied, the format is recomputed from the snapped camera
        // state, then the commands are uploaded.
        cameraToFormatAndWidgets (camstate,vidstate);
        uploadCameraToFormat (state,vidstate);
    }

    /**
     * Returns true only at full width and height. isCaptureAllEnabled returns the exact opposite.
     */
    protected
        boolean isCaptureSubEnabled
            ( CameraState state
            , Kpxvidstate vidstate
            )
    { BaslerA202kState camstate = (BaslerA202kState)state;
        BaslerA202kState maxstate = ((BaslerA202kControl)pan_camctrl).getMaxState(camstate);

        if
        (  camstate.aoiWidth == maxstate.aoiWidth
        && camstate.aoiHeight == maxstate.aoiHeight
        )
        { return true;
        }
        return false;
    }

    protected
        boolean isCaptureAllEnabled
            ( CameraState state
            , Kpxvidstate vidstate
            )
    { BaslerA202kState camstate = (BaslerA202kState)state;
        BaslerA202kState maxstate = ((BaslerA202kControl)pan_camctrl).getMaxState(camstate);
        if
        (  camstate.aoiWidth != maxstate.aoiWidth
        || camstate.aoiHeight != maxstate.aoiHeight
        )
        { return true;
        }
        return false;
    }

    /**
     * Serializes the camera commands into cntldata8 after the reset, transmit-EOT, receive-EOT and
     * init sections, whose counts add up to the offset. cntlcntadj records the length for
     * downloadFormatToCamera.
     */
    private
        void uploadCameraToFormat
            ( CameraState state
            , Kpxvidstate vidstate
            )
    {
        try
        {
            byte bytes[] = pan_camctrl.getUploadDataStream(CameraControlPanel.STREAMFORMAT_LENGTHDATA);
            System.arraycopy
            ( bytes, 0
            , vidstate.camcntl.cntldata8
              , vidstate.camcntl.cntlcntreset+vidstate.camcntl.cntlcntxmteot+vidstate.camcntl.cntlcntrcveot
                  +vidstate.camcntl.cntlcntinit
            , bytes.length
            );
            vidstate.camcntl.cntlcntadj = bytes.length;
            // Timeout and retries are only raised, never lowered. Retries get one more than the
            // camera panel reports.
            vidstate.camcntl.cntlrcvtout = Math.max
                  ( vidstate.camcntl.cntlrcvtout
                  , pan_camctrl.getUploadDataTimeout()
                  );
            // A stream too long for cntldata8 throws ArrayIndexOutOfBoundsException, which is
            // posted as mesgCamDataNotFit.
            vidstate.camcntl.cntlretries = Math.max
            ( vidstate.camcntl.cntlretries
            , pan_camctrl.getUploadDataRetries()+1
            );
        }
        catch (ArrayIndexOutOfBoundsException ae)
        { ErrLog.postError
                  ( (Component)this
                  , mesgCamDataNotFit
                    );
        }
        catch (SerialControlException ce)
        { ErrLog.post ((Component)this,ce);
        }
    }

      /**
       * Reverses the upload: only when cntlmode is 0x04 and the adjust section is non-empty, the
       * bytes at the same offset are handed back to the camera panel.
       */
      void downloadFormatToCamera
        ( CameraState state
        , Kpxcamcntl camcntl
        )
    { if
        (  camcntl.cntlmode == (0x04)
        && camcntl.cntlcntadj != 0
        )
        { try
            { byte bytes[] = new byte[camcntl.cntlcntadj];
                System.arraycopy
                ( camcntl.cntldata8
                  , camcntl.cntlcntreset+camcntl.cntlcntxmteot+camcntl.cntlcntrcveot+camcntl.cntlcntinit
                  , bytes,0
                , bytes.length
                );
            pan_camctrl.setUploadDataStream(bytes);
            }
            catch (SerialControlException ce)
            { ErrLog.post ((Component)this,ce);
            }
        }
    }
}
