/*
 * Builds the capture-adjust dialog for one frame grabber unit driving the camera model that
 * cameraName maps from submodel 9477, placing buffer, resolution and trigger cards beside the
 * camera control panel. Camera state, adjust state and serial link parameters are kept per unit in
 * the static keeper arrays. The constructor clones them in, and dispose writes them back.
 * cameraToFormatAndWidgets turns camera settings into video dimensions, clock and frame timing.
 * widgetsToCameraAndFormat encodes trigger widgets into PRINC bits and, through ratecalc, into
 * exsync and prin tick counts. formatToCameraAndWidgets decodes those fields back into adjstate.
 * framemode then sets fieldperiodicity from the resulting PRINC bits.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXIllunisXMVAdjust
  extends XCAPCaptureAdjustPanel
  implements MuiInputee
  {
  /**
   * Shared instance whose arrays, indexed by getUnitID(), carry camera state, adjust state and
   * serial parameters from one panel instance to the next for the same unit.
   */
  final PIXCIDXXIllunisXMVParms keeper = PIXCIDXXIllunisXMVParms.keeper;

  MuiNumInput ni_exposure;
  MuiNumInput ni_framerate;
  MuiNumInput ni_trigerate;
  MuiListInput lst_triggerMode;
  MuiListInput lst_triginput;
  MuiDoxInput dox_trigmode;
  /**
   * Shows ni_framerate under key 'f' or ni_trigerate under key 't'. Both widgets are bound to
   * adjstate.framerate, so only the visible one matters; setMuiDisable picks 't' whenever an edge
   * trigger input is selected.
   */
  MuiFlip flp_framerate;

  /**
   * Also assigned to the base field captadjparms. It holds trigger choices, camclock, line and
   * frame counts, and the derived minframetime and maxframerate used by the conversion methods.
   */
  PIXCIDXXIllunisXMVState adjstate = null;

  IllunisXMVControl pan_camctrl;
    String camtitle;
    int submodel;
    /**
     * Top-level card whose "Capt" page contains card0. setMuiDisable switches to these names, so
     * renaming a card here also requires changing it there.
     */
    MuiCard card;
    MuiCard card0;

    MuiBoxN box_trig;

  /**
   * In options, bit 0 discards kept camera and adjust state, bit 2 forces new serial parameters,
   * and bit 6 selects the NOSHOWANDTELL control flag and defers hook installation.
   */
  public PIXCIDXXIllunisXMVAdjust(MuiFrame owner, Kpxlib pxlib, VideoImageObj vob, ImageVorkerVideo imagevorker, int options, int submodel, String camtitle)
    {
    super(owner, pxlib, vob, imagevorker, true, options);
    this.camtitle = camtitle;
    this.submodel = submodel;

    // Bit 0 of options discards any kept camera state; otherwise a null slot is filled so the clone
    // below always has a source.
    if ((options & 1) != 0
       || keeper.camstate[getUnitID()] == null
       )
      keeper.camstate[getUnitID()] = new IllunisXMVState();

    // Kept adjust state is reused as a clone, so edits stay local until dispose copies adjstate
    // back into keeper.
    if ((options & 1) == 0
       && keeper.adjstate[getUnitID()] != null
       )
      captadjparms = adjstate = (PIXCIDXXIllunisXMVState) keeper.adjstate[getUnitID()].clone();
    else
    captadjparms = adjstate = new PIXCIDXXIllunisXMVState();

    // Bit 2 of options forces fresh serial link parameters. Kept parameters are reopened only with
    // a video object and a control mode other than OFFLINE.
    if ((options & 4) != 0
       || keeper.camlinkparm[getUnitID()] == null
       )
      {
      // The constructor argument tells the parameters whether a video object exists for this
      // panel.
      keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(vob != null);
      }
    else
      {
      if (vob != null)
        {
        if (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
          keeper.camlinkparm[getUnitID()].open = 1;
        }
      }

    // The panel works on a clone of the kept camera state. dispose stores the control's current
    // state back into keeper.
    camstate = (IllunisXMVState) keeper.camstate[getUnitID()].clone();

    // Without a video object, placeholder serial parameters and control are passed. Bit 6 of
    // options passes 8192 to the control.
    camctrl = pan_camctrl = new IllunisXMVControl(this, (IllunisXMVState)(camstate),
                        (vob == null)
                     ? nullPxlibCameraLinkSerialControlParms()
                     : keeper.camlinkparm[getUnitID()]
                 ,  camtitle
                 ,  cameraName(submodel)
                 ,  (vob == null)
                     ? nullPxlibCameraLinkSerialControl()
                     : new KxclibCamLinkSerialControl(pxlib, getUnitID())
                 ,  ""
                 , (options & 0x40) != 0
                         ? CameraControlPanel.NOSHOWANDTELL
                         : 0
                 );

    MoiFrases frases = new MoiFrases(this.getClass());

    // Both RefIntVar bindings in this group start from the adjstate values. getMuiInput reads the
    // widget values back into adjstate, and setMuiInput pushes adjstate values into the widgets.
    dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
      dox_trigmode.addItem(frases, "Single Shot", 's' , true);
      dox_trigmode.addItem(frases, "Continuous" , 'c' , true);
      dox_trigmode.fixVar();
      dox_trigmode.setTip(frases,
          "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

    lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), frases, "Trigger Input", MuiStyle.intWidth, true, 32);
      lst_triginput.addItem(frases, "None",         'n');
      lst_triginput.addItem(frases, "Rising Edge",  '+');
      lst_triginput.addItem(frases, "Falling Edge", '-');
      lst_triginput.addItem(frases, "Snap Button",  'b');
      lst_triginput.fixVar();
      lst_triginput.setTip(frases,
          "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");


    // The limits mirror ratecalc's tick encoding: at least 1024 clocks, at most 1024 clocks × 2^7
    // × 2^16. At camclock 30e6 this gives 1024/30 ≈ 34.1 µs up to 8,589,934,592/30 ≈ 286,331,153
    // µs. The limits are computed once, from camclock as it stands here.
    ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure", null
                      , new RefDblVar(adjstate.exposure)
                      , new MoiConstraintDblTime
                            ( (1 << 10) / (adjstate.camclock / 1e6) /* 1024 clocks */
                            , (1L << 10) * Math.pow(2, 7) * Math.pow(2, 16) /* 1024 clocks x 128 x 64k */ / (adjstate.camclock / 1e6)
                            )
                      , new MoiStrDblTime(102, 3
                                             , MuiStyle.intWidth
                                             , 15
                                             , 1, 1
                                         )
                      , new MoiIncDecDbl(1.0)
                      , MuiStyle.intWidth
                      , -1069481952
                      );
      ni_exposure.setTip(frases,
          "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

    // The 0.003–500 Hz range is only the initial one. setMuiConstraints replaces the upper bound
    // with adjstate.maxframerate on both rate widgets.
    ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate", null
                        , new RefDblVar(adjstate.framerate)
                        , new MoiConstraintDblFreq
                                ( 0.0 + .003
                                , 500.0
                                )
                        , new MoiStrDblFreq(102, 3
                                             , MuiStyle.intWidth
                                             , 786438
                                             , 262144, 262144
                                         )
                        , new MoiIncDecDbl(1.0, 1.0, 5, 4)
                        , MuiStyle.intWidth
                        , -1069481952
                        );
      ni_framerate.setTip(frases,
          "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

    // Bound to the same adjstate.framerate as ni_framerate. It is shown and active only for rising
    // or falling edge trigger inputs.
    ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period", null
                        , new RefDblVar(adjstate.framerate)
                        , new MoiConstraintDblFreq
                                ( 0.0 + .003
                                , 500.0
                                )
                        , new MoiStrDblFreq(102, 3
                                             , MuiStyle.intWidth
                                             , 786528
                                             , 32, 262144
                                         )
                        , new MoiIncDecDbl(1.0, 1.0, 5, 4)
                        , MuiStyle.intWidth
                        , -1069481952
                        );
      ni_trigerate.setTip(frases,
          "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

      flp_framerate = new MuiFlip();
      flp_framerate.addFlip((int) 'f', ni_framerate);
      flp_framerate.addFlip((int) 't', ni_trigerate);

    // Copies every widget value into adjstate before the enable states are computed, since
    // setMuiDisable reads adjstate.triginput and trigmode.
    getMuiInput(null);
    setMuiDisable(camstate);
    
    // snapExsyncParameters snapshots this box, so the trigger widgets must be added to box_trig
    // and not to another box.
    box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode,
                        MuiStyle.getScaledVerticalInsets(50)
                      );

    MuiBoxN box_res = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
      // The sharpen and Bayer widgets come from the base panel and are added only when the base
      // created them.
      if (ni_sharpen != null) AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
      if (lst_bayeralg != null) AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
      AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL
                     , btn_aoiall, MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL
                     , btn_aoisub);

