import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The 1M30 control on a camera played on a pseudo-terminal: the camera echoes each command and
 * data byte, keeps the data of each write command (0x16 to 0x1e) and answers the read command one
 * below it with that data, one byte for each byte the host sends, then acknowledges the closing
 * byte. The reset bytes 0 and 1 get no answer, and the type query 0xC3 a single byte.
 */
public class SMD1M30ControlTest
{
	static final String CAMERA =
		  "size = {0x07: 1, 0x16: 1, 0x18: 3, 0x1a: 3, 0x1c: 4, 0x1e: 4}\n"
		+ "regs = {0x03: bytes(64), 0x08: bytes(2)}\n"
		+ "phase = 'idle'\n"
		+ "while select.select([master], [], [], 30)[0]:\n"
		+ "    for b in os.read(master, 1024):\n"
		+ "        if phase == 'idle' and b == 0xc3:\n"
		+ "            os.write(master, b'\\x05')\n"
		+ "        elif phase == 'idle' and b > 1:\n"
		+ "            cmd, data = b, b''\n"
		+ "            answer = regs.get(cmd + 1, bytes(size.get(cmd + 1, 0)))\n"
		+ "            os.write(master, bytes([b]))\n"
		+ "            phase = 'data' if cmd in size else 'answer' if answer else 'end'\n"
		+ "        elif phase == 'data':\n"
		+ "            data += bytes([b])\n"
		+ "            os.write(master, bytes([b]))\n"
		+ "            if len(data) == size[cmd]:\n"
		+ "                regs[cmd] = data\n"
		+ "                phase = 'answer' if answer else 'end'\n"
		+ "        elif phase == 'answer':\n"
		+ "            if answer:\n"
		+ "                os.write(master, answer[:1])\n"
		+ "                answer = answer[1:]\n"
		+ "            else:\n"
		+ "                phase = 'end'\n"
		+ "        elif phase == 'end':\n"
		+ "            os.write(master, b'\\x01')\n"
		+ "            phase = 'idle'\n";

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
	public void manualOffsetReachesTheCameraAndReadsBack() throws Exception
	{
		SMD1M30State state = new SMD1M30State();
		SMD1M30Control control = new SMD1M30Control(null, state, new RS232SerialControlParms(),
			"Test", "1M30", "", CameraControlPanel.NOSHOWANDTELL);
		camera.connect(control);
		state.autoOffset = false;
		state.offset = 100;
		control.camUploadState(null, state, null);
		SMD1M30State read = new SMD1M30State();
		control.camDownloadState(read);
		assertFalse(read.autoOffset);
		assertEquals(100, read.offset);
	}
}
