/*
 * Builds an adjustment window for a frame grabber paired with one of several camera submodels, and
 * keeps three views of one setup in step: the widgets, a camera state sent to a serial
 * camera-control panel, and the board's video format. The constructor cloned per-unit state from a
 * shared static keeper, sets readout mode and bit depth per submodel, picks a camera-control
 * panel, and lays out trigger, resolution and buffer cards. The widget-to-format, camera-to-format
 * and format-to-camera methods pass the trigger choice through the PRINC bit field and the exsync
 * and prin counts, with ratecalc and framemode as common helpers. The adjstate object holds this
 * panel's share and dispose writes clones back to the keeper.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

//
//
// PIXCIDXXKodakES40Adjust2 -- camera adjust panel for XCDXX with Kodak Megaplus
//
//
class PIXCIDXXKodakES40Adjust2 extends XCAPCaptureAdjustPanel
    implements  MuiInputee
{
    //
    // list input for trigger mode, trigger
    //

    MuiListInput      lst_triggermode;            // [continuous, controlled, trigger,
                                                  // double exposure]
    MuiDoxInput       dox_mode;                   // single/cont
    /**
     * Holds its own copy of the rate; getMuiInput copies it back into adjstate.framerate, which
     * the retrigger input also writes.
     */
    MuiNumInput       ni_framerate;               // controlled frame rate (s^-1)
    MuiNumInput       ni_exposure;                // exposure, ms
    /**
     * Bound to adjstate.framerate like ni_framerate, not to a separate period field; the two
     * differ only in step and display format.
     */
    MuiNumInput       ni_trigerate;               // min. retrigger period
    MuiListInput      lst_triggerinput;
    /**
     * Shows ni_framerate under key 102 ('f') and ni_trigerate under key 116 ('t'); setMuiDisable
     * shows 't' whenever the trigger input is a rising or falling edge.
     */
    MuiFlip           flp_framerate;

    //
    // private state
    //
    PIXCIDXXKodakES40State adjstate  = null;
    /**
     * Same object as the inherited camctrl; its channel-open test drives the enable rules, and
     * dispose reads its camera and serial state back into the keeper.
     */
    CameraControlRS232    pan_camctrl;
    /**
     * Set only for submodels 809 and 810, and then adds a "Toucan" card to the main card.
     */
    PIXCIDXXToucanWBPanel pan_toucan    = null;
    /**
     * Drives the readout and bit-depth defaults, the choice of control panel, the exposure limits
     * and the submodel rectification in cameraToFormatAndWidgets.
     */
    int                   submodel;                   // XCDXX submodel
    /**
     * Both cards are assigned near the end of the constructor, after the first setMuiDisable call,
     * so code that reads them must allow null.
     */
    MuiCard               mainCard;
    MuiCard               captureCard;

    //
    //
    // Constructor
    //
    //
    public PIXCIDXXKodakES40Adjust2 (MuiFrame   frame,
                                     Kpxlib     pxlib,
                                     VideoImageObj  obj,
                                     ImageVorkerVideo  vorker,
                                     int        flags,
				     int        submodel,
                                     String     title)
    {
        // The flag bits are also read here: 0x1 renews camera and adjust state, 0x4 renews the
        // serial parameters, and 0x40 asks the control panel for NOSHOWANDTELL.
        super (frame, pxlib, obj, vorker, true, flags);

        // Kept for the whole lifetime; cameraToFormatAndWidgets derives a rectified submodel
        // locally but never changes this field.
        this.submodel = submodel;

        //
        // renew states if necessary
        //
        if (((flags & 1) != 0) ||
            (PIXCIDXXKodakES40Parms.keeper.camstate[getUnitID()] == null))
        {
            // Bit 0x1 or an empty per-unit slot starts a fresh camera state; getUnitID indexes
            // every keeper array, so each unit keeps its own slots.
            PIXCIDXXKodakES40Parms.keeper.camstate[getUnitID()] = new KodakMegaplusState ();
        }
        if (((flags & 1) != 0) ||
            (PIXCIDXXKodakES40Parms.keeper.adjstate[getUnitID()] == null))
        {
            // captadjparms and adjstate alias one object; when kept state exists the panel edits a
            // clone, so the keeper copy changes only when dispose stores a new clone.
            captadjparms = adjstate = new PIXCIDXXKodakES40State ();
        } else
        {
            captadjparms = adjstate = (PIXCIDXXKodakES40State) PIXCIDXXKodakES40Parms.
                                         keeper.adjstate[getUnitID()].clone ();
        }
        if (((flags & 4) != 0) ||
            (PIXCIDXXKodakES40Parms.keeper.rs232parm[getUnitID()] == null))
        {
            // Serial parameters are renewed by bit 0x4 independently of bit 0x1, so a reset of
            // camera state can keep the port settings.
            PIXCIDXXKodakES40Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms ();
        }

        //
        // clone Kodak ES state
        //
        camstate = (KodakMegaplusState) PIXCIDXXKodakES40Parms.keeper.camstate[getUnitID()].clone ();
        // co aliases the cloned camstate, so the submodel switch below writes into this panel's
        // copy and not into the keeper.
        KodakMegaplusState co = (KodakMegaplusState)camstate;

        //
        // set readout mode and bit depth
        //
        switch (submodel)
        {
        // Each group gives readoutMode 1 or 2 and a bit depth of 8, 10 or 12; for example 804
        // gives readout 2 at 10 bits. An unlisted submodel throws IllegalArgumentException and the
        // constructor fails.
        case 786:
        case 811:
        case 817:
        case 819:
            co.readoutMode  = 2;
            co.bitdepth     = 12;
            break;

        case 787:
        case 812:
        case 825:
        case 826:
            co.readoutMode  = 2;
            co.bitdepth     = 8;
            break;

        case 788:
        case 813:
            co.readoutMode  = 1;
            co.bitdepth     = 12;
            break;

        case 789:
        case 814:
            co.readoutMode  = 1;
            co.bitdepth     = 8;
            break;

        case 790:
        case 815:
        case 818:
        case 820:
            co.readoutMode  = 2;
            co.bitdepth     = 12;
            break;

        case 791:
        case 816:
            co.readoutMode  = 2;
            co.bitdepth     = 8;
            break;

        case 803:
            co.readoutMode  = 2;
            co.bitdepth     = 8;
            break;

        case 804:
            co.readoutMode  = 2;
            co.bitdepth     = 10;
            break;

        case 809:
            // The white-balance parameters live in PIXCIDXXKodakES10Parms.keeper and are created
            // once per unit, then shared by every later panel for that unit.
            if (PIXCIDXXKodakES10Parms.keeper.toucanparms[getUnitID()] == null)
            {
                PIXCIDXXKodakES10Parms.keeper.toucanparms[getUnitID()] = PIXCIDXXToucanWBParms.getKeeperCopy ();
            }
            // After building the extra panel, 809 falls through to 805 and takes readout 1 at 8
            // bits; 810 likewise takes the 806 values.
            pan_toucan = new PIXCIDXXES20ToucanWBPanel (pxlib, obj, vorker,
                             PIXCIDXXKodakES10Parms.keeper.toucanparms[getUnitID()], false);
            // fall through
        case 805:
            co.readoutMode  = 1;
            co.bitdepth     = 8;
            break;

        case 810:
            if (PIXCIDXXKodakES10Parms.keeper.toucanparms[getUnitID()] == null)
            {
                PIXCIDXXKodakES10Parms.keeper.toucanparms[getUnitID()] = PIXCIDXXToucanWBParms.getKeeperCopy ();
            }
            pan_toucan = new PIXCIDXXES20ToucanWBPanel (pxlib, obj, vorker,
                             PIXCIDXXKodakES10Parms.keeper.toucanparms[getUnitID()], false);
            // fall through
        case 806:
            co.readoutMode  = 1;
            co.bitdepth     = 10;
            break;

        default:
            throw new IllegalArgumentException ();
        }

        //
        // now set the default camera control panel
        //
        switch (submodel)
        {
        // Every submodel accepted by the first switch appears here too, so adding a submodel means
        // adding it to both or the constructor throws. The label names model, bit depth and
        // channel count, matching the values set above, e.g. 790 gets 12bit/2chan.
        case 786:
        case 790:
        case 811:
        case 815:
            camctrl = pan_camctrl = new KodakMegaplusControl2 (this, (KodakMegaplusState)camstate,
             PIXCIDXXKodakES40Parms.keeper.rs232parm[getUnitID()], "ES-4.0/12bit/2chan", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
            break;

        case 787:
        case 791:
        case 812:
        case 816:
            camctrl = pan_camctrl = new KodakMegaplusControl2 (this, (KodakMegaplusState)camstate,
             PIXCIDXXKodakES40Parms.keeper.rs232parm[getUnitID()], "ES-4.0/8bit/2chan", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
            break;

        case 788:
        case 813:
            camctrl = pan_camctrl = new KodakMegaplusControl2 (this, (KodakMegaplusState)camstate,
             PIXCIDXXKodakES40Parms.keeper.rs232parm[getUnitID()], "ES-4.0/12bit/1chan", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
            break;

        case 789:
        case 814:
            camctrl = pan_camctrl = new KodakMegaplusControl2 (this, (KodakMegaplusState)camstate,
             PIXCIDXXKodakES40Parms.keeper.rs232parm[getUnitID()], "ES-4.0/8bit/1chan", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
            break;

        // The ES-2.0 control class also takes the window title, which the other two classes do
        // not.
        case 803:
            camctrl = pan_camctrl = new KodakMegaplusES20Control (this, (KodakMegaplusState)camstate,
             PIXCIDXXKodakES40Parms.keeper.rs232parm[getUnitID()], title, "ES-2.0/8bit/2chan", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
            break;

        case 804:
            camctrl = pan_camctrl = new KodakMegaplusES20Control (this, (KodakMegaplusState)camstate,
             PIXCIDXXKodakES40Parms.keeper.rs232parm[getUnitID()], title, "ES-2.0/10bit/2chan", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
            break;

        case 805:
        case 809:
            camctrl = pan_camctrl = new KodakMegaplusES20Control (this, (KodakMegaplusState)camstate,
             PIXCIDXXKodakES40Parms.keeper.rs232parm[getUnitID()], title, "ES-2.0/8bit/1chan", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
            break;

        case 806:
        case 810:
            camctrl = pan_camctrl = new KodakMegaplusES20Control (this, (KodakMegaplusState)camstate,
             PIXCIDXXKodakES40Parms.keeper.rs232parm[getUnitID()], title, "ES-2.0/10bit/1chan", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
            break;

        case 817:
        case 818:
        case 819:
        case 820:
             // Submodels 817 to 820, 825 and 826 use a third control class with its own label set.
             camctrl = pan_camctrl = new KodakMegaplusES40EControl (this, (KodakMegaplusState)camstate,
              PIXCIDXXKodakES40Parms.keeper.rs232parm[getUnitID()], "ES-4.0E/12bit/2chan", "", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
             break;

        case 825:
        case 826:
             camctrl = pan_camctrl = new KodakMegaplusES40EControl (this, (KodakMegaplusState)camstate,
              PIXCIDXXKodakES40Parms.keeper.rs232parm[getUnitID()], "ES-4.0E/8bit/2chan", "", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
             break;

        default:
            throw new IllegalArgumentException ();
        }

        //
        // phrase book
        //
        MoiFrases phrase = new MoiFrases (getClass ());

        //
        // group
        //
        lst_triggermode = new MuiListInput (this, new RefIntVar (co.trigMode),
                                phrase, "Camera Trigger Mode", MuiStyle1.intWidth,
                                true, 32);

        // Items are keyed by two-character codes from IntX.CC; these same codes are compared with
        // camstate.trigMode everywhere (CS continuous, CD controlled, TR trigger, DE double
        // exposure).
        lst_triggermode.addItem (phrase, "Continuous",  IntX.CC('C', 'S'));
        lst_triggermode.addItem (phrase, "Controlled",  IntX.CC('C', 'D'));
        lst_triggermode.addItem (phrase, "Trigger",     IntX.CC('T', 'R'));
        lst_triggermode.addItem (phrase, "Trig. Double Exp.",   IntX.CC('D', 'E'));
        // ES-4.0E models only
        if ((submodel == 818) || (submodel == 817) || (submodel == 825) ||
            (submodel == 820) || (submodel == 819) || (submodel == 826))
        {
            // Only the six listed submodels offer this extra mode; no exposure-limit or rate
            // branch below handles its code, so those keep their defaults for it.
            lst_triggermode.addItem (phrase, "Cont. Flouroscopy",    IntX.CC('C', 'F'));
        }

        //
        // set
        //
        lst_triggermode.fixVar ();

        lst_triggermode.setTip(phrase,
                    "Camera's operating mode; a duplicate of the Trigger Mode control for convenience. " +
                    "See the Redlake (Kodak) MASD camera's manual for more information.");

        //
        // list input external trigger
        //
        lst_triggerinput = new MuiListInput (this, new RefIntVar (adjstate.triginput),
                                phrase, "Trigger Input", MuiStyle1.intWidth,
                                true, 32);

        // The characters 'n', '+', '-' and 'b' are stored in adjstate.triginput and decide the
        // PRINC bits 0x1 and 0x10 in the conversion methods.
        lst_triggerinput.addItem (phrase, "None", 'n');
        lst_triggerinput.addItem (phrase, "Rising Edge", '+');
        lst_triggerinput.addItem (phrase, "Falling Edge", '-');
        lst_triggerinput.addItem (phrase, "Snap Button", "Button", 'b');

        //
        // set
        //
        lst_triggerinput.fixVar ();

        lst_triggerinput.setTip(phrase,
                    "In camera modes where initiation of each exposure is controlled externally (to the camera), " +
                    "how each single exposure is to be triggered: None (for use with Continuous), " +
                    "the rising edge of an external trigger, the falling edge of an external trigger, " +
                    "or by clicking Snap.");

        //
        // Single Shot/Continuous for imager
        //
        dox_mode = new MuiDoxInput (this, new RefIntVar (adjstate.trigmode), -1,
                                    true, 131072);
        // 's' or 'c' goes to adjstate.trigmode; only 'c' sets PRINC bit 0x2 in
        // widgetsToCameraAndFormat.
        dox_mode.add (phrase, "Single Shot",   's', true);
        dox_mode.add (phrase, "Continuous",    'c', true);

        //
        // set var
        //
        dox_mode.fixVar ();

        dox_mode.setTip(phrase,
                    "In camera modes where initiation of each exposure is controlled externally " +
                    "(to the camera), whether the imaging board is to continuously generate periodic " +
                    "exposure pulses.");

        //
        // controlled frame rate
        //
        ni_framerate = new MuiNumInput (this,
                                        phrase, "Controlled Frame Rate", null,
                                        new RefDblVar (adjstate.framerate),
                                        new MoiConstraintDblFreq
                                        (0.01,
                                        adjstate.maxframerate),
                                        new MoiStrDblFreq
                                        (102, 3, MuiStyle1.intWidth,
                                         786438,
                                         262144,
		                         262144), new MoiIncDecDbl
                                        (1.0), MuiStyle1.intWidth,
                                        -1069481952);

        //
        // set tip
        //
        ni_framerate.setTip(phrase,
                            "In camera modes where the initiation of each exposure is controlled " +
                            "externally (to the camera) and where the imaging board is generating "  +
                            "periodic exposure pulses, the period, or rate, of the exposure pulses.");

        // The RefDblVar takes the current double value, not a link, so the widget holds its own
        // copy until getMuiInput copies it back. Its 0.01 to maxframerate limit is reapplied by
        // setMuiConstraints once maxframerate is known.
        ni_trigerate = new MuiNumInput (this,
                                        phrase, "Min. Retrigger Period", null,
                                        new RefDblVar (adjstate.framerate),
                                        new MoiConstraintDblFreq
                                        (0.01,
                                        adjstate.maxframerate),
                                        new MoiStrDblFreq
                                        (102, 3, MuiStyle1.intWidth,
                                         786528,
                                         64,
                                         262144), new MoiIncDecDbl
                                     (0.1), MuiStyle1.intWidth,
                                         -1069481952);

        ni_trigerate.setTip(phrase,
                            "The minimum period after application of one trigger " +
                            "during which any additional triggers are ignored.");

        // The starting 0.097 to 65.0 ms range is the continuous, unbinned case; setMuiConstraints
        // replaces it for the camera's actual trigger mode.
        ni_exposure = new MuiNumInput (this,
                                       phrase, "Controlled Exposure", null,
                                       new RefDblVar (adjstate.exposure),
                                       new MoiConstraintDblTime (0.097, 65.0),
                                       new MoiStrDblTime (102, 3, MuiStyle1.intWidth,
                                                          6,
                                                          2,
		                                          2),
                                       new MoiIncDecDbl (1.0),
                                       MuiStyle1.intWidth,
                                       -1069481952);

        ni_exposure.setTip(phrase,
                           "In camera modes where the duration of each exposure is controlled " +
                           "externally (to the camera) and by the imaging board, the duration of " +
                           "the exposure pulses.");

        //
        // flip for framerate/trigrate
        //
        flp_framerate = new MuiFlip ();
        // Only the shown member of the flip takes space in the trigger box, so the two rate inputs
        // share one row.
        flp_framerate.addFlip (102, ni_framerate);
        flp_framerate.addFlip (116, ni_trigerate);
        //
        // initialize current pxinput state
        //
        getMuiInput (null);
        // Every widget must exist before this call, and getMuiInput(null) just above has already
        // copied all widget values into adjstate.
        setMuiDisable (camstate);

        //
        // trigger
        //
        MuiBoxN  box_trig      = new MuiBoxN (phrase, "Trigger",
                                              new GridBagLayout (), 3407872);

        // Column 0 with RELATIVE rows stacks the controls top to bottom in the order added,
        // right-aligned.
        AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
                         GridBagConstraints.EAST, lst_triggermode);
        AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
                         GridBagConstraints.EAST, lst_triggerinput);
        AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
                         GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
                         GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
                         GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets (50));

        //
        // resolution
        //
        MuiBoxN box_res = new MuiBoxN (phrase, "Resolution",
                                       new GridBagLayout (), 3407872);

        AwtX.gridBagAdd (box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
                         GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                         btn_aoiall, MuiStyle.getScaledVerticalInsets ());
        AwtX.gridBagAdd (box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
                         GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                         btn_aoisub);

        //
        // resolution, capture buffers, trigger
        //
        captureCard = new MuiCard (393216);
        // The "Capt" and "Trig" names are the keys setMuiDisable passes to setCard; renaming a
        // card here stops the automatic switch, and the resulting exception is swallowed there.
        captureCard.addCard (phrase, "Buf", "Capt Buf", box_bufs);
        captureCard.addCard (phrase, "Res", "Capt Res", box_res);
        captureCard.addCard (phrase, "Trig", "Capt Trig", box_trig);

        //
        // organize main card
        //
        mainCard = new MuiCard (1310720);
        mainCard.addCard (phrase, "Capt", new MuiBox1 (phrase, "Capture", new
		MuiBorderPanel (null, null, captureCard, null, box_live)));
        mainCard.addCard (phrase, "Preset", pan_saved);
        // Only submodels 809 and 810 create pan_toucan, so only they get this card.
        if (pan_toucan != null)
        {
           mainCard.addCard (phrase, "Toucan", new MuiBox1 (phrase, "Toucan", pan_toucan));
        }

        //
        // organize border panel
        //
        swingSetLayout (new BorderLayout ());
        // The camera control fills the centre under the given title; the west box is titled with
        // the board name when no image object was given, or else the configured model name for its
        // unit.
        swingAdd (BorderLayout.CENTER, new MuiBox1 (title, pan_camctrl));
        swingAdd (BorderLayout.WEST,
                  new MuiBox1 (obj == null ? pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(obj.getUnitID()), true),
                               mainCard));

        //
        // OK
        //
        pack ();
        setVisible (true);
        super.setHooks();
    }


    //
    //  Release allocated camera resources
    //
    public void dispose ()
    {
        // State is stored back only when a control panel exists; a camera state of another class
        // raises ClassCastException and leaves the previous keeper entry in place.
        if (pan_camctrl != null)
        {
            try
            {
                PIXCIDXXKodakES40Parms.keeper.camstate[getUnitID()] =
                (KodakMegaplusState) pan_camctrl.getCameraState ();
            }

            catch (ClassCastException ccx) {}

            PIXCIDXXKodakES40Parms.keeper.rs232parm[getUnitID()] =
            (RS232SerialControlParms) pan_camctrl.getRS232Parms ();

            // A clone is stored so that later use of this panel's adjstate cannot alter the kept
            // copy.
            PIXCIDXXKodakES40Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXKodakES40State) adjstate.clone ();
        }

        if (pan_camctrl != null)
        {
            // The control panel is disposed only after its camera and serial state have been read.
            pan_camctrl.dispose();
        }
        super.dispose();
    }


    /**
     * Static, so the panel type can be asked for before any instance exists.
     */
    public static int getAdjustPanelType ()
    {
        return  TYPECAMERACUSTOM;
    }


    //
    //
    // UI/state integration functions
    //
    //
    void getMuiInput (Object src)
    {

        // Copies widget values into adjstate; the rate inputs are handled below because they share
        // one field.
        adjstate.trigmode       = dox_mode.getTheVar ().get ();
        adjstate.exposure   = ((RefDbl)ni_exposure.getTheVar ()).get ();
        adjstate.triginput    = lst_triggerinput.getTheVar ().get ();

        // Both rate inputs write the same field. With a null src the retrigger input runs last
        // and wins.
        if ((src == null) || (src == ni_framerate))
        {
            adjstate.framerate  = ((RefDbl) ni_framerate.getTheVar ()).get ();
        }
        if ((src == null) || (src == ni_trigerate))
        {
            adjstate.framerate  = ((RefDbl) ni_trigerate.getTheVar ()).get ();
        }

        // The superclass handles the inherited inputs with the same source argument.
        super.getMuiInput (src);
    }


    /**
     * Reverse of getMuiInput: both rate inputs get the same framerate, and the trigger-mode list
     * comes from the camera state, not from adjstate.
     */
    void setMuiInput ()
    {
        // The list mirrors camstate.trigMode, the value the control panel owns; muiAction forwards
        // changes of it there.
        lst_triggermode.updateVar (((KodakMegaplusState)camstate).trigMode);
        dox_mode.updateVar (adjstate.trigmode);
        ni_framerate.updateVar (adjstate.framerate);
        ni_trigerate.updateVar (adjstate.framerate);
        ni_exposure.updateVar (adjstate.exposure);
        lst_triggerinput.updateVar (adjstate.triginput);
        super.setMuiInput ();
    }



    /**
     * Enable rules: most trigger widgets need an open or offline channel and trigger source 'A'.
     * Example: mode CD, trigmode 'c', triginput 'n' enables the mode box, trigger input, frame
     * rate and exposure, disables the retrigger input and shows 'f' in the flip.
     */
    void setMuiDisable (CameraState cs, Kpxvidstate vs)
    {
        KodakMegaplusState c = (KodakMegaplusState)cs;
        boolean prev_mode;
        boolean prev_input;
        boolean prev_frate;
        boolean prev_exposure;
        boolean prev_retrigger;
        boolean state;

        //
        // mode enabled while the camera channel is open or offline
        //
        lst_triggermode.setActive (pan_camctrl.isChannelOpenOrOffline (), 0);

        //
        // remember previous activity to detect newly enabled widgets
        //
        prev_mode  = dox_mode.getActive ();
        // Snapshots of the old activity let the test below act only on a change from off to on.
        prev_input = lst_triggerinput.getActive ();
        prev_frate = ni_framerate.getActive ();
        prev_exposure = ni_exposure.getActive ();
        prev_retrigger = ni_trigerate.getActive ();

        //
        // state
        //
        state       = pan_camctrl.isChannelOpenOrOffline ();
        dox_mode.setActive (state && (c.trigSource == 'A') &&
                           ((c.trigMode == IntX.CC ('C', 'D')) || (c.trigMode == IntX.CC ('T', 'R'))), 0);
        lst_triggerinput.setActive (state && (c.trigSource == 'A') &&
                                    ((c.trigMode == IntX.CC ('C', 'D')) ||
                                    (c.trigMode == IntX.CC ('D', 'E')) ||
                                    (c.trigMode == IntX.CC ('T', 'R'))), 0);
        // The frame rate is editable only when the board makes periodic pulses itself: continuous
        // mode with no external trigger input.
        ni_framerate.setActive (state && (adjstate.trigmode == 'c') &&
                               (adjstate.triginput == 'n') &&
                               (c.trigSource == 'A') &&
                               ((c.trigMode == IntX.CC ('C', 'D')) || (c.trigMode == IntX.CC ('D', 'E')) || (c.trigMode == IntX.CC ('T', 'R'))), 0);

        // Exposure is editable only in controlled mode, where ratecalc takes the exposure from
        // adjstate rather than from the camera state.
        ni_exposure.setActive (state && (c.trigSource == 'A') &&
                               ((c.trigMode == IntX.CC ('C', 'D'))), 0);

        // Unlike the others, the retrigger input depends only on an edge trigger input, not on
        // channel state or trigger mode.
        ni_trigerate.setActive ((adjstate.triginput == '+') ||
                                    (adjstate.triginput == '-'), 0);
        flp_framerate.setFlip (((adjstate.triginput == '+') ||
                                    (adjstate.triginput == '-'))? 't' : 'f');

        // Switching only on a newly enabled control avoids forcing the Trig card on every refresh
        // while the user is elsewhere.
        if (((prev_mode    == false) && (dox_mode.getActive ()       == true)) ||
            ((prev_input   == false) && (lst_triggerinput.getActive ()   == true)) ||
            ((prev_frate   == false) && (ni_framerate.getActive ()    == true)) ||
            ((prev_exposure   == false) && (ni_exposure.getActive ()    == true)) ||
            ((prev_retrigger   == false) && (ni_trigerate.getActive ()    == true)))
        {
            // a trigger control became enabled; show the
            // "Trig" card so the user sees it

            try {
                // Any IllegalArgumentException from setCard is ignored, so a wrong card name fails
                // silently.
                if ((mainCard != null) && (captureCard != null))
                {
                    mainCard.setCard ("Capt");
                    captureCard.setCard ("Trig");
                }
            }
            catch (IllegalArgumentException iax) {}
        }



        super.setMuiDisable (cs, vs);
    }




    /**
     * Both submodel groups use identical limits in milliseconds. In CD mode with camclock 20e6,
     * mindelay is 1.024e6/20e6 = 0.0512 and maxdelay is 2^16*2^7*512*1000/20e6 = 214748.3648.
     * Submodels 809 and 810 fall to default and keep both at zero.
     */
    void setMuiConstraints (CameraState cs, Kpxvidstate vs)
    {
        KodakMegaplusState kmp = (KodakMegaplusState)cs;
        double mindelay = 0.0, maxdelay = 0.0;

        //
        // set exposure constraints
        //
        switch (submodel)
        {
        case 786:
        case 787:
        case 788:
        case 789:
        case 790:
        case 791:
        case 811:
        case 812:
        case 813:
        case 814:
        case 815:
        case 816:
        case 817:
        case 818:
        case 819:
        case 820:
        case 825:
        case 826:
            // Controlled-mode limits scale with the camera clock; the other modes use fixed
            // ranges, with continuous mode halved to 32.5 ms when binning is above 1.
            if (kmp.trigMode == IntX.CC ('C', 'D'))
            {
                mindelay = 1.024e6/adjstate.camclock;
                maxdelay = Math.pow (2, 16)*Math.pow (2, 7)*512.0*1000.0/adjstate.camclock;
            } else if ((kmp.trigMode == IntX.CC ('C', 'S')) &&
                       (kmp.binning    == 1))
            {
                mindelay = 0.097;
                maxdelay = 65.0;
            } else if ((kmp.trigMode == IntX.CC ('C', 'S')) &&
                       (kmp.binning    >  1))
            {
                mindelay = 0.097;
                maxdelay = 32.5;
            } else if (kmp.trigMode == IntX.CC ('T', 'R'))
            {
                mindelay = 0.097;
                maxdelay = 125.0;
            }
            break;

        case 803:
        case 804:
        case 805:
        case 806:
            if (kmp.trigMode == IntX.CC ('C', 'D'))
            {
                mindelay = 1.024e6/adjstate.camclock;
                maxdelay = Math.pow (2, 16)*Math.pow (2, 7)*512.0*1000.0/adjstate.camclock;
            } else if ((kmp.trigMode == IntX.CC ('C', 'S')) &&
                       (kmp.binning    == 1))
            {
                mindelay = 0.097;
                maxdelay = 65.0;
            } else if ((kmp.trigMode == IntX.CC ('C', 'S')) &&
                       (kmp.binning    >  1))
            {
                mindelay = 0.097;
                maxdelay = 32.5;
            } else if (kmp.trigMode == IntX.CC ('T', 'R'))
            {
                mindelay = 0.097;
                maxdelay = 125.0;
            }
            break;

        default:
            break;
        }

        //
        // adjust cuz constraints may have chg
        //
        if (maxdelay > mindelay)
        {
           // Equal or zero limits, as with default submodels or a mode no branch names, leave the
           // exposure constraint unchanged. Example: exposure 200 in TR mode clamps to 125.
           ni_exposure.setConstraintsAndFix
           (new MoiConstraintDblTime (mindelay, maxdelay));
           adjstate.exposure = Math.min (maxdelay, Math.max(mindelay, adjstate.exposure));
        }

        // Rate limits are reapplied every time because maxframerate changes in
        // cameraToFormatAndWidgets with the camera clock and submodel.
        ni_framerate.setConstraintsAndFix
        (new MoiConstraintDblFreq (0.01, adjstate.maxframerate));
        ni_trigerate.setConstraintsAndFix
        (new MoiConstraintDblFreq (0.01, adjstate.maxframerate));

        // For example, framerate 12 with maxframerate 8 becomes 8, and 0 becomes 0.01.
        adjstate.framerate = Math.min (adjstate.maxframerate, Math.max(0.01, adjstate.framerate));

        super.setMuiConstraints (cs, vs);
    }


    //
    // format state to widgets
    //
    void formatToCameraAndWidgets (CameraState cs, Kpxvidstate vs)
    {
        // Decodes a board format back into camera state and adjstate. PRINC bit 0x1 is an edge
        // trigger, 0x10 falling edge, 0x2 continuous pulses, 0x4 exposure mode, 0x8 trigger flag,
        // bits 7 to 9 the prescale power.
        KodakMegaplusState kmp = (KodakMegaplusState)cs;

        //
        // trigger settings
        //
        switch (vs.xcdxxformat.PRINC & 0x13)
        {
        // Example: PRINC & 0x13 of 17 (0x10|0x1) is a falling-edge single shot; 0 or 16 with no
        // edge bit is the snap button; 2 or 18 is continuous with no input. Other values leave
        // both fields as they were.
        case 0:
        case 16:
            adjstate.triginput    = 'b';
            adjstate.trigmode       = 's';
            break;

        case 1:
        case 3:
            adjstate.triginput    = '+';
            adjstate.trigmode       = 's';
            break;

        case 2:
        case 18:
            adjstate.triginput    = 'n';
            adjstate.trigmode       = 'c';
            break;

        case 17:
        case 19:
            adjstate.triginput    = '-';
            adjstate.trigmode       = 's';
            break;

        default:
            break;
        }

        //
        // readout mode from pixels per clock
        //
        if ((vs.vidformat.is.pixelsperclock == 2))
        {
            // Two pixels per clock means two-channel readout; the video-mode switch further down
            // can override this.
            kmp.readoutMode = 2;
        } else
        {
            kmp.readoutMode = 1;
        }
        int numchan = 1;
        if (vs.vidformat.boardspercamera == 2) numchan = 2;

        //
        // exposure mode
        //
        if ((vs.xcdxxformat.PRINC & 4) == 0)
        {
            // Bit 0x4 clear gives 'P', set gives 'N', matching how cameraToFormatAndWidgets and
            // widgetsToCameraAndFormat write that bit.
            kmp.exposeMode = 'P';
        } else
        {
            kmp.exposeMode = 'N';
        }

        //
        // bitdepth
        //
        kmp.bitdepth = vs.vidformat.dat.pixbits[0][0][0];

        // One count is 512 camera clocks; at camclock 20e6 that is 25.6 µs.
        double tclock = 512.0 / adjstate.camclock;
        int    tsyncu = vs.xcdxxformat.exsync & 0xFFFF;
        int    tprinu = vs.xcdxxformat.prin   & 0xFFFF;
        // Bits 7 to 9 hold the power-of-two prescale that ratecalc applies when the counts exceed
        // 16 bits.
        int    power  = (vs.xcdxxformat.PRINC & 0x380) >> 7;

        double tsync  = tsyncu*tclock*Math.pow (2, power);
        double tprin  = tprinu*tclock*Math.pow (2, power);

        // Example: exsync 1000, prin 3000, power 0 at 25.6 µs per count gives exposure 25.6 ms and
        // framerate 1/(0.0256+0.0768) = 9.765625.
        adjstate.exposure   = tsync*1000.0;
        adjstate.framerate  = 1.0/(tsync + tprin);

        // Only two frames per trigger changes the mode to DE; otherwise trigMode keeps its
        // previous value.
        if (vs.vidformat.is.framespertrigger == 2)
        {
            kmp.trigMode = IntX.CC ('D', 'E');
        }

        //
        // general frame data
        //
        framemode (vs);

        //
        // fast read mode
        //
        if ((vs.vidimage.mt.mode == 1) && (vs.vidimage.mt.arg[0] == 22))
        {
            // Mode 1 with argument 22 means fast single-channel readout.
            kmp.readoutMode   = 1;
            kmp.fastReadMode  = 1;      // on
        } else
        {
            kmp.fastReadMode = 0;
        }

        // This switch reads the same fields again and takes precedence for the listed arguments,
        // mirroring the encoding at the end of cameraToFormatAndWidgets: mode 0 is readout 1,
        // arguments 3 and 16 are readout 2, and 22 is fast readout 1.
        switch (vs.vidimage.mt.mode == 0 ? 0 : vs.vidimage.mt.arg[0])
        {
        case 0:
            kmp.readoutMode = 1;
            kmp.fastReadMode  = 0;
            break;

        case 3:
        case 16:
            kmp.readoutMode = 2;
            kmp.fastReadMode  = 0;
            break;

        case 22:
            kmp.readoutMode = 1;
            kmp.fastReadMode = 1;
            break;

        default:
            break;
        }
        super.formatToCameraAndWidgets (cs, vs);
    }


    //
    //
    // camera to real-state to format to realstate to gui
    //
    //
    void cameraToFormatAndWidgets (CameraState cs, Kpxvidstate vstate)
    {
        // Encodes camera state into the board format and derives clock-dependent adjstate values.
        KodakMegaplusState kmp = (KodakMegaplusState)cs;

        // This local shadows the field; it holds the submodel that fits the camera's actual
        // readout and bit depth, used only for initStateCopy.
        int submodel = this.submodel;
        //
        // rectify submodel to meet real camera configuration
        //
        if ((this.submodel == 789) ||
            (this.submodel == 791) ||
            (this.submodel == 787) ||
            (this.submodel == 790) ||
            (this.submodel == 786) ||
            (this.submodel == 788) ||
            (this.submodel == 818) ||
            (this.submodel == 817) ||
            (this.submodel == 825))
        {
           // The key packs readoutMode in bits 0 to 7, bitdepth in bits 8 to 15 and a group in
           // bits 16 and up, group 2 for 791, 818 and 790. Example: 786 with readout 1 at 8 bits
           // gives (1<<16)|1|(8<<8), so 789. Unmatched keys keep the constructor's submodel.
           switch (kmp.readoutMode | (kmp.bitdepth << 8) |
              ((this.submodel != 791) &&
               (this.submodel != 818) &&
               (this.submodel != 790) ? 1 << 16 : 2 << 16))
           {
           case ((1 << 16) | 1 | (8 << 8)):
              submodel = 789;
              break;
           case ((1 << 16) | 2 | (8 << 8)):
              submodel = 787;
              break;
           case ((1 << 16) | 1 | (12 << 8)):
              submodel = 788;
              break;
           case ((1 << 16) | 2 | (12 << 8)):
              submodel = 786;
              break;
           case ((2 << 16) | 1 | (8 << 8)):
              submodel = 789;
              break;
           case ((2 << 16) | 2 | (8 << 8)):
              submodel = 791;
              break;
           case ((2 << 16) | 1 | (12 << 8)):
              submodel = 788;
              break;
           case ((2 << 16) | 2 | (12 << 8)):
              submodel = 790;
              break;
           default:
              break;
           }
        }

        if ((this.submodel == 814) ||
            (this.submodel == 816) ||
            (this.submodel == 812) ||
            (this.submodel == 815) ||
            (this.submodel == 811) ||
            (this.submodel == 813) ||
            (this.submodel == 820) ||
            (this.submodel == 819) ||
            (this.submodel == 826))
        {
           // Same packing for the second family; 816, 820 and 815 form group 2. Example: 820 with
           // readout 2 at 12 bits maps to 815.
           switch (kmp.readoutMode | (kmp.bitdepth << 8) |
              ((this.submodel != 816) &&
               (this.submodel != 820) &&
               (this.submodel != 815) ? 1 << 16 : 2 << 16))
           {
           case ((1 << 16) | 1 | (8 << 8)):
              submodel = 814;
              break;
           case ((1 << 16) | 2 | (8 << 8)):
              submodel = 812;
              break;
           case ((1 << 16) | 1 | (12 << 8)):
              submodel = 813;
              break;
           case ((1 << 16) | 2 | (12 << 8)):
              submodel = 811;
              break;
           case ((2 << 16) | 1 | (8 << 8)):
              submodel = 814;
              break;
           case ((2 << 16) | 2 | (8 << 8)):
              submodel = 816;
              break;
           case ((2 << 16) | 1 | (12 << 8)):
              submodel = 813;
              break;
           case ((2 << 16) | 2 | (12 << 8)):
              submodel = 815;
              break;
           default:
              break;
           }
        }

        if ((this.submodel == 805) ||
            (this.submodel == 803) ||
            (this.submodel == 806) ||
            (this.submodel == 804))
        {
           // This family has no group field; 809 and 810 are never rectified and keep their own
           // submodel.
           switch (kmp.readoutMode | (kmp.bitdepth << 8))
           {
           case 1 | (8 << 8):
              submodel = 805;
              break;
           case 2 | (8 << 8):
              submodel = 803;
              break;
           case 1 | (10 << 8):
              submodel = 806;
              break;
           case 2 | (10 << 8):
              submodel = 804;
              break;
           default:
              break;
           }
        }

        // vs shares vstate's vidformat, vidres and vidimage objects, not copies. A
        // JpxerrnoException is posted to the error log and the method carries on.
        if ((pxlib != null) && (imageobj != null))
        {
            try
            {
                Kpxdevinfo di = new Kpxdevinfo ();
                di.model    = pxlib.getRealModel (imageobj.getUnitID ());
                di.submodel = submodel;

                Kpxvidstate vs = new Kpxvidstate ();
                vs.vidformat = vstate.vidformat;
                vs.vidres    = vstate.vidres;
                vs.vidimage  = vstate.vidimage;

                pxlib.initStateCopy (0, 0, vs, di, "default", 31232);
            }
            catch (JpxerrnoException jx)
            {
                ErrLog.post ((Component) this, (Exception) jx);
            }
        }
        int numchan = 1;
        if (vstate.vidformat.boardspercamera == 2) numchan = 2;

        //
        // set camera clock and maximum frame rate
        //
        adjstate.maxframerate = kmp.framerate00/100.0;
        switch (kmp.framerate00)
        {
        case 400:
            adjstate.camclock = 10e6;
            adjstate.fval     = 0.22;
            break;

        case 800:
            adjstate.camclock = 20e6;
            adjstate.fval     = 0.115;
            if (kmp.binning == 2) adjstate.fval = 0.06;
            break;

        case 1500:
            adjstate.camclock = 40e6;
            adjstate.fval     = 0.056;
            if (kmp.binning == 2) adjstate.fval = 0.031;
            break;

        case 3000:
            adjstate.camclock = 40e6;
            adjstate.fval     = 0.031;
            break;

        default:
            break;
        }

        //
        // binning
        //
        switch (kmp.binning)
        {
        // Binning 2 halves the clock, and the vertical size is split across the channel count;
        // binning 4 sets 512 by 512 without changing the clock.
        case 2:
            vstate.vidformat.xviddim [1]  = 1024;
            vstate.vidformat.yviddim [1]  = 1024/numchan;
            adjstate.camclock /= 2.0;
            break;

        case 4:
            vstate.vidformat.xviddim [1]  = 512;
            vstate.vidformat.yviddim [1]  = 512;
            break;

        default:
            break;
        }

        //
        // single channel readout doubles the camera clock,
        // except at 1500
        //
        if ((kmp.readoutMode == 1) &&
            (kmp.framerate00 != 1500))
        {
           // Example: framerate00 800, binning 2, readout 1 gives 20e6 / 2 * 2 = 20e6.
           adjstate.camclock *= 2.0;
        }

        //
        // ES-2.0: fixed camera clock and maximum frame rate
        //
        if ((this.submodel == 805) ||
            (this.submodel == 803) ||
            (this.submodel == 806) ||
            (this.submodel == 804) ||
            (this.submodel == 809) ||
            (this.submodel == 810))
        {
           // These values replace whatever the steps above computed, for every ES-2.0 submodel
           // including 809 and 810.
           adjstate.camclock = 25e6;
           adjstate.maxframerate = 10.8;
        }

        // Continuous and double-exposure modes run with no board input, so trigmode is forced to
        // 's' and PRINC bits 0x1 and 0x2 are cleared.
        if ((kmp.trigMode == IntX.CC ('C', 'S')) ||
            (kmp.trigMode == IntX.CC ('D', 'E')))
        {
            adjstate.trigmode              = 's';
            adjstate.triginput           = 'n';
            vstate.xcdxxformat.PRINC &= ~3;
        }

        //
        // set exposure type
        //
        vstate.xcdxxformat.PRINC &= ~4;

        // Bit 0x4 was cleared just before, so the exposure mode alone decides it.
        if (kmp.exposeMode == 'N')
        {
           vstate.xcdxxformat.PRINC |= 4;
        }

        // The reset to 1 makes a previous DE setting disappear once the mode changes.
        vstate.vidformat.is.framespertrigger = 1;
        if (kmp.trigMode == IntX.CC ('D', 'E'))
        {
            vstate.vidformat.is.framespertrigger = 2;
        }

        //
        // set trigger flag for trigger, controlled and double
        // exposure modes
        //
        vstate.xcdxxformat.PRINC &= ~8;
        // Bit 0x8 was cleared first; it is set only for trigger, controlled or double-exposure
        // modes with trigger source 'A'.
        if (((kmp.trigMode == IntX.CC ('T', 'R')) ||
             (kmp.trigMode == IntX.CC ('C', 'D')) ||
             (kmp.trigMode == IntX.CC ('D', 'E'))) &&
            (kmp.trigSource == 'A'))
        {
           vstate.xcdxxformat.PRINC |= 8;
        }

        //
        // compute max frame rate
        //
        if  (kmp.trigMode == IntX.CC ('T', 'R'))
        {
            // Example: exposure 10 ms and fval 0.115 give 1/(0.010+0.115) = 8.0; ratecalc then
            // limits and quantizes it.
            adjstate.framerate  = 1.0/(kmp.exposure/1000.0 + adjstate.fval);
        }
        // ratecalc reads adjstate.camclock and maxframerate, so it must run after both have been
        // set above.
        ratecalc (cs, vstate);

        //
        // horizontal pixel offset
        //
        if ((this.submodel == 812) ||
            (this.submodel == 814) ||
            (this.submodel == 813))
        {
           // Submodels 812, 814 and 813 get offset 3, and 811, 819 and 826 get 2 below; others
           // keep the current value.
           vstate.vidformat.is.hoffset = 3;
        }

        if ((this.submodel == 811) ||
            (this.submodel == 819) ||
            (this.submodel == 826))
        {
           vstate.vidformat.is.hoffset = 2;
        }


        //
        // external trigger
        //
        switch (adjstate.triginput)
        {
        // 'b' falls to default, so its PRINC bits stay as earlier steps left them.
        case '+':
            vstate.xcdxxformat.PRINC |=   1;
            vstate.xcdxxformat.PRINC &= ~ 0x10;
            break;

        case '-':
            vstate.xcdxxformat.PRINC |=   1;
            vstate.xcdxxformat.PRINC |=   0x10;
            break;

        case 'n':
            vstate.xcdxxformat.PRINC &= ~1;
            break;

        default:
            break;
        }


        // Runs after every trigger bit of PRINC is final, since framemode reads bits 0x1, 0x2 and
        // 0x8.
        framemode (vstate);

        //
        // readout mode to video image mode
        //
        if (kmp.readoutMode == 1)
        {
           if (kmp.fastReadMode != 0)
           {
               vstate.vidimage.mt.mode   = 1;
               vstate.vidimage.mt.arg[0] = 22;
           } else
           {
               vstate.vidimage.mt.mode = 0;
               vstate.vidimage.mt.arg[0] = 0;
           }
        } else
        {
           //
           // two channel
           //
           if (vstate.vidformat.boardspercamera == 2)
           {
              vstate.vidimage.mt.mode   = 1;
              vstate.vidimage.mt.arg[0] = 16;
           } else
           {
              vstate.vidimage.mt.mode   = 1;
              vstate.vidimage.mt.arg[0] = 3;
           }
        }

        super.cameraToFormatAndWidgets (cs, vstate);
    }


    //
    //  Gui to format to realstate to camera
    //
    //
    void widgetsToCameraAndFormat (
        CameraState            cs,
        Kpxvidstate             vs,
        Object                  param
        )
    {
        // PRINC is rebuilt from zero, so each bit below comes only from current widget and camera
        // state.
        KodakMegaplusState kmp = (KodakMegaplusState)cs;

        vs.xcdxxformat.PRINC   = 0;
        vs.xcdxxformat.EXSYNC  = 0;

        //
        // single shot needs a trigger input: if the trigger input
        // was set to none, switch to continuous; otherwise use
        // the snap button
        //
        if ((adjstate.trigmode == 's') &&
            (adjstate.triginput == 'n'))
        {
            // Single shot with no input is inconsistent: if the user just set the input to None,
            // the mode goes continuous; for any other source the input becomes the snap button.
            if (param == lst_triggerinput)
            {
                adjstate.trigmode = 'c';
            } else
            {
                adjstate.triginput = 'b';
            }
        }

        // Same trigger-flag rule as cameraToFormatAndWidgets, so both directions agree on bit 0x8.
        if (((kmp.trigMode == IntX.CC ('T', 'R')) ||
             (kmp.trigMode == IntX.CC ('C', 'D')) ||
             (kmp.trigMode == IntX.CC ('D', 'E'))) &&
            (kmp.trigSource== 'A'))
        {
            vs.xcdxxformat.PRINC |= 8;
        }

        if (kmp.exposeMode == 'N')
        {
            vs.xcdxxformat.PRINC |= 4;
        }

        // Continuous camera mode always forces single shot, after the fix-up above, so a 'c' with
        // input 'n' becomes 's' with 'n' here.
        if (kmp.trigMode == IntX.CC ('C', 'S'))
        {
            adjstate.trigmode = 's';
        }

        // Editing exposure resets the rate to the longest-exposure-plus-fval period, e.g. 10 ms
        // and 0.115 s give 8.0.
        if (param == ni_exposure)
        {
           adjstate.framerate = 1.0/(adjstate.exposure/1000.0 + adjstate.fval);
        }

        //
        // a trigger input implies single shot
        //
        if (param == lst_triggerinput)
        {
           // Choosing any real trigger input switches the board to single shot, the counterpart of
           // the dox_mode rule below.
           if ((pxlib != null) && (adjstate.triginput != 'n'))
              adjstate.trigmode  = 's';
        }


        // Choosing continuous drops the trigger input to none, so edge bits are cleared in the
        // switch below.
        if (param == dox_mode)
        {
            if ((pxlib != null) && (adjstate.trigmode == 'c'))
            adjstate.triginput = 'n';
        }

        // Bit 0x2 means the board makes periodic pulses; the edge and button cases below clear it
        // again.
        if (adjstate.trigmode == 'c')
        {
            vs.xcdxxformat.PRINC |= 2;
        }

        switch (adjstate.triginput)
        {
        // Edge triggers clear bit 1, so framemode sees a single shot. Formats written earlier
        // with bit 1 set read back as 3 or 19 in formatToCameraAndWidgets.
        case '+':
            vs.xcdxxformat.PRINC |=  1;
            vs.xcdxxformat.PRINC &= ~0x10;
            vs.xcdxxformat.PRINC &= ~2;
            break;

        case '-':
            vs.xcdxxformat.PRINC |= 1;
            vs.xcdxxformat.PRINC |= 0x10;
            vs.xcdxxformat.PRINC &= ~2;
            break;

        case 'b':
            vs.xcdxxformat.PRINC &= ~1;
            vs.xcdxxformat.PRINC &= ~2;
            break;

        case 'n':
            vs.xcdxxformat.PRINC &= ~1;
            break;

        default:
            break;
        }

        //
        // compute frame rate; mode must be set by now
        //
        ratecalc (cs, vs);

        // Field periodicity follows the final PRINC trigger bits set above.
        framemode (vs);

        super.widgetsToCameraAndFormat (cs, vs, param);
    }




    //
    //
    //  private functions
    //
    //
    private void framemode (Kpxvidstate vs)
    {
        // Only applies with bit 0x8 set: an edge without continuous pulses gives 2, continuous
        // pulses give 1, and the button or no input gives 4. Example: PRINC 0x9 gives 2.
        if (((vs.xcdxxformat.PRINC & 1) != 0) &&
             ((vs.xcdxxformat.PRINC & 2) == 0) &&
             ((vs.xcdxxformat.PRINC & 8) != 0))
        {
           vs.vidformat.is.fieldperiodicity = 2;
        } else if (((vs.xcdxxformat.PRINC & 2) != 0) &&
                   ((vs.xcdxxformat.PRINC & 8) != 0))
        {
           vs.vidformat.is.fieldperiodicity = 1;
        } else
        {
           vs.vidformat.is.fieldperiodicity = 4;
        }


        // Without the trigger flag the periodicity is always 1, whatever the branches above chose.
        if ((vs.xcdxxformat.PRINC & 8) == 0)
        {
           vs.vidformat.is.fieldperiodicity = 1;
        }
    }


    //
    // calculates frame rate based on exposure and camera clock
    //
    private void ratecalc (CameraState cs, Kpxvidstate vs)
    {
        // Converts exposure and frame rate into exsync and prin counts of 512 camera clocks with a
        // prescale, then sets adjstate.framerate to the rate the board will actually produce.
        KodakMegaplusState kmp = (KodakMegaplusState)cs;

        // The prescale bits and both counts are cleared first because the loop below only ever
        // raises power.
        vs.xcdxxformat.PRINC  &= ~0x380;
        vs.xcdxxformat.prin    = 0;
        vs.xcdxxformat.exsync  = 0;

        //
        // calc prin and exsync
        //
        double tclock = 512.0 / adjstate.camclock;
        // Camera exposure is in ms; controlled mode uses the panel's exposure instead, as the
        // board then times it.
        double texp   = kmp.exposure/1000.0;

        //
        // controlled mode uses the panel's exposure
        //
        if (kmp.trigMode == IntX.CC ('C', 'D'))
        {
            texp      = adjstate.exposure/1000.0;
        }

        adjstate.framerate = Math.min (adjstate.maxframerate, adjstate.framerate);
        // Example: camclock 20e6 gives tclock 25.6 µs; 10 ms exposure gives te = 390.625 counts.
        double te   = texp/tclock;

        if ((kmp.trigMode == IntX.CC ('T', 'R')) ||
            (kmp.trigMode == IntX.CC ('D', 'E')))
        {
              // Trigger and double-exposure modes use a fixed 2-count sync pulse, since the camera
              // times the exposure itself.
              te = 2.0;
        }

        // Continuing the example, rate 8 gives 1/(25.6e-6*8) = 4882.8125 counts per frame, so td =
        // 4492.1875. If te exceeds the frame, td is 0 and the frame stretches to te.
        double td = Math.max (0.0, 1.0/(tclock*adjstate.framerate) - te);

        // The rate is recomputed from the counts, so a too-long exposure lowers it.
        adjstate.framerate = 1.0/(tclock*(td + te));

        //
        // shift to fit in 16 bits
        //
        int power = 0;
        // Both counts must fit the unsigned 16-bit registers. Each pass halves both counts and
        // raises the power-of-two prescale, for at most 7 passes. Example: te 100000, td 30000
        // becomes 50000 and 15000 with power 1.
        while ((power < 7) && (((int)te > 65535)||
                                 ((int)td > 65535)))
        {
            te = te/2.0;
             td = td/2.0;
             power++;
        }

        //
        // if still too large, clip the counts
        //
        if (power >= 7)
        {
           // After 7 halvings the counts are clipped to 65535, so very long periods are cut short.
           power = 7;
           te = Math.min (te, 65535.0);
           td = Math.min (td, 65535.0);
        }

        // Both counts are at least 1. Casting values up to 65535 to short can give negatives,
        // which is why readers mask them with 0xFFFF.
        td = Math.max (1.0, td);
        te = Math.max (1.0, te);
        vs.xcdxxformat.exsync   = (short) te;
        vs.xcdxxformat.prin     = (short) td;
        vs.xcdxxformat.PRINC    |= power << 7;

        // The camera's nominal rate is kept only in continuous mode; every other mode replaces it
        // with the rate implied by the stored counts.
        adjstate.framerate = kmp.framerate00/100.0;


        if (kmp.trigMode != IntX.CC ('C', 'S'))
        {
            //
            // mimic hardware
            //
            int    tsyncu = vs.xcdxxformat.exsync & 0xFFFF;
            int    tprinu = vs.xcdxxformat.prin   & 0xFFFF;
            // Example: exsync 390 and prin 4492 after truncation sum to 4882 counts, 0.1249792 s,
            // about 8.0013 frames per second.
            power       = (vs.xcdxxformat.PRINC & 0x380) >> 7;

            double tsync  = tsyncu*tclock*Math.pow (2, power);
            double tprin  = tprinu*tclock*Math.pow (2, power);
            adjstate.framerate  = 1.0/(tsync + tprin);
        }

        vs.vidformat.is.framerate = IntX.doubleToRatio (adjstate.framerate,
                                                        1 << 30, 0);

        // Reset to 1 so leaving DE mode also clears the two-frames setting.
        vs.vidformat.is.framespertrigger = 1;
        if (kmp.trigMode == IntX.CC ('D', 'E'))
        {
                vs.vidformat.is.framespertrigger = 2;
        }
    }


    //
    // forward trigger mode changes to the camera control panel
    //
    public void muiAction (Object source, Object event, Object extra)
    {
        // A trigger mode change is handed to the control panel's own list and action handler,
        // which owns the camera's mode; the method returns without copying widgets into adjstate.
        if (source == lst_triggermode)
        {
            if (pan_camctrl instanceof KodakMegaplusControl2)
            {
                ((KodakMegaplusControl2)pan_camctrl).lst_triggermode.updateVar(lst_triggermode.getTheVar().get());
                ((KodakMegaplusControl2)pan_camctrl).muiAction((Object)((KodakMegaplusControl2)pan_camctrl).lst_triggermode, null);
            }
            // This check runs independently of the one above, and either class gets the same
            // forwarding.
            if (pan_camctrl instanceof KodakMegaplusControl)
            {
                ((KodakMegaplusControl)pan_camctrl).lst_triggermode.updateVar(lst_triggermode.getTheVar().get());
                ((KodakMegaplusControl)pan_camctrl).muiAction((Object)((KodakMegaplusControl)pan_camctrl).lst_triggermode, null);
            }
            return;
        }

        // Passing the source lets getMuiInput copy only the rate input that was edited into the
        // shared framerate field.
        if (source instanceof MuiInput)
        {
            getMuiInput (source);
        }
        super.muiAction1 (source, event);
    }
}
