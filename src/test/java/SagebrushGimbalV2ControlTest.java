import static org.junit.Assert.assertEquals;

import org.junit.Test;

/*
 * The control of the pan-tilt gimbal, with a gimbal played on a pseudo-terminal that answers
 * every framed query with an ack and a framed reply: "D?" gives its identification, max baud
 * code C4 (19200) in hex digits, protocol 20, name and serial.
 */
public class SagebrushGimbalV2ControlTest
{
	static final String GIMBAL =
		  "buf = b''\n"
		+ "while select.select([master], [], [], 30)[0]:\n"
		+ "    buf += os.read(master, 1024)\n"
		+ "    while len(buf) > 6 and len(buf) >= 7 + buf[5]:\n"
		+ "        cmd, buf = buf[6:6 + buf[5]], buf[7 + buf[5]:]\n"
		+ "        d = b'C420' + b'GIMBAL'.ljust(20) + b'0042'.ljust(20) if cmd == b'D?' else b''\n"
		+ "        os.write(master, b'\\x06\\xf8\\xff\\xff\\xff\\x00' + bytes([len(d)]) + d + b'\\x00')\n";

	@Test
	public void identificationReadsTheMaxBaudRate() throws Exception
	{
		PtyCamera gimbal = new PtyCamera(GIMBAL);
		try {
			SagebrushGimbalV2State state = new SagebrushGimbalV2State();
			SagebrushGimbalV2Control control = new SagebrushGimbalV2Control(null, state,
				new RS232SerialControlParms(), "", "", CameraControlPanel.NOSHOWANDTELL);
			SerialControlParms port = control.getRS232Parms();
			port.open = 1;
			port.port = "\001" + gimbal.pty;
			control.rs232.open(port);
			control.camDownloadID(state);
			assertEquals("20", state.protocol);
			assertEquals(19200, state.maxbaud);
		} finally {
			gimbal.process.destroy();
		}
	}
}
