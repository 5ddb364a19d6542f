/*
 * Drives a camera over a serial line and shows what it reports in read-only text fields. The
 * constructor sets the serial parameters and builds the identification fields, status fields, a
 * restore-defaults preset button and an update button. camDownloadID clears the state strings,
 * then fills them through query and query1, which send a command plus CR, poll the receive queue
 * until a '>' prompt arrives, check how the reply ends and split it into lines. setMuiInput later
 * copies those strings into the fields. send and send1 issue commands whose reply is only checked,
 * and they can write to an OutputStream instead of the port. Retry counts and the minimum timeout
 * come from super.state.
 */
import java.io.IOException;
import java.io.OutputStream;

// Dalsa Class 1 camera control.

class DalsaClass1Control extends CameraControlRS232 {

	/**
	 * Convenience constructor for callers with no base name and no existing serial connection of
	 * their own.
	 */
	public DalsaClass1Control (MuiInputee inputee, DalsaClass1State state,
		SerialControlParms parms, String cameraSystem, String model) {
		// Delegates with an empty baseName and a null rs232.
		this(inputee, state, parms, cameraSystem, model, "", null);
	}

	public DalsaClass1Control (MuiInputee inputee, DalsaClass1State state,
		SerialControlParms parms, String cameraSystem, String model, String baseName,	SerialControl rs232) {
		// The super constructor receives the state, parameters and rs232 before any field here is
		// built, so the rs232 and pck_rs232parm used below are set up by the base class.
		super (inputee, state, cameraSystem, parms, 14525, baseName, rs232);

		// 9600 baud, 8 data bits, no flow control
		parms.baud= 9600;
		parms.bits= 8;
		// The parity, stopbits and flow values are written into the shared parms object before
		// pck_rs232parm.setParms pushes them on, so any caller holding the same parms sees them
		// overwritten.
		parms.parity= 110;
		parms.stopbits= 10;
		parms.flow= 0;
		pck_rs232parm.setParms (parms);

		// Every text field and button below shares this one MoiFrases instance, built from the
		// runtime class.
		MoiFrases frs= new MoiFrases (getClass());
		// The identification tooltip and the status tooltip are each joined to the manual hint
		// with two spaces, giving every field a two-part tip.
		String tooltipid= "Identification, as reported by the camera.";
		String tooltipstatus= "Status, as reported by the camera.";
		String tooltipmanual= "See the Dalsa camera's manual for more information.";
		String tooltippreset= "Adjustment of the camera's operating mode.";

		// Each identification field is bound to its state string through a RefStringVar and is
		// never made editable, because setMuiDisable always passes false as the active flag.
		txt_model= new MuiTextInput (this, frs, "Model", new RefStringVar(state.model), MuiStyle.intWidth, false, 11);
		txt_serial= new MuiTextInput (this, frs, "Serial", new RefStringVar(state.serial), MuiStyle.intWidth, false, 11);
		txt_sensorserial= new MuiTextInput (this, frs, "Sensor Serial", new RefStringVar(state.sensorserial), MuiStyle.intWidth, false, 11);
		txt_networkid= new MuiTextInput (this, frs, "Network ID", new RefStringVar(state.networkid), MuiStyle.intWidth, false, 11);
		txt_cameraversion= new MuiTextInput (this, frs, "Camera Version", new RefStringVar(state.cameraversion), MuiStyle.intWidth, false, 11);
		txt_activeloadversion= new MuiTextInput (this, frs, "Active Load Version", new RefStringVar(state.activeloadversion), MuiStyle.intWidth, false, 11);
		txt_netmesgmode= new MuiTextInput (this, frs, "Net Mesg Mode", new RefStringVar(state.netmesgmode), MuiStyle.intWidth, false, 11);
		txt_firmware= new MuiTextInput (this, frs, "Firmware", new RefStringVar(state.firmware), MuiStyle.intWidth, false, 11);
		txt_microcode= new MuiTextInput (this, frs, "Microcode", new RefStringVar(state.microcode), MuiStyle.intWidth, false, 11);
		txt_cciversion= new MuiTextInput (this, frs, "CCI Version", new RefStringVar(state.cciversion),	MuiStyle.intWidth, false, 11);
		txt_dsp= new MuiTextInput(this, frs, "DSP", new RefStringVar(state.dsp), MuiStyle.intWidth, false, 11);
		txt_FPGA= new MuiTextInput(this, frs, "FPGA", new RefStringVar(state.FPGA), MuiStyle.intWidth, false, 11);
		txt_BIST= new MuiTextInput(this, frs, "BIST", new RefStringVar (state.BIST), MuiStyle.intWidth, false, 3);
		txt_CCI= new MuiTextInput(this, frs, "CCI", new RefStringVar(state.CCI), MuiStyle.intWidth, false, 11);
		
		txt_model.setTip(frs, tooltipid + "  " + tooltipmanual);
		txt_serial.setTip(frs, tooltipid + "  " + tooltipmanual);
		txt_sensorserial.setTip(frs, tooltipid + "  " + tooltipmanual);
		txt_networkid.setTip(frs, tooltipid + "  " + tooltipmanual);
		txt_cameraversion.setTip(frs, tooltipid + "  " + tooltipmanual);
		txt_activeloadversion.setTip(frs, tooltipid + "  " + tooltipmanual);
		txt_netmesgmode.setTip(frs, tooltipid + "  " + tooltipmanual);
		txt_firmware.setTip(frs, tooltipid + "  " + tooltipmanual);
		txt_cciversion.setTip(frs, tooltipid + "  " + tooltipmanual);
		txt_microcode.setTip(frs, tooltipid + "  " + tooltipmanual);
		txt_dsp.setTip(frs, tooltipid + "  " + tooltipmanual);
		txt_FPGA.setTip(frs, tooltipid + "  " + tooltipmanual);
		txt_BIST.setTip(frs, tooltipid + "  " + tooltipmanual);
		txt_CCI.setTip(frs, tooltipid + "  " + tooltipmanual);

		// Status fields use the same binding as the identification fields. They are filled by
		// parseVV and from the "vt" query in camDownloadID.
		txt_temp= new MuiTextInput (this, frs, "Temp.", new RefStringVar(state.temp), MuiStyle.intWidth, false, 3);
		txt_v15r0= new MuiTextInput (this, frs, "+15V.", new RefStringVar(state.v15r0), MuiStyle.intWidth, false, 3);
		txt_v12r0= new MuiTextInput (this, frs, "+12V.", new RefStringVar(state.v12r0), MuiStyle.intWidth, false, 3);
		txt_v5r0= new MuiTextInput (this, frs, "+5V.", new RefStringVar(state.v5r0), MuiStyle.intWidth, false, 3);
		txt_v6r0= new MuiTextInput (this, frs, "+6V.", new RefStringVar(state.v6r0), MuiStyle.intWidth, false, 3);
		txt_v_5r0= new MuiTextInput (this, frs, "-5V.", new RefStringVar(state.v_5r0), MuiStyle.intWidth, false, 3);
		txt_v_15= new MuiTextInput (this, frs, "-15V.", new RefStringVar(state.v_15), MuiStyle.intWidth, false, 3);
		txt_v2r5= new MuiTextInput (this, frs, "+2.5V.", new RefStringVar(state.v2r5), MuiStyle.intWidth, false, 3);
		txt_v1r5= new MuiTextInput (this, frs, "+1.5V.", new RefStringVar(state.v1r5), MuiStyle.intWidth, false, 3);
		txt_v1r8= new MuiTextInput (this, frs, "+1.8V.", new RefStringVar(state.v1r8), MuiStyle.intWidth, false, 3);
		txt_v1r2= new MuiTextInput (this, frs, "+1.2V.", new RefStringVar(state.v1r2), MuiStyle.intWidth, false, 3);
		txt_v3r3= new MuiTextInput (this, frs, "+3.3V.", new RefStringVar(state.v3r3), MuiStyle.intWidth, false, 3);
		txt_vin= new MuiTextInput (this, frs, "Input V.", new RefStringVar(state.vin), MuiStyle.intWidth, false, 3);
		txt_vdd= new MuiTextInput (this, frs, "VDD", new RefStringVar(state.vdd), MuiStyle.intWidth, false, 3);
		txt_vrst= new MuiTextInput (this, frs, "VRST", new RefStringVar(state.vrst), MuiStyle.intWidth, false, 3);
		txt_vset= new MuiTextInput (this, frs, "VSET", new RefStringVar(state.vset), MuiStyle.intWidth, false, 3);
		txt_vod= new MuiTextInput (this, frs, "VOD", new RefStringVar(state.vod), MuiStyle.intWidth, false, 3);
		txt_vrst_bias= new MuiTextInput (this, frs, "VRST BIAS", new RefStringVar(state.vrst_bias), MuiStyle.intWidth, false, 3);
		txt_vprlo_bias= new MuiTextInput (this, frs, "VPRLO BIAS", new RefStringVar(state.vprlo_bias), MuiStyle.intWidth, false, 3);
		txt_vstor= new MuiTextInput (this, frs, "VSTOR", new RefStringVar(state.vstor), MuiStyle.intWidth, false, 3);
		txt_vtck= new MuiTextInput (this, frs, "VTCK", new RefStringVar(state.vtck), MuiStyle.intWidth, false, 3);
		txt_vadc3= new MuiTextInput (this, frs, "VADC 3", new RefStringVar(state.vadc3), MuiStyle.intWidth, false, 3);
		txt_vps= new MuiTextInput (this, frs, "VPS", new RefStringVar(state.vps), MuiStyle.intWidth, false, 3);
		txt_vns= new MuiTextInput (this, frs, "VNS", new RefStringVar(state.vns), MuiStyle.intWidth, false, 3);
		txt_vci2h= new MuiTextInput (this, frs, "VCI2.H", new RefStringVar(state.vci2h), MuiStyle.intWidth, false, 3);
		txt_vone= new MuiTextInput (this, frs, "Voltage 1", new RefStringVar(state.vone), MuiStyle.intWidth, false, 3);
		txt_vtwo= new MuiTextInput (this, frs, "Voltage 2", new RefStringVar(state.vtwo), MuiStyle.intWidth, false, 3);
		txt_vthree= new MuiTextInput (this, frs, "Voltage 3", new RefStringVar(state.vthree), MuiStyle.intWidth, false, 3);

		txt_temp.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_v15r0.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_v12r0.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_v5r0.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_v6r0.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_v_5r0.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_v_15.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_v2r5.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_v1r5.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_v1r8.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_v1r2.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_v3r3.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_vin.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_vdd.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_vrst.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_vset.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_vod.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_vrst_bias.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_vprlo_bias.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_vstor.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_vtck.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_vadc3.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_vps.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_vns.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_vci2h.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_vone.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_vtwo.setTip(frs, tooltipstatus + "  " + tooltipmanual);
		txt_vthree.setTip(frs, tooltipstatus + "  " + tooltipmanual);

		// Preset slot 0 is the only preset set up here. Whatever number reaches camPreset, the
		// camera is sent the same restore command.
		btn_camPresets[0]= new CameraControlPanel.CamPresetsButton(0, this, frs,"Restore Factory Defaults", 0, 64);
		btn_camPresets[0].setTip(frs, tooltippreset + "  " + tooltipmanual);

		// The update button is the only control here that setMuiDisable switches on and off with
		// the channel state.
		btn_camUpdateID= new MuiButton (this, frs, "Update Stats", MuiStyle.intWidth, 64);
		btn_camUpdateID.setTip(frs, tooltipstatus + "  " + tooltipmanual);

		// Called last, once every field and button exists, because the override casts the state
		// and hands it to the base class. The source is null because no user action started it.
		getMuiInput (state, null);
	}
 
