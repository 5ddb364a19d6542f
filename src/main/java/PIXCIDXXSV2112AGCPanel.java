/*
 * Builds the AGC settings panel for this camera: it adds gain and exposure limit inputs and a
 * choice of which of the two AGC may adjust to the controls it inherits, and shows them in a
 * standard or an advanced view. The constructor gives the superclass a clone of the static keeper
 * parameters and then uses that same object through super.parms. getMuiInput copies the input
 * values back into it, and dispose stores it as the new keeper. Given a measured statistic and a
 * target, run1 computes a new gain and exposure within the user limits and the camera's min/max
 * state, and writes to the camera only when the change is large enough.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

// constraints on target values (range) via ranges provided on gui panel.
// note that new values can bump the current ones.

class PIXCIDXXSV2112AGCPanel extends PIXCIDXXAGCPanel
{

  protected PIXCIDXXSV2112Adjust2 adjust;
  protected SiliconVideo2112State cam_state;
  protected SiliconVideo2112Control cam_ctrl;
  /**
   * Same object as super.parms, cast to this subclass in the constructor, so the base panel and
   * this class read and write one set of values.
   */
  protected PIXCIDXXSV2112AGCParms parms;
  protected SerialControlParms rs232parms;

  /**
   * flp_parms switches between the standard ("s") and advanced ("a") views; flp_btn shows
   * whichever button leads to the other view.
   */
  protected MuiFlip flp_parms;
  protected MuiFlip flp_btn;

  protected MuiButton btn_advanced;
  protected MuiButton btn_standard;

  protected MuiNumInput ni_minexp;
  protected MuiNumInput ni_maxexp;
  protected MuiNumInput ni_mingain;
  protected MuiNumInput ni_maxgain;
  protected MuiGOnInput gon_control;

  public PIXCIDXXSV2112AGCPanel(
      PIXCIDXXSV2112Adjust2 adjust,
      SiliconVideo2112State cam_state,
      SiliconVideo2112Control cam_ctrl,
      PIXCIDXXSV2112AGCParms parms,
      SerialControlParms rs232parms)
  {
    // The superclass gets a clone, so edits made while the panel is open do not reach the keeper
    // until dispose calls setKeeper.
    super(
        adjust.pxlib,
        adjust.imageobj,
        adjust.imagevorker,
        cam_ctrl,
        (PIXCIDXXSV2112AGCParms) PIXCIDXXSV2112AGCParms.getKeeperCopy(),
        2);
    this.adjust = adjust;
    this.cam_state = cam_state;
    this.cam_ctrl = cam_ctrl;
    this.rs232parms = rs232parms;

    // Must come after super(), because super.parms is the clone that was passed up; the inputs
    // below are seeded from its fields.
    this.parms = (PIXCIDXXSV2112AGCParms) super.parms;

    MoiFrases frases = new MoiFrases(getClass());

    // The gain limits accept 0 up to Float.MAX_VALUE, the same value the parms use by default, so
    // a default maximum leaves only the camera's own range in force.
    ni_mingain =
        new MuiNumInput(
            this,
            frases,
            "Min Gain",
            "ACG Min Gain",
            new RefDblVar(this.parms.mingain),
            new MoiConstraintDbl(0.0, Float.MAX_VALUE),
            new MoiStrDbl(102, 1, MuiStyle1.intWidth),
            new MoiIncDecDbl(1),
            MuiStyle1.intWidth * 6 / 8,
            1078001696);

    ni_maxgain =
        new MuiNumInput(
            this,
            frases,
            "Max Gain",
            "ACG Max Gain",
            new RefDblVar(this.parms.maxgain),
            new MoiConstraintDbl(0.0, Float.MAX_VALUE),
            new MoiStrDbl(102, 1, MuiStyle1.intWidth),
            new MoiIncDecDbl(1),
            MuiStyle1.intWidth * 6 / 8,
            1078001696);
    ni_maxgain.setTip(frases, "Maximum value of gain set by AGC when the current image is too dark.");
    ni_mingain.setTip(frases, "Minimum value of gain set by AGC when the current image is too bright.");

    // The exposure limits use the time-specific constraint and formatter variants; otherwise they
    // are built like the gain limits.
    ni_minexp =
        new MuiNumInput(
            this,
            frases,
            "Min Exposure",
            "ACG Min Exposure",
            new RefDblVar(this.parms.minexp),
            new MoiConstraintDblTime(0.0, Float.MAX_VALUE),
            new MoiStrDblTime(102, 1, MuiStyle1.intWidth, 7, 2, 2),
            new MoiIncDecDbl(1),
            MuiStyle1.intWidth * 6 / 8,
            1078001696);

    ni_maxexp =
        new MuiNumInput(
            this,
            frases,
            "Max Exposure",
            "ACG Max Exposure",
            new RefDblVar(this.parms.maxexp),
            new MoiConstraintDblTime(0.0, Float.MAX_VALUE),
            new MoiStrDblTime(102, 1, MuiStyle1.intWidth, 7, 2, 2),
            new MoiIncDecDbl(1),
            MuiStyle1.intWidth * 6 / 8,
            1078001696);
    ni_maxexp.setTip(frases, "Maximum value of exposure set by AGC when the current image is too dark.");
    ni_minexp.setTip(frases, "Minimum value of exposure set by AGC when the current image is too bright.");

    // control is a bitmask; setMuiDisable and run1 test its GAIN and EXPOSURE bits separately, so
    // either, both or neither may be set.
    gon_control =
        new MuiGOnInput(
            this, new RefIntVar(this.parms.control), true, 131120);
    gon_control.addItem(
        frases,
        "AGC Adjusts Gain",
        "AGC Adjusts Gain",
        PIXCIDXXSV2112AGCParms.GAIN,
        PIXCIDXXSV2112AGCParms.GAIN,
        true);
    gon_control.addItem(
        frases,
        "AGC Adjusts Exp.",
        "AGC Adjusts Exposure",
        PIXCIDXXSV2112AGCParms.EXPOSURE,
        PIXCIDXXSV2112AGCParms.EXPOSURE,
        true);
    gon_control.setTip(frases, "AGC will operate by adjusting the camera's gain.", PIXCIDXXSV2112AGCParms.GAIN, PIXCIDXXSV2112AGCParms.GAIN);
    gon_control.setTip(frases, "AGC will operate by adjusting the camera's exposure.", PIXCIDXXSV2112AGCParms.EXPOSURE, PIXCIDXXSV2112AGCParms.EXPOSURE);

    btn_advanced =
        new MuiButton(
            this,
            frases,
            "Advanced >>",
            "AGC Advanced",
            MuiStyle1.intWidth,
            64);
    btn_standard =
        new MuiButton(
            this,
            frases,
            "<< Standard",
            "AGC Standard",
            MuiStyle1.intWidth,
            64);

    // place interactors and layout panel

    MuiPanel cen = new MuiPanel(new GridBagLayout());
    // The advanced view stacks every inherited input plus the four limits in one column, using
    // RELATIVE rows, and is wrapped in a scroll panel below.
    AwtX.gridBagAdd(cen, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, lst_statistic);
    AwtX.gridBagAdd(cen, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, ni_target);
    AwtX.gridBagAdd(cen, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, lst_hysteresis);
    AwtX.gridBagAdd(cen, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, lst_aoisample);
    AwtX.gridBagAdd(cen, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, ni_accelerator);
    AwtX.gridBagAdd(cen, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, ni_updatetime);
    AwtX.gridBagAdd(cen, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, ni_updatefield);
    AwtX.gridBagAdd(cen, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, ni_mingain);
    AwtX.gridBagAdd(cen, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, ni_maxgain);
    AwtX.gridBagAdd(cen, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, ni_minexp);
    AwtX.gridBagAdd(cen, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, ni_maxexp);

    MuiBoxN north = new MuiBoxN(frases, "", new GridBagLayout(), 3473408);
    // north holds the on/off mode switch and stays visible in both views.
    AwtX.gridBagAdd(north, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, on_mode, MuiStyle.getScaledVerticalInsets(0, 75));

    // The standard view shows only the second statistic list, the target and the gain/exposure
    // choice.
    MuiBoxN center = new MuiBoxN(frases, "", new GridBagLayout(), 3473408);
    AwtX.gridBagAdd(
        center,
        0,
        GridBagConstraints.RELATIVE,
        1,
        1,
        GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        lst_statistic2);
    AwtX.gridBagAdd(
        center,
        0,
        GridBagConstraints.RELATIVE,
        1,
        1,
        GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        ni_target2);
    AwtX.gridBagAdd(
        center,
        0,
        GridBagConstraints.RELATIVE,
        1,
        1,
        GridBagConstraints.CENTER,
        gon_control,
        MuiStyle.getScaledVerticalInsets(50));

    flp_btn = new MuiFlip();
    flp_btn.add("a", btn_advanced);
    flp_btn.add("s", btn_standard);

    flp_parms = new MuiFlip();
    flp_parms.add("s", center);
    flp_parms.add("a", new MuiScrollPanel(cen, 0, 3));

    swingSetLayout(new BorderLayout());
    swingAdd("North", north);
    swingAdd("Center", flp_parms);
    swingAdd("South", new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));

    // setMuiDisable skips these inputs while ni_mingain is null; this call applies the enable
    // state once all of them exist.
    setMuiDisable();
  }

  public void dispose()
  {
    // The edited parms become the keeper, so the next panel's getKeeperCopy starts from them.
    PIXCIDXXSV2112AGCParms.setKeeper(parms);

    super.dispose();
  }

  protected void finalize() throws Throwable
  {
    super.finalize();
  }

  public void setMuiDisable()
  {
    if (ni_mingain != null)
    {
      gon_control.setActive(active, 0);
      // Each limit pair is active only when its bit is set; for example, control == GAIN enables
      // the gain limits and disables the exposure limits.
      ni_mingain.setActive(active && (parms.control & PIXCIDXXSV2112AGCParms.GAIN) != 0, 0);
      ni_maxgain.setActive(active && (parms.control & PIXCIDXXSV2112AGCParms.GAIN) != 0, 0);
      ni_minexp.setActive(active && (parms.control & PIXCIDXXSV2112AGCParms.EXPOSURE) != 0, 0);
      ni_maxexp.setActive(active && (parms.control & PIXCIDXXSV2112AGCParms.EXPOSURE) != 0, 0);
    }
    super.setMuiDisable();
  }

  protected void getMuiInput(Object source)
  {
    // Subclass fields are copied before the superclass reads its own inputs, so parms is complete
    // when super.getMuiInput runs.
    parms.mingain = ((RefDbl) (ni_mingain.getTheVar())).get();
    parms.maxgain = ((RefDbl) (ni_maxgain.getTheVar())).get();
    parms.minexp = ((RefDbl) (ni_minexp.getTheVar())).get();
    parms.maxexp = ((RefDbl) (ni_maxexp.getTheVar())).get();

    parms.control = gon_control.getTheVar().get();

    super.getMuiInput(source);
  }

  public void muiAction(Object source, Object id, Object extra)
  {
    // Each view button flips both the view and the button, so the visible button always leads to
    // the other view.
    if (source.equals(btn_advanced))
    {
      flp_parms.setFlip("a");
      flp_btn.setFlip("s");
    }
    else if (source.equals(btn_standard))
    {
      flp_parms.setFlip("s");
      flp_btn.setFlip("a");
    }
    else if (source.equals(on_mode))
    {
      // AGC can be switched on only when the camera channel is open or offline; otherwise an error
      // naming the serial settings is posted and the switch is reset to 0 (off).
      if (!cam_ctrl.isChannelOpenOrOffline())
      {
        ErrLog.postError((Component) this,
            Frase.format(mesgNeeds232, new Frase(rs232parms.guiName())));
        on_mode.updateVar(0);
      }
      else
      {
        // A switch value of 1 means on; the enable state is then refreshed to match.
        setOnOff(on_mode.getTheVar().get() == 1, true);
        setMuiDisable();
      }
    }
    else
    {
      super.muiAction(source, id, extra);
    }
  }

  /**
   * Does nothing while the statistic lies within clamp of the target. When darkening, it lowers
   * gain first and moves exposure only if gain barely changed; when brightening, it does the
   * reverse. Each result is clamped first to the user limits, then to the camera's min/max state,
   * so the camera limits win.
   */
  public void run1(double statistic, double target, double clamp, double speed)
  {
    if (Math.abs((target - statistic)) > clamp)
    {
      SiliconVideo2112State min_state = cam_ctrl.getMinState(cam_state);
      SiliconVideo2112State max_state = cam_ctrl.getMaxState(cam_state);
      // atom_state holds the smallest steps for gain and exposure; they serve both as step units
      // and as the test for "no real change".
      SiliconVideo2112State atom_state = cam_ctrl.getAtomState(cam_state);

      // All work is done on local copies; cam_state is changed only if the final threshold test
      // passes.
      double exposure = cam_state.exposure;
      double gaingang = cam_state.gaingang;

      // The step is -1 when target is below statistic, else +1. Each threshold exceeded multiplies it
      // by max(1, 2*speed). Example: speed 3, difference 0.3 gives ±6*6*6 = ±216. With speed ≤ 0.5
      // the step stays ±1.
      double step = (target < statistic) ? -1 : +1;
      if (Math.abs((target - statistic)) > 0.0625) step *= Math.max(1.0, 2 * speed);
      if (Math.abs((target - statistic)) > 0.125) step *= Math.max(1.0, 2 * speed);
      if (Math.abs((target - statistic)) > 0.25) step *= Math.max(1.0, 2 * speed);

      if (step < 0)
      {
        // decrease (darker): lower the gain first, then exposure
        if ((parms.control & PIXCIDXXSV2112AGCParms.GAIN) != 0)
        {
          // Step count plus 2% of the remaining headroom to the maximum, per step. Example:
          // gaingang 10, max 40, atom 1, step -1 gives 10 - 1 - 30*0.02 = 8.4 before clamping.
          double value = gaingang + step * atom_state.gaingang + (max_state.gaingang - gaingang) * 0.02 * step;
          value = Math.max(parms.mingain, Math.min(parms.maxgain, value));
          gaingang = Math.max(min_state.gaingang, Math.min(max_state.gaingang, value));
        }

        // A gain change smaller than one atom means gain is not selected or is held at a limit, so
        // exposure takes over.
        if (Math.abs(gaingang - cam_state.gaingang) < atom_state.gaingang)
        {
          if ((parms.control & PIXCIDXXSV2112AGCParms.EXPOSURE) != 0)
          {
            double value = 0;
            // With expMult nonzero, exposure moves one atom whatever the step size; otherwise it
            // moves by max(atom, 2.5% of exposure) per step. Example: exposure 40, atom 0.1, step
            // -6 gives 40 - max(0.1, 1.0)*6 = 34.
            if (cam_state.expMult != 0) value = exposure - atom_state.exposure;
            else value = exposure - Math.max(atom_state.exposure, exposure * 0.025) * -step;
            value = Math.max(parms.minexp, Math.min(parms.maxexp, value));
            exposure = Math.max(min_state.exposure, Math.min(max_state.exposure, value));
          }
        }
      }
      else
      {
        // increase (brighter): raise the exposure first, then gain
        if ((parms.control & PIXCIDXXSV2112AGCParms.EXPOSURE) != 0)
        {
          double value = 0;
          // Same rule as the darkening branch, with the sign reversed: one atom when expMult is
          // nonzero, otherwise max(atom, 2.5% of exposure) times step.
          if (cam_state.expMult != 0) value = exposure + atom_state.exposure;
          else value = exposure + Math.max(atom_state.exposure, exposure * 0.025) * step;
          value = Math.max(parms.minexp, Math.min(parms.maxexp, value));
          exposure = Math.max(min_state.exposure, Math.min(max_state.exposure, value));
        }
        // Gain is raised only when exposure moved by less than one atom, that is, when exposure is
        // not selected or is held at a limit.
        if (Math.abs(exposure - cam_state.exposure) < atom_state.exposure)
        {
          if ((parms.control & PIXCIDXXSV2112AGCParms.GAIN) != 0)
          {
            double value = gaingang + step * atom_state.gaingang + (max_state.gaingang - gaingang) * 0.02 * step;
            value = Math.max(parms.mingain, Math.min(parms.maxgain, value));
            gaingang = Math.max(min_state.gaingang, Math.min(max_state.gaingang, value));
          }
        }
      }

      // Changes below two gain atoms and one exposure atom are dropped, except that with expMult
      // nonzero any exposure change is written. The next call starts again from the unchanged
      // cam_state.
      if (Math.abs(gaingang - cam_state.gaingang) >= (2 * atom_state.gaingang)
          || Math.abs(exposure - cam_state.exposure) >= atom_state.exposure
          || (cam_state.expMult != 0 && exposure != cam_state.exposure))
      {
        cam_state.gaingang = gaingang;
        cam_state.exposure = exposure;
        // The constraints are updated from the new state before the state is sent to the camera.
        cam_ctrl.setStateConstraints(cam_ctrl.ni_gaingang, cam_state);
        cam_ctrl.setCameraState(cam_state, 102);
      }
    }
  }

}
