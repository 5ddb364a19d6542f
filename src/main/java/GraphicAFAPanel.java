/*
 * Edits an arc-shaped graphic, with a start angle and a subtended angle, by adding three angle
 * inputs and arc-specific mouse modes to the inherited panel. Mouse events reach idClick, are
 * mapped from screen to image to HV coordinates, and are stored as up to three points. xyToRgn
 * turns those points into the shared graphic's origin, size and angles. After most changes,
 * setMuiInput refreshes the inputs from the graphic and idDraw redraws an XOR preview. Edits in
 * the inputs flow back the other way, through muiAction.
 */
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.MouseEvent;

class GraphicAFAPanel extends GraphicAFPanel {

	GraphicAFA graphic;

	MuiNumInput ni_starta, ni_arca, ni_bisecta;

	/**
	 * Clicked points in HV coordinates. In three-click mode, the third becomes the centre, the
	 * first sets the start direction and the second sets the end direction and radius.
	 */
	private Jpxyd firstPoint, secondPoint, thirdPoint;

	public GraphicAFAPanel
		(GraphicAFA graphic, MuiInputee inputee, ImageObj imo,
		 ImageVorker vorker, ImageMapHV mapHV, long rendOps, String ident,
		 String prefix)
	{
		super (graphic, inputee, imo, vorker, mapHV, rendOps, ident, prefix, true);
		this.graphic = graphic;

		MoiFrases f = new MoiFrases(getClass());
		dox_op.addItem(f, "Click & Draw C&O", prefix+"Click & DrawC",
				(int)'c', true);
		dox_op.addItem(f, "Click & Rotate Arc", prefix+"Click & Rotate Arc",
				(int)'R', true);
		dox_op.addItem(f, "Click & Open/Close", prefix+"Click & Open/Close",
				(int)'O', true);

		ni_starta =
			new MuiNumInput(this, f, "Arc Start",
					prefix+"Arc Start",
					new RefDblVar(this.graphic.starta),
					new MoiConstraintDblAngle
					(-2.0*Math.PI,2.0*Math.PI),
					new MoiStrDblAngle(2, MuiStyle.intWidth, true, true),
					new MoiIncDecDblAngle
					(MathX.toRadians(5.0)),
					MuiStyle.intWidth,
					0x40410000 |
					muiNumInputOptions);
		ni_arca =
			new MuiNumInput(this, f, "Arc Subtends",
						 prefix+"Arc Subtends",
						 new RefDblVar(this.graphic.arca),
						 new MoiConstraintDblAngle
						 (-2.0*Math.PI,2.0*Math.PI),
						 new MoiStrDblAngle
						 (2, MuiStyle.intWidth, true, true),
						 new MoiIncDecDblAngle(MathX.toRadians(5.0)),
						 MuiStyle.intWidth,
						 0x40410000 |
						 muiNumInputOptions);
		// Seeded with the computed bisector rather than a stored field, so it must be re-seeded
		// whenever the graphic changes. For example, starta 0 and arca π give π/2.
		ni_bisecta =
			new MuiNumInput(this, f, "Arc Bisect",
							prefix+"Arc Bisect",
							new RefDblVar
								(this.graphic.starta +
								 this.graphic.arca/2.0),
							new MoiConstraintDblAngle
							 (-2.0*Math.PI,2.0*Math.PI),
							new MoiStrDblAngle
							 (2, MuiStyle.intWidth, true, true),
							new MoiIncDecDblAngle(MathX.toRadians(5.0)),
							MuiStyle.intWidth,
							0x40410000 |
							muiNumInputOptions);

		AwtX.gridBagAdd(pan2, 0,-1,1,1,GridBagConstraints.EAST,ni_starta);
		AwtX.gridBagAdd(pan2, 0,-1,1,1,GridBagConstraints.EAST,ni_arca);
		AwtX.gridBagAdd(pan2, 0,-1,1,1,GridBagConstraints.EAST,ni_bisecta);

		hook();
	}