MuiBoxN box_aux = new MuiBoxN(frases, "Note", new GridBagLayout(), 3407872);
    addPreliminaryWarning(box_aux);        

    card0 = new MuiCard(393216);
      card0.addCard(frases, "Buf" , "Capt Buf" , box_bufs);
      card0.addCard(frases, "Res" , "Capt Res" , box_res);
      card0.addCard(frases, "Trig"  , "Capt Trig"  , box_trig);



  card = new MuiCard(1310720);
    card.addCard(frases, "Capt"  , new MuiBox1(frases, "Capture"
                              , new MuiBorderPanel(null, null, card0, null, box_live)
                              )
                );
      card.addCard(frases, "Preset", pan_saved);
    if (pan_whitebalance2 != null)
      card.addCard(frases, "Color", new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));

    swingSetLayout(new BorderLayout());
    // Without a video object, the board name titles the panel; otherwise the model configured for
    // the unit does.
    swingAdd("West", new MuiBox1((vob == null) ? pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(vob.getUnitID()), true), card));

    swingAdd("Center"
           , new MuiBox1( camtitle, pan_camctrl
                        ));

    pack();

    setDefaultLocation();
    setVisible(true);

    // With bit 6 set, hooks are not installed here. The setHooks override instead runs the
    // control's showAndTell before the base hooks.
    if ((options & 0x40) == 0)
      super.setHooks();
    }

  @Override
  protected void setHooks()
    {
    if (((_options & 0x40) != 0)
        && pan_camctrl instanceof IllunisXMVControl)
      pan_camctrl.showAndTell();
    super.setHooks();
    }

  @Override
  public void dispose()
    {
    // A ClassCastException leaves keeper's previous camera state in place. Serial parameters
    // replace the kept ones only when both have the same runtime class.
    if (pan_camctrl != null)
      {
      try
	{
	keeper.camstate[getUnitID()] = (IllunisXMVState) (pan_camctrl.getCameraState());
	}
      catch (ClassCastException oops)
	{
	}
      if (pan_camctrl.getRS232Parms().getClass().getName()
            .equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
        keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) (pan_camctrl.getRS232Parms());
      // A clone is stored so the kept state does not change after this panel is gone.
      keeper.adjstate[getUnitID()] = (PIXCIDXXIllunisXMVState) adjstate.clone();
      }
    if (pan_camctrl != null)
      pan_camctrl.dispose();
    super.dispose();
    }

  public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

  @Override
  protected void snapExsyncParameters(RefString ret, Object[] args)
    {
    snapParameters(ret, args, box_trig);
    }

  @Override
  void getMuiInput(Object source)
    {
    // With a null source both rate widgets are read, and the ni_trigerate value is read last, so
    // it ends up in framerate. With a rate widget as source, only that widget's value is copied.
    adjstate.trigmode = dox_trigmode.getTheVar().get();
    adjstate.triginput = lst_triginput.getTheVar().get();
    adjstate.exposure = ((RefDbl)(ni_exposure.getTheVar())).get();
    if (source == null || source == ni_framerate)
      adjstate.framerate = ((RefDbl)(ni_framerate.getTheVar())).get();
    if (source == null || source == ni_trigerate)
      adjstate.framerate = ((RefDbl)(ni_trigerate.getTheVar())).get();

    super.getMuiInput(source);
    }

  @Override
  void setMuiInput()
    {
    ni_exposure.updateVar(adjstate.exposure);
    ni_framerate.updateVar(adjstate.framerate);
    // Both rate widgets receive the same framerate value, so switching the flip shows a consistent
    // number.
    ni_trigerate.updateVar(adjstate.framerate);
    lst_triginput.updateVar(adjstate.triginput);
    dox_trigmode.updateVar(adjstate.trigmode);
    super.setMuiInput();
    }

  @Override
  void setMuiConstraints(CameraState camState, Kpxvidstate state)
    {
    IllunisXMVState camstate = (IllunisXMVState) camState;
    // Clamps framerate into [0.003, maxframerate]. For example, with maxframerate 2.5 a framerate
    // of 10 becomes 2.5, and 0.001 becomes 0.003.
    ni_framerate.setConstraintsAndFix
                      ( new MoiConstraintDblFreq( 0.0 + .003
                                                , adjstate.maxframerate));
    ni_trigerate.setConstraintsAndFix
                      ( new MoiConstraintDblFreq( 0.0 + .003
                                                , adjstate.maxframerate));
    adjstate.framerate = Math.min(adjstate.maxframerate,
				  Math.max(0.0 + .003, adjstate.framerate));
    super.setMuiConstraints(camState, state);
    }

  @Override
  void setMuiDisable(CameraState camState, Kpxvidstate state)
    {
    IllunisXMVState camstate = (IllunisXMVState) camState;

    // Active states are recorded before the update so that newly enabled controls can be detected
    // afterwards.
    boolean trigop1 = dox_trigmode.getActive();
    boolean trigop2 = lst_triginput.getActive();
    boolean trigop3 = ni_framerate.getActive();
    boolean trigop4 = ni_exposure.getActive();
    boolean trigop5 = ni_trigerate.getActive();

    // Trigger mode and trigger input are disabled for camera trigger modes FRM and FRS.
    dox_trigmode.setActive((camstate.triggerMode != IntX.CCC('F', 'R', 'M')) && (camstate.triggerMode != IntX.CCC('F', 'R', 'S')), 0);
    // An edge input disables the frame-rate widget. Otherwise it is active only for no input,
    // continuous mode, and neither FRM nor FRS.
    ni_framerate.setActive(((adjstate.triginput == '-') || (adjstate.triginput == '+'))
                    ? false
                    : ((adjstate.triginput == 'n') && (adjstate.trigmode == 'c') && (camstate.triggerMode != IntX.CCC('F', 'R', 'M')) && (camstate.triggerMode != IntX.CCC('F', 'R', 'S'))), 0);
    // Controlled exposure is editable only in camera trigger modes OTME and TME.
    ni_exposure.setActive((camstate.triggerMode == IntX.CCCC('O','T','M','E')) || (camstate.triggerMode == IntX.CCC('T','M','E')), 0);
    lst_triginput.setActive(((camstate.triggerMode != IntX.CCC('F', 'R', 'M')) && (camstate.triggerMode != IntX.CCC('F', 'R', 'S'))),0);
    ni_trigerate.setActive(((adjstate.triginput == '-') || (adjstate.triginput == '+')), 0);
    flp_framerate.setFlip(((adjstate.triginput == '-') || (adjstate.triginput == '+'))? 't' : 'f');

    // Newly enabled trigger controls bring the trigger card to the front.
    if (((trigop1 != dox_trigmode.getActive()) && dox_trigmode.getActive())
        || ((trigop2 != lst_triginput.getActive()) && lst_triginput.getActive())
	|| ((trigop3 != ni_framerate.getActive()) && ni_framerate.getActive())
	|| ((trigop4 != ni_exposure.getActive()) && ni_exposure.getActive())
	|| ((trigop5 != ni_trigerate.getActive()) && ni_trigerate.getActive())
	)
      {
      // A card name that is not accepted raises IllegalArgumentException, which is ignored so the
      // enable update still reaches the base class.
      try
        {
        if (card != null && card0 != null)
          {
          card.setCard("Capt");
          card0.setCard("Trig");
          }
        }
      catch (IllegalArgumentException oops)
        {
        }
      }

    super.setMuiDisable(camState, state);
    }

  @Override
  void formatToCameraAndWidgets(CameraState camState, Kpxvidstate state)
    {
    IllunisXMVState camstate = (IllunisXMVState) camState;
    // One tick equals 1024 camera clocks, and bits 7–9 of PRINC hold a power-of-two multiplier.
    // With camclock 30e6, exsync 100, prin 200 and mult 1: expo = 6.827 ms, period = 13.653 ms,
    // exposure = 6826.7 µs and framerate = 1/0.02048 ≈ 48.8 Hz.
    double unit = (double) (1 << 10) / adjstate.camclock;
    // The 0xFFFF masks read the short fields as unsigned, undoing the (short) casts in ratecalc
    // for counts above 32767.
    int exsync = state.xcdxxformat.exsync & 0xFFFF;
    int prin = state.xcdxxformat.prin & 0xFFFF;
    int mult = (state.xcdxxformat.PRINC & 0x380)
		    >> 7;
    double expo, period;
    expo = exsync * unit * Math.pow(2, (double) mult);   /* seconds */
    period = prin * unit * Math.pow(2, (double) mult);   /* seconds */
    adjstate.exposure = expo * 1e6; /* Convert to microseconds. */
    adjstate.framerate = 1.0 / (expo + period);
      // In OTPE and TPE modes, the camera's own exposure, in milliseconds, is used, scaled by 1e3
      // to microseconds.
      if (camstate.triggerMode == IntX.CCCC('O','T','P','E') || camstate.triggerMode == IntX.CCC('T','P','E'))
      {
        adjstate.exposure = camstate.exposure * 1e3;
      }
      if (camstate.triggerMode == IntX.CCC('F', 'R', 'M') || camstate.triggerMode == IntX.CCC('F', 'R', 'S'))
        {
        adjstate.exposure = camstate.exposure * 1e3;
        adjstate.triginput = (int) 'n';
        }

      // Decodes bits 0, 1 and 4 of PRINC, which widgetsToCameraAndFormat sets for input enable,
      // continuous and falling edge. All eight combinations of these bits map to a case. For
      // example, rising edge writes 3, which reads back as '+' and 's'.
      switch (state.xcdxxformat.PRINC & 0x13)
        {
        case 0:
        case 16:
        adjstate.triginput = (int) 'b';
        adjstate.trigmode = (int) 's';
        break;


        case 1:
        case 3:
        adjstate.triginput = (int) '+';
        adjstate.trigmode = (int) 's';
        break;

        case 17:
        case 19:
        adjstate.triginput = (int) '-';
        adjstate.trigmode = (int) 's';
        break;

        case 2:
        case 18:
        adjstate.triginput = (int) 'n';
        adjstate.trigmode = (int) 'c';
        break;
        }

    framemode(state);

    super.formatToCameraAndWidgets(camState, state);
    }

  @Override
  void cameraToFormatAndWidgets(CameraState camState, Kpxvidstate state)
    {
    IllunisXMVState camstate = (IllunisXMVState) camState;
    // A single tap is always treated as channel format 32.
    if (camstate.taps == 1) camstate.channelFormat = 32;

    // The 30 MHz clock is the default, and 60 MHz is used only for two taps with channel format
    // 16. camclock feeds the tick unit and minframetime.
    adjstate.camclock = 30000000;

    if (camstate.taps == 2 && camstate.channelFormat == 16)
      adjstate.camclock = 60000000; 

    // Two taps in format 32 or 33 halve hcount and set pixelsperclock to 2 further down. The width
    // is set here only if bit 0 of setmaxvidsamples is still clear.
    if (camstate.taps == 2 && (camstate.channelFormat == 32 || camstate.channelFormat == 33))
      {
      adjstate.hcount = 2004;
      adjstate.vsynctime = 167.1e-6;
      if ( (state.vidres.x.setmaxvidsamples & 1) == 0)
        {
        state.vidformat.xviddim[1] = 4008 / ((camstate.binning & 0xff00) >> 8);
        state.vidres.x.setmaxdatsamples = 1;
        state.vidres.x.setmaxvidsamples = 1;
        }
      }
    else
      {
      adjstate.hcount = 4008;
      adjstate.vsynctime = 269.3e-6;
      }
    if (camstate.partialScan != 0)
      adjstate.vcount = camstate.aoiHeight + 6;
    else
      adjstate.vcount = 2678;

    // Both entries of the first pixbits row receive the camera bit width.
    state.vidformat.dat.pixbits[0][0][0] = camstate.bitWidth;
    state.vidformat.dat.pixbits[0][0][1] = camstate.bitWidth;

    // 8-bit pixels take one memory unit, and 10- or 12-bit pixels take two. Widths of 14, 16 or
    // any other value leave pixmems and dimension index 3 untouched.
    switch (camstate.bitWidth)
      {
      case 8:
      state.vidformat.dat.pixmems[0] = 1;
      state.vidformat.xviddim[3] = 4;
      state.vidformat.xdatdim[3] = 4;
      break;
      case 10:
      case 12:
      state.vidformat.dat.pixmems[0] = 2;
      state.vidformat.xviddim[3] = 2;
      state.vidformat.xdatdim[3] = 2;
      break;
      case 14:
      case 16:
      break;
      }

    int binY = 1;

    // With useInfoDim 0, the size comes from binning and AOI. Vertical binning is bits 0–4 and
    // horizontal binning is bits 8–11. For example, binning 0x0202 at full frame gives yviddim
    // 1336, xviddim 2004 and vcount 2684.
    if (camstate.useInfoDim == 0)
      {
      if (camstate.partialScan != 0)
        {
        binY = (camstate.binning & 0x1F) >> 0;
        state.vidformat.yviddim[1] = camstate.aoiHeight / binY;
        adjstate.vcount = camstate.aoiHeight + 12;
        }
      else
        {
        binY = (camstate.binning & 0x1F) >> 0;
        state.vidformat.yviddim[1] = 2672 / binY;
        adjstate.vcount = 2684;
        }

      int binX = (camstate.binning & 0xF00) >> 8;
      // The max-sample flags are set only when the computed width differs from the current one.
      if (state.vidformat.xviddim[1] != 4008 / binX)
        {
        state.vidformat.xviddim[1] = 4008 / binX;
        state.vidres.x.setmaxdatsamples = 1;
        state.vidres.x.setmaxvidsamples = 1;
        }
      }
    else
      {
      // Otherwise the dimensions and counts come from the line and pixel counts the camera
      // reports.
      state.vidformat.yviddim[1] = camstate.infoLinesFVAL;
      adjstate.vcount = camstate.infoLinesFVAL + 12;
      state.vidformat.xviddim[1] = camstate.infoPixelsLVAL;
      adjstate.hcount = camstate.infoPixels;
      }

    state.vidformat.is.pixelsperclock = 1;

    if (camstate.taps == 2 && (camstate.channelFormat == 32 || camstate.channelFormat == 33))
      state.vidformat.is.pixelsperclock = camstate.taps;

    // With hcount 4008, vcount 2684 and camclock 30e6: 10,757,472/30e6 + 269.3e-6 ≈ 0.35885 s.
    // With both exposures at zero, maxframerate ≈ 2.787 Hz.
    adjstate.minframetime =
      (double)(adjstate.hcount * adjstate.vcount) / adjstate.camclock
        + adjstate.vsynctime;
    adjstate.maxframerate = 1.0 / (adjstate.minframetime
                                       + adjstate.exposure / 1.0e6
			               + camstate.exposure / 1.0e3);

    // In OTPE and TPE modes, the controlled exposure is dropped from the rate limit and replaced
    // by the camera exposure.
    if (camstate.triggerMode == IntX.CCCC('O','T','P','E') || camstate.triggerMode == IntX.CCC('T','P','E'))
      {
      adjstate.exposure = camstate.exposure * 1e3;
      adjstate.maxframerate = 1.0 / (adjstate.minframetime
                                       + camstate.exposure / 1.0e3);
      }

    state.vidformat.is.framespertrigger = 1;
    // Mode TDE yields two frames per trigger and forces single shot by clearing the continuous
    // bit.
    if (camstate.triggerMode == IntX.CCC('T', 'D', 'E'))
      {
      state.vidformat.is.framespertrigger = 2;
      adjstate.trigmode = (int) 's';
      state.xcdxxformat.PRINC &= ~2;
      }

    // Modes FRM and FRS clear the input and continuous bits, set both tick counts to 1 and skip
    // ratecalc.
    if (camstate.triggerMode == IntX.CCC('F', 'R', 'M') || camstate.triggerMode == IntX.CCC('F', 'R', 'S'))
      {
      adjstate.trigmode = (int) 's';
      adjstate.triginput = (int) 'n';
      state.xcdxxformat.PRINC &= ~1;
      state.xcdxxformat.PRINC &= ~2;
      state.xcdxxformat.exsync = (short) 1;
      state.xcdxxformat.prin = (short) 1;
      }
    else
      ratecalc(camState, state);


    state.xcdxxformat.PRINC &= ~0x40;

    framemode(state);      
    super.cameraToFormatAndWidgets(camState, state);
    }

  @Override
  void widgetsToCameraAndFormat(CameraState camState, Kpxvidstate state, Object source)
    {
    IllunisXMVState camstate = (IllunisXMVState) camState;
    // PRINC is rebuilt from zero on every call, with bit 3 always set. Any bit not set below is
    // therefore cleared.
    state.xcdxxformat.PRINC = 0; 
    state.xcdxxformat.EXSYNC = 0;
    state.xcdxxformat.PRINC |= 8;

    // Choosing any trigger input other than none forces single shot. Choosing continuous forces
    // the input to none. These couplings apply only when the changed widget is the source.
    if (source == lst_triginput && pxlib != null)
      {
      if (adjstate.triginput != (int) 'n')
        adjstate.trigmode = (int) 's';
      }

    if (source == dox_trigmode && pxlib != null)
      {
      if (adjstate.trigmode == (int) 'c')
        adjstate.triginput = (int) 'n';
      }

    if (adjstate.trigmode == (int) 'c')
      {
      state.xcdxxformat.PRINC |= 2;   /* Freerun */
      }

    // When exposure is the edited widget, framerate jumps to the new maximum, which ratecalc then
    // encodes.
    adjstate.maxframerate = 1.0 / (adjstate.minframetime
                                       + adjstate.exposure / 1.0e6
			               + camstate.exposure / 1.0e3);

      
    if (source == ni_exposure)
      {
      adjstate.framerate = adjstate.maxframerate;
      }
    

    // The encodings round-trip through formatToCameraAndWidgets. 'n' with continuous leaves 2 and
    // 'n' with single shot leaves 0, which reads back as 'b'. '+' gives 3 and '-' gives 19.
    switch (adjstate.triginput)
      {
      case 'n' :
      state.xcdxxformat.PRINC &= ~1;
      break;

      case '+' :
      state.xcdxxformat.PRINC |= 2;
      state.xcdxxformat.PRINC |= 1;
      state.xcdxxformat.PRINC &= ~0x10;
        break;

      case '-' :
      state.xcdxxformat.PRINC |= 2;
      state.xcdxxformat.PRINC |= 1;
      state.xcdxxformat.PRINC |= 0x10;
        break;

      case 'b' :
      state.xcdxxformat.PRINC &= ~1;
      state.xcdxxformat.PRINC &= ~2;
        break;

      }
      ratecalc(camState, state);

      framemode(state);      
    super.widgetsToCameraAndFormat(camState, state, source);
    }

  /**
   * Converts exposure and framerate into 16-bit tick counts. Both are halved together while either
   * exceeds 65535, raising mult up to 7. For example, at 30 MHz with exposure 10000 µs and 0.1 Hz:
   * inverse 9.99 s ≈ 292,676 ticks, which after three halvings is 36,584.5, so mult is 3 and
   * exsync is about 37.
   */
  private void ratecalc(CameraState camState, Kpxvidstate state)
      {
    // Image period calculation
    IllunisXMVState camstate = (IllunisXMVState) camState;
    
    state.xcdxxformat.prin = 0;
    state.xcdxxformat.exsync = 0;
    double unit = (double) (1 << 10) / adjstate.camclock;
    double expo = adjstate.exposure / 1.0e6;
    double inverse = (1.0 / adjstate.framerate - expo);
    // The off period is never shorter than minframetime, so the requested rate can only be lowered
    // here, not raised.
    double period = Math.max(adjstate.minframetime, inverse);
    double texpo, tperiod;   //in ticks
    texpo = expo / unit;
    tperiod = period / unit;
    int mult;
    for (mult = 0;
	 (mult <= ((1<<3) - 1))
	  && (((int) texpo > 65535) || ((int) tperiod > 65535));
	 mult++)
      {
      texpo /= 2.0;
      tperiod /= 2.0;
      }
    // The loop stops at mult 8 if the counts still overflow. The code then pins mult to 7 and both
    // counts to 65535.
    if (mult >= (1<<3))
      {
      mult = (1<<3) - 1;
      texpo = Math.min(texpo, 65535);   /* Clip and tweak. */
      tperiod = Math.min(tperiod, 65535);
      }

      // With any trigger input other than none, the period count is 1 tick.
      if(adjstate.triginput != (int) 'n')
        tperiod = 1.0;
    // Both counts are at least one tick, even for zero exposure.
    double iexpo = Math.max(1.0, texpo);
    double iperiod = Math.max(1.0, tperiod);

    // Bits 7 to 9 are cleared first so this OR leaves exactly mult there.
    state.xcdxxformat.PRINC &= ~0x380;
    state.xcdxxformat.PRINC
      |= mult << 7;

    // The (short) casts store counts up to 65535 in 16 bits, with values above 32767 becoming
    // negative. Readers mask with 0xFFFF.
    state.xcdxxformat.exsync = (short) IntX.round(iexpo);
    state.xcdxxformat.prin = (short) IntX.round(iperiod);
    }

  /**
   * Derives fieldperiodicity from PRINC bits 0–1 and trigger mode. Input enabled gives 8 when
   * continuous and 2 when single shot. Continuous only gives 1, and neither bit gives 4. Modes FRM
   * and FRS always give 1. It reads this.camstate, not a camera-state argument.
   */
  private void framemode(Kpxvidstate state)
    {
    IllunisXMVState camstate = (IllunisXMVState) this.camstate;
    if ((state.xcdxxformat.PRINC & 1) == 1 &&
        adjstate.trigmode == 'c' && (camstate.triggerMode != IntX.CCC('F', 'R', 'M') && (camstate.triggerMode != IntX.CCC('F', 'R', 'S'))))
        state.vidformat.is.fieldperiodicity = 8;
    else if ((state.xcdxxformat.PRINC & 1) == 1 && adjstate.trigmode == 's'
              && (camstate.triggerMode != IntX.CCC('F', 'R', 'M') && (camstate.triggerMode != IntX.CCC('F', 'R', 'S'))))
        state.vidformat.is.fieldperiodicity = 2;
    else if ((state.xcdxxformat.PRINC & 3) == 2 && (camstate.triggerMode != IntX.CCC('F', 'R', 'M') && (camstate.triggerMode != IntX.CCC('F', 'R', 'S'))))
        state.vidformat.is.fieldperiodicity = 1;
    else if ((state.xcdxxformat.PRINC & 3) == 0 && (camstate.triggerMode != IntX.CCC('F', 'R', 'M') && (camstate.triggerMode != IntX.CCC('F', 'R', 'S'))))
        state.vidformat.is.fieldperiodicity = 4;

    if (camstate.triggerMode == IntX.CCC('F', 'R', 'M') || camstate.triggerMode == IntX.CCC('F', 'R', 'S'))
        state.vidformat.is.fieldperiodicity = 1;
    }

 /**
  * AOI requests leave the camera, format and widgets unchanged.
  */
 @Override
 protected void aoiToWidgetsAndCameraAndFormat(CameraState camState, Kpxvidstate state
				     , Jpxywindow _aoi
				     , Jpxywindow _aoi_sub
				     , Jpxywindow _aoi_all
				     )
    {
    IllunisXMVState camstate = (IllunisXMVState) camState;
    }

  /**
   * Sub-AOI capture is reported as disabled for every camera state.
   */
  @Override
  protected boolean isCaptureSubEnabled(CameraState camState, Kpxvidstate state)
    {
    IllunisXMVState camstate = (IllunisXMVState) camState;
    return false;
    }

  /**
   * Full-AOI capture is likewise reported as disabled for every camera state.
   */
  @Override
  protected boolean isCaptureAllEnabled(CameraState camState, Kpxvidstate state)
    {
    IllunisXMVState camstate = (IllunisXMVState) camState;
    return false;
    }

  @Override
  public void muiAction(Object source, Object v, Object vprev)
    {
    // Widget values are copied into adjstate before base handling, so the conversion methods see
    // the edit.
    if (source instanceof MuiInput)
      getMuiInput(source);
    super.muiAction1(source, v);
    }

  /**
   * Only submodel 9477 has a camera name; all others get an empty string.
   */
  private String cameraName(int submodel)
    {
    switch (submodel)
      {
       case 9477:
       return "XMV11000";
      default:
      return "";
      }
    }
    
    @Override
    protected void exportCameraToFormat(CameraState camState, Kpxvidstate state)
    {
    if (pan_camctrl == null) return;
    try
      {
      // The first offset bytes of cntldata8 are the reset, transmit-EOT, receive-EOT and init
      // sections. The control's upload stream is appended after them. For example, 12 existing
      // bytes and a 40-byte stream give a 52-byte array with cntlcntadj 40.
      int offset = state.camcntl.cntlcntreset + state.camcntl.cntlcntxmteot + state.camcntl.cntlcntrcveot + state.camcntl.cntlcntinit;

      byte[] buf = pan_camctrl.getUploadDataStream();
      byte[] data = new byte[offset + buf.length];

      System.arraycopy(state.camcntl.cntldata8, 0, data, 0, offset);
      System.arraycopy( buf, 0, data, offset, buf.length);
      state.camcntl.cntldata8 = data;
      state.camcntl.cntlcntadj = buf.length;
      // Timeout and retry counts only grow: each is the larger of the existing value and what the
      // upload needs, with one extra retry.
      state.camcntl.cntlrcvtout = Math.max(state.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
      state.camcntl.cntlretries =  Math.max(state.camcntl.cntlretries, pan_camctrl.getUploadDataRetries() + 1);
      SerialControlParms rs232Parms = pan_camctrl.getRS232Parms();
      if (rs232Parms != null)
        state.camcntl.cntlparms[0] = rs232Parms.baud * 10;
      }
    catch (SerialControlException eek)
      {
      // A SerialControlException is logged through ErrLog and not rethrown, so the export returns
      // normally.
      ErrLog.post(this, eek);
      }
    }
    
  }
