/*
 * Builds the capture-adjustment window for one camera family and keeps three pieces of state in
 * step: the widget values in adjstate, the camera control panel's SiliconVideo0310State, and the
 * grabber format in a Kpxvidstate. The constructor restores per-unit state from
 * PIXCIDXXSV0310Parms.keeper and dispose writes it back. Widget edits pass through muiAction into
 * getMuiInput. The three converters formatToCameraAndWidgets, cameraToFormatAndWidgets and
 * widgetsToCameraAndFormat encode or decode the PRINC bit field, the pixel clock and the exposure
 * and vertical counts, using line-time arithmetic shared with ratecalc and minfps. Each converter
 * then calls the superclass and finishes with uploadCameraToFormat, which copies the camera's byte
 * stream into the format.
 */
import java.awt.GridBagConstraints;
/**
 * Camera adjustment panel for SiliconVideo.
 */
class PIXCIDXXSV0310Adjust2 extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
						   // reused widgets

    MuiListInput lst_videoMode;
    /**
     * Both model lists are bound to the same adjstate.cameraAndPixelFormat; one appears on the
     * Resolution page and the other on the Processing page, so either can change the value.
     */
    MuiListInput lst_cameramodel1;
    MuiListInput lst_cameramodel2;
    MuiNumInput ni_framerate;
    /**
     * Both this field and ni_framerate read and write adjstate.framerate. flp_framerate shows one
     * of them at a time, depending on whether a trigger edge is selected.
     */
    MuiNumInput ni_trigerate;		       // trigger retrigger period

    MuiListInput lst_triggerinput;
    MuiListInput lst_strobeoutput;
    MuiListInput lst_bits;
    MuiListInput lst_test;

    MuiDoxInput dox_mode;

    /**
     * Swaps between ni_framerate (key 'f') and ni_trigerate (key 't') in the same grid slot on the
     * Trigger page.
     */
    MuiFlip flp_framerate;

    /**
     * Working copy of the adjustment parameters, also assigned to the inherited captadjparms.
     * dispose stores a clone of it in the keeper, so later edits here don't affect the saved copy.
     */
    PIXCIDXXSV0310State adjstate;

    SiliconVideo0310Control pan_camctrl;

    /**
     * Drives which color options exist: 7939 and 32776 get the Color model entry and the
     * white-balance page, and monoModelOf and colorModelOf map it when the model list changes.
     */
    int submodel;

    /**
     * Both card fields stay null until late in the constructor, so setMuiDisable tests them before
     * switching or disabling pages.
     */
    MuiCard card;
    MuiCard card0;

