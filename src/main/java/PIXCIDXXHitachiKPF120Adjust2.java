/*
 * Builds a camera adjustment panel that keeps a Hitachi camera's serial-controlled state in step
 * with the imaging board's exposure-pulse and trigger format. The constructor restores or creates
 * per-unit state in the shared keeper and picks a camera control by submodel. It then binds
 * widgets to adjstate and camstate and lays them out. dispose writes the states back to the
 * keeper. Three conversions move values between board format, camera state and widgets; each ends
 * by calling framemode, the superclass, then uploadCameraToFormat, which copies the camera's
 * command bytes into the format's control data.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Implements MuiInputee so that widget changes arrive through muiAction.
 */
class PIXCIDXXHitachiKPF120Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee
{
  // Set up adjustment state to interface
  PIXCIDXXHitachiKPF120State adjstate = null;
  //RS232 control wrapper
  CameraControlRS232 pan_camctrl;
  //Adjustment state interface widgets
  MuiListInput lst_videoTrigger, lst_triggerinput;
  /**
   * ni_framerate and ni_trigerate both read and write adjstate.framerate; flp_framerate shows only
   * one of them at a time.
   */
  MuiNumInput ni_integrationtime, ni_framerate, ni_trigerate;
  MuiDoxInput dox_mode;
  MuiStdBtn btn_std;
  MuiFlip flp_framerate;
  /**
   * submodel selects the control class, the timing constants and several offsets. model is read
   * only by the fpgaCL2E1Series check.
   */
  int submodel, model;
  /**
   * card and card0 are still null while the constructor first calls setMuiDisable, so that method
   * checks them before switching cards.
   */
  MuiCard card, card0;
  /**
   * Holds the info dialog while it exists; it is set back to null when the dialog reports to
   * muiAction, and the next button press creates a new one.
   */
  MuiDialog dlg_info;
  String camtitle;
  