	/**
	 * While ni_arca is still null, the inputs are not built yet, so hooking is skipped until the
	 * constructor's own call at its end.
	 */
	void hook() {
		if ( ni_arca != null )
			super.hook();
	}


	/**
	 * The inputs hold values taken from the graphic, not live links to it, so each refresh builds
	 * new vars from the current arca and starta.
	 */
	void setMuiInput() {
		if ( ni_arca != null ) {
			ni_arca.setVar(new RefDblVar(graphic.arca));
			ni_starta.setVar(new RefDblVar(graphic.starta));
			ni_bisecta.setVar(new RefDblVar
							  (graphic.starta + graphic.arca/2.0));
		}
		super.setMuiInput();
	}

	public void muiAction(Object source, Object var, Object obj) {
		// Both angles are read back together, so an edit to either input rewrites both fields.
		if ( source.equals(ni_arca) || source.equals(ni_starta) ) {
			graphic.arca = ((RefDbl)ni_arca.getTheVar()).get();
			graphic.starta = ((RefDbl)ni_starta.getTheVar()).get();
		}
		// Moves the start so the arc is centred on the new bisector while keeping its span. For
		// example, a bisector of π with arca π/2 gives starta 3π/4.
		if ( source.equals(ni_bisecta) )
			graphic.starta =
				((RefDbl)ni_bisecta.getTheVar()).get()-graphic.arca/2.0;
		super.muiAction(source, var, null);
	}

	private int clicks = 0;

	/**
	 * The arguments are ignored; every reset returns to the first click.
	 */
	void resetClicks(int n, int opered) {
		resetClicks();
	}

	void resetClicks() {
		clicks = 0;
	}

	private void xyToRgn(int opered) {
		// Drag-to-draw mode: the arc is reset to 315° starting at 0, and its size comes from the
		// box between the first two points.
		if ( opered == 0 && firstPoint != null && secondPoint != null ) {
			graphic.arca = MathX.toRadians(315.0);
			graphic.starta = 0.0;
			if ( ni_innerdiameter != null ) {
				// Only the x span counts here; the height follows from the aspect, with 0 treated
				// as 1. For example, first (0,0), second (10,-4) and aspect 2 give w=10, h=5 and
				// origin (5,-2.5).
				double w = Math.abs(firstPoint.xd-secondPoint.xd);
				double h = w/(graphic.aspect != 0.0 ? graphic.aspect : 1.0);
				graphic.origin.xd = (firstPoint.xd+secondPoint.xd)/2;
				graphic.origin.yd = firstPoint.yd+(secondPoint.yd<firstPoint.yd ? -h : h)/2;
				graphic.setWidthAspect(w/2.0, w, graphic.aspect);
			}
			else {
				graphic.origin.xd = firstPoint.xd +
									(secondPoint.xd-firstPoint.xd)/2;
				graphic.origin.yd = firstPoint.yd +
									(secondPoint.yd-firstPoint.yd)/2;
				graphic.setWidthHeightAngle
					(Math.abs(firstPoint.xd-secondPoint.xd)/2.0,
					 Math.abs(firstPoint.yd-secondPoint.yd)/2.0,
					 Math.abs(firstPoint.xd-secondPoint.xd),
					 Math.abs(firstPoint.yd-secondPoint.yd),
					 0.0);
			}
		}
		else if ( opered != 0 && firstPoint != null && secondPoint != null &&
				  thirdPoint != null ) {
			double d;
			// Before a centre is clicked, the two points are the ends of a diameter, which gives a
			// half arc centred on their midpoint.
			if ( clicks <= 1 ) {
				d = MathX.hypot
					(firstPoint.xd-secondPoint.xd,
					 firstPoint.yd-secondPoint.yd);
				graphic.arca = Math.PI;
				graphic.starta = MathX.atan20
					(firstPoint.yd-secondPoint.yd,
					 firstPoint.xd-secondPoint.xd);
				graphic.setOrigin
					(new Jpxyd((firstPoint.xd+secondPoint.xd)/2.0,
							   (firstPoint.yd+secondPoint.yd)/2.0));
			}
			else {
				// d is a diameter, twice the distance from the centre (third point) to the second
				// point.
				d = 2.0*MathX.hypot
					(thirdPoint.xd-secondPoint.xd,
					 thirdPoint.yd-secondPoint.yd);
				graphic.starta = MathX.angle02PI(MathX.atan20
					(firstPoint.yd-thirdPoint.yd,
					 firstPoint.xd-thirdPoint.xd));
				graphic.arca = MathX.atan20
					(secondPoint.yd-thirdPoint.yd,
					 secondPoint.xd-thirdPoint.xd);
				// Turns the end direction into a span measured from the start, normalised by
				// angle02PI.
				graphic.arca =
					MathX.angle02PI(graphic.arca-graphic.starta);
				graphic.setOrigin(thirdPoint);
			}
			graphic.setWidthAspect(d/2.0, d, graphic.aspect);
		}
		else {
			// With any needed point missing, the graphic is collapsed to zero size at the origin.
			graphic.setWidthHeightAngle(0,0,0,0,0);
			graphic.setOrigin(new Jpxyd(0.0,0.0));
			graphic.arca = graphic.starta = 0.0;
		}
	}

