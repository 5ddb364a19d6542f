/*
 * Registers a tap that records each single-text post, prints one CRLF-ended line through an
 * autoflushing PrintStream over ErrLogOutputStream, and removes the tap even if printing fails.
 */
import static org.junit.Assert.assertTrue;

import java.awt.FontMetrics;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/* Text printed to the error log stream is posted line by line. */
public class ErrLogOutputStreamTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void aLineEndedByCRLFIsPosted()
	{
		final Vector posted = new Vector();
		ErrorLogTap tap = new ErrorLogTap() {
			public void posted(MuiErrorContext context, String[] stext) {}
			public void posted(MuiErrorContext context, String text) { posted.addElement(text); }
			public int renderWidth() { return 400; }
			public FontMetrics renderFontMetrics() { return null; }
		};
		ErrLog.addTap(tap);
		try {
			PrintStream out = new PrintStream(new ErrLogOutputStream(null), true);
			out.print("disk full\r\n");
		}
		finally {
			ErrLog.removeTap(tap);
		}
		// Exactly one text must have been posted, ending with the printed words, so the CR and LF
		// together give one line and no empty second one.
		assertTrue(posted.toString(), posted.size() == 1 && ((String)posted.elementAt(0)).endsWith(" disk full"));
	}
}
