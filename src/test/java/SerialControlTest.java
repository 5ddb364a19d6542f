/*
 * Starts PtyCamera with a script that plays the camera and logs every byte it receives to a
 * temporary file named by its first argument. One test connects a JaiCVM2Control and checks the
 * state read on open and the command a gain change sends. The other checks that RS232SerialControl
 * queues data sent while it is closed. The camera process is shared by the class and stopped after
 * it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * A camera control over the program's own RS-232 path (RS232SerialControl, UtilPeer.rs232* on
 * termios) with a pseudo-terminal standing for the camera: a small process answers the camera's
 * ASCII protocol ("NAME?" gives "NAME=value", "NAME=value" gives "COMPLETE"), logs what it gets,
 * and keeps a gain at most 100.
 */
public class SerialControlTest
{
	/**
	 * The log is opened unbuffered so that each write is on disk before the test reads it. Input
	 * is split on CR LF, with a partial line kept in buf. A query for an unknown name answers 0,
	 * and GA is cut to min(v, 100), so 123 is stored as 100.
	 */
	static final String CAMERA =
		  "log = open(sys.argv[1], 'wb', buffering=0)\n"
		+ "regs = {'VN': 'FW1.0', 'BL': '42', 'GA': '7'}\n"
		+ "buf = b''\n"
		+ "while select.select([master], [], [], 30)[0]:\n"
		+ "    d = os.read(master, 1024)\n"
		+ "    log.write(d)\n"
		+ "    buf += d\n"
		+ "    while b'\\r\\n' in buf:\n"
		+ "        line, buf = buf.split(b'\\r\\n', 1)\n"
		+ "        s = line.decode('latin-1')\n"
		+ "        if s.endswith('?'):\n"
		+ "            os.write(master, (s[:-1] + '=' + regs.get(s[:-1], '0') + '\\r\\n').encode())\n"
		+ "        elif '=' in s:\n"
		+ "            name, v = s.split('=', 1)\n"
		+ "            regs[name] = str(min(int(v), 100)) if name == 'GA' else v\n"
		+ "            os.write(master, b'COMPLETE\\r\\n')\n";

	static PtyCamera camera;
	static File log;

	@BeforeClass
	public static void startCamera() throws Exception
	{
		log = File.createTempFile("camera", ".log");
		camera = new PtyCamera(CAMERA, log.getPath());
	}

	@AfterClass
	public static void stopCamera()
	{
		camera.process.destroy();
	}

	@Test
	public void valueSetGoesOutAsItsCommandAndTheAnswerUpdatesTheState() throws Exception
	{
		CamLinkCOMSerialControlParms parms = new CamLinkCOMSerialControlParms("EPX", 8);
		JaiCVM2Control control = new JaiCVM2Control(null, new JaiCVM2State(), parms, "Test", "CV-M2",
			new CamLinkCOMSerialControl("EPX", 8), "NoRestartCont,NoBurstEPS,No10BitDualChan", 0);
		// connect sets open and the port name on the control's RS-232 parameters and opens the
		// channel on the camera's terminal.
		camera.connect(control);
		assertTrue(control.isChannelOpen());
		// The state is read back from the camera on open.
		JaiCVM2State state = (JaiCVM2State) control.getState();
		// 7 and 42 are the script's starting GA and BL values.
		assertEquals(7, state.gain);
		assertEquals(42, state.blackLevel);

		state.gain = 123;
		control.setState(state);
		// The log is read straight after setState, which works only because the script writes its
		// log unbuffered.
		String sent = new String(Files.readAllBytes(log.toPath()), "ISO-8859-1");
		// The command must end with CR LF, the terminator the script splits on.
		assertTrue(sent, sent.contains("GA=123\r\n"));
		// The camera kept 100, and the control's state follows its answer.
		assertEquals(100, ((JaiCVM2State) control.getState()).gain);
	}

	@Test
	public void dataSentOnAClosedPortIsQueued()
	{
		RS232SerialControl port = new RS232SerialControl();
		// The port is never opened, and close puts it in its closed state before xmt.
		port.close();
		port.xmt(new byte[] {'A'});
		// xmt on a closed port keeps the byte queued rather than dropping it.
		assertTrue(port.xmtDataQueued());
	}
}
