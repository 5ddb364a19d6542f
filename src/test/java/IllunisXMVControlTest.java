import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The XMV control talks to a camera played on a pseudo-terminal, which answers the 13-byte
 * hex-text frames: '!' to a write, '!' and the frame to a read. Its exposure is one value, held
 * in thousandths: address 3 takes and gives thousandths (reading at most 65535), address 2 whole
 * units.
 */
public class IllunisXMVControlTest
{
	static final String CAMERA =
		  "regs = {}\n"
		+ "us = 10000\n"
		+ "buf = b''\n"
		+ "while select.select([master], [], [], 30)[0]:\n"
		+ "    buf += os.read(master, 1024)\n"
		+ "    while b'}' in buf:\n"
		+ "        f, buf = buf.split(b'}', 1)\n"
		+ "        f = f[f.find(b'{'):] + b'}'\n"
		+ "        key, data = f[2:6], int(f[6:10], 16)\n"
		+ "        if f[1:2] == b'w':\n"
		+ "            if key == b'0203':\n"
		+ "                us = data\n"
		+ "            elif key == b'0202':\n"
		+ "                us = data * 1000\n"
		+ "            else:\n"
		+ "                regs[key] = data\n"
		+ "            os.write(master, b'!')\n"
		+ "        else:\n"
		+ "            v = {b'0203': min(us, 65535), b'0202': us // 1000}.get(key, regs.get(key, 0))\n"
		+ "            os.write(master, b'!' + f[:6] + b'%04x' % v + f[10:])\n";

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
	public void fractionalExposureOfOneOrMoreReadsBackAsSet() throws Exception
	{
		IllunisXMVControl control = new IllunisXMVControl(null, new IllunisXMVState(),
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "XMV",
			new CamLinkCOMSerialControl("EPX", 8), "", 0x2000);
		camera.connect(control);
		assertTrue(control.isChannelOpen());
		IllunisXMVState state = control.getState();
		state.exposure = 2.5;
		control.setState(state);
		assertEquals(2.5, control.getState().exposure, 0.0005);
	}
}
