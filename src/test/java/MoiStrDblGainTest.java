import static org.junit.Assert.assertEquals;

import org.junit.Test;

/* A gain input that shows in one unit and stores in another. */
public class MoiStrDblGainTest
{
	@Test
	public void decibelsTypedAreStoredAsAFactor()
	{
		MoiStrDblGain str = new MoiStrDblGain('f', 3, 8, MoiStrDblGain.DB, MoiStrDblGain.XX);
		RefDblVar v = new RefDblVar(0);
		str.strValue("20", v);
		assertEquals(10.0, v.get(), 1e-9);
	}
}
