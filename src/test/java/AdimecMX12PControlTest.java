/*
 * Checks that AdimecMX12PControl, opened against a scripted pseudo-terminal camera, reads back the
 * register values and version that the script serves. The script runs as a separate process for
 * the whole class, unframes each request and answers by the request's first byte; the control's
 * decoded state is then checked field by field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The camera control reads its registers over the program's own RS-232 path, with a
 * pseudo-terminal standing for the camera: a small process answers the framed binary protocol
 * (ACK, STX, payload and XOR checksum with bytes below 32 escaped, ETX) with fixed register values.
 */
public class AdimecMX12PControlTest
{
	/**
	 * Python source for the camera process. It splits frames at ETX (3), drops everything up to
	 * STX (2), and undoes each 26-escape by taking 255 minus the next byte. A 0xFE request gets
	 * "MX12", a 0xFC request gets the register named by its second byte (0 for unknown ones), and
	 * anything else gets a bare ACK. Reading 0x21 sends 06 02 80 80 03: payload 0x80 and XOR 0x80,
	 * both unescaped because the top bit is set. The process ends after 30 seconds without input.
	 */
	static final String CAMERA =
		  "regs = {0x20: 0x40, 0x21: 0x80, 0x22: 0x9C}\n"
		+ "def reply(p):\n"
		+ "    c = 0\n"
		+ "    for b in p:\n"
		+ "        c ^= b\n"
		+ "    out = b'\\x06\\x02'\n"
		+ "    for b in p + bytes([c]):\n"
		+ "        out += bytes([26, 255 - b]) if b < 32 else bytes([b])\n"
		+ "    return out + b'\\x03'\n"
		+ "buf = b''\n"
		+ "while select.select([master], [], [], 30)[0]:\n"
		+ "    buf += os.read(master, 1024)\n"
		+ "    while b'\\x03' in buf:\n"
		+ "        f, buf = buf.split(b'\\x03', 1)\n"
		+ "        f = f[f.find(b'\\x02') + 1:]\n"
		+ "        m = b''\n"
		+ "        i = 0\n"
		+ "        while i < len(f):\n"
		+ "            if f[i] == 26:\n"
		+ "                m += bytes([255 - f[i + 1]])\n"
		+ "                i += 2\n"
		+ "            else:\n"
		+ "                m += bytes([f[i]])\n"
		+ "                i += 1\n"
		+ "        if m[:1] == b'\\xfe':\n"
		+ "            os.write(master, reply(b'MX12'))\n"
		+ "        elif m[:1] == b'\\xfc':\n"
		+ "            os.write(master, reply(bytes([regs.get(m[1], 0)])))\n"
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
		// Ends the camera process in case it is still inside its 30-second wait.
		camera.process.destroy();
	}

	@Test
	public void registerBytesWithTheTopBitSetAreReadBackAsSent() throws Exception
	{
		AdimecMX12PControl control = new AdimecMX12PControl(null, new AdimecMX12PState(),
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "MX12P", "",
			new CamLinkCOMSerialControl("EPX", 8), 0x2000);
		camera.connect(control);
		assertTrue(control.isChannelOpen());
		AdimecMX12PState state = control.getState();
		// Register 0x21 is 0x80: bit 7 set and bit 4 clear name the 8x23 sensor.
		assertEquals("8x23", state.sensor);
		assertEquals('r', state.horzScan);
		// Register 0x22 is 0x9C: gain code 28 and bit 7 for the clamped black level.
		assertEquals(1, state.digitalGain);
		assertEquals('c', state.blackLevelMode);
		// Matches the script's answer to a 0xFE request.
		assertEquals("MX12", state.version);
	}
}