  /**
   * Order matters: keeper slots are filled before the control is built, and the control exists
   * before widgets that read camstate. initModelAndWidgets throws IllegalArgumentException for any
   * submodel other than 0x207, 0x209 or 0x20E.
   */
  public PIXCIDXXHitachiKPF120Adjust2(MuiFrame ipframe, Kpxlib pxlib, VideoImageObj vidobj, ImageVorkerVideo imgw, int options,
    int model, int submodel, String camtitle)
  {
    super(ipframe, pxlib, vidobj, imgw, true, options);
    this.submodel = submodel;
    this.model = model;
    this.camtitle = camtitle;
    // Bit 0 of options discards the saved camera state and starts from defaults. Without that bit, a
    // state saved by an earlier panel for this unit is reused.
    if ((options & 1) != 0 || PIXCIDXXHitachiKPF120Parms.keeper.camstate[getUnitID()] == null)
    {
      // A fresh camera state replaces the keeper's entry, so the clone taken below starts from
      // defaults.
      PIXCIDXXHitachiKPF120Parms.keeper.camstate[getUnitID()] = new HitachiKPF120State();
    }
    // captadjparms and adjstate name the same object, so the superclass and this class work on one
    // adjustment state.
    if ((options & 1) == 0 && PIXCIDXXHitachiKPF120Parms.keeper.adjstate[getUnitID()] != null)
      captadjparms = adjstate = (PIXCIDXXHitachiKPF120State) PIXCIDXXHitachiKPF120Parms.keeper.adjstate[getUnitID()].clone();
    else captadjparms = adjstate = new PIXCIDXXHitachiKPF120State();
    // Bit 2 of options resets all three serial parameter slots. A slot that is still empty is filled
    // in any case, so later code can read every slot.
    if ((options & 4) != 0 || PIXCIDXXHitachiKPF120Parms.keeper.rs232parm[getUnitID()] == null)
    {
      PIXCIDXXHitachiKPF120Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
    }
    //Get saved RS-232 parameters
    if ((options & 4) != 0 || PIXCIDXXHitachiKPF120Parms.keeper.camlinkparm[getUnitID()] == null)
    {
      // The argument is true only when a video object was supplied.
      PIXCIDXXHitachiKPF120Parms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkCOMSerialControlParms(vidobj != null);
    }
    if ((options & 4) != 0 || PIXCIDXXHitachiKPF120Parms.keeper.clserparm[getUnitID()] == null)
    {
      PIXCIDXXHitachiKPF120Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("EPX", 8);
    }
    // The rest of the class casts camstate to HitachiKPF120State.
    camstate = (HitachiKPF120State) PIXCIDXXHitachiKPF120Parms.keeper.camstate[getUnitID()].clone();
    // 0x207 uses HitachiKPF120Control with the RS-232 parameters and no serial object. 0x20E uses
    // HitachiKPF200Control. Any other submodel uses HitachiKPF120Control. For the last two, a null
    // vidobj picks CamLinkCOMSerialControl with clserparm, otherwise KxclibCamLinkCOMSerialControl
    // with camlinkparm. Bit 0x40 of options adds NOSHOWANDTELL.
    if (submodel == 0x207)
      camctrl = pan_camctrl = new HitachiKPF120Control(this,
        (HitachiKPF120State) camstate,
        PIXCIDXXHitachiKPF120Parms.keeper.rs232parm[getUnitID()], camtitle,
        "", null, 16384 | ((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0));
    else if (submodel == 0x20E)
      camctrl = pan_camctrl = new HitachiKPF200Control(this,
        (HitachiKPF120State) camstate,
        vidobj == null? PIXCIDXXHitachiKPF120Parms.keeper.clserparm[getUnitID()]: PIXCIDXXHitachiKPF120Parms.keeper.camlinkparm[getUnitID()], camtitle,
        "", vidobj == null? new CamLinkCOMSerialControl("EPX", 8): new KxclibCamLinkCOMSerialControl(pxlib, getUnitID()), 16384 | ((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0));
    else camctrl = pan_camctrl = new HitachiKPF120Control(this,
      (HitachiKPF120State) camstate,
      vidobj == null? PIXCIDXXHitachiKPF120Parms.keeper.clserparm[getUnitID()]: PIXCIDXXHitachiKPF120Parms.keeper.camlinkparm[getUnitID()], camtitle,
      "", vidobj == null? new CamLinkCOMSerialControl("EPX", 8): new KxclibCamLinkCOMSerialControl(pxlib, getUnitID()), 16384 | ((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0));
    MoiFrases fobj = new MoiFrases(this.getClass());
    // Bound to the camera state's videoTrigger; muiAction forwards each change to the control
    // panel's own trigger list.
    lst_videoTrigger = new MuiListInput(this, new RefIntVar(((HitachiKPF120State) camstate).videoTrigger), fobj, "Camera Trigger Mode", MuiStyle1.intWidth, true,
      32);
    lst_videoTrigger.addItem(fobj, "None", 0);
    lst_videoTrigger.addItem(fobj, "1 Trigger", 1);
    lst_videoTrigger.addItem(fobj, "2 Trigger", 2);
    lst_videoTrigger.fixVar();
    lst_videoTrigger.setTip(fobj, "Camera's operating mode; a duplicate of the Trigger Mode control for convenience. " +
      "See the Hitachi camera's manual for more information.");
    // The 's' and 'c' codes are the trigmode values tested by setMuiDisable, framemode and the
    // conversion methods.
    dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
    dox_mode.add(fobj, "Single Shot", 's', true);
    dox_mode.add(fobj, "Continuous", 'c', true);
    dox_mode.fixVar();
    dox_mode.setTip(fobj, "In camera modes where initiation of each exposure is controlled externally (to the " +
      "camera), whether the imaging board is to continuously generate periodic exposure pulses.");
    lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput), fobj, "Trigger Input", MuiStyle1.intWidth, true,
      32);
    // 'n', '+', '-' and 'b' are the triginput codes that widgetsToCameraAndFormat turns into PRINC
    // bits.
    lst_triggerinput.addItem(fobj, "None", 'n');
    lst_triggerinput.addItem(fobj, "Rising Edge", '+');
    lst_triggerinput.addItem(fobj, "Falling Edge", '-');
    lst_triggerinput.addItem(fobj, "Snap Button", "Button", 'b');
    lst_triggerinput.fixVar();
    lst_triggerinput.setTip(fobj, "In camera modes where initiation of each exposure is controlled externally (to " +
      "the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of " +
      "an external trigger, the falling edge of an external trigger, or by clicking Snap.");
    // The lower bound is two line periods (2 * hperiod), and the upper bound is 497.
    ni_integrationtime = new MuiNumInput(this, fobj, "Controlled Integration", null, new RefDblVar(adjstate.integration),
      new MoiConstraintDblTime(2.0 * adjstate.hperiod, 497.0), new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 4, 4),
      new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
    ni_integrationtime.setTip(fobj, "In camera modes where the duration of each exposure is controlled externally (to " +
      "the camera) and by the imaging board, the duration of the exposure pulses.");
    // The lower limit 1/497 matches the integration widget's upper bound; setMuiConstraints later
    // replaces both limits.
    ni_framerate = new MuiNumInput(this, fobj, "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
      new MoiConstraintDblFreq(1.0 / 497.0, adjstate.maxframerate), new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786438,
      262144, 262144), new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
    ni_framerate.setTip(fobj, "In camera modes where the initiation of each exposure is controlled externally (to the " +
      "camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
    // Shares adjstate.framerate with ni_framerate and steps in increments of 0.1.
    ni_trigerate = new MuiNumInput(this, fobj, "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
      new MoiConstraintDblFreq(1.0 / 497.0, adjstate.maxframerate), new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786528,
      64, 262144), new MoiIncDecDbl(0.1), MuiStyle1.intWidth, -1069481952);
    ni_trigerate.setTip(fobj, "The minimum period after application of one trigger during which any additional " +
    	"triggers are ignored.");
    // Its action code 4194304 is the one muiAction handles to show the camera description.
    btn_std = new MuiStdBtn(this, 4194304, 64);
    // Key 'f' shows the frame rate input and 't' the retrigger input; setMuiDisable picks one from
    // the trigger input.
    flp_framerate = new MuiFlip();
    flp_framerate.addFlip('f', ni_framerate);
    flp_framerate.addFlip('t', ni_trigerate);
    // Sets hperiod and pixcistep, which ratecalc, formatToCameraAndWidgets and
    // cameraToFormatAndWidgets all depend on.
    initModelAndWidgets();
    // A null source copies every widget into adjstate. The retrigger widget is read last, so its
    // value ends up in framerate.
    getMuiInput(null);    
    setMuiDisable(camstate);
    //Construct main activity panel and local widgets
    MuiBoxN sub1 = new MuiBoxN(fobj, "Trigger", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(sub1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_videoTrigger);
    AwtX.gridBagAdd(sub1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      ni_integrationtime);
    AwtX.gridBagAdd(sub1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      flp_framerate);
    AwtX.gridBagAdd(sub1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      lst_triggerinput);
    AwtX.gridBagAdd(sub1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
      dox_mode, MuiStyle.getScaledVerticalInsets(50));
    MuiBoxN sub2 = new MuiBoxN(fobj, "Resolution", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(sub2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(sub2, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      btn_aoisub);
    // card0 switches between the buffer and trigger boxes, and card between capture and presets.
    // setMuiDisable selects cards by the names "Capt" and "Trig".
    card0 = new MuiCard(393216);
    card0.addCard(fobj, "Buf", "Capt Buf", box_bufs);
    card0.addCard(fobj, "Trig", "Capt Trig", sub1);
    card = new MuiCard(1310720);
    card.addCard(fobj, "Capt", new MuiBox1(fobj, "Capture", new MuiBorderPanel(null, null,
      card0, null, box_live)));
    card.addCard(fobj, "Preset", pan_saved);
    swingSetLayout(new BorderLayout());
    // The centre holds the camera control panel, with its activity canvas and the standard button
    // below it.
    swingAdd(BorderLayout.CENTER, new MuiBox1(camtitle, new MuiBorderPanel(null, null, pan_camctrl,
    	null, new MuiBorderPanel(null, null, new MuiBox1(pan_camctrl.getActivityCanvas()), new MuiBox1(btn_std), null))));
    // The west box is titled with the board name when there is no video object; otherwise it uses
    // the configured model's name.
    swingAdd(BorderLayout.WEST, new MuiBox1((vidobj == null) ? pxlib.getBoardName(): pxlib.modelName(
      pxlib.getConfModel(vidobj.getUnitID()), true), card));
    pack();
    setVisible(true);
    // Hooks are installed only after the panel is laid out and shown.
    super.setHooks();
  }
  
  /**
   * Saves the control's camera state, the serial parameters and a clone of adjstate into the
   * keeper, so a later panel for this unit can resume unless options bit 0 or 4 resets them.
   */
  public void dispose()
  {
    if (pan_camctrl != null)
    {
      try
      {
        // If the state is not a HitachiKPF120State, the keeper keeps its earlier camera state.
        PIXCIDXXHitachiKPF120Parms.keeper.camstate[getUnitID()] = (HitachiKPF120State) pan_camctrl.getCameraState();
      }
      catch (ClassCastException e)
      {
      }
      // Each parameter object goes back to the slot whose class name matches. If no class matches,
      // all three slots keep their earlier objects.
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXHitachiKPF120Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
        PIXCIDXXHitachiKPF120Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXHitachiKPF120Parms.keeper.camlinkparm[getUnitID()].getClass().getName()))
        PIXCIDXXHitachiKPF120Parms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXHitachiKPF120Parms.keeper.clserparm[getUnitID()].getClass().getName()))
        PIXCIDXXHitachiKPF120Parms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
      PIXCIDXXHitachiKPF120Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXHitachiKPF120State) adjstate.clone();
    }
    // The control is disposed only after its state and parameters have been read.
    if (pan_camctrl != null) pan_camctrl.dispose();
    super.dispose();
  }
  
  /**
   * Static, so the panel type can be queried without building a panel.
   */
  public static int getAdjustPanelType()
  {
    return TYPECAMERACUSTOM;
  }

  /**
   * src names the widget that changed; null refreshes every field. Both rate widgets write
   * framerate, so reading only the changed one keeps the other's stale value from overwriting it.
   */
  void getMuiInput(Object src)
  {
    adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
    adjstate.triginput = lst_triggerinput.getTheVar().get();
    adjstate.trigmode = dox_mode.getTheVar().get();
    if (src == null || src == ni_framerate) adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
    if (src == null || src == ni_trigerate) adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
    super.getMuiInput(src);
  }
  
  /**
   * Pushes adjstate and the camera's trigger mode back into the widgets; both rate widgets receive
   * the same framerate.
   */
  void setMuiInput()
  {
    lst_videoTrigger.updateVar(((HitachiKPF120State) camstate).videoTrigger);
    ni_integrationtime.updateVar(adjstate.integration);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    lst_triggerinput.updateVar(adjstate.triginput);
    dox_mode.updateVar(adjstate.trigmode);
    super.setMuiInput();
  }
  
  /**
   * pixcistep is the time of one board count: ratecalc divides times by it and
   * formatToCameraAndWidgets multiplies counts by it. hperiod bounds the integration time and, for
   * 0x209, rescales rnl. Only for 0x207 are the two equal.
   */
  private void initModelAndWidgets()
  {
    switch (submodel)
    {
      case 0x207:
      {
        adjstate.hperiod = 3.1075201988812927e-05;
        adjstate.pixcistep = 3.1075201988812927e-05;
        break;
      }
      case 0x209:
      {
		adjstate.hperiod = 3.1075201988812927e-05;
		adjstate.pixcistep = 3.555555555555555e-05;
		break;        	
      }
      case 0x20E:
      {
        adjstate.hperiod = 1.0E-4 / 3;
        adjstate.pixcistep = 3.555555555555555e-05;
        break;
      }
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Remembers which inputs were active, recomputes activity from camera and adjustment state, and
   * brings the trigger card forward when any input has just become active.
   */
  void setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
  {
    HitachiKPF120State lcamstate = (HitachiKPF120State) camstate;
    // The camera's trigger list is usable only while the control channel is open or offline.
    lst_videoTrigger.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
    boolean nip_it_a = ni_integrationtime.getActive();
    boolean nip_fr_a = ni_framerate.getActive();
    boolean nip_ti_a = lst_triggerinput.getActive();
    boolean dox_mo_a = dox_mode.getActive();
    boolean nip_rt_a = ni_trigerate.getActive();
    ni_integrationtime.setActive(lcamstate.videoTrigger == 1, 0);
    // Frame rate is editable only under external exposure control (mode 's' with shutter 'f', or
    // videoTrigger 1) and only when the mode is continuous with no trigger input. For example,
    // triginput '+' disables it and shows the retrigger input instead.
    ni_framerate.setActive(((lcamstate.videoMode == 's' && lcamstate.videoShutter == 'f')
      || lcamstate.videoTrigger == 1) && adjstate.trigmode == 'c' && adjstate.triginput == 'n',
      0);
    lst_triggerinput.setActive(((lcamstate.videoMode == 's' && lcamstate.videoShutter == 'f') || lcamstate.videoTrigger == 1),
      0);
    dox_mode.setActive(((lcamstate.videoMode == 's' && lcamstate.videoShutter == 'f') || lcamstate.videoTrigger == 1),
      0);
    ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-',
      0);
    flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-'? 't': 'f');
    //If any of the settings has become active, show the Capt and Trig cards.
    if ((!nip_it_a && ni_integrationtime.getActive()) || (!nip_fr_a && ni_framerate.getActive()) ||
        (!nip_ti_a && lst_triggerinput.getActive()) || (!dox_mo_a && dox_mode.getActive()) ||
    	(!nip_rt_a && ni_trigerate.getActive()))
    {
    	// Any IllegalArgumentException from switching cards is ignored, and the cards stay where
    	// they were.
    	try
    	{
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
    super.setMuiDisable(camstate, vidstate);
  }

  /**
   * maxframerate changes with the scan area, so both rate widgets are re-bounded to [1/200,
   * maxframerate] and framerate is clamped. For example, with maxframerate 48 a framerate of 60
   * becomes 48, and 0.001 becomes 0.005.
   */
  void setMuiConstraints(CameraState ps, Kpxvidstate vidstate)
  {
    ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(1.0 / 200.0, adjstate.maxframerate));
    ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(1.0 / 200.0, adjstate.maxframerate));
    adjstate.framerate = Math.min(adjstate.maxframerate, Math.max(1.0 / 200.0, adjstate.framerate));
    super.setMuiConstraints(ps, vidstate);
  }

  /**
   * Decodes the board format into adjstate: pulse and rest counts give integration and frame rate,
   * and PRINC bits give trigger input and mode.
   */
  void formatToCameraAndWidgets(CameraState ps, Kpxvidstate vidstate)
  {
    HitachiKPF120State lcamstate = (HitachiKPF120State) ps;
    // The low 16 bits of exsync count the pulse width, and the low 16 bits of prin count the rest
    // of the period.
    int ei = (vidstate.xcdxxformat.exsync & 0xFFFF), pi;
    pi = (vidstate.xcdxxformat.prin & 0xFFFF);
    double integ, rest;
    // With bit 0x40 clear, counts are in plain pixcistep units. With it set, bits 7 to 9 give div
    // and each count is worth 2^(div+1) steps. For example, div 2 scales both counts by 8.
    if ((vidstate.xcdxxformat.PRINC & 0x40) == 0)
    {
      integ = (double) ei * adjstate.pixcistep;
      rest = (double) pi * adjstate.pixcistep;
    }
    else
    {
      int div = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
      integ = (double) ei * adjstate.pixcistep * Math.pow(2.0, div + 1);
      rest = (double) pi * adjstate.pixcistep * Math.pow(2.0, div + 1);
    }
    // The period is pulse plus rest. For example, ei 100 and pi 900 give a period of 1000 steps
    // and a frame rate of 1/(1000 * pixcistep).
    adjstate.framerate = 1.0 / (integ + rest);
    adjstate.integration = integ;
    // Bits 0, 1 and 4 select the trigger and mode. The edge triggers are written as 0x03 and 0x13.
    switch (vidstate.xcdxxformat.PRINC & 0x13)
    {
      // Neither bit 0 nor bit 1 set: snap button, single shot.
      case 0x00:
      case 0x10:
      {
        adjstate.triginput = 'b';
        adjstate.trigmode = 's';
        break;
      }
      case 0x01:
      // 0x01 (bit 0 without bit 1) is read as a rising edge as well.
      case 0x03:
      {
        adjstate.triginput = '+';
        adjstate.trigmode = 's';
        break;
      }
      case 0x02:
      // Bit 1 alone: no trigger input, continuous mode.
      case 0x12:
      {
        adjstate.triginput = 'n';
        adjstate.trigmode = 'c';
        break;
      }
      case 0x11:
      case 0x13:
      {
        adjstate.triginput = '-';
        adjstate.trigmode = 's';
        break;
      }
    }
    // framemode runs before the superclass sees the format, and the camera's command bytes are
    // re-uploaded after it.
    framemode(vidstate);
    super.formatToCameraAndWidgets(ps, vidstate);
    uploadCameraToFormat(ps, vidstate);
  }
  
  /**
   * Derives the vertical window, the minimum rest count rnl and maxframerate from camera settings,
   * then sets or clears the board's pulse control.
   */
  void cameraToFormatAndWidgets(CameraState ps, Kpxvidstate vidstate)
  {
    HitachiKPF120State lcamstate = (HitachiKPF120State) ps;
    // In mode 'p' the window height equals scanArea. voffset and rnl come from a table chosen by
    // whether the scan position is 'u'; for example, scanArea 64 with 'u' gives voffset 9 and rnl
    // 78. Any area outside the table leaves both unchanged.
    if (lcamstate.videoMode == 'p')
    {
      vidstate.vidformat.yviddim[1] = lcamstate.scanArea;
      switch (lcamstate.scanArea)
      {
        case 16:
        {
          vidstate.vidformat.is.voffset = (lcamstate.videoScanPosition == 'u'? 9: 114);
          adjstate.rnl = lcamstate.videoScanPosition == 'u'? 30: 136;
          break;
        }
        case 32:
        {
          vidstate.vidformat.is.voffset = (lcamstate.videoScanPosition == 'u'? 9: 112);
          adjstate.rnl = lcamstate.videoScanPosition == 'u'? 46: 149;
          break;
        }
        case 64:
        {
          vidstate.vidformat.is.voffset = (lcamstate.videoScanPosition == 'u'? 9: 109);
          adjstate.rnl = lcamstate.videoScanPosition == 'u'? 78: 178;
          break;
        }
        case 128:
        {
          vidstate.vidformat.is.voffset = (lcamstate.videoScanPosition == 'u'? 9: 103);
          adjstate.rnl = lcamstate.videoScanPosition == 'u'? 142: 236;
          break;
        }
        case 256:
        {
          vidstate.vidformat.is.voffset = (lcamstate.videoScanPosition == 'u'? 9: 90);
          adjstate.rnl = lcamstate.videoScanPosition == 'u'? 270: 351;
          break;
        }
        case 512:
        {
          vidstate.vidformat.is.voffset = (lcamstate.videoScanPosition == 'u'? 9: 64);
          adjstate.rnl = lcamstate.videoScanPosition == 'u'? 526: 581;
          break;
        }
      }
      if (submodel == 0x209)
        vidstate.vidformat.is.voffset += 1;
      // 0x20E replaces the table values: its own voffset, a fixed maxframerate for each area, and
      // rnl 1.
      if (submodel == 0x20E)
        switch (lcamstate.scanArea)
        {
          case 16:
          {
            vidstate.vidformat.is.voffset = (lcamstate.videoScanPosition == 'u'? 2: 61);
	          adjstate.maxframerate = (lcamstate.videoScanPosition == 'u'? 218.0: 390.0);
            adjstate.rnl = 1;
            break;
          }
          case 32:
          {
            vidstate.vidformat.is.voffset = (lcamstate.videoScanPosition == 'u'? 2: 61);
	          adjstate.maxframerate = (lcamstate.videoScanPosition == 'u'? 198.0: 323.0);
            adjstate.rnl = 1;
            break;
          }
          case 64:
          {
            vidstate.vidformat.is.voffset = (lcamstate.videoScanPosition == 'u'? 2: 59);
	          adjstate.maxframerate = (lcamstate.videoScanPosition == 'u'? 166.0: 248.0);
            adjstate.rnl = 1;
            break;
          }
          case 128:
          {
            vidstate.vidformat.is.voffset = (lcamstate.videoScanPosition == 'u'? 2: 56);
	          adjstate.maxframerate = (lcamstate.videoScanPosition == 'u'? 126.0: 165.0);
            adjstate.rnl = 1;
            break;
          }
          case 256:
          {
            vidstate.vidformat.is.voffset = (lcamstate.videoScanPosition == 'u'? 2: 49);
	          adjstate.maxframerate = (lcamstate.videoScanPosition == 'u'? 85.0: 96.0);
            adjstate.rnl = 1;
            break;
          }
          case 512:
          {
            vidstate.vidformat.is.voffset = (lcamstate.videoScanPosition == 'u'? 2: 37);
	          adjstate.maxframerate = (lcamstate.videoScanPosition == 'u'? 48.0: 48.0);
            adjstate.rnl = 1;
            break;
          }
        }
    }
    else
    {
      // Full-frame defaults; 0x20E overrides them, including a fixed maxframerate of 24.
      adjstate.rnl = 1069;
      vidstate.vidformat.yviddim[1] = 1040;
      vidstate.vidformat.is.voffset = 8;
      if (submodel == 0x20E)
      {
	      adjstate.rnl = 1;
        vidstate.vidformat.yviddim[1] = 1236;
        vidstate.vidformat.is.voffset = 9;
    	  adjstate.maxframerate = 24.0;
      }
      vidstate.vidformat.pixelwidth[0] = 1;
      vidstate.vidformat.pixelheight[0] = 1;
      vidstate.vidformat.pixelwidth[1] = 1;
      vidstate.vidformat.pixelheight[1] = 1;
      // videoAccelerator 2 or 4 shortens the window and sets pixelheight[0] to 2 or 4.
      if (lcamstate.videoAccelerator == 2)
      {
        vidstate.vidformat.yviddim[1] = 520;
        vidstate.vidformat.is.voffset = 3;
        vidstate.vidformat.pixelheight[0] = 2;
      }
      if (lcamstate.videoAccelerator == 4)
      {
        vidstate.vidformat.yviddim[1] = 259;
        vidstate.vidformat.is.voffset = 1;
        vidstate.vidformat.pixelheight[0] = 4;
      }
      if (submodel == 0x209)
      {
        vidstate.vidformat.is.voffset = 8;
        vidstate.vidformat.is.hoffset = 132;
        if (lcamstate.videoAccelerator == 1)
          vidstate.vidformat.is.voffset = 9;
        // For 0x209 the clock phase is forced to 0, and rnl is converted from line periods to
        // pixcistep counts. For example, 1069 becomes (int)(1069 * 0.87399), which is 934.
        lcamstate.clockPhase = 0;  
        adjstate.rnl = (int) (adjstate.rnl * adjstate.hperiod / adjstate.pixcistep);
        // fpgaCL2E1Series boards shift both offsets by one more.
        if (fpgaCL2E1Series(model))
        {
          vidstate.vidformat.is.voffset += 1;
          vidstate.vidformat.is.hoffset += 1;
        }
      }
    }
    // With a fixed shutter, integration is the shutter time. For example, shutterSpeed 1000 gives
    // 0.001.
    if (lcamstate.videoMode == 's' && lcamstate.videoShutter == 'f')
    {
      adjstate.integration = 1.0 / lcamstate.shutterSpeed;
    }
    // The shortest period is rnl counts, so maxframerate is its inverse. 0x20E keeps the table
    // value set above.
    if (submodel != 0x20E)
      adjstate.maxframerate = 1.0 / (adjstate.pixcistep * adjstate.rnl);
    // Under external exposure control the counts are recomputed and bits 2 and 3 set; 0x209 and
    // 0x20E clear bit 2.
    if ((lcamstate.videoMode == 's' && lcamstate.videoShutter == 'f') || lcamstate.videoTrigger == 1)
    {
      ratecalc(ps, vidstate); //Sets PRINC
      vidstate.xcdxxformat.PRINC |= (1 << 3) | (1 << 2);
      if (submodel == 0x209 || submodel == 0x20E)
      {
        vidstate.xcdxxformat.PRINC &= ~(1 << 2);
      }
    }
    else
    {
      // Otherwise the trigger settings fall back to single shot with no input, and the low four
      // PRINC bits are cleared, so framemode gives field periodicity 1.
      adjstate.trigmode = 's';
      adjstate.triginput = 'n';
      vidstate.xcdxxformat.PRINC &= ~0x0F;
    }
    framemode(vidstate);
    super.cameraToFormatAndWidgets(ps, vidstate);
    uploadCameraToFormat(ps, vidstate);
  }

  /**
   * Rebuilds PRINC and the counts from zero, out of the widget state, after first resolving
   * trigger choices that conflict.
   */
  void widgetsToCameraAndFormat(CameraState ps, Kpxvidstate vidstate, Object src)
  {
    HitachiKPF120State dcamstate = (HitachiKPF120State) ps;
    vidstate.xcdxxformat.PRINC = 0x00;
    vidstate.xcdxxformat.prin &= ~0xFFFF;
    //If user changed settings...
    if (adjstate.trigmode == 's' && adjstate.triginput == 'n')
    {
      //...move to only remaining compatible selection.
      if (src == lst_triggerinput)
        adjstate.trigmode = 'c';
      else adjstate.triginput = 'b';
    }
    //If user changed settings...
    if (src == ni_integrationtime && pxlib != null)
    {
      //...move to only remaining compatible selection.
      adjstate.framerate = adjstate.maxframerate;
    }
    //If user changed settings...
    if (src == lst_triggerinput && pxlib != null && adjstate.triginput != 'n')
    {
      //...move to only remaining compatible selection.
      adjstate.trigmode = 's';
    }
    //If user changed settings...
    if (src == dox_mode && pxlib != null && adjstate.trigmode == 'c')
    {
      //...move to only remaining compatible selection.
      adjstate.triginput = 'n';
    }
    // Resulting trigger bits: 'b' gives 0x00, '+' gives 0x03, '-' gives 0x13 and 'n' gives 0x02.
    // formatToCameraAndWidgets decodes each back to the same code.
    switch (adjstate.triginput)
    {
      case 'b':
        vidstate.xcdxxformat.PRINC &= ~(1 << 0);
        vidstate.xcdxxformat.PRINC &= ~(1 << 1);
        break;
      case '+':
        vidstate.xcdxxformat.PRINC |= (1 << 0);
        vidstate.xcdxxformat.PRINC &= ~(1 << 4);
        vidstate.xcdxxformat.PRINC |= (1 << 1);
        break;
      case '-':
        vidstate.xcdxxformat.PRINC |= (1 << 0);
        vidstate.xcdxxformat.PRINC |= (1 << 4);
        vidstate.xcdxxformat.PRINC |= (1 << 1);
        break;
      case 'n':
        vidstate.xcdxxformat.PRINC &= ~(1 << 0);
        vidstate.xcdxxformat.PRINC |= (1 << 1);
        break;
    }
    // ratecalc adds the divider, the counts and bits 2 and 3 to the trigger bits set above.
    ratecalc(ps, vidstate);
    framemode(vidstate);
    super.widgetsToCameraAndFormat(ps, vidstate, src);
    uploadCameraToFormat(ps, vidstate);
  }
  
  /**
   * Converts integration and frame rate into 16-bit pulse and rest counts, choosing a clock
   * divider when the counts are too large.
   */
  private void ratecalc(CameraState ps, Kpxvidstate vidstate)
  {
    HitachiKPF120State lcamstate = (HitachiKPF120State) ps;
    vidstate.xcdxxformat.PRINC &= ~((1 << 9) | (1 << 8) | (1 << 7));
    vidstate.xcdxxformat.prin &= ~0xFFFF;
    vidstate.xcdxxformat.EXSYNC &= ~0;
    vidstate.xcdxxformat.exsync &= ~0xFFFF;
    double integ, rest;
    integ = Math.max(0.0, adjstate.integration);
    // Rest is the period minus the pulse, never negative. For example, integration 0.002 at 100 Hz
    // leaves 0.008.
    rest = Math.max(0.0, 1.0 / adjstate.framerate - integ);
    double reqe = integ / adjstate.pixcistep;
    double reqp = rest / adjstate.pixcistep;
    int  div, d;
    //Halve the counts until both fit in 16 bits; d >= 0 selects a clock divider
    for (d = -1; d <= 7; ++d)
    {
      // Example: reqe 100000 and reqp 50000 fail at d = -1, are halved to 50000 and 25000, and fit
      // at d = 0.
      if (reqe <= 65535.0 && reqp <= 65535.0)
        break;
      reqe /= 2.0;
      reqp /= 2.0;
    }
    // d < 0 means no division: the pulse is at least 2 counts and the rest at least rnl. Otherwise
    // the counts were halved d+1 times, matching the 2^(div+1) that formatToCameraAndWidgets uses.
    // The loop can end with d = 8, which is capped at 7.
    if (d < 0)
    {
      vidstate.xcdxxformat.PRINC &= ~0x40;
      integ = Math.max(2.0, reqe);
      rest = Math.max((double) adjstate.rnl, reqp);
    }
    else
    {
      vidstate.xcdxxformat.PRINC |= 0x40;
      div = Math.min(d, 7);
      vidstate.xcdxxformat.PRINC |= div << 7;
      integ = Math.max(1.0, reqe);
      // The rnl minimum is scaled down by the same divider as the counts.
      rest = Math.max(Math.ceil((double) adjstate.rnl / Math.pow(2.0, div + 1)), reqp);
    }
    integ = Math.max(integ, 1.0);
    rest = Math.max(rest, 1.0);
    // The cast keeps the low 16 bits, which the decoder reads back with a 0xFFFF mask.
    vidstate.xcdxxformat.exsync = (short) integ;
    vidstate.xcdxxformat.prin = (short) rest;
    vidstate.xcdxxformat.PRINC |= (1 << 3) | (1 << 2);
    if (submodel == 0x209 || submodel == 0x20E)
    {
      vidstate.xcdxxformat.PRINC &= ~(1 << 2);
    }
  }

  /**
   * Sets field periodicity from PRINC bits 0, 1 and 3 and the trigger mode: 8 for edge-triggered
   * continuous, 2 for edge-triggered single shot, 1 for bit 1 without bit 0, and 4 for neither. If
   * bit 3 is clear the result is 1 in every case.
   */
  private void framemode(Kpxvidstate vidstate)
  {
    if ((vidstate.xcdxxformat.PRINC & ((1 << 3) | (1 << 0))) == ((1 << 3) | (1 << 0)) && adjstate.trigmode == 'c')
    {
      vidstate.vidformat.is.fieldperiodicity = 8;
    }
    else if ((vidstate.xcdxxformat.PRINC & ((1 << 3) | (1 << 0))) == ((1 << 3) | (1 << 0)) && adjstate.trigmode == 's')
    {
      vidstate.vidformat.is.fieldperiodicity = 2;
    }
    else if ((vidstate.xcdxxformat.PRINC & ((1 << 3) | (1 << 1) | (1 << 0))) == (0x0A))
    {
      vidstate.vidformat.is.fieldperiodicity = 1;
    }
    else if ((vidstate.xcdxxformat.PRINC & ((1 << 3) | (1 << 1) | (1 << 0))) == (0x08))
    {
      vidstate.vidformat.is.fieldperiodicity = 4;
    }
    if ((vidstate.xcdxxformat.PRINC & (0x08)) == 0)
    {
      vidstate.vidformat.is.fieldperiodicity = 1;
    }
  }

  public void muiAction(Object src, Object arg, Object extra)
  {
    // The camera trigger list is a duplicate, so its value is copied into the control's own list
    // and that list's action is run there.
    if (src == lst_videoTrigger)
    {
      if (pan_camctrl instanceof HitachiKPF120Control)
      {
	      ((HitachiKPF120Control) pan_camctrl).lst_videoTrigger.updateVar(lst_videoTrigger.getTheVar().get());
	      pan_camctrl.muiAction(((HitachiKPF120Control) pan_camctrl).lst_videoTrigger, null);
      }
      if (pan_camctrl instanceof HitachiKPF200Control)
      {
	      ((HitachiKPF200Control) pan_camctrl).lst_videoTrigger.updateVar(lst_videoTrigger.getTheVar().get());
	      pan_camctrl.muiAction(((HitachiKPF200Control) pan_camctrl).lst_videoTrigger, null);
      }
      return;
    }
    synchronized (this)
    {
      // A dialog reporting back means it closed; clearing dlg_info makes the next button press
      // build a new one.
      if (src instanceof MuiDialog)
      {
        if (src == dlg_info)
        {
          dlg_info = null;
          return;
        }
      }
    }
    if ((src.equals(btn_std)) && (arg instanceof Integer))
    {
      switch (((Integer) arg).intValue())
      {
        case 4194304:
        {
          synchronized (this)
          {
            // An existing dialog is shown again instead of building another.
            if (dlg_info != null)
            {
              dlg_info.setVisible(true);
            }
            else
            {
              MuiCanvas cv;
              // 0x20E gets the HitachiKPF200 description; every other submodel gets the
              // HitachiKPF120 one.
              if (submodel == 0x20E)
                cv = new HitachiKPF200Description();
              else cv = new HitachiKPF120Description();
              dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(),
                this, camtitle, false, new MuiScrollPanel(cv));
            }
          }
          return;
        }
      }
    }
    // Only input widgets refresh adjstate, and only the field of the widget that changed.
    if (src instanceof MuiInput) {
    	getMuiInput(src);
    }
    super.muiAction1(src, arg);
  }
  
  /**
   * Copies the control's upload bytes into the format's control data after the reset,
   * transmit-end, receive-end and init sections. For example, counts 4, 2, 2 and 10 start the copy
   * at offset 18.
   */
  private void uploadCameraToFormat(CameraState ps, Kpxvidstate vidstate)
  {
    try
    {
      byte[] ba = pan_camctrl.getUploadDataStream();
      System.arraycopy(ba, 0, vidstate.camcntl.cntldata8,
        vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot +
        vidstate.camcntl.cntlcntrcveot + vidstate.camcntl.cntlcntinit, ba.length);
      vidstate.camcntl.cntlcntadj = ba.length;
      // The timeout and retry counts are only ever raised, never lowered, and the retry count gets
      // one extra try.
      vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
      vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries() + 1);
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      // If the bytes do not fit, an error is posted and the adjust count keeps its earlier value,
      // because the copy failed before that assignment.
      ErrLog.postError(this, mesgCamDataNotFit);
    }
    catch (SerialControlException e)
    {
      ErrLog.post(this, e);
    }
  }
}
