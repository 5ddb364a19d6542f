/*
 * Subclasses the control so that sendSensor11 records each address and value in a map instead of
 * writing them, then uploads a default state and checks what address 0x2c received. A later write
 * to the same address overwrites the earlier one, so the test sees the last value sent.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/* The upload of the AOI registers of a 20M-CL, with no camera attached; each sensor write is noted. */
public class SiliconVideoCMV20000ControlTest
{
	static class Control extends SiliconVideoCMV20000Control
	{
		/**
		 * Maps a sensor address to the last data sent to it; get gives null for an address never
		 * written, which fails the comparison with 0.
		 */
		Map<Integer, Integer> sensor = new HashMap<Integer, Integer>();

		Control(SiliconVideoCMV20000State state)
		{
			super(null, state, new CamLinkCOMSerialControlParms("EPX", 8), "Test", "SV20M-CL",
				new CamLinkCOMSerialControl("EPX", 8), "", 0, null);
		}

		protected void sendSensor11(OutputStream out, int adrs, int data) throws SerialControlException
		{
			sensor.put(adrs, data);
		}
	}

	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void oneEnabledAoiIsUploadedToTheSingleAoiRegisters() throws Exception
	{
		SiliconVideoCMV20000State state = new SiliconVideoCMV20000State();
		Control control = new Control(state);
		control.camUploadState(new ByteArrayOutputStream(), state, null);
		assertEquals(Integer.valueOf(0), control.sensor.get(0x2c));
	}
}
