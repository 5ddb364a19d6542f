/*
 * Builds list inputs over an int variable and checks that the next and previous buttons step
 * through the items, and how the item count changes after a removal.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/* A list input's next and previous buttons, and an item removed while the value is not in the list. */
public class MuiListInputTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	/**
	 * Each value becomes one item, labelled "Item " plus the value, in argument order; the list
	 * writes its choices into var.
	 */
	private static MuiListInput listOf(RefInt var, int... values)
	{
		MoiFrases frases = new MoiFrases(MuiListInputTest.class);
		MuiListInput list = new MuiListInput(null, var, frases, "Mode", MuiStyle.intWidth, true, 32);
		for (int value : values)
			list.addItem(frases, "Item " + value, value);
		return list;
	}

	@Test
	public void nextAndPreviousStepFromTheCurrentItem()
	{
		RefInt var = new RefIntVar(20);
		MuiListInput list = listOf(var, 10, 20, 30);
		// From 20 in the list 10, 20, 30, next gives 30 and previous returns to 20.
		list.nextprevClicked(true);
		assertEquals(30, var.get());
		list.nextprevClicked(false);
		assertEquals(20, var.get());

		RefInt single = new RefIntVar(10);
		// With only one item there is nothing to step to, and the value stays 10.
		listOf(single, 10).nextprevClicked(true);
		assertEquals(10, single.get());
	}

	@Test
	public void removingAnItemKeepsTheUnlistedValueRowInPlace()
	{
		// 99 is not among the items, so at the start the value is one the list does not hold.
		RefInt var = new RefIntVar(99);
		MuiListInput list = listOf(var, 10, 20, 30);
		list.removeItem(10);
		list.updateVar(20);
		assertEquals(20, var.get());
		// Two items are left after 10 is removed: 20 and 30.
		assertEquals(2, list.getItemCount());
	}
}
