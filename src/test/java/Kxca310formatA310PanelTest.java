/*
 * Sets the custom rate mode, the line rate and the pixel clock through a panel's widgets on a
 * Kxca310format, then builds a second panel on the same format and checks that it shows the same
 * values.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/* The line rate and pixel clocks entered in the custom rate mode reach the format and come back. */
public class Kxca310formatA310PanelTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void rateModeLineRateAndPixelClocksRoundTrip()
	{
		Kxca310format format = new Kxca310format();
		Kxca310formatA310Panel panel = new Kxca310formatA310Panel(null, format);
		panel.lst_pllStd.setVar(new RefIntVar(IntX.CCCC('R','A','T','E')));
		panel.ni_lineRate.setVar(new RefDblVar(31.5));
		panel.ni_pixelClk.setVar(new RefIntVar(800));
		// Only the pixel clock input is acted on, and its value must land in pllRate[2].
		panel.muiAction(panel.ni_pixelClk, null, null);
		assertEquals(800, format.pllRate[2]);

		// The new panel has only the format to read from, so matching values prove both were
		// stored there.
		Kxca310formatA310Panel reread = new Kxca310formatA310Panel(null, format);
		assertEquals(31.5, ((RefDbl) reread.ni_lineRate.getTheVar()).get(), 1e-6);
		assertEquals(800, ((RefInt) reread.ni_pixelClk.getTheVar()).get());
	}
}
