/*
 * Builds VH controls with no real camera. One test computes the single channel frame rate of a
 * VM-2M at full height. The other connects a VA-47M control to a scripted camera on a
 * pseudo-terminal and expects the trigger source read back. That camera is started and destroyed
 * inside the second test, so it lives only for that test.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The control of the VM, VH and VA cameras: the frame rate in single channel mode, and the
 * trigger source read back from a VA-47 played on a pseudo-terminal, which answers "gts" with 5
 * and every other query with 0.
 */
public class VieworksVHControlTest
{
	/**
	 * Python loop run by PtyCamera: for each command ended by a carriage return it echoes the
	 * command, then the value (VA-47M for gmn, 5 for gts, 0 for anything else), then a > prompt;
	 * it stops after 30 s without input.
	 */
	static final String CAMERA =
		  "buf = b''\n"
		+ "while select.select([master], [], [], 30)[0]:\n"
		+ "    buf += os.read(master, 1024)\n"
		+ "    while b'\\r' in buf:\n"
		+ "        cmd, buf = buf.split(b'\\r', 1)\n"
		+ "        v = {b'gmn': b'VA-47M', b'gts': b'5'}.get(cmd, b'0')\n"
		+ "        os.write(master, cmd + b'\\r\\n' + v + b'\\r\\n>')\n";

	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	static VieworksVHControl control(String model, VieworksVHState state)
	{
		return new VieworksVHControl(null, state, new CamLinkCOMSerialControlParms("EPX", 8), "Test",
			model, new CamLinkCOMSerialControl("EPX", 8), "", 0x2000);
	}

	@Test
	public void singleChannelFullFrameRateOfAVM2()
	{
		VieworksVHState state = new VieworksVHState();
		VieworksVHControl control = control("VM-2M", state);
		state.channelMode = 1;
		// At full height, infoFrameRate gives the full-frame rate, which must come within 0.01 of
		// 18.86.
		state.aoiHeight = state.MAXHEIGHT;
		// The rate that PIXCIDXXVieworksVHAdjust gives a VM-2M in single channel mode.
		assertEquals(18.86, control.infoFrameRate(state), 0.01);
	}

	@Test
	public void externalTriggerSourceOfAVA47IsReadBack() throws Exception
	{
		PtyCamera camera = new PtyCamera(CAMERA);
		try {
			VieworksVHState state = new VieworksVHState();
			// It starts at 'c', so the 'x' checked below can only come from the camera's reply of
			// 5 to gts.
			state.triggerSource = 'c';
			VieworksVHControl control = control("VA-47M", state);
			camera.connect(control);
			assertEquals('x', ((VieworksVHState) control.getState()).triggerSource);
		} finally {
			camera.process.destroy();
		}
	}
}
