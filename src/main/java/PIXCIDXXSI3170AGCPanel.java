/*
 * Builds the automatic gain control panel for an SI3170 camera, where AGC works through exposure
 * alone. The constructor clones the shared AGC parameters for the inherited controls and lays out
 * a standard view (statistic and target) and an advanced view, swapped by two flip buttons. run1
 * steps exposure by a percentage of its current value toward the target. dispose installs the
 * edited clone as the shared parameters.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * AGC panel for the SI3170 camera.
 */
class PIXCIDXXSI3170AGCPanel extends PIXCIDXXAGCPanel {
	protected PIXCIDXXSiliconImaging3170Adjust2 adjust;
	protected SiliconImaging3170State cam_state;
	protected SiliconImaging3170Control cam_ctrl;
	protected PIXCIDXXSI3170AGCParms parms;
	protected SerialControlParms rs232parms;

	protected MuiFlip flp_parms, flp_btn;
	protected MuiButton btn_advanced, btn_standard;

	/** Constructor. */
	public PIXCIDXXSI3170AGCPanel(
		PIXCIDXXSiliconImaging3170Adjust2 adjust,
		SiliconImaging3170State cam_state,
		SiliconImaging3170Control cam_ctrl,
		PIXCIDXXSI3170AGCParms parms,
		SerialControlParms rs232parms
	) {
		super(
			adjust.pxlib,
			adjust.imageobj,
			adjust.imagevorker,
			cam_ctrl,
			(PIXCIDXXSI3170AGCParms)PIXCIDXXSI3170AGCParms.getKeeperCopy()
		);
		this.adjust = adjust;
		this.cam_state = cam_state;
		this.cam_ctrl = cam_ctrl;
		this.rs232parms = rs232parms;
		// super.parms holds the clone made above; dispose passes this same object to setKeeper.
		this.parms = (PIXCIDXXSI3170AGCParms)super.parms;

		MoiFrases frases = new MoiFrases(getClass());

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
	
		// Standard mode: statistic, target
		MuiBoxN panel_mode = new MuiBoxN(frases, "", new GridBagLayout(), 3473408);

        AwtX.gridBagAdd(panel_mode, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_statistic2);
        AwtX.gridBagAdd(panel_mode, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, ni_target2);


		// Flip between advanced/standard parms
		flp_btn = new MuiFlip();
		flp_btn.add("a", btn_advanced);
		flp_btn.add("s", btn_standard);

		flp_parms = new MuiFlip();
		flp_parms.add("s", panel_mode);
		flp_parms.add("a", new MuiScrollPanel(p_adv, 0, 3));

		swingSetLayout(new BorderLayout());
		swingAdd("North", p_std);
		swingAdd("Center", flp_parms);
		swingAdd("South", new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));
		setMuiDisable();
	}
	/** dispose */
	public void dispose() {
		// Modified keeper copy
		PIXCIDXXSI3170AGCParms.setKeeper(parms);
		super.dispose();
	}
	/** finalize */
	protected void finalize() throws Throwable {
		super.finalize();
	}
	/** setMuiDisable */
	public void setMuiDisable() {
		super.setMuiDisable();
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

			// Turning AGC on needs an open or offline channel; otherwise an error naming the
			// serial setup is posted and the switch is reset to 0, as it also is in lite mode.
			if(!cam_ctrl.isChannelOpenOrOffline()) {
				ErrLog.postError((Component)this, Frase.format(mesgNeeds232, new Frase(rs232parms.guiName())));
				on_mode.updateVar(0);
			}
			else if(XxapIpr.isLiteMode(true, mesgNameAGC)) {
				on_mode.updateVar(0);
			}
			else {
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
		// AGC acts only while cam_state.expMode is 115; any other mode leaves the camera
		// untouched.
		if(cam_state.expMode != 115) return;
		if(Math.abs(target - value) > hysteresis) {
			SiliconImaging3170State min = cam_ctrl.getMinState(cam_state);
			SiliconImaging3170State max = cam_ctrl.getMaxState(cam_state);
			SiliconImaging3170State atom = cam_ctrl.getAtomState(cam_state);
			// Only exposure is adjusted here; gain is never read or changed.
			double expos1 = cam_state.exposure;

			// Dir is -1 if exp should decrease, else 1 if should increase
			double dir = (target < value) ? -1.0 : 1.0;

			// Larger differences take larger steps
			if(Math.abs(target - value) > 0.0625)  dir *= Math.max(1.0, 2.0*accelerator);
			// Each threshold the error passes multiplies the step by max(1, 2*accelerator). With accelerator
			// = 2 and an error of 0.3, dir becomes ±64. With accelerator ≤ 0.5 the multiplier stays 1.
			if(Math.abs(target - value) > 0.125)  dir *= Math.max(1.0, 2.0*accelerator);
			if(Math.abs(target - value) > 0.25)  dir *= Math.max(1.0, 2.0*accelerator);

			if( dir < 0 ) {
				// Each step moves exposure by 2.5% of its current value per unit of dir: exposure
				// 100 gives 102.5 with dir 1 and 90 with dir -4. A dir of -40 or less reaches zero
				// or below and is clamped to min.exposure; an exposure of 0 stays 0 unless
				// min.exposure is above it.
				expos1 = Math.max(min.exposure,Math.min(max.exposure,expos1+expos1*.025*dir));
			}
			else {
				expos1 = Math.max(min.exposure,Math.min(max.exposure,expos1+expos1*.025*dir));
			}

			// Changes under two atoms are dropped; committing also resets expMult to 0 before
			// setCameraState applies the state.
			if(
				(Math.abs(expos1 - cam_state.exposure) >= 2*atom.exposure)
			) {
				cam_state.exposure = expos1;
				cam_state.expMult = 0;
				cam_ctrl.setCameraState(cam_state, 102);
			}
		}
	}
}
