import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The L301C control with a pseudo-terminal standing for the camera: a small process answers the
 * binary frames (STX, register, count, data, checksum, ETX). A read (count with 0x80) gets ACK
 * and the frame back with its data, all zero but the exposure mode register 0xa0, which holds 6
 * (ExSync Edge); a write gets ACK.
 */
public class BaslerL301CControlTest
{
	static final String CAMERA =
		  "buf = b''\n"
		+ "while select.select([master], [], [], 30)[0]:\n"
		+ "    buf += os.read(master, 1024)\n"
		+ "    while len(buf) >= 5 and len(buf) >= 5 + (0 if buf[2] & 0x80 else buf[2]):\n"
		+ "        reg, cnt = buf[1], buf[2]\n"
		+ "        if cnt & 0x80:\n"
		+ "            buf = buf[5:]\n"
		+ "            n = cnt & 0x7f\n"
		+ "            data = [6 if reg == 0xa0 else 0] + [0] * (n - 1)\n"
		+ "            os.write(master, bytes([6, 2, reg, n] + data + [0, 3]))\n"
		+ "        else:\n"
		+ "            buf = buf[5 + cnt:]\n"
		+ "            os.write(master, bytes([6]))\n";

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

	/* On open the exposure mode is read back as the camera reports it. */
	@Test
	public void exposureModeIsReadBackFromTheCamera()
	{
		BaslerL301CControl control = new BaslerL301CControl(null, new BaslerL301CState(),
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "L301C",
			new CamLinkCOMSerialControl("EPX", 8), 0);
		camera.connect(control);
		assertTrue(control.isChannelOpen());
		assertEquals(IntX.CC('e', 'x'), ((BaslerL301CState) control.getCameraState()).expMode);
	}
}