	//-- MuiInput's
	MuiTextInput txt_model, txt_serial, txt_sensorserial, txt_dsp, txt_cciversion, txt_firmware, txt_microcode, txt_CCI, txt_FPGA, txt_temp;
	/**
	 * Each field pairs with the state string of the same suffix. The pairing is fixed by the
	 * constructor, setMuiInput and setMuiDisable, so a new reading needs an entry in all three.
	 */
	MuiTextInput txt_networkid, txt_netmesgmode, txt_BIST, txt_cameraversion, txt_activeloadversion;
	MuiTextInput txt_vin, txt_v15r0, txt_v12r0, txt_v5r0, txt_v6r0, txt_v3r3, txt_v2r5, txt_v1r5, txt_v1r8, txt_v1r2;
	MuiTextInput txt_v_5r0, txt_v_15, txt_vdd, txt_vrst, txt_vset, txt_vod, txt_vrst_bias, txt_vprlo_bias, txt_vstor;
	MuiTextInput txt_vadc3, txt_vtck, txt_vps, txt_vci2h, txt_vns, txt_vone, txt_vtwo, txt_vthree;

	@Override
	protected void setMuiDisable (CameraState state) {
		// The cast makes a state of any other type fail here with ClassCastException, before any
		// field is touched.
		DalsaClass1State temp= (DalsaClass1State) state;
		// b is true when the channel is open or offline. It picks the second setActive argument
		// for every field and decides whether the update button is enabled.
		boolean b= isChannelOpenOrOffline();
		// The result of this call is not used.
		isChannelOpen();

		// The first argument is always false, so none of these fields ever becomes editable. Only
		// the second argument changes, between 3 and 0.
		txt_model.setActive (false, b ? 3 : 0);
		txt_serial.setActive (false, b ? 3 : 0);
		txt_sensorserial.setActive (false, b ? 3 : 0);
		txt_networkid.setActive (false, b ? 3 : 0);
		txt_cameraversion.setActive (false, b ? 3 : 0);
		txt_activeloadversion.setActive (false, b ? 3 : 0);
		txt_netmesgmode.setActive (false, b ? 3 : 0);
		txt_firmware.setActive (false, b ? 3 : 0);
		txt_cciversion.setActive (false, b ? 3 : 0);
		txt_microcode.setActive (false, b ? 3 : 0);
		txt_dsp.setActive (false, b ? 3 : 0);
		txt_FPGA.setActive (false, b ? 3 : 0);
		txt_BIST.setActive (false, b ? 3 : 0);
		txt_CCI.setActive (false, b ? 3 : 0);
		
		txt_temp.setActive (false, b ? 3 : 0);
		txt_vin.setActive (false, b ? 3 : 0);

		txt_v15r0.setActive (false, b ? 3 : 0);
		txt_v12r0.setActive (false, b ? 3 : 0);
		txt_v5r0.setActive (false, b ? 3 : 0);
		txt_v6r0.setActive (false, b ? 3 : 0);
		txt_v3r3.setActive (false, b ? 3 : 0);
		txt_v2r5.setActive (false, b ? 3 : 0);
		txt_v1r5.setActive (false, b ? 3 : 0);
		txt_v1r8.setActive (false, b ? 3 : 0);
		txt_v1r2.setActive (false, b ? 3 : 0);
		txt_v_5r0.setActive (false, b ? 3 : 0);
		txt_v_15.setActive (false, b ? 3 : 0);
		
		txt_vdd.setActive (false, b ? 3 : 0);
		txt_vrst.setActive (false, b ? 3 : 0);
		txt_vset.setActive (false, b ? 3 : 0);
		txt_vod.setActive (false, b ? 3 : 0);
		txt_vrst_bias.setActive (false, b ? 3 : 0);
		txt_vprlo_bias.setActive (false, b ? 3 : 0);
		txt_vstor.setActive (false, b ? 3 : 0);
		txt_vtck.setActive (false, b ? 3 : 0);
		txt_vadc3.setActive (false, b ? 3 : 0);
		txt_vps.setActive (false, b ? 3 : 0);
		txt_vns.setActive (false, b ? 3 : 0);
		txt_vci2h.setActive (false, b ? 3 : 0);
		txt_vone.setActive (false, b ? 3 : 0);
		txt_vtwo.setActive (false, b ? 3 : 0);
		txt_vthree.setActive (false, b ? 3 : 0);

		// Stats can be requested only while b holds; otherwise the button is greyed out.
		btn_camUpdateID.setActive (b, 0);

		// The base class runs after the fields here are set, so it sees the final field states.
		super.setMuiDisable (temp);
	}

