import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * A DuncanTech MS3100 camera control (DuncanTech3100Control over DuncanTechClass1Control) with a
 * pseudo-terminal standing for the camera, as in SerialControlTest: a small process answers the
 * camera's binary frames (STX, length, 0, command, sub-address, data, checksum). A write gets the
 * plain acknowledge; a read gets its data, after the echo of its sub-address where it has one.
 */
public class DuncanTechClass1ControlTest
{
	static final String CAMERA =
		// Reads: data bytes after any sub-address echo. 100 exposure counts, clock type 14, and
		// trigger bits 0x0D: edge mode, frame grabber source, positive polarity.
		  "data = {0x1e: [0] * 15, 0x0b: [14], 0x27: [0] * 8, 0x03: [0, 0], 0x05: [32],\n"
		+ "        0x15: [100, 0], 0x17: [0x0D], 0x1b: [0, 0, 0]}\n"
		+ "def frame(b):\n"
		+ "    return bytes([2, len(b), 0] + b + [(-sum(b)) & 0xff])\n"
		+ "buf = b''\n"
		+ "while select.select([master], [], [], 30)[0]:\n"
		+ "    buf += os.read(master, 1024)\n"
		+ "    while len(buf) >= 4 and len(buf) >= buf[1] + 4:\n"
		+ "        n = buf[1]\n"
		+ "        body, buf = list(buf[3:3 + n]), buf[n + 4:]\n"
		+ "        cmd = body[0]\n"
		+ "        if cmd in data:\n"
		+ "            os.write(master, frame([cmd] + body[1:2] + data[cmd] + [0]))\n"
		+ "        else:\n"
		+ "            os.write(master, frame([cmd, 0]))\n";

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

	/* On open the trigger and the exposures are read back as the camera reports them. */
	@Test
	public void triggerAndExposureAreReadBackFromTheCamera() throws Exception
	{
		CamLinkCOMSerialControlParms parms = new CamLinkCOMSerialControlParms("EPX", 8);
		DuncanTech3100Control control = new DuncanTech3100Control(null, new DuncanTech3100State("MS3100"),
			parms, "Test", "MS3100", new CamLinkCOMSerialControl("EPX", 8), 0);
		camera.connect(control);
		assertTrue(control.isChannelOpen());

		DuncanTech3100State state = (DuncanTech3100State) control.getState();
		assertEquals('e', state.triggerMode);
		assertEquals('f', state.triggerSource);
		assertEquals('p', state.triggerPolarity);
		// 100 counts of 1/8 each.
		assertEquals(12.5, state.exposure[0], 1e-9);
		assertEquals(12.5, ((RefDbl) control.ni_exposure[0].getTheVar()).get(), 1e-9);
		control.closeChannel();
	}

	/* The DT1100 control has no gang inputs; it opens and reads the camera all the same. */
	@Test
	public void cameraWithoutGangInputsIsReadBack() throws Exception
	{
		DuncanTechDT1100Control control = new DuncanTechDT1100Control(null, new DuncanTechDT1100State(),
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "", new CamLinkCOMSerialControl("EPX", 8), 0);
		camera.connect(control);
		assertTrue(control.isChannelOpen());
		assertEquals(12.5, ((DuncanTechDT1100State) control.getState()).exposure[0], 1e-9);
		control.closeChannel();
	}
}
