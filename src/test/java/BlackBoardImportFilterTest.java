/*
 * Checks that a cell whose import filter is "ok" takes only text ending in "ok".
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/* A black board cell's import filter string, anchored at the end of the imported text. */
public class BlackBoardImportFilterTest
{
	@BeforeClass
	public static void setUp()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void textEndingWithTheFilterIsImportedEvenWhereTheFilterAlsoStandsEarlier()
	{
		BlackBoard bb = new BlackBoard();
		int id = BlackBoard.getCellId(0, 0, 1, 1);
		BlackBoardCell cell = bb.getCell(id, true, true);
		cell.setImportFilterString("ok", false, false, true, false);

		// Ends with the filter, so it is taken.
		bb.setCell(id, null, "Test", null, "is ok");
		assertEquals("is ok", cell.state.text);
		// Starts with the filter as well, and is still taken because of its ending.
		bb.setCell(id, null, "Test", null, "ok, all ok");
		assertEquals("ok, all ok", cell.state.text);
		// Starts with the filter but ends otherwise, so it is refused and the cell keeps the last
		// text it accepted.
		bb.setCell(id, null, "Test", null, "ok then");
		assertEquals("ok, all ok", cell.state.text);
	}
}
