/*
 * Builds the AGC settings panel for a camera and, in run1, steps that camera's gain and exposure
 * toward a target. The constructor takes a clone of the saved AGC parameters and adds a
 * gain/exposure control choice and advanced/standard flips to the inherited widgets. dispose
 * stores the edited copy back as the saved keeper. getMuiInput copies the control choice into
 * parms.control, and muiAction switches views, or turns AGC on only when the camera channel is
 * usable and lite mode does not block it.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSI640AGCPanel extends PIXCIDXXAGCPanel {

  protected PIXCIDXXSiliconImaging640Adjust2 adjust;
  protected SiliconImaging640State cam_state;
  protected SiliconImaging640Control cam_ctrl;
  protected PIXCIDXXSI640AGCParms parms;
  protected SerialControlParms rs232parms;

  protected MuiFlip flp_parms;
  protected MuiFlip flp_btn;
  protected MuiButton btn_advanced;
  protected MuiButton btn_standard;
  protected MuiGOnInput gon_control;

  public PIXCIDXXSI640AGCPanel(
      PIXCIDXXSiliconImaging640Adjust2 adjust,
      SiliconImaging640State cam_state,
      SiliconImaging640Control cam_ctrl,
      PIXCIDXXSI640AGCParms parms1,
      SerialControlParms rs232parms
      ) {
    // The superclass receives a private clone of the keeper, so edits stay local until dispose
    // publishes them; parms below is that same clone cast back.
    super(
        adjust.pxlib,adjust.imageobj,adjust.imagevorker,
        cam_ctrl,
        (PIXCIDXXSI640AGCParms)PIXCIDXXSI640AGCParms.getKeeperCopy()
        );
    this.adjust = adjust;
    this.cam_state = cam_state;
    this.cam_ctrl = cam_ctrl;
    this.rs232parms = rs232parms;
    parms = (PIXCIDXXSI640AGCParms)super.parms;
    MoiFrases frases=new MoiFrases(getClass());

    // RefIntVar starts from the current control flags; the widget's value is read back into
    // parms.control in getMuiInput.
    gon_control = new MuiGOnInput(this,new RefIntVar(parms.control),
        true,131120);
    gon_control.addItem(frases,"AGC Adjusts Gain",
        "AGC Adjusts Gain",
        PIXCIDXXSI640AGCParms.GAIN,PIXCIDXXSI640AGCParms.GAIN,
        true);
    gon_control.addItem(frases,"AGC Adjusts Exp.",
        "AGC Adjusts Exposure",
        PIXCIDXXSI640AGCParms.EXPOSURE,PIXCIDXXSI640AGCParms.EXPOSURE,
        true);
    gon_control.setTip(frases,"AGC will operate by adjusting the camera's gain.",
        PIXCIDXXSI640AGCParms.GAIN,PIXCIDXXSI640AGCParms.GAIN);
    gon_control.setTip(frases,"AGC will operate by adjusting the camera's exposure.",
        PIXCIDXXSI640AGCParms.EXPOSURE,PIXCIDXXSI640AGCParms.EXPOSURE);

    btn_advanced = new MuiButton(this,frases,"Advanced >>","AGC Advanced",
        MuiStyle1.intWidth, 64);
    btn_standard = new MuiButton(this,frases,"<< Standard","AGC Standard",
        MuiStyle1.intWidth, 64);

    MuiPanel p1=new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(p1,0,-1,1,1,GridBagConstraints.CENTER,
        lst_statistic);
    AwtX.gridBagAdd(p1,0,-1,1,1,GridBagConstraints.CENTER,
        ni_target);
    AwtX.gridBagAdd(p1,0,-1,1,1,GridBagConstraints.CENTER,
        lst_hysteresis);
    AwtX.gridBagAdd(p1,0,-1,1,1,GridBagConstraints.CENTER,
        lst_aoisample);
    AwtX.gridBagAdd(p1,0,-1,1,1,GridBagConstraints.CENTER,
        ni_accelerator);
    AwtX.gridBagAdd(p1,0,-1,1,1,GridBagConstraints.CENTER,
        ni_updatetime);
    AwtX.gridBagAdd(p1,0,-1,1,1,GridBagConstraints.CENTER,
        ni_updatefield);

    MuiBoxN p4=new MuiBoxN(frases,"",new GridBagLayout(),3473408);
    AwtX.gridBagAdd(p4,0,-1,1,1,GridBagConstraints.CENTER,
        on_mode,
        MuiStyle.getScaledVerticalInsets(0,75)
        );

    MuiBoxN p2=new MuiBoxN(frases,"",new GridBagLayout(),3473408);
    AwtX.gridBagAdd(p2,0,-1,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,
        lst_statistic2);
    AwtX.gridBagAdd(p2,0,-1,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,
        ni_target2);
    AwtX.gridBagAdd(p2,0,-1,1,1,GridBagConstraints.CENTER,
        gon_control,
        MuiStyle.getScaledVerticalInsets(50));

    flp_btn = new MuiFlip();
    flp_btn.add("a",btn_advanced);
    flp_btn.add("s",btn_standard);

    // The button flip and the parameter flip are switched together in muiAction: showing the
    // advanced scroll panel shows the standard button, and the reverse.
    flp_parms = new MuiFlip();
    flp_parms.add("s",p2);
    flp_parms.add("a",new MuiScrollPanel(p1,0,3));

    swingSetLayout(new BorderLayout());
    swingAdd("North", p4);
    swingAdd("Center",flp_parms);
    swingAdd("South", new MuiBorderPanel(btn_aoi,null,null,null,flp_btn));
    setMuiDisable();
 }

  public void dispose() {
    // Publishes this panel's copy as the keeper itself, not a clone, so the next panel's
    // getKeeperCopy starts from these edits.
    PIXCIDXXSI640AGCParms.setKeeper(parms);
    super.dispose();
  }

  protected void finalize() throws Throwable {
    super.finalize();
  }

  public void setMuiDisable() {
    // gon_control is null until the constructor assigns it, so calls made before then skip it.
    if (gon_control!=null)
      gon_control.setActive(active,0);
    super.setMuiDisable();
  }

 protected void getMuiInput(Object sender) {
   // Copies the widget's value into parms.control before the superclass handles the rest of the
   // input.
   parms.control=gon_control.getTheVar().get();
   super.getMuiInput(sender);
 }

  public void muiAction(Object sender,Object message,Object extra) {
    if (sender.equals(btn_advanced)) {
      flp_parms.setFlip("a"); flp_btn.setFlip("s");
    }
    else if (sender.equals(btn_standard)) {
      flp_parms.setFlip("s"); flp_btn.setFlip("a");
    }
    else if (sender.equals(on_mode)) {
      // Turning AGC on needs an open or offline camera channel; otherwise an error names the
      // serial settings and the switch is forced back to 0.
      if (!cam_ctrl.isChannelOpenOrOffline()) {
        ErrLog.postError((Component)this,new Frase(
            StringX.format(mesgNeeds232.string(),rs232parms.guiName()) ) );
        on_mode.updateVar(0);
      }
      else {
        if (XxapIpr.isLiteMode(true,mesgNameAGC)) {
          on_mode.updateVar(0);
        }
        else {
          // Value 1 turns AGC on and any other value turns it off; the enable states are then
          // refreshed to match.
          setOnOff(on_mode.getTheVar().get() == 1, true);
          setMuiDisable();
        }
      }
    }
    else {
      super.muiAction(sender,message,extra);
    }
  }

  /**
   * Moves gain and exposure once per call when target and statistic differ by more than tolerance;
   * target below statistic lowers them, above raises them.
   */
  public void run1(double statistic,double target,
      double tolerance,double accelerator) {
    // A gap at or below tolerance leaves the camera untouched.
    if (Math.abs(target-statistic)>tolerance) {
      SiliconImaging640State camstate_min = cam_ctrl.getMinState(cam_state);
      SiliconImaging640State camstate_max = cam_ctrl.getMaxState(cam_state);
      // The atom state gives the smallest exposure step, which is also the threshold for whether
      // an exposure change counts.
      SiliconImaging640State camstate_atom = cam_ctrl.getAtomState(cam_state);
      double gaingang = cam_state.gaingang;
      double exposure = cam_state.exposure;
      double rate = (target < statistic) ? -1.0 : 1.0;
      // Each threshold crossed multiplies the step by max(1, 2*accelerator). With accelerator 2, a gap
      // of 0.3 crosses all three and gives rate 64; with accelerator at most 0.5 it stays 1.
      if (Math.abs(target-statistic)>16.0/256)
        rate *= Math.max(1,2*accelerator);
      if (Math.abs(target-statistic)>32.0/256)
        rate *= Math.max(1,2*accelerator);
      if (Math.abs(target-statistic)>64.0/256)
        rate *= Math.max(1,2*accelerator);
      // When lowering, gain is cut first; exposure moves only if gain did not change, either
      // because it is at its limit or because GAIN is not in control.
      if (rate<0) {
        if ((parms.control & PIXCIDXXSI640AGCParms.GAIN) != 0) {
          // The cast truncates, so rate 1.5 from accelerator 0.75 steps by 1.
          SiliconImaging640State inc_state = cam_ctrl.getDecState(cam_state,(int)Math.abs(rate));
          gaingang = Math.max(camstate_min.gaingang,
                              Math.min(camstate_max.gaingang,inc_state.gaingang));
        }
        if (gaingang == cam_state.gaingang  && (parms.control & PIXCIDXXSI640AGCParms.EXPOSURE) != 0) {
          double exp;
          // With expMult nonzero the step is one atom whatever the rate; otherwise it is the
          // larger of an atom and 2.5% of exposure, times the rate. Example: exposure 10, atom
          // 0.1, rate -4 gives step 0.25*4 = 1, so exposure becomes 9.
          if (cam_state.expMult!=0)
            exp = exposure - camstate_atom.exposure;
          else exp=exposure-Math.max(camstate_atom.exposure,exposure*0.025)*-rate;
          exposure = Math.max(camstate_min.exposure,
                              Math.min(camstate_max.exposure, exp));
        }
      }
      else { // >0
        // When raising, exposure goes first, and gain rises only if exposure moved less than one
        // atom, for instance when exposure is clamped at its maximum or EXPOSURE is off.
        if ((parms.control & PIXCIDXXSI640AGCParms.EXPOSURE) != 0) {
          double exp;
          if (cam_state.expMult!=0)
            exp = exposure + camstate_atom.exposure;
          else exp=exposure+Math.max(camstate_atom.exposure,exposure*0.025)*rate;
          exposure = Math.max(camstate_min.exposure,
                              Math.min(camstate_max.exposure, exp));
        }
        if (Math.abs(exposure-cam_state.exposure)<camstate_atom.exposure
            && (parms.control & PIXCIDXXSI640AGCParms.GAIN) != 0) {
          SiliconImaging640State inc_state = cam_ctrl.getIncState(
              cam_state,(int)Math.abs(rate));
          gaingang = Math.max(camstate_min.gaingang,
                              Math.min(camstate_max.gaingang, inc_state.gaingang));
        }
      }
      // The camera is written only for a real change: any gain difference, an exposure move of at
      // least one atom, or, with expMult nonzero, any exposure difference at all.
      if (Math.abs(gaingang-cam_state.gaingang)>0 ||
          Math.abs(exposure-cam_state.exposure)>=camstate_atom.exposure ||
          (cam_state.expMult!=0 &&
           exposure!=cam_state.exposure)
         ) {
        cam_state.gaingang = gaingang;
        cam_state.exposure = exposure;
        cam_ctrl.setStateConstraints(cam_ctrl.ni_gaingang,cam_state);
        cam_ctrl.setCameraState(cam_state,102);
      }
    }
  }

}
