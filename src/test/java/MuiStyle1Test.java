/*
 * Sets the static style colour and font, takes a save snapshot and checks that it copies them, and
 * that taking it leaves the statics unchanged.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/* The style settings, as the program snapshots them to save them. */
public class MuiStyle1Test
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void savingKeepsTheChosenColorsAndFonts()
	{
		// The statics are shared by the whole JVM, so their values are kept here and restored in
		// finally, even if an assertion fails.
		Color back = MuiStyle1.backColor;
		Font label = MuiStyle1._labelFont;
		try {
			MuiStyle1.backColor = new Color(10, 20, 30);
			MuiStyle1._labelFont = new Font("Dialog", Font.BOLD, 18);
			MuiStyle1 saved = (MuiStyle1) MuiStyle1.getSavee();
			assertEquals(new Color(10, 20, 30), saved.abackColor);
			// Font equality compares name, style and size, so an equal new Font passes.
			assertEquals(new Font("Dialog", Font.BOLD, 18), saved.alabelFont);
			// The snapshot must not change the live static it copied.
			assertEquals(new Color(10, 20, 30), MuiStyle1.backColor);
		} finally {
			MuiStyle1.backColor = back;
			MuiStyle1._labelFont = label;
		}
	}
}