/*----------------------------------------------------------------------*/
    public PIXCIDXXSV0310Adjust2(MuiFrame muf,
		     Kpxlib tpxlib, 
		     VideoImageObj imgobj,
		     ImageVorkerVideo vorker,
		     int options,
		     int submodel,
		     String devname)
    {
	// The superclass runs before any widget exists, so getUnitID() below can index the keeper
	// arrays.
	super(muf, tpxlib, imgobj, vorker, true, options);

	this.submodel = submodel;

        // Bit 1 of options forces fresh defaults. Otherwise a saved adjstate for this unit is
        // cloned, so edits in this window leave the keeper copy alone until dispose.
        if ((options & 1)==0 &&
            PIXCIDXXSV0310Parms.keeper.adjstate[getUnitID()] != null)
	{
            captadjparms = adjstate = (PIXCIDXXSV0310State)
		PIXCIDXXSV0310Parms.keeper.adjstate[getUnitID()].clone();
	}
        else
	{
            captadjparms = adjstate = new PIXCIDXXSV0310State(submodel);
        }

	// Camera state gets the same rule: a new SiliconVideo0310State when bit 1 is set or nothing is
	// saved yet, so the clone at camstate below always has a source.
	if ((options & 1)!=0 ||
	    PIXCIDXXSV0310Parms.keeper.camstate[getUnitID()] == null)
	{
	    PIXCIDXXSV0310Parms.keeper.camstate[getUnitID()]
		    = new SiliconVideo0310State();
	}

	if ((options & 4) == 0
	    && PIXCIDXXSV0310Parms.keeper.i2cparm[getUnitID()] != null) {
	}
	PIXCIDXXSV0310Parms.keeper.i2cparm[getUnitID()]
		= new KxclibI2CSerialControlParms(imgobj!=null);

        // The panel works on a clone; the keeper copy is replaced only in dispose, from the
        // control panel's current state.
        camstate = (SiliconVideo0310State)
	    PIXCIDXXSV0310Parms.keeper.camstate[getUnitID()].clone();

	MoiFrases fr = new MoiFrases(getClass());

	// The serial control uses unit bit 0 when there is no image object and the image object's unit
	// bit otherwise. Option bit 0x40 passes NOSHOWANDTELL to the control panel.
	camctrl = pan_camctrl = new SiliconVideo0310Control(this, 
		(SiliconVideo0310State)camstate,
		PIXCIDXXSV0310Parms.keeper.i2cparm[getUnitID()],
		devname,
		cameraName(submodel),
		imgobj==null
			? new KxclibI2CSerialControl(tpxlib, 0,"SV0131",0x66)
			: new KxclibI2CSerialControl(tpxlib, 
					     imgobj.getUnitBit(),
					     "SV0131",0x66), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
	);

			       // +++ the two nearly identical modes

	lst_videoMode = new MuiListInput(this, 
	    new RefIntVar(((SiliconVideo0310State)camstate).videoMode),
	    fr, "Camera Video Mode", MuiStyle1.intWidth, true, 0x20);
	lst_videoMode.addItem	(fr, "Free-Run", 'c');
	lst_videoMode.addItem	(fr, "Controlled", 's');
	// fixVar presumably settles the list on a valid item once all items are added; it follows the
	// addItem calls for that reason, and every list below does the same.
	lst_videoMode.fixVar();

			       // ++++ the combined model

	lst_cameramodel1 = new MuiListInput(this, 
		new RefIntVar(adjstate.cameraAndPixelFormat),
		fr, "Camera Model", MuiStyle1.intWidth, true, 0x20);

	lst_cameramodel2 = new MuiListInput(this, 
		new RefIntVar(adjstate.cameraAndPixelFormat),
		fr, "Camera Model", MuiStyle1.intWidth, true, 0x20);

	// The model lists use 1 for monochrome and the char 'C' (int 67) for color; setMuiDisable and
	// widgetsToCameraAndFormat test these exact values.
	lst_cameramodel1	.addItem(fr, "Monochrome", 1);
	lst_cameramodel2	.addItem(fr, "Monochrome", 1);

	// Only the two color submodels, whose names from cameraName end in C, get a Color choice;
	// other submodels offer Monochrome alone.
	if (submodel == 7939 || submodel == 32776)
	{
	    lst_cameramodel1.addItem(fr, "Color", 'C');
	    lst_cameramodel2.addItem(fr, "Color", 'C');
	}

	lst_cameramodel1 .fixVar();
	lst_cameramodel2 .fixVar();

			       // +++ the trigger mode

	dox_mode = new MuiDoxInput(this, 
		    new RefIntVar(adjstate.trigmode), -1, true, 0);
	// 's' and 'c' here match the trigmode codes that formatToCameraAndWidgets decodes from PRINC
	// bit 2 and that widgetsToCameraAndFormat encodes.
	dox_mode.add(fr, "Single Shot",    's', true);	
	dox_mode.add(fr, "Continuous",     'c', true);
	dox_mode.fixVar();

			       // +++ the pixel bit depth

	lst_bits = new MuiListInput(this, 
		new RefIntVar(adjstate.bits),
		fr, "Bit Depth", MuiStyle1.intWidth, true, 0x20);

	// The value is the bit count itself; widgetsToCameraAndFormat writes it into pixbits and picks
	// 2 bytes per pixel above 8.
	lst_bits.addItem	(fr, "8 Bits",	 8);
	lst_bits.addItem	(fr, "10 Bits",	 10);
	lst_bits.fixVar();

			       // +++ the trigger polarity

	lst_triggerinput = new MuiListInput(this, 
		    new RefIntVar(adjstate.triginput),
		    fr, "Trigger Input", MuiStyle1.intWidth, true, 0x20);

	// 'n', '+' and '-' map to PRINC bits 1 and 16 in widgetsToCameraAndFormat and back in
	// formatToCameraAndWidgets.
	lst_triggerinput .addItem(fr, "None",	    'n');
	lst_triggerinput .addItem(fr, "Rising Edge", '+');
	lst_triggerinput .addItem(fr, "Falling Edge",'-');
	lst_triggerinput .fixVar();

			       // +++ the strobe polarity

	lst_strobeoutput = new MuiListInput(this, 
		    new RefIntVar(adjstate.strobe),
		    fr, "Strobe Output", MuiStyle1.intWidth, true, 0x20);

	// 'n' sets PRINC bit 0x20 and 'p' clears it; formatToCameraAndWidgets decodes the same bit.
	lst_strobeoutput .addItem(fr, "Negative Pulse",  'n');
	lst_strobeoutput .addItem(fr, "Positive Pulse",  'p');
	lst_strobeoutput .fixVar();

			       // +++ the frame rate

	ni_framerate = new MuiNumInput(this, fr, "Controlled Frame Rate",
		    null,
		    new RefDblVar(adjstate.framerate),
		    new MoiConstraintDblFreq(0.005, 15.0) 
			// constraints refreshed
		    ,
		    new MoiStrDblFreq(
			'f',	     // +++ display period/freq
			2,
			MuiStyle1.intWidth,
			0x40006,
			0x40000,
			0x40000),
		    new MoiIncDecDbl(1.0),
		    MuiStyle1.intWidth,
		    0xc0410020);
		          

	// Starts with the same 0.005 to 15.0 range as ni_framerate; setMuiConstraints later replaces
	// both ranges with limits derived from the camera timing.
	ni_trigerate = new MuiNumInput(this, fr, "Min. Retrigger Period",
		    null,
		    new RefDblVar(adjstate.framerate),
		    new MoiConstraintDblFreq(0.005, 15.0) 
			// constraints refreshed
		    ,
		    new MoiStrDblFreq(
			'f',	     // +++ display period/freq
			2,
			MuiStyle1.intWidth,
			0x40060,
			0x40,
			0x40000),
		    new MoiIncDecDbl(0.1),
		    MuiStyle1.intWidth,
		    0xc0410020);
		          
	ni_trigerate.setTip(fr, "The minimum period after application of one trigger during which any additional triggers are ignored.");

			       // +++ the frame iterator algorithm

	if (XXAP.okObscureEPIX())
	{
	    // The list is bound to a fresh RefIntVar starting at 'j' and not to adjstate, so its
	    // choice is not copied by getMuiInput.
	    lst_test = new MuiListInput(this, 
			new RefIntVar('j'),
			fr, "Algorithm", MuiStyle1.intWidth, true, 0x20);
	    lst_test .addItem(fr, "Java",   'j');
	    lst_test .addItem(fr, "C/C++",  'c');
	    lst_test .fixVar();
	}

				// bayer sharpening
	
	addBayerSharpenWidget(fr);
	addBayerAlgWidget(fr);

				// +++ Flipper

	flp_framerate = new MuiFlip();
	// The keys 'f' and 't' must match the characters passed to setFlip in setMuiDisable.
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);

				// +++ conduct update

	  getMuiInput(null);

	  setMuiDisable(camstate);

				// +++ Trigger Panel
			       
	MuiBoxN box_trig;
	box_trig = new MuiBoxN(fr, "Trigger", new java.awt.GridBagLayout(), 
			0x340000);

	// Row -1 with column 0 stacks each widget below the previous one, right-aligned.
	AwtX.gridBagAdd(box_trig, 0, -1, 1,1, GridBagConstraints.EAST,
		    lst_videoMode);
	AwtX.gridBagAdd(box_trig, 0, -1, 1,1, GridBagConstraints.EAST,
		    flp_framerate);
	AwtX.gridBagAdd(box_trig, 0, -1, 1,1, GridBagConstraints.EAST,
		    lst_strobeoutput);
	AwtX.gridBagAdd(box_trig, 0, -1, 1,1, GridBagConstraints.EAST,
		    lst_triggerinput);
	// The extra vertical inset separates the single-shot/continuous choice from the lists above
	// it.
	AwtX.gridBagAdd(box_trig, 0, -1, 1,1, GridBagConstraints.EAST,
		    dox_mode, 
		    MuiStyle.getScaledVerticalInsets(50));

				// +++ Resolution Panel
			       
	MuiBoxN bres = new MuiBoxN(fr, "Resolution", 
		    new java.awt.GridBagLayout(), 
		    0x340000);

	AwtX.gridBagAdd(bres, 0, -1, 1,1, GridBagConstraints.EAST,
		    lst_bits);
	AwtX.gridBagAdd(bres, 0, -1, 1,1, GridBagConstraints.EAST,
		    lst_cameramodel1);
	AwtX.gridBagAdd(bres, 0, -1, 1,1, GridBagConstraints.EAST,
		    ni_sharpen);
	AwtX.gridBagAdd(bres, 0, -1, 1,1, GridBagConstraints.EAST,
		    lst_bayeralg);

	// The AOI buttons, btn_aoiall and btn_aoisub, stretch horizontally to fill the column.
	AwtX.gridBagAdd(bres, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		    btn_aoiall,
		    MuiStyle.getScaledVerticalInsets());

	AwtX.gridBagAdd(bres, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		    btn_aoisub);
			       
				// +++ Processing Panel

	MuiBoxN bpro = new MuiBoxN(fr, "Processing", 
		    new java.awt.GridBagLayout(), 
		    0x340000);

	AwtX.gridBagAdd(bpro, 0, -1, 1,1, GridBagConstraints.EAST,
		    lst_cameramodel2);
	AwtX.gridBagAdd(bpro, 0, -1, 1,1, GridBagConstraints.EAST,
		    ni_sharpen);
	AwtX.gridBagAdd(bpro, 0, -1, 1,1, GridBagConstraints.EAST,
		    lst_bayeralg);
			       
				// ++++ Card

	card0 = new MuiCard(0x160000);
	// The page keys "Buf", "Res" and "Trig" are the names setCard uses; setMuiDisable selects
	// "Trig" by this key.
	card0.addCard(fr, "Buf",   "Capt Buf", this.box_bufs);
	card0.addCard(fr, "Res",  "Capt Res", bres);
	card0.addCard(fr, "Trig",   "Capt Trig", 	box_trig);

	card = new MuiCard(0x140000);
	// The "Capt" page wraps card0 with the live controls below it; setMuiDisable switches back
	// here when trigger widgets become active.
	card.addCard(fr, "Capt", new MuiBox1(fr, "Capture", 
		    new MuiBorderPanel( null, null, card0, null, 
			    this.box_live
			    )
		    ));

	card.addCard(fr, "Proc", bpro);
	// The "Clr" page exists only for the color submodels; setMuiDisable still names "Clr" for
	// every submodel and swallows IllegalArgumentException.
	if (submodel == 7939 || submodel == 32776)
	{			       // +++ white balance
	    pan_whitebalance2 = new WhiteBalance2Panel(this,
			pan_camctrl,
			tpxlib, imgobj, vorker,
			PIXCIDXXSV0310Parms.keeper.wbparm[getUnitID()],
			0x201);

	    card.addCard(fr, "Clr", "Color",
			new MuiBox1(fr, "Color & White Balance",
			    pan_whitebalance2));
	}
	card.addCard(fr, "Norm", new MuiBox1(fr, "Pixel Normalization", 
		    new PIXCIDXXGainOffsetPanel(
			tpxlib, imgobj, vorker, 
			false, false)));
	card.addCard(fr, "Preset", pan_saved);

				// +++ Frame

	this.swingSetLayout(new java.awt.BorderLayout());
	// Camera control sits on the east side titled with the device name. The center title is the
	// board name without an image object, or the configured model name of that unit.
	this.swingAdd("East",    new MuiBox1(devname, pan_camctrl));
	this.swingAdd("Center",  new MuiBox1( imgobj==null 
				? tpxlib.getBoardName()
			        : tpxlib.modelName(tpxlib.getConfModel(
					imgobj.getUnitID()),true),
				card
				));
	this.pack();
	this.setVisible(true);
	// setHooks comes after pack and setVisible, once every widget and page exists.
	super.setHooks();
	return;
    }

    /**
     * Writes this window's state back to the keeper so a later window for the same unit can
     * restore it, then releases the control panel and the superclass.
     */
    public void dispose()
    {
	if (pan_camctrl != null)
	{
	    try
	    {
	        // If the control panel returns a state of another class, the cast fails and the keeper
	        // keeps its previous camera state.
	        PIXCIDXXSV0310Parms.keeper.camstate[getUnitID()]
		    = (SiliconVideo0310State)pan_camctrl.getCameraState();
	    }
	    catch (ClassCastException e)
	    {
	    }

	    PIXCIDXXSV0310Parms.keeper.adjstate[getUnitID()] =
		    (PIXCIDXXSV0310State)
	    adjstate.clone();

	    // Serial parameters are saved back only when the control panel is a CameraControlRS232,
	    // since getRS232Parms is read from it.
	    if (pan_camctrl instanceof CameraControlRS232)
	    {
		PIXCIDXXSV0310Parms.keeper.i2cparm[getUnitID()]
		    = (KxclibI2CSerialControlParms)
		    pan_camctrl.getRS232Parms();
	    }
        }

	if (pan_camctrl != null)
	{
	    // The control panel is disposed only after its state and parameters have been read above.
	    pan_camctrl.dispose();
	}

	if (pan_whitebalance2 != null)
	{
	    // A copy of the white-balance parameters is stored; the panel exists only for the color
	    // submodels.
	    PIXCIDXXSV0310Parms.keeper.wbparm[getUnitID()] =
			pan_whitebalance2.
				getParmsCopy();
	}

	super.dispose();
    }

