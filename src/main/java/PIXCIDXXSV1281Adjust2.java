/*
 * Builds the capture-adjust window for one camera on an imaging board and keeps three views of the
 * same settings in step: the widgets, the camera state owned by the SiliconVideo1281Control panel,
 * and the board format in a Kpxvidstate. Widget edits go from muiAction through getMuiInput into
 * widgetsToCameraAndFormat, which rebuilds the PRINC trigger bits and the exsync/prin period
 * counts in ratecalc. Reading a format back goes through formatToCameraAndWidgets and setexp,
 * which undo that encoding. Each of the four sync paths ends in uploadCameraToFormat, which copies
 * the camera's serial command stream into the format. Per-unit state is read from
 * PIXCIDXXSV1281Parms.keeper when the window opens and written back in dispose. Nested panels add
 * preset white balance for the color submodels and a stepwise auto gain and exposure loop.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

///////////////////////////////////////////////////////////////////////////
// PIXCIDXXSV1281Adjust2
///////////////////////////////////////////////////////////////////////////

class PIXCIDXXSV1281Adjust2
    extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
    /**
     * Holds camstate.videomode, coded as IntX.CC pairs; muiAction forwards each change to the
     * camera control panel's own video mode list.
     */
    MuiListInput lst_videomode;
    /**
     * Both camera-model lists edit adjstate.cameraAndPixelFormat (1 for monochrome, 67 for color).
     * One sits in the Resolution box and the other in the Processing box, so either can change the
     * format.
     */
    MuiListInput lst_cameramodel1;
    MuiListInput lst_cameramodel2;
    MuiNumInput ni_exposure;
    /**
     * ni_framerate and ni_trigerate are both bound to adjstate.framerate. flp_framerate shows only
     * one of them, chosen by trigger mode in setMuiDisable.
     */
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triggerinput;
    /**
     * Edits adjstate.trigmode: 's' for single shot, 'c' for continuous.
     */
    MuiDoxInput dox_mode;
    MuiFlip flp_framerate;

    /**
     * This panel's working copy of the adjust state, also published to the base class as
     * captadjparms. dispose stores a clone of it back into the keeper.
     */
    PIXCIDXXSV1281State adjstate;
    SiliconVideo1281Control pan_camctrl;
    int submodel;

    /**
     * card holds the outer tabs and card0 the capture sub-tabs. Both stay null until the
     * constructor's layout step runs, which is why setMuiDisable checks them before switching
     * tabs.
     */
    MuiCard card;
    MuiCard card0;

    public PIXCIDXXSV1281Adjust2( MuiFrame fp,
				  Kpxlib lib,
				  VideoImageObj in,
				  ImageVorkerVideo iv,
				  int opt,
				  int submodel,
				  String title )
    {
	// opt is a bit set. Bit 1 discards kept state, bit 4 is tested for the I2C parameters, and bit
	// 0x40 adds NOSHOWANDTELL to the camera control.
	super(fp, lib, in, iv, true, opt);
	MoiFrases mfp;

	this.submodel= submodel;
	//////////////////
	// Initialize
	//////////////////
	// The last adjust, state, rs232, and agc parms, and the last
	// (or current) trigger state, are kept in case the window is
	// closed and reopened.
	if ( (opt & 1) != 0 ||
	     PIXCIDXXSV1281Parms.keeper.adjstate[getUnitID()] == null )
	{
	    // A fresh state is built when opt bit 1 is set or this unit has no kept state. Otherwise
	    // the panel works on the clone() result, so edits reach the keeper only through dispose.
	    adjstate= new PIXCIDXXSV1281State(submodel);
	}
	else
	{
	    adjstate= (PIXCIDXXSV1281State)PIXCIDXXSV1281Parms.keeper.adjstate[getUnitID()].clone();
	}
	// The base class reads and writes capture parameters through captadjparms, so it must refer to
	// the same object as adjstate.
	captadjparms= adjstate;
	// The keeper's camera state for this unit is created on demand, so the clone taken below never
	// starts from null.
	if ( (opt & 1) != 0 ||
	     PIXCIDXXSV1281Parms.keeper.camstate[getUnitID()] == null )
	{
	    PIXCIDXXSV1281Parms.keeper.camstate[getUnitID()]= new SiliconVideo1281State();
	}
	if ( (opt & 4) != 0 ||
	     PIXCIDXXSV1281Parms.keeper.i2cparm[getUnitID()] == null )
	{
	}
	PIXCIDXXSV1281Parms.keeper.i2cparm[getUnitID()]=
	    new KxclibI2CSerialControlParms(in!=null);
	// camstate holds a clone of the kept camera state. The camera control panel edits this clone,
	// and dispose saves whatever state that panel returns.
	camstate= (SiliconVideo1281State)PIXCIDXXSV1281Parms.keeper.
	    camstate[getUnitID()].clone();

	//////////////////
	// Assemble GUI
	//////////////////
	mfp= new MoiFrases(getClass());

	///////////////////////////////
	// Camera Control Panel
	///////////////////////////////

	///////////////////////////////
        // CameraControl
	///////////////////////////////
	pan_camctrl=
	    new SiliconVideo1281Control(this,
					(SiliconVideo1281State)camstate,
					PIXCIDXXSV1281Parms.keeper.i2cparm
					[getUnitID()],
					title,
					cameraName(submodel),
					in==null
					    ?
					    /* Full board */
					    new KxclibI2CSerialControl
						(lib,
						 0,
						 "SV1281",
						 96)
					    :
					    /* A sub-device, given by
					       in.getUnitBit */
					    new KxclibI2CSerialControl
						(lib,
						 in.getUnitBit(),
						 "SV1281",
						 96), ((opt & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | (isSV(submodel) ? 16384 : 0)
				       );
	// The serial control uses unit bit 0 for a full board (in is null) or in.getUnitBit() for a
	// sub-device. SV submodels add flag 16384. camctrl is the base-class reference to the same
	// panel.
	camctrl= pan_camctrl;

	///////////////////////////////
        // Video Mode
	///////////////////////////////
	lst_videomode=
	    new MuiListInput
		(this,
		 new RefIntVar(((SiliconVideo1281State)camstate).videomode),
		 mfp,
		 "Camera Mode",
		 MuiStyle1.intWidth,
		 true,
		 32);
        // SV submodels offer only Video and Controlled. Other submodels also get Single Shot and
        // Auto.
        lst_videomode.addItem(mfp, "Video", IntX.CC('v','i'));
	if(!isSV(submodel))
	{
	    lst_videomode.addItem(mfp, "Single Shot", IntX.CC('s','x'));
	    lst_videomode.addItem(mfp, "Auto", IntX.CC('a','i'));
	    lst_videomode.setTip
		(mfp,
		 "In Video Mode the camera exposure is programmable and read-out is free-running.  In Single Shot mode the camera exposure is programmable; read-out is controlled by the imaging board, with the option of triggering.");
	}
	else
	{
	    // Controlled uses the same code, IntX.CC('s','x'), as Single Shot, so every mode test in
	    // this class treats the two alike.
	    lst_videomode.addItem(mfp, "Controlled", IntX.CC('s','x'));
	    lst_videomode.setTip
		(mfp,
		 "In Video Mode the camera exposure is programmable and read-out is free-running.  In Controlled mode the camera exposure is programmable; read-out is controlled by the imaging board, with the option of triggering.");
	}
	lst_videomode.fixVar();

	///////////////////////////////
	// Camera Model
	///////////////////////////////
	lst_cameramodel1=
	    new MuiListInput
		(this,
		 new RefIntVar(adjstate.cameraAndPixelFormat),
		 mfp,
		 "Camera Model",
		 MuiStyle1.intWidth,
		 true,
		 32);
	lst_cameramodel2=
	    new MuiListInput
		(this,
		 new RefIntVar(adjstate.cameraAndPixelFormat),
		 mfp,
		 "Camera Model",
		 MuiStyle1.intWidth,
		 true,
		 32);
	// Color (67) is offered only for submodels 7682 and 32778. The others have a single Monochrome
	// entry.
	lst_cameramodel1.addItem(mfp, "Monochrome", 1);
	lst_cameramodel2.addItem(mfp, "Monochrome", 1);
	if(submodel==7682 ||
	   submodel==32778)
	{
	    lst_cameramodel1.addItem(mfp, "Color", 67);
	    lst_cameramodel2.addItem(mfp, "Color", 67);
	}
	lst_cameramodel1.fixVar();
	lst_cameramodel2.fixVar();

	///////////////////////////////
	// Mode (Cont vs. Single-Shot)
	///////////////////////////////
	dox_mode=
	    new MuiDoxInput
		(this,
		 new RefIntVar(adjstate.trigmode),
		 -1,
		 true,
		 131072);
	// Item codes 's' and 'c' are compared directly against adjstate.trigmode throughout the class.
	dox_mode.add(mfp, "Single Shot", 's', true);
	dox_mode.add(mfp, "Continuous", 'c', true);
	dox_mode.fixVar();
	dox_mode.setTip
	    (mfp,
	     "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

	///////////////////////////////
	// External Trigger
	///////////////////////////////
	lst_triggerinput=
	    new MuiListInput
		(this,
		 new RefIntVar(adjstate.triginput),
		 mfp,
		 "Trigger Input",
		 MuiStyle1.intWidth,
		 true,
		 32);
	// These characters are the values of adjstate.triginput that widgetsToCameraAndFormat turns
	// into PRINC bits.
	lst_triggerinput.addItem(mfp, "None", 'n');
	lst_triggerinput.addItem(mfp, "Rising Edge", '+');
	lst_triggerinput.addItem(mfp, "Falling Edge", '-');
	lst_triggerinput.addItem(mfp, "Snap Button", 'b');
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip
	    (mfp,
	     "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking the Snap button.");

	///////////////////////////////
	// Frames Per Second
	///////////////////////////////
	ni_framerate=
	    new MuiNumInput
		(this,
		 mfp,
		 "Controlled Frame Rate",
		 null, 
		 new RefDblVar(adjstate.framerate),
		 new MoiConstraintDblFreq(0.005,
					  15.0),
		 new MoiStrDblFreq('f',3,MuiStyle1.intWidth,
				   786438,
				   262144,
				   262144),
		 new MoiIncDecDbl(1.0),
		 MuiStyle1.intWidth,
		 -1069481952);
	// The 0.005 to 15 bounds given to the constructor are only initial. setMuiConstraints replaces
	// them with minframerate() up to adjstate.maxframerate.
	ni_framerate.setTip
	    (mfp,
	     "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

	///////////////////////////////
	// Retrigger Pause
	///////////////////////////////
	ni_trigerate=
	    new MuiNumInput
		(this,
		 mfp,
		 "Min. Retrigger Period",
		 null,
		 new RefDblVar(adjstate.framerate),
		 new MoiConstraintDblFreq(0.005,
					  15.0),
		 new MoiStrDblFreq('f',3,MuiStyle1.intWidth,
				   786528,
				   64,
				   262144),
		 new MoiIncDecDbl(0.1),
		 MuiStyle1.intWidth,
		 -1069481952);
	// Same field and bounds as ni_framerate, but with a 0.1 increment and its own display format.
	// It is shown when an edge trigger or single-shot controlled mode is in use.
	ni_trigerate.setTip
	    (mfp,
	     "The minimum period after application of one trigger during which any additional triggers are ignored.");
        // The Bayer sharpen, Bayer algorithm and orientation widgets come from the base class. The
        // orient flag is false only for the two color submodels.
        addBayerSharpenWidget( mfp );
        addBayerAlgWidget( mfp );
	if(submodel==7682 ||
	   submodel==32778)
	{
            addOrientWidget( mfp, false );
	}
	else
	{
            addOrientWidget( mfp, true );
	}

	// Flip key 'f' shows the frame-rate input and key 't' shows the retrigger input. The keys
	// match the values passed to setFlip in setMuiDisable.
	flp_framerate= new MuiFlip();
        flp_framerate.addFlip('f', ni_framerate);
        flp_framerate.addFlip('t', ni_trigerate);

	///////////////////////////////
        // AGC Panel
	///////////////////////////////
	if (submodel == 32777 ||
	    submodel == 32778 )
	    pan_agc=
		new AGCPanel(this,
			     this,
			     (SiliconVideo1281State)camstate,
			     pan_camctrl,
			     PIXCIDXXSV1281Parms.keeper.agcparm[getUnitID()],
			     PIXCIDXXSV1281Parms.keeper.i2cparm
			     [getUnitID()] );
	// An AGC panel exists only for submodels 32777 and 32778, so pan_agc may be null from here on.
	// Reading every widget with a null source fills adjstate before setMuiDisable evaluates which
	// widgets apply.
	getMuiInput(null);
	setMuiDisable(camstate);
	
	///////////////////////////////
	// Make card
        // Layout
	///////////////////////////////
	MuiBoxN box_trigger, box_resolution, box_processing;
	// This local shadows the card0 field until it is assigned to the field after its cards are
	// added.
	MuiCard card0;

        // The Trigger box stacks one widget per row (gridy -1), right-aligned: video mode, the
        // flip between rate inputs, trigger input, then the mode choice.
        box_trigger=
            new MuiBoxN
            ( mfp,
              "Trigger",
              new GridBagLayout(),
              3407872 );
	AwtX.gridBagAdd( box_trigger, 0, -1, 1, 1, 
		    GridBagConstraints.EAST,
		    lst_videomode );
	AwtX.gridBagAdd( box_trigger, 0, -1, 1, 1, 
		    GridBagConstraints.EAST,
		    flp_framerate );
	AwtX.gridBagAdd( box_trigger, 0, -1, 1, 1, 
		    GridBagConstraints.EAST,
		    lst_triggerinput );
	// dox_mode gets extra scaled vertical insets to separate it from the list above.
	AwtX.gridBagAdd( box_trigger, 0, -1, 1, 1, 
		    GridBagConstraints.EAST,
		    dox_mode,
                    MuiStyle.getScaledVerticalInsets(50) );

        box_resolution=
            new MuiBoxN
            ( mfp,
              "Resolution",
              new GridBagLayout(),
              3407872 );
	AwtX.gridBagAdd( box_resolution, 0, -1, 1, 1, 
		    GridBagConstraints.EAST,
		    lst_cameramodel1 );
	AwtX.gridBagAdd( box_resolution, 0, -1, 1, 1, 
		    GridBagConstraints.EAST,
                    ni_sharpen );
	AwtX.gridBagAdd( box_resolution, 0, -1, 1, 1, 
		    GridBagConstraints.EAST,
                    lst_bayeralg );
	AwtX.gridBagAdd( box_resolution, 0, -1, 1, 1, 
		    GridBagConstraints.EAST,
		    lst_orient );
	// The two AOI buttons come from the base class and stretch horizontally. isCaptureAllEnabled
	// and isCaptureSubEnabled decide when they apply.
	AwtX.gridBagAdd( box_resolution, 0, -1, 1, 1, 
		    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		    btn_aoiall,
                    MuiStyle.getScaledVerticalInsets() );
	AwtX.gridBagAdd( box_resolution, 0, -1, 1, 1, 
		    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		    btn_aoisub );

        box_processing=
            new MuiBoxN
            ( mfp,
              "Processing",
              new GridBagLayout(),
              3407872 );
	AwtX.gridBagAdd( box_processing, 0, -1, 1, 1, 
		    GridBagConstraints.EAST,
		    lst_cameramodel2 );
	AwtX.gridBagAdd( box_processing, 0, -1, 1, 1, 
		    GridBagConstraints.EAST,
		    lst_orient );
	AwtX.gridBagAdd( box_processing, 0, -1, 1, 1, 
		    GridBagConstraints.EAST,
                    ni_sharpen );
	AwtX.gridBagAdd( box_processing, 0, -1, 1, 1, 
		    GridBagConstraints.EAST,
                    lst_bayeralg );

	// The card names "Buf", "Trig" and "Res" are the keys used later by setCard.
	// card0.setCard("Trig") depends on these spellings.
	card0= new MuiCard(393216);
	card0.addCard(mfp, "Buf", "Capt Buf",
		      box_bufs);
	card0.addCard(mfp, "Trig", "Capt Trig",
		      box_trigger);
	card0.addCard(mfp, "Res", "Capt Res", box_resolution);
	this.card0= card0;

	// The outer tabs are Capt, Proc, an optional Clr, an optional Agc, Norm and Preset.
	// setMuiDisable refers to "Capt" and "Clr" by name.
	card= new MuiCard(1310720);
	card.addCard(mfp, "Capt", new MuiBox1(mfp, "Capture",
                new MuiBorderPanel
		    (null,
		     null,
		     card0,
		     null,
                     box_live)));
	card.addCard(mfp, "Proc", box_processing);
	// White balance exists only for the color submodels. Its options always include 0x201, plus 64
	// for the SV color submodel, and the panel is handed the camera control so it can act on the
	// camera.
	if(submodel==7682 ||
	   submodel==32778)
	{
	    pan_whitebalance2=
		new WhiteBalance2Panel(this,
				       (CameraControlPanel)pan_camctrl,
				       lib,
				       in,
				       iv,
				       PIXCIDXXSV1281Parms.keeper.
				       wbparm[getUnitID()],
				       (isSV(submodel) ? 64 : 0)|
					   0x201);
	    card.addCard(mfp, "Clr", "Color",
		         new MuiBox1
			     (mfp, "Color & White Balance",
			      pan_whitebalance2));
	}
        // pan_agc is non-null only for the SV submodels built above, so other models get no Agc
        // tab.
        if(pan_agc != null)
        card.addCard(mfp, "Agc",
                     new MuiBox1(mfp, "Auto Gain & Exposure  Control",
		     pan_agc));
	card.addCard(mfp, "Norm",
                     new MuiBox1(mfp, "Pixel Normalization",
		     new PIXCIDXXGainOffsetPanel(lib, in, iv, false, false)));
        card.addCard(mfp, "Preset", pan_saved);

	///////////////////////////////
	swingSetLayout(new BorderLayout());
        // The camera control panel sits on the East side, titled with the caller's title, and the
        // tabbed card fills the centre under the board name.
        swingAdd("East",
        	new MuiBox1(title,pan_camctrl));

	String boardname;
        // With no image object the panel covers the whole board and uses its name. A sub-device
        // uses the model name of its configured unit.
        if(in==null)
        {
            boardname= lib.getBoardName();
        }
        else
        {
            boardname= lib.modelName(lib.getConfModel(in.getUnitID()), true);
        }
        swingAdd("Center", new MuiBox1(boardname, card));
	// Sizing and showing come before super.setHooks(), so the hooks are installed only once the
	// window is complete.
	pack();
        setVisible(true);
	super.setHooks();
    }
    /**
     * Saves the per-unit state to the keeper before the panels are torn down, so reopening the
     * window restores it. The camera state must be read before pan_camctrl.dispose().
     */
    public void dispose()
    {
	// Nothing is saved if the camera control was never built.
	if (pan_camctrl != null)
	{
	    try
	    {
		// If the control returns a different state type, the ClassCastException is ignored and the
		// kept camera state stays as it was.
		PIXCIDXXSV1281Parms.keeper.camstate[getUnitID()]=
		    (SiliconVideo1281State)pan_camctrl.getCameraState();
	    }
	    catch(ClassCastException e)
	    {
	    }
	    // A clone is stored, so later edits to adjstate do not reach the keeper.
	    PIXCIDXXSV1281Parms.keeper.adjstate[getUnitID()]=
		(PIXCIDXXSV1281State)adjstate.clone();
	    // Get parameters from control panel.
	    if (pan_camctrl instanceof CameraControlRS232)
	    {
		// Serial parameters are saved only when the control is a CameraControlRS232. Otherwise the
		// keeper keeps the KxclibI2CSerialControlParms created at construction.
		PIXCIDXXSV1281Parms.keeper.i2cparm[getUnitID()]=
		    (KxclibI2CSerialControlParms)
			pan_camctrl.getRS232Parms();
	    }
	}
	if (pan_camctrl != null)
	{
	    pan_camctrl.dispose();
	}
	// White balance and AGC parameters are saved only for the submodels that built those panels.
	if (pan_whitebalance2 != null)
	{
	    PIXCIDXXSV1281Parms.keeper.wbparm[getUnitID()]=
		pan_whitebalance2.getParmsCopy();
	}
	if (pan_agc != null)
	{
	    PIXCIDXXSV1281Parms.keeper.agcparm[getUnitID()]=
		(PIXCIDXXSV1281AGCParms)pan_agc.getParmsCopy();
	}
	// The base-class dispose runs last, after every keeper slot is written.
	super.dispose();
	return;
    }
    /**
     * Static, so a caller can classify the panel before constructing it.
     */
    static public int getAdjustPanelType()
    {
	return TYPECAMERACUSTOM;
    }

    //////////////////////////////////////////////////////////////////////////
    // Get / Set Data
    //////////////////////////////////////////////////////////////////////////
    void getMuiInput( Object theinput )
    {
	// The trigger fields are always refreshed, whatever the source. The other fields are refreshed
	// only for their own widget, or for all widgets when theinput is null. With null,
	// lst_cameramodel2 is read last and so its value wins. Both rate widgets write
	// adjstate.framerate, and ni_trigerate is read second.
	adjstate.triginput= lst_triggerinput.getTheVar().get();
	adjstate.trigmode= dox_mode.getTheVar().get();
	if (theinput == null || theinput == lst_cameramodel1)
	{
	    adjstate.cameraAndPixelFormat= lst_cameramodel1.getTheVar().get();
	}
	if (theinput == null || theinput == lst_cameramodel2)
	{
	    adjstate.cameraAndPixelFormat= lst_cameramodel2.getTheVar().get();
	}
	if (theinput == null || theinput == ni_framerate)
	{
	    adjstate.framerate=
                ((RefDbl)ni_framerate.getTheVar()).get();
	}
	if (theinput == null || theinput == ni_trigerate)
	{
	    adjstate.framerate=
                ((RefDbl)ni_trigerate.getTheVar()).get();
	}
	super.getMuiInput(theinput);
	return;
    }
    /**
     * The reverse of getMuiInput: pushes adjstate and camstate values into every widget. Both rate
     * widgets receive the one shared framerate.
     */
    void setMuiInput()
    {
	lst_videomode.updateVar(
	    ((SiliconVideo1281State)camstate).videomode);
	lst_cameramodel1.updateVar(adjstate.cameraAndPixelFormat);
	lst_cameramodel2.updateVar(adjstate.cameraAndPixelFormat);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triggerinput.updateVar(adjstate.triginput);
	dox_mode.updateVar(adjstate.trigmode);
	super.setMuiInput();
	return;
    }
    /**
     * Enables widgets by camera mode and trigger choice, and brings the Trigger tab forward when a
     * trigger widget becomes enabled. The camera argument shadows the camstate field.
     */
    void setMuiDisable(CameraState camstate_in,
		       Kpxvidstate kpxvidstate_in)
    {
	SiliconVideo1281State camstate= (SiliconVideo1281State)camstate_in;
	// Video mode can be changed only while the camera channel is open or the control is offline.
	lst_videomode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
	// Sharpen and Bayer algorithm apply only to the color format, 67.
	ni_sharpen.setActive( adjstate.cameraAndPixelFormat == 67, 0 );
	lst_bayeralg.
	    setActive( adjstate.cameraAndPixelFormat == 67, 0 );
	try
	{
	    // Any IllegalArgumentException from the Clr card is ignored. Submodels other than 7682 and
	    // 32778 never added a Clr card.
	    if (card != null)
		card.setDisabledAndUnset
		    (adjstate.cameraAndPixelFormat == 67,
		     "Clr");
	}
	catch (IllegalArgumentException e)
	{
	}
	// Remember which trigger widgets were active before the update
	boolean enable_dox=
	    dox_mode.getActive();
	// These snapshots are compared after the updates below to detect widgets that just became
	// active.
	boolean enable_optrig=
	    lst_triggerinput.getActive();
	boolean enable_fps=
	    ni_framerate.getActive();
	boolean enable_fps2=
	    ni_trigerate.getActive();
	// Mode and trigger input matter only in Single Shot or Controlled mode, code CC('s','x').
	dox_mode.setActive(
	    camstate.videomode ==
		IntX.CC('s', 'x'), 0);
	lst_triggerinput.setActive(
	    camstate.videomode ==
		IntX.CC('s', 'x'), 0);
	// The free-running rate applies only in 'sx' mode with no trigger and continuous mode, when
	// the board itself paces the exposures.
	ni_framerate.setActive(
	    camstate.videomode ==
		IntX.CC('s', 'x') &&
		adjstate.triginput == 'n' &&
		adjstate.trigmode == 'c', 0);
	// Because && binds tighter than ||, this is active when 'sx' mode is combined with single-shot
	// trigmode, or whenever the input is a rising or falling edge, whatever the video mode.
	ni_trigerate.setActive(
	    camstate.videomode ==
		IntX.CC('s', 'x') &&
		adjstate.trigmode == 's' ||
		adjstate.triginput == '+' ||
		adjstate.triginput == '-', 0);
	// This uses the same expression as the retrigger enable. When it is true the flip shows
	// ni_trigerate ('t'), otherwise ni_framerate ('f').
	flp_framerate.
	    setFlip(camstate.videomode ==
			IntX.CC('s', 'x') &&
			    adjstate.trigmode == 's' ||
			adjstate.triginput == '+' ||
			adjstate.triginput == '-' ?
			't' : 'f');
	// If any of these widgets were enabled by above code, show them
	if( (enable_dox==false && dox_mode.getActive()==true) ||
	    (enable_optrig==false && lst_triggerinput.getActive()==true) ||
	    (enable_fps==false && ni_framerate.getActive()==true) ||
	    (enable_fps2==false && ni_trigerate.getActive()==true)
	  )
	{
	    try
	    {
		// Switching to Capt and then Trig puts the newly enabled trigger widgets on screen. During
		// construction both cards are still null and this is skipped.
		if (card != null && card0 != null)
		{
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    }
	    catch (IllegalArgumentException e)
	    {
	    }
	}
	// AGC controls follow the same channel-open condition as the video mode list.
	if (pan_agc != null)
	    pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());
	// The base class runs after this class's own enables, so it can act on the results.
	super.setMuiDisable(camstate_in, kpxvidstate_in);
	return;
    }
    /**
     * Bounds both rate inputs and the stored rate to the range the board registers can encode.
     */
    void setMuiConstraints(CameraState camstate_in, Kpxvidstate kpxvidstate_in)
    {
	SiliconVideo1281State camstate=
	    (SiliconVideo1281State)camstate_in;

        // minrate is the rate with prin at its largest encodable count (see minframerate). The
        // upper bound comes from readout time in cameraToFormatAndWidgets.
        double minrate= minframerate(camstate_in, kpxvidstate_in);
	ni_framerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(minrate,
				     (adjstate.maxframerate)));
	ni_trigerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(minrate,
				     (adjstate.maxframerate)));
	// Clamps the stored rate into [minrate, maxframerate]. Example: minrate 4.77, max 30 and
	// framerate 50 give 30, while framerate 2 gives 4.77.
	adjstate.framerate=
	    Math.min(adjstate.maxframerate,
		     Math.max(minrate, adjstate.framerate));
	super.setMuiConstraints(camstate_in, kpxvidstate_in);
	return;
    }
    /**
     * Reads a board format into the camera state and widgets: video mode, pixel clock, AOI size,
     * frame rate from the period registers, and trigger choice from the PRINC bits.
     */
    void formatToCameraAndWidgets(CameraState camstate_in,
				  Kpxvidstate kpxvidstate)
    {
	SiliconVideo1281State camstate=
	    (SiliconVideo1281State)camstate_in;
        // Assign camstate from format
	if (kpxvidstate.vidformat.fgcamdope[0] != 0
            &&
            lst_videomode.hasItem(kpxvidstate.vidformat.fgcamdope[0]))
	{
	    // A format value is taken as the video mode only when it is non-zero and matches an item
	    // in the mode list, so a foreign code cannot select a mode that is not offered.
	    camstate.videomode= kpxvidstate.vidformat.fgcamdope[0];
	}
	if (kpxvidstate.vidformat.as.pixelclkfreq[0] != 0 &&
	    kpxvidstate.vidformat.as.pixelclkfreq[1] != 0)
	{
	    // The clock is stored as a numerator/denominator pair. [40000, 1000] gives 40.0. A zero in
	    // either part leaves pixelClkFreq unchanged, which also prevents a division by zero.
	    camstate.pixelClkFreq= //MHz
		((double)kpxvidstate.vidformat.as.pixelclkfreq[0])/
                ((double)kpxvidstate.vidformat.as.pixelclkfreq[1]);
	}
	// Index 1 of yviddim/xviddim carries the AOI size. aoiToWidgetsAndCameraAndFormat and
	// cameraToFormatAndWidgets write the same slots.
	camstate.aoiHeight= kpxvidstate.vidformat.yviddim[1];
	camstate.aoiWidth= kpxvidstate.vidformat.xviddim[1];
	// setexp must run after pixelClkFreq is set, because it derives the count period from it
	// before converting the exsync/prin counts to a frame rate.
	setexp(camstate_in, kpxvidstate);
	// Assign other widget values
	switch(kpxvidstate.xcdxxformat.PRINC & 0x13)
	{
	// Only bits 0x1, 0x2 and 0x10 are examined.
	case 0x03:
	// This mapping undoes the bits set in widgetsToCameraAndFormat. Bit 0x1 means an external
	// edge, with bit 0x10 choosing the falling edge. Bit 0x2 alone means continuous, and neither
	// bit means the Snap button.
	case 0x01:
	    // External positive trigger
	    adjstate.triginput= '+';
	    adjstate.trigmode= 's';
	    break;
	case 0x13:
	case 0x11:
	    // External negative trigger
	    adjstate.triginput= '-';
	    adjstate.trigmode= 's';
	    break;
	// Values 0 and 0x10 have neither the edge bit nor the continuous bit set, so they map to the
	// Snap button.
	case 0:
	case 0x10:
	    // Trigger button
	    adjstate.triginput= 'b';
	    adjstate.trigmode= 's';
	    break;
	// Bit 0x2 without bit 0x1 is free-run: no trigger input and continuous mode.
	case 0x2:
	case 0x12:
	    // Continuous mode (free-run)
	    adjstate.triginput= 'n';
	    adjstate.trigmode= 'c';
	    break;
	}
	// The base class reads its own fields before the camera command stream is copied into the
	// format.
	super.formatToCameraAndWidgets(camstate_in, kpxvidstate);

	// Re-uploads so that the format carries the camera stream matching the state just read.
	uploadCameraToFormat(camstate_in, kpxvidstate);

	return;
    }
    /**
     * Writes the camera state into the format and derives readout, maximum rate and period counts.
     * It aborts live video first if the pixel clock is about to change.
     */
    void cameraToFormatAndWidgets( CameraState camstate_in,
				   Kpxvidstate kpxvidstate )
    {
	SiliconVideo1281State camstate=
	    (SiliconVideo1281State)camstate_in;
        // Assign format from camstate
	// First turn off a running live before changing the pixel clock.
	int clknum= (int)(camstate.pixelClkFreq * 1000);
	// The clock is written as a ratio with denominator 1000. 40.5 MHz becomes 40500/1000, and
	// anything finer than 0.001 MHz is truncated by the int cast.
	int clkden= 1000;
	if ((kpxvidstate.vidformat.is.pixelclkfreq[0] != clknum ||
	    kpxvidstate.vidformat.is.pixelclkfreq[1] != clkden ||
	    kpxvidstate.vidformat.as.pixelclkfreq[0] != clknum ||
	    kpxvidstate.vidformat.as.pixelclkfreq[1] != clkden) &&
	    imagevorker != null)
	{
            // Live capture is stopped only when either clock pair differs and an image worker
            // exists, so an unchanged clock leaves live running.
            ImageVorkerVideoControl control= imagevorker.getVideoControl();
            if (control != null)
	    {
		control.goAbortLive(false/*not canselect*/);
	    }
	}
	// Both the is and as clock pairs receive the same value.
	kpxvidstate.vidformat.is.pixelclkfreq[0]= clknum;
	kpxvidstate.vidformat.is.pixelclkfreq[1]= clkden;
	kpxvidstate.vidformat.as.pixelclkfreq[0]= clknum;
	kpxvidstate.vidformat.as.pixelclkfreq[1]= clkden;
	kpxvidstate.vidformat.yviddim[1]= camstate.aoiHeight;
	kpxvidstate.vidformat.xviddim[1]= camstate.aoiWidth;
	// Outside 'sx' mode the trigger is forced to single shot with no input, and PRINC bits 0x1,
	// 0x2 and 0x20 are cleared.
	if ( camstate.videomode != IntX.CC('s','x'))
	{
	    adjstate.trigmode= 's';
	    adjstate.triginput= 'n';
	    kpxvidstate.xcdxxformat.PRINC &= ~0x23;
	}
	// The rolling maximum exposure is divided by 1E06, and its reciprocal is the top frame rate. A
	// readout of 0.02 gives maxframerate 50.
	adjstate.readout=
	    SiliconVideo1281Control.infoMaxExposureRolling(camstate) / 1E06;
	adjstate.maxframerate= 1/adjstate.readout;
	adjstate.exposure = camstate.exposure;
	// setexp first reads the rate from the current counts, then ratecalc recomputes the counts
	// from the new exposure and rate, then framemode derives field periodicity from the resulting
	// PRINC.
	setexp(camstate_in, kpxvidstate);
	ratecalc(camstate_in, kpxvidstate);
	framemode(kpxvidstate);
        // The video mode is saved in fgcamdope[0], which formatToCameraAndWidgets reads back.
        kpxvidstate.vidformat.fgcamdope[0] = camstate.videomode ;
	super.cameraToFormatAndWidgets(camstate_in, kpxvidstate);

	uploadCameraToFormat(camstate_in, kpxvidstate);

	return;
    }
    /**
     * Applies widget edits to the format. A model change reloads the default format fields, and
     * each call rebuilds PRINC from trigmode and triginput before recomputing the period counts.
     */
    void widgetsToCameraAndFormat( CameraState camstate_in,
				   Kpxvidstate kpxvidstate,
				   Object theinput )
    {
	SiliconVideo1281State camstate=
	    (SiliconVideo1281State)camstate_in;
	// Only a camera-model change, with a library present, reloads the default format for the mono
	// or color model of this submodel.
	if ((theinput == lst_cameramodel1 || theinput == lst_cameramodel2) &&
	    pxlib != null)
	{ // Get default format
	    try
	    {
		Kpxvidstate kpxvidstate1= new Kpxvidstate();
		Kpxdevinfo deviceinfo= new Kpxdevinfo();
		// model 5 together with the mono or color submodel picks the default video state. An
		// unknown submodel makes monoModelOf/colorModelOf throw IllegalArgumentException.
		deviceinfo.model= 5;
		switch ( adjstate.cameraAndPixelFormat )
		{
		case 1:
		    camstate.isColor= false;
		    deviceinfo.submodel= monoModelOf(submodel);
		    break;
		case 67:
		    camstate.isColor= true;
		    deviceinfo.submodel= colorModelOf(submodel);
		    break;
		}
                // From the default state only the Bayer pattern, color space, dat block and video
                // offsets are copied. The Bayer algorithm is taken from the pattern's first
                // argument.
                pxlib.initStateCopy
		    ( 0,		  /* unit */
		      0,		  /* channel */
		      kpxvidstate1,
		      deviceinfo,
		      "default",    /* videoname */
		      31232
		    );
		kpxvidstate.vidimage.bp=
		    kpxvidstate1.vidimage.bp;
		captadjparms.bayeralg= kpxvidstate.vidimage.bp.arg[0];
		kpxvidstate.vidimage.cs=
		    kpxvidstate1.vidimage.cs;
		kpxvidstate.vidformat.dat= kpxvidstate1.vidformat.dat;
		kpxvidstate.vidformat.xvidoffset=
		    kpxvidstate1.vidformat.xvidoffset;
		kpxvidstate.vidformat.yvidoffset=
		    kpxvidstate1.vidformat.yvidoffset;
	    } catch( JpxerrnoException e)
	    {
                // A library error is posted to the user, and the trigger rebuild below still runs.
                ErrLog.post( (Component)this, e );
            }
	}
	// Rebuild the trigger control bits
	kpxvidstate.xcdxxformat.PRINC &= 0x0;
	// The whole of PRINC, including divider bits left by ratecalc, is rebuilt from scratch. Bit
	// 0x800 is always set.
	kpxvidstate.xcdxxformat.prin= 0;
	kpxvidstate.xcdxxformat.PRINC |= 0x800;
	// Single shot with no input is not a usable pair. If the trigger list caused it, the mode
	// becomes continuous; otherwise the input becomes the Snap button.
	if (adjstate.trigmode == 's' && adjstate.triginput ==  'n')
	{ // Was toggled
	    if(theinput == lst_triggerinput)
	    {
		adjstate.trigmode= 'c';
	    }
	    else
	    {
		adjstate.triginput= 'b'; // Was "None"; choose Button
	    }
	}
	// Bit 0x2 is set for continuous here, before the fix-ups below; a later 'b' case clears it
	// again.
	if (adjstate.trigmode == 'c')
	    kpxvidstate.xcdxxformat.PRINC |= 2;
	// Choosing any real trigger input forces single shot.
	if (theinput == lst_triggerinput && pxlib != null)
	{
	    if(adjstate.triginput != 'n')
	    {
		adjstate.trigmode= 's'; // external trigger implies single shot
	    }
	}
	// Choosing continuous forces the input to None, the reverse of the rule above.
	if (theinput == dox_mode && pxlib != null)
	{
	    if(adjstate.trigmode == 'c')
	    {
		adjstate.triginput= 'n'; // continuous implies no trigger
	    }
	}
	// Bit table: '+' sets 0x2 and 0x1 and clears 0x10; '-' sets all three; 'b' clears 0x1 and 0x2;
	// 'n' clears 0x1 and keeps any 0x2 set for continuous.
	switch(adjstate.triginput)
	{
	case '+':
	    // External positive trigger
	    kpxvidstate.xcdxxformat.PRINC |= 0x2;
	    kpxvidstate.xcdxxformat.PRINC |= 0x1;
	    kpxvidstate.xcdxxformat.PRINC &= ~0x10;
	    break;
	case '-':
	    // External negative trigger
	    kpxvidstate.xcdxxformat.PRINC |= 0x2;
	    kpxvidstate.xcdxxformat.PRINC |= 0x1;
	    kpxvidstate.xcdxxformat.PRINC |= 0x10;
	    break;
	case 'b':
	    // Trigger button mode
	    kpxvidstate.xcdxxformat.PRINC &= ~0x1;
	    kpxvidstate.xcdxxformat.PRINC &= ~0x2;
	    break;
	case 'n':
	    // Freerun mode
	    kpxvidstate.xcdxxformat.PRINC &= ~0x1;
	    break;
	}
	// ratecalc ORs the divider and double bits into the freshly cleared PRINC, and framemode must
	// read the finished bits.
	ratecalc(camstate_in, kpxvidstate);
	framemode(kpxvidstate);

	super.widgetsToCameraAndFormat(camstate_in, kpxvidstate, theinput);

	uploadCameraToFormat(camstate_in, kpxvidstate);

	return;
    }
    /**
     * Turns exposure and frame rate into 16-bit exsync and prin counts with a shared power-of-two
     * divider. Example at 40 MHz (step 25e-9 s), exposure 10 and rate 10: exsync 400000 and prin
     * 3600000. Both exceed 65535, so doubl halves them to 200000 and 1800000, and five more
     * halvings give 6250 and 56250 with expdiv 5.
     */
    private void ratecalc(CameraState camstate_in,
			  Kpxvidstate kpxvidstate)
    {
	SiliconVideo1281State camstate=
	    (SiliconVideo1281State)camstate_in;
	
        /* Zero Pixci registers */
	kpxvidstate.xcdxxformat.PRINC&= ~0x380;
	// The low 16 bits of prin and exsync and the divider bits 0x380 of PRINC are cleared before
	// new values are ORed in.
	kpxvidstate.xcdxxformat.prin&= 0xffff0000;
	kpxvidstate.xcdxxformat.EXSYNC&= ~0x0;
	kpxvidstate.xcdxxformat.exsync&= 0xffff0000;
	// Outside 'sx' mode the defaults stay: both counts 1, divider 0, no doubling.
	boolean doubl= false;
	double exsync= 1; /* Default for variable rate */
	double prin= 1;
	// 65535 is the largest count a 16-bit register holds.
	double LIMIT16= Math.pow(2,16)-1;
	int expdiv= 0;
	
	/* Programmable exposure */
	if (camstate.videomode == IntX.CC('s','x'))
	{
		/* convert for time in second */
	    if (camstate.pixelClkFreq != 0)
		adjstate.pixcistep=
		    1.0/(camstate.pixelClkFreq * 1E06);
	    // exsync is the exposure length in counts. exposure/1000.0 is compared with two line
	    // times, so the pulse never falls below twice the line time.
	    exsync= (Math.max(adjstate.linetime*2,
				      adjstate.exposure/1000.0) /
			     adjstate.pixcistep);
	    // prin fills the rest of the requested frame period, but is never shorter than the readout
	    // time.
	    prin= (Math.max(1.0 / (adjstate.pixcistep *
				    adjstate.framerate)  - exsync,
				    adjstate.readout / adjstate.pixcistep));
	    // The rate is recomputed from the counts, so a request faster than readout allows comes
	    // back lowered.
	    adjstate.framerate= 1.0/((prin + exsync) * adjstate.pixcistep);
		/* check if LIMIT16 exceeded */
	    if ( (int)exsync > LIMIT16 ||  (int)prin  > LIMIT16)
	    {
		// The double bit gives one halving before expdiv starts counting, for at most eight
		// halvings in all.
		doubl= true;
		exsync /= 2;
		prin /= 2;
	    }
	    /* scale for PIXCIDXX format */
	    while( expdiv < 7 && ((int)exsync > LIMIT16 || (int)prin > LIMIT16))
	    {
		// Both counts are halved together, so the exposure-to-period ratio is kept.
		exsync /= 2;
		prin /= 2;
		expdiv++;
	    }
	    // The loop stops at expdiv 7. When even the largest divider (2^7, doubled) cannot bring
	    // the counts under 65535, both counts are clamped, which shortens the period.
	    if (expdiv >= 7)
	    {
		expdiv= 7;
		exsync= Math.min(exsync, LIMIT16);
		prin=   Math.min(prin,   LIMIT16);
	    }
        }

	// Counts are kept at least 1 so that neither register is programmed to zero.
	prin= Math.max(prin, 1);
	exsync= Math.max(exsync, 1);
	kpxvidstate.xcdxxformat.exsync= (short)exsync;
	kpxvidstate.xcdxxformat.prin= (short)prin;
	// expdiv occupies PRINC bits 7 to 9 and the double flag bit 6, the same fields setexp and
	// minframerate read back.
	kpxvidstate.xcdxxformat.PRINC|= expdiv<<7;
	kpxvidstate.xcdxxformat.PRINC|= (doubl ? 1:0)<< 6;

	// The board state receives the rate as a ratio from IntX.doubleToRatio.
	kpxvidstate.vidformat.is.framerate=IntX.doubleToRatio(adjstate.framerate,1073741824, 0);
	return;
    }
    /**
     * The reverse of ratecalc, used only in 'sx' mode: counts times the count period times
     * 2^expdiv, doubled when bit 6 is set. From the ratecalc example: 6250 and 56250 counts ×
     * 25e-9 × 64 give 0.01 s and 0.09 s, so the rate is 10.
     */
    private void setexp(CameraState camstate_in,
			Kpxvidstate kpxvidstate)
    {
	SiliconVideo1281State camstate=
	    (SiliconVideo1281State)camstate_in;
	double exsync , prin;
	int exsyncreg , prinreg, expomultiple= 0, doublbit= 0;
	
        /* From the PIXCI format registers */
	if(camstate.videomode == IntX.CC('s','x'))
	{
		/* convert for time in second */
	    if (camstate.pixelClkFreq != 0)
		adjstate.pixcistep=
		    1.0/(camstate.pixelClkFreq * 1E06);
	    // The registers are masked to 16 bits so that values stored through a short read back
	    // unsigned.
	    exsyncreg= 0xffff & kpxvidstate.xcdxxformat.exsync;
	    prinreg=   0xffff & kpxvidstate.xcdxxformat.prin;
	    expomultiple= (0x0380 & kpxvidstate.xcdxxformat.PRINC)>>7;
	    doublbit    = (0x040 & kpxvidstate.xcdxxformat.PRINC)>>6;
	    exsync= exsyncreg * adjstate.pixcistep *
		Math.pow (2, expomultiple);
	    prin= prinreg * adjstate.pixcistep *
		Math.pow (2, expomultiple);
	    // With the double bit set the whole calculation uses 2^(expomultiple+1) in place of the
	    // single-factor values.
	    if (doublbit == 1)
	    {
		exsync= exsyncreg * adjstate.pixcistep *
		    Math.pow (2, expomultiple+1);
		prin= prinreg * adjstate.pixcistep *
		    Math.pow (2, expomultiple+1);
	    }
	    // Only the frame rate is updated; the exposure length is not copied back into adjstate.
	    adjstate.framerate= 1.0/(exsync + prin);
	}
        return;
    }
    /**
     * Gives the lowest encodable rate: the current exsync plus prin at 65535 counts with the
     * largest divider, 2^7, or 2^8 when doubled. At 25e-9 s per count, prin is about 0.2097 s, so
     * the minimum is a little under 4.77 fps.
     */
    private double minframerate(CameraState camstate_in,
				Kpxvidstate kpxvidstate)
    {
	SiliconVideo1281State camstate=
	    (SiliconVideo1281State)camstate_in;
	double exsync , prin;
	int exsyncreg, expomultiple, doublbit;

	if (camstate.pixelClkFreq != 0)
	    adjstate.pixcistep=
		1.0/(camstate.pixelClkFreq * 1E06);
	exsyncreg= 0xffff & kpxvidstate.xcdxxformat.exsync;
/* PRINC */
	expomultiple= (0x0380 & kpxvidstate.xcdxxformat.PRINC)>>7;
	doublbit    = (0x040 & kpxvidstate.xcdxxformat.PRINC)>>6;
	exsync= exsyncreg * adjstate.pixcistep *
	    Math.pow (2, expomultiple);
	// The maximum prin always uses divider 7, whatever divider is currently programmed.
	prin= (Math.pow (2, 16)-1) * adjstate.pixcistep *
	    Math.pow (2, 7);
	if (doublbit == 1)
	{
	    exsync= exsyncreg * adjstate.pixcistep * Math.pow (2, expomultiple+1);
	    prin=    (Math.pow (2, 16)-1) *
		adjstate.pixcistep * Math.pow (2, 7+1);
	}        
        return (1.0 / (exsync + prin));
    }
    /**
     * Picks the field periodicity from the PRINC trigger bits and mode. The checks go in order and
     * the first match wins; non-'sx' modes always end at 1.
     */
    private void framemode(Kpxvidstate kpxvidstate)
    {
	SiliconVideo1281State camstate=
	    (SiliconVideo1281State)this.camstate;

        // Edge trigger with continuous mode gives 8 and edge trigger with single shot gives 2. Bit
        // 0x2 alone gives 1, and no trigger bits give 4.
        if ((kpxvidstate.xcdxxformat.PRINC & 0x1)==0x0001 &&
	    adjstate.trigmode == 'c' &&
	    camstate.videomode  == IntX.CC('s','x'))
            kpxvidstate.vidformat.is.fieldperiodicity =8;
        else if ((kpxvidstate.xcdxxformat.PRINC & 0x1)==0x0001 &&
	    adjstate.trigmode == 's' &&
	    camstate.videomode  == IntX.CC('s','x'))
            kpxvidstate.vidformat.is.fieldperiodicity =2;
	else if ((kpxvidstate.xcdxxformat.PRINC & 0x3) ==
	    0x02  &&
	    camstate.videomode == IntX.CC('s','x'))
	    kpxvidstate.vidformat.is.fieldperiodicity= 1;
	else if ((kpxvidstate.xcdxxformat.PRINC & 0x3) ==
	    0x0  &&
	    camstate.videomode == IntX.CC('s','x'))
	    kpxvidstate.vidformat.is.fieldperiodicity= 4;
	// This runs after the chain above, so it overrides any earlier result outside 'sx' mode.
	if (camstate.videomode != IntX.CC('s','x'))
	    kpxvidstate.vidformat.is.fieldperiodicity= 1;
    }


    //////////////////////////////////////////////////////////////////////////
    // AOI methods
    //////////////////////////////////////////////////////////////////////////
    protected void aoiToWidgetsAndCameraAndFormat
        ( CameraState camstate_in,
	  Kpxvidstate kpxvidstate,
	  Jpxywindow windowfull,
	  Jpxywindow windowcurrent,
	  Jpxywindow windownew )
    {
	// Turns a requested AOI window into camera AOI values rounded to steps both the camera and
	// format accept, then writes the size into the format. A null full window means the whole
	// sensor.
	SiliconVideo1281State camstate=
	    (SiliconVideo1281State)camstate_in;
	SiliconVideo1281State camminstate, cammaxstate, camatomstate;

        // The minimum, maximum and step states come from the camera control panel; only the
        // maximum and step are used here.
        camminstate= pan_camctrl.getMinState(camstate);
        cammaxstate= pan_camctrl.getMaxState(camstate);
        camatomstate= pan_camctrl.getAtomState(camstate);

        if (windowfull == null)
        { // Full height/width
	    camstate.aoiLeft= 0;
	    camstate.aoiTop= 0;
	    camstate.aoiWidth= cammaxstate.aoiWidth;
	    camstate.aoiHeight= cammaxstate.aoiHeight;
	}
        else
        { // Round the new window to the camera and format steps
	    // Steps are the LCM of the camera step and the format's data step. Camera step 8 and data
	    // step 4 give 8. With step 8, left 13 rounds down to 8, width 30 to 24, and width 5 to the
	    // 8 minimum.
	    int xstep= IntX.lcm(camatomstate.aoiWidth,
		    Math.max(1, kpxvidstate.vidformat.xdatdim[3]));
	    int ystep= IntX.lcm(camatomstate.aoiHeight,
		    Math.max(1, kpxvidstate.vidformat.ydatdim[3]));
            // Integer division rounds the origin down to a step multiple. The size is rounded down
            // too, but never below one step.
            camstate.aoiLeft= xstep*(windownew.nwx/xstep);
            camstate.aoiTop=  ystep*(windownew.nwy/ystep);
            camstate.aoiWidth= Math.max(xstep,
                                        xstep *(windownew.xdim()/xstep));
            camstate.aoiHeight= Math.max(ystep,
                                         ystep *(windownew.ydim()/ystep));
	}

	// Set visible format
	kpxvidstate.vidres.x.setmaxdatsamples=3;
	kpxvidstate.vidres.x.setmaxvidsamples=3;
	kpxvidstate.vidres.y.setmaxdatsamples=3;
	kpxvidstate.vidres.y.setmaxvidsamples=3;
        // The AOI size goes into the same viddim[1] slots read by formatToCameraAndWidgets.
        kpxvidstate.vidformat.yviddim[1]= camstate.aoiHeight;
        kpxvidstate.vidformat.xviddim[1]= camstate.aoiWidth;

	// Passing the AOI height widget lets the control panel re-apply its constraints to the changed
	// camera state.
	pan_camctrl.setStateConstraints
	    (
		pan_camctrl.ni_aoiHeight,
		camstate
	    );

	// The AOI change only reaches the camera through the uploaded command stream.
	uploadCameraToFormat(camstate_in, kpxvidstate);

        return;
    }
    /**
     * True only when the AOI already covers the camera's full width and height.
     */
    protected boolean isCaptureSubEnabled(CameraState camstate_in,
					  Kpxvidstate kpxvidstate)
    {
	SiliconVideo1281State camstate=
	    (SiliconVideo1281State)camstate_in;
	SiliconVideo1281State cammaxstate;
	cammaxstate= pan_camctrl.getMaxState(camstate);
        if (      camstate.aoiWidth == cammaxstate.aoiWidth && // Full dim
            camstate.aoiHeight == cammaxstate.aoiHeight)
	{
            return(true);
        }
        else
            return(false);
    }
    /**
     * True when the capture resolution equals the video size but the AOI is smaller than the full
     * sensor. A full AOI, or any mismatch in sample counts, gives false.
     */
    protected boolean isCaptureAllEnabled(CameraState camstate_in,
					  Kpxvidstate kpxvidstate)
    {
	SiliconVideo1281State camstate=
	    (SiliconVideo1281State)camstate_in;
	SiliconVideo1281State cammaxstate;
	cammaxstate= pan_camctrl.getMaxState(camstate);
        if (      kpxvidstate.vidres.x.vidsamples ==
	              kpxvidstate.vidformat.xviddim[1] &&
            kpxvidstate.vidres.y.vidsamples ==
	              kpxvidstate.vidformat.yviddim[1])
        {
            if(	camstate.aoiWidth == cammaxstate.aoiWidth && // Full dim
		camstate.aoiHeight == cammaxstate.aoiHeight)
		return(false);
            else
        	return(true);
        }
        else
            return(false);
    }

    //////////////////////////////////////////////////////////////////////////
    // Camera command
    //////////////////////////////////////////////////////////////////////////
    private void uploadCameraToFormat( CameraState camstate_in,
                                       Kpxvidstate kxfmt )
    {
	// Copies the camera's upload command stream into the format's control buffer, starting at
	// cntlcntinit, and records its length in cntlcntadj. downloadFormatToCamera reads it back from
	// the same place.
	SiliconVideo1281State camstate=
	    (SiliconVideo1281State)camstate_in;
	byte[] buf;
	// Before the camera control exists, as during early constructor calls, nothing is uploaded.
	if (pan_camctrl == null)
	    return;
	try
	{
	    // Getting the stream can throw SerialControlException, and a buffer that does not fit
	    // triggers the ArrayIndexOutOfBoundsException caught below. Either case posts an error and
	    // leaves the fields after the copy unchanged.
	    buf= pan_camctrl.getUploadDataStream();
	    System.arraycopy( buf, 0,
		kxfmt.camcntl.cntldata8, kxfmt.camcntl.cntlcntinit, buf.length );
	    kxfmt.camcntl.cntlcntadj= buf.length;
	    // The timeout only ever grows to meet the control's need, and retries grow to at least one
	    // more than the control asks for.
	    kxfmt.camcntl.cntlrcvtout=
                Math.max(kxfmt.camcntl.cntlrcvtout,
                         pan_camctrl.getUploadDataTimeout());
	    kxfmt.camcntl.cntlretries=
                Math.max(kxfmt.camcntl.cntlretries,
                         pan_camctrl.getUploadDataRetries() + 1);
	}
	catch (ArrayIndexOutOfBoundsException e)
	{
	    // kxfmt.camcntl.cntldata8 is too small.
	    ErrLog.postError((Component)this, mesgCamDataNotFit );
	}
	catch (SerialControlException e)
        {
            ErrLog.post( (Component)this, e );
        }
        return;
    }
    /**
     * Sends a stored command stream to the camera control, but only when cntlmode is 2 and the
     * stored length is non-zero; otherwise nothing happens.
     */
    void downloadFormatToCamera( CameraState camstate_in,
                                 Kpxcamcntl kxcnt )
    {
	if (pan_camctrl == null)
	    return;

	if (kxcnt.cntlmode == 2 &&
	    kxcnt.cntlcntadj != 0)
	{
	    try
	    {
		// The stream is copied out of the shared buffer, from cntlcntinit for cntlcntadj bytes,
		// before it is handed over.
		byte[] buf= new byte[kxcnt.cntlcntadj];
		System.arraycopy(
		    kxcnt.cntldata8, kxcnt.cntlcntinit, buf, 0, buf.length );
		pan_camctrl.setUploadDataStream(buf);
	    }
	    catch (SerialControlException e)
	    {
		ErrLog.post( (Component)this, e );
	    }
	    return;
	}
	return;
    }

    //////////////////////////////////////////////////////////////////////////
    // Other
    //////////////////////////////////////////////////////////////////////////
    private String cameraName(int submodel)
    {
	// The four known submodels map to display names; any other value gives an empty string.
	switch(submodel)
	{
	case 7681:	return "VCA1281";
	case 7682:	return "VCA1281C";
	case 32777:	return "SV1281";
	case 32778:	return "SV1281C";
	}
	return "";
    }
    /**
     * Only 32777 and 32778 count as SV; unknown values count as not SV.
     */
    private boolean isSV(int submodel)
    {
	switch(submodel)
	{
	case 7681:	return false;
	case 7682:	return false;
	case 32777:	return true;
	case 32778:	return true;
	}
	return false;
    }
    /**
     * Maps each submodel to its monochrome member and colorModelOf to its color member. Both throw
     * IllegalArgumentException for an unknown submodel, which widgetsToCameraAndFormat does not
     * catch.
     */
    private int monoModelOf(int submodel)
    {
	switch(submodel)
	{
	case 7681:	return 7681;
	case 7682:	return 7681;
	case 32777:	return 32777;
	case 32778:	return 32777;
	}
	throw(new IllegalArgumentException());
    }
    private int colorModelOf(int submodel)
    {
	switch(submodel)
	{
	case 7681:	return 7682;
	case 7682:	return 7682;
	case 32777:	return 32778;
	case 32778:	return 32778;
	}
	throw(new IllegalArgumentException());
    }
    

    /**
     * Routes widget events. Video mode is handed to the camera control, the "Camera Reset" event
     * pulses a board register, and every other event updates adjstate before the base class
     * handles it.
     */
    public void muiAction(Object source, Object event, Object extra)
    {
	/**
	 * Route MUI actions from the window's widgets.
	 *
	 * @param source	The object being actioned on.
	 * @param event	The operation being performed.
	 */
	if (source == lst_videomode)
	{ // Forward the video mode to the camera control panel
	    // The camera panel's list is set to the same code and its muiAction is called as if the
	    // user had chosen it. The early return skips this panel's getMuiInput and muiAction1.
	    pan_camctrl.lst_videomode.
		updateVar(lst_videomode.getTheVar().get());
	    pan_camctrl.muiAction(pan_camctrl.lst_videomode, null);
	    return;
	}
	else
	if(event instanceof String &&
		((String)event).equals("Camera Reset"))
	{
            // Without an image object there is no defined state to alter, and the reset does
            // nothing.
            if(imageobj!=null)
	    {
                try
		{
		    // The current defined state is read, changed, applied and reapplied three times, each
		    // with setVideoAdjust, so the board sees each step in turn.
		    Kpxvidstate sv= new Kpxvidstate();
		    pxlib.getState(0, 31232 + imageobj.getDefineState(), sv);
		    // PRINC is saved before it is forced to free-run, so the last step can restore the
		    // user's trigger setting.
		    short princ = sv.xcdxxformat.PRINC; // For later reset of PRINC
                    // First pass: free-run with EXSYNC bit 0x4 set.
                    sv.xcdxxformat.PRINC |= 0x0002; // Freerun
		    sv.xcdxxformat.EXSYNC |= 0x4;
		    pxlib.defineState
			(0, 31232 + imageobj.getDefineState(), sv);
		    pxlib.setVideoAdjust
			(imageobj.getVideoControlMap(),
			 0, 31232 + imageobj.getDefineState(), null);
                    // Second pass: bit 0x4 cleared again, still in free-run.
                    sv.xcdxxformat.EXSYNC &= ~0x4;
		    pxlib.defineState
			(0, 31232 + imageobj.getDefineState(), sv);
		    pxlib.setVideoAdjust
			(imageobj.getVideoControlMap(),
			 0, 31232 + imageobj.getDefineState(), null);
		    // Third pass: the saved PRINC is restored, leaving only the pulse of bit 0x4 as the
		    // net effect.
		    sv.xcdxxformat.PRINC = princ; // Restore to its original state
		    pxlib.defineState
			(0, 31232 + imageobj.getDefineState(), sv);
		    pxlib.setVideoAdjust
			(imageobj.getVideoControlMap(),
			 0, 31232 + imageobj.getDefineState(), null);
		}
		catch(JpxerrnoException e)
		{
                  ErrLog.post( (Component)this, e );
		}
	    }
	    // No update
	}
	else
	{
	    // Only MuiInput sources update adjstate. Buttons go straight to the base handler.
	    if (source instanceof MuiInput)
		getMuiInput( source );
	    super.muiAction1(source,event);
	}
    }
    //////////////////////////////////////////////////////////////////////////
    // WhiteBalance2Panel
    //////////////////////////////////////////////////////////////////////////
    static class WhiteBalance2Panel
	extends PIXCIDXXWhiteBalance3Panel
    {
	/**
	 * outer is stored but not used in the shown methods.
	 */
	private final PIXCIDXXSV1281Adjust2 outer;

	public WhiteBalance2Panel( PIXCIDXXSV1281Adjust2 outer,
				   CameraControlPanel cam,
				   Kpxlib pxlib,
				   VideoImageObj imageobj,
				   ImageVorkerVideo imagevorker,
				   PIXCIDXXWhiteBalanceParms parms,
				   int options_in )
	{
	    // Bit 0x1000 is always added to the caller's options.
	    super(cam, pxlib, imageobj, imagevorker, parms,
		      options_in | 0x1000);
	    this.outer= outer;
	}
	/**
	 * The name of the standard optical filter shown by the base panel.
	 */
	protected String nameOfStdFilter()
	{
	    return "Sunex IRC30";
	}
	/**
	 * Fills one white-balance preset for a list index and returns false after the last entry. The
	 * index packs gamma, tone and lighting into bytes 2, 1 and 0, so 0x010203 gives gammain 1,
	 * tone 2, lighting 3.
	 */
	protected boolean enumModeParms( int index_in,
                                         PIXCIDXXWhiteBalanceParms.WBC parms )
	{ // Set
	    int gammain, tone, lighting, i;
	    // indexToTriplet returns -1 past the end, which ends the enumeration.
	    if(indexToTriplet(index_in)==-1)
		return false; // End of list
	    gammain= (indexToTriplet(index_in)>>16) & 0xff;
	    tone= (indexToTriplet(index_in)>>8) & 0xff;
	    lighting= (indexToTriplet(index_in)>>0) & 0xff;
	    parms.vidimage= new Kpxvidimage();
	    // The Bayer pattern is set from lighting only when option bit 0x200 is clear. The outer
	    // panel passes 0x201, so its presets leave bp at the new Kpxvidimage's value; lighting
	    // values outside 0 to 4 also leave it unchanged.
	    if ( (options & 0x200) == 0 )
	    {
		// Set up the Bayer pattern
		switch(lighting)
		{
		case 0:
		    parms.vidimage.bp.arg[0]= 27;
		    break;
		case 1:
		    parms.vidimage.bp.arg[0]= 51;
		    break;
		case 2:
		    parms.vidimage.bp.arg[0]= 15;
		    break;
		case 3:
		    parms.vidimage.bp.arg[0]= 18;
		    break;
		case 4:
		    parms.vidimage.bp.arg[0]= 0;
		    break;
		}
	    }
	    parms.vidimage.cs.mode= 0;
	    // The preset is chosen by gammain*_ncqmodes()+tone. Each odd case sets cs.mode 1 and falls
	    // through to the even case below it, so a pair shares one white balance and color matrix
	    // and differs only in cs.mode.
	    switch (gammain*_ncqmodes()+tone)
	    {
	    // No break, on purpose: case 3 shares case 2's values.
	    case 3:
		parms.vidimage.cs.mode= 1;
	    case 2:
		parms.vidimage.cs.order=
		    1;
		parms.vidimage.wb.mode= 3;
		parms.vidimage.wb.
		    brightreference[0][0]= 3329;
		parms.vidimage.wb.
		    brightreference[0][1]= 4576;
		parms.vidimage.wb.
		    brightreference[0][2]= 3528;
		parms.vidimage.wb.
		    brighttarget[0][0]= 4114;
		parms.vidimage.wb.
		    brighttarget[0][1]= 4082;
		parms.vidimage.wb.
		    brighttarget[0][2]= 4018;
		parms.vidimage.wb.
		    darkreference[0][0]= 0;
		parms.vidimage.wb.
		    gamma[0][0]= 1000;
		parms.ccintorgb[1][1]= 1.1060998468714043;
		parms.ccintorgb[1][2]= -0.04641270510516778;
		parms.ccintorgb[1][3]= -0.06406000840919726;
		parms.ccintorgb[1][4]= 0;
		parms.ccintorgb[2][1]= -0.2772886948134998;
		parms.ccintorgb[2][2]= 1.455961701915986;
		parms.ccintorgb[2][3]= -0.1906212913439266;
		parms.ccintorgb[2][4]= 0;
		parms.ccintorgb[3][1]= 0.26825730070018855;
		parms.ccintorgb[3][2]= -1.0092628416370892;
		parms.ccintorgb[3][3]= 1.8139979718320345;
		parms.ccintorgb[3][4]= 0;
		parms.saturation= 100;
		break;
	    case 5:
		parms.vidimage.cs.mode= 1;
	    case 4:
		parms.vidimage.cs.order=
		    1;
		parms.vidimage.wb.mode= 3;
		parms.vidimage.wb.
		    brightreference[0][0]= 3188;
		parms.vidimage.wb.
		    brightreference[0][1]= 4784;
		parms.vidimage.wb.
		    brightreference[0][2]= 2714;
		parms.vidimage.wb.
		    brighttarget[0][0]= 4100;
		parms.vidimage.wb.
		    brighttarget[0][1]= 4068;
		parms.vidimage.wb.
		    brighttarget[0][2]= 4004;
		parms.vidimage.wb.
		    darkreference[0][0]= 0;
		parms.vidimage.wb.
		    gamma[0][0]= 1000;
		parms.ccintorgb[1][1]= 1.1761287156902103;
		parms.ccintorgb[1][2]= -0.36492252318271184;
		parms.ccintorgb[1][3]= 0.19869021157226496;
		parms.ccintorgb[1][4]= 0;
		parms.ccintorgb[2][1]= -0.23446881553036594;
		parms.ccintorgb[2][2]= 1.0435756765961532;
		parms.ccintorgb[2][3]= 0.16618060095716622;
		parms.ccintorgb[2][4]= 0;
		parms.ccintorgb[3][1]= 0.3335748518327918;
		parms.ccintorgb[3][2]= -0.9514332579279944;
		parms.ccintorgb[3][3]= 1.7191498755323038;
		parms.ccintorgb[3][4]= 0;
		parms.saturation= 100;
		break;
	    case 7:
		parms.vidimage.cs.mode= 1;
	    case 6:
		parms.vidimage.cs.order=
		    1;
		parms.vidimage.wb.mode= 3;
		parms.vidimage.wb.
		    brightreference[0][0]= 4297;
		parms.vidimage.wb.
		    brightreference[0][1]= 4390;
		parms.vidimage.wb.
		    brightreference[0][2]= 2481;
		parms.vidimage.wb.
		    brighttarget[0][0]= 4118;
		parms.vidimage.wb.
		    brighttarget[0][1]= 4150;
		parms.vidimage.wb.
		    brighttarget[0][2]= 4214;
		parms.vidimage.wb.
		    darkreference[0][0]= 0;
		parms.vidimage.wb.
		    gamma[0][0]= 1000;
		parms.ccintorgb[1][1]= 0.823264685868833;
		parms.ccintorgb[1][2]= 0.19470925981768364;
		parms.ccintorgb[1][3]= -0.05685552855753247;
		parms.ccintorgb[1][4]= 0;
		parms.ccintorgb[2][1]= -0.40997173265950193;
		parms.ccintorgb[2][2]= 1.452760221232213;
		parms.ccintorgb[2][3]= -0.03895845599115298;
		parms.ccintorgb[2][4]= 0;
		parms.ccintorgb[3][1]= 0.3757964283410053;
		parms.ccintorgb[3][2]= -1.5622134020992464;
		parms.ccintorgb[3][3]= 2.2686747271059935;
		parms.ccintorgb[3][4]= 0;
		parms.saturation= 100;
		break;
	    // Any other index gets no white-balance correction and an identity color matrix.
	    default:
		parms.vidimage.cs.mode= 0;
		parms.vidimage.cs.order=
		    1;
		parms.vidimage.wb.mode= 0;
		parms.vidimage.wb.
		    gamma[0][0]= 1000;
		parms.saturation= 100;
		PIXCIDXXWhiteBalance2Panel.setIdentity(parms.ccintorgb);
	    }
	    // Only presets with white balance pass the matrix to csintorgb via LinearAlgebra.copy; the
	    // default case skips it.
	    if ( parms.vidimage.wb.mode != 0 )
	    {
		LinearAlgebra.copy(parms.ccintorgb, parms.csintorgb);
	    }
	    // Copy the first channel's values into the rest of the array.
	    for (i= 0; i < 2; i++)
	    {
		// For rows 0 and 1, gamma and darkreference spread element [0][0] across all three
		// channels, while brighttarget and brightreference copy row 0 channel by channel.
		parms.vidimage.wb.gamma[i][0]=
		    parms.vidimage.wb.
			gamma[i][1]=
		    parms.vidimage.wb.
			gamma[i][2]=
		    parms.vidimage.wb.
			gamma[0][0];
		parms.vidimage.wb.darkreference[i][0]=
		    parms.vidimage.wb.
			darkreference[i][1]=
		    parms.vidimage.wb.
			darkreference[i][2]=
		    parms.vidimage.wb.darkreference[0][0];
		parms.vidimage.wb.brighttarget[i][0]=
		    parms.vidimage.wb.brighttarget[0][0];
		parms.vidimage.wb.brighttarget[i][1]=
		    parms.vidimage.wb.brighttarget[0][1];
		parms.vidimage.wb.brighttarget[i][2]=
		    parms.vidimage.wb.brighttarget[0][2];
		parms.vidimage.wb.brightreference[i][0]=
		    parms.vidimage.wb.brightreference[0][0];
		parms.vidimage.wb.brightreference[i][1]=
		    parms.vidimage.wb.brightreference[0][1];
		parms.vidimage.wb.brightreference[i][2]=
		    parms.vidimage.wb.brightreference[0][2];
	    }
	    return true;
	}
    }

    //////////////////////////////////////////////////////////////////////////
    // AGCPanel
    //////////////////////////////////////////////////////////////////////////
    static class AGCPanel
	extends PIXCIDXXAGCPanel
    {
	/**
	 * adjust and outer both hold the enclosing adjust window; adjust supplies the library and
	 * image objects to the superclass.
	 */
	protected PIXCIDXXSV1281Adjust2 adjust;
	protected SiliconVideo1281State cam_state;
	protected SiliconVideo1281Control cam_ctrl;
	protected PIXCIDXXSV1281AGCParms parms;
	protected SerialControlParms rs232parms;
	protected MuiFlip flp_parms; // Advanced vs. standard parms
	protected MuiFlip flp_btn; // Advanced vs. standard
	protected MuiButton btn_advanced;
	protected MuiButton btn_standard;
	protected MuiNumInput ni_minexp;
	protected MuiNumInput ni_maxexp;
	protected MuiNumInput ni_mingain;
	protected MuiNumInput ni_maxgain;
	protected MuiGOnInput gon_control;
	/**
	 * allowGain starts true, and the gain inputs and gain choice are added only while it is true.
	 */
	protected boolean allowGain= true;
	private final PIXCIDXXSV1281Adjust2 outer;

	public AGCPanel(PIXCIDXXSV1281Adjust2 outer, PIXCIDXXSV1281Adjust2 adjust,
	    SiliconVideo1281State cam_state, SiliconVideo1281Control cam_ctrl,
	    PIXCIDXXSV1281AGCParms parms, SerialControlParms rs232parms)
        {
	    // With null parms a copy from the AGC keeper is used. SV submodels pass option 2.
	    super(adjust.pxlib,
		  adjust.imageobj,
		  adjust.imagevorker,
		  cam_ctrl,
		  (parms != null ? parms :
		      (PIXCIDXXSV1281AGCParms)PIXCIDXXSV1281AGCParms.
		      getKeeperCopy()),
		  (outer.isSV(outer.submodel) ? 2:0)
		 );
	    MoiFrases mfp;
	    MuiPanel box1;
	    MuiBoxN box2;
	    MuiBoxN box3;
	    MuiScrollPanel scroll1;

	    this.outer= outer;
	    this.adjust= adjust;
	    this.cam_state= cam_state;
	    this.cam_ctrl= cam_ctrl;
	    this.rs232parms= rs232parms;
	    // The superclass may have replaced the parms argument, so the field is read back from
	    // super.parms.
	    this.parms= (PIXCIDXXSV1281AGCParms)super.parms;
	    mfp= new MoiFrases(getClass());
	    // The gain and exposure limits are bound to the parms fields; getMuiInput copies them back
	    // on each event.
	    ni_mingain=
		    new MuiNumInput
			    (this,
				mfp,
				"Min Gain",
				"ACG Min Gain",
				    new RefDblVar(this.parms.mingain),
				    new MoiConstraintDbl
					    (0,	Float.MAX_VALUE),
				    new MoiStrDbl
					    ('f',1,MuiStyle1.intWidth),
				    new MoiIncDecDbl(1),
				MuiStyle1.intWidth * 6 / 8,
				1078001696
		    );
	    ni_maxgain=
		    new MuiNumInput
			    (this,
				mfp,
				"Max Gain",
				"ACG Max Gain",
				    new RefDblVar(this.parms.maxgain),
				    new MoiConstraintDbl
					    (0,	Float.MAX_VALUE),
				    new MoiStrDbl
					    ('f',1,MuiStyle1.intWidth),
				    new MoiIncDecDbl(1),
				MuiStyle1.intWidth * 6 / 8,
				1078001696
		    );
	    ni_maxgain.setTip(
		mfp,
		"Maximum value of gain set by AGC when the current image is too dark.");
	    ni_mingain.setTip(
		mfp,
		"Minimum value of gain set by AGC when the current image is too bright.");
	    ni_minexp=
		    new MuiNumInput
			    (this,
				mfp,
				"Min Exposure",
				"ACG Min Exposure",
				    new RefDblVar(this.parms.minexp),
				    new MoiConstraintDblTime
					    (0,	Float.MAX_VALUE),
				    new MoiStrDblTime
					    ('f',1,MuiStyle1.intWidth,
				    7,2,2),
				    new MoiIncDecDbl(1),
				MuiStyle1.intWidth * 6 / 8,
				1078001696
		    );
	    ni_maxexp=
		    new MuiNumInput
			    (this,
				mfp,
				"Max Exposure",
				"ACG Max Exposure",
				    new RefDblVar(this.parms.maxexp),
				    new MoiConstraintDblTime
					    (0,	Float.MAX_VALUE),
				    new MoiStrDblTime
					    ('f',1,MuiStyle1.intWidth,
				    7,2,2),
				    new MoiIncDecDbl(1),
				MuiStyle1.intWidth * 6 / 8,
				1078001696
		    );
	    ni_maxexp.setTip(
		mfp,
		"Maximum value of exposure set by AGC when the current image is too dark.");
	    ni_minexp.setTip(
		mfp,
		"Minimum value of exposure set by AGC when the current image is too bright.");

	    // Bits GAIN and EXPOSURE in parms.control pick which quantities AGC may adjust; both may
	    // be on together.
	    gon_control=
		    new MuiGOnInput
			    (this,
				new RefIntVar(this.parms.control),
			    true,
			    131120);
	    gon_control.addItem(mfp, "AGC Adjusts Gain", "AGC Adjusts Gain",
		PIXCIDXXSV1281AGCParms.GAIN, PIXCIDXXSV1281AGCParms.GAIN,
		allowGain);
	    gon_control.addItem(mfp, "AGC Adjusts Exp.", "AGC Adjusts Exposure",
		PIXCIDXXSV1281AGCParms.EXPOSURE, PIXCIDXXSV1281AGCParms.EXPOSURE,
		true);
	    gon_control.setTip
		(mfp,
		 "AGC will operate by adjusting the camera's gain.",
		 PIXCIDXXSV1281AGCParms.GAIN, PIXCIDXXSV1281AGCParms.GAIN);
	    gon_control.setTip
		(mfp,
		 "AGC will operate by adjusting the camera's exposure.",
		 PIXCIDXXSV1281AGCParms.EXPOSURE, PIXCIDXXSV1281AGCParms.EXPOSURE);

	    // The Advanced and Standard buttons share a flip, so only the one leading to the other
	    // view is visible.
	    btn_advanced=
		new MuiButton
		    (this,
			mfp,
			"Advanced >>",
			"AGC Advanced",
			MuiStyle1.intWidth,
			64);
	    btn_standard= new MuiButton
		(this,
		    mfp,
		    "<< Standard",
		    "AGC Standard",
		    MuiStyle1.intWidth,
		    64);
	    
	    // pan1
	    box1=
		new MuiPanel(new GridBagLayout());
		// The advanced view lists every parameter in one column, most of them built by the
		// superclass.
		AwtX.gridBagAdd( box1, 0, -1, 1, 1, 
		    GridBagConstraints.CENTER,
		    lst_statistic );
		AwtX.gridBagAdd( box1, 0, -1, 1, 1, 
		    GridBagConstraints.CENTER,
		    ni_target );
		AwtX.gridBagAdd( box1, 0, -1, 1, 1, 
		    GridBagConstraints.CENTER,
		    lst_hysteresis );
		AwtX.gridBagAdd( box1, 0, -1, 1, 1, 
		    GridBagConstraints.CENTER,
		    lst_aoisample );
		AwtX.gridBagAdd( box1, 0, -1, 1, 1, 
		    GridBagConstraints.CENTER,
		    ni_accelerator );
		AwtX.gridBagAdd( box1, 0, -1, 1, 1, 
		    GridBagConstraints.CENTER,
		    ni_updatetime );
		AwtX.gridBagAdd( box1, 0, -1, 1, 1, 
		    GridBagConstraints.CENTER,
		    ni_updatefield );
		// The gain limits are placed only while gain control is allowed, matching the gain choice
		// in the standard view.
		if (allowGain)
		{
		    AwtX.gridBagAdd( box1, 0, -1, 1, 1, 
			GridBagConstraints.CENTER,
			ni_mingain );
		    AwtX.gridBagAdd( box1, 0, -1, 1, 1, 
			GridBagConstraints.CENTER,
			ni_maxgain );
		}
		AwtX.gridBagAdd( box1, 0, -1, 1, 1, 
		    GridBagConstraints.CENTER,
		    ni_minexp );
		AwtX.gridBagAdd( box1, 0, -1, 1, 1, 
		    GridBagConstraints.CENTER,
		    ni_maxexp );
	    // box2 Panel 2
            box2=
                new MuiBoxN
                ( mfp,
                  "",
                  new GridBagLayout(),
                  3473408 );
	    AwtX.gridBagAdd( box2, 0, -1, 1, 1, 
		    GridBagConstraints.CENTER,
                    on_mode, MuiStyle.getScaledVerticalInsets(0, 75) );
	    // box3 Panel 3
            box3=
                new MuiBoxN
                ( mfp,
                  "",
                  new GridBagLayout(),
                  3473408);
	    AwtX.gridBagAdd( box3, 0, -1, 1, 1,
		    GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, // No weight
                    lst_statistic2 );
	    AwtX.gridBagAdd( box3, 0, -1, 1, 1, 
		    GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, // No weight
                    ni_target2 );
            if (allowGain)
            AwtX.gridBagAdd(box3, 0, -1, 1, 1,
                       GridBagConstraints.CENTER, gon_control,
		       MuiStyle.getScaledVerticalInsets(50) );//Push down.
	    flp_btn= new MuiFlip();
	    flp_btn.add("a", btn_advanced);
	    flp_btn.add("s", btn_standard);

	    // The advanced column scrolls. The standard view, key "s", shows only the statistic, the
	    // target and the gain/exposure choice.
	    scroll1= new MuiScrollPanel(box1, 0, 3);
	    flp_parms= new MuiFlip();
            flp_parms.add("s", box3);
            flp_parms.add("a", scroll1);

	    // this
	    swingSetLayout(new BorderLayout());
	    swingAdd("North", box2);
	    swingAdd("Center", flp_parms);
            swingAdd("South",
		new MuiBorderPanel(btn_aoi,null,null,null,flp_btn));

	    // Widget enables are set once the widgets exist.
	    setMuiDisable();
	}

        /**
         * Saves the parameters to the AGC keeper before the superclass tears down.
         */
        public void dispose()
	{
	    PIXCIDXXSV1281AGCParms.setKeeper(parms);
	    super.dispose();
	}

	protected void finalize() throws Throwable
	{
	    super.finalize();
	}

	/**
	 * The null check skips this class's widgets on any call made before this constructor has
	 * created them. Each limit is active only while AGC is active and its quantity is selected in
	 * parms.control.
	 */
	public void setMuiDisable()
	{
	    if (ni_mingain != null)
	    {
		gon_control.setActive(active, 0);
		ni_mingain.setActive(active &&
		    (parms.control & PIXCIDXXSV1281AGCParms.GAIN) != 0, 0 );
		ni_maxgain.setActive(active &&
		    (parms.control & PIXCIDXXSV1281AGCParms.GAIN) != 0, 0 );
		ni_minexp.setActive(active &&
		    (parms.control & PIXCIDXXSV1281AGCParms.EXPOSURE) != 0, 0 );
		ni_maxexp.setActive(active &&
		    (parms.control & PIXCIDXXSV1281AGCParms.EXPOSURE) != 0, 0 );
	    }
	    super.setMuiDisable();
	}

	/**
	 * Copies all five AGC settings from the widgets on every event, then lets the superclass read
	 * its own.
	 */
	protected void getMuiInput(Object theinput)
	{
		parms.mingain=
			    ((RefDbl)ni_mingain.getTheVar()).get();
		parms.maxgain=
			    ((RefDbl)ni_maxgain.getTheVar()).get();
		parms.minexp=
			    ((RefDbl)ni_minexp.getTheVar()).get();
		parms.maxexp=
			    ((RefDbl)ni_maxexp.getTheVar()).get();
		parms.control=
		    gon_control.getTheVar().get();
	    super.getMuiInput(theinput);
	}

	/**
	 * Handles the view toggles and the on/off switch; all other events go to the superclass.
	 */
	public void muiAction(Object source, Object event, Object extra)
	{
	    if (source.equals(btn_advanced))
	    {
		flp_parms.setFlip("a");
		flp_btn.setFlip("s");
	    }
	    else
	    if (source.equals(btn_standard))
	    {
		flp_parms.setFlip("s");
		flp_btn.setFlip("a");
	    }
	    else
	    if (source.equals(on_mode))
	    {
		// AGC cannot be turned on without a working camera channel. An error names the serial
		// connection and the switch is reset to off.
		if (!cam_ctrl.isChannelOpenOrOffline())
		{ // Confirm that the connection looks good.
		    ErrLog.postError(
			(Component)this,
			Frase.format
			    (mesgNeeds232,
			     new Frase(rs232parms.guiName()))
		    );
		    on_mode.updateVar(0); // False
		    return;
		}
		// Turns AGC on or off, then refreshes the enables, which depend on active.
		setOnOff(on_mode.getTheVar().get() == 1, true);
		setMuiDisable();
	    }
	    else
		super.muiAction(source, event, extra);
	}
	/* Run for one frame, given the "done" statistic.
	   Call in the context of a Digitizing thread.
	 */
	public void run1(double statistic, double target, double hysteresis, double accelerator)
        {
	    // Adjusts by one step per call, and only when |target - statistic| exceeds hysteresis. dir is -1 when
	    // target < statistic, and the dir < 0 branch lowers gain and exposure.
	    double new_gain;
	    double new_exposure;
	    SiliconVideo1281State camctrl_min;
	    SiliconVideo1281State camctrl_max;
	    SiliconVideo1281State camctrl_atom;

	    if (Math.abs(target - statistic) > hysteresis)
	    { // Pixel value or video count must change, different from statistic.
		// The camera's minimum, maximum and step states bound and quantize every change.
		camctrl_min= cam_ctrl.getMinState(cam_state);
		camctrl_max= cam_ctrl.getMaxState(cam_state);
		camctrl_atom= cam_ctrl.getAtomState(cam_state);

		// Both start at the current values, so a quantity that is not adjusted stays unchanged and
		// the test at the end ignores it.
		new_gain= cam_state.gain;
		new_exposure= cam_state.exposure;
                double dir=
		    (target < statistic ? -1 : 1);
		// Each threshold exceeded multiplies the step by max(1, 2*accelerator). E.g. accelerator 1.5 and |target -
		// statistic| 0.3 pass all three thresholds, giving |dir| = 27. With accelerator at or below 0.5 the
		// step stays 1.
		if (Math.abs(target - statistic) > 0.0625)
		    dir *= Math.max(1, 2*accelerator);
		if (Math.abs(target - statistic) > 0.125)
		    dir *= Math.max(1, 2*accelerator);
		if (Math.abs(target - statistic) > 0.25)
		    dir *= Math.max(1, 2*accelerator);
		// When darkening, gain is lowered first and exposure only once the gain step changes by
		// less than one gain step.
		if (dir < 0) // Gain/exp down to reduce brightness
		{
		    // Modify gain before exp.
		    if ((parms.control & PIXCIDXXSV1281AGCParms.GAIN) != 0)
		    {
			// getDecState moves gain down by |dir| camera steps, truncated to an int: a dir of
			// -2.4 gives 2. The result is clamped first to the user limits and then to the camera
			// limits, so the camera limits win.
			new_gain=
			    cam_ctrl.getDecState(	cam_state, (int)Math.abs(dir)).gain;
			new_gain=
			    Math.max(parms.mingain, Math.min(parms.maxgain, new_gain));
			new_gain=
			    Math.max(camctrl_min.gain,
					 Math.min(camctrl_max.gain, new_gain));
		    }
		    // A gain change smaller than one step means gain is at its limit, so exposure takes
		    // over.
		    if (Math.abs(new_gain - cam_state.gain) < camctrl_atom.gain)
		    {
			if ((parms.control & PIXCIDXXSV1281AGCParms.EXPOSURE) != 0)
			{
			    // With an exposure multiplier, exposure moves by exactly one step. Otherwise it
			    // moves by the larger of one step and 5 percent, times |dir|. Example: exposure
			    // 10, step 0.1, dir -3 gives 10 - 0.5*3 = 8.5.
			    if (cam_state.expMult != 0)
			    {
				new_exposure=
				    new_exposure - camctrl_atom.exposure;
			    }
			    else
			    {
				new_exposure= new_exposure -
				    Math.max(camctrl_atom.exposure,
					     new_exposure*0.05) * -dir;
			    }
			    // The user limits are applied first and the camera limits last, the same order as
			    // for gain.
			    new_exposure=
				Math.max
				    (parms.minexp,
				     Math.min(parms.maxexp, new_exposure)
				    );
			    new_exposure=
				Math.max(camctrl_min.exposure,
					 Math.min(camctrl_max.exposure, new_exposure));
			}
		    }
		}
		else
		{
		    // When brightening the order reverses: exposure rises first, and gain only once
		    // exposure is stuck.
		    if ((parms.control & PIXCIDXXSV1281AGCParms.EXPOSURE) != 0)
		    {
			// Modify exp before gain
			if (cam_state.expMult != 0)
			{ // Increase exposure multiple
			    new_exposure=
				new_exposure + camctrl_atom.exposure;
			}
			else
			{
			    // Same step rule as the darkening branch: exposure 10, step 0.1, dir 27 gives 10 +
			    // 0.5*27 = 23.5 before clamping.
			    new_exposure= new_exposure +
				Math.max(camctrl_atom.exposure,
					 new_exposure*0.05) * dir;
			}
			new_exposure=
			    Math.max
				(parms.minexp,
				 Math.min(parms.maxexp, new_exposure)
				);
			new_exposure=
			    Math.max(camctrl_min.exposure,
				     Math.min(camctrl_max.exposure, new_exposure));
		    }
		    // Gain rises only when exposure moved by less than one step, so it is at a limit or
		    // not selected.
		    if (Math.abs(new_exposure - cam_state.exposure) <
			camctrl_atom.exposure)
		    {
			if ((parms.control & PIXCIDXXSV1281AGCParms.GAIN) != 0)
			{
			    new_gain=
				cam_ctrl.getIncState(cam_state, (int)Math.abs(dir)).gain;
			    new_gain=
				Math.max(parms.mingain, Math.min(parms.maxgain, new_gain));
			    new_gain=
				Math.max(camctrl_min.gain,
					 Math.min(camctrl_max.gain, new_gain));
			}
		    }
		}
		// The camera is written only for a real change: any gain change, an exposure change of at
		// least one step, or any exposure change when a multiplier is in use.
		if (Math.abs(new_gain - cam_state.gain) > 0 ||
		    Math.abs(new_exposure - cam_state.exposure) >=
			camctrl_atom.exposure ||
		    (cam_state.expMult != 0 &&
		     new_exposure != cam_state.exposure))
		{
			// cam_state is changed in place and then sent. It is the same object the adjust window
			// passed in as its camera state.
			cam_state.gain= new_gain;
			cam_state.exposure= new_exposure;
			cam_ctrl.setCameraState(cam_state, 102);
		}
	    }
	}
    }
}
