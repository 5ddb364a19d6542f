/*
 * Drives GraphicREPanel.xyToRgn with a press and a pointer position and checks the width and
 * origin it gives the circle.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/* A circle drawn with the mouse lies on the side the mouse was dragged to. */
public class GraphicREPanelTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void aCircleDraggedUpAndLeftLiesBetweenPressAndPointer()
	{
		GraphicCircle circle = new GraphicCircle(new Jpxyd(10, 10), 20);
		GraphicREPanel panel = new GraphicREPanel(circle, null, null, null, null,
			GraphicObjPanel.DEFAULTINVISIBLE, "", "");
		// Pressed at (50,50), dragged to (10,30): 40 across.
		panel.xyToRgn(new Jpxyd(50, 50), new Jpxyd(10, 30));
		// Width 40 is the x distance 50 - 10; the origin lies half of it, 20, from the press
		// toward the pointer on both axes: (50 - 20, 50 - 20) = (30, 30).
		assertEquals(40.0, circle.width, 1e-9);
		assertEquals(30.0, circle.origin.xd, 1e-9);
		assertEquals(30.0, circle.origin.yd, 1e-9);
		// Dragged down and right it lies the other way.
		panel.xyToRgn(new Jpxyd(50, 50), new Jpxyd(90, 70));
		// Toward (90, 70) the same 20 goes the other way: (50 + 20, 50 + 20).
		assertEquals(70.0, circle.origin.xd, 1e-9);
		assertEquals(70.0, circle.origin.yd, 1e-9);
	}
}
