/*
 * Builds a points panel over two points, edits its origin x input and checks that the points move
 * with the origin.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/* The points panel (table layout) takes an edited origin while it holds points. */
public class GraphicPointsPanelTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void editingTheOriginWithPointsPresentMovesThePoints()
	{
		GraphicPoints points = new GraphicPoints(new Jpxyd(0, 0),
			new Jpxyd[] {new Jpxyd(1, 2), new Jpxyd(3, 4)}, "", false);
		GraphicPointsPanel panel = new GraphicPointsPanel(points, null, null, null, null,
			GraphicObjPanel.DEFAULTINVISIBLE, "", "");
		// Origin x goes from 0 to 5, so each point shifts 5 in x: (1, 2) becomes (6, 2).
		panel.ni_origx.setVar(new RefDblVar(5));
		// muiAction is called directly with the edited input and its value, so the edit is handled
		// with no window shown.
		panel.muiAction(panel.ni_origx, panel.ni_origx.getTheVar(), null);
		// The edit keeps the point count.
		assertEquals(2, points.points.length);
		assertEquals(5.0, points.origin.xd, 1e-9);
		assertEquals(6.0, points.points[0].xd, 1e-9);
		assertEquals(2.0, points.points[0].yd, 1e-9);
	}
}
