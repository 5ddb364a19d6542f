/*
 * Runs a scripted camera on a pseudo-terminal and lets a PCO edge control read its settings back.
 * The script answers every request frame and returns table bodies for three codes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The camera control reads the camera's settings over the program's own RS-232 path, with a
 * pseudo-terminal standing for the camera: a small process answers each frame (code and length,
 * low byte first, then arguments and a sum byte) with the code's bit 7 set and a body, 262 zero
 * bytes unless the table gives one.
 */
public class PCOEdgeControlTest
{
	/**
	 * Python appended to the prelude of PtyCamera, which provides select, os and master. caps is a
	 * 262-byte body: twelve little-endian unsigned shorts from offset 4, then at bytes 96 to 101
	 * -40 as signed, 20 and 5. The loop waits up to 30 s for input, splits the buffer into frames
	 * by the length in bytes 2 and 3, and replies with the low code byte ORed with 0x80, the high
	 * byte, a length of body + 5 (two code bytes, two length bytes and the sum byte), the body and
	 * the low byte of the sum of everything before it.
	 */
	static final String CAMERA =
		  "import struct\n"
		+ "caps = bytearray(262)\n"
		+ "struct.pack_into('<12H', caps, 4, 2560, 2160, 2560, 2160, 16, 4, 1, 4, 1, 4, 1, 1)\n"
		+ "caps[96:102] = (-40).to_bytes(2, 'little', signed=True) + (20).to_bytes(2, 'little')"
		+ " + (5).to_bytes(2, 'little')\n"
		+ "bodies = {0x111: bytes(caps), 0x411: bytes([2, 0, 2, 0]),"
		+ " 0x1011: (-15).to_bytes(2, 'little', signed=True)}\n"
		+ "buf = b''\n"
		+ "while select.select([master], [], [], 30)[0]:\n"
		+ "    buf += os.read(master, 1024)\n"
		+ "    while len(buf) >= 4 and len(buf) >= buf[2] | buf[3] << 8:\n"
		+ "        n = buf[2] | buf[3] << 8\n"
		+ "        m, buf = buf[:n], buf[n:]\n"
		+ "        body = bodies.get(m[0] | m[1] << 8, bytes(262))\n"
		+ "        out = bytes([m[0] | 0x80, m[1]]) + (len(body) + 5).to_bytes(2, 'little') + body\n"
		+ "        os.write(master, out + bytes([sum(out) & 0xFF]))\n";

	/**
	 * One camera process is shared by all tests of the class, started before the first test and
	 * destroyed after the last.
	 */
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
	public void fourByteRepliesAndNegativeCoolingSettingsAreReadBack() throws Exception
	{
		PCOEdgeControl control = new PCOEdgeControl(null, new PCOEdgeState(),
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "",
			new CamLinkCOMSerialControl("EPX", 8), 0x2000);
		camera.connect(control);
		assertTrue(control.isChannelOpen());
		PCOEdgeState state = control.getState();
		// The binning reply is 9 bytes long, as long as a refusal, but it answers with bit 6 clear.
		assertEquals(2, state.hsub);
		assertEquals(2, state.vsub);
		// Setpoint and limits are signed degrees.
		assertEquals(-40.0, state.camCoolMin, 0.0);
		assertEquals(20.0, state.camCoolMax, 0.0);
		assertEquals(-15.0, state.coolSetpoint, 0.0);
	}
}
