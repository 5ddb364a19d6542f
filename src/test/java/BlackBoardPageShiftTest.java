/*
 * Checks that shifting the bottom two filled cells of a column down by one grows the page by a row
 * and carries both values.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/* Shifting a range of black board cells down or right past the page's edge grows the page. */
public class BlackBoardPageShiftTest
{
	@BeforeClass
	public static void setUp()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void shiftDownPastTheLastRowKeepsTheBottomValueInTheNewRow()
	{
		BlackBoard bb = new BlackBoard();
		BlackBoardPage page = bb.getPage(0, 0, true);
		int rows = page.getRows();
		page.getCell(0, rows-2, true).applyInput("1", null, "User");
		page.getCell(0, rows-1, true).applyInput("2", null, "User");

		// The range reaches past the last row, from rows-2 to rows+1. After the shift, "1" sits at
		// rows-1 and "2" at rows, the new row.
		page.shiftCells('d', "User", BlackBoard.getCellId(0, 0, 0, rows-2), BlackBoard.getCellId(0, 0, 0, rows+1));

		assertEquals(rows+1, page.getRows());
		assertEquals("1", page.getCell(0, rows-1, false).state.text);
		assertEquals("2", page.getCell(0, rows, false).state.text);
	}
}