	/**
	 * Anchor for drag modes: it is set on press and advanced on each drag step, so every step
	 * applies only the delta since the last event.
	 */
	private Jpxyd lastPoint = new Jpxyd();

	public void idClick
		(Jpximage jpximage, ImageMapVGA mapVGA, Point xypoint, int opered)
	{
		// Events are ignored while the panel is hidden or interaction is off.
		if ( !isShowing() )
			return;
		if ( interact == 0 )
			return;
		Jpxy pxyi = new Jpxy(xypoint.x, xypoint.y);
		pxyi = mapVGA.mapVGAtoI(pxyi, false);
		// A null here means the point fell outside the image.
		if ( pxyi == null )
			return;
		Jpxyd pxyhv;
		if ( mapHV != null )
			pxyhv = mapHV.mapXYtoHV(pxyi);
		else
			pxyhv = new Jpxyd(pxyi.x,pxyi.y);

		switch ( opered ) {

		case MouseEvent.MOUSE_PRESSED: {

			// Mode 0 draws by dragging; 'c' builds the arc from three clicks. Other modes only
			// record the press point for dragging.
			if ( op == 0 || op == 'c' ) {
				switch ( clicks ) {
				case 0:
					// All three points are set so xyToRgn never sees a null point.
					thirdPoint = firstPoint = secondPoint = pxyhv;
					xyToRgn(op);
					clicks++;
					setMuiInput();
					idDraw(jpximage, mapVGA);
					break;
				case 1:
					thirdPoint = secondPoint = pxyhv;
					xyToRgn(op);
					clicks++;
					// In drag mode the second press ends the shape.
					if ( op == 0 )
						clicks = 0;
					setMuiInput();
					idDraw(jpximage, mapVGA);
					break;
				case 2:
					thirdPoint = pxyhv;
					xyToRgn(op);
					clicks = 0;
					setMuiInput();
					idDraw(jpximage, mapVGA);
					// After the third click, interaction is switched off through the same path as
					// the on_interact input.
					on_interact.setVar(new RefIntVar(0));
					super.muiAction(on_interact,on_interact.getTheVar(),null);
				}
			}
			else
				lastPoint = pxyhv;
		}
			break;

		case MouseEvent.MOUSE_DRAGGED: {

			if ( op == 'm' ) {
				graphic.setOrigin
					(graphic.origin.xd+pxyhv.xd-lastPoint.xd,
					 graphic.origin.yd+pxyhv.yd-lastPoint.yd);
				lastPoint = pxyhv;
				if ( notifee != null )
					notifee.muiAction(this, graphic, null);
				setMuiInput();
				idDraw (jpximage, mapVGA);
			}
			else if ( op == 'r' ) {
				// Rotates by the change in pointer angle around the origin, computed as
				// single-precision differences.
				graphic.angle +=
					(float)MathX.atan20(pxyhv.yd-graphic.origin.yd,
						  pxyhv.xd-graphic.origin.xd) -
					(float)MathX.atan20(lastPoint.yd-graphic.origin.yd,
						  lastPoint.xd-graphic.origin.xd);
				lastPoint = pxyhv;
				if ( notifee != null )
					notifee.muiAction(this, graphic, null);
				setMuiInput();
				idDraw (jpximage, mapVGA);
			}
			else if ( op == 'R' ) {
				graphic.starta +=
					(float)MathX.atan20(pxyhv.yd-graphic.origin.yd,
						  pxyhv.xd-graphic.origin.xd) -
					(float)MathX.atan20(lastPoint.yd-graphic.origin.yd,
						  lastPoint.xd-graphic.origin.xd);
				lastPoint = pxyhv;
				if ( notifee != null )
					notifee.muiAction(this, graphic, null);
				setMuiInput();
				idDraw (jpximage, mapVGA);
			}
			else if ( op == 'O' ) {
				// Clamped so the opening stays within [0, 2π]. For example, arca 6.2 plus 0.2
				// gives 2π.
				graphic.arca = Math.min
					(2.0*Math.PI, Math.max(0.0,
						graphic.arca+
						((float)MathX.atan20(pxyhv.yd-graphic.origin.yd,
										  pxyhv.xd-graphic.origin.xd) -
						(float)MathX.atan20(lastPoint.yd-graphic.origin.yd,
										  lastPoint.xd-graphic.origin.xd))));
				lastPoint = pxyhv;
				if ( notifee != null )
					notifee.muiAction(this, graphic, null);
				setMuiInput();
				idDraw (jpximage, mapVGA);
			}
			else if ( op == 0 ) {
				thirdPoint = secondPoint = pxyhv;
				xyToRgn(op);
				if ( notifee != null )
					notifee.muiAction(this, graphic, null);
				setMuiInput();
				idDraw (jpximage, mapVGA);
			}
			// falls through: dragging while drawing updates like a move
		}

		case MouseEvent.MOUSE_MOVED:

			// Nothing is previewed until the first press.
			if ( clicks == 0 )
				;
			else {

				// Only three-click mode follows the pointer; the points that are still unfixed
				// track it.
				if ( op == 'c' ) {

					switch ( clicks ) {

					case 1: thirdPoint = secondPoint = pxyhv; break;
					case 2: thirdPoint = pxyhv; break;
					}

					xyToRgn(op);
					setMuiInput();
					idDraw (jpximage, mapVGA);
				}
			}
			break;
		}
	}

