/*
 * Builds the TM-1020 control panel and turns changes in a PulnixTM1020State into serial commands.
 * The constructor fills grid-bag panels with widgets inherited from PulnixClass1Control and stacks
 * six of them as cards. It puts the exposure box in a flip that shows either that box or an empty
 * panel. harvestCameraSettings snaps the flip and then the card components from index 1 upward.
 * camUploadState writes commands for the binning and shutter fields that differ from the previous
 * state, then passes both states to the parent upload for the rest.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

class PulnixTM1020Control extends PulnixClass1Control {
	public PulnixTM1020Control(
		MuiInputee notifee,
		PulnixTM1020State state,
		SerialControlParms parms,
		String host_id,
		String host_window,
		SerialControl port_control,
		int options) {
		super(notifee, state, parms, host_id, host_window, port_control, options);

		// build panels
		
		MoiFrases msg = new MoiFrases(getClass());
		MuiPanel pan_comm = new MuiPanel( new GridBagLayout() );
		MuiPanel pan_mexp = new MuiPanel( new GridBagLayout() );
		MuiPanel pan_aexp = new MuiPanel( new GridBagLayout() );
		MuiPanel pan_gain = new MuiPanel( new GridBagLayout() );
		MuiPanel pan_bins = new MuiPanel( new GridBagLayout() );
		MuiPanel pan_lut = new MuiPanel( new GridBagLayout() );
		MuiPanel pan_misc = new MuiPanel( new GridBagLayout() );
		MuiPanel pan_stat = new MuiPanel( new GridBagLayout() );

		AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pause);
		AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
		AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		AwtX.gridBagAdd(pan_mexp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_MShutter);

		AwtX.gridBagAdd(pan_aexp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_AShutter);

		// Two keyed pages: the panel holding lst_MShutter is keyed "M" and the one holding
		// lst_AShutter is keyed "A", so the key the flip selects decides which shutter list sits
		// inside the exposure box.
		flp_exp = new MuiFlip();
		flp_exp.add("M", pan_mexp);
		flp_exp.add("A", pan_aexp);

		// The gain field and its scroll pot share one column with horizontal weight 1.0. Only the
		// pot is stretched horizontally, with zero insets, so it spans the panel width.
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_gain);
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));

		AwtX.gridBagAdd(pan_bins, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shutterMode);
		AwtX.gridBagAdd(pan_bins, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bin);

		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vtop);
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vbot);

		AwtX.gridBagAdd(pan_lut, 0, -1, 1, 1, GridBagConstraints.EAST, lst_lut);
		AwtX.gridBagAdd(pan_lut, 0, -1, 1, 1, GridBagConstraints.EAST, lst_lutN);
		AwtX.gridBagAdd(pan_lut, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lutKneeLeftX);
		AwtX.gridBagAdd(pan_lut, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lutKneeLeftY);
		AwtX.gridBagAdd(pan_lut, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lutKneeRightX);
		AwtX.gridBagAdd(pan_lut, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lutKneeRightY);

		AwtX.gridBagAdd(pan_stat, 0, -1, 1, 1, GridBagConstraints.EAST, txt_id);
		// The save and load buttons can be null, so each is added only when present; when both are
		// absent the status card holds just txt_id.
		if (btn_save != null) AwtX.gridBagAdd(pan_stat, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
		if (btn_load != null) AwtX.gridBagAdd(pan_stat, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

		// store panels in mui card based layout

		card = new MuiCard(this, 589824);
		card.addCard(msg, "Port", "CamPort", pan_comm, "Communication");
		card.addCard(msg, "Gain", "CamGain", pan_gain, "Gain");
		card.addCard(msg, "Mode", "CamMode", pan_bins, "Mode");
		card.addCard(msg, "Lut", "CamLut", pan_lut, "LUT");
		card.addCard(msg, "Misc", "CamMisc", pan_misc, "Miscellaneous");
		card.addCard(msg, "Stat", "CamStat", pan_stat, "Status");

		// show or hide the exposure box

		flp_panexp = new MuiFlip();
		// Flip keyed by a boolean: false shows an empty panel and true shows the exposure box
		// wrapping flp_exp, so changing the key hides or shows the whole exposure section.
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(msg, "Exposure", flp_exp, 3407872, .5));

		// final parent layout

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH, card);
		swingAdd(BorderLayout.CENTER, flp_panexp);
		// When option bit 0x4000 is set the status panel is left out of the south slot; otherwise
		// it is boxed there.
		if ((options & 0x4000) == 0) swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

		// showAndTell runs last, after card, flp_panexp and the border layout all exist, and is
		// skipped when the NOSHOWANDTELL bit is set in options.
		if ((options & NOSHOWANDTELL) == 0) showAndTell();
	}

	@Override
	protected void harvestCameraSettings(RefString rs, Object[] params) {
		// get common settings

		snapSettings(rs, params, flp_panexp);

		// harvest our camera card contents until the card index runs out

		int i = 1;

		// The loop ends only when getCardComponent throws IllegalArgumentException for an index
		// past the last card. Because counting starts at 1, index 0 is never passed to
		// snapSettings.
		for (; true; i++) {
			try {
				snapSettings(rs, params, card.getCardComponent(i));
			} catch (IllegalArgumentException e) {
				return;
			}
		}
	}

	// operators

	@Override
	protected int camUploadState(
		OutputStream os,
		CameraState c_state,
		CameraState c_prev)
		throws SerialControlException {
		PulnixTM1020State state = (PulnixTM1020State) c_state;
		// These casts throw ClassCastException for other state types. A null prev means upload
		// everything. Otherwise only fields that differ from prev are sent. Binning 257 sends N0,
		// any other value sends N3.
		PulnixTM1020State prev = (PulnixTM1020State) c_prev;

		// upload only subsets of the state as requested

		if (prev == null || state.binning != prev.binning) send(os, state.binning == 257 ? "N0" : "N3");
		// The shutter command is resent when the mode or either shutter value changes, because one
		// command carries both the mode and its value. The three shutterMode tests use distinct
		// values, so at most one command is sent, and any other mode sends nothing. For mode 77,
		// MShutterToCode converts the manual value, IntX.toUpperCaseHex formats it with argument
		// 1, and "SM" is prefixed.
		if (prev == null
			|| state.shutterMode != prev.shutterMode
			|| state.MShutter != prev.MShutter
			|| state.AShutter != prev.AShutter) {
			if (state.shutterMode == 65) send(os, "SA" + IntX.toUpperCaseHex(AShutterToCode(state.AShutter), 1));
			if (state.shutterMode == 77) send(os, "SM" + IntX.toUpperCaseHex(MShutterToCode(state.MShutter), 1));
			if (state.shutterMode == 80) send(os, "SA9");
		}

		// The parent upload receives the narrowed state and prev, and its return value becomes
		// this method's result.
		return super.camUploadState(os, state, prev);
	}
}
