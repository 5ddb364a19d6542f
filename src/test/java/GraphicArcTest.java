/*
 * Checks that GraphicArc.setNewMapHV carries the origin through a map and turns the angle with the
 * map's axes while width and height stay. The first test uses the no-op map, the second a
 * quarter-turn map defined inline, applied and then undone.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/* A turned arc overlay keeps its turn when its coordinates go through a map. */
public class GraphicArcTest
{
	@Test
	public void aTurnedArcKeepsItsAngleThroughThePlainMap()
	{
		GraphicArc arc = new GraphicArc(new Jpxyd(50, 40), 30, 10, 0.5, 0, Math.PI);
		// Only a new map is given; through the no-op map every value must come back as given.
		arc.setNewMapHV(ImageMapHVNop.mapHV, null);
		assertEquals(0.5, arc.angle, 1e-9);
		assertEquals(30.0, arc.width, 1e-9);
		assertEquals(10.0, arc.height, 1e-9);
		assertEquals(50.0, arc.origin.xd, 1e-9);
		assertEquals(40.0, arc.origin.yd, 1e-9);
	}

	@Test
	public void aMapThatTurnsTheAxesTurnsTheArcTheSameWay()
	{
		// H/V units whose axes are a quarter turn from the image's: (h,v) lies at x 100-v, y h.
		ImageMapHV quarter = new ImageMapHV()
		{
			public Jpxyd mapXYtoHV(Jpxy s) { return mapXYtoHV(s.x, s.y); }
			public Jpxyd mapXYtoHV(Jpxyd s) { return mapXYtoHV(s.xd, s.yd); }
			public Jpxyd mapXYtoHV(double x, double y) { return new Jpxyd(y, 100 - x); }
			public Jpxyd mapHVtoXY(Jpxyd s) { return mapHVtoXY(s.xd, s.yd); }
			// Setting this map on the arc moves origin (20, 10) by mapHVtoXY to (100 - 10, 20) =
			// (90, 20), and the angle gains a quarter turn.
			public Jpxyd mapHVtoXY(double h, double v) { return new Jpxyd(100 - v, h); }
			public double[] mapHVMinMax(Jpximage img) { return new double[] {0, 100}; }
			public String getUnits() { return "mm"; }
			public int getPeer() { return 0; }
			public long getPeerState() { return 0; }
		};
		GraphicArc arc = new GraphicArc(new Jpxyd(20, 10), 30, 10, 0.5, 0, Math.PI);
		arc.setNewMapHV(quarter, null);
		assertEquals(0.5 + Math.PI / 2, arc.angle, 1e-9);
		assertEquals(90.0, arc.origin.xd, 1e-9);
		assertEquals(20.0, arc.origin.yd, 1e-9);
		// And back.
		arc.setNewMapHV(null, quarter);
		assertEquals(0.5, arc.angle, 1e-9);
		assertEquals(20.0, arc.origin.xd, 1e-9);
		assertEquals(10.0, arc.origin.yd, 1e-9);
	}
}
