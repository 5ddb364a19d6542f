/*
 * Parses a date into the first of a pair of longs through the date input, using a format fixed to
 * GMT.
 */
import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;

/* The date input of the FITS save panel, which holds its date as a pair of longs. */
public class MoiStrDateXTest
{
	@Test
	public void dateEnteredIntoAPairOfLongsIsStored()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// In GMT, 1970-01-02 is exactly one day after the epoch: 86400000 ms, with no zone offset.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		RefLongsVar date = new RefLongsVar(new long[2]);
		new MoiStrDateX(format, true, false).strValue("1970-01-02", (Object)date);
		assertEquals(86400000L, date.getLongs()[0]);
	}
}
