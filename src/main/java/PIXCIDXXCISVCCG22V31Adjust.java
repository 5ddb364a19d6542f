/*
 * Builds a capture adjustment window for one camera unit and keeps three copies of its settings in
 * step: the widgets, the adjust state adjstate together with the camera state of the serial
 * control panel, and the frame grabber video format. In that format, PRINC, exsync and prin encode
 * trigger input, mode, polarity, prescale, exposure and period. The constructor restores or
 * creates per-unit state in the shared keeper, builds the widgets and cards, then shows the
 * window, and dispose writes the state back. The sync methods each finish by calling their
 * superclass version and share the helpers ratecalc, bitdepthToFormat and framemode. Serial camera
 * commands ride inside camcntl.cntldata8 through exportCameraToFormat and downloadFormatToCamera.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXCISVCCG22V31Adjust extends XCAPCaptureAdjustPanel implements
    MuiInputee {

    /**
     * Per-unit storage indexed by getUnitID(), read through a static reference so every panel sees
     * the same arrays; the constructor loads adjstate, camstate and camlinkparm from it and
     * dispose stores them back.
     */
    final PIXCIDXXCISVCCG22V31Parms keeper = PIXCIDXXCISVCCG22V31Parms.keeper;

    /**
     * Single Shot (115) or Continuous (99), bound to adjstate.trigmode; widgetsToCameraAndFormat
     * sets PRINC bit 0x2 for Continuous.
     */
    MuiDoxInput dox_trigmode;

    /**
     * Shares adjstate.framerate with ni_trigerate; getMuiInput copies from whichever of the two
     * fired, and from both in turn when the source is null, leaving ni_trigerate's value in place.
     */
    MuiNumInput ni_framerate;

    MuiNumInput ni_exposure;

    MuiNumInput ni_trigerate;

    MuiListInput lst_triginput;

    MuiListInput lst_bitpack;

    MuiFlip flp_framerate;

    /**
     * Working adjust settings, the same object as captadjparms; dispose stores a clone of it in
     * keeper.
     */
    PIXCIDXXCISVCCG22V31State adjstate;

    /**
     * Serial camera control panel, also held in camctrl; its camera state trigMode decides which
     * trigger widgets setMuiDisable enables.
     */
    CISVCCG22V31Control pan_camctrl;

    int submodel;

    int model;

    /**
     * Outer switcher holding the Capt and Preset cards; card0 is the inner Capture switcher whose
     * Trig card setMuiDisable brings forward.
     */
    MuiCard card;

    MuiCard card0;

    /**
     * Mirror of the control panel's trigger mode list, bound to the camera state trigMode with
     * values 110 Off, 115 Standard Exp. and 112 Pulse Width Exp.
     */
    MuiListInput lst_trigMode;

    MuiBoxN box_trig;

    /**
     * Option bits: 1 discards kept adjust and camera state, 2 omits the Note card, and 0x40 passes
     * NOSHOWANDTELL to the control and leaves setHooks for a later call.
     */
    public PIXCIDXXCISVCCG22V31Adjust(MuiFrame frame,
        Kpxlib pxlib,
        VideoImageObj obj,
        ImageVorkerVideo ivwvk,
        int options,
        int model,
        int submodel,
        String title)
    {
        super(frame, pxlib, obj, ivwvk, true, options);
        this.submodel = submodel;
        this.model = model;

        // Cloning keeps edits private to this window until dispose stores them.
        if ((options & 1) == 0 &&
            keeper.adjstate[getUnitID()] != null)
            captadjparms = adjstate = (PIXCIDXXCISVCCG22V31State) keeper.adjstate[getUnitID()]
                .clone();
        else
            captadjparms = adjstate = new PIXCIDXXCISVCCG22V31State(submodel);

        // Recreating the camera state when none is kept ensures the clone below has a source.
        if ((options & 1) != 0 ||
            keeper.camstate[getUnitID()] == null)
            keeper.camstate[getUnitID()] = new CISVCCG22V31State();

        // Bit 2 of options, or no kept parms, creates fresh serial parms. Kept parms get open set
        // to 1 only with a video object and a ctrlmode other than OFFLINE.
        if ((options & 4) == 0 &&
            keeper.camlinkparm[getUnitID()] != null)
        {
            if (obj != null &&
            keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
                keeper.camlinkparm[getUnitID()].open = 1;
        }
        else
            keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(
                obj != null);

        // The panel edits a clone; the kept camera state is replaced only in dispose.
        camstate = (CISVCCG22V31State) keeper.camstate[getUnitID()].clone();

        MoiFrases frases = new MoiFrases(getClass());

        // With obj null the control is built from nullPxlibCameraLinkSerialControlParms() and
        // nullPxlibCameraLinkSerialControl() instead of the kept parms and a serial channel for
        // this unit.
        camctrl = pan_camctrl = new CISVCCG22V31Control(this,
            (CISVCCG22V31State) camstate,
            obj == null ? nullPxlibCameraLinkSerialControlParms()
            		: keeper.camlinkparm[getUnitID()],
            title,
            "",
            obj == null ? nullPxlibCameraLinkSerialControl()
            		: new KxclibCamLinkSerialControl(pxlib, this.getUnitID()),
            (options & 0x40) != 0 ?
                CameraControlPanel.NOSHOWANDTELL : 0);

        // Used only for the FPGA level check on the bit packing item; the check accepts a null
        // result.
        Kxcdevinfo fgi = ((Kxclib)pxlib).getKxcdevinfo(getUnitID());


	     lst_trigMode = new MuiListInput(this,
	                                        new RefIntVar(((CISVCCG22V31State) camstate).trigMode),
	                                        frases,
	                                        "Camera Trigger Mode",
	                                        MuiStyle.intWidth,
	                                         true,
	                                        32);

		  lst_trigMode.addItem(frases, "Off", 110);
		  lst_trigMode.addItem(frases, "Standard Exp.", 115);
		  lst_trigMode.addItem(frases, "Pulse Width Exp.", 112);
		  lst_trigMode.fixVar();
		  lst_trigMode.setTip(frases,
		  "Camera's operating mode; a duplicate of the Trigger Mode control for convenience. See the CIS camera's manual for more information.");



       // Its item values 115 and 99 are the trigmode codes that formatToCameraAndWidgets derives
       // from PRINC.
       dox_trigmode = new MuiDoxInput(this,
            new RefIntVar(adjstate.trigmode),
            -1,
            true,
            131072);

        dox_trigmode.addItem(frases,
            "Single Shot",
            115,
            true);

        dox_trigmode.addItem(frases,
            "Continuous",
            99,
            true);

        dox_trigmode.fixVar();

        dox_trigmode.setTip(frases,
            "In camera modes where initiation of each exposure is controlled externally " +
            "(to the camera), whether the frame grabber is to continuously " +
            "generate periodic exposure pulses.");

        // Item values 110, 43, 45 and 98 are the triginput codes that widgetsToCameraAndFormat
        // turns into PRINC bits 0x1, 0x2 and 0x10.
        lst_triginput = new MuiListInput(this,
            new RefIntVar(adjstate.triginput),
            frases,
            "Trigger Input",
            MuiStyle.intWidth,
            true,
            32);

        lst_triginput.addItem(frases, "None", 110);
        lst_triginput.addItem(frases, "Rising Edge", 43);
        lst_triginput.addItem(frases, "Falling Edge", 45);
        lst_triginput.addItem(frases,
            "Snap Button",
            "Button",
            98);

        lst_triginput.fixVar();

        lst_triginput.setTip(frases,
            "In camera modes where initiation of each exposure is controlled externally " +
            "(to the camera), how each single exposure is to be triggered: " +
            "By clicking Snap (no external trigger), the rising edge of an " +
            "external trigger, or the falling edge of an external trigger.");

        lst_bitpack = new MuiListInput(this,
            new RefIntVar(adjstate.bitpack),
            frases,
            "Bit Packing",
            MuiStyle.intWidth,
            true,
            32);

        lst_bitpack.addItem(frases, "Off", 0);

        // packing needs a sufficiently recent FPGA, when that can be checked
        if (fpgaCL2E1Series(model)
        && (fgi == null || fgi.fpgalevel >= 2 ))

            lst_bitpack.addItem(frases, "On", 1);

        lst_bitpack.fixVar();

        lst_bitpack.setTip(frases,
            "With a bit depth of 10: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

        // The 0.005 to 200 range holds only until setMuiConstraints lowers the top to
        // adjstate.maxframerate.
        ni_framerate = new MuiNumInput(this,
            frases,
            "Controlled Frame Rate",
            null,
            new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(.005, 200),
            new MoiStrDblFreq(102,
                3,
                MuiStyle.intWidth,
                786438,
                262144,
                262144),
            new MoiIncDecDbl(1, 1, 5, 4),
            MuiStyle.intWidth,
            -1069481952);

        ni_framerate.setTip(frases,
            "In camera modes where the initiation of each exposure is controlled externally " +
            "(to the camera) and where the frame grabber is generating periodic exposure pulses, " +
            "the period, or rate, of the exposure pulses.");

        // Bound to the same adjstate.framerate as ni_framerate, so both show one value under
        // different labels and display formats.
        ni_trigerate = new MuiNumInput(this,
            frases,
            "Min. Retrigger Period",
            null,
            new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(.005, 200),
            	new MoiStrDblFreq(102,
        			3,
                    MuiStyle.intWidth,
                    786528,
                    32,
                    262144),
            new MoiIncDecDbl(1, 1, 5, 4),
            MuiStyle.intWidth,
            -1069481952);

        ni_trigerate.setTip(frases,
        "The minimum period after application of one trigger during which any additional " +
        "triggers to the frame grabber are ignored.");

		// The upper bound multiplies 2^16 by 2^7, matching the 16-bit count limit and the up to 7
		// halvings in ratecalc; setMuiConstraints later replaces both bounds.
		ni_exposure = new MuiNumInput(this,
		    frases,
		    "Controlled Exposure",
		    null,
		    new RefDblVar(adjstate.exposure),
		    new MoiConstraintDblTime(0.034133333333333335,
		        Math.pow(2, 16) *
		        Math.pow(2, 7) * 1000.0 * 1.2412121212121213e-05),
		    new MoiStrDblTime(102,
		        3,
		        MuiStyle.intWidth,
		        15,
		        2,
		        1),
		    new MoiIncDecDbl(10),
		    MuiStyle.intWidth,
		    -1069481952);
		
		ni_exposure.setTip(frases,
		    "In camera modes where the duration of each exposure is controlled externally " +
		    "(to the camera) and by the frame grabber, the duration of the exposure pulses.");

        addOrientWidget(frases);

        // A null source makes getMuiInput read every widget, so adjstate starts out matching the
        // widgets.
        getMuiInput(null);

        setMuiDisable(camstate);

 		   // Trigger card, kept in box_trig so snapExsyncParameters can hand it to snapParameters.
 		   MuiBoxN boxn = new MuiBoxN(frases,
 		            "Trigger",
 		            new GridBagLayout(),
 		            3407872);

 		         AwtX.gridBagAdd(boxn,
 		             1,
 		             -1,
 		             2,
 		             1,
 		             GridBagConstraints.EAST,
 		             lst_trigMode);

 		         AwtX.gridBagAdd(boxn,
 		             1,
 		             -1,
 		             1,
 		             1,
 		             GridBagConstraints.EAST,
 		             ni_framerate);


 		         AwtX.gridBagAdd(boxn,
 		             1,
 		             -1,
 		             2,
 		             1,
 		             GridBagConstraints.EAST,
 		             ni_exposure);

 		         AwtX.gridBagAdd(boxn,
 		             1,
 		             -1,
 		             2,
 		             1,
 		             GridBagConstraints.EAST,
 		             lst_triginput);

 		         AwtX.gridBagAdd(boxn,
 		             1,
 		             -1,
 		             2,
 		             1,
 		             GridBagConstraints.EAST,
 		            dox_trigmode,
 		             MuiStyle.getScaledVerticalInsets(50));

 		        box_trig = boxn;

        // Bit packing is laid out only for models passing fpgaCL2E1Series, the same test that
        // gates its On item.
        MuiBoxN resBox = new MuiBoxN(frases, "Resolution",
        		new GridBagLayout(), 3407872);

        if(fpgaCL2E1Series(model))
        	AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST,
                lst_bitpack);

        AwtX.gridBagAdd(resBox,0,-1,1,1,GridBagConstraints.EAST,lst_orient);

        MuiBoxN noteBox = new MuiBoxN(frases, "Note", new GridBagLayout(), 3407872);
		this.addPreliminaryWarning(noteBox);

		// The Trig card name is the key that setMuiDisable selects.
		card0 = new MuiCard(393216);
		if((options & 2) == 0)
			card0.addCard(frases, "!!", "Capt !!", noteBox);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", resBox);
		card0.addCard(frases, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(1310720);

		card.addCard(frases, "Capt", new MuiBox1(frases,"Capture",
			new MuiBorderPanel
			(null, null, card0, null, box_live)));

		card.addCard(frases,
                     "Preset",
                     pan_saved);

        // Camera control in the center; capture cards on the west, titled by the board name when
        // obj is null or by the configured model name otherwise.
        swingSetLayout(new BorderLayout());
        swingAdd("Center", new MuiBox1(title, pan_camctrl));
        swingAdd("West",
            new MuiBox1(obj == null ? pxlib.getBoardName() : pxlib.modelName(pxlib
                .getConfModel(obj.getUnitID()), true),
                card));

        pack();
        setDefaultLocation();
        setVisible(true);

        // Hooks go in only after the window is visible; with 0x40 they wait for an explicit
        // setHooks call.
        if ((options & 0x40) == 0)
            super.setHooks();
    }

    /**
     * When option 0x40 deferred it, runs the control's showAndTell before installing the
     * superclass hooks.
     */
    @Override
	protected void setHooks()
    {
		if ((this._options & 0x40) != 0 &&
		    pan_camctrl instanceof CISVCCG22V31Control)
			pan_camctrl.showAndTell();
		super.setHooks();
	}

    /**
     * Stores camera state, serial parms and a clone of adjstate in keeper before disposing the
     * control, since the state is read from the live control. A camera state of another class is
     * skipped by the caught ClassCastException, and serial parms replace the kept ones only when
     * their class names match.
     */
    public void dispose()
    {
        if (pan_camctrl != null)
        {
            try {
            keeper.camstate[getUnitID()] = (CISVCCG22V31State) pan_camctrl
                .getCameraState();
            }
			catch (ClassCastException cce) {}

            if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
            	keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();

            keeper.adjstate[getUnitID()] = (PIXCIDXXCISVCCG22V31State) adjstate
                .clone();
        }
        if (pan_camctrl != null)
            pan_camctrl.dispose();
        super.dispose();
    }

    public static int getAdjustPanelType()
    {
        return TYPECAMERACUSTOM;
    }

    /**
     * Passes the trigger card and the mirrored trigger mode list to snapParameters.
     */
    protected void snapExsyncParameters(RefString ret, Object args[])
    {
    	snapParameters(ret, args, 
    			box_trig,
    			lst_trigMode);
    }

    /**
     * List and exposure values are copied each time; the two rate widgets are copied only when
     * they fired or the source is null, so editing one is not overwritten by the other.
     */
    void getMuiInput(Object source)
    {

       adjstate.bitpack = lst_bitpack.getTheVar().get();
       adjstate.trigmode = dox_trigmode.getTheVar().get();
       adjstate.triginput = lst_triginput.getTheVar().get();
       adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

       if (source == null || source == ni_framerate)
           adjstate.framerate =   ((RefDbl) ni_framerate.getTheVar()).get();

       if (source == null || source == ni_trigerate)
    	   adjstate.framerate =   ((RefDbl) ni_trigerate.getTheVar()).get();
       super.getMuiInput(source);
    }

    /**
     * Reverse of getMuiInput: pushes adjstate and the camera trigMode into the widgets, with both
     * rate widgets showing framerate.
     */
    void setMuiInput()
    {
        lst_trigMode.updateVar(((CISVCCG22V31State) camstate).trigMode);
        dox_trigmode.updateVar((adjstate.trigmode));
        ni_framerate.updateVar((adjstate.framerate));
        ni_trigerate.updateVar((adjstate.framerate));
        ni_exposure.updateVar((adjstate.exposure));
        lst_triginput.updateVar((adjstate.triginput));
        lst_bitpack.updateVar((adjstate.bitpack));
       super.setMuiInput();
    }

    /**
     * Trigger widgets need an open or offline channel and camera trigMode 112 or 115. Exposure
     * needs 112, and framerate also needs input None with Continuous. Bit packing is disabled only
     * for 8-bit data.
     */
    void setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
    {
        final CISVCCG22V31State cistate = (CISVCCG22V31State) camstate;


        lst_trigMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

        lst_bitpack.setActive(cistate.data != 8, 0);

        // Active states before the update, compared afterwards to spot widgets that have just
        // become enabled.
        final boolean odox = dox_trigmode.getActive();
		final boolean ofr = ni_framerate.getActive();
		final boolean oe = ni_exposure.getActive();
		final boolean otin = lst_triginput.getActive();
		final boolean otre = ni_trigerate.getActive();

		final boolean open = pan_camctrl.isChannelOpenOrOffline();

        dox_trigmode.setActive(open &&
            (cistate.trigMode == 112 ||
             cistate.trigMode == 115), 0);

            ni_framerate.setActive(open &&
            (adjstate.triginput == 110 &&
						adjstate.trigmode == 99) &&
            (cistate.trigMode == 112 ||
            		cistate.trigMode == 115),0);

        ni_exposure.setActive(open && cistate.trigMode == 112, 0);

        lst_triginput.setActive(open &&
            (cistate.trigMode == 112 ||
            cistate.trigMode == 115), 0);

		// bring the trigger card forward when one of its widgets becomes active
		if(
    		!odox && dox_trigmode.getActive() ||
			!ofr && ni_framerate.getActive() ||
			!oe && ni_exposure.getActive() ||
			!otin && lst_triginput.getActive() ||
			!otre && ni_trigerate.getActive()){

    		// If setCard throws IllegalArgumentException it is ignored, so the superclass call
    		// below still runs.
    		try {
    			if(card != null && card0 != null){
    			card.setCard("Capt");
    			card0.setCard("Trig");
    			}
    		}catch(IllegalArgumentException e){}
    	}

        super.setMuiDisable(camstate, vidstate);
    }

    /**
     * Worked case: scanMode 494 sets maxframerate to 119.2 in cameraToFormatAndWidgets, so a
     * framerate of 200 is clamped here to 119.2.
     */
    void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate)
    {
        final CISVCCG22V31State cistate = (CISVCCG22V31State) camstate;

        ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(.005,
            adjstate.maxframerate));
        ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(.005,
            adjstate.maxframerate));

        final double minexp = 0.041719291097983294;
        // Uses the same 2^16 and 2^7 factors as the constructor's bound with a different per-count
        // constant and a 1e6 scale, matching adjstate.exposure, which formatToCameraAndWidgets
        // stores as seconds times 1e6.
        final double maxexp = Math.pow(2, 16) * Math.pow(2, 7) * 2.0859645548991648e-05 * 1e6;
        final double minfrm = .005;
        final double maxfrm = adjstate.maxframerate;

        ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minexp, maxexp));
        ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfrm, maxfrm));
        ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfrm, maxfrm));

        // Clamping after the new constraints keeps adjstate inside the ranges the widgets now
        // accept.
        adjstate.exposure = Math.min(maxexp, Math.max(minexp, adjstate.exposure));
        adjstate.framerate = Math.min(maxfrm, Math.max(minfrm, adjstate.framerate));
        super.setMuiConstraints(camstate, vidstate);
    }


    /**
     * Decodes an existing format back into camera and adjust state: bit depth and packing from
     * pixbits and pixmems, scan mode from yviddim[1], timing from exsync, prin and the prescale
     * exponent, and trigger settings from PRINC bits.
     */
    void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate)
    {
        final CISVCCG22V31State cistate = (CISVCCG22V31State) camstate;

        cistate.data = vidstate.vidformat.dat.pixbits[0][0][1];

        // Packing is read only above 8 bits; bit 0x1000 is set in the packed value 4101 (0x1005)
        // that bitdepthToFormat writes and clear in 2050 (0x802).
        if (vidstate.vidformat.dat.pixbits[0][0][1] > 8)
            adjstate.bitpack = (vidstate.vidformat.dat.pixmems[0] & 0x1000) != 0 ?
             1 : 0;

        cistate.scanMode = vidstate.vidformat.yviddim[1];
        // One count lasts 1024/camclock, the same tick as timrat in ratecalc.
        final double pclktime = (2 * 512) / (adjstate.camclock);
        // ratecalc stores the counts as shorts, so masking with 0xffff recovers values above
        // 32767.
        final int exsync = vidstate.xcdxxformat.exsync & 0xffff;
        final int prin = vidstate.xcdxxformat.prin & 0xffff;
        // prescaler exponent held in bits 7..9 of PRINC
        final int princ = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;

        // With camclock 40e6 a count is 25.6e-6; exsync 101, prin 682 and princ 0 give exptime
        // 2.5856e-3 and ptime 17.4592e-3, so exposure is 2585.6 and framerate about 49.9.
        final double exptime = exsync * pclktime * Math.pow(2, princ);
        final double ptime = prin * pclktime * Math.pow(2, princ);

        adjstate.exposure = exptime * 1e6;

        adjstate.framerate = 1 / (exptime + ptime);

        // In Standard Exp. mode the camera's own exposure, scaled by 1000, replaces the value
        // derived from exsync.
        if (cistate.trigMode == 115)
            adjstate.exposure = cistate.exposure * 1000.0;

        // PRINC defines trigger mode and trigger edge
        switch ((vidstate.xcdxxformat.PRINC & 0x13))
        {
            // Bit 0x1 marks an edge trigger, with 0x10 choosing falling (45) over rising (43); bit
            // 0x2 alone means Continuous with input None; neither bit means Snap Button with
            // Single Shot.
            case 0x00:
            	adjstate.triginput = 98;
                adjstate.trigmode = 115;
                break;
            case 0x01:
                adjstate.triginput = 43;
                adjstate.trigmode = 115;
                break;
            case 0x02:
                adjstate.triginput = 110;
                adjstate.trigmode = 99;
                break;
            case 0x03:
                adjstate.triginput = 43;
                adjstate.trigmode = 115;
                break;
            case 0x10:
            	adjstate.triginput = 98;
                adjstate.trigmode = 115;
                break;
            case 0x11:
            	adjstate.triginput = 45;
                adjstate.trigmode = 115;
                break;
            case 0x12:
            	adjstate.triginput = 110;
                adjstate.trigmode = 99;
                break;
            case 0x13:
            	adjstate.triginput = 45;
                adjstate.trigmode = 115;
                break;
            default:
                break;
        }

        // Bit 0x4 holds trigger polarity, the same bit the other two sync methods set for
        // trigPolarity 110.
        if ((vidstate.xcdxxformat.PRINC & 0x4) == 0x4)
        	cistate.trigPolarity = 110;
        else
        	cistate.trigPolarity = 112;

        framemode(vidstate);
        super.formatToCameraAndWidgets(camstate, vidstate);
    }

    /**
     * 8-bit data uses storage 1 with dimension 4. 10-bit data is packed as 4101 with dimension 4
     * only when bitpack is 1 and the FPGA series or XXAP.okObscureRD() allows it. Every other case
     * uses 2050 with dimension 2.
     */
    private void bitdepthToFormat( CISVCCG22V31State cistate, Kpxvidstate
    		vidstate )
    {
        vidstate.vidformat.dat.pixbits[0][0][0] = cistate.data;
        vidstate.vidformat.dat.pixbits[0][0][1] = cistate.data;

        if (cistate.data == 8)
        {
            vidstate.vidformat.dat.pixmems[0] = 1;
            vidstate.vidformat.xviddim[3] = 4;
            vidstate.vidformat.xdatdim[3] = 4;
        }
        else if (!fpgaCL2E1Series(model) && !XXAP.okObscureRD() ||
            adjstate.bitpack != 1 ||
            cistate.data != 10)
        {
            vidstate.vidformat.dat.pixmems[0] = 2050;
            vidstate.vidformat.xviddim[3] = 2;
            vidstate.vidformat.xdatdim[3] = 2;
        }
        else
        {
            // packed 10 bit pixels
            vidstate.vidformat.dat.pixmems[0] = 4101;
            vidstate.vidformat.xviddim[3] = 4;
            vidstate.vidformat.xdatdim[3] = 4;
        }

    }

    /**
     * Pushes camera state into the format. Scan mode sets the line count, vertical offset and
     * maxframerate, then polarity and bit depth follow. Timing comes from ratecalc, or is forced
     * to minimal values when the camera trigMode is neither 112 nor 115.
     */
    void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate)
    {
        final CISVCCG22V31State cistate = (CISVCCG22V31State) camstate;

        vidstate.vidformat.yviddim[1] = cistate.scanMode;

        // Other scanMode values leave voffset and maxframerate as they were.
        switch (cistate.scanMode){
            case 494:
                vidstate.vidformat.is.voffset = 15;
                adjstate.maxframerate = 119.2;
                break;
            case 222:
                vidstate.vidformat.is.voffset = 24;
                adjstate.maxframerate = 238;
                break;
            case 310:
                vidstate.vidformat.is.voffset = 19;
                adjstate.maxframerate = 180;
                break;
            case 124:
                vidstate.vidformat.is.voffset = 29;
                adjstate.maxframerate = 357;
                break;
        }

        vidstate.xcdxxformat.PRINC &= ~0x4;
        if (cistate.trigPolarity == 110) vidstate.xcdxxformat.PRINC |= 0x4;

        bitdepthToFormat( cistate, vidstate );
        
        if (cistate.trigMode == 115)
            adjstate.exposure = cistate.exposure * 1000.0;

        // The camera is not externally triggered here, for example Off, so the adjust state falls
        // back to Single Shot with input None, PRINC bits 0 and 1 are cleared, and both counts are
        // set to 1.
        if (cistate.trigMode != 112 && cistate.trigMode != 115)
        {
            adjstate.trigmode = 115;
            adjstate.triginput = 110;
            vidstate.xcdxxformat.PRINC &= ~0x1;
            vidstate.xcdxxformat.PRINC &= ~0x2;

            vidstate.xcdxxformat.exsync = 0x1;
            vidstate.xcdxxformat.prin = 0x1;
        }
        else
        {
            ratecalc(camstate, vidstate);
        }

        vidstate.xcdxxformat.PRINC &= ~(1 << 6);

        framemode(vidstate);
        super.cameraToFormatAndWidgets(camstate, vidstate);
    }

    /**
     * PRINC and EXSYNC restart from 0, so only bits set again below survive; bit depth, timing and
     * field periodicity are then derived from the updated adjstate.
     */
    void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate, Object widget)
    {
        final CISVCCG22V31State cistate = (CISVCCG22V31State) camstate;
        vidstate.xcdxxformat.PRINC = 0;
        vidstate.xcdxxformat.EXSYNC = 0;

        if (cistate.trigPolarity == 110) vidstate.xcdxxformat.PRINC |= 0x4;

        // Choosing any input but None forces Single Shot, and choosing Continuous forces input
        // None; the rule applies only to the widget that fired.
        if (widget == lst_triginput && pxlib != null &&
            adjstate.triginput != 110)
            adjstate.trigmode = 115;
        if (widget == dox_trigmode && pxlib != null &&
            adjstate.trigmode == 99)
            adjstate.triginput = 110;

        if (adjstate.trigmode == 99)
            vidstate.xcdxxformat.PRINC |= 0x2;

        // A new exposure resets the rate to its maximum, so ratecalc derives the rest period from
        // the fastest allowed rate.
        if (widget == ni_exposure) adjstate.framerate = adjstate.maxframerate;

        // Edge inputs set 0x1 and 0x2, with 0x10 for falling; Snap Button clears 0x1 and 0x2,
        // including the Continuous bit; None clears only 0x1.
        switch (adjstate.triginput){
            case 43:
                vidstate.xcdxxformat.PRINC |= 0x2;
                vidstate.xcdxxformat.PRINC |= 0x1;
                vidstate.xcdxxformat.PRINC &= ~0x10;
                break;
            case 45:
                vidstate.xcdxxformat.PRINC |= 0x2;
                vidstate.xcdxxformat.PRINC |= 0x1;
                vidstate.xcdxxformat.PRINC |= 0x10;
                break;
            case 98:
                vidstate.xcdxxformat.PRINC &= ~0x1;
                vidstate.xcdxxformat.PRINC &= ~0x2;
                break;
            case 110:
                vidstate.xcdxxformat.PRINC &= ~0x1;
                break;
            default:
                break;
        }

        bitdepthToFormat( cistate, vidstate );
        ratecalc(camstate, vidstate);
        framemode(vidstate);

        super.widgetsToCameraAndFormat(camstate, vidstate, widget);
    }

    /**
     * Converts adjstate exposure and framerate into exsync and prin counts plus a prescale
     * exponent in PRINC bits 7 to 9, the inverse of the decoding in formatToCameraAndWidgets.
     */
    private void ratecalc(CameraState camstate, Kpxvidstate vidstate)
    {
        final CISVCCG22V31State cistate = (CISVCCG22V31State) camstate;
        vidstate.xcdxxformat.prin = 0;
        vidstate.xcdxxformat.exsync = 0;
        adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate);

        final double timrat = 1024 / adjstate.camclock;

        // exposure time and remaining period time, in seconds
        double c0times = Math.max(adjstate.exposure / 1000000,
          timrat / 2.0);
        double d0times = (1 / adjstate.framerate) - c0times;

        double c0timr = c0times / timrat;
        double d0timr = d0times / timrat;

        // One count is added to each before scaling.
        c0timr += 1;
        d0timr += 1;

        // halve both counts until they fit in 16 bits, at most 7 times
        int lim = 0;
        while (lim++ < 7 && ((int) c0timr > 0xffff || (int) d0timr > 0xffff)){c0timr /= 2;
            d0timr /= 2;
        }

        d0timr = Math.min(d0timr, 0xffff);
        c0timr = Math.min(c0timr, 0xffff);

        // With any trigger input but None the rest count becomes 1, which the floor below raises
        // to 4.
        if (adjstate.triginput != 110) d0timr = 1;

        c0timr = Math.max(1, c0timr);
        d0timr = Math.max(4, d0timr);

        vidstate.xcdxxformat.PRINC &= ~0x380;
        // lim - 1 is the halving count, 0 to 7, so it fits bits 7 to 9.
        vidstate.xcdxxformat.PRINC |= (lim - 1) << 7;

        // The short cast turns counts above 32767 negative; formatToCameraAndWidgets masks them
        // back with 0xffff.
        vidstate.xcdxxformat.exsync = (short) IntX.round(c0timr);
        vidstate.xcdxxformat.prin = (short) IntX.round(d0timr);

    }

    /**
     * Off gives periodicity 1, an edge trigger with Continuous 8, with Single Shot 2, Continuous
     * without an edge 1, and neither PRINC bit 4. Any other combination leaves it unchanged. It
     * reads this.camstate rather than a parameter.
     */
    private void framemode(Kpxvidstate vidstate){



		CISVCCG22V31State camstate = (CISVCCG22V31State)this.camstate;


		if(camstate.trigMode == 110){
      	vidstate.vidformat.is.fieldperiodicity = 1;
		}
		else if ((vidstate.xcdxxformat.PRINC & 0x1) == 0x1 &&
	        adjstate.trigmode == 99 &&
				camstate.trigMode != 110){
	        vidstate.vidformat.is.fieldperiodicity = 8;
		}
		else if ((vidstate.xcdxxformat.PRINC & 0x1) == 0x1 &&
	    	    adjstate.trigmode == 115 &&
					camstate.trigMode != 110){
				vidstate.vidformat.is.fieldperiodicity = 2;
		}
		else if(((vidstate.xcdxxformat.PRINC & 0x3) == 0x2) &&
				camstate.trigMode != 110){
				vidstate.vidformat.is.fieldperiodicity = 1;
		}
		else if(((vidstate.xcdxxformat.PRINC & 0x3) == 0) &&
				camstate.trigMode != 110)
			vidstate.vidformat.is.fieldperiodicity = 4;

    }


	/**
	 * Appends the control's upload data after the sections counted by cntlcntreset, cntlcntxmteot,
	 * cntlcntrcveot and cntlcntinit. It records the data length in cntlcntadj, raises timeout and
	 * retries to what the control needs, and sets cntlparms[0] to baud times Byte.SIZE + 2, which
	 * is 10.
	 */
	protected void exportCameraToFormat(CameraState camstate, Kpxvidstate vidstate)
	{
		if (pan_camctrl == null) return;
		try
		{
			// pref is the length kept ahead of the upload data, so cntldata8 must hold at least
			// that many bytes.
			final int pref = vidstate.camcntl.cntlcntreset +
							 vidstate.camcntl.cntlcntxmteot +
							 vidstate.camcntl.cntlcntrcveot +
							 vidstate.camcntl.cntlcntinit;
			final byte[] dat = pan_camctrl.getUploadDataStream();
			final byte[] bas = new byte[pref + dat.length];
			System.arraycopy(vidstate.camcntl.cntldata8,
			    0,
			    bas,
			    0,
			    pref);
			System.arraycopy(dat,
			    0,
			    bas,
			    pref,
			    dat.length);
			vidstate.camcntl.cntldata8 = bas;
			vidstate.camcntl.cntlcntadj = dat.length;

			vidstate.camcntl.cntlrcvtout = Math.max(
			    vidstate.camcntl.cntlrcvtout,
			    pan_camctrl.getUploadDataTimeout());
			// Retries are raised to one more than the control asks for.
			vidstate.camcntl.cntlretries = Math.max(
			    vidstate.camcntl.cntlretries,
			    pan_camctrl.getUploadDataRetries() + 1);

			SerialControlParms serp = pan_camctrl.getRS232Parms();
			if (serp != null)
				vidstate.camcntl.cntlparms[0] = serp.baud * (Byte.SIZE + 2);
		}
		catch (SerialControlException sce)
		{
			ErrLog.post(this, sce);
		}
	}

    /**
     * Inverse of exportCameraToFormat: when cntlmode is 4 and cntlcntadj is nonzero, copies that
     * many bytes after the same prefix back into the control panel.
     */
    void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl)
    {
    	if (pan_camctrl == null) return;

		if (camcntl.cntlmode == 4 && camcntl.cntlcntadj != 0)
		{
			try { final byte[] dat = new byte[camcntl.cntlcntadj];
			System.arraycopy(camcntl.cntldata8,
							 camcntl.cntlcntreset +
							 camcntl.cntlcntxmteot +
							 camcntl.cntlcntrcveot +
							 camcntl.cntlcntinit,
							 dat,
							 0,
							 dat.length);

			pan_camctrl.setUploadDataStream(dat); } catch (SerialControlException sce)
			{ ErrLog.post(this, sce); }
		}
    }
    
    /**
     * Changes to the mirrored trigger mode list go to the control's own list and its muiAction and
     * stop there; other inputs are copied into adjstate before muiAction1.
     */
    public void muiAction(Object source,
            Object now,
            Object was)

		 {
		 if (source == lst_trigMode){
		 pan_camctrl.lst_trigMode.updateVar(
		 lst_trigMode.getTheVar().get());
		 pan_camctrl.muiAction(pan_camctrl.lst_trigMode,
		 null,
		 null);
		 return;
		 }
		 
		 if((source instanceof MuiInput))
			 getMuiInput(source);


		 super.muiAction1(source, now);

		 }
}
