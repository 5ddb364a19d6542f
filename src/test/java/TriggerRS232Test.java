/*
 * Starts a pseudo-terminal script that writes the single byte 0xC8 and then waits, builds a
 * trigger on that terminal, and polls fired() for about two seconds.
 */
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The RS-232 trigger on a pseudo-terminal whose other end sends one byte, 0xC8.
 */
public class TriggerRS232Test
{
	static PtyCamera camera;

	@BeforeClass
	public static void startCamera() throws Exception
	{
		camera = new PtyCamera("os.write(master, bytes([0xC8]))\nselect.select([master], [], [], 30)\n");
	}

	@AfterClass
	public static void stopCamera()
	{
		camera.process.destroy();
	}

	@Test
	public void awaitedByteAbove127Fires() throws Exception
	{
		RS232SerialControlParms parms = new RS232SerialControlParms();
		parms.port = "\001" + camera.pty;
		TriggerRS232 trigger = new TriggerRS232(200, parms);
		boolean fired = false;
		// At most 100 polls 20 ms apart, about 2 s, stopping at the first true; destruct runs
		// before the assert, so the port is released even when the trigger never fires.
		for (int i = 0; i < 100 && !fired; i++) {
			fired = trigger.fired();
			Thread.sleep(20);
		}
		trigger.destruct();
		assertTrue(fired);
	}
}
