import org.junit.BeforeClass;
import org.junit.Test;

/* The plot panel of the pixel plot windows (Plot2D2) and the history of plot data it keeps. */
public class Plot2D2Test
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	/* One row of four float values, as a pixel plot window hands to the panel. */
	private static Plot2D2Data row() throws JpxerrnoException
	{
		Plot2D2Data data = new Plot2D2Data();
		data.mem = new JpixelMem(16, 4);
		data.image = new Jpximage();
		data.image.pximage_memory3(data.mem.getAdrs(), data.mem.getSize(), new Jpxy(4, 1), 0,
			16, 0, 1, 0, 0, 0.0f, 0.0f, 0);
		data.ordMax = new RefFlintVar(255L);
		return data;
	}

	/*
	 * Closing the plot releases the older data in its history, not only the current data: its
	 * memory, once freed, has no address.
	 */
	@Test(timeout = 60000, expected = IllegalStateException.class)
	public void closingReleasesTheOlderDataOfTheHistory() throws Exception
	{
		Plot2D2 plot = new Plot2D2(null, false);
		Plot2D2Data older = row();
		plot.setData(false, older);
		plot.setData(false, row());
		plot.destruct();
		older.mem.getAdrs();
	}
}
