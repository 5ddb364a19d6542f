/*
 * Provides a capture-adjustment panel for four camera submodels on an imaging board. It converts
 * between the user's trigger, exposure and frame-rate settings and the board's video format and
 * its exsync, prin and PRINC register values. The constructor restores per-unit state from
 * PIXCIDXXTeliCS3910Parms.keeper, builds and lays out the widgets, and dispose writes the state
 * back. In the hook overrides, formatToCameraAndWidgets decodes counts and PRINC bits into
 * adjstate, while cameraToFormatAndWidgets and widgetsToCameraAndFormat encode adjstate back
 * through framecalc and framemode. setConstraints and setMuiDisable keep widget ranges and
 * enablement in step; each override calls its superclass version last.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * All edits go to adjstate and camstate, which are copies of the saved per-unit state, so nothing
 * saved changes until dispose stores them back.
 */
class PIXCIDXXTeliCS3910Adjust2 extends XCAPCaptureAdjustPanel
				     implements MuiInputee {
  MuiNumInput ni_integrationtime;
  MuiNumInput ni_framerate;
  MuiNumInput ni_trigerate;
  MuiListInput lst_triggerinput;
  MuiDoxInput dox_mode;
  MuiStdBtn btn_std;
  MuiFlip flp_framerate;
  /**
   * The same object as the superclass's captadjparms. It holds trigmode ('s' or 'c'), triginput
   * ('n', '+', '-' or 'b'), framerate in Hz and integration in milliseconds.
   */
  PIXCIDXXTeliCS3910State adjstate = null;
  TeliCS3910Switches pan_camctrl;
  String camtitle;
  MuiCard card;
  MuiCard card0;
  /**
   * Selects the per-model constants; the code handles 4353, 4354, 4355 and 4356, the same codes
   * modelToName names.
   */
  int submodel;

  public static int getAdjustPanelType( ) { return TYPECAMERACUSTOM; }

  public PIXCIDXXTeliCS3910Adjust2(MuiFrame frame, Kpxlib pxlib, VideoImageObj vimg, 
					ImageVorkerVideo vorker, int flags, 
					int submodel, String camtitle) {
   super(frame, pxlib, vimg, vorker,true,flags);
   this.camtitle = camtitle;
   this.submodel = submodel;

   // When bit 0 of flags is set, any saved camera settings for this unit are discarded and fresh
   // ones are made; the same bit governs adjstate below.
   if ((flags&1) != 0 ||
		 PIXCIDXXTeliCS3910Parms.keeper.camstate[getUnitID()] == null) {
     PIXCIDXXTeliCS3910Parms.keeper.camstate[getUnitID()] = 
	new TeliCS3910Settings();
   }

   if ((flags&1) != 0 ||
		 PIXCIDXXTeliCS3910Parms.keeper.adjstate[getUnitID()] == null) {
     captadjparms = adjstate = new PIXCIDXXTeliCS3910State();
   } else {
     // Cloned so that edits in this panel leave the saved copy alone until dispose writes a clone
     // back.
     captadjparms = adjstate = (PIXCIDXXTeliCS3910State)
	PIXCIDXXTeliCS3910Parms.keeper.adjstate[getUnitID()].clone();
   }

   // Also a clone, for the same reason; the camera switch panel built below works on this copy.
   camstate = (TeliCS3910Settings)
		PIXCIDXXTeliCS3910Parms.keeper.camstate[getUnitID()].clone();

   // Set up the pixel clock step and the camera controls.
   switch (submodel) {
   // pixcistep is the duration in seconds of one exsync/prin count for this model, and every
   // count-to-time conversion below multiplies by it. Model 4355 gets its own switch panel class.
   case 4353:
     adjstate.pixcistep = 8e-05;
     camctrl = pan_camctrl = new TeliCS3910Switches(
	this, (TeliCS3910Settings) camstate, camtitle, modelToName(submodel));
     break;
   case 4354:
     adjstate.pixcistep = 0.0001026694045174538;
     camctrl = pan_camctrl = new TeliCS3910Switches(
        this, (TeliCS3910Settings) camstate, camtitle, modelToName(submodel));
     break;
   case 4355:
     adjstate.pixcistep = 6.250781347668459e-05;
     camctrl = pan_camctrl = new TeliCS3910BHSwitches(
	this, (TeliCS3910Settings) camstate, camtitle, modelToName(submodel));
     break;
   case 4356:
     adjstate.pixcistep = 0.00012515644555694618;
     camctrl = pan_camctrl = new TeliCS3910Switches(
	this, (TeliCS3910Settings) camstate, camtitle, modelToName(submodel));
     break;
   }

   // Set up the box dialogs.
   MoiFrases mui = new MoiFrases(this.getClass());
   // Each widget is bound to a variable seeded from the current adjstate field; getMuiInput copies
   // the widget values back into adjstate.
   dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
					-1,true,131072);
   dox_mode.add(mui,"Single Shot",'s',true);
   dox_mode.add(mui,"Continuous",'c',true);
   dox_mode.fixVar();
   dox_mode.setTip(mui,"In camera modes where initiation of each exposure is controlled externally (to the camera), "+
			"whether the imaging board is to continuously generate periodic exposure pulses.");

   lst_triggerinput = new MuiListInput(this,new RefIntVar(adjstate.triginput),
			mui,"Trigger Input",MuiStyle1.intWidth,true,32);
   lst_triggerinput.addItem(mui,"None",'n'); 
   lst_triggerinput.addItem(mui,"Rising Edge",'+');
   lst_triggerinput.addItem(mui,"Falling Edge",'-');
   lst_triggerinput.addItem(mui,"Snap Button","Button",'b');
   lst_triggerinput.fixVar();
   lst_triggerinput.setTip(mui,"In camera modes where initiation of each exposure is controlled externally (to the camera), "+
		"how each single exposure is to be triggered:" +
		" By clicking Snap (no external trigger), " +
		"the rising edge of an external trigger, or " +
		"the falling edge of an external trigger.");

   // The first range runs from one hperiod to 2^16 times 2^7 of them, in milliseconds;
   // setConstraints later replaces it with minintegration..maxintegration.
   ni_integrationtime = new MuiNumInput(this, mui, "Controlled Integration",
					null, new RefDblVar(adjstate.integration),
					new MoiConstraintDblTime(
				1.0*adjstate.hperiod*1E3, 
			Math.pow(2.0,16.0)*Math.pow(2.0,7.0)*adjstate.hperiod*1E3),
					new MoiStrDblTime('f', 3,MuiStyle1.intWidth,
					7, 2, 2), 
					new MoiIncDecDbl(1.0),MuiStyle1.intWidth,
					-1069481952);
   ni_integrationtime.setTip(mui,
	"In camera modes where the duration of each exposure is controlled externally (to the camera) " +
	"and by the imaging board, the duration of the exposure pulses.");
   ni_framerate = new MuiNumInput(this, mui, "Controlled Frame Rate",
					null, new RefDblVar(adjstate.framerate),
					new MoiConstraintDblFreq(1.0E-3,12.0),
					new MoiStrDblFreq('f',3,MuiStyle1.intWidth,
					786438, 262144, 262144), 
					new MoiIncDecDbl(1.0),MuiStyle1.intWidth,
					-1069481952);
   ni_framerate.setTip(mui,
	"In camera modes where the initiation of each exposure is controlled externally (to the camera) " +
	"and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
   // Bound to the same adjstate.framerate as ni_framerate. flp_framerate shows only one of the two
   // at a time, and getMuiInput reads back whichever one changed.
   ni_trigerate = new MuiNumInput(this, mui, "Min. Retrigger Period",
					null, new RefDblVar(adjstate.framerate),
					new MoiConstraintDblFreq(1.0E-3,12.0),
					new MoiStrDblFreq('f',3,MuiStyle1.intWidth,
					786528, 64, 262144), 
					new MoiIncDecDbl(0.1),MuiStyle1.intWidth,
					-1069481952);
   ni_trigerate.setTip(mui,
    "The minimum period after application of one trigger during which any additional triggers are ignored.");

   // Standard buttons
   btn_std = new MuiStdBtn(this, 4194816, 64);

   // Flipper
   flp_framerate = new MuiFlip();
   // Flip keys 102 and 116 are the values setMuiDisable passes to setFlip to choose between the
   // frame-rate widget and the retrigger widget.
   flp_framerate.addFlip(102, ni_framerate);
   flp_framerate.addFlip(116, ni_trigerate);

   // Loads the widget defaults into adjstate first, because the enable state below is worked out
   // from them.
   getMuiInput(null);		// Read in all the defaults
   setMuiDisable(camstate);	// What is currently sensible

   MuiBoxN bx2 = new MuiBoxN(mui, "Trigger", new GridBagLayout(),
	3407872);
   AwtX.gridBagAdd(bx2,0,-1,1,1,GridBagConstraints.EAST,ni_integrationtime);
   AwtX.gridBagAdd(bx2,0,-1,1,1,GridBagConstraints.EAST,flp_framerate);
   AwtX.gridBagAdd(bx2,0,-1,1,1,GridBagConstraints.EAST,lst_triggerinput);
   AwtX.gridBagAdd(bx2,0,-1,1,1,GridBagConstraints.EAST,dox_mode,
			MuiStyle.getScaledVerticalInsets(50));

   MuiBoxN bx0 = new MuiBoxN(mui, "Resolution", new GridBagLayout(),
	3407872);
   AwtX.gridBagAdd(bx0,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoiall,
	MuiStyle.getScaledVerticalInsets());
   AwtX.gridBagAdd(bx0,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoisub);

   // The card names "Capt" and "Trig" are the ones setMuiDisable selects to bring the trigger box
   // forward.
   card0 = new MuiCard(393216);
   card0.addCard(mui,"Buf","Capt Buf",box_bufs);
   card0.addCard(mui,"Res","Capt Res",bx0);
   card0.addCard(mui,"Trig","Capt Trig",bx2);
   card = new MuiCard(1310720);
   card.addCard(mui,"Capt",
	  new MuiBox1(mui,"Capture",
	    new MuiBorderPanel(null, null, card0, null, box_live)));
   card.addCard(mui,"Preset",pan_saved);

   swingSetLayout(new BorderLayout());

   swingAdd("West",new MuiBox1(vimg==null?
		pxlib.getBoardName():
		pxlib.modelName(pxlib.getConfModel(vimg.getUnitID()), true), card));
   swingAdd("Center",
     new MuiBox1(camtitle,
      new MuiBorderPanel(null,pan_camctrl,null,null,
	 new MuiBox1(btn_std,3407872))));
   pack();
   setVisible(true);

   // Runs only after the panel is built and shown, once every widget field is set.
   super.setHooks();

  }

  /**
   * Saves this unit's camera and adjust state to the keeper before releasing the camera panel, so
   * the next panel for the same unit starts from these values.
   */
  public void dispose() {
   if (pan_camctrl != null) {
    try {
     // If the camera state is of another type, it is ignored and the previously saved settings
     // stay.
     PIXCIDXXTeliCS3910Parms.keeper.camstate[getUnitID()] =
		(TeliCS3910Settings) pan_camctrl.getCameraState();
    } catch (ClassCastException ee) {
    }
    // Stored as a clone, so later changes to adjstate do not reach the saved copy.
    PIXCIDXXTeliCS3910Parms.keeper.adjstate[getUnitID()] = 
	(PIXCIDXXTeliCS3910State) adjstate.clone();
   }
   if (pan_camctrl != null) {
    pan_camctrl.dispose();
   }
   super.dispose();
  }

  /**
   * obj is the widget that changed, or null to read every widget. The trigger and integration
   * values are always read.
   */
  void getMuiInput(Object obj) {

   adjstate.integration = ((RefDbl)ni_integrationtime.getTheVar()).get();
   adjstate.triginput = lst_triggerinput.getTheVar().get();
   adjstate.trigmode = dox_mode.getTheVar().get();

   // With obj null both widgets are read and the retrigger value, read second, wins; setMuiInput
   // gives both the same value, so normally they agree.
   if (obj == null || obj == ni_framerate)
     adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
   if (obj == null || obj == ni_trigerate)	// Implies external trigger
     adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();

   //
   // Read superclass's input
   //
   super.getMuiInput(obj);

  }

  /**
   * Pushes adjstate into the widgets; both frame-rate widgets receive the same framerate.
   */
  void setMuiInput( ) {

   // Write out all relevant quantities.
   ni_integrationtime.updateVar(adjstate.integration);
   ni_framerate.updateVar(adjstate.framerate);
   ni_trigerate.updateVar(adjstate.framerate);
   lst_triggerinput.updateVar(adjstate.triginput);
   dox_mode.updateVar(adjstate.trigmode);
 
   super.setMuiInput();

  }

  void setMuiDisable(CameraState cam, Kpxvidstate vid) {
   // Enable the relevant switches
   TeliCS3910Settings nonvirt = (TeliCS3910Settings)cam;

   // Records the enabled state before the change, so that a widget which has just turned on can be
   // detected below.
   boolean ii = ni_integrationtime.getActive();
   boolean ni = ni_framerate.getActive();
   boolean lt = lst_triggerinput.getActive();
   boolean dm = dox_mode.getActive();
   boolean ti = ni_trigerate.getActive();

   // Integration time is editable only in shutter mode 112. The frame rate is editable only in
   // modes 112 or 102, running continuous with no trigger input.
   ni_integrationtime.setActive(nonvirt.shuttermode == 112, 4);
   ni_framerate.setActive((nonvirt.shuttermode == 112 ||
			  nonvirt.shuttermode == 102) &&
			  adjstate.trigmode == 'c' && adjstate.triginput == 'n', 0);
   lst_triggerinput.setActive(nonvirt.shuttermode == 112 ||
			      nonvirt.shuttermode == 102, 0);
   dox_mode.setActive(nonvirt.shuttermode == 112 ||
			nonvirt.shuttermode == 102, 0);

   // The retrigger period applies only to edge triggers, and the flipper then shows it instead of
   // the frame rate.
   ni_trigerate.setActive( 
	adjstate.triginput == '+' || adjstate.triginput == '-', 0);
   flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-' ? 
	116 : 102);

   // If any widget went from inactive to active, the Capt card and its Trig page are shown so the
   // new control is visible; an IllegalArgumentException from setCard is ignored.
   if ((!ii && ni_integrationtime.getActive()) ||
	    (!ni && ni_framerate.getActive()) ||
	    (!lt && lst_triggerinput.getActive()) ||
	    (!dm && dox_mode.getActive()) ||
	    (!ti && ni_trigerate.getActive())) {
    // Bring up the capture panel if anything has turned on
    // while contained inside a capture card.
    try {
     if (card != null && card0 != null) {
      card.setCard("Capt"); 
      card0.setCard("Trig"); 
     }
    } catch (IllegalArgumentException iae) {
    } 
   }

   super.setMuiDisable(cam,vid);
  }

  /**
   * Bounds the frame-rate widgets and the integration time, then clamps the current adjstate
   * values into those bounds.
   */
  void setConstraints(CameraState cam, Kpxvidstate vid) {
   TeliCS3910Settings nonvirt = (TeliCS3910Settings)cam;

   // Clamp frame rate and integration time to the camera's limits.
   double flo = 1.0/1200.0;
   // The ceiling is the camera framerate divided by 10, doubled for 4355 in partial scan. For
   // example, framerate 240 gives 24 Hz, and the floor is 1/1200 Hz.
   double fhi = nonvirt.framerate/10.0;

   if (submodel == 4355 && nonvirt.partialscan != 0)
    fhi = 2.0 * nonvirt.framerate / 10.0;

   ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(flo,fhi));
   ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(flo,fhi));
   adjstate.framerate = Math.min(fhi,Math.max(flo,adjstate.framerate));

   // The limits come from minintegration and maxintegration, which cameraToFormatAndWidgets sets
   // per model.
   ni_integrationtime.setConstraintsAndFix(
	new MoiConstraintDblTime(adjstate.minintegration,
				adjstate.maxintegration));
   adjstate.integration = 
	Math.min(adjstate.maxintegration,
	Math.max(adjstate.minintegration,adjstate.integration));

  }

  void formatToCameraAndWidgets(CameraState cam, Kpxvidstate vid) {
   TeliCS3910Settings nonvirt = (TeliCS3910Settings)cam;

   // A pixelheight[0] of 60 marks the faster mode of each model, and cameraToFormatAndWidgets sets
   // it the same way, so the two round-trip. For example, 4353 gives 240 at height 60 and 120
   // otherwise.
   if (submodel == 4353)
     nonvirt.framerate = (vid.vidformat.pixelheight[0]==60)?240:120;
   if (submodel == 4355)
     nonvirt.framerate = (vid.vidformat.pixelheight[0]==60)?600:150;
   if (submodel == 4354)
     nonvirt.framerate = (vid.vidformat.pixelheight[0]==60)?75:300;
   if (submodel == 4356)
     nonvirt.framerate = (vid.vidformat.pixelheight[0]==60)?300:76;

   // Derive the integration time and the frame rate from the
   // existing exposure and period counts.
   if (nonvirt.shuttermode == 112 || nonvirt.shuttermode == 102) {
     // The counts are stored through (short) casts, so masking with 0xFFFF recovers values above
     // 32767 that were stored as negatives.
     int omaxpel = vid.xcdxxformat.exsync&0xFFFF;
     int reset = vid.xcdxxformat.prin&0xFFFF;
     double expo;
     double rset;
     // PRINC bit 0x40 turns on a prescaler: bits 7..9 hold puwr, and each count then lasts
     // 2^(puwr+1) steps. Example: pixcistep 8e-05 s, exsync 1000, prin 11500 and 0x40 clear give
     // expo 0.08 s and rset 0.92 s, so framerate is 1 Hz and integration is 80 ms.
     if ((vid.xcdxxformat.PRINC&0x40)==0) {
       expo = (omaxpel)*adjstate.pixcistep;
       rset = (reset)*adjstate.pixcistep;
     } else {
       int puwr = (vid.xcdxxformat.PRINC&0x380) >> 7;
       expo = (omaxpel)*adjstate.pixcistep*Math.pow(2.0,puwr+1);
       rset = (reset)*adjstate.pixcistep*Math.pow(2.0,puwr+1);
     }

     adjstate.framerate = 1.0/(expo+rset);
     adjstate.integration = expo*1E3;
   }

   // Survey the existing XCD-XX format to determine the trigger mode.
   switch (vid.xcdxxformat.PRINC&0x13) {
   case 0x10:
   case 0x00:
      adjstate.triginput = 'b';
      adjstate.trigmode = 's';
      break;
   case 0x3:
   case 0x1:
      adjstate.triginput = '+';
      adjstate.trigmode = 's';
      break;
   case 0x2:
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

   // On the first pass only, the shutter mode is chosen from the format: 102 if exsync is nonzero,
   // 110 otherwise. Later passes keep the user's mode.
   if (!adjstate.setonce) {
    adjstate.setonce = true;
    if (vid.xcdxxformat.exsync!=0) {
     nonvirt.shuttermode = 102;
    } else {
     nonvirt.shuttermode = 110;
    }
   } else {
    // Example: camera framerate 240 means 24 frames per second, so integration becomes 1000/24,
    // about 41.67 ms.
    if (nonvirt.shuttermode == 110 ||
	nonvirt.shuttermode == 111) {
     adjstate.integration = 1000.0/(nonvirt.framerate/10.0);
    }
   
    if (nonvirt.shuttermode == 102) {
     adjstate.integration = 1000/nonvirt.shutterspeed;
    }
   }

   framemode(cam,vid);

   super.formatToCameraAndWidgets(cam,vid);
  }


  /**
   * ii is the integration time in seconds. Below, it is turned into exsync/prin counts and PRINC
   * bits, and the video geometry is set for the model and mode.
   */
  void cameraToFormatAndWidgets(CameraState cam, Kpxvidstate vid) {
   TeliCS3910Settings nonvirt = (TeliCS3910Settings)cam;

   double ii = adjstate.integration/1E3;
   vid.vidformat.pixelwidth[1] = 1;
   vid.vidformat.pixelheight[1] = 1;
   
    // For 4353, 4355 and 4356, ii is replaced by a fixed value per mode, so only 4354 carries the
    // user's integration time forward.
    switch (submodel) {
    case 4353:
      if (nonvirt.framerate == 240) {
        vid.vidformat.pixelwidth[0] = 30;
        vid.vidformat.pixelheight[0] = 60;
        ii = 1.0/24.0;
        vid.vidformat.yviddim[1] = 512;
      } else {
        vid.vidformat.pixelwidth[0] = 30;
        vid.vidformat.pixelheight[0] = 30;
        ii = 1.0/12.0;
        vid.vidformat.yviddim[1] = 1024;
      }
      vid.vidformat.is.hoffset = 13;
      vid.vidformat.is.voffset = 2;
      adjstate.pixcistep = 8e-05;
      // Range in milliseconds from 1 to 2^23 counts. At 8e-05 s per count that is 0.08 ms up to
      // about 671088.64 ms.
      adjstate.minintegration = 1.0*adjstate.pixcistep*1E3;
      adjstate.maxintegration = Math.pow(2.0,16.0)*Math.pow(2.0,7.0)*adjstate.pixcistep*1E3;
      break;
    case 4354:
      if (nonvirt.framerate == 75) {
        adjstate.rnl = 650;		// Readout precharge timing
        vid.vidformat.pixelwidth[0] = 30;
        vid.vidformat.pixelheight[0] = 60;
        vid.vidformat.yviddim[1] = 618;
	vid.vidformat.is.hoffset = 94;
	vid.vidformat.is.voffset = 22;
      } else {
        adjstate.rnl = 325;
        vid.vidformat.pixelwidth[0] = 30;
        vid.vidformat.pixelheight[0] = 120;
        vid.vidformat.yviddim[1] = 309;
	vid.vidformat.is.hoffset = 94;
	vid.vidformat.is.voffset = 7;
      }
      vid.vidformat.pixelwidth[1] = 1;
      vid.vidformat.pixelheight[1] = 1;
      adjstate.pixcistep = 0.0001026694045174538;
      vid.xcdxxformat.PRINC |= 0x20;
      adjstate.minintegration = 1.0*adjstate.pixcistep*1E3;
      adjstate.maxintegration = Math.pow(2.0,16.0)*Math.pow(2.0,7.0)*adjstate.pixcistep*1E3;

      vid.vidformat.datfields[0] = 1;
      vid.vidformat.datfields[1] = 1;

      vid.vidformat.vidylaces[0] = 1;
      vid.vidformat.vidylaces[1] = 1;
      vid.vidformat.vidylaces[2] = 1;

      vid.vidformat.fieldmods[0] = 1;
      vid.vidformat.fieldmods[1] = 0;
      vid.vidformat.fieldmods[2] = 0;

      vid.vidformat.is.fieldsperframe = 1;
      vid.vidformat.fieldflip = 0;

      // 4354 in field mode 2 at 75 runs two interlaced fields per frame. It doubles rnl and
      // pixelwidth and limits maxintegration to 648 counts.
      if (nonvirt.fieldmode == 2 &&
	nonvirt.framerate == 75) {
        adjstate.rnl = 650 * 2;
        vid.vidformat.pixelwidth[0] = 30 * 2;

        vid.vidformat.datfields[0] = 1;
        vid.vidformat.datfields[1] = 2;

        vid.vidformat.vidylaces[0] = 1;
        vid.vidformat.vidylaces[1] = 2;	
        vid.vidformat.vidylaces[2] = 3;

        vid.vidformat.fieldmods[0] = 1;
        vid.vidformat.fieldmods[1] = 4;
        vid.vidformat.fieldmods[2] = 2;

	vid.vidformat.is.fieldsperframe = 2;
        vid.vidformat.fieldflip = 1;

        adjstate.maxintegration = 648.0*adjstate.pixcistep*1E3;
      }
      break;
    case 4355:
      adjstate.rnl = 0;
      if (nonvirt.framerate == 600) {
        if (nonvirt.partialscan != 0) {
	    vid.vidformat.is.voffset = 21;
	    ii = 1.0/60.0;
	    vid.vidformat.yviddim[1] = 91;
        } else {
	    vid.vidformat.is.voffset = 2;
	    ii = 1.0/120.0;
	    vid.vidformat.yviddim[1] = 260;
        }  
        vid.vidformat.pixelwidth[0] = 15;
        vid.vidformat.pixelheight[0] = 60;
      } else {
        if (nonvirt.partialscan != 0) {
	  vid.vidformat.is.voffset = 61;
	  ii = 1.0/15.29;
	  vid.vidformat.yviddim[1] = 487;
        } else {
	  vid.vidformat.is.voffset = 3;
	  ii = 1.0/30.58;
	  vid.vidformat.yviddim[1] = 1040;
        }
        vid.vidformat.pixelwidth[0] = 30;
        vid.vidformat.pixelheight[0] = 30;
      }
      vid.vidformat.is.hoffset = 119;
      adjstate.pixcistep = 6.250781347668459e-05;
      adjstate.minintegration = 1.0*adjstate.pixcistep*1E3;
      adjstate.maxintegration = Math.pow(2.0,16.0)*Math.pow(2.0,7.0)*adjstate.pixcistep*1E3;
      break;
    case 4356:
      adjstate.rnl = 0;
      if (nonvirt.framerate == 300) {
        vid.vidformat.pixelwidth[0] = 15;
        vid.vidformat.pixelheight[0] = 60;
        vid.vidformat.is.voffset = 0;
	ii = 1.0/30.0;
	vid.vidformat.yviddim[1] = 260;
      } else {
        vid.vidformat.pixelwidth[0] = 30;
        vid.vidformat.pixelheight[0] = 30;
	vid.vidformat.is.voffset = 0;
	ii = 1.0/7.62;
	vid.vidformat.yviddim[1] = 1040;
      }
      vid.vidformat.is.hoffset = 299;
      adjstate.pixcistep = 0.00012515644555694618;
      adjstate.minintegration = 1.0*adjstate.pixcistep*1E3;
      adjstate.maxintegration = Math.pow(2.0,16.0)*Math.pow(2.0,7.0)*adjstate.pixcistep*1E3;
      break;
    }
      
   adjstate.integration = ii*1E3;

   // Convert the exposure and the frame period into exsync/prin counts.
   if (nonvirt.shuttermode == 112 || nonvirt.shuttermode == 102) {
     double expo = Math.max(0.0,ii);
     double osyn = adjstate.framerate;	// The controlled field rate.
     if (nonvirt.shuttermode == 102) expo = 1.0/nonvirt.shutterspeed;
     double reset = Math.max(0.0,1.0/osyn-expo);
     double omaxpel = expo/adjstate.pixcistep;
     double ome = reset/adjstate.pixcistep;

     // Halves both counts until each fits 16 bits; puwr counts the halvings minus one, so -1 means
     // none were needed. For example, 125000 counts becomes 62500 with puwr 0, a factor of 2.
     int puwr = -1;
     while (puwr <= 7 && (omaxpel>65535.0 || ome >65535.0)) {
       omaxpel /= 2.0; ome /= 2.0; 
       puwr++;
     }

     // No prescaler: the reset must be at least rnl counts and the exposure at least 1.
     if (puwr<0) {
       vid.xcdxxformat.PRINC &= ~0x40;
       ome = Math.max(adjstate.rnl,ome);
       omaxpel = Math.max(1.0,omaxpel);
     } else {
       vid.xcdxxformat.PRINC |= 0x40;
       // The loop stops at puwr 8 after nine halvings, so one halving is undone, the counts are
       // capped at 65535, and puwr is held at 7.
       if (puwr > 7) { omaxpel = Math.min(omaxpel*2.0,65535.0); ome = Math.min(ome*2.0,65535.0); }
       puwr = Math.min(puwr,7);	// In case it's not the last time around the loop.
       vid.xcdxxformat.PRINC &= ~0x380; 
       vid.xcdxxformat.PRINC |= puwr <<7;
       // The minimums shrink with the prescaler: rnl and 6 base steps are divided by 2^(puwr+1)
       // and rounded up.
       ome = Math.max(Math.ceil(adjstate.rnl/Math.pow(2.0,puwr+1)),ome);
       omaxpel = Math.max(Math.ceil(6.0/Math.pow(2.0,puwr+1)),omaxpel);
     }
     ome = Math.max(ome,1.0);
     omaxpel = Math.max(omaxpel,1.0);
     vid.xcdxxformat.exsync = (short) omaxpel;
     vid.xcdxxformat.prin = (short) ome;
     // Times are recomputed from the rounded counts, so framerate reports what the counts actually
     // produce.
     if ((vid.xcdxxformat.PRINC&0x40)==0) {
       expo = (omaxpel)*adjstate.pixcistep;
       reset = (ome)*adjstate.pixcistep;
     } else {
       puwr = (vid.xcdxxformat.PRINC&0x380) >> 7;
       expo = (omaxpel)*adjstate.pixcistep*Math.pow(2.0,puwr+1);
       reset = (ome)*adjstate.pixcistep*Math.pow(2.0,puwr+1);
     }

     adjstate.framerate = 1.0/(expo+reset);

     vid.vidformat.is.framerate = 
	IntX.doubleToRatio(adjstate.framerate,1073741824,0);
     switch(adjstate.trigmode) {
     case 'c':
      vid.xcdxxformat.PRINC |= 0x2;
      break;
     case 's':
      vid.xcdxxformat.PRINC &= ~0x2;
      break;
     }

   } else {
    // Outside shutter modes 112 and 102 there is no board-controlled exposure, so the trigger is
    // forced to single shot with no input and bits 0x1 and 0x2 are cleared.
    vid.xcdxxformat.exsync = 0;
    adjstate.integration = 0;
    adjstate.triginput = 'n';
    adjstate.trigmode = 's';
    vid.xcdxxformat.PRINC &= ~0x1;
    vid.xcdxxformat.PRINC &= ~0x2;
   }

   // Despite the name this is a rate: the same ceiling setConstraints uses.
   double maxperiod = nonvirt.framerate/10.0;
   if (submodel == 4355 && nonvirt.partialscan != 0)
    maxperiod = 2.0 * nonvirt.framerate / 10.0;

   adjstate.framerate = Math.min(maxperiod,adjstate.framerate);

   // framecalc clears 0x10, so the falling-edge bit is set again after it.
   framecalc(cam,vid);
   if (adjstate.triginput == '-') vid.xcdxxformat.PRINC |= 0x10;

   framemode(cam,vid);

   super.cameraToFormatAndWidgets(cam,vid);
  }
  /**
   * Applies a widget change (obj is the widget) to adjstate, then re-encodes the counts and PRINC
   * trigger bits from it.
   */
  void widgetsToCameraAndFormat(CameraState cam, Kpxvidstate vid, Object obj) {
   TeliCS3910Settings nonvirt = (TeliCS3910Settings)cam;

   // Single shot with no trigger input is not allowed. If the input was just set to none, the mode
   // switches to continuous; otherwise the snap button becomes the input.
   if (adjstate.trigmode == 's' && adjstate.triginput == 'n') {
     if (obj == lst_triggerinput) adjstate.trigmode = 'c'; // Must stream now
     else adjstate.triginput = 'b';
   }
   if (adjstate.trigmode == 'c') vid.xcdxxformat.PRINC |= 0x2;

   // When the integration time changes, start from the fastest frame rate allowed.
   double oae = adjstate.framerate;
   // After an integration change, framecalc starts from the highest allowed frame rate; the reset
   // term never goes negative, so the period only lengthens as far as the exposure needs.
   if (obj == ni_integrationtime) {
    adjstate.framerate = ((MoiConstraintDbl)ni_framerate.getConstraints()).getMaxValue();
   }

   // Picking a trigger input forces single shot, and picking continuous forces the input to none.
   if (obj == lst_triggerinput && pxlib != null && adjstate.triginput != 'n') adjstate.trigmode = 's';
   if (obj == dox_mode && pxlib != null && adjstate.trigmode == 'c') adjstate.triginput = 'n';

   framecalc(cam,vid);

   // Encodes the input into the same PRINC bits that formatToCameraAndWidgets decodes: 0x1 for an
   // edge, with 0x10 for falling; button clears 0x1 and 0x2.
   switch (adjstate.triginput) {
   case 'n': 
      vid.xcdxxformat.PRINC &= ~0x1;
      break;
   case 'b':
      vid.xcdxxformat.PRINC &= ~0x1;
      vid.xcdxxformat.PRINC &= ~0x2;
      break;
   case '+':
      vid.xcdxxformat.PRINC |= 0x2;
      vid.xcdxxformat.PRINC |= 0x1;
      vid.xcdxxformat.PRINC &= ~0x10;
      break;
   case '-':
      vid.xcdxxformat.PRINC |= 0x2;
      vid.xcdxxformat.PRINC |= 0x1;
      vid.xcdxxformat.PRINC |= 0x10;
      break;
   }
   // Bits 0x4 and 0x8 are always set on this path.
   vid.xcdxxformat.PRINC |=  0xC;

   framemode(cam,vid);

   super.widgetsToCameraAndFormat(cam,vid,obj);
  }

  /**
   * Converts adjstate.framerate and integration into exsync/prin counts with optional prescaling,
   * then sets framerate from the rounded counts, as in cameraToFormatAndWidgets.
   */
  private void framecalc(CameraState cam, Kpxvidstate vid) {
   TeliCS3910Settings nonvirt = (TeliCS3910Settings)cam;

   // Clears 0x10 and 0x20. 0x20 is set again for 4354 and 4356, and callers restore 0x10 for
   // falling-edge triggers.
   vid.xcdxxformat.PRINC &= ~0x30;
   if (submodel == 4356 || submodel == 4354)
    vid.xcdxxformat.PRINC |= 0x20;

   double osyn = adjstate.framerate;
   double expo = Math.max(0.0,adjstate.integration/1E3);
   // In shutter mode 102 the exposure comes from the camera shutter speed rather than the
   // integration widget.
   if (nonvirt.shuttermode == 102) expo = 1.0/nonvirt.shutterspeed;
   double reset = Math.max(0.0,1.0/osyn-expo);
   double omaxpel = expo/adjstate.pixcistep;
   double ome = reset/adjstate.pixcistep;

   int puwr = -1;
   while (puwr <= 7 && (omaxpel>65535.0 || ome >65535.0)) {
     omaxpel /= 2.0; ome /= 2.0; puwr++;
   }

   if (puwr<0) {
     vid.xcdxxformat.PRINC &= ~0x40;
     ome = Math.max(adjstate.rnl,ome);
     omaxpel = Math.max(1.0,omaxpel);
   } else {
     vid.xcdxxformat.PRINC |= 0x40;
     if (puwr > 7) { omaxpel = Math.min(omaxpel*2.0,65535.0); ome = Math.min(ome*2.0,65535.0); }
     puwr = Math.min(puwr,7);
     vid.xcdxxformat.PRINC &= ~0x380; 
     vid.xcdxxformat.PRINC |= puwr <<7;
     ome = Math.max(Math.ceil(adjstate.rnl/Math.pow(2.0,puwr+1)),ome);
     omaxpel = Math.max(Math.ceil(6.0/Math.pow(2.0,puwr+1)),omaxpel);
   }
   ome = Math.max(ome,1.0);
   omaxpel = Math.max(omaxpel,1.0);
   vid.xcdxxformat.exsync = (short) omaxpel;
   vid.xcdxxformat.prin = (short) ome;
   if ((vid.xcdxxformat.PRINC&0x40)==0) {
     expo = (omaxpel)*adjstate.pixcistep;
     reset = (ome)*adjstate.pixcistep;
   } else {
     puwr = (vid.xcdxxformat.PRINC&0x380) >> 7;
     expo = (omaxpel)*adjstate.pixcistep*Math.pow(2.0,puwr+1);
     reset = (ome)*adjstate.pixcistep*Math.pow(2.0,puwr+1);
   }

   // Example: 1000 exposure counts and 11500 reset counts at 8e-05 s, with no prescaler, give
   // 1/(0.08+0.92) = 1 Hz.
   adjstate.framerate = 1.0/(expo+reset);

   vid.vidformat.is.framerate =
	IntX.doubleToRatio(adjstate.framerate,1073741824,0);

  }

  /**
   * Sets fieldperiodicity from PRINC bits 0x1 and 0x2 and the trigger mode when in shutter mode
   * 112 or 102.
   */
  private void framemode(CameraState cam, Kpxvidstate vid) {  
   TeliCS3910Settings nonvirt = (TeliCS3910Settings)cam;

   // Choose the field periodicity from the trigger mode.
   if ((vid.xcdxxformat.PRINC&1) == 1 && adjstate.trigmode == 'c' &&
     (nonvirt.shuttermode == 112 || nonvirt.shuttermode == 102)) {
      // An edge trigger gives 8 when continuous and 2 when single. With no edge, 0x2 set gives 1
      // and 0x2 clear gives 4.
      vid.vidformat.is.fieldperiodicity = 8;
   } else if ((vid.xcdxxformat.PRINC&1) == 1 && adjstate.trigmode == 's' &&
     (nonvirt.shuttermode == 112 || nonvirt.shuttermode == 102)) {
      vid.vidformat.is.fieldperiodicity = 2;
   } else if ((vid.xcdxxformat.PRINC&3) == 2 && 	
     (nonvirt.shuttermode == 112 || nonvirt.shuttermode == 102)) {
      vid.vidformat.is.fieldperiodicity = 1;
   } else if ((vid.xcdxxformat.PRINC&3) == 0 &&	
     (nonvirt.shuttermode == 112 || nonvirt.shuttermode == 102)) {
      vid.vidformat.is.fieldperiodicity = 4;
   }

   // Every other shutter mode uses 1.
   if (nonvirt.shuttermode != 112 &&
       nonvirt.shuttermode != 102) {
      vid.vidformat.is.fieldperiodicity = 1;
   }
  }

  /**
   * Maps the submodel code to the name shown in the switch panel and info dialog; any other code
   * gets an empty name.
   */
  String modelToName(int submodel) {
   switch (submodel) {
   case 4353:
     return "CS3910"; 
   case 4354:
     return "CS3920"; 
   case 4355:
     return "CS3910BH"; 
   case 4356:
     return "CS3930UV"; 
   }
   return "";
  }

  MuiDialog dlg_info;
  /**
   * Handles info-dialog closing and the standard buttons; other widget events update adjstate and
   * go to the superclass.
   */
  public void muiAction(Object target, Object event, Object extra) {

   // Synchronized with the dialog creation below, so a closing dialog and a new request do not
   // race on dlg_info.
   synchronized (this) {
   if (target instanceof MuiDialog) {
    if (target == dlg_info) {
     // Forgets the closed dialog so the next Camera info request builds a new one.
     dlg_info = null;
     return;
    }
   }
   }


   if (target.equals(btn_std)  && event instanceof Integer)
   {
     switch(((Integer)event).intValue()) {
     case 512:	// Adjust according to sketch
	mesgAdjustSketch();
	return;
     case 4194304:	// Camera info
      synchronized (this) {
       // Reuses an open dialog rather than building a second one; the description class depends on
       // the submodel.
       if (dlg_info != null) dlg_info.setVisible(true);
       else {
	switch(submodel) {
	case 4353:
        case 4354:
         dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(),this,camtitle,false,
	   new MuiScrollPanel(new TeliCS3910Description(modelToName(submodel))));
	 break;
        case 4355:
         dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(),this,camtitle,false,
	   new MuiScrollPanel(new TeliCS3910BHDescription(modelToName(submodel))));
	 break;
	case 4356:
         dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(),this,camtitle,false,
	   new MuiScrollPanel(new TeliCS3930UVDescription(modelToName(submodel))));
	 break;
	}
       }
      }
      return;
     }
   }

   // Reads only the changed widget into adjstate before the superclass handles the event.
   if (target instanceof MuiInput) getMuiInput(target);
   super.muiAction1(target,event);

  }

  
}