/*----------------------------------------------------------------------*/
    public static int getAdjustPanelType()
    { return(TYPECAMERACUSTOM); }

/*----------------------------------------------------------------------*/
/**
 * Copy from widgets to parameters.
 */

    void getMuiInput(Object mui)
    {
						/* set the parms from widgets
                                                   for each widget */
	adjstate.bits	= lst_bits.getTheVar().get();

	adjstate.trigmode =     dox_mode.getTheVar().get();
	adjstate.strobe =  lst_strobeoutput.getTheVar().get();
	adjstate.triginput = lst_triggerinput.getTheVar().get();

	// With mui null both model lists are read and lst_cameramodel2 wins. Both lists are updated
	// from the same value in setMuiInput, so normally they agree.
	if (mui == null || mui == lst_cameramodel1)
	   adjstate.cameraAndPixelFormat = lst_cameramodel1.getTheVar().get();

	if (mui == null || mui == lst_cameramodel2)
	   adjstate.cameraAndPixelFormat = lst_cameramodel2.getTheVar().get();

	// For the same reason, with mui null the retrigger widget's value overwrites the frame-rate
	// widget's value, since both target adjstate.framerate.
	if (mui == null || mui == ni_framerate)
	   adjstate.framerate = 
			((RefDbl)ni_framerate.getTheVar()).get();

	if (mui == null || mui == ni_trigerate)
	   adjstate.framerate = 
			((RefDbl)ni_trigerate.getTheVar()).get();

	// Subclass fields are read before the superclass handles its own widgets.
	super.getMuiInput(mui);
	return;
    }					/* end getMuiInput */

/*----------------------------------------------------------------------*/
/**
 * Apply variable result to gui.
 */

    void setMuiInput()
    {
						/* apply parameters to 
							widgets */

	lst_videoMode    .updateVar(((SiliconVideo0310State)camstate)
					    .videoMode);
	// Both model lists and both rate widgets are pushed the same value, which keeps the mirrored
	// pairs in agreement.
	lst_bits   	 .updateVar(adjstate.bits);
	lst_cameramodel1 .updateVar(adjstate.cameraAndPixelFormat);
	lst_cameramodel2 .updateVar(adjstate.cameraAndPixelFormat);
	ni_framerate	 .updateVar(adjstate.framerate);
	ni_trigerate	 .updateVar(adjstate.framerate);
	lst_strobeoutput .updateVar(adjstate.strobe);
	lst_triggerinput .updateVar(adjstate.triginput);

	dox_mode	 .updateVar(adjstate.trigmode);

	super.setMuiInput();
	return;
    }					/* end setMuiInput */

