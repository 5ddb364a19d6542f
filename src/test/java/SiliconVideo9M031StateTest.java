/*
 * Sets rowNoiseCorrection to 0 in one state and copies it into a second one, passing source and
 * target to copy, and expects the 0 in the target.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/* The copy of an SV9M031 state, as made when a saved state is loaded. */
public class SiliconVideo9M031StateTest
{
	@Test
	public void copyKeepsADisabledRowNoiseCorrection()
	{
		SiliconVideo9M031State from = new SiliconVideo9M031State(false);
		SiliconVideo9M031State into = new SiliconVideo9M031State(false);
		from.rowNoiseCorrection = 0;
		from.copy(from, into);
		assertEquals(0, into.rowNoiseCorrection);
	}
}
