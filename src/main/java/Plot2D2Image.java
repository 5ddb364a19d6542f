/*
 * Renders a 2D plot into its own 8-bit, three-component memory buffer the size of pano. The
 * constructor fills plotstate from the parms and the first data set and draws the axes once. It
 * then plots every colour component of every data set, the reference curves, and the optional
 * statistics-window and probe lines. The class also serves as the abscissa label map when a forced
 * range needs labels offset by absMinForced. The caller must call destruct to free the buffer, and
 * if construction fails the buffer is freed before the exception is passed on.
 */
import java.awt.Color;

class Plot2D2Image extends Jpximage
implements Jpxip8plotlabelvalue, Jpxip8plotlabelstr {
	JpixelMem plotmem = null;
	Plot2D2Parms parms;
	Jpxip8plot2d plotstate = new Jpxip8plot2d();
	Jpximage refmem = null;

	public Plot2D2Image (Jpxabort abort, Plot2D2Parms parms, Plot2D2Data[] pdat, float[][] refdata, Jpxy pano)
	throws JpxerrnoException {
		this.parms = parms;
		showdata = pdat[0];
		Jpximage multimem = null;
		try {
			// The buffer holds pano.x*pano.y*3 units, so a 400x300 canvas asks for 360000.
			plotmem = new JpixelMem(1, pano.x * pano.y * 3);
			pximage_memory3(plotmem.getAdrs(), plotmem.getSize(), pano, 0, 1, 8, 3, 3, 0, 0f, 0f, 0);

			// The ordinate range comes from the first data set unless ordMinMaxForce is set, in
			// which case the forced values are used.
			plotstate.ordmax = parms.ordMinMaxForce == 0 ? pdat[0].ordMax : parms.ordMaxForced;
			plotstate.ordmin = parms.ordMinMaxForce == 0 ? pdat[0].ordMin : parms.ordMinForced;
			plotstate.ordscale = parms.ordscale;
			plotstate.ordaxtickmodulus = new RefFlintVar(parms.ordaxtickModulus);
			plotstate.absaxtickmodulus = new RefFlintVar(parms.absaxtickModulus);
			plotstate.ordaxtickmodauto = parms.ordaxtickModauto;
			plotstate.absaxtickmodauto = parms.absaxtickModauto;
			plotstate.abslabelmap = pdat[0].absAxisLabelMap;
			plotstate.abslabelstrmap = pdat[0].absAxisLabelStrMap;
			// With a forced abscissa range, this object answers label lookups so that labels are
			// shifted by absMinForced. The string map is replaced only if the data supplied one.
			if (parms.absMinMaxForce != 0) {
				plotstate.abslabelmap = this; 	//wants its own
				if (plotstate.abslabelstrmap != null) plotstate.abslabelstrmap = this;
			}
			plotstate.ordaxnameinline = 0;
			plotstate.ordaxlabel = 3;
			plotstate.ordaxname = parms.axnameForce != 0 ? parms.ordaxnameForced : pdat[0].ordAxisName;
			plotstate.abscompress = 0;
			plotstate.absaxnameinline = 0;
			plotstate.absaxlabel = 3;
			plotstate.absaxname = parms.axnameForce != 0 ? parms.absaxnameForced : pdat[0].absAxisName;

			// When the image has more than one row, plotgraphtypeN is used instead of
			// plotgraphtype.
			plotstate.plotgraphtype = pdat[0].image != null  &&  pdat[0].image.wind.ydim() > 1
				? parms.plotgraphtypeN : parms.plotgraphtype;

			plotstate.axreticle = parms.axreticleon != 0
				? parms.axreticle : 0;
			plotstate.atrbback = toBGR(parms.atrbback, parms);
			plotstate.atrbaxis = toBGR(parms.atrbaxis, parms);
			plotstate.atrblabel = toBGR(parms.atrblabel, parms);
			plotstate.atrbplotback = toBGR(parms.atrbplotback, parms);
			plotstate.atrbreticle = toBGR(parms.atrbreticle, parms);

			boolean first = true;
			// With trendsShow on, sets are drawn from the highest index down to 0, so set 0 ends
			// up on top. Otherwise only set 0 is drawn.
			for (int p = parms.trendsShow != 0 ? pdat.length-1 : 0; p >= 0; p--) {
				if (pdat[p] == null) continue;
				// Only one clone is kept at a time, and the one from the last set drawn is used by
				// the statistics and probe lines below.
				if (multimem != null) { multimem.destruct(); multimem = null; }
				multimem = (Jpximage)pdat[p].image.clone();
				multimem.wind.nwx = 0;
				multimem.wind.sex = multimem.imdim.sex;
				// The forced maximum is inclusive, so 100..199 gives a 100-column window starting
				// at 100.
				if (parms.absMinMaxForce != 0) {
					multimem.wind.nwx = parms.absMinForced;
					multimem.wind.sex = parms.absMaxForced+1;
				}
				multimem.xwind(multimem.wind, 's');
				// The axes are drawn once, using the first set that is plotted.
				if (first) Jpxipl2.pxip8_plot2d0(null, multimem, this, plotstate);
				first = false;
				for (int pix = 0; pix < multimem.d.pixies; pix++) {
					//a color at a time
					Jpximage sliv = null;
					try {
						sliv = new Jpximage();
						// 1<<pix picks out colour component pix, so each component is plotted as
						// its own curve in its own colour.
						sliv.pximage_colorslice((Jpximage)multimem.clone(), 0, 1<<pix, 0);
						sliv.xwind(sliv.wind, 's');
						Object cached = null;
						// Fixed colours are used only when automatic colouring is off and pix has
						// an entry in atrbdata; otherwise the data set's own colour is used.
						Color col = parms.atrbdataauto == 0  &&  pix < parms.atrbdata.length
							? parms.atrbdata[pix] : pdat[p].datacolors[pix];
						if (p != 0) {
							// Sets with a higher index are faded toward the background by
							// d=(1-rate)^p. With rate 0.2 and p=2, d is 0.64, and the weights 0.64
							// and 0.36 go to the data colour and the background colour.
							double d = Math.pow(1.0 - parms.trendsFadeRate, p);
							col = ColorX.average(col, parms.atrbback, d, 1.0-d);
						}
						plotstate.atrbplot = toBGR(col, parms);
						Jpxipl2.pxip8_plot2d2(abort, sliv, this, plotstate);
					} finally {
						if (sliv != null) sliv.destruct();
					}
				}
			}

			// Reference curve r takes colour atrbreference[r], so refdata must not have more
			// entries than that array.
			for (int r = 0; r < refdata.length; r++)
				if (refdata[r] != null)
					draw(refdata[r], toBGR(parms.atrbreference[r], parms), abort, pdat[0].image);

			if (parms.statwindon != 0) {
				try {
					Jpxy start = new Jpxy(), end = new Jpxy();
					// A line is drawn only if its position lies inside the window. The position is
					// converted to a column relative to the window and drawn vertically from
					// ordmin to ordmax.
					if (parms.statwindposlo >= multimem.wind.nwx  &&  parms.statwindposlo < multimem.wind.sex) {
						Jpxipl2.pxip8_plot2d4(multimem, plotstate, parms.statwindposlo - multimem.wind.nwx, plotstate.ordmin, start);
						Jpxipl2.pxip8_plot2d4(multimem, plotstate, parms.statwindposlo - multimem.wind.nwx, plotstate.ordmax, end);
						Jpxipl.pxip8_drawline(abort, this, start, end, 1, 1, 's', toBGR(parms.atrbstatwind, parms), null, null);
					}
					if (parms.statwindposhi >= multimem.wind.nwx  &&  parms.statwindposhi < multimem.wind.sex) {
						Jpxipl2.pxip8_plot2d4(multimem, plotstate, parms.statwindposhi - multimem.wind.nwx, plotstate.ordmin, start);
						Jpxipl2.pxip8_plot2d4(multimem, plotstate, parms.statwindposhi - multimem.wind.nwx, plotstate.ordmax, end);
						Jpxipl.pxip8_drawline(abort, this, start, end, 1, 1, 's', toBGR(parms.atrbstatwind, parms), null, null);
					}
				} catch (JpxerrnoException jex) {}
			}
			if (parms.probeon != 0  &&  parms.probepos >= multimem.wind.nwx  &&  parms.probepos < multimem.wind.sex) {
				try {
					Jpxy start = new Jpxy(), end = new Jpxy();
					Jpxipl2.pxip8_plot2d4(multimem, plotstate, parms.probepos - multimem.wind.nwx, plotstate.ordmin, start);
					Jpxipl2.pxip8_plot2d4(multimem, plotstate, parms.probepos - multimem.wind.nwx, plotstate.ordmax, end);
					Jpxipl.pxip8_drawline(abort, this, start, end, 1, 1, 's', toBGR(parms.atrbprobe, parms), null, null);
				} catch (JpxerrnoException jex) {}
			}
			if (multimem != null) { multimem.destruct(); multimem = null; }
		} catch (JpxerrnoException jex) {
			// The caller never receives this object if construction fails, so the buffer is freed
			// here before the exception is rethrown.
			if (plotmem != null) plotmem.free();
			if (multimem != null) multimem.destruct();
			throw jex;
		}
	}

	protected void finalize() throws Throwable {
		if (plotmem != null) plotmem.free();
		super.finalize();
	}

	public void destruct() {
		if (plotmem != null) plotmem.free();
		super.destruct();
	}

	/**
	 * Copies y into a one-row float image as wide as pimage's window and plots it with colour col.
	 * A longer y is cut to that width, and a shorter y fills only y.length columns.
	 */
	private void draw(float[] y, int[] col, Jpxabort abort, Jpximage pimage) throws JpxerrnoException {
		JpixelMem mem = null;
		Jpximage memx = null;
		try {
			memx = new Jpximage();
			mem = new JpixelMem(16, pimage.wind.xdim());
			memx.pximage_memory3(mem.getAdrs(), mem.getSize(), new Jpxy(pimage.wind.xdim(), 1), 0, 16, 0, 1, 0, 0, 0f, 0f, 0);
			memx.ioset(0, 16, 1);
			memx.iorite_float(0, y, Math.min(pimage.wind.xdim(), y.length), 0, 0);
			plotstate.atrbplot = col;
			Jpxipl2.pxip8_plot2d2(abort, memx, this, plotstate);
		} finally {
			if (mem != null) mem.free();
			if (memx != null) memx.destruct();
		}
	}

	/**
	 * With colorinvert set, each 8-bit channel is flipped, so 0x20 becomes 0xDF.
	 */
	private int[] toBGR(Color c, Plot2D2Parms parms) {
		int[] bgr = AwtX.toBGR(c, 8);
		if (parms.colorinvert != 0) {
			bgr[0] ^= 0xff; bgr[1] ^= 0xff; bgr[2] ^= 0xff;
		}
		return bgr;
	}

	private Plot2D2Data showdata;

	/**
	 * The index is shifted by absMinForced before any lookup, so with absMinForced 100 index 5
	 * maps to 105.
	 */
	public RefFlintVar indexToCoord(int i) {
		RefFlintVar coord;
		if (showdata.absAxisLabelMap == null)
				coord = new RefFlintVar(i + parms.absMinForced);
		else		coord = showdata.absAxisLabelMap.indexToCoord(i + parms.absMinForced);
		return coord;
	}

	/**
	 * Without a string map, the label is the decimal form of the shifted index.
	 */
	public String indexToString(int i) {
		String label;
		if (showdata.absAxisLabelStrMap == null)
				{int coord = i + parms.absMinForced;  label = ""+coord;}
		else		label = showdata.absAxisLabelStrMap.indexToString(i + parms.absMinForced);
		return label;
	}

}