	@Override
	protected void getMuiInput (CameraState state, Object source) {
		// This override adds nothing to the base behaviour except the cast, which rejects any
		// state that is not this camera's type.
		DalsaClass1State temp= (DalsaClass1State) state;
		super.getMuiInput (temp, source);
	}

	@Override
	protected void setMuiInput (CameraState state) {
		DalsaClass1State temp= (DalsaClass1State) state;
		// Copies every reported string into its field. Fields that camDownloadID cleared and could
		// not refill show as empty.
		txt_model.updateVar (temp.model);
		txt_sensorserial.updateVar (temp.sensorserial);
		txt_networkid.updateVar (temp.networkid);
		txt_cameraversion.updateVar (temp.cameraversion);
		txt_activeloadversion.updateVar (temp.activeloadversion);
		txt_netmesgmode.updateVar (temp.netmesgmode);
		txt_serial.updateVar (temp.serial);
		txt_firmware.updateVar (temp.firmware);
		txt_cciversion.updateVar (temp.cciversion);
		txt_microcode.updateVar (temp.microcode);
		txt_dsp.updateVar (temp.dsp);
		txt_FPGA.updateVar (temp.FPGA);
		txt_BIST.updateVar (temp.BIST);
		txt_CCI.updateVar (temp.CCI);
		
		txt_temp.updateVar (temp.temp);
		txt_vin.updateVar (temp.vin);

		txt_v15r0.updateVar (temp.v15r0);
		txt_v12r0.updateVar (temp.v12r0);
		txt_v5r0.updateVar (temp.v5r0);
		txt_v6r0.updateVar (temp.v6r0);
		txt_v3r3.updateVar (temp.v3r3);
		txt_v2r5.updateVar (temp.v2r5);
		txt_v1r5.updateVar (temp.v1r5);
		txt_v1r8.updateVar (temp.v1r8);
		txt_v1r2.updateVar (temp.v1r2);
		txt_v_5r0.updateVar (temp.v_5r0);
		txt_v_15.updateVar (temp.v_15);
		
		txt_vdd.updateVar (temp.vdd);
		txt_vrst.updateVar (temp.vrst);
		txt_vset.updateVar (temp.vset);
		txt_vod.updateVar (temp.vod);
		txt_vrst_bias.updateVar (temp.vrst_bias);
		txt_vprlo_bias.updateVar (temp.vprlo_bias);
		txt_vstor.updateVar (temp.vstor);
		txt_vtck.updateVar (temp.vtck);
		txt_vadc3.updateVar (temp.vadc3);
		txt_vps.updateVar (temp.vps);
		txt_vci2h.updateVar (temp.vci2h);
		txt_vns.updateVar (temp.vns);
		txt_vone.updateVar (temp.vone);
		txt_vtwo.updateVar (temp.vtwo);
		txt_vthree.updateVar (temp.vthree);

		super.setMuiInput (temp);
	}

