/*
 * Draws a rotated rectangular reticle: grid lines spaced gridingx and gridingy apart, mirrored
 * about the origin, plus the four borders, with optional tick marks along each line at the grid
 * spacing and at finer fractions chosen by subtickmode. renderOnImage and renderOnVGA only pick
 * colours, the operation code and the maps, then call the static render. render builds the
 * per-level tick spacings and widths and calls vline and hline for each line. Both of those place
 * every point through rmv, so rotation by angle, translation by origin and the two coordinate maps
 * are applied in one place.
 */
import java.awt.Color;
import java.io.Serializable;

class GraphicGrid extends GraphicRectangle implements Cloneable, Serializable {

	/**
	 * Selects how many finer tick levels render adds below the grid spacing; 0 draws no ticks, and
	 * a value render has no case for leaves one level at the grid spacing.
	 */
	int subtickmode;
	Color tickcolor = Color.yellow;
	/**
	 * Spacing in object units between grid lines; gridingx also spaces the coarsest ticks along
	 * horizontal lines, and gridingy does so along vertical ones. Zero or less draws no interior
	 * lines in that direction.
	 */
	double gridingx, gridingy;
	/**
	 * Scales tick half-lengths; zero or less turns every tick off in vline and hline.
	 */
	double ticklen;

	public GraphicGrid(Jpxyd xyd, double wd, double ht, double th,
			double gridingx, double gridingy, double ticklen, int subtickmode) {
		super(xyd, wd, ht, th);
		this.subtickmode = subtickmode;
		this.gridingx = gridingx;
		this.gridingy = gridingy;
		this.ticklen = ticklen;

	}