	private GraphicAFA ghostGraphic = null;

	public void idDraw(Jpximage jpximage, ImageMapVGA mapVGA) {
			// With XOR drawing, redrawing the old ghost erases it before the new one is drawn.
			idRemove(jpximage,mapVGA);
			// A clone is drawn, so the exact shape that was shown can be erased later even after
			// the graphic changes.
			ghostGraphic = (GraphicAFA)graphic.clone();
			if ( jpximage != null )
				ghostGraphic.renderOnVGA
					(jpximage, mapVGA,
						mapHV, 120,
					XORpixel);
	}

	/**
	 * Drawing the same ghost again with XOR restores the pixels under it.
	 */
	public void idRemove (Jpximage jpximage, ImageMapVGA mapVGA) {
		if ( ghostGraphic != null ) {
			if ( jpximage != null )
				ghostGraphic.renderOnVGA
					(jpximage, mapVGA,
						mapHV, 120,
					XORpixel);
			ghostGraphic = null;
		}
	}

	public void idReset (Object obj, ImageMapVGA mapVGA) {
		// Forgets the preview without drawing, so no erase is attempted.
		ghostGraphic = null;
	}

	public void ipPaint(Jpximage jpximage, ImageMapVGA mapVGA) {
			// Renders the graphic itself, unlike the XOR ghost used during interaction.
			graphic.renderOnVGA
				(jpximage, mapVGA, mapHV);
	}
}