	@Override
	protected void setStateConstraints (Object source, CameraState state) {
		DalsaClass1State temp= (DalsaClass1State) state;
		// No constraints apply here beyond those of the base class.
		super.setStateConstraints (source, temp);
	}

	@Override
	protected void camReset (boolean hard) throws SerialControlException {
		// A bare CR is sent first, followed by a 200 ms wait, before anything else.
		rs232.xmt(StringX.getLowBytes("\r"));
		rs232.sleep(200);
		if (hard) {
			// A hard reset also sends "rc" and waits 9000 ms for the camera to come back before
			// continuing.
			rs232.xmt (StringX.getLowBytes ("rc\r"));
			logXmt ("rc\r");
			rs232.sleep (9000);
		}
		// Whatever arrived during the waits is read and discarded, so leftover bytes are not taken
		// as the reply to the next command.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		super.camReset (hard);
	}

	@Override
	protected void camPreset (OutputStream os, CameraState state, int num) throws SerialControlException {
		// num is not examined, so every preset sends "rfs" with a 5000 ms timeout. send1 raises
		// that to super.state.timeout when the state timeout is longer.
		DalsaClass1State temp= (DalsaClass1State) state;

		// restore factory settings
		send (os, "rfs", 5000);

		super.camPreset (os, temp, num);
	}

	/**
	 * Sends one command and classifies failures by code. Codes above -15 (warning -2, misused
	 * command -8) are posted to the error log and the method returns normally. Codes -15 and below
	 * (bad response -15, no response -20, stream I/O -22) are thrown.
	 */
	void send (OutputStream os, String s, int timeout) throws SerialControlException {
		// With the port (os null) ii starts at super.state.retries, so retries = 2 allows up to 3
		// attempts. With a stream ii starts at 0 and the first failure is handled at once. The
		// loop ends only by return or throw.
		for (int ii= (os == null) ? super.state.retries : 0; true; ii--) try {
			send1 (os, s, timeout);
			return;

		} catch (SerialControlException ex) {
			// A failure is handled only on the last attempt or in stream mode. Otherwise the catch
			// ends quietly and the loop tries again with ii one lower.
			if (os != null || !(ii > 0)) {
				// minor errors are logged, serious ones are passed on
				if (ex.code > -15) {
					MuiSystem.theErrorLog.post (this, ex);
				} else {
					throw ex;
				}
				return;
			}
		}
	}