/*----------------------------------------------------------------------*/
    void setMuiDisable(CameraState cam, Kpxvidstate vid)
    {
	SiliconVideo0310State ccam = (SiliconVideo0310State) cam;

						// closed, then video mode not
	lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
						// sharpening only for color
	ni_sharpen
	   .setActive(adjstate.cameraAndPixelFormat==67,0);	
						// bayer disabled for mono
	lst_bayeralg.setActive(adjstate.cameraAndPixelFormat==67,0);
						// disable certain pages
    	try								
	{
	    if (card != null)
	    {
		// The first argument is true exactly when the color model is selected;
		// IllegalArgumentException is caught and ignored, and card is null while the constructor
		// runs.
		card.setDisabledAndUnset(adjstate.cameraAndPixelFormat==67,
				"Clr");
	    }
	}							
	catch (IllegalArgumentException e)
	{
	}							
						/* determine state changes
						   back to Capt */

	boolean oldactdomode = dox_mode.getActive();
	// The five prior active states are kept so that the check below only reacts to
	// inactive-to-active changes.
	boolean oldacttrig   = lst_triggerinput.getActive();
	boolean oldactstrobe = lst_strobeoutput.getActive();
	boolean oldacttrate  = ni_framerate	
				.getActive();
	boolean oldactstpoln = ni_trigerate	
        			.getActive();

						// freerun/controlled active
	dox_mode.setActive(ccam.videoMode=='s',	// single-shot/continuous
			    0);				
						// no trigger in freerun
	lst_triggerinput.setActive(ccam.videoMode=='s',0);
						// ignore strobe in freerun
	lst_strobeoutput.setActive(ccam.videoMode=='s',
								0);
						// only if not trigger
	ni_framerate    .setActive(
				(ccam.videoMode =='s') &&
				(adjstate.triginput=='n') &&
				(adjstate.trigmode=='c'),0);

						// only if trigger
	ni_trigerate    .setActive(
			    (adjstate.triginput == '+') ||
			    (adjstate.triginput == '-'), 0);

						// +++ flip freq/period
	flp_framerate.setFlip(
			    (adjstate.triginput == '+') ||
			    (adjstate.triginput == '-')
				? 't' : 'f');

						/* selected page based on state
							change */
	if (      (!oldactdomode && dox_mode.getActive())
	      ||  (!oldacttrig && lst_triggerinput.getActive())
	      ||  (!oldactstrobe && lst_strobeoutput.getActive())
	      ||  (!oldacttrate && ni_framerate	
				    .getActive())
	      ||  (!oldactstpoln && ni_trigerate	
        			    .getActive())
	   )
	     try
	     {
			
		 // card and card0 are null during construction, when this runs before the pages exist.
		 if (card != null && card0 != null)
		 {
                     card.setCard("Capt");
                     card0.setCard("Trig");
		 }
	     }
	     catch (IllegalArgumentException e)
	     {
	     }

	// The superclass applies its own enabling after the subclass widgets are set.
	super.setMuiDisable(cam, vid);
	return;
    }	/* end setMuiDisable */

/*----------------------------------------------------------------------*/
    void setMuiConstraints(CameraState cam, Kpxvidstate vid)
    {
	SiliconVideo0310State ccam = (SiliconVideo0310State) cam;

	double freqmin = minfps(cam, vid);
	// The frame period is at least the exposure plus one full read-out of the frame. Example:
	// exposure 10 ms, 640x480 at a 20 MHz pixel clock gives 0.010 + 307200/20e6 = 0.02536 s, so
	// freqmax is about 39.4 Hz.
	double freqmax = 1. / (
		(ccam.exposure / 1.e+03)
		+ (ccam.frameHeight 
			* ccam.frameWidth 
			/ (ccam.pixelClkFreq * 1.e+06))
	    );

	// Both widgets get the same range because they edit the same field.
	ni_framerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(freqmin, freqmax));

	ni_trigerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(freqmin, freqmax));

				// +++ update value if out-of-range

	adjstate.framerate = Math.min(freqmax, 
			    Math.max(freqmin, adjstate.framerate));

	super.setMuiConstraints(cam, vid);
	return;
    }

/*----------------------------------------------------------------------*/
/**
 * Convert format to camera state and widgets.
 */
/*----------------------------------------------------------------------*/
    void formatToCameraAndWidgets(CameraState cam, Kpxvidstate vid)
    {
	SiliconVideo0310State ccam = (SiliconVideo0310State) cam;
	   
						// video mode
	if (vid.vidformat.fgcamdope[0]!=0 
	    &&
	    lst_videoMode.hasItem(vid.vidformat.fgcamdope[0]))
	{
	    ccam.videoMode = vid.vidformat.fgcamdope[0];
	}

						// pixel frequency
	if (vid.vidformat.as.pixelclkfreq[0] != 0 &&
	    vid.vidformat.as.pixelclkfreq[1] != 0)
	{
	    // The clock is stored as a ratio. Example: 20000/1000 gives 20.0, which later code treats
	    // as MHz through the 1e+06 factor. A zero part leaves the old value.
	    ccam.pixelClkFreq = 
			(double) vid.vidformat.as.pixelclkfreq[0] 
		    / 
			(double) vid.vidformat.as.pixelclkfreq[1];
	}

	                        		// frame mode
	if (     ccam.aoiHeight / (ccam.subsample & 0xF)
			!= vid.vidformat.yviddim[1]
	      || ccam.aoiWidth / (ccam.subsample & 0xF)
			!= vid.vidformat.xviddim[1])
	{
	    ccam.subsample = (0 | (1<<8) | 1) ;
  	    vid.vidformat.yviddim[1] = ccam.aoiHeight / (ccam.subsample & 0xF);
	    vid.vidformat.xviddim[1] = ccam.aoiWidth  / (ccam.subsample & 0xF);
        }
						// AD bit
	adjstate.bits  = vid.vidformat.dat.pixbits[0][0][1];

						// trigger mode
	if ((vid.xcdxxformat.PRINC & 2) == 0)
	{
	    adjstate.trigmode  = 's';
	}
	else
	{
	    adjstate.trigmode  = 'c';
	}
						// strobe polarity
        switch (vid.xcdxxformat.PRINC & 32)
        {
	case  0:	adjstate.strobe = 'p';		break;
	case 32:	adjstate.strobe = 'n';		break;
	}
						// trigger polarity
        switch (vid.xcdxxformat.PRINC & 17)
        {
	case  0:					// FALLTHRU
	case 16:	adjstate.triginput = 'n';		break;
	case  1:	adjstate.triginput = '+';		break;
	case 17:	adjstate.triginput = '-';		break;
	}
						// frame rate
	if (ccam.pixelClkFreq != 0.0)
	{
	    // One count unit is two pixel-clock periods. Example: 20 MHz gives 1e-7 s. With exsync
	    // 1000, prin 9000 and scaler 0 the period is 1e-4 + 9e-4 s, so the frame rate is 1000 Hz.
	    double linetime = 2. / (ccam.pixelClkFreq * 1.e+06);

	    int exsync = 	     vid.xcdxxformat.exsync & 0xFFFF;
	    int vtime =   		     vid.xcdxxformat.prin & 0xFFFF;
	    // Bits 7 to 9 of PRINC hold the power-of-two scaler that ratecalc writes.
	    int iscale = 
		(vid.xcdxxformat.PRINC & 0x0380) >>7;

	    double texpose = 
		(double) exsync * linetime * Math.pow(2.,iscale);
	    double tvert   = 
		(double) vtime * linetime * Math.pow(2.,iscale);

	    // If both counts are zero the previous frame rate is kept, which avoids dividing by zero.
	    if (texpose + tvert != 0.0)
	    {
	        adjstate.framerate = 1. / (texpose + tvert);
	    }
	}
        // framemode sees PRINC as decoded above. uploadCameraToFormat runs last so the format
        // carries the camera's current byte stream.
        framemode(vid);
	super.formatToCameraAndWidgets(cam, vid);
	uploadCameraToFormat(cam, vid);
	return;
	}
	
