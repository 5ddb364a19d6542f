import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The Piranha4 control reads its pixel format from a camera on a pseudo-terminal that answers
 * "get 'spf" with the index that "spf" is sent, 1 for 10 bits, every other "get" with 0, and
 * every other command with a bare prompt.
 */
public class DalsaPiranha4ControlTest
{
	static final String CAMERA =
		  "buf = b''\n"
		+ "while select.select([master], [], [], 30)[0]:\n"
		+ "    buf += os.read(master, 1024)\n"
		+ "    while b'\\r' in buf:\n"
		+ "        line, buf = buf.split(b'\\r', 1)\n"
		+ "        if line == b\"get 'spf\":\n"
		+ "            os.write(master, b'1\\r\\nOK>')\n"
		+ "        elif line == b\"get 'sad\":\n"
		+ "            os.write(master, b'0\\r\\n100\\r\\nOK>')\n"
		+ "        elif line.startswith(b'get'):\n"
		+ "            os.write(master, b'0\\r\\nOK>')\n"
		+ "        else:\n"
		+ "            os.write(master, b'OK>')\n";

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
	public void pixelFormatIndexIsReadAsBitDepth()
	{
		DalsaPiranha4State state = new DalsaPiranha4State();
		DalsaPiranha4Control control = new DalsaPiranha4Control(null, state,
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "P4-CM-02K10",
			new CamLinkCOMSerialControl("EPX", 8), 0);
		camera.connect(control);
		assertTrue(control.isChannelOpen());
		assertEquals(10, ((DalsaPiranha4State) control.getState()).bits);
	}
}
