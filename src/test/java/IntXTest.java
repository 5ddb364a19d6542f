/*
 * Checks IntX.parseInts with and without trailing text allowed, and that IntX.lsbIndex throws
 * instead of looping when asked for a missing bit.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/* The version parsing that xcaplnx.checkLinux rests on (IntX.parseInts), and IntX.lsbIndex. */
public class IntXTest
{
	@Test
	public void kernelReleaseParsesUpToFirstNonNumber()
	{
		// checkLinux parses os.version with allowTrailing: the "-27-amd64" tail ends it.
		assertArrayEquals(new int[]{6, 1}, IntX.parseInts("6.1.0-27-amd64", true));
		// The third item of 6.1.0-27-amd64 is 0-27-amd64, so the parse stops before it and even
		// the 0 is dropped; 5.10.0 has no tail and gives all three.
		assertArrayEquals(new int[]{5, 10, 0}, IntX.parseInts("5.10.0", true));
		// The empty item after 1 ends the lenient parse, so only {1} is returned.
		assertArrayEquals(new int[]{1}, IntX.parseInts("1..3", true));
	}

	@Test(expected = IllegalArgumentException.class)
	public void strictParseRefusesEmptyItem()
	{
		// Without the flag the same empty item throws IllegalArgumentException.
		IntX.parseInts("1..3");
	}

	@Test(expected = NumberFormatException.class)
	public void strictParseRefusesTrailingText()
	{
		// Without the flag a tail after the numbers throws NumberFormatException.
		IntX.parseInts("6.1.0-27");
	}

	/* lsbIndex asked for a 1 bit beyond those the value has refuses it instead of looping. */
	@Test(timeout = 5000, expected = IllegalArgumentException.class)
	public void lsbIndexRefusesMissingBit()
	{
		// 0b0110 has two 1 bits; skipping two of them leaves none.
		IntX.lsbIndex(6, 2);
	}
}