/*----------------------------------------------------------------------*/
/**
 * Convert current format to widgets, where camera has changed.
 */
/*----------------------------------------------------------------------*/
    void cameraToFormatAndWidgets(CameraState cam, Kpxvidstate vid)
    {
	SiliconVideo0310State ccam = (SiliconVideo0310State) cam;

	// The clock is stored as rate/1000. Example: 20.0 MHz becomes 20000/1000. Fractions finer than
	// 1 kHz are truncated by the int cast.
	int irate = (int)(ccam.pixelClkFreq * 1.e+03);
	int irated = 1000;

	// Live capture is aborted only when the clock really changes and an image worker exists,
	// before both clock fields are rewritten.
	if ((     vid.vidformat.is.pixelclkfreq[0] != irate
	 	||   vid.vidformat.is.pixelclkfreq[1] != irated
		||   vid.vidformat.as.pixelclkfreq[0] != irate
		||   vid.vidformat.as.pixelclkfreq[1] != irated
		)
	    &&
		imagevorker != null)
	{
            ImageVorkerVideoControl videoControl =imagevorker.getVideoControl();
            if (videoControl != null)
            {
                videoControl.goAbortLive(false);
            }
        }

	vid.vidformat.is.pixelclkfreq[0] = irate;
	vid.vidformat.is.pixelclkfreq[1] = irated;

	vid.vidformat.as.pixelclkfreq[0] = irate;
	vid.vidformat.as.pixelclkfreq[1] = irated;

						// frame mode
	vid.vidformat.yviddim[1] = ccam.aoiHeight / (ccam.subsample & 0xF);
	vid.vidformat.xviddim[1] = ccam.aoiWidth  / (ccam.subsample & 0xF);

						// trigger mode
	if (ccam.videoMode == 'c')
	{
	    adjstate.trigmode = 's';			
	    adjstate.triginput = 'n';
	    vid.xcdxxformat.PRINC &= ~0x03;		/* disable gate */
	    vid.xcdxxformat.PRINC &= ~0x08;		/* undefined exposure */
	}
	else
	{
	    vid.xcdxxformat.PRINC |=  0x08;		/* application */
	}
						// frame rate
	ratecalc(cam, vid);
	// Recording the video mode lets formatToCameraAndWidgets restore it from the same format
	// later.
	vid.vidformat.fgcamdope[0] = ccam.videoMode;

	super.cameraToFormatAndWidgets(cam, vid);
	uploadCameraToFormat(cam, vid);
	return;
	}

/*----------------------------------------------------------------------*/
/**
 * Convert current window to format. Camera remains unchanged.
 */
/*----------------------------------------------------------------------*/
    void widgetsToCameraAndFormat(CameraState cam, 
			Kpxvidstate vid,
			Object caller)
    {
	SiliconVideo0310State ccam = (SiliconVideo0310State)cam;
    
			// load(reload) default config state,
			// if processor changed

	if ((caller == lst_cameramodel1
	  || caller == lst_cameramodel2) && pxlib != null)		
	{
	    try
	    {
		Kpxvidstate deffmt = new Kpxvidstate();
		Kpxdevinfo devinfo = new Kpxdevinfo();
		devinfo.model = 5;

		switch(adjstate.cameraAndPixelFormat)
		{
		case  1:	ccam.isColor      = false;
				ccam.subsampleMode = 'm';
				// monoModelOf and colorModelOf throw IllegalArgumentException for an unknown
				// submodel. Only JpxerrnoException is caught here, so that exception reaches the
				// caller.
				devinfo.submodel = monoModelOf(
					submodel);
				break;
		case 'C':	ccam.isColor      = true;
				ccam.subsampleMode = 'b';
				devinfo.submodel = colorModelOf(
					submodel);
				break;
		}

		// The default format is filled into deffmt; only the Bayer parameters, color space, data
		// layout and offsets are copied into vid, so dimensions and PRINC are kept.
		pxlib.initStateCopy(0, 0,deffmt, devinfo, "default", 0x7A00);
				    // +++ copy other format parms from default

		vid.vidimage.bp
					= deffmt.vidimage.bp;
		// The Bayer algorithm parameter follows the newly loaded Bayer settings.
		captadjparms.bayeralg	
		    = vid.vidimage.bp.arg[0];

		vid.vidimage.cs = deffmt.vidimage.cs;
		vid.vidformat.dat	= deffmt.vidformat.dat;
        	vid.vidformat.xvidoffset=deffmt.vidformat.xvidoffset;
        	vid.vidformat.yvidoffset=deffmt.vidformat.yvidoffset;
	    }
	    catch (JpxerrnoException e)
	    {
	        ErrLog.post(this, e);
	    }
	}

	vid.vidformat.dat.pixbits[0][0][0] = adjstate.bits;	 
	vid.vidformat.dat.pixbits[0][0][1] = adjstate.bits;	  
	// Above 8 bits each pixel takes 2 bytes and xviddim[3]/xdatdim[3] become 2; at 8 bits or fewer
	// it is 1 byte and 4.
	if (adjstate.bits > 8)
	{
	    vid.vidformat.dat.pixmems[0] = 2;			
	    vid.vidformat.xviddim[3] = 2;			
	    vid.vidformat.xdatdim[3] = 2;			
	}
	else
	{
	    vid.vidformat.dat.pixmems[0] = 1;			
	    vid.vidformat.xviddim[3] = 4;			
	    vid.vidformat.xdatdim[3] = 4;			
	}
						/* trigger */
	vid.xcdxxformat.PRINC   &= 8;
    	vid.xcdxxformat.prin = 0;
        vid.xcdxxformat.PRINC |= 0x0800;		/* application */
						/* frame rate */
	if (adjstate.triginput != 'n')
        {
     	    adjstate.trigmode = 'c';
        }
	if (adjstate.trigmode == 'c')
        {
            vid.xcdxxformat.PRINC |=  2;		
	}
	// Counts and the scaler are computed before the strobe and polarity bits are added, because
	// ratecalc clears and rewrites only the scaler and count fields.
	ratecalc(cam, vid);
						// strobe polarity
        switch (adjstate.strobe)
        {
	case  'n':	vid.xcdxxformat.PRINC |=  0x20;break;
	case  'p':	vid.xcdxxformat.PRINC &= ~0x20;break;
	}
						// trigger polarity
        switch (adjstate.triginput)
        {
	// Rising edge sets bit 1 and clears bit 16, falling sets both, and 'n' clears bit 1 alone, the
	// inverse of the decoding in formatToCameraAndWidgets.
	case  '+':	vid.xcdxxformat.PRINC |=  1;
			vid.xcdxxformat.PRINC &= ~16;
			break;
	case  '-':	vid.xcdxxformat.PRINC |=  1;
			vid.xcdxxformat.PRINC |=  16;
			break;
	case 'n':	vid.xcdxxformat.PRINC &= ~1;
			break;
	}

	// The camera stream is uploaded after the superclass has finished with the format.
	super.widgetsToCameraAndFormat(cam, vid, caller);
	uploadCameraToFormat(cam, vid);
	return;
    }

