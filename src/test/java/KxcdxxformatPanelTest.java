import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/* A register field picked from its list stays set when another input of the format is edited. */
public class KxcdxxformatPanelTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void aPickedFieldSurvivesTheNextEdit()
	{
		Kxcdxxformat format = new Kxcdxxformat();
		KxcdxxformatPanel panel = new KxcdxxformatPanel(null, format, 0);
		// FSM clock divided by 8, then the line count edited.
		panel.lst_PRINCDIV.setVar(new RefIntVar(0x0100));
		panel.muiAction(panel.lst_PRINCDIV, null, null);
		panel.ni_LCD.setVar(new RefIntVar(5));
		panel.muiAction(panel.ni_LCD, null, null);
		assertEquals(0x0100, format.PRINC & 0x0380);
	}

	@Test
	public void aClonesClockFrequencyIsItsOwn()
	{
		Kxcdxxformat format = new Kxcdxxformat();
		Kxcdxxformat copy = (Kxcdxxformat) format.clone();
		copy.sdclkfreq[0] = 40000000;
		assertEquals(0, format.sdclkfreq[0]);
	}
}