	/**
	 * Sends one command and checks the reply, with no retry. With a stream it only writes the
	 * command and CR and returns, so no reply is read and a later command may meet leftover
	 * output. With the port it waits for a prompt and throws SerialControlException unless the
	 * reply ends in "OK>" or "USER>", matched case-insensitively.
	 */
	void send1 (OutputStream os, String s, int timeout) throws SerialControlException {
		if (os != null) {
			try {
				os.write (StringX.getLowBytes(s + "\r"));
			} catch (IOException ex) {
				// A stream write failure becomes code -22, which send rethrows rather than logs.
				throw new SerialControlException (-22, errorMessage (SerialControlException.mesgIO, ex.getMessage()));
			}
			return;
		}

		// Clears the receive queue before sending, so the reply checked below belongs to this
		// command.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();

		rs232.xmt(StringX.getLowBytes(s + "\r"));
		logXmt (s + "\r");

		// The wait is the longer of the caller's timeout and the state timeout. For example,
		// timeout 5000 with state timeout 2000 gives 5000 ms.
		int dt= Math.max (timeout, super.state.timeout);
		// nrcv0 records the receive count at the start. nrcv1 records the count at the end of the
		// previous loop pass, and the quiet-line exit below compares the two.
		int nrcv0= rs232.rcvCount();
		int nrcv1= nrcv0;
		// Running out of time does not throw here. It only ends the loop, and the empty-queue
		// check after it reports the missing reply.
		for (long tstart = System.currentTimeMillis(); tstart + dt > System.currentTimeMillis(); ) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();

			// stop as soon as the response ends in "OK>" or "USER>"
			if (rs232.rcvEndsWith(StringX.getLowBytes(">"))) {
				// The fast exit checks the first queued element, matching "ok>" or "user>" in any
				// letter case by hand against the last bytes.
				byte[] rsp = rs232.rcvQueueElementAt(0);
				// The length guards (3 for "OK>", 5 for "USER>") keep the backwards indexing
				// inside the buffer.
				if ((rsp.length >= 3 && rsp[rsp.length - 1] == '>'
					&& (rsp[rsp.length - 2] == 'k' || rsp[rsp.length - 2] == 'K') 
					&& (rsp[rsp.length - 3] == 'o' || rsp[rsp.length - 3] == 'O'))								
					||(rsp.length >= "user>".length() && rsp[rsp.length - 1] == '>'
					&& (rsp[rsp.length - 2] == 'r' || rsp[rsp.length - 2] == 'R')
					&& (rsp[rsp.length - 3] == 'e' || rsp[rsp.length - 3] == 'E')
					&& (rsp[rsp.length - 4] == 's' || rsp[rsp.length - 4] == 'S')
					&& (rsp[rsp.length - 5] == 'u' || rsp[rsp.length - 5] == 'U'))) {
					break;
				}
			}
			
			// pause and receive the remaining characters
			rs232.sleep (50);
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			// stop once something has arrived and nothing more came in during the pause
			if (rs232.rcvEndsWith(StringX.getLowBytes(">")) && nrcv1 != nrcv0 && nrcv1 == rs232.rcvCount()
				&& !rs232.rcvHasDataUnread()) {
				break;
			}
			// Taken after the exit check, so the next pass compares against this pass's count.
			nrcv1= rs232.rcvCount();
			if (pan_status != null) {
				// Nudges the status panel while waiting, when a panel exists.
				pan_status.tickle();
			}
		}
		stupidpause();
		rs232.rcvMergeElements();

