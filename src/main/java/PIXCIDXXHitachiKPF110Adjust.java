/*
 * Builds a camera adjustment window that edits external-trigger exposure timing and converts it to
 * and from the frame grabber's packed trigger counters. Widget values are copied into a cloned
 * trigger-state object. From that object the conversion routines derive exposure and
 * remaining-period counts, stored in the high 16 bits of camcard.initialargs[1] and [0], together
 * with flag bits for trigger edge, continuous mode and count scaling. The reverse routine decodes
 * those words back into seconds and trigger codes. Camera and trigger state are cloned from a
 * per-unit keeper when the window is built and cloned back to it on dispose.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXHitachiKPF110Adjust
extends XCAPCaptureAdjust2
implements MuiInputee {

  /**
   * Shared store indexed by unit ID, holding one camera-settings object and one trigger-state
   * object per unit; the constructor reads clones from it and dispose writes clones back.
   */
  final PIXCIDXXHitachiKPF110Parms keeper = PIXCIDXXHitachiKPF110Parms.keeper;

  MuiNumInput ni_integrationtime;
  MuiNumInput ni_framerate;
  /**
   * Edits the same adjstate.framerate value as ni_framerate; flp_framerate shows only one of the
   * two at a time.
   */
  MuiNumInput ni_trigerate;
  MuiListInput lst_triginput;
  MuiDoxInput dox_trigmode;

  /**
   * Holds ni_framerate and ni_trigerate in one grid slot; setMuiDisable picks which one shows.
   */
  MuiFlip flp_framerate;

  MuiStdBtn btn_std;

  /**
   * Working copy of the trigger settings that every conversion routine reads and writes.
   */
  PIXCIDXXHitachiKPF110State adjstate = null;
  /**
   * Camera switch panel built on the cloned camera settings; it is also the superclass's camctrl
   * and the source of the camera state saved by dispose.
   */
  HitachiKPF110Switches pan_camctrl;

  String camtitle;

  /**
   * Outer card (capture, preset) and inner card (buffers, resolution, trigger); setMuiDisable
   * switches both to reveal the trigger tab.
   */
  MuiCard card;
  MuiCard card0;

  /**
   * Info dialog, built on demand and cleared when it reports back through muiAction; access is
   * guarded by synchronizing on this.
   */
  MuiDialog dlg_info;

  MuiBoxN box_trig;

  public PIXCIDXXHitachiKPF110Adjust(
                        MuiFrame			onframe,
                        Kpxlib                  kpxlib,
                        VideoImageObj           obj,
                        ImageVorkerVideo        vidvorker,
                        int                     optionflags,
                        int                     formatflags,
                        String                  camtitle ) {
    super( onframe, kpxlib, obj, vidvorker,
                                true,	// hasCameraState
                                optionflags );

    this.camtitle = camtitle;
    // Bit 0x1 of optionflags forces fresh camera settings and a fresh trigger state below; without
    // it the unit's kept settings are reused, and new ones are made only if none exist yet.
    if ((optionflags&1) != 0 || keeper.camstate[getUnitID()] == null)
      keeper.camstate[getUnitID()] = new HitachiKPF100Settings();
    if ((optionflags&1) == 0 && keeper.adjstate[getUnitID()] != null)
      adjstate = (PIXCIDXXHitachiKPF110State) keeper.adjstate[getUnitID()].clone();
    else adjstate = new PIXCIDXXHitachiKPF110State();
    // The superclass sees this same trigger-state object through captadjparms, so both work on its
    // fields.
    captadjparms = adjstate;

    // Works on a clone, so changes reach the keeper only when dispose stores them.
    camstate = (HitachiKPF100Settings) keeper.camstate[getUnitID()].clone();
    pan_camctrl = new HitachiKPF110Switches( this,
          (HitachiKPF100Settings) camstate );
    camctrl = pan_camctrl;

    MoiFrases frasees = new MoiFrases( getClass() );

    // The char codes 's' and 'c' given to addItem are the values held in adjstate.trigmode and
    // tested by the conversion routines.
    dox_trigmode = new MuiDoxInput
		( this,
		  new RefIntVar(adjstate.trigmode), -1, true,
                  131072 );
    dox_trigmode.addItem( frasees, "Single Shot", 's', true );
    dox_trigmode.addItem( frasees, "Continuous", 'c', true );
    dox_trigmode.fixVar();
    dox_trigmode.setTip( frasees,
	"In camera modes where initiation of each exposure is "
	+"controlled externally (to the camera), "
	+"whether the frame grabber is to continuously generate "
	+"periodic exposure pulses." );

    lst_triginput = new MuiListInput
		( this,
		  new RefIntVar(adjstate.triginput),
		  frasees, "Trigger Input",
		  MuiStyle.intWidth, true, 32 );
    // 'n', '+' and '-' are the codes the conversion routines map to the trigger-enable bit 0x1 and
    // the falling-edge bit 0x10.
    lst_triginput.addItem( frasees, "None", 'n' );
    lst_triginput.addItem( frasees, "Rising Edge", '+' );
    lst_triginput.addItem( frasees, "Falling Edge", '-' );
    lst_triginput.fixVar();
    lst_triginput.setTip( frasees,
	"In camera modes where initiation of each exposure is "
	+"controlled externally (to the camera), "
	+"how each single exposure is to be triggered: "
	+"By clicking Snap (no external trigger), "
	+"the rising edge of an external trigger, "
	+"or the falling edge of an external trigger." );

    // times are counted in units of 2.962962962962963e-05 seconds
    ni_integrationtime = new MuiNumInput
		( this,
		  frasees, "Controlled Integration", null,
		  new RefDblVar(adjstate.integration),
		  new MoiConstraintDblTime
                    ( 2.0*2.962962962962963e-05,
                      497.0 ),
		  new MoiStrDblTime( 'f', 3, MuiStyle.intWidth,
			15, 4, 4 ),
		  new MoiIncDecDbl( 10.0*2.962962962962963e-05 ),
		  MuiStyle.intWidth,
		  -1069481952 );
    ni_integrationtime.setTip( frasees,
	"In camera modes where the duration of each exposure is "
	+"controlled externally (to the camera) and by the "
	+"frame grabber, "
	+"the duration of the exposure pulses." );

    // The lower bound 0.002012072434607646 Hz is 1/497, the reciprocal of the longest allowed
    // integration of 497 s; the upper bound is 30 Hz.
    ni_framerate = new MuiNumInput( this,
		frasees, "Controlled Frame Rate", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq( 0.002012072434607646,
					   30.0 ),
		new MoiStrDblFreq( 'f', 3, MuiStyle.intWidth,
			786438, 262144, 262144 ),
		new MoiIncDecDbl( 1.0, 1.0, 5, 4 ),
		MuiStyle.intWidth,
		-1069481952 );
    ni_framerate.setTip( frasees,
	"In camera modes where the initiation of each exposure is "
	+"controlled externally (to the camera) and where "
	+"the frame grabber is generating periodic exposure pulses, "
	+"the period, or rate, of the exposure pulses." );

    // Bound to adjstate.framerate like ni_framerate and with the same constraints; it replaces
    // ni_framerate on screen when a trigger edge is selected.
    ni_trigerate = new MuiNumInput( this,
		frasees, "Min. Retrigger Period", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq( 0.002012072434607646,
					   30.0 ),
		new MoiStrDblFreq( 'f', 3, MuiStyle.intWidth,
			786528, 32, 262144 ),
		new MoiIncDecDbl( 1.0, 1.0, 5, 4 ),
		MuiStyle.intWidth,
		-1069481952 );
    ni_trigerate.setTip( frasees,
	"The minimum period after application of one trigger during "
	+"which any additional triggers to the frame grabber are ignored." );


    btn_std = new MuiStdBtn( this, 
		4194816, 64 );


    // Key 'f' shows the frame-rate input and 't' the retrigger input.
    flp_framerate = new MuiFlip();
    flp_framerate.addFlip( 'f', ni_framerate );
    flp_framerate.addFlip( 't', ni_trigerate );

    // Reading all widgets with a null source fills adjstate before the enable state is worked out
    // from camstate.
    getMuiInput(null);
    setMuiDisable(camstate);


    // Each control is added at column 0 with a relative row, so the four stack in one
    // right-aligned column.
    box_trig = new MuiBoxN
		( frasees, "Trigger", new GridBagLayout(),
		  3407872 );
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		ni_integrationtime );
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		flp_framerate );
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		lst_triginput );
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		dox_trigmode,
		MuiStyle.getScaledVerticalInsets(50) );

    MuiBoxN box_res = new MuiBoxN
		( frasees, "Resolution", new GridBagLayout(),
		  3407872 );
    AwtX.gridBagAdd( box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL,
		btn_aoiall, MuiStyle.getScaledVerticalInsets() );
    AwtX.gridBagAdd( box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL,
		btn_aoisub );

    // The 'Trig' card name is the one setMuiDisable selects when trigger controls become active.
    card0 = new MuiCard(393216);
    card0.addCard(frasees, "Buf", "Capt Buf", box_bufs);
    card0.addCard(frasees, "Res", "Capt Res", box_res);
    card0.addCard(frasees, "Trig", "Capt Trig", box_trig);

    card = new MuiCard( 1310720 );
    card.addCard( frasees, "Capt",
	new MuiBox1( frasees, "Capture",
	  new MuiBorderPanel( null, null, card0, null, box_live ) ) );
    card.addCard( frasees, "Preset", pan_saved );

    swingSetLayout( new BorderLayout() );

    // Titles the card panel with the configured model name of the image object's unit, or with the
    // board name when no image object is given.
    swingAdd( "West",
	new MuiBox1( (obj != null ?
		kpxlib.modelName(kpxlib.getConfModel(obj.getUnitID()),true) :
		kpxlib.getBoardName()),
		card ) );

    swingAdd( "Center",
	new MuiBox1( camtitle,
		new MuiBorderPanel
		( null, pan_camctrl, null, null,
                  new MuiBox1( btn_std, 3407872 ) ) ) );

    pack();
    setDefaultLocation();
    setVisible(true);

    // Bit 0x40 of optionflags skips installing the hooks here.
    if ((optionflags&0x40) == 0)
      super.setHooks();
  }

  protected void setHooks() {
    if ((_options & 0x40) != 0) {}
    super.setHooks();			// XCAPCaptureAdjust2
  }

  /**
   * Saves clones of the panel's camera state and of adjstate to the keeper before the panel is
   * released; if the panel's state is not the expected settings type, the kept camera state stays
   * as it was but adjstate is still saved.
   */
  public void dispose() {
    if (pan_camctrl != null) {
      try {
        keeper.camstate[getUnitID()] = (HitachiKPF100Settings)
						pan_camctrl.getCameraState();
      } catch (ClassCastException e) {}
      keeper.adjstate[getUnitID()] =
		(PIXCIDXXHitachiKPF110State) adjstate.clone(); 
    }
    if (pan_camctrl != null)
      pan_camctrl.dispose();
    super.dispose();				// XCAPCaptureAdjust2
  }

  public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

  protected void snapExsyncParameters(
                        RefString ret,
                        Object[] args ) {
    snapParameters(ret, args,  box_trig, ni_integrationtime );
  }

  /**
   * Copies widget values into adjstate before the superclass reads its own widgets. Both rate
   * inputs store into adjstate.framerate: a specific source updates from that input only, while a
   * null source reads both, and the retrigger input, read last, decides the value.
   */
  void getMuiInput(Object source) {
    adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
    adjstate.triginput = lst_triginput.getTheVar().get();
    adjstate.trigmode = dox_trigmode.getTheVar().get();
    if (source == null || source == ni_framerate)
      adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
    if (source == null || source == ni_trigerate)
      adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
    super.getMuiInput(source);
  }

  /**
   * Both rate inputs receive the same framerate value.
   */
  void setMuiInput() {
    ni_integrationtime.updateVar(adjstate.integration);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    lst_triginput.updateVar(adjstate.triginput);
    dox_trigmode.updateVar(adjstate.trigmode);
    super.setMuiInput();
  }

  /**
   * Records which controls were active, then enables the timing controls only when the camera
   * settings' fd flag is set. The retrigger input is enabled only for a '+' or '-' trigger input,
   * and the flip then shows it instead of the frame rate. If any control goes from inactive to
   * active, both cards switch to the trigger tab so it is in view; an unknown card name is
   * ignored.
   */
  void setMuiDisable( CameraState camstate,
                        Jxcformat capformat,
                        Jpxcamcard camcard,
                        Jpxvidmode nativemode ) {
    HitachiKPF100Settings pixcstate =
			(HitachiKPF100Settings) camstate;
    boolean g_integ = ni_integrationtime.getActive();
    boolean g_frame = ni_framerate.getActive();
    boolean g_tinp = lst_triginput.getActive();
    boolean g_tmod = dox_trigmode.getActive();
    boolean g_tretrig = ni_trigerate.getActive();

    ni_integrationtime.setActive(pixcstate.fd,0);
    ni_framerate.setActive(pixcstate.fd,0);
    lst_triginput.setActive(pixcstate.fd,0);
    dox_trigmode.setActive(pixcstate.fd,0);
    ni_trigerate.setActive((adjstate.triginput == '+' ||
		 adjstate.triginput == '-'),0);
    flp_framerate.setFlip( (adjstate.triginput == '+' ||
		 adjstate.triginput == '-' ? 't' : 'f') );

    if (   (!g_integ && ni_integrationtime.getActive())
        || (!g_frame && ni_framerate.getActive())
        || (!g_tinp && lst_triginput.getActive())
        || (!g_tmod && dox_trigmode.getActive())
        || (!g_tretrig && ni_trigerate.getActive())
        ) { try { if (card != null && card0 != null)
          { card.setCard("Capt"); card0.setCard("Trig"); } }
              catch (IllegalArgumentException e) {}
    }
    super.setMuiDisable(camstate,capformat,camcard,nativemode);
  }

  void setMuiConstraints( CameraState camstate,
                        Jxcformat capformat,
                        Jpxcamcard camcard,
                        Jpxvidmode nativemode ) {
    HitachiKPF100Settings pixcstate =
			(HitachiKPF100Settings) camstate;
    super.setMuiConstraints(camstate,capformat,camcard,nativemode);
  }

  /**
   * Decodes the frame grabber's trigger words into seconds and trigger codes in adjstate, and sets
   * the camera's mode and fd flag. The exposure count is the high 16 bits of initialargs[1], and
   * the remainder of the period is the high 16 bits of initialargs[0].
   */
  void formatToCameraAndWidgets( CameraState camstate,
                        Jxcformat capformat,
                        Jpxcamcard camcard,
                        Jpxvidmode nativemode,
                        Jpxvidparm nativeparms ) {
    HitachiKPF100Settings pixcstate =
			(HitachiKPF100Settings) camstate;
    // triga is true for mode 1 or 2 and trigb for mode 2 only, both only while fd is set; the
    // other two routines start the same way.
    pixcstate.triga = ((( pixcstate.mode == 1 || pixcstate.mode == 2 ) && pixcstate.fd));
    pixcstate.trigb =  ((( pixcstate.mode == 2 ) && pixcstate.fd));
    int trigctr = (camcard.initialargs[1]>>16)&0xffff;
    int trigctr2 = (camcard.initialargs[0]>>16)&0xffff;
    double exposure, framect;
    // Bit 0x40 marks scaled counts, and bits 0x380 hold the shift, so each count is worth
    // 2^(shift+1) ticks. The exposure gets back the 3 ticks that the write side takes off.
    if ((camcard.initialargs[0]&0x40) == 0) {
      // Example, unscaled: exposure count 100 and period count 1125 give an exposure of 103 ticks,
      // about 0.00305 s, and a full period of 1228 ticks, about 0.0364 s, so framerate is about
      // 27.48 Hz.
      exposure = trigctr * 2.962962962962963e-05 + 3.0*2.962962962962963e-05;
      framect = exposure + trigctr2 * 2.962962962962963e-05;
    } else {
      int shiftbits = (camcard.initialargs[0]&0x380)>>7;
      exposure = trigctr * 2.962962962962963e-05 * Math.pow(2.0, shiftbits+1)
			+ 3.0*2.962962962962963e-05;
      framect = exposure + trigctr2 * 2.962962962962963e-05 * Math.pow(2.0, shiftbits+1);
    }
    adjstate.framerate = 1.0 / framect;
    // In mode 3 with fd set, exposure comes from a fixed table indexed by sdabits; its eight cases
    // cover every value sdabits returns, so the decoded count is replaced.
    if (pixcstate.mode == 3 && pixcstate.fd) {
      switch (sdabits(pixcstate)) {
	case 0: exposure = 1.0 / 30.0; break;
	case 1: exposure = 1.0 / 120.0; break;
	case 2: exposure = .004; break;
	case 3: exposure = .002; break;
	case 4: exposure = .001; break;
	case 5: exposure = .0005; break;
	case 6: exposure = .0002; break;
	case 7: exposure = .0001; break;
      }
    }
    adjstate.integration = exposure;
    // With bit 0x1 clear the input is none whatever 0x10 holds; 0x1 alone means rising edge and
    // 0x1 with 0x10 means falling edge.
    switch (camcard.initialargs[0] & 0x11) {
      case 0: case 16: adjstate.triginput = 'n'; break;
      case 1: adjstate.triginput = '+'; break;
      case 17: adjstate.triginput = '-'; break;
    }
    adjstate.trigmode = (camcard.initialargs[0]&0x2) == 0 ? 's' : 'c';
    // first time through, clear Sda0..Sda3 and set the mode
    //    according to the card's trigger counter
    if (!adjstate.setonce) {
      adjstate.setonce = true;
      pixcstate.sda0 = pixcstate.sda1
	= pixcstate.sda2 = pixcstate.sda3 = false;
      // A nonzero exposure count selects mode 2 with fd set on the first pass. Later passes keep
      // the current mode and only set fd when the count is nonzero, and reset to mode 1 with fd
      // clear when it is zero.
      if (((camcard.initialargs[1]&0xffff0000) != 0)) {
        pixcstate.mode = 2;
        pixcstate.fd = true;
      } else { pixcstate.mode = 1; pixcstate.fd = false; }
    } else if (((camcard.initialargs[1]&0xffff0000) != 0))
      pixcstate.fd = true;
    else { pixcstate.mode = 1; pixcstate.fd = false; }
    // periodic becomes 2 for an enabled trigger input, 1 for continuous mode, 4 otherwise, and 1
    // whenever fd is clear; the same rule ends the other two conversion routines.
    if (((camcard.initialargs[0]&1) != 0) && pixcstate.fd) {
      capformat.pxform.periodic = 2;
    } else if (((camcard.initialargs[0]&2) != 0) && pixcstate.fd) {
      capformat.pxform.periodic = 1;
    } else
      capformat.pxform.periodic = 4;
    if (!pixcstate.fd) capformat.pxform.periodic = 1;
  }

  /**
   * Encodes adjstate into the trigger words when fd is set. Otherwise it clears the exposure count
   * and the enable and continuous bits, and resets adjstate to no trigger, single shot and zero
   * integration.
   */
  void cameraToFormatAndWidgets( CameraState camstate,
                        Jxcformat capformat,
                        Jpxcamcard camcard,
                        Jpxvidmode nativemode,
                        Jpxvidparm nativeparms ) {
    HitachiKPF100Settings pixcstate =
			(HitachiKPF100Settings) camstate;
    pixcstate.triga = ((( pixcstate.mode == 1 || pixcstate.mode == 2 ) && pixcstate.fd));
    pixcstate.trigb =  ((( pixcstate.mode == 2 ) && pixcstate.fd));
    double exposure, framect;
    if (pixcstate.fd) {
      capformat.voffset = 4;
      // The encoded exposure is 3 ticks shorter than the requested integration, the amount the
      // decoder adds back, and it cannot go below zero.
      double integr = Math.max(0.0,adjstate.integration-3.0*2.962962962962963e-05);
      framect = adjstate.framerate;
      exposure = integr;
      if (pixcstate.mode == 3 && pixcstate.fd) {
        switch (sdabits(pixcstate)) {
	  case 0: exposure = 1.0 / 30.0; break;
	  case 1: exposure = 1.0 / 120.0; break;
	  case 2: exposure = .004; break;
	  case 3: exposure = .002; break;
	  case 4: exposure = .001; break;
	  case 5: exposure = .0005; break;
	  case 6: exposure = .0002; break;
	  case 7: exposure = .0001; break;
        }
      }
      // framect turns from a rate into the part of the period left after exposure, in seconds,
      // clamped at zero: a rate of 10 Hz with 0.01 s exposure leaves 0.09 s.
      framect = Math.max(0.0,1.0/framect-exposure);
      double trigctr = exposure / 2.962962962962963e-05;
      double trigctr2 = framect / 2.962962962962963e-05;
      // shiftbits starts at -1 so that no halving means unscaled counts. Example: 0.1 Hz with 0.01
      // s exposure leaves 9.99 s, which is 337162.5 ticks; three halvings give 42145.3 and
      // shiftbits 2, which decodes as a factor of 2^(2+1) = 8.
      int shiftbits = -1;
      // halve both counts until they fit the 16 bit counters
      while (shiftbits <= 7 && (!(trigctr <= 65535.0) || !(trigctr2 <= 65535.0))) {
	trigctr /= 2.0;
	trigctr2 /= 2.0;
	++shiftbits;
      }
      // Unscaled counts are held to at least 1125 period ticks, which is 1/30 s and matches the 30
      // Hz top rate, and to at least 2 exposure ticks. Scaled counts get the period minimum and a
      // 6-tick exposure minimum, each divided by the scale factor and rounded up.
      int periodunits = 1125;	// minimum frame period count
      if (shiftbits < 0) {
	camcard.initialargs[0] &= ~0x40;
	trigctr2 = Math.max(periodunits,trigctr2);
	trigctr = Math.max(2.0,trigctr);
      } else {
	camcard.initialargs[0] |= 0x40;
        // The shift field is three bits wide, so the shift is capped at 7.
        shiftbits = Math.min(shiftbits,7);
	camcard.initialargs[0] =
          (camcard.initialargs[0]&~0x380) | (shiftbits << 7);
	trigctr2 = Math.max
      		( Math.ceil(periodunits/Math.pow(2.0, shiftbits+1)), trigctr2);
	trigctr = Math.max
	        ( Math.ceil(6.0/Math.pow(2.0, shiftbits+1)), trigctr );
      }
      // Counts are truncated to integers of at least 1 and placed in the high 16 bits, while the
      // low 16 bits of each word are kept.
      camcard.initialargs[0] =
	(camcard.initialargs[0]&0xffff)
               | ((Math.max(1,(int) trigctr2))<<16);
      camcard.initialargs[1] =
	(camcard.initialargs[1]&0xffff) | ((Math.max(1,(int) trigctr))<<16);
      // Recomputes exposure and period from the adjusted counts, so the reported rate reflects the
      // minimums applied above.
      if ((camcard.initialargs[0]&0x40) == 0) {
        exposure = trigctr*2.962962962962963e-05 + 3.0*2.962962962962963e-05;
	framect = trigctr2 * 2.962962962962963e-05;
      } else {
	int shiftbits2 = (camcard.initialargs[0] & 0x380)>>7;
        exposure = (trigctr * 2.962962962962963e-05 * Math.pow(2.0,shiftbits2+1))
        		+ 3.0*2.962962962962963e-05;
	framect = trigctr2 * 2.962962962962963e-05 * Math.pow(2.0,shiftbits2+1);
      }
      framect = 1.0/(exposure+framect);
      // The rate is stored as fields per 100 seconds: 27.48 Hz gives vbfields 2748, and the
      // timeout is 2 * ceil(1000 / 2748) = 2.
      capformat.pxform.vbfields = (int) (100.0 * framect);
      capformat.pxform.vbsecs = 100;
      capformat.timeout = 2 * (int) Math.ceil( 1000.0/Math.max(1, capformat.pxform.vbfields) );
      // Only the trigger-mode bit is written on this path; the edge bits 0x1 and 0x10 are left as
      // the card holds them.
      switch (adjstate.trigmode) {
        case 'c':
          camcard.initialargs[0] |= 0x2;
          break;
        case 's':
          camcard.initialargs[0] &= ~0x2;
          break;
      }
    } else {
      capformat.voffset = 56;
      camcard.initialargs[1] &= 0xffff;
      adjstate.integration = 0.0;
      camcard.initialargs[0] &= ~0x1;
      camcard.initialargs[0] &= ~0x2;
      adjstate.triginput = 'n';
      adjstate.trigmode = 's';
    }
    if (((camcard.initialargs[0]&1) != 0) && pixcstate.fd) {
      capformat.pxform.periodic = 2;
    } else if (((camcard.initialargs[0]&2) != 0) && pixcstate.fd) {
      capformat.pxform.periodic = 1;
    } else
      capformat.pxform.periodic = 4;
    if (!pixcstate.fd) capformat.pxform.periodic = 1;
  }

  /**
   * Encodes adjstate the same way as cameraToFormatAndWidgets but without checking fd, and it also
   * writes the trigger-edge bits. When scaled, exposure counts here are held only to at least 1.
   */
  void widgetsToCameraAndFormat( CameraState camstate,
                        Jxcformat capformat,
                        Jpxcamcard camcard,
                        Jpxvidmode nativemode,
                        Jpxvidparm nativeparms,
                        Object source ) {
    HitachiKPF100Settings pixcstate =
			(HitachiKPF100Settings) camstate;
    pixcstate.triga = ((( pixcstate.mode == 1 || pixcstate.mode == 2 ) && pixcstate.fd));
    pixcstate.trigb =  ((( pixcstate.mode == 2 ) && pixcstate.fd));
    double exposure = Math.max(0.0,adjstate.integration-3.0*2.962962962962963e-05);
    double framect = adjstate.framerate;
    if (pixcstate.mode == 3 && pixcstate.fd) {
      switch (sdabits(pixcstate)) {
	case 0: exposure = 1.0 / 30.0; break;
	case 1: exposure = 1.0 / 120.0; break;
	case 2: exposure = .004; break;
	case 3: exposure = .002; break;
	case 4: exposure = .001; break;
	case 5: exposure = .0005; break;
	case 6: exposure = .0002; break;
	case 7: exposure = .0001; break;
      }
    }
    // When the integration input changed, the rate is reset to the frame-rate input's maximum, so
    // the remaining period is recomputed as the shortest one for the new exposure.
    if (source == ni_integrationtime) {
      framect = adjstate.framerate = (((MoiConstraintDbl)
		ni_framerate.getConstraints()).getMaxValue());
    }
    framect = Math.max(0.0,1.0/framect-exposure);
    double trigctr = exposure / 2.962962962962963e-05;
    double trigctr2 = framect / 2.962962962962963e-05;
    int shiftbits = -1;
    // halve both counts until they fit the 16 bit counters
    while (shiftbits <= 7 && (!(trigctr <= 65535.0) || !(trigctr2 <= 65535.0))) {
      trigctr /= 2.0;
      trigctr2 /= 2.0;
      ++shiftbits;
    }
    int periodunits = 1125;	// minimum frame period count
    if (shiftbits < 0) {
      camcard.initialargs[0] &= ~0x40;
      trigctr2 = Math.max(periodunits,trigctr2);
      trigctr = Math.max(2.0,trigctr);
    } else {
      camcard.initialargs[0] |= 0x40;
      shiftbits = Math.min(shiftbits,7);
      camcard.initialargs[0] =
        (camcard.initialargs[0]&~0x380) | (shiftbits << 7);
      trigctr2 = Math.max
                ( Math.ceil(periodunits/Math.pow(2.0, shiftbits+1)), trigctr2);
      trigctr = Math.max(1.0,trigctr);
    }
    camcard.initialargs[0] =
        (camcard.initialargs[0]&0xffff) | ((Math.max(1,(int) trigctr2))<<16);
    camcard.initialargs[1] =
        (camcard.initialargs[1]&0xffff) | ((Math.max(1,(int) trigctr))<<16);
    if ((camcard.initialargs[0]&0x40) == 0) {
      exposure = trigctr*2.962962962962963e-05 + 3.0*2.962962962962963e-05;
      framect = trigctr2 * 2.962962962962963e-05;
    } else {
      int shiftbits2 = (camcard.initialargs[0] & 0x380)>>7;
      exposure = (trigctr * 2.962962962962963e-05 * Math.pow(2.0, shiftbits2+1))
                        + 3.0*2.962962962962963e-05;
      framect = trigctr2 * 2.962962962962963e-05 * Math.pow(2.0, shiftbits2+1);
    }
    framect = 1.0/(exposure+framect);
    capformat.pxform.vbfields = (int) (100.0 * framect);
    capformat.pxform.vbsecs = 100;
    capformat.timeout = 2 * (int) Math.ceil( 1000.0/Math.max(1, capformat.pxform.vbfields) );

    // '+' sets the enable bit and clears 0x10, '-' sets both, and 'n' clears only the enable bit,
    // leaving 0x10 as it was; the decoder ignores 0x10 while enable is clear.
    switch (adjstate.triginput) {
      case '+':
        camcard.initialargs[0] |= 0x1;
        camcard.initialargs[0] &= ~0x10;
        break;
      case '-':
        camcard.initialargs[0] |= 0x1;
        camcard.initialargs[0] |= 0x10;
        break;
      case 'n':
        camcard.initialargs[0] &= ~0x1;
        break;
    }
    // Any edge trigger forces continuous mode before the mode bit is written.
    if (adjstate.triginput != 'n') {
      adjstate.trigmode = 'c';
    }
    switch (adjstate.trigmode) {
      case 'c':
        camcard.initialargs[0] |= 0x2;
        break;
      case 's':
        camcard.initialargs[0] &= ~0x2;
        break;
    }
    camcard.initialargs[0] |= 0xc;

    if (((camcard.initialargs[0]&1) != 0) && pixcstate.fd) {
      capformat.pxform.periodic = 2;
    } else if (((camcard.initialargs[0]&2) != 0) && pixcstate.fd) {
      capformat.pxform.periodic = 1;
    } else
      capformat.pxform.periodic = 4;
    if (!pixcstate.fd) capformat.pxform.periodic = 1;
  }

  /**
   * Packs sda0, sda1 and sda2 as the values 4, 2 and 1 into a number from 0 to 7 that indexes the
   * fixed exposure tables; sda3 plays no part.
   */
  private int sdabits(HitachiKPF100Settings pixcstate) {
    return ((pixcstate.sda0 ? 4 : 0)
	  | (pixcstate.sda1 ? 2 : 0)
	  | (pixcstate.sda2 ? 1 : 0) );
  }

  /**
   * Handles the info dialog closing and two standard-button events; any other input change is read
   * into adjstate before the superclass action runs.
   */
  public void muiAction( Object source, Object event, Object obj ) {

    synchronized(this) {
      // A report from the info dialog drops the reference, so the next request builds a new
      // dialog.
      if (source instanceof MuiDialog && source == dlg_info) {
	dlg_info = null;
	return;
      }
    }
    // standard buttons...
    if (source.equals(btn_std) && event instanceof Integer) {
      switch (((Integer)event).intValue()) {

        case 512:
          mesgAdjustSketch();
          return;
        case 4194304:
          synchronized(this) {
	    // Shows an existing dialog again; otherwise builds one titled with camtitle, adding flag
	    // 512 when XXAP.guiExplicitCloseButton() returns true.
	    if (dlg_info != null)
 	      dlg_info.setVisible(true);
	    else dlg_info = MuiDialog.makeMuiDialog(
		getMuiWindow(), this,
		camtitle, false,
		0x64
				| (XXAP.guiExplicitCloseButton()
							?512 :0),
            new MuiScrollPanel(new HitachiKPF110Description() ) );
	}
	return;
      }
    }
    // Reading the changed widget first lets the superclass act on current adjstate values.
    if (source instanceof MuiInput)
      getMuiInput(source);

    super.muiAction1(source,event);
  }
}