/*----------------------------------------------------------------------*/
/**
 * Camera format software-specific control parameters.
 * These are relevant to exposure/exsync.
 */
/*----------------------------------------------------------------------*/
    private void ratecalc(CameraState cam, Kpxvidstate vid)
    {
	SiliconVideo0310State ccam = (SiliconVideo0310State)cam;

						// linetime, in seconds
	double linetime = 1.;
	double exposure = 1.;
	double vtime = 1.;
       	int iscale = 0;

	// Old scaler bits and both counts are cleared first so the OR below doesn't mix in stale
	// scaler bits.
	vid.xcdxxformat.PRINC &= ~0x0380;
	vid.xcdxxformat.prin &= ~0xFFFF;
	vid.xcdxxformat.EXSYNC &= ~0x0000;
	vid.xcdxxformat.exsync &= ~0xFFFF;

	// Counts come from timing only in controlled mode with a known clock; otherwise the defaults
	// of 1 remain and the scaler stays 0.
	if (ccam.videoMode == 's' 
	    && ccam.pixelClkFreq != 0.0)
	{
	    linetime = 2. / (ccam.pixelClkFreq * 1.e+06);

       	    // Exposure is converted from ms into line units. Example: 10 ms at linetime 1e-7 s is
       	    // 100000.
       	    exposure = (ccam.exposure / 1000.) / linetime;

	    // The vertical count fills the rest of the frame period but never falls below half a frame
	    // of pixels. Example: 30 Hz gives 333333.3 - 100000 = 233333.3, above 640*480/2 = 153600,
	    // so it stays.
	    vtime = Math.max(
			(1. / (linetime * adjstate.framerate)) - exposure,
			(ccam.frameHeight * ccam.frameWidth)
			/ 2.);

	    // The rate is recomputed from the counts actually used, so a requested rate that is too
	    // high drops to what the minimum vertical time allows.
	    adjstate.framerate = 1. / (linetime * (vtime + exposure));

						// input scaler fit
       	    while (iscale < 0x7
			&&
			(   ((int)exposure > 0xFFFF)
			    ||
			    ((int)vtime > 0xFFFF)	
	    	        ))
            {
		exposure = exposure / 2.;
		vtime = vtime / 2.;
                iscale++;
            }
            // If seven halvings are not enough, the scale stays at 7 and both counts are capped at
            // 0xFFFF.
            if (iscale >= 0x7)
            {
             	iscale = 0x7;
		exposure = Math.min(exposure, (double) 0xFFFF);
		vtime = Math.min(vtime, (double) 0xFFFF);
            }
                                  
	}

	// Both counts are kept at least 1, which also covers the free-run defaults.
	vtime = Math.max(vtime, 1.);
	exposure = Math.max(exposure, 1.);

	// The short cast keeps the low 16 bits; values above 0x7FFF turn negative, but readers mask
	// with 0xFFFF, so 58333 reads back as 58333.
	vid.xcdxxformat.exsync		= (short) exposure;
    	vid.xcdxxformat.prin		= (short) vtime;
    	vid.xcdxxformat.PRINC  |= iscale<<7;


	// The achieved rate goes into the format as a ratio after the counts are set.
	vid.vidformat.is.framerate = IntX.doubleToRatio(
					adjstate.framerate, 1<<30, 0);
	framemode(vid);
	return;
	}

/*----------------------------------------------------------------------*/
/**
 * Get minimum frame rate constraint.
 */
/*----------------------------------------------------------------------*/
    private double minfps(CameraState cam,
			Kpxvidstate vid)
    {
	SiliconVideo0310State ccam = (SiliconVideo0310State)cam;

	// Without a known clock, a 0.2 microsecond line time is assumed so the minimum can still be
	// computed.
	double linetime = 0.2e-6;

	if (ccam.pixelClkFreq != 0.0)
	{
	    linetime = 2. / (ccam.pixelClkFreq * 1.e+06);
	}

	int exsync = 	     (vid.xcdxxformat.exsync & 0xFFFF);
	int iscale = 
			   (vid.xcdxxformat.PRINC & 0x0380) >> 7;
	int oscale =
			   (vid.xcdxxformat.PRINC & 0x0040) >> 6;

						// max line times
 	return (1. / 
	    	(
      	     (linetime * (double) exsync * Math.pow(2.,iscale))
            + (linetime * (Math.pow(2., 16.) - 1) * Math.pow(2., 7.))
             ));


	}
    
/*----------------------------------------------------------------------*/
/**
 * Frame type and frame rate.
 */
/*----------------------------------------------------------------------*/
    private void framemode(Kpxvidstate vid)
	{
        if (
            ((vid.xcdxxformat.PRINC & 1) != 0)
            && ((vid.xcdxxformat.PRINC & 2) == 0)
            && ((vid.xcdxxformat.PRINC & 8) != 0)
           )
        {
					// gated
            vid.vidformat.is.fieldperiodicity = 2;
        }
        else
        if ( ((vid.xcdxxformat.PRINC & 2) != 0)
            && ((vid.xcdxxformat.PRINC & 8) != 0)
           )
        {
					// burst
            vid.vidformat.is.fieldperiodicity = 1;
        }
        else
        {
					// snapshot
            vid.vidformat.is.fieldperiodicity = 4;
        }
					// internal
        if ((vid.xcdxxformat.PRINC & 0x08) == 0)
        {
            vid.vidformat.is.fieldperiodicity = 1;
        }
	return;
    }

/*----------------------------------------------------------------------*/
/**
 * Handle widget events associated with widget.
 * Callback from MUI.
 */
