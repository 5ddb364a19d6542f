/*
 * Builds the camera control over a fresh state, sets the trigger input to the free-run code and
 * uploads the state to a ByteArrayOutputStream, which takes every byte written. The test checks
 * that the upload leaves the trigger input as it was.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/* The Tiger upload of the trigger settings, written to a stream (each write counts as taken). */
public class ImperxBobcatControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void tigerFreeRunStaysFreeRunAfterUpload() throws Exception
	{
		ImperxBobcatState state = new ImperxBobcatState();
		ImperxBobcatControl control = new ImperxBobcatControl(null, state,
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "T2040",
			new CamLinkCOMSerialControl("EPX", 8), "", 0);
		state.trigInput = IntX.CC('f', 'f');
		control.camUploadState(new ByteArrayOutputStream(), state, null);
		assertEquals(IntX.CC('f', 'f'), state.trigInput);
	}
}
