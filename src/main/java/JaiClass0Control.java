import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
* This is a minimal implementation of a RS232 control for Jai cameras.
*/
class JaiClass0Control extends CameraControlRS232 {
	MuiTextInput txt_firmware;
	MuiTextInput txt_camera;
	MuiTextInput txt_model;
	MuiTextInput txt_user;
	MuiTextInput txt_fpga;
	String cameraModel;
	String options;
	public JaiClass0Control(
			MuiInputee lsn,
			JaiClass0State state, SerialControlParms scp,
			String portName, String cameraModel, SerialControl control,
			String options,
			int flags) {
		super(lsn, state, portName, scp, 14525, options, control);
		// obtain standard configuration data
		this.cameraModel = cameraModel;
		this.options = options;
		// These fixed line parameters replace whatever the caller passed, and the caller's scp
		// object is changed as well.
		scp.baud = 9600;
        scp.bits = 8;
        scp.parity = 110;
        scp.stopbits = 10;
        scp.flow = 0;
		pck_rs232parm.setParms(scp);
		// components
        MoiFrases rscFrases = new MoiFrases(getClass());
        String identificationTip = "Identification, as reported by the camera.";
        String disclaimerTip = "See the Jai camera's manual for more information.";
        txt_firmware = new MuiTextInput(this, rscFrases, "Firmware", new RefStringVar(state.firmware), MuiStyle.intWidth, false, 11);
        txt_camera = new MuiTextInput(this, rscFrases, "Camera ID", new RefStringVar(state.camera), MuiStyle.intWidth, false, 11);
        txt_model = new MuiTextInput(this, rscFrases, "Model Name", new RefStringVar(state.model), MuiStyle.intWidth, false, 11);
        txt_user = new MuiTextInput(this, rscFrases, "User ID", new RefStringVar(state.user), MuiStyle.intWidth, false, 11);
        txt_fpga = new MuiTextInput(this, rscFrases, "FPGA ID", new RefStringVar(state.fpga), MuiStyle.intWidth, false, 11);
        txt_firmware.setTip(rscFrases, identificationTip + "  " + disclaimerTip);
        txt_camera.setTip(rscFrases, identificationTip + "  " + disclaimerTip);
        txt_model.setTip(rscFrases, identificationTip + "  " + disclaimerTip);
        txt_user.setTip(rscFrases, identificationTip + "  " + disclaimerTip);
        txt_fpga.setTip(rscFrases, identificationTip + "  " + disclaimerTip);
		// apply restored settings (if any)
		getMuiInput(state, null);
	}
	@Override
	protected void setMuiDisable(CameraState state) {
		JaiClass0State jaiState = (JaiClass0State)state;
		boolean chOpenOrOffline = isChannelOpenOrOffline();
		isChannelOpen();
		// disable to prevent writing
        if(txt_firmware != null) txt_firmware.setActive(false, chOpenOrOffline ? 3 : 0);
        if(txt_camera != null) txt_camera.setActive(false, chOpenOrOffline ? 3 : 0);
        if(txt_model != null) txt_model.setActive(false, chOpenOrOffline ? 3 : 0);
        if(txt_user != null) txt_user.setActive(false, chOpenOrOffline ? 3 : 0);
        if(txt_fpga != null) txt_fpga.setActive(false, chOpenOrOffline ? 3 : 0);
		super.setMuiDisable(jaiState);
	}
	@Override
	protected void setMuiInput(CameraState state) {
		JaiClass0State jaiState = (JaiClass0State)state;
		// show the results
		if(txt_firmware != null) txt_firmware.updateVar(jaiState.firmware);
		if(txt_camera != null) txt_camera.updateVar(jaiState.camera);
		if(txt_model != null) txt_model.updateVar(jaiState.model);
		if(txt_user != null) txt_user.updateVar(jaiState.user);
		if(txt_fpga != null) txt_fpga.updateVar(jaiState.fpga);
		super.setMuiInput(state);
	}
	@Override
	protected void camReset(boolean hard) throws SerialControlException {
		// hack:  brute force the command prompt
		for(int i = 0; i < 2; ++i) {
            rs232.xmt(StringX.getLowBytes("\r\n"));
            logXmt("\r\n");
			rs232.sleep(100);
		}
		// flush remaining input
		rs232.rcvPollAndQueue(); rs232.rcvQueueRemoveAllElements();
		// detailed reset
		super.camReset(hard);
	}
	@Override
	protected boolean camUploadDataStream(byte[] data) throws SerialControlException {
		// new data, all settings are fetched individually
		StringTokenizer st = new StringTokenizer(new String(data), "\r\n", false);
		while(st.hasMoreTokens()) {
			// parse NAME=INT value
			String nv = st.nextToken();
			int equ = -1;
			if((equ = nv.indexOf('=')) > 0) {
				try {
					// Example: the line "AB=12" sends "AB=12\r\n" and waits for the camera's
					// acknowledgement.
					int val = Integer.parseInt(nv.substring(equ+1));
					xmt(null, nv.substring(0, equ), val);
				}
				catch(NumberFormatException ex) {
				}
			}
		}
		return true;
	}