/*----------------------------------------------------------------------*/
    public void muiAction(java.lang.Object ob, java.lang.Object arg, java.lang.Object extra)	
    {
	if (ob == lst_videoMode)
	{
	    // The mode is forwarded to the control panel's own list and handler, so the camera panel,
	    // not this window, applies the change.
	    pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
	    pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null); 
	    return;
	}	
	else if (   (arg instanceof String)
		 && (((String)arg).equals("Camera Reset")))
	{
						// Camera Reset
	    if (imageobj != null)
	    {
		try
                {
		    // Reset applies the format three times in order: with PRINC bit 2 and EXSYNC bit 4
		    // set, then with EXSYNC bit 4 cleared, then with the saved PRINC restored. Each step
		    // is defined and applied before the next one.
		    Kpxvidstate vid = new Kpxvidstate();
                    pxlib.getState(0, 0x7A00+imageobj.getDefineState(), vid);
                    short princ_save = vid.xcdxxformat.PRINC;
                    vid.xcdxxformat.PRINC |= 2;
                    vid.xcdxxformat.EXSYNC |= 4;
                    pxlib.defineState(0, 0x7A00+imageobj.getDefineState(),vid);
                    pxlib.setVideoAdjust(imageobj
		   			.getVideoControlMap(), 0,
						0x7A00
						+imageobj.getDefineState(),
						null);
                    vid.xcdxxformat.EXSYNC &= ~4;
                    pxlib.defineState(0, 0x7A00+imageobj.getDefineState(),vid);
                    pxlib.setVideoAdjust(imageobj
		   			.getVideoControlMap(), 0,
						0x7A00
						+imageobj.getDefineState(),
						null);
                    vid.xcdxxformat.PRINC = princ_save;
                    pxlib.defineState(0, 0x7A00+imageobj.getDefineState(),vid);
                    pxlib.setVideoAdjust(imageobj
		   			.getVideoControlMap(), 0,
						0x7A00
						+imageobj.getDefineState(),
						null);
                }
                catch (JpxerrnoException e)
                {
		    ErrLog.post(this, e);
                }
            }
	    return;
	}

	// Only MuiInput widgets are copied into adjstate; other objects go straight to the superclass.
	if (ob instanceof MuiInput)
	{
	    getMuiInput(ob);
	}

	super.muiAction1(ob,arg);
	return;
	}	/* end muiAction */

/*----------------------------------------------------------------------*/
/**
 * Upload current camera state to format.
 */
