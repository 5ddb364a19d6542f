/*
 * Automatic gain control panel that adds a choice of whether AGC may change gain, exposure or
 * both. It lays out a standard and an advanced parameter view, switched by a pair of flip buttons.
 * Parameters start as a copy of the keeper and become the keeper on dispose. Turning AGC on is
 * refused unless the serial channel is open or offline and lite mode does not block it. run1 is
 * the per-update step: outside the dead zone it moves exposure or gain toward the target, clamps
 * to the camera's min and max states, and sends the state only when something changed.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.ScrollPane;

class PIXCIDXXSI1280AGCPanel extends PIXCIDXXAGCPanel {
	protected PIXCIDXXSiliconImaging1280Adjust2 adjust;
	protected SiliconImaging1280State cam_state;
	protected SiliconImaging1280Control cam_ctrl;
	protected PIXCIDXXSI1280AGCParms parms;
	protected SerialControlParms rs232parms;

	protected MuiFlip flp_btn, flp_parms;

	protected MuiButton btn_advanced;
	protected MuiButton btn_standard;

	protected MuiGOnInput gon_control;

  public PIXCIDXXSI1280AGCPanel(PIXCIDXXSiliconImaging1280Adjust2 adjust, SiliconImaging1280State cam_state, SiliconImaging1280Control cam_ctrl, PIXCIDXXSI1280AGCParms parms, SerialControlParms rs232parms) {
	// The superclass gets a clone of the keeper; the cast at the parms assignment gives typed
	// access to that same object.
	super(adjust.pxlib, adjust.imageobj, adjust.imagevorker, cam_ctrl, (PIXCIDXXSI1280AGCParms)PIXCIDXXSI1280AGCParms.getKeeperCopy());
	this.adjust = adjust;
	this.cam_state = cam_state;
	this.cam_ctrl = cam_ctrl;
	this.rs232parms = rs232parms;
	this.parms = (PIXCIDXXSI1280AGCParms)(super.parms);

	MoiFrases frases = new MoiFrases(getClass());

	// Bound to the control bitmask; GAIN is 1 and EXPOSURE is 2, and each item toggles its own
	// bit.
	gon_control = new MuiGOnInput(this, new RefIntVar(this.parms.control), true, 131120);
	gon_control.addItem(frases, "AGC Adjusts Gain", "AGC Adjusts Gain", PIXCIDXXSI1280AGCParms.GAIN, PIXCIDXXSI1280AGCParms.GAIN, true);
	gon_control.addItem(frases, "AGC Adjusts Exp.", "AGC Adjusts Exposure", PIXCIDXXSI1280AGCParms.EXPOSURE, PIXCIDXXSI1280AGCParms.EXPOSURE, true);
	gon_control.setTip(frases, "AGC will operate by adjusting the camera's gain.", PIXCIDXXSI1280AGCParms.GAIN, PIXCIDXXSI1280AGCParms.GAIN);
	gon_control.setTip(frases, "AGC will operate by adjusting the camera's exposure.", PIXCIDXXSI1280AGCParms.EXPOSURE, PIXCIDXXSI1280AGCParms.EXPOSURE);

	btn_advanced = new MuiButton(this, frases, "Advanced >>", "AGC Advanced", MuiStyle1.intWidth, 64);
	btn_standard = new MuiButton(this, frases, "<< Standard", "AGC Standard", MuiStyle1.intWidth, 64);

	// scroller for top panel
	MuiPanel pan_scroller = new MuiPanel(new GridBagLayout());
	// Advanced view: all AGC tuning widgets, placed in a scroll panel below.
	AwtX.gridBagAdd(pan_scroller, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, lst_statistic);
	AwtX.gridBagAdd(pan_scroller, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, ni_target);
	AwtX.gridBagAdd(pan_scroller, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, lst_hysteresis);
	AwtX.gridBagAdd(pan_scroller, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, lst_aoisample);
	AwtX.gridBagAdd(pan_scroller, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, ni_accelerator);
	AwtX.gridBagAdd(pan_scroller, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, ni_updatetime);
	AwtX.gridBagAdd(pan_scroller, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.CENTER, ni_updatefield);

	// panel to put top widgets in
	MuiBoxN box_top = new MuiBoxN(frases, "", new GridBagLayout(), 3473408);
	AwtX.gridBagAdd(box_top, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.CENTER, on_mode, MuiStyle.getScaledVerticalInsets(0, 75));

	// panel to put bottom widgets in
	MuiBoxN box_bot = new MuiBoxN(frases, "", new GridBagLayout(), 3473408);
	// Standard view: the second statistic and target widgets plus the gain/exposure choice.
	AwtX.gridBagAdd(box_bot, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_statistic2);
	AwtX.gridBagAdd(box_bot, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.CENTER, GridBagConstraints.NONE, ni_target2);
	AwtX.gridBagAdd(box_bot, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.CENTER, gon_control, MuiStyle.getScaledVerticalInsets(50));

	flp_btn = new MuiFlip();
	flp_btn.add("a", btn_advanced);
	flp_btn.add("s", btn_standard);

	flp_parms = new MuiFlip();
	flp_parms.add("s", box_bot);
	flp_parms.add("a", new MuiScrollPanel(pan_scroller, ScrollPane.SCROLLBARS_AS_NEEDED, 3));

	swingSetLayout(new BorderLayout());
	swingAdd("North", box_top);
	swingAdd("Center", flp_parms);
	swingAdd("South", new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));

	setMuiDisable();
  }

  public void dispose() {
	// This panel's own parms object becomes the keeper, so the next getKeeperCopy starts from
	// these settings.
	PIXCIDXXSI1280AGCParms.setKeeper(parms);
	super.dispose();
  }

	protected void finalize() throws Throwable {
		super.finalize();
	}

	///////////////////////////////////////////////////////////////////////////
	// configuration
	///////////////////////////////////////////////////////////////////////////

	public void setMuiDisable() {
	  // gon_control is null until the constructor creates it, so earlier calls skip it.
	  if (gon_control != null) {
	    gon_control.setActive(active, 0);
	  }
	  super.setMuiDisable();
	}

	protected void getMuiInput(Object source) {
	  parms.control = gon_control.getTheVar().get();

	  super.getMuiInput(source);
	}

	///////////////////////////////////////////////////////////////////////////
	// user interface listener
	///////////////////////////////////////////////////////////////////////////
	public void muiAction(Object source, Object arg, Object extra) {
		// The two buttons swap both the parameter view and the button shown, and are not passed to
		// the superclass.
		if (source.equals(btn_advanced)) {
			flp_parms.setFlip("a");
			flp_btn.setFlip("s");
			return;
		}
		if (source.equals(btn_standard)) {
			flp_parms.setFlip("s");
			flp_btn.setFlip("a");
			return;
		}
		if (source.equals(on_mode)) {
		  // AGC cannot start without camera communication: an error names the serial parameters
		  // and the toggle is reset to off.
		  if (!cam_ctrl.isChannelOpenOrOffline()) {
		    ErrLog.postError((Component)this, new Frase(StringX.format(mesgNeeds232.string(), rs232parms.guiName())));
		    on_mode.updateVar(0);
		    return;
		  }
		  if (XxapIpr.isLiteMode(true, mesgNameAGC)) {
		    on_mode.updateVar(0);
		    return;
		  }
		  setOnOff(on_mode.getTheVar().get() == 1, true);
		  setMuiDisable();
		  // CamCtrl will take care of the rest
		  return;
		}
		super.muiAction(source, arg, extra);
	}

	///////////////////////////////////////////////////////////////////////////
	// agc logic
	///////////////////////////////////////////////////////////////////////////
	public void run1(double value, double target, double zone, double accelerator) {
		// Inside the dead zone nothing changes; e.g. target 0.5, value 0.48, zone 0.05 gives error
		// 0.02, so no step.
		if (Math.abs(target - value) > zone) {
			SiliconImaging1280State minst = cam_ctrl.getMinState(cam_state);
			SiliconImaging1280State maxst = cam_ctrl.getMaxState(cam_state);
			SiliconImaging1280State atom = cam_ctrl.getAtomState(cam_state);

			double gain = cam_state.gain;
			double exp = cam_state.exposure;
			// -1 means the image is brighter than the target and must be darkened.
			double direction = target < value ? -1 : 1;

			// Each threshold passed multiplies the step by max(1, 2*accelerator). For example, accelerator 2
			// with error 0.3 gives 4*4*4 = 64. With accelerator at or below 0.5 the factor stays 1.
			if (Math.abs(target - value) > 0.0625)
			   direction *= Math.max(1, 2 * accelerator);
			if (Math.abs(target - value) > 0.125)
			   direction *= Math.max(1, 2 * accelerator);
			if (Math.abs(target - value) > 0.25)
			   direction *= Math.max(1, 2 * accelerator);

			// darkening adjusts gain first, brightening adjusts exposure first
			if (direction < 0) {
				// Gain drops by one control step, clamped to the min and max states.
				if ((parms.control & PIXCIDXXSI1280AGCParms.GAIN) != 0) {
					SiliconImaging1280State trial = cam_ctrl.getDecState(cam_state, -1);
					gain = Math.max(minst.gain, Math.min(maxst.gain, trial.gain));
				}

				// exposure
				if (gain == cam_state.gain) {					
					// Exposure is lowered only when gain did not move, i.e. gain is at its floor
					// or disabled.
					if ((parms.control & PIXCIDXXSI1280AGCParms.EXPOSURE) != 0) {
						double trial;

						// With a multiplier in use the step is one atom; otherwise it is max(atom,
						// 2.5% of exposure) times |direction|, e.g. exposure 10, direction -8
						// gives 10 - 0.25*8 = 8.
						if (cam_state.expMult != 0)
						   trial = exp - atom.exposure;
						else
						   trial = exp - Math.max(atom.exposure, exp * 0.025) * -direction;

						exp = Math.max(minst.exposure, Math.min(maxst.exposure, trial));
					}
				}
			} else {
				// exposure
				if ((parms.control & PIXCIDXXSI1280AGCParms.EXPOSURE) != 0) {
					double trial;

					// Same stepping as darkening, e.g. exposure 10, atom 0.01, direction 4 gives
					// 10 + 0.25*4 = 11, then clamped to the max state.
					if (cam_state.expMult != 0)
					   trial = exp + atom.exposure;
					else
					   trial = exp + Math.max(atom.exposure, exp * 0.025) * +direction;

					exp = Math.max(minst.exposure, Math.min(maxst.exposure, trial));
				}

				// gain ... only adjust if ceiling was set by finest atom of
				// exposure (i.e. there is no room or no size for another mult)
				if (Math.abs(exp - cam_state.exposure) < atom.exposure) {
					// Raised by one control step via getIncState, clamped to the min and max
					// states.
					if ((parms.control & PIXCIDXXSI1280AGCParms.GAIN) != 0) {
						SiliconImaging1280State trial = cam_ctrl.getIncState(cam_state, +1);
						gain = Math.max(minst.gain, Math.min(maxst.gain, trial.gain));
					}
				}
			}

			// if changed, set values in camera state and send control
			if (Math.abs(gain - cam_state.gain) > 0 ||
			    Math.abs(exp - cam_state.exposure) >= atom.exposure ||
			    (cam_state.expMult != 0 &&
			     exp != cam_state.exposure)) {

				// Sent when gain changed, exposure moved at least one atom, or a multiplier was in
				// use and exposure changed at all; expMult is cleared so later steps use the
				// percentage rule.
				cam_state.gain = gain;
				cam_state.exposure = exp;
				cam_state.expMult = 0;

				cam_ctrl.setCameraState(cam_state, 102);
			}
		}
	}
}
