import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The 7500 control on a camera played on a pseudo-terminal: the camera acknowledges every
 * command frame, keeps the digit of the last "C" (shutter) command, and reports it back as the
 * second status digit of the "o" query.
 */
public class Cohu7500ControlTest
{
	static final String CAMERA =
		  "buf = b''\n"
		+ "shutter = b'0'\n"
		+ "while select.select([master], [], [], 30)[0]:\n"
		+ "    buf += os.read(master, 1024)\n"
		+ "    while b'\\x03' in buf:\n"
		+ "        frame, buf = buf.split(b'\\x03', 1)\n"
		+ "        cmd = frame[3:4]\n"
		+ "        if cmd == b'C':\n"
		+ "            shutter = frame[4:5]\n"
		+ "        if cmd == b'o':\n"
		+ "            os.write(master, b'\\x02\\xffco1' + shutter + b'000\\x80\\x03')\n"
		+ "        elif cmd == b's':\n"
		+ "            os.write(master, b'\\x02\\xffcs0012024100050\\x80\\x03')\n"
		+ "        elif cmd == b'r':\n"
		+ "            os.write(master, b'\\x02\\xffcr20010101REV1\\x80\\x03')\n"
		+ "        else:\n"
		+ "            os.write(master, b'\\x06')\n";

	static PtyCamera camera;

	@BeforeClass
	public static void startCamera() throws Exception
	{
		camera = new PtyCamera(CAMERA);
	}

	@AfterClass
	public static void stopCamera()
	{
		camera.process.destroy();
	}

	@Test
	public void uploadedHighSpeedShutterReadsBackAsHighSpeed() throws Exception
	{
		Cohu7500Control control = new Cohu7500Control(null, new Cohu7500State(),
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "",
			new CamLinkCOMSerialControl("EPX", 8), 0);
		camera.connect(control);
		Cohu7500State state = (Cohu7500State) control.getState();
		state.shutterMode = 'h';
		control.camUploadState(null, state, null);
		Cohu7500State read = new Cohu7500State();
		control.camDownloadState(read);
		assertEquals('h', read.shutterMode);
	}
}
