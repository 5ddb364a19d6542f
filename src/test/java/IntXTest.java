import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/* The version parsing that xcaplnx.checkLinux rests on: IntX.parseInts. */
public class IntXTest
{
	@Test
	public void kernelReleaseParsesUpToFirstNonNumber()
	{
		// checkLinux parses os.version with allowTrailing: the "-27-amd64" tail ends it.
		assertArrayEquals(new int[]{6, 1}, IntX.parseInts("6.1.0-27-amd64", true));
		assertArrayEquals(new int[]{5, 10, 0}, IntX.parseInts("5.10.0", true));
		assertArrayEquals(new int[]{1}, IntX.parseInts("1..3", true));
	}

	@Test(expected = IllegalArgumentException.class)
	public void strictParseRefusesEmptyItem()
	{
		IntX.parseInts("1..3");
	}

	@Test(expected = NumberFormatException.class)
	public void strictParseRefusesTrailingText()
	{
		IntX.parseInts("6.1.0-27");
	}
}
