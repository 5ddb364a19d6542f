/*
 * Checks GraphicLine's length and angle from its end points and how setMiddle and setAngleLength
 * move it, tracing one line through three moves.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/* A line overlay's geometry: its polar form, and moves that keep one point in place. */
public class GraphicLineTest
{
	@Test
	public void anglesAndLengthsFollowTheEndPointsAndKeepTheFixedPoint()
	{
		// A 3-4-5 line, so length 5 and angle atan2(4, 3).
		GraphicLine line = new GraphicLine(new Jpxyd(0, 0), new Jpxyd(3, 4));
		assertEquals(5.0, line.getLength(), 1e-9);
		assertEquals(Math.atan2(4, 3), line.getAngle(), 1e-9);

		// Moving the middle keeps angle and length.
		line.setMiddle(new Jpxyd(10, 10));
		// The middle was (1.5, 2); moving it to (10, 10) shifts everything by (8.5, 8), so the
		// origin goes from (0, 0) to (8.5, 8).
		assertEquals(8.5, line.getOrigin().xd, 1e-9);
		assertEquals(8.0, line.getOrigin().yd, 1e-9);
		assertEquals(5.0, line.getLength(), 1e-9);

		// A new angle and length about the middle (109) leaves the middle where it was.
		line.setAngleLength(Math.PI / 2, 10, 109);
		// Length 10 at a quarter turn about (10, 10) puts the ends at (10, 5) and (10, 15).
		assertEquals(10.0, line.getOrigin().xd, 1e-9);
		assertEquals(5.0, line.getOrigin().yd, 1e-9);
		assertEquals(15.0, line.getEndPosition().yd, 1e-9);

		// About the start (115) the origin stays.
		line.setAngleLength(0, 4, 115);
		// From origin (10, 5), length 4 at angle 0 ends at (14, 5).
		assertEquals(14.0, line.getEndPosition().xd, 1e-9);
		assertEquals(5.0, line.getEndPosition().yd, 1e-9);
	}
}
