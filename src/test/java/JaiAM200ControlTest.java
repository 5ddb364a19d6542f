/*
 * Builds a JaiAM200Control off line with no camera, fills the exposure sequencer in its state, and
 * checks that a full upload to a byte stream writes the sequencer settings as consecutive
 * NAME=value lines, each ending in CR LF.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/* The AM-200 upload of the exposure sequencer, written to a stream as NAME=value lines. */
public class JaiAM200ControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void exposureSequencerGoesOutOnAFullUpload() throws Exception
	{
		JaiAM200State state = new JaiAM200State();
		JaiAM200Control control = new JaiAM200Control(null, state, new CamLinkCOMSerialControlParms("EPX", 8),
			"Test", "AM-200CL", new CamLinkCOMSerialControl("EPX", 8), "", CameraControlPanel.NOSHOWANDTELL);
		state.expSeqMode = 1;
		state.expSeqN = 2;
		state.expSeq[0] = 10.5;
		state.expSeq[1] = 20.0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		control.camUploadState(out, state, null);
		String sent = out.toString("ISO-8859-1");
		// The four lines must appear together and in this order, with the times 10.5 and 20.0
		// going out as 10500 and 20000, a factor of 1000.
		assertTrue(sent, sent.contains("EXSQ=1\r\nEXSEP=1\r\nPE1=10500\r\nPE2=20000\r\n"));
	}
}
