/*
 * Shows a frame and a Probe dialog, records one button click into a temporary file with
 * MuiScriptRecord, then replays the file with MuiScriptApply and waits for the click to happen
 * again. The recorder is reached through MuiSystem.theScriptRecorder, so it is set only around the
 * click.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/* A script recorded from a click on a dialog's button, and played back, as the Scripts menu does. */
public class ScriptTest
{
	/**
	 * A dialog whose one button counts its own clicks, giving the test a count to check after
	 * recording and again after playback.
	 */
	static class Probe extends MuiDialog implements MuiInputee
	{
		MuiButton button;
		int clicks;

		Probe(MuiFrame frame)
		{
			super(frame, "Probe Dialog", false, 100);
			button = new MuiButton(this, new MoiFrases(getClass()), "Press Me");
			add(button);
			pack();
			setVisible(true);
		}

		public void muiAction(Object source, Object event, Object obj)
		{
			if (source == button)
				clicks++;
		}
	}

	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		XXAP.setStyle("XXAP");
	}

	@Test(timeout = 60000)
	public void clickIsRecordedAndPlayedBack() throws Exception
	{
		MuiFrame frame = new MuiFrame(null, "Probe Frame");
		frame.setSize(300, 200);
		frame.setVisible(true);
		Probe probe = new Probe(frame);
		File script = File.createTempFile("probe", ".scr");

		MuiScriptRecord recorder = new MuiScriptRecord(script.getPath());
		MuiSystem.theScriptRecorder = recorder;
		Button button = probe.button.btn;
		// The event is dispatched on the event thread, and invokeAndWait returns only after it is
		// handled, so clicks is already 1 when checked.
		EventQueue.invokeAndWait(() -> button.dispatchEvent(
			new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand())));
		MuiSystem.theScriptRecorder = null;
		// The recorder is detached before destruct so that no later event is written, and
		// destructed before the file is read.
		recorder.destruct();
		assertEquals(1, probe.clicks);
		String text = new String(Files.readAllBytes(script.toPath()), "ISO-8859-1");
		// The recorded line names the dialog by title, the widget by class and the button by
		// label.
		assertTrue(text, text.contains("\"Probe Dialog\",\"MuiButton\",\"Press Me\""));

		new MuiScriptApply(null, frame, script.getPath());
		// Playback may run on another thread, so the test polls until the second click; the
		// 60-second timeout ends the test if that click never comes.
		while (probe.clicks < 2)
			Thread.sleep(100);
	}
}
