/*
 * Edits a GraphicGrid through widgets added to the inherited pan2 panel: a tick colour picker, X
 * and Y grid intervals, tick size and a subtick mode list. The widgets start from copies of the
 * grid's values; muiAction writes changes back into the shared graphic, and setMuiInput rebinds
 * the widgets to its current values. For interactive editing, idDraw and idRemove draw and erase a
 * clone of the grid by XOR with operation 120, while ipPaint draws the live grid normally.
 */
import java.awt.GridBagConstraints;
import java.awt.Point;

/*
 * GraphicGridPanel is the GUI that handles the inputs of GraphicGrid
 * parameters.
 */
class GraphicGridPanel extends GraphicREPanel {

	GraphicGrid graphic;
	PickColor pck_atrbtick;
	MuiListInput lst_subtick;
	MuiNumInput ni_gridx, ni_gridy, ni_ticklen;

	public GraphicGridPanel(GraphicGrid graphic, MuiInputee parent,
			ImageObj altobj, ImageVorker vorker, ImageMapHV maphv, long flags,
			String appKey, String hostKey) {
		super(graphic, parent, altobj, vorker, maphv, flags
				| 0x20000L, appKey, hostKey);
		this.graphic = graphic;

		MoiFrases frases = new MoiFrases(this.getClass());
		pck_atrbtick = new PickColor(this, frases, "Tick Color", hostKey
				+ "Tick Color", this.graphic.tickcolor, true, 0);
		// The intervals and the tick size are limited to 0 through Float.MAX_VALUE and step by
		// 1.0.
		ni_gridx = new MuiNumInput(this, frases, "Grid Interval, "
				+ X(), hostKey + "Grid Interval, X/H", new RefDblVar(
				this.graphic.gridingx), new MoiConstraintDbl(0.0,
				Float.MAX_VALUE), new MoiStrDbl(102, 2,
				MuiStyle.intWidth), new MoiIncDecDbl(1.0),
				MuiStyle.intWidth, 0x40410000
						| muiNumInputOptions);
		ni_gridy = new MuiNumInput(this, frases, "Grid Interval, "
				+ Y(), hostKey + "Grid Interval, Y/V", new RefDblVar(
				this.graphic.gridingy), new MoiConstraintDbl(0.0,
				Float.MAX_VALUE), new MoiStrDbl(102, 2,
				MuiStyle.intWidth), new MoiIncDecDbl(1.0),
				MuiStyle.intWidth, 0x40410000
						| muiNumInputOptions);
		ni_ticklen = new MuiNumInput(this, frases, "Tick Size", hostKey + "Tick Size",
				new RefDblVar(this.graphic.ticklen), new MoiConstraintDbl(0.0,
						Float.MAX_VALUE), new MoiStrDbl(102,
						2, MuiStyle.intWidth),
				new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0x40410000
						| muiNumInputOptions);
		// Each item's value is the mode stored in GraphicGrid.subtickmode, and its label names the
		// finest fraction of the grid spacing.
		lst_subtick = new MuiListInput(this, new RefIntVar(
				this.graphic.subtickmode), frases, "SubTicks", hostKey
				+ "SubTicks", MuiStyle.intWidth, true, 0);
		lst_subtick.addItem(frases, "None", 0);
		lst_subtick.addItem(frases, "1/2", 2);
		lst_subtick.addItem(frases, "1/4", 4);
		lst_subtick.addItem(frases, "1/5", 5);
		lst_subtick.addItem(frases, "1/8", 8);
		lst_subtick.addItem(frases, "1/10", 10);
		lst_subtick.addItem(frases, "1/16", 16);
		lst_subtick.addItem(frases, "1/32", 32);
		lst_subtick.addItem(frases, "1/64", 64);
		lst_subtick.addItem(frases, "1/100", 100);

    AwtX.gridBagAdd(pan2, 1, -1, 1, 1, GridBagConstraints.EAST, pck_atrbtick);
    AwtX.gridBagAdd(pan2, 1, -1, 1, 1, GridBagConstraints.EAST, ni_gridx);
    AwtX.gridBagAdd(pan2, 1, -1, 1, 1, GridBagConstraints.EAST, ni_gridy);
    AwtX.gridBagAdd(pan2, 1, -1, 1, 1, GridBagConstraints.EAST, ni_ticklen);
    AwtX.gridBagAdd(pan2, 1, -1, 1, 1, GridBagConstraints.EAST, lst_subtick);
		// Called here because hook does nothing until ni_gridx exists.
		hook();
	}

