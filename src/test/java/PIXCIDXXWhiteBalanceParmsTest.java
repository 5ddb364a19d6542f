/*
 * Clones white balance parameters whose list holds the working entry, edits the copy, and checks
 * that the original and the copy's links stay right.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/*
 * A copy of the white balance parameters, edited by a panel, leaves the original as it was.
 */
public class PIXCIDXXWhiteBalanceParmsTest
{
	@Test
	public void editOfCopiedWorkingConfigurationLeavesOriginal()
	{
		PIXCIDXXWhiteBalanceParms parms = new PIXCIDXXWhiteBalanceParms();
		// theWbc is put in wbclist, so clone has to map that list entry to the copied theWbc,
		// which assertSame checks.
		parms.wbclist.addElement(parms.theWbc);
		PIXCIDXXWhiteBalanceParms copy = (PIXCIDXXWhiteBalanceParms) parms.clone();
		copy.theWbc.saturation = 50;

		// 100 is the saturation that a new instance starts with.
		assertEquals(100, parms.theWbc.saturation);
		assertSame(copy.wbclist.elementAt(0), copy.theWbc);
	}
}
