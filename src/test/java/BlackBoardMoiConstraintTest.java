/*
 * Checks BlackBoardMoiConstraint on packed cell addresses: which ones pass OK, how fix clamps and
 * forces fields, and how the no-cell value -1 is handled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/* The black board's cell address input: which packed addresses pass, and how others are fixed. */
public class BlackBoardMoiConstraintTest
{
	/**
	 * Packs the volume from bit 26, the page from bit 22, the row from bit 16 and the column in
	 * the low bits; cell(2, 4, 63, 3) is 155123715.
	 */
	static int cell(int vol, int page, int row, int col)
	{
		return (vol << 26) + (page << 22) + (row << 16) + col;
	}

	@Test
	public void outOfRangeFieldsAreClampedAndAFixedVolumeAndPageForced()
	{
		RefIntVar v = new RefIntVar(cell(2, 4, 63, 3));
		// Row 63 fails, and fix brings it down to 62.
		assertFalse(new BlackBoardMoiConstraint(false).OK(v));
		new BlackBoardMoiConstraint(false).fix(null, v);
		assertEquals(cell(2, 4, 62, 3), v.get());

		// B3 on A0 typed into an input fixed to volume C, page 4 becomes C4B3.
		v.set(cell(0, 0, 1, 3));
		new BlackBoardMoiConstraint(false, 2, 4).fix(null, v);
		assertEquals(cell(2, 4, 1, 3), v.get());
	}

	@Test
	public void noCellPassesOnlyWhereAllowed()
	{
		RefIntVar none = new RefIntVar(-1);
		assertTrue(new BlackBoardMoiConstraint(true).OK(none));
		// Without the flag that lets -1 pass, fix turns -1 into 0.
		new BlackBoardMoiConstraint(false).fix(null, none);
		assertEquals(0, none.get());
	}
}