	void hook() {
		// Delegation is skipped until the constructor has created the inputs.
		if (ni_gridx != null)
			super.hook();
	}

	void setMuiInput() {
		if (ni_gridx != null) {
			// Fresh wrappers take the grid's current values so the widgets show edits made
			// elsewhere; the null check skips this before the inputs exist.
			ni_gridx.setVar(new RefDblVar(graphic.gridingx));
			ni_gridy.setVar(new RefDblVar(graphic.gridingy));
			ni_ticklen.setVar(new RefDblVar(graphic.ticklen));
			lst_subtick.setVar(new RefIntVar(graphic.subtickmode));
		}
		super.setMuiInput();
	}

	public void muiAction(Object eventSource, Object sourceDat1,
			Object sourceDat2) {
		// A change to any one of the three numbers copies all three back, so the grid matches
		// every widget.
		if (eventSource.equals(ni_gridx) || eventSource.equals(ni_gridy)
				|| eventSource.equals(ni_ticklen)) {
			graphic.gridingx = ((RefDbl) ni_gridx.getTheVar()).get();
			graphic.gridingy = ((RefDbl) ni_gridy.getTheVar()).get();
			graphic.ticklen = ((RefDbl) ni_ticklen.getTheVar()).get();
		}
		// Only subtick and colour changes call redraw here; every event still reaches the
		// superclass below.
		if (eventSource.equals(lst_subtick)) {
			graphic.subtickmode = lst_subtick
					.getTheVar().get();
		  redraw();
		}
		if (eventSource.equals(pck_atrbtick)) {
			graphic.tickcolor = pck_atrbtick.getColor();
		 redraw();
		}
		super.muiAction(eventSource, sourceDat1, null);
	}

	/*
	 * Handle mouse clicks for editing the object.
	 */
	public void idClick(Jpximage pagIm, ImageMapVGA pagMapVGA,
			Point surfaceInpoint, int id) {
		super.idClick(pagIm, pagMapVGA, surfaceInpoint, id);
	}

	private GraphicGrid overlayGraphic = null;

	public void idDraw(Jpximage pagIm, ImageMapVGA pagMapVGA) {
		// Any previous overlay is erased first, so at most one XOR copy is on screen.
		idRemove(pagIm, pagMapVGA);
		// The clone fixes the drawn geometry, so idRemove XORs exactly the same pixels back even
		// if graphic changes in between; drawing the same XOR pattern twice restores the image.
		overlayGraphic = (GraphicGrid) graphic.clone();
		if (pagIm != null)
			overlayGraphic.renderOnVGA(pagIm, pagMapVGA, mapHV, 120,
					XORpixel, XORpixel);
	}

	public void idRemove(Jpximage pagIm, ImageMapVGA pagMapVGA) {
			if (overlayGraphic != null) {
				if (pagIm != null) {
					overlayGraphic.renderOnVGA(pagIm, 
							pagMapVGA, mapHV, 120, XORpixel, XORpixel);// XOR erase
				}
				overlayGraphic = null;
			}
		}

	public void idReset(Object panelArg, ImageMapVGA pagMapVGA) {
		// Forgets the overlay without drawing, so a later idRemove draws nothing.
		overlayGraphic = null;
	}

	public void ipPaint(Jpximage im, ImageMapVGA imageMapVGA) {
		graphic.renderOnVGA(im, imageMapVGA, mapHV);
	}

} // End GraphicGridPanel