		// An empty queue means nothing at all arrived within the deadline, and that becomes code
		// -20.
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException (-20, errorMessage (SerialControlException.mesgNoResponse, s));
		}

		byte[] rspbuf= rs232.rcvQueueElementAt(0);
		logRcv (rspbuf);
		// Only the first element is used and removed. Anything after it stays in the queue until
		// the next command clears it.
		rs232.rcvQueueRemoveElementAt (0);
		String rspstr= new String(rspbuf);

		// "OK>" and "USER>" are tested first, so a reply that mentions ERROR but ends in "OK>"
		// still counts as success.
		if (rspstr.toUpperCase().endsWith ("OK>")) {
			//no error
		} else if (rspstr.toUpperCase().endsWith ("USER>")) {
			//no error
		} else if (!rspstr.endsWith (">")) {
			throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, s, rspstr));

		} else if (rspstr.toUpperCase().indexOf ("ERROR") >= 0) {
			throw new SerialControlException (-8, errorMessage (SerialControlException.mesgNackBadUse, s, rspstr));

		} else if (rspstr.toUpperCase().indexOf ("WARNING") >= 0) {
			throw new SerialControlException (-2, errorMessage (SerialControlException.mesgNackWarning, s, rspstr));
		} else {
			throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, s, rspstr));
		}
	}

	@Override
	protected boolean camUploadDataStream (byte[] ba) throws SerialControlException {
		final int timeout= 3000;
		return camUploadDataStream (ba, timeout);
	}
	
	/**
	 * Splits the bytes at each '\r' and sends every piece through send1 on the port, with no
	 * retry. The first failing line aborts the upload by throwing, so the method either throws or
	 * returns true. Example: "a\rb" sends "a", then "b" is sent from the no-CR branch. "a\r" sends
	 * "a" and the loop ends because the remainder is empty.
	 */
	protected boolean camUploadDataStream (byte[] ba, int timeout) throws SerialControlException {
		String s= new String(ba);
		// send each CR-terminated line as a separate command
		for (int jj; s.length() > 0; s= s.substring (jj + 1, s.length())) {
			jj= s.indexOf ('\r');
			if (jj < 0) {
				send1 (null, s, timeout);
				return true;
			}
			send1 (null, s.substring (0, jj), timeout);
		}
		return true;
	}

	protected String stripThruColon (String s) {
		// Returns the trimmed text after the first colon, or the whole string trimmed when there
		// is none. For example, "MODEL: ABC " gives "ABC".
		final int iocolon= s.indexOf (':');
		if (iocolon < 0) {
			return s.trim();
		}
		return s.substring (iocolon + 1).trim();
	}

	protected String stripThruSpace (String s) {
		// Same as stripThruColon but splits at the first space, so "+5V: 5.02" gives "5.02".
		final int iocolon= s.indexOf (' ');
		if (iocolon < 0) {
			return s.trim();
		}
		return s.substring (iocolon + 1).trim();
	}

	protected String stripThru2Space (String s) {
		// Splits at the first run of two spaces and drops both. For example, "ID  X1" gives "X1".
		final int iocolon= s.indexOf ("  ");
		if (iocolon < 0) {
			return s.trim();
		}
		return s.substring (iocolon + 2).trim();
	}

	/**
	 * Keeps the text before the first space without trimming, so "12.5 C" gives "12.5". queryFlt
	 * uses it to drop trailing units.
	 */
	protected String stripAfterSpace (String s) {
		final int iocolon= s.indexOf (' ');
		if (iocolon < 0) {
			return s.trim();
		}
		return s.substring (0, iocolon);
	}

	@Override
	protected void camDownloadID (CameraState state) throws SerialControlException {
		DalsaClass1State temp= (DalsaClass1State) state;

		// Every field is cleared first, so a query that fails below leaves its field empty instead
		// of showing a value from an earlier download.
		temp.model= temp.serial= temp.sensorserial= "";
		temp.networkid= temp.cameraversion= temp.activeloadversion= "";
		temp.dsp= temp.FPGA= temp.CCI= "";
		temp.firmware= temp.cciversion= "";
		temp.microcode= "";
		temp.BIST= "";
		temp.temp= "";
		temp.vin= "";
		temp.v15r0= temp.v12r0= temp.v5r0= temp.v6r0= temp.v3r3= temp.v2r5= temp.v1r5= temp.v1r8= temp.v1r2= "";
		temp.v_5r0= temp.v_15= "";
		temp.vdd= "";
		temp.vrst= temp.vset= temp.vod= temp.vrst_bias= temp.vprlo_bias= temp.vstor= "";
		temp.vadc3= temp.vtck= "";
		temp.vps= "";
		temp.vci2h= "";
		temp.vns= "";
		temp.vone= temp.vtwo= temp.vthree= "";
		temp.netmesgmode= "";

		try {
			// Model, serial and the "gcv" version block are required. Any failure here is rethrown
			// and ends the download before the status queries.
			temp.model= stripThruColon (query ("gcm", 0)[0]);
			temp.serial= stripThruColon (query ("gcs", 0)[0]);
			parseGCV (query ("gcv", 0), temp);
		} catch (SerialControlException ex) {
			throw ex;
		}
		try {
			// Status queries are optional. A failure from "vv", "vt", "gss" or "gci" is swallowed
			// and its fields stay empty.
			parseVV (query ("vv", 0), temp);
		} catch (SerialControlException ex) {
		}
		try {
			// Only the first reply line is used for the temperature and identifier queries.
			temp.temp= stripThruColon (query ("vt", 0)[0]);
		} catch (SerialControlException ex) {
		}
		
		try {
			//-- get sensor serial number --
			temp.sensorserial= stripThruColon(query("gss", 0)[0]);
		} catch (SerialControlException ex) {
		}

		try {
			//-- get network id --
			temp.networkid= stripThruColon(query("gci", 0)[0]);
		} catch (SerialControlException ex) {
		}
		// The base class runs only after every query has been attempted.
		super.camDownloadID ((CameraState) temp);
	}

	protected void parseGCV (String[] str, DalsaClass1State temp)
		throws SerialControlException {
		int mm;
		for (mm= 0; mm < str.length; mm++) {
			// Each line is uppercased and passed through StringX.toNoSpace before matching, so the
			// stored values are uppercase. For example, "Camera Version: 1.0" is matched against
			// "CAMERAVERSION".
			String aa= StringX.toNoSpace (str[mm].toUpperCase());

			// The first keyword found wins in the order tested. A line containing both DSP and
			// FPGA sets only dsp. Lines that match no keyword are ignored.
			if (aa.indexOf ("DSP") >= 0) {
				temp.dsp= stripThruColon (aa);
			} else  if (aa.indexOf ("FPGA") >= 0) {
				temp.FPGA= stripThruColon (aa);
			}
			else  if (aa.indexOf ("CCI") >= 0) {
				temp.CCI= stripThruColon (aa);
			}
			

			else if (aa.indexOf ("FIRMWARE") >= 0) {
				temp.firmware= stripThruColon (aa);
			} else if (aa.indexOf ("CCI") >= 0) {
				temp.cciversion= stripThruColon (aa);
			} else if (aa.indexOf ("MICROCODE") >= 0) {
				temp.microcode= stripThruColon (aa);
			} else if (aa.indexOf ("CAMERAVERSION") >= 0) {
				temp.cameraversion= stripThruColon (aa);
			} else if (aa.indexOf ("ACTIVELOADVERSION") >= 0) {
				temp.activeloadversion= stripThruColon (aa);
			}
		}
	}

	protected void parseVV (String[] str, DalsaClass1State temp)
		throws SerialControlException {
		int mm;
		for (mm= 0; mm < str.length; mm++) {
			// Each "vv" line is uppercased and trimmed before parsing.
			String aa= str[mm].toUpperCase().trim();
			// drop a leading one- or two-digit line number
			if (aa.length() > 2 && Character.isDigit (aa.charAt (0)) && aa.charAt (1) == ' ') {
				// This branch strips a single-digit line number and the next strips a two-digit
				// one. For example, "3 +5V: 5.02 OK" becomes "+5V: 5.02 OK", and a trailing "OK"
				// is removed next.
				aa= aa.substring (1).trim();
			}
			if (aa.length() > 3 && Character.isDigit (aa.charAt (0)) && Character.isDigit (aa.charAt (1)) && aa.charAt (2) == ' ') {
				aa= aa.substring (2).trim();
			}
			if (aa.endsWith ("OK")) {
				aa= aa.substring (0, aa.length() - 2).trim();
			}
			// a2, the space-stripped form, is used only to choose the branch. The value is cut
			// from aa, which keeps its spaces, so stripThruSpace can find the gap after the label.
			String a2= StringX.toNoSpace (aa);

			// For example, "+5V: 5.02" selects v5r0, stripThruSpace leaves "5.02" and
			// stripThruColon finds no colon, so "5.02" is stored.
			if (a2.startsWith ("15V") || a2.startsWith ("VOLTAGE15V") || a2.startsWith ("+15V") || a2.startsWith ("VCC+15V")) {
				temp.v15r0= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("12V") || a2.startsWith ("VOLTAGE12V") || a2.startsWith ("+12V") || a2.startsWith ("VCC+12V")) {
				temp.v12r0= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("5V") || a2.startsWith ("VOLTAGE5V") || a2.startsWith ("+5V") || a2.startsWith ("VCC+5V")) {
				temp.v5r0= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("6V") || a2.startsWith ("VOLTAGE6V") || a2.startsWith ("+6V") || a2.startsWith ("VCC+6V") || a2.startsWith ("VCC+6.0V")) {
				temp.v6r0= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("2.5V") || a2.startsWith ("VOLTAGE2.5V") || a2.startsWith ("+2.5V") || a2.startsWith ("VCC+2.5V")) {
				temp.v2r5= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("1.5V") || a2.startsWith ("VOLTAGE1.5V") || a2.startsWith ("+1.5V") || a2.startsWith ("VCC+1.5V")) {
				temp.v1r5= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("1.8V") || a2.startsWith ("VOLTAGE1.8V") || a2.startsWith ("+1.8V") || a2.startsWith ("VCC+1.8V")) {
				temp.v1r8= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("1.2V") || a2.startsWith ("VOLTAGE1.2V") || a2.startsWith ("+1.2V") || a2.startsWith ("VCC+1.2V")) {
				temp.v1r2= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("3.3V") || a2.startsWith ("VOLTAGE3.3V") || a2.startsWith ("+3.3V") || a2.startsWith ("VCC+3.3V")) {
				temp.v3r3= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("-5V") || a2.startsWith ("VCC-+5V") || a2.startsWith ("-5.0V") || a2.startsWith ("VCC-5.0V")) {
				temp.v_5r0= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("-15V")) {
				temp.v_15= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("VDD")) {
				temp.vdd= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("VRST_BIAS")) {
				temp.vrst_bias= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("VPRLO_BIAS")) {
				temp.vprlo_bias= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("VRST")) {
				temp.vrst= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("VSET")) {
				temp.vset= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("VOD")) {
				temp.vod= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("VSTOR")) {
				temp.vstor= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("VTCK")) {
				temp.vtck= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("ADC3")) {
				temp.vadc3= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("VPS")) {
				temp.vps= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("VCI2.H")) {
				temp.vci2h= stripThruColon (stripThruSpace (aa));
			} else if (a2.startsWith ("VNS")) {
				temp.vns= stripThruColon (stripThruSpace (aa));
			} else if (a2.indexOf ("IN") >= 0) {
				temp.vin= aa.substring (aa.indexOf ("IN") + 2).trim();
			}
			
			else if (a2.startsWith ("VOLTAGE1:")) {
				temp.vone= stripThruColon (aa);
			} else if (a2.startsWith ("VOLTAGE2:")) {
				temp.vtwo= stripThruColon (aa);
			} else if (a2.startsWith ("VOLTAGE3:")) {
				temp.vthree= stripThruColon (aa);
			}
		}
	}

	protected String[] query (String qq, int dt_msec) throws SerialControlException {
		// Tries query1 up to super.state.retries + 1 times and rethrows the exception from the
		// last attempt.
		for (int ntry= super.state.retries; true; ntry--) {
			try {
				return query1 (qq, dt_msec);
			} catch (SerialControlException ex) {
				if (!(ntry > 0)) {
					throw ex;
				}
			}
		}
	}

	/**
	 * Sends a query and returns the reply body as lines without the "OK>"/"USER>" prompt. The
	 * reply is a one-element array holding "" when nothing precedes the prompt, which is why the
	 * numeric readers skip empty lines.
	 */
	protected String[] query1 (String qq, int dt_msec) throws SerialControlException {
		rs232.rcvPollAndQueue();
		// Stale input is discarded first, so element 0 below is this query's reply.
		rs232.rcvQueueRemoveAllElements();

		rs232.xmt(StringX.getLowBytes((qq + "\r")));

		logXmt (qq + "\r");
		// A dt_msec of 0 means 1000 ms, and the state timeout can raise it further.
		if (dt_msec == 0)
			dt_msec= 1000;
		dt_msec= Math.max(dt_msec, super.state.timeout);
		for (long tstart= System.currentTimeMillis(); tstart + dt_msec > System.currentTimeMillis(); ) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			// Any '>' byte ends the wait, even one in the middle of the reply.
			if (rs232.rcvHasByte ((byte) '>')) {
				break;
			}
			// Polls every 10 ms during the first 100 ms, then every 25 ms.
			rs232.sleep(System.currentTimeMillis() - tstart < 100 ? 10 : 25);
			if (pan_status != null) {
				pan_status.tickle();
			}
		}
		stupidpause();
		rs232.rcvMergeElements();

		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException (-20, errorMessage (SerialControlException.mesgNoResponse, qq));
		}

		byte[] rspbuf= rs232.rcvQueueElementAt(0);
		logRcv (rspbuf);
		rs232.rcvQueueRemoveElementAt (0);
		String rspstr= new String(rspbuf);

		// A leading CRLF is removed so the first line of the result is not empty.
		if (rspstr.startsWith ("\r\n")) {
			rspstr= rspstr.substring (2);
		}
		if (rspstr.toUpperCase().endsWith ("OK>")) {
			//no error
		} else if (rspstr.toUpperCase().endsWith ("USER>")) {
			//no error
		} else if (rspstr.toUpperCase().indexOf ("\r\nWARNING ") >= 0) {
			//no error
		} else if (!rspstr.endsWith (">")) {
			throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, qq, rspstr));

		} else if (rspstr.indexOf ("Error") >= 0) {
			throw new SerialControlException (-8, errorMessage (SerialControlException.mesgNackBadUse, qq, rspstr));

		} else if (rspstr.indexOf ("Warning") >= 0) {
			throw new SerialControlException (-2, errorMessage (SerialControlException.mesgNackWarning, qq, rspstr));
		} else {
			throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, qq, rspstr));
		}
		// Only one prompt ending is cut off. Checking "OK>" first means a reply ending "OK>" keeps
		// any "USER" text before it.
		if (rspstr.toUpperCase().endsWith ("OK>")) {
			rspstr= rspstr.substring (0, rspstr.length() - 3);
		}
		if (rspstr.toUpperCase().endsWith ("USER>")) {
			rspstr= rspstr.substring (0, rspstr.length() - 5);
		}

		// split into lines, leaving out warning lines
		String[] rr= new String[0];
		// Example: "Model: X\r\nOK>" is cut to "Model: X\r\n". The first pass takes "Model: X" and
		// leaves "", which ends the loop, so the result is ["Model: X"].
		do {
			final int iend= rspstr.indexOf ("\r\n");
			String ss;
			if (iend < 0) {
				ss= rspstr;
				rspstr= "";
			} else {
				ss= rspstr.substring (0, iend);
				rspstr= rspstr.substring (iend + 2);
			}
			// Lines starting with "WARNING " in any case are dropped. Every other line, including
			// empty ones, is appended by growing the array one slot at a time.
			if (!ss.toUpperCase().startsWith ("WARNING ")) {
				String[] qs= new String[rr.length + 1];
				System.arraycopy (rr, 0, qs, 0, rr.length);
				rr= qs;
				rr[rr.length - 1]= ss;
			}
		} while (rspstr.length() > 0);
		return rr;
	}

	/**
	 * Parses the first non-empty reply line, keeping the text before the first space. An
	 * unparsable line, or no non-empty line at all, gives code -15.
	 */
	protected double queryFlt (String qq) 
		throws SerialControlException {
		String[] ss= query (qq, 0);
		for (int ii= 0; ii < ss.length; ii++) {
			if (ss[ii].length() > 0) {
			    try {
			        return Double.valueOf (stripAfterSpace (ss[ii]));
			    } catch (NumberFormatException ex) {
			        throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, qq, ss[ii]));
			    }
			}
		}
		throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, qq));
	}

	/**
	 * Fills nvals values from the non-empty lines in order and ignores any extra lines. Fewer than
	 * nvals lines, for example 2 lines when 3 are asked for, gives code -15.
	 */
	protected double[] queryFlt (String qq, int nvals) 
		throws SerialControlException {
		double[] rr= new double[nvals];
		int ll= 0;
		String[] ss= query (qq, 0);
		for (int ii= 0; ii < ss.length && ll < nvals; ii++) {
			if (ss[ii].length() > 0) {
			    try {
			        rr[ll++]= Double.valueOf (stripAfterSpace (ss[ii]));
			    } catch (NumberFormatException ex) {
			        throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, qq, ss[ii]));
			    }
			}
		}
		if (ll == nvals) {
			return rr;
		}
		throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, qq));
	}

	/**
	 * Unlike queryFlt, this parses the whole trimmed line, so a value followed by a unit such as
	 * "12 ms" gives code -15.
	 */
	protected int queryInt (String qq) throws SerialControlException {
		String[] ss= query (qq, 0);
		for (int ii= 0; ii < ss.length; ii++) {
			if (ss[ii].length() > 0) {
			    try {
					return Integer.parseInt (ss[ii].trim());
			    } catch (NumberFormatException ex) {
			        throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, qq, ss[ii]));
			    }
			}
		}
		throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, qq));
	}

	/**
	 * Same rules as queryInt, parsed as a long.
	 */
	protected long queryLong (String qq) throws SerialControlException {
		String[] ss= query (qq, 0);
		for (int ii= 0; ii < ss.length; ii++) {
			if (ss[ii].length() > 0) {
			    try {
					return Long.parseLong (ss[ii].trim());
			    } catch (NumberFormatException ex) {
			        throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, qq, ss[ii]));
			    }
			}
		}
		throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, qq));
	}

	/**
	 * Same rules as the two-argument queryFlt, parsing each whole trimmed line as an int.
	 */
	protected int[] queryInt (String qq, int nvals) throws SerialControlException {
		int[] rr= new int[nvals];
		int ll= 0;
		String[] ss= query (qq, 0);
		for (int ii= 0; ii < ss.length && ll < nvals; ii++) {
			if (ss[ii].length() > 0) {
			    try {
					rr[ll++]= Integer.parseInt (ss[ii].trim());
			    } catch (NumberFormatException ex) {
			        throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, qq, ss[ii]));
			    }
			}
		}
		if (ll == nvals) {
			return rr;
		}
		throw new SerialControlException (-15, errorMessage (SerialControlException.mesgBadResponse, qq));
	}

	//-- MuiElement's --
	@Override
	public void muiAction (Object source, Object obj2, Object obj3) {
		// Input widgets have their value read back first through the one-argument getMuiInput.
		// Every source, input or not, then goes on to muiAction1.
		if (source instanceof MuiInput) {
			getMuiInput (source);
		}
		muiAction1 (source, obj2);
	}

	@Override
	public void muiAction1 (Object obj1, Object obj2) {
		super.muiAction1 (obj1, obj2);
	}

	public void setState (DalsaClass1State newstate) {
		// Returns early when the states are equal, so setCameraState runs only when something
		// changed.
		if (state.equals (newstate))
			return;

		// copy is called on newstate with newstate and the held state as arguments, and the held
		// state object is what reaches setCameraState.
		newstate.copy (newstate, state);
		super.setCameraState (state);
	}

	public DalsaClass1State getState() {
		// Callers get the result of clone, not the held state object itself.
		return (DalsaClass1State) state.clone();
	}
}