	public Object clone() {
		try {
			// Never runs: keeps the catch legal, since the superclass clone declares no exception.
			if (false) throw (CloneNotSupportedException) null;
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	@Override
	public String getTypeName() {
		return "Cartesian Reticle";
	}

	@Override
	public int getDope() {
		return 64;
	}

	public String toString() {
		return super.toString();
	}

	@Override
	public void setNewMapHV(ImageMapHV oldmap, ImageMapHV newmap) {
		super.setNewMapHV(oldmap, newmap);
	}

	@Override
	public void renderOnImage(Jpximage im, ImageMapHV mapHV) {
		// Both colours are matched to the image's pixel format before their rescaled values are
		// passed to render with operation 115.
		PixelValue pv = new PixelValue(color), ptv = new PixelValue(tickcolor);
		pv.resetPixelType(im.d);
		ptv.resetPixelType(im.d);

		// Conventional image render pass ... OK to use no vga map.
		render(this, im, ImageMapVGANop.mapVGA,
				(mapHV != null) ? mapHV : ImageMapHVNop.mapHV, 115,
				pv.getRescaledIntValue(im.d, false), ptv
						.getRescaledIntValue(im.d, false));
	}

	@Override
	public void renderOnVGA(Jpximage im, ImageMapVGA mapVGA, ImageMapHV mapHV) {
		renderOnVGA(im, mapVGA, mapHV, 115, AwtX.toBGR(color, im.d.i_bitsused), 
		AwtX.toBGR(tickcolor, im.d.i_bitsused));
	}

	void renderOnVGA(Jpximage im, ImageMapVGA mapVGA, ImageMapHV mapHV,
			int op, int[] color, int[] tickcolor) {
		// A null HV map is replaced by the no-op map, so rmv can always call mapHVtoXY.
		render(this, im, mapVGA, (mapHV != null) ? mapHV : ImageMapHVNop.mapHV,
				op, color, tickcolor);
		}

		// Rotates (x, y) about the origin and maps the result to VGA coordinates.
		private static Jpxy rmv(double x, double y, double sinth, double costh,
			ImageMapHV maphv, ImageMapVGA mapvga,
			Jpxyd origin) {
		return mapvga.mapItoVGA(
				maphv.mapHVtoXY((x) * costh - (y) * sinth + origin.xd,
						(x) * sinth + (y) * costh + origin.yd), true);
	}

	private static void vline(GraphicGrid obj, Jpximage im, double gridx,
			double sinth, double costh, ImageMapHV maphv, double[] ygridings,
			double[] tickwidths, int levels,int[] color, int[] tickcolor, ImageMapVGA mapvga, int op) {
		try {
			// The full-height line through x = gridx is drawn first; if it throws, the outer catch
			// skips all ticks for this line.
			Jpxipl.pxip8_drawline(null, im, rmv(gridx, obj.height / 2, sinth,
					costh, maphv, mapvga, obj.origin), rmv(gridx, -obj.height / 2,
					sinth, costh, maphv, mapvga, obj.origin), 1, 1,
					op, color, null, null);
			for (int k = 0; k < levels; k++) {
				// These hold the last drawn start point of the upper and lower tick runs, reset
				// for each level, so a tick mapping to the same pixel as the previous one is
				// skipped, as happens once the spacing shrinks below a pixel.
				Jpxy vtop, vbot, precvtop = new Jpxy(-1, -1), precvbot = new Jpxy(
						-1, -1);// Prevent double tick
				// Ticks start one spacing from the centre and repeat outward, each mirrored below
				// it: with spacing 2 and height 9 they sit at y = ±2 and ±4, none at 0. Each tick
				// is a horizontal segment twice tickwidths[k] long.
				if (obj.ticklen > 0 && ygridings[k] > 0) {
					double y0 = ygridings[k];
					while (y0 < obj.height / 2) {
						vtop = rmv(gridx - tickwidths[k], y0, sinth, costh, maphv, mapvga, obj.origin);
						vbot = rmv(gridx + tickwidths[k], y0, sinth, costh, maphv, mapvga, obj.origin);
						if (!vtop.equals(precvtop)) {
							try { 
							Jpxipl.pxip8_drawline(null, im, vtop, vbot, 1, 1, op, tickcolor, null, null);
							}
							catch (JpxerrnoException e) {}
							precvtop = vtop;
						}
						vtop = rmv(gridx - tickwidths[k], -y0, sinth, costh, maphv, mapvga, obj.origin);
						vbot = rmv(gridx + tickwidths[k], -y0, sinth, costh, maphv, mapvga, obj.origin);
						if (!vtop.equals(precvbot)) {
							try {
							Jpxipl.pxip8_drawline(null, im, vtop, vbot, 1, 1, op, tickcolor, null, null);
							}
							catch (JpxerrnoException e) {}
							precvbot = vtop;
						}
						y0 += ygridings[k];
					}
				}
			}
		} catch (JpxerrnoException e) {}
	}

	private static void hline(GraphicGrid obj, Jpximage im, double gridy,
			double sinth, double costh, ImageMapHV maphv, double[] xgridings,
			double tickwidths[], int levels,
			int[] color, int[] tickcolor, ImageMapVGA mapvga, int op) {
		try {

			// Same as vline with the axes swapped: the full-width line at y = gridy, then vertical
			// ticks spaced by xgridings.
			Jpxipl.pxip8_drawline(null, im, rmv(obj.width / 2, gridy, sinth,
					costh, maphv, mapvga, obj.origin), rmv(-obj.width / 2, gridy,
					sinth, costh, maphv, mapvga, obj.origin), 1, 1, op, color,
					null, null);

			for (int k = 0; k < levels; k++) {
				Jpxy vtop, vbot, precvtop = new Jpxy(-1, -1), precvbot = new Jpxy(
						-1, -1);// Prevent double tick
				if (obj.ticklen > 0 && xgridings[k] > 0) {
					double x0 = xgridings[k];
					while (x0 < obj.width / 2) {
						vtop = rmv(x0, gridy - tickwidths[k], sinth, costh, maphv, mapvga, obj.origin);
						vbot = rmv(x0, gridy + tickwidths[k], sinth, costh, maphv, mapvga, obj.origin);
						if (!vtop.equals(precvtop)) {
							try {
							Jpxipl.pxip8_drawline(null, im, vtop, vbot, 1, 1, op, tickcolor, null, null);
							}
							catch (JpxerrnoException e) {}
							precvtop = vtop;
						}
						vtop = rmv(-x0, gridy - tickwidths[k], sinth, costh, maphv, mapvga, obj.origin);
						vbot = rmv(-x0, gridy + tickwidths[k], sinth, costh, maphv, mapvga, obj.origin);
						if (!vtop.equals(precvbot)) {
							try {
							Jpxipl.pxip8_drawline(null, im, vtop, vbot, 1, 1, op, tickcolor, null, null);
							}
							catch (JpxerrnoException e) {}
							precvbot = vtop;
						}
						x0 += xgridings[k];
					}
				}
			}
		} catch (JpxerrnoException e) {}
	}

	static void render(GraphicGrid obj, Jpximage im, ImageMapVGA mapvga,
			ImageMapHV maphv, int op, int[] color, int[] tickcolor) {
		double[] xgridings = new double[10]; // Spacing of tick marks or NR.
		double[] ygridings = new double[10];
		double[] tickwidths = new double[10];

		// Level 0 is the grid spacing itself and finer levels fill indices from 1 up; index 6 is
		// the highest used.
		xgridings[0] = obj.gridingx;
		ygridings[0] = obj.gridingy;
		int levels = 1;
		// Cases 100, 64 and 32 have no break, so they also run the cases below them: mode 100
		// gives 3 levels (1, 1/10, 1/100 of the spacing), 64 gives 7 by halving down to 1/64, 32
		// gives 6 and 16 gives 5.
		switch (obj.subtickmode) {
		case 0:
			levels = 0;
			break;
		case 2:
			xgridings[1] = xgridings[0] / 2.0;
			ygridings[1] = ygridings[0] / 2.0;
			levels++;
			break;
		case 4:
			xgridings[2] = xgridings[0] / 4.0;
			ygridings[2] = ygridings[0] / 4.0;
			levels++;
			xgridings[1] = xgridings[0] / 2.0;
			ygridings[1] = ygridings[0] / 2.0;
			levels++;
			break;
		case 8:
			xgridings[3] = xgridings[0] / 8.0;
			ygridings[3] = ygridings[0] / 8.0;
			levels++;
			xgridings[2] = xgridings[0] / 4.0;
			ygridings[2] = ygridings[0] / 4.0;
			levels++;
			xgridings[1] = xgridings[0] / 2.0;
			ygridings[1] = ygridings[0] / 2.0;
			levels++;
			break;
		case 100:
			xgridings[2] = xgridings[0] / 100.0;
			ygridings[2] = ygridings[0] / 100.0;
			levels++;
		case 10:
			xgridings[1] = xgridings[0] / 10.0;
			ygridings[1] = ygridings[0] / 10.0;
			levels++;
			break;
		case 64:
			xgridings[6] = xgridings[0] / 64.0;
			ygridings[6] = ygridings[0] / 64.0;
			levels++;
		case 32:
			xgridings[5] = xgridings[0] / 32.0;
			ygridings[5] = ygridings[0] / 32.0;
			levels++;
		case 16:
			xgridings[4] = xgridings[0] / 16.0;
			ygridings[4] = ygridings[0] / 16.0;
			levels++;
			xgridings[3] = xgridings[0] / 8.0;
			ygridings[3] = ygridings[0] / 8.0;
			levels++;
			xgridings[2] = xgridings[0] / 4.0;
			ygridings[2] = ygridings[0] / 4.0;
			levels++;
			xgridings[1] = xgridings[0] / 2.0;
			ygridings[1] = ygridings[0] / 2.0;
			levels++;
			break;
		}
		// Widths fall linearly from ticklen at level 0 toward ticklen/16: with ticklen 16 and 2
		// levels, level 0 gets 15·2/2+1 = 16 and level 1 gets 15·1/2+1 = 8.5.
		for (int i = 0; i < levels; i++)
			tickwidths[i] = obj.ticklen * (15.0 / 16.0) * (levels - i) / levels
					+ obj.ticklen / 16.0;
		double costh = Math.cos(obj.angle), sinth = Math.sin(obj.angle);
		// The positive-step check keeps gridx from staying at 0 forever; the guard caps the line
		// count when the step is tiny relative to the width.
		if (obj.gridingx > 0) {
			double gridx = 0;
			int i1guard = 0;
			while (gridx < obj.width / 2) {
				if (i1guard++ > 10000)
					break; // Safety
				// Operation 120 forces zero levels, so that pass draws grid lines without ticks.
				vline(obj, im, gridx, sinth, costh, maphv, ygridings, tickwidths,
						(op == 120) ? 0 : levels, color, tickcolor, mapvga, op);
				// The centre line is drawn once; every other offset is drawn on both sides.
				if (gridx != 0)
					vline(obj, im, -gridx, sinth, costh, maphv, ygridings,
							tickwidths, (op == 120) ? 0 : levels, color, tickcolor, mapvga, op);
				gridx += obj.gridingx;
			}
		}
		if (obj.gridingy > 0) {
			double gridy = 0;
			int i2guard = 0;
			while (gridy < obj.height / 2) {
				if (i2guard++ > 10000)
					break; // Safety
				hline(obj, im, gridy, sinth, costh, maphv, xgridings, tickwidths,
						(op == 120) ? 0 : levels, color, tickcolor, mapvga, op);
				if (gridy != 0)
					hline(obj, im, -gridy, sinth, costh, maphv, xgridings, tickwidths,
							(op == 120) ? 0 : levels, color, tickcolor, mapvga, op);
				gridy += obj.gridingy;
			}
		}
		// The loops stop short of half the size, so the borders are drawn here at exactly ±width/2
		// and ±height/2 whatever the spacings are.
		vline(obj, im, obj.width / 2, sinth, costh, maphv, ygridings, tickwidths,
				(op == 120) ? 0 : levels, color, tickcolor, mapvga, op);
		vline(obj, im, -obj.width / 2, sinth, costh, maphv, ygridings,
				tickwidths, (op == 120) ? 0 : levels, color, tickcolor, mapvga, op);

		hline(obj, im, obj.height / 2, sinth, costh, maphv, xgridings,
				tickwidths, (op == 120) ? 0 : levels, color, tickcolor, mapvga, op);
		hline(obj, im, -obj.height / 2, sinth, costh, maphv, xgridings,
				tickwidths, (op == 120) ? 0 : levels, color, tickcolor, mapvga, op);
	} // end render()

	public GraphicObjPanel getMuiPanel(MuiInputee parent, ImageObj altobj,
			ImageVorker vorker, ImageMapHV maphv, long flags, String appKey,
			String hostKey) {
		return new GraphicGridPanel(this, parent, altobj, vorker, maphv, flags,
				appKey, hostKey);
	}

} // End GraphicGrid