/*----------------------------------------------------------------------*/
	private void uploadCameraToFormat(CameraState cam, Kpxvidstate vid)
	{
	    SiliconVideo0310State ccam = (SiliconVideo0310State) cam;

	    if (pan_camctrl == null)
	    {
		return;
	    }
	    try
	    {
		byte data8[] = pan_camctrl.getUploadDataStream();
		
		System.arraycopy(data8, 0, 
			    vid.camcntl.cntldata8,  	
			    vid.camcntl.cntlcntinit,
			    data8.length);

		vid.camcntl.cntlcntadj = data8.length;
						// timeout
		vid.camcntl.cntlrcvtout = Math.max(vid.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
						// retries
	        vid.camcntl.cntlretries = Math.max(vid.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries()+1);


	    }
	    catch (ArrayIndexOutOfBoundsException e)
	    {
	        ErrLog.postError(this, mesgCamDataNotFit);
	    }
	    catch (SerialControlException e)
	    {
		ErrLog.post(this, e);
	    }
	    return;
	}

/*----------------------------------------------------------------------*/
/**
 * Download format state to camera.
 */
/*----------------------------------------------------------------------*/
    void downloadFormatToCamera(CameraState cam, Kpxcamcntl control)
    {
	if (pan_camctrl == null)
	{
	    return;
	}

	if (control.cntlmode == 2 
	    && control.cntlcntadj != 0)
	{
	    try
	    {
	        byte data8[] = new byte[control.cntlcntadj];
						    
	        System.arraycopy(control.cntldata8,
			    control.cntlcntinit,
			    data8,  		
			    0,
			    data8.length);

		pan_camctrl.setUploadDataStream(data8); 

	    }
	    catch (SerialControlException e)
	    {
		ErrLog.post(this, e);
	    }
	}

	return;

	}	/* end downloadFormatToCamera */

/*----------------------------------------------------------------------*/
/**
 * Camera name for rs232 control.
 */
/*----------------------------------------------------------------------*/
    private String cameraName(int submodel)
    {
	String camname = "";

	switch (submodel)
	{
	case 7939:         camname = "KAC0310C";		break;
        case 7940:         camname = "KAC0310";		break;
        case 32775:        camname = "SV0310";		break;
        case 32776:        camname = "SV0310C";		break;
	default:           camname = "";		break;
	}

	return(camname);
    }

/*----------------------------------------------------------------------*/
/**
 * Monochrome submodel number for the given submodel number.
 */
/*----------------------------------------------------------------------*/
    private int monoModelOf(int submodel)
    {

	switch (submodel)
	{
	case 7939:		return(7940);
	case 7940:		return(7940);
	case 32775:		return(32775);
	case 32776:		return(32775);
	}

	throw (new IllegalArgumentException());
    }

/*----------------------------------------------------------------------*/
/**
 * Color submodel number for the given submodel number.
 */
/*----------------------------------------------------------------------*/
    private int colorModelOf(int submodel)
    {

	switch (submodel)
	{
	case 7939:		return(7939);
	case 7940:		return(7939);
	case 32775:		return(32776);
	case 32776:		return(32776);
	}

	throw (new IllegalArgumentException());
    }

/**
 * Custom white balance control.
 */
/*----------------------------------------------------------------------*/
    static
    class WhiteBalance2Panel
	    extends PIXCIDXXWhiteBalance3Panel
/*----------------------------------------------------------------------*/
    {
	private final PIXCIDXXSV0310Adjust2 adjust;

/*----------------------------------------------------------------------*/
	public
	WhiteBalance2Panel(
		PIXCIDXXSV0310Adjust2 adjust,
		CameraControlPanel rs232panel,
		Kpxlib tpxlib,
		VideoImageObj imgobj,
		ImageVorkerVideo vorker,
		PIXCIDXXWhiteBalanceParms parms,
		int options
		)
	{
	    super(
		    rs232panel,
		    tpxlib, imgobj, vorker,
		    parms,
		    options|0x1000);

	    this.adjust = adjust;
	}

/*----------------------------------------------------------------------*/
	protected String
	nameOfStdFilter()
/*----------------------------------------------------------------------*/
	{
	    return("Sunex IRC30");
	}

/*----------------------------------------------------------------------*/
	protected boolean
	enumModeParms(
	    int mode,
	    PIXCIDXXWhiteBalanceParms.WBC wbc
	    )
/*----------------------------------------------------------------------*/
	{

	    // -1 marks a mode index with no preset, which ends the enumeration. Otherwise the triplet
	    // packs three 8-bit fields: red, green and blue.
	    if (indexToTriplet(mode) == -1)
	    {
		return(false);
	    }
	    int red   = (indexToTriplet(mode)>>16)&0xFF;
	    int green = (indexToTriplet(mode)>> 8)&0xFF;
	    int blue  = (indexToTriplet(mode)>> 0)&0xFF;

	    wbc.vidimage = new Kpxvidimage();

						// set bayer pattern

	    if ((options & 0x200) == 0)
	    {
		switch (blue)
		{
		case 0:		wbc.vidimage.bp.arg[0] = 27; break;
		case 1:		wbc.vidimage.bp.arg[0] = 51; break;
		case 2:		wbc.vidimage.bp.arg[0] = 15; break;
		case 3:		wbc.vidimage.bp.arg[0] = 18; break;
		case 4:		wbc.vidimage.bp.arg[0] = 0;  break;
		}
	    }

						// specify color transform
	    wbc.vidimage.cs.mode = 0;
						// extract pseudo camera model
						// count is based upon measured-
						// coefficients
	    switch (red*_ncqmodes() + green)
	    {
	    default:
		wbc.vidimage.cs.mode	= 0;
		wbc.vidimage.cs.order	= 1;
		wbc.vidimage.wb.mode	= 0;

						// No Color Gamma
		wbc.vidimage.wb.gamma[0][0]=1000;

		wbc.saturation = 100;
	        PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);

						// custom color interpolation
						// calculations
		break;

	    case 2:

		wbc.vidimage.wb.brightreference[0][0]=180;
		wbc.vidimage.wb.brightreference[0][1]=141;
		wbc.vidimage.wb.brightreference[0][2]= 95;

		wbc.vidimage.wb.brighttarget[0][0]=180;
		wbc.vidimage.wb.darkreference[0][0]= 32;
		wbc.vidimage.wb.gamma[0][0]=1000;

		wbc.saturation = 100;
		wbc.vidimage.cs.mode	= 0;
		wbc.vidimage.cs.order	= 1;
		wbc.vidimage.wb.mode	= 3;
						// custom color interpolation
						// calculations
		break;

	    case 3:

		wbc.vidimage.wb.brightreference[0][0]=180;
		wbc.vidimage.wb.brightreference[0][1]=141;
		wbc.vidimage.wb.brightreference[0][2]= 95;

		wbc.vidimage.wb.brighttarget[0][0]=180;
		wbc.vidimage.wb.darkreference[0][0]= 32;
		wbc.vidimage.wb.gamma[0][0]=1000;

		PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(
			    wbc.csintorgb, 1.1, 1.);
		    wbc.saturation = 110;
		wbc.vidimage.cs.mode	= 1;
		wbc.vidimage.cs.order	= 1;

		wbc.vidimage.wb.mode	= 3;
						// custom color interpolation
						// calculations
		break;

	    case 4:

		wbc.vidimage.wb.brightreference[0][0]=465;
		wbc.vidimage.wb.brightreference[0][1]=703;
		wbc.vidimage.wb.brightreference[0][2]=313;

		wbc.vidimage.wb.brighttarget[0][0]=703;
		wbc.vidimage.wb.darkreference[0][0]= 32;
		wbc.vidimage.wb.gamma[0][0]=1000;

		wbc.saturation = 100;
		wbc.vidimage.cs.mode	= 0;
		wbc.vidimage.cs.order	= 1;
		wbc.vidimage.wb.mode	= 3;
						// custom color interpolation
						// calculations
		break;

	    case 5:

		wbc.vidimage.wb.brightreference[0][0]=465;
		wbc.vidimage.wb.brightreference[0][1]=703;
		wbc.vidimage.wb.brightreference[0][2]=313;

		wbc.vidimage.wb.brighttarget[0][0]=703;
		wbc.vidimage.wb.darkreference[0][0]= 32;
		wbc.vidimage.wb.gamma[0][0]=1000;

		PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(
			    wbc.csintorgb, 1.1, 1.);
		    wbc.saturation = 110;
		wbc.vidimage.cs.mode	= 1;
		wbc.vidimage.cs.order	= 1;

		wbc.vidimage.wb.mode	= 3;
						// custom color interpolation
						// calculations
		break;

	    case 6:

		wbc.vidimage.wb.brightreference[0][0]=222;
		wbc.vidimage.wb.brightreference[0][1]=127;
		wbc.vidimage.wb.brightreference[0][2]= 80;

		wbc.vidimage.wb.brighttarget[0][0]=222;
		wbc.vidimage.wb.darkreference[0][0]= 32;
		wbc.vidimage.wb.gamma[0][0]=1000;

		wbc.saturation = 100;
		wbc.vidimage.cs.mode	= 0;
		wbc.vidimage.cs.order	= 1;
		wbc.vidimage.wb.mode	= 3;
						// custom color interpolation
						// calculations
		break;

	    case 7:

		wbc.vidimage.wb.brightreference[0][0]=222;
		wbc.vidimage.wb.brightreference[0][1]=127;
		wbc.vidimage.wb.brightreference[0][2]= 80;

		wbc.vidimage.wb.brighttarget[0][0]=222;
		wbc.vidimage.wb.darkreference[0][0]= 32;
		wbc.vidimage.wb.gamma[0][0]=1000;

		PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(
			    wbc.csintorgb, 1.1, 1.);
		    wbc.saturation = 110;
		wbc.vidimage.cs.mode	= 1;
		wbc.vidimage.cs.order	= 1;

		wbc.vidimage.wb.mode	= 3;
						// custom color interpolation
						// calculations
		break;
	    }

						// color space?
	    if (wbc.vidimage.cs.mode == 0)
	    {
		    PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
	    }
	    else

	    if (wbc.saturation != 100)
	    {
		    PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
	    }
	    else
	    {
		LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
	    }
						// fill in other color values
	    for (int cc = 0; cc < 2; cc++)
	    {
		wbc.vidimage.wb.gamma[cc][2] =
		    wbc.vidimage.wb.gamma[cc][1] =
		    wbc.vidimage.wb.gamma[cc][0] =
		    wbc.vidimage.wb.gamma[0][0]; 

		wbc.vidimage.wb.darkreference[cc][2] =
		    wbc.vidimage.wb.darkreference[cc][1] =
		    wbc.vidimage.wb.darkreference[cc][0] =
		    wbc.vidimage.wb.darkreference[0][0]; 

		wbc.vidimage.wb.brighttarget[cc][2] =
		    wbc.vidimage.wb.brighttarget[cc][1] =
		    wbc.vidimage.wb.brighttarget[cc][0] =
		    wbc.vidimage.wb.brighttarget[0][0]; 

		wbc.vidimage.wb.brightreference[cc][0] =
		    wbc.vidimage.wb.brightreference[0][0]; 
		wbc.vidimage.wb.brightreference[cc][1] =
		    wbc.vidimage.wb.brightreference[0][1]; 
		wbc.vidimage.wb.brightreference[cc][2] =
		    wbc.vidimage.wb.brightreference[0][2]; 
	    }
	    
	    return(true);
	        }
    }
    }

/* VI:NOTABS:t=8 */
