/*
 * Builds the automatic gain control panel for an SI1300 camera and runs its control step. The
 * constructor takes a clone of the shared AGC parameters, adds gain/exposure selection and
 * priority inputs to the inherited controls, and lays out a standard and an advanced view that two
 * flip buttons swap. getMuiInput copies widget values back into that clone. run1 reads them to
 * move the camera's gain and exposure toward the target. dispose installs the edited clone as the
 * new shared parameters.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * AGC panel for the SI1300 camera.
 */
class PIXCIDXXSI1300AGCPanel extends PIXCIDXXAGCPanel {
	protected PIXCIDXXSiliconImaging1300Adjust2 adjust;
	protected SiliconImaging1300State cam_state;
	protected SiliconImaging1300Control cam_ctrl;
	protected PIXCIDXXSI1300AGCParms parms;
	protected SerialControlParms rs232parms;

	protected MuiFlip flp_parms, flp_btn;
	protected MuiButton btn_advanced, btn_standard;
	protected MuiGOnInput gon_control;
	protected MuiListInput lst_priority;

	/** Constructor. */
	public PIXCIDXXSI1300AGCPanel(
		PIXCIDXXSiliconImaging1300Adjust2 adjust,
		SiliconImaging1300State cam_state,
		SiliconImaging1300Control cam_ctrl,
		PIXCIDXXSI1300AGCParms parms,
		SerialControlParms rs232parms
	) {
		super(
			adjust.pxlib,
			adjust.imageobj,
			adjust.imagevorker,
			cam_ctrl,
			(PIXCIDXXSI1300AGCParms)PIXCIDXXSI1300AGCParms.getKeeperCopy()
		);
		this.adjust = adjust;
		this.cam_state = cam_state;
		this.cam_ctrl = cam_ctrl;
		this.rs232parms = rs232parms;
		// super.parms holds the clone passed above; this typed reference lets the panel edit it,
		// and dispose later hands this same object to setKeeper.
		this.parms = (PIXCIDXXSI1300AGCParms)super.parms;

		MoiFrases frases = new MoiFrases(getClass());

		// Simple mode
		lst_priority = new MuiListInput(
			this, new RefIntVar(this.parms.priority), frases, "AGC Adjust Priority", "AGC Adjust Priority",
			MuiStyle1.intWidth, true, 32
		);
			// Each item packs the first adjustment in the low byte and the second in the high
			// byte, so Gain/Exp is 1|(2<<8) = 513; run1 reads the low byte first when brightening
			// and the high byte first when darkening.
			lst_priority.addItem(frases, "Gain/Exp",PIXCIDXXSI1300AGCParms.GAIN|(PIXCIDXXSI1300AGCParms.EXPOSURE<<8));
			lst_priority.addItem(frases, "Exp/Gain",PIXCIDXXSI1300AGCParms.EXPOSURE|(PIXCIDXXSI1300AGCParms.GAIN<<8));
			lst_priority.fixVar();
			lst_priority.setTip(frases,
				"For an image which is too dark, whether the gain or "+
				"the exposure should be adjusted first.  The opposite"+
				" "+
				"is done for images which are too bright."
			);
		// Each item below ties one bit of parms.control to a toggle; run1 tests those bits with &
		// so gain and exposure can be enabled independently.
		gon_control = new MuiGOnInput(
			this, new RefIntVar(this.parms.control), true,
			131120
		);
			gon_control.addItem(frases, "AGC Adjusts Gain", "AGC Adjusts Gain",
				PIXCIDXXSI1300AGCParms.GAIN, PIXCIDXXSI1300AGCParms.GAIN,true
			);
			gon_control.addItem(frases, "AGC Adjusts Exp.", "AGC Adjusts Exposure",
				PIXCIDXXSI1300AGCParms.EXPOSURE, PIXCIDXXSI1300AGCParms.EXPOSURE,true
			);
			gon_control.setTip(frases,
				"AGC will operate by adjusting the camera's gain.",
				PIXCIDXXSI1300AGCParms.GAIN, PIXCIDXXSI1300AGCParms.GAIN
			);
			gon_control.setTip(frases,
				"AGC will operate by adjusting the camera's exposure.",
				PIXCIDXXSI1300AGCParms.EXPOSURE, PIXCIDXXSI1300AGCParms.EXPOSURE
			);

		// Buttons to switch between standard/advanced
		btn_advanced = new MuiButton(this, frases, "Advanced >>", "AGC Advanced", MuiStyle1.intWidth, 64);
		btn_standard = new MuiButton(this, frases, "<< Standard", "AGC Standard", MuiStyle1.intWidth, 64);

		// Advanced parms
		MuiPanel p_adv = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(p_adv, 0, -1, 1, 1, GridBagConstraints.CENTER, lst_statistic);
		AwtX.gridBagAdd(p_adv, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_target);
		AwtX.gridBagAdd(p_adv, 0, -1, 1, 1, GridBagConstraints.CENTER, lst_hysteresis);
		AwtX.gridBagAdd(p_adv, 0, -1, 1, 1, GridBagConstraints.CENTER, lst_aoisample);
		AwtX.gridBagAdd(p_adv, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_accelerator);
		AwtX.gridBagAdd(p_adv, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_updatetime);
		AwtX.gridBagAdd(p_adv, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_updatefield);

		MuiBoxN p_std = new MuiBoxN(frases, "", new GridBagLayout(), 3473408);

		// AGC on/off
		AwtX.gridBagAdd(p_std, 0, -1, 1, 1,GridBagConstraints.CENTER, on_mode,MuiStyle.getScaledVerticalInsets(0, 75));

		// Standard mode: statistic, target, control, priority
		MuiBoxN panel_mode = new MuiBoxN(frases, "", new GridBagLayout(), 3473408);

		AwtX.gridBagAdd(panel_mode, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_statistic2);
		AwtX.gridBagAdd(panel_mode, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, ni_target2);
		AwtX.gridBagAdd(panel_mode, 0, -1, 1, 1, GridBagConstraints.CENTER, gon_control,MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panel_mode, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_priority,MuiStyle.getScaledVerticalInsets(50));

		// Flip between advanced/standard parms
		flp_btn = new MuiFlip();
		// The two MuiFlips are always switched to opposite keys, so the button on show leads to
		// the view not on show: "a" holds Advanced for use while the standard parms are visible.
		flp_btn.add("a", btn_advanced);
		flp_btn.add("s", btn_standard);

		flp_parms = new MuiFlip();
		flp_parms.add("s", panel_mode);
		flp_parms.add("a", new MuiScrollPanel(p_adv, 0, 3));

		// North holds the AGC on/off input, Center the flipped parms view, and South the inherited
		// AOI button beside the view-switch button.
		swingSetLayout(new BorderLayout());
		swingAdd("North", p_std);
		swingAdd("Center", flp_parms);
		swingAdd("South", new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));
		setMuiDisable();
	}
	/** dispose */
	public void dispose() {
		// Modified keeper copy
		PIXCIDXXSI1300AGCParms.setKeeper(parms);
		super.dispose();
	}
	/** finalize */
	protected void finalize() throws Throwable {
		super.finalize();
	}
	/** setMuiDisable */
	public void setMuiDisable() {
		// Only gon_control is tested because lst_priority is created before it in the constructor,
		// so a non-null gon_control means both exist; while it is still null only the superclass
		// handling runs.
		if(gon_control != null) {
			gon_control.setActive(active, 0);
			lst_priority.setActive(active, 0);
		}
		super.setMuiDisable();
	}
	/** getMuiInput */
	protected void getMuiInput(Object input) {
		// RefIntVar was built from the int values of these fields, so the widgets hold their own
		// copies; they are written back here before the superclass reads its inputs.
		parms.control = gon_control.getTheVar().get();
		parms.priority = lst_priority.getTheVar().get();
		super.getMuiInput(input);
	}
	/** muiAction */
	public void muiAction(Object source, Object value, Object extra) {
		if(source.equals(btn_advanced)) {
			flp_parms.setFlip("a");
			flp_btn.setFlip("s");
		}
		else if(source.equals(btn_standard)) {
			flp_parms.setFlip("s");
			flp_btn.setFlip("a");

		}

		else if(source.equals(on_mode)) {

			// Turning AGC on needs an open or offline control channel; otherwise an error naming
			// the serial setup is posted and the switch is forced back to 0.
			if(!cam_ctrl.isChannelOpenOrOffline()) {
				ErrLog.postError((Component)this, new Frase(StringX.format(mesgNeeds232.string(), rs232parms.guiName())));
				on_mode.updateVar(0);
			}
			else if(XxapIpr.isLiteMode(true, mesgNameAGC)) {
				// In lite mode the switch is likewise reset to 0.
				on_mode.updateVar(0);
			}
			else {
				// Only a value of 1 turns AGC on; setMuiDisable follows so dependent inputs track
				// the new state.
				setOnOff(on_mode.getTheVar().get() == 1, true);
				setMuiDisable();
			}
		}
		else {
			super.muiAction(source, value, extra);
		}
	}

	/** run1 */
	public void run1(double value, double target, double hysteresis, double accelerator) {
		// A dead band: nothing changes while the error is within hysteresis.
		if(Math.abs(target - value) > hysteresis) {
			// Camera limits and the smallest step (atom) for gain and exposure come from the
			// current state; new values are built in gain11 and expos1 and written back to
			// cam_state only if one of them moves.
			SiliconImaging1300State min = cam_ctrl.getMinState(cam_state);
			SiliconImaging1300State max = cam_ctrl.getMaxState(cam_state);
			SiliconImaging1300State atom = cam_ctrl.getAtomState(cam_state);
			double gain11 = cam_state.gaingang;
			double expos1 = cam_state.exposure;

			// Dir is -1 if gain/exp should decrease, else 1 if should increase
			double dir = (target < value) ? -1.0 : 1.0;

			// factor is the ratio needed to reach target: value 25 with target 50 gives 2. A value
			// of 0 or less gives 0, which forces single-atom steps below, so log(0) = -infinity is
			// never applied.
			double factor = (value > 0.0) ? (target / value) : (0.0);
			// Modify gain/exp by changing in order determined by
			// PRIORITY.
			loop:
			for(int i=0; i<2; ++i) {
				// For dir > 0 the low byte comes first and for dir < 0 the order reverses; with
				// the default priority 2|(1<<8) = 258 a dark image tries exposure then gain, a
				// bright one gain then exposure.
				int item = (dir > 0.0) ? (parms.priority>>(i*8)) : (parms.priority>>((1-i)*8));
				switch(item & 0xff) {
					case PIXCIDXXSI1300AGCParms.GAIN: // Gain
						if((parms.control & PIXCIDXXSI1300AGCParms.GAIN) != 0) {
							// Guesses the gain change as 6 per doubling of factor: factor 2 gives
							// 6, factor 0.5 gives -6, and accelerator 2 keeps the full guess. The
							// sign comes from the log, so the else branch applies no dir.
							double gainguess = 6.0*Math.log(factor)/Math.log(2.0);
							double cgainguess = gainguess*(accelerator/2.0);
							// A single atom step in dir is taken when there is nothing to scale
							// from (zero factor, accelerator or gain), or when the full guess
							// differs from the current gain by at least an atom but the scaled
							// guess does not.
							if(
								factor == 0.0 ||
								accelerator == 0.0 ||
								gain11 == 0.0 ||
								(Math.abs(gainguess - gain11) >= atom.gaingang &&
								 Math.abs(cgainguess - gain11) < atom.gaingang)
							) {
								gain11 += dir*atom.gaingang;
							}
							else {
								gain11 += cgainguess;
							}
							// User limits are applied first and camera limits last, so the camera
							// range wins if they disagree; the default user limits of
							// ±Float.MAX_VALUE leave only the camera range.
							gain11 = Math.max(parms.mingain, Math.min(parms.maxgain, gain11));
							gain11 = Math.max(min.gaingang, Math.min(max.gaingang, gain11));
							// Once gain has moved by an atom, the remaining priority item is
							// skipped.
							if(Math.abs(gain11 - cam_state.gaingang) >= atom.gaingang*(1.0-1.0e-4)) break loop;
						}
						break;
					case PIXCIDXXSI1300AGCParms.EXPOSURE: // Exp
						if((parms.control & PIXCIDXXSI1300AGCParms.EXPOSURE) != 0) {
							// explscale is |factor - 1| in either direction and dir restores the
							// sign: exposure 10, value 25, target 50 and accelerator 2 give factor
							// 2 and expos1 = 20, while value 40 with target 20 gives factor 0.5
							// and expos1 = 5.
							double explscale = (dir > 0.0) ? (factor - 1.0) : (1.0 - factor);
							double expolguess1 = expos1*explscale;
							double cexpolguess1 = expolguess1*(accelerator/2.0);
							// Besides the zero cases, a nonzero cam_state.expMult also forces a
							// single atom step.
							if(
								factor == 0.0 ||
								accelerator == 0.0 ||
								expos1 == 0.0 ||
								cam_state.expMult != 0 ||
								(Math.abs(expolguess1 - expos1) >= atom.exposure &&
								 Math.abs(cexpolguess1 - expos1) < atom.exposure)
							) {
								expos1 += dir*atom.exposure;
							}
							else {
								expos1 += dir*cexpolguess1;
							}
							expos1 = Math.max(parms.minexp, Math.min(parms.maxexp, expos1));
							expos1 = Math.max(min.exposure, Math.min(max.exposure, expos1));
							// As with gain, the second priority item is skipped once exposure has
							// moved by an atom; the 1e-4 slack absorbs floating-point rounding.
							if(Math.abs(expos1 - cam_state.exposure) >= atom.exposure*(1.0-1.0e-4)) break loop;
						}
						break;
					default:
						// A byte that is neither GAIN nor EXPOSURE, such as an empty high byte,
						// ends the loop.
						break loop;
				}
			}
			// If neither gain nor exposure moved by at least one atom, the camera is not updated.
			if(
				(Math.abs(gain11 - cam_state.gaingang) >= atom.gaingang*(1.0-1.0e-4)) ||
				(Math.abs(expos1 - cam_state.exposure) >= atom.exposure*(1.0-1.0e-4))
			) {
				cam_state.gaingang = gain11;
				cam_state.exposure = expos1;
				// Both values are stored first, then setStateConstraints runs on cam_state before
				// setCameraState applies it.
				cam_ctrl.setStateConstraints(cam_ctrl.ni_gaingang, cam_state);
				cam_ctrl.setCameraState(cam_state, 102);
			}
		}
	}
}