	protected void xmt(OutputStream os, String name, int val) throws SerialControlException {
		xmt(os, name, val, state.timeout);
	}
	protected void xmt(OutputStream os, String name, int val, int timeout) throws SerialControlException {
		// Total attempts are retries + 1, and retries apply only on the verified path (os ==
		// null). Stream writes fail on the first error.
		int retries = state.retries;
		while(true) {
			try {
				xmt1(os, name, val, timeout);
				break;
			}
			catch(SerialControlException e) {
				// maybe retry
				if(os == null && retries > 0) {
					--retries;
					continue;
				}
				// Codes above -15 (-5 range, -9 bad command) are logged and swallowed. Lower codes
				// are thrown, except that with logging on only -20 (no reply) is still thrown.
				if(e.code > -15
				||state.logging != 0 && e.code != -20) {
				    // minor error, or logging is on and a reply did arrive
					MuiSystem.theErrorLog.post(this, e);
					break;
				}
				throw e;
			}
		}			
	}
	protected void xmt1(OutputStream os, String name, int val) throws SerialControlException {
		xmt1(os, name, val, state.timeout);
	}
	protected void xmt1(OutputStream os, String name, int val, int timeout) throws SerialControlException {
		// Example: name "AB", val -3 gives "AB=-3\r\n".
		String query = name + "=" + Integer.toString(val) + "\r\n";
		if(os != null) {
			// cannot verify but does provide fast downloading
			try {
                // No reply is read on this path, so nothing is acknowledged or checked.
                os.write(StringX.getLowBytes(query));
			}
			catch(IOException e) {
				throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
			}
		}
		else {
			// flush remaining input and transmit command
			rs232.rcvPollAndQueue(); rs232.rcvQueueRemoveAllElements();
            rs232.xmt(StringX.getLowBytes(query));
            logXmt(query);
			// wait a while for the reply to arrive
			long t0 = System.currentTimeMillis();
			// Ends at the first CR LF or at timeout. Polls every 10 ms for the first 100 ms, then
			// every 25 ms.
			while(t0 + timeout > System.currentTimeMillis()) {
				// wait for reply
				rs232.rcvPollAndQueue();
				// merge input elements
				rs232.rcvMergeElements();
				if(rs232.rcvHasString("\r\n"))
					break;
				// did receive nothing, no point in checking more often than
				// an average transmission time
				rs232.sleep(System.currentTimeMillis() - t0 < 100 ? 10 : 25);
				if(pan_status != null) pan_status.tickle();
			}
			// merge input elements
			rs232.rcvMergeElements();
			// An empty queue after timeout means no reply (-20). A partial reply without CR LF
			// falls through to the checks and usually ends as -15.
			if(rs232.rcvQueueSize() == 0)
				throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, query));
			// check success first
			byte[] rcvData = rs232.rcvQueueElementAt(0);
			// remove the received data element from the queue
			rs232.rcvQueueRemoveElementAt(0);
			logRcv(rcvData);
			String rcvString = new String(rcvData);
			// check ack
			if(rcvString.toUpperCase().equals("COMPLETE\r\n")) return;
			// Checked in this order: BAD PARAMETER gives -5, UNKNOWN COMMAND gives -9, anything
			// else gives -15.
			if(rcvString.toUpperCase().indexOf("BAD") >= 0 && rcvString.toUpperCase().indexOf("PARAMETER") >= 0 && rcvString.endsWith("\r\n")) {
				throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, query, rcvString));
			}
			if(rcvString.toUpperCase().indexOf("UNKNOWN") >= 0 && rcvString.toUpperCase().indexOf("COMMAND") >= 0 && rcvString.endsWith("\r\n")) {
				throw new SerialControlException(-9, errorMessage(SerialControlException.mesgNackBadCmnd, query, rcvString));
			}
			throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, query, rcvString));
		}
	}
	protected String query(String name) throws SerialControlException {
		int retries = state.retries;
		while(true) {
			try {
				return query1(name);
			}
			catch(SerialControlException e) {
				// maybe retry
				if(retries > 0) {
					--retries;
					continue;
				}			
				if(state.logging != 0 && e.code != -20) {
					MuiSystem.theErrorLog.post(this, e);
					return "";
				}
				throw e;
			}
		}
	}
	protected int queryInt(String name) throws SerialControlException {
		String rcvString = "";
		int retries = state.retries;
		while(true) {
			try {
				rcvString = query1(name);
				return Integer.parseInt(rcvString.trim());
			}
			catch(NumberFormatException e) {
				// This is thrown from a catch clause, so the sibling catch does not see it; a
				// non-numeric reply is never retried or logged.
				throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, name, rcvString));
			}
			catch(SerialControlException e) {
				// maybe retry
				if(retries > 0) {
					--retries;
					continue;
				}			
				if(state.logging != 0 && e.code != -20) {
					MuiSystem.theErrorLog.post(this, e);
					// A logged failure returns 0, which cannot be told apart from a real 0.
					return 0;
				}
				throw e;
			}
		}
	}
	protected String query1(String name) throws SerialControlException {
		String query = name + "?\r\n";
		// flush remaining input and transmit query
		rs232.rcvPollAndQueue(); rs232.rcvQueueRemoveAllElements();
        rs232.xmt(StringX.getLowBytes(query));
        logXmt(query);
		// wait a while for the reply to arrive
		long t0 = System.currentTimeMillis();
		while(t0 + state.timeout > System.currentTimeMillis()) {
			// wait for reply
			rs232.rcvPollAndQueue();
			// merge input elements
			rs232.rcvMergeElements();
			if(rs232.rcvHasString("\r\n"))
				break;
			// did receive nothing, no point in checking more often than
			// an average transmission time
			rs232.sleep(System.currentTimeMillis() - t0 < 100 ? 10 : 25);
			if(pan_status != null) pan_status.tickle();
		}
		// merge input elements
		rs232.rcvMergeElements();
		if(rs232.rcvQueueSize() == 0)
			throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, query));
		// check success first
		byte[] rcvData = rs232.rcvQueueElementAt(0);
		// remove the received data element from the queue
		rs232.rcvQueueRemoveElementAt(0);
		logRcv(rcvData);
		String rcvString = new String(rcvData);
        if(rcvString.toUpperCase().indexOf("UNKNOWN") >= 0 && rcvString.toUpperCase().indexOf("COMMAND") >= 0 && rcvString.endsWith("\r\n")) {
            throw new SerialControlException(-9, errorMessage(SerialControlException.mesgNackBadCmnd, query, rcvString));
        }
		// ensure that it's valid response
		if(rcvString.endsWith("\r\n")
		&& rcvString.startsWith(name)
		&& rcvString.length() >= name.length() + 1 + 2
		&& rcvString.charAt(name.length()) == '=') {
			return rcvString.substring(name.length() + 1, rcvString.length() - 2);
		}
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, query, rcvString));
	}
	/**
	* Set internal state of this camera object, and adopt state to channel.
	*/
	public void setState(JaiClass0State state) {
		// When nothing has changed, no copy is made and the superclass is not notified.
		if(this.state.equals(state))
			return;
		// pass on change to this control
		state.copy(state, this.state);
		super.setCameraState(this.state);
	}
	/**
	* Read internal (cached) state of this camera object.
	*/
	public JaiClass0State getState() {
		// A clone, so callers cannot alter the cached state.
		return (JaiClass0State)this.state.clone();
	}
}
