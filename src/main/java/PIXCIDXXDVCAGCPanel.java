/*
 * Builds an automatic gain control panel for a DVC camera and runs its adjustment step. The
 * constructor lays out a standard view and an advanced, scrolling view of the inherited controls,
 * and two buttons flip between them. run1 compares two brightness figures and, outside a deadband,
 * steps gain and shutter or the intensifier settings through the private step helpers. Each
 * committed change is written into the shared camstate and pushed through camctrl.setCameraState.
 * On dispose the panel's parms become the static keeper, so the next panel built without parms
 * starts from a copy of them.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXDVCAGCPanel extends PIXCIDXXAGCPanel {
	protected XCAPCaptureAdjustPanel adjust;
	protected DVC1300State camstate;
	protected DVC1300Control2 camctrl;
	/**
	 * Narrower view of the same object the superclass holds; it is assigned by casting super.parms
	 * once the superclass constructor has run.
	 */
	protected PIXCIDXXDVCAGCParms parms;
	protected SerialControlParms rs232parms;

	protected MuiFlip flp_parms;
	protected MuiFlip flp_btn;

	protected MuiButton btn_advanced;
	protected MuiButton btn_standard;


	public PIXCIDXXDVCAGCPanel(XCAPCaptureAdjustPanel adjust,
			DVC1300State camstate,
			DVC1300Control2 camctrl,
			PIXCIDXXDVCAGCParms parms,
			SerialControlParms rs232parms) {
		// When parms is null, a clone of the static keeper is passed instead, so the panel edits
		// its own copy rather than the keeper itself.
		super(adjust.pxlib,
			adjust.imageobj,
			adjust.imagevorker,
			camctrl,
			(parms != null) ? parms : (PIXCIDXXDVCAGCParms)PIXCIDXXDVCAGCParms.getKeeperCopy());

		this.adjust = adjust;
		this.camstate = camstate;
		this.camctrl = camctrl;
		this.rs232parms = rs232parms;
		this.parms = (PIXCIDXXDVCAGCParms)super.parms;

		MoiFrases frases = new MoiFrases(getClass());

		getMuiInput(null);
		// make the buttons
		btn_advanced = new MuiButton(this, frases, "Advanced >>", "AGC Advanced", MuiStyle.intWidth, 64);
		btn_standard = new MuiButton(this, frases, "<< Standard", "AGC Standard", MuiStyle.intWidth, 64);

		// Layout the advanced pile
		MuiPanel advanced = new MuiPanel(new GridBagLayout());
		// Every advanced control spans two columns except the last-stat pair, which shares one row
		// across columns 1 and 0.
		AwtX.gridBagAdd(advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_statistic);
		AwtX.gridBagAdd(advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_target);
		AwtX.gridBagAdd(advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_hysteresis);
		AwtX.gridBagAdd(advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_aoisample);
		AwtX.gridBagAdd(advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_accelerator);
		AwtX.gridBagAdd(advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_updatetime);
		AwtX.gridBagAdd(advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_updatefield);
		AwtX.gridBagAdd(advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_ignorewhite);
		AwtX.gridBagAdd(advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_whitetint);
		AwtX.gridBagAdd(advanced, 1, -1, 1, 1, GridBagConstraints.CENTER, on_showlaststat);
		AwtX.gridBagAdd(advanced, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_laststat);
		MuiBoxN mode4 = new MuiBoxN(frases, "", new GridBagLayout(), 3473408);
		AwtX.gridBagAdd(mode4, 0, -1, 1, 1, GridBagConstraints.CENTER, on_mode, MuiStyle.getScaledVerticalInsets(0, 75));

		// Layout the standard pile
		MuiBoxN standard = new MuiBoxN(frases, "", new GridBagLayout(), 3473408);
		AwtX.gridBagAdd(standard, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_statistic2);
		AwtX.gridBagAdd(standard, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, ni_target2);

		// parameter panels (standard/advanced)
		flp_btn = new MuiFlip();
		// Keys "a" and "s" must match those used in muiAction; the button flip always shows the
		// button for the view that is not showing.
		flp_btn.add("a", btn_advanced);
		flp_btn.add("s", btn_standard);
		flp_parms = new MuiFlip();
		flp_parms.add("s", standard);
		// Only the advanced pile is wrapped in a scroll panel, since it stacks eleven controls
		// against the standard pile's two.
		flp_parms.add("a", new MuiScrollPanel(advanced, 0, 3));

		// Put everything together
		swingSetLayout(new BorderLayout());
		swingAdd("North", mode4);
		swingAdd("Center", flp_parms);
		swingAdd("South", new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));
		
		// disable the mui
		setMuiDisable();
		// setup the hooks
		super.setHooks();
	}

	public void showAndTell() {
		// Calls the superclass hooks directly, because this class overrides setHooks with an empty
		// body.
		super.setHooks();
	}

	/**
	 * Left empty so that a virtual call to setHooks installs nothing; hooks are installed only
	 * through the explicit super.setHooks() calls.
	 */
	protected void setHooks() {
	}

	public void dispose() {
		// stash the parms
		PIXCIDXXDVCAGCParms.setKeeper(parms);
		super.dispose();
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	public void setMuiDisable() {
		super.setMuiDisable();
	}

	public void muiAction(Object source, Object event, Object obj) {
		if (source.equals(btn_advanced)) {
			flp_parms.setFlip("a");
			flp_btn.setFlip("s");
		}
		else if (source.equals(btn_standard)) {
			flp_parms.setFlip("s");
			flp_btn.setFlip("a");
		}
		else if (source.equals(on_mode)) {
			// AGC can be turned on only while the camera channel is open or offline; otherwise an
			// error naming the serial settings label is posted and the toggle is reset to 0.
			if (on_mode.getTheVar().get() == 1 && camctrl.isChannelOpenOrOffline() == false) {
				ErrLog.postError(this, Frase.format(mesgNeeds232, new Frase(rs232parms.guiLabel())));
				on_mode.updateVar(0);
			}
			else {
				setOnOff(on_mode.getTheVar().get() == 1, true);
				setMuiDisable();
			}
		}
		else super.muiAction(source, event, null);
	}

	/**
	 * Does nothing while |delta - sum| is within max. Example: sum 0.5, delta 0.3, max 0.05 gives
	 * a gap of 0.2, so dir = -1, and gain mode goes on to scale it.
	 */
	public void run1(double sum, double delta, double max, double afs) {

		// don't adjust within deadband
		if (Math.abs(delta - sum) > max) {

			// get the state
			DVC1300State min = camctrl.getMinState();
			DVC1300State max1 = camctrl.getMaxState();
			DVC1300State atom = camctrl.getAtomState();

			// working copy of the state
			DVC1300State var = (DVC1300State)camstate.clone();

			// initial direction using current status (negative means go dark)
			int dir = ((delta < sum) ? -1 : 1);

			// gain mode only
			if (camstate.intenseId == 0) {

				// velocity factor
				int vel = 1;
				// The speed doubles at each threshold passed. A gap of 0.2 passes two thresholds,
				// so vel = 4, and with afs 1.0 dir becomes -4. The int cast truncates, so vel *
				// afs below 1 makes dir 0 and leaves gain and shutter where they are.
				if (Math.abs(delta - sum) > 0.0625) vel *= 2;
				if (Math.abs(delta - sum) > 0.125) vel *= 2;
				if (Math.abs(delta - sum) > 0.25) vel *= 2;

				// final velocity and direction
				dir *= (int)(vel * afs);

				try {

					// figure out which mode (we do it via references)
					RefDbl vargain = new RefDblField(var, "gain");
					// The references reach fields by name, so a renamed field fails with
					// NoSuchFieldException, which is caught below.
					RefDbl state_gain = new RefDblField(camstate, "gain");
					RefDbl varshut = new RefDblField(var, "shutter");
					RefDbl state_shut = new RefDblField(camstate, "shutter");

					// using the color wheel
					if (camstate.wheelGainExp == 1) {

						// current wheel position
						int idx = camstate.wheelPosition - 1;

						// if we're in bounds...
						if (idx >= 0 && idx < camstate.gainN.length) {
							// With the colour wheel on and a 1-based wheelPosition in range, the
							// references move to that position's gainN and shutterN entries; out
							// of range, they stay on the scalar gain and shutter.
							vargain = new RefDblArrayField(var, "gainN", idx);
							state_gain = new RefDblArrayField(camstate, "gainN", idx);
							varshut = new RefDblArrayField(var, "shutterN", idx);
							state_shut = new RefDblArrayField(camstate, "shutterN", idx);
						}
					}

					// first horse depends upon brighter/darker
					if (dir < 0) {
						// Darkening changes gain first and falls back to shutter only if gain did
						// not move; brightening changes shutter first and falls back to gain.
						vargain.set(newGain(state_gain.get(), sum, delta, dir, min, max1, atom));
						if (vargain.get() == state_gain.get()) {
							varshut.set(newShutter(state_shut.get(), sum, delta, dir, min, max1, atom));

						}
					}
					else {
						varshut.set(newShutter(state_shut.get(), sum, delta, dir, min, max1, atom));
						if (varshut.get() == state_shut.get()) {
							vargain.set(newGain(state_gain.get(), sum, delta, dir, min, max1, atom));
						}
					}

					// if nothing changed, don't mess with the camera
					if (vargain.get() != state_gain.get() || varshut.get() != state_shut.get()) {
						ErrLog.postTraceRD(this, "afs=" + dir
							 + " newgain=" + var.gain
							 + " newshutter=" + var.shutter
							 + " atomgain=" + atom.gain
							 + " atomshutter=" + atom.shutter);
						// commit changes
						state_gain.set(vargain.get());
						// The writes go through the references, so in wheel mode they land in the
						// gainN and shutterN entries; the offset is then zeroed and the state sent
						// with code 102.
						state_shut.set(varshut.get());
						// zero the offset
						camstate.offset = 0;
						// adjust the camera
						camctrl.setCameraState(camstate, 102);
					}
				}
				catch (NoSuchFieldException ex) {
					ErrLog.post(this, ex);
				}
			}
			// IB modes
			if (camstate.intenseId != 0 && camstate.intenseOn != 0) {
				// Runs independently of the gain-mode branch, and only when an intensifier is
				// present and switched on.
				ErrLog.postTraceRD(this, " was gain=" + var.gain
					 + " intenseGain=" + var.intenseGain
					 + " intensePulseDuration=" + var.intensePulseDuration
					 + " intenseMode=" + var.intenseModes
					 + " intensePulseDurationAtom=" + atom.intensePulseDuration );

				int vel = 0;
				// Here the speed scales with the relative error. Example: sum 0.3, delta 0.5, afs
				// 1 gives (int)(10 * 0.2 / 0.5) = 4. The compound vel *= afs truncates back to
				// int, and a zero vel leaves dir at ±1.
				if (delta > sum) vel = (int)(10 * Math.abs(delta - sum) / (delta));
				else if (delta < sum) vel = (int)(10 * Math.abs(delta - sum) / (1 - delta));
				vel *= afs;

				// absonzero giving intenseGain unacceptable results
				if (vel != 0)dir *= vel;

				// negative is white direction
				if (dir > 0) {
					// Each mode steps its own parameter. When that parameter can no longer move,
					// the next call uses another mode: 0x50 goes to 0x70, 0x70 to 0x67, and 0x67
					// falls back to plain gain.
					switch(camstate.intenseModes) {
						case 0x50:
							var.intensePulseDuration = newIntenseSON(camstate.intensePulseDuration, sum, delta, dir, min, max1, atom, false, false);
							if (var.intensePulseDuration == camstate.intensePulseDuration) {
								var.intenseModes = 0x70;
							}
						break;
						case 0x67:
							var.intenseGain = newIntenseIGN(camstate.intenseGain, sum, delta, dir, min, max1, atom, false, false);
							if (var.intenseGain == camstate.intenseGain) {
								var.gain = newGain(camstate.gain, sum, delta, dir, min, max1, atom);
							}
						break;
						case 0x70:
							var.intensePulseDuration = newIntensePON(camstate.intensePulseDuration, sum, delta, dir, min, max1, atom, false, false);
							if (var.intensePulseDuration == camstate.intensePulseDuration) {
								var.intenseModes = 0x67;
							}
						break;
					}
				}
				else {
					// The reverse chain: in 0x67, gain moves first, then intenseGain, then the
					// mode goes to 0x70; 0x70 goes to 0x50, and 0x50 only steps its duration.
					switch(camstate.intenseModes) {
						case 0x50:
							var.intensePulseDuration = newIntenseSON(camstate.intensePulseDuration, sum, delta, dir, min, max1, atom, false, false);
							if (var.intensePulseDuration == camstate.intensePulseDuration) {
							}
						break;
						case 0x67:
							var.gain = newGain(camstate.gain, sum, delta, dir, min, max1, atom);
							if (var.gain == camstate.gain) {
								var.intenseGain = newIntenseIGN(camstate.intenseGain, sum, delta, dir, min, max1, atom, false, false);
								if (var.intenseGain == camstate.intenseGain) {
									var.intenseModes = 0x70;
								}
							}
						break;
						case 0x70:
							var.intensePulseDuration = newIntensePON(camstate.intensePulseDuration, sum, delta, dir, min, max1, atom, false, false);
							if (var.intensePulseDuration == camstate.intensePulseDuration) {
								var.intenseModes = 0x50;
							}
						break;
					}
				}
				// commit changes
				if (var.gain != camstate.gain
					 || var.intenseGain != camstate.intenseGain
					 || var.intensePulseDuration != camstate.intensePulseDuration
					 || var.intenseModes != camstate.intenseModes) {
					ErrLog.postTraceRD(this, " set gain=" + var.gain
						 + " intenseGain=" + var.intenseGain
						 + " intensePulseDuration=" + var.intensePulseDuration
						 + " intenseMode=" + var.intenseModes);
					// The four fields are committed only when at least one has changed; after that
					// the shutter is forced to its maximum and the offset zeroed.
					camstate.gain = var.gain;
					camstate.intenseGain = var.intenseGain;
					camstate.intensePulseDuration = var.intensePulseDuration;
					camstate.intenseModes = var.intenseModes;

					// Overdrive IB modes using shutter and offset:
					camstate.shutter = max1.shutter;
					// zero the offset
					camstate.offset = 0;

					// adjust the camera
					camctrl.setCameraState(camstate, 102);
				}
			}
		}
	}

	/**
	 * The step is one atom per unit of dir plus 2.5% of the remaining headroom, clamped to [0,
	 * max.gain], and it is kept only if it moves by at least one atom. Example: gain 10, max 40,
	 * atom 1, dir -4 gives 10 - 4 - 3 = 3.
	 */
	private double newGain(double gain, double sum, double delta, int dir, DVC1300State min, DVC1300State max, DVC1300State atom) {
		double newgain = Math.max(0.0, Math.min(max.gain, gain + dir * atom.gain + (max.gain - gain) * 0.025 * dir));
		if (Math.abs(newgain - gain) >= atom.gain) gain = newgain;
		return gain;
	}

	/**
	 * Moves only in the two camMode codes tested; in any other mode the shutter comes back
	 * unchanged. Example: 100 with dir 2 and atom 1 gives 105, a move of 5 atoms that is kept.
	 */
	private double newShutter(double varshutter, double sum, double delta, int dir, DVC1300State min, DVC1300State max1, DVC1300State atom) {
		if (camstate.camMode == IntX.CCC('H', 'N', '.') || camstate.camMode == IntX.CCC('H', 'D', '.')) {
			double newshutter = varshutter + varshutter * 0.025 * dir;
			if (Math.abs(varshutter - newshutter) < atom.shutter * 2) {
				newshutter = varshutter + MathX.unit(dir) * atom.shutter * 2;				
			}
			newshutter = Math.max(min.shutter, Math.min(max1.shutter, newshutter));
			if (Math.abs(varshutter - newshutter) >= atom.shutter) varshutter = newshutter;
		}
		return varshutter;
	}

	/**
	 * The step grows with the current value in atom units, and the result is held to [13, 191]
	 * atoms and to max.intenseGain. Example: 100 atoms with dir 2 uses divisor 6 and gives 112.
	 */
	private double newIntenseIGN(double intenseGain, double sum, double delta, int dir, DVC1300State min, DVC1300State max, DVC1300State atom, boolean atMinimum, boolean atMaximum) {
		if (camstate.intenseOn != 0) {
			if (atMaximum) {
				intenseGain = 191 * atom.intenseGain;
			}
			else if (atMinimum) {
				intenseGain = 13 * atom.intenseGain;
			}
			else {
				int divisor = 2;
				if (intenseGain >= 215 * atom.intenseGain) divisor = 12;
				else if (intenseGain >= 151 * atom.intenseGain) divisor = 10;
				else if (intenseGain >= 90 * atom.intenseGain) divisor = 6;
				else if (intenseGain >= 59 * atom.intenseGain) divisor = 4;
				else if (intenseGain >= 43 * atom.intenseGain) divisor = 3;
				else if (intenseGain >= 28 * atom.intenseGain) divisor = 2;
				else if (intenseGain >= 13 * atom.intenseGain) divisor = 2;
				intenseGain = Math.min((191)*atom.intenseGain, Math.max((13)*atom.intenseGain, Math.min(max.intenseGain, intenseGain + divisor * atom.intenseGain * dir)));
			}
		}
		return intenseGain;
	}

	/**
	 * Same banded stepping with a floor of 10 atoms and a ceiling of max.intensePulseDuration.
	 * Example: 200 atoms with dir -3 uses divisor 9 and gives 173.
	 */
	private double newIntensePON(double intensePulseDuration, double sum, double delta, int dir, DVC1300State min, DVC1300State max, DVC1300State atom, boolean atMinimum, boolean atMaximum) {
		if (camstate.intenseOn != 0) {
			if (atMinimum) {
				intensePulseDuration = 10 * atom.intensePulseDuration;
			}
			else if (atMaximum) {
				intensePulseDuration = max.intensePulseDuration;
			}
			else {
				int divisor = 2;
				if (intensePulseDuration >= 1201 * atom.intensePulseDuration) divisor = 90;
				else if (intensePulseDuration >= 561 * atom.intensePulseDuration) divisor = 30;
				else if (intensePulseDuration >= 361 * atom.intensePulseDuration) divisor = 20;
				else if (intensePulseDuration >= 151 * atom.intensePulseDuration) divisor = 9;
				else if (intensePulseDuration >= 61 * atom.intensePulseDuration) divisor = 4;
				else if (intensePulseDuration >= 31 * atom.intensePulseDuration) divisor = 2;
				else if (intensePulseDuration >= 10 * atom.intensePulseDuration) divisor = 2;
				intensePulseDuration = Math.max(10 * atom.intensePulseDuration, Math.min(max.intensePulseDuration, intensePulseDuration + divisor * atom.intensePulseDuration * dir));
			}
		}
		return intensePulseDuration;
	}

	/**
	 * Bands are wider here and the floor is 11 atoms instead of 10.
	 */
	private double newIntenseSON(double intensePulseDuration, double sum, double delta, int dir, DVC1300State min, DVC1300State max, DVC1300State atom, boolean atMinimum, boolean atMaximum) {
		if (camstate.intenseOn != 0) {
			if (atMinimum) {
				intensePulseDuration = 11 * atom.intensePulseDuration;
			}
			else if (atMaximum) {
				intensePulseDuration = max.intensePulseDuration;
			}
			else {
				int divisor = 2;
				if (intensePulseDuration >= 1700 * atom.intensePulseDuration) divisor = 100;
				else if (intensePulseDuration >= 500 * atom.intensePulseDuration) divisor = 40;
				else if (intensePulseDuration >= 140 * atom.intensePulseDuration) divisor = 10;
				else if (intensePulseDuration >= 40 * atom.intensePulseDuration) divisor = 3;
				else if (intensePulseDuration >= 11 * atom.intensePulseDuration) divisor = 2;
				intensePulseDuration = Math.max(11 * atom.intensePulseDuration, Math.min(max.intensePulseDuration, intensePulseDuration + divisor * atom.intensePulseDuration * dir));
			}
		}
		return intensePulseDuration;
	}
}
