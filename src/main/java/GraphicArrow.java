/*
 * Represents an arrow as a GraphicLine from origin to end, with head and tail sizes and angles,
 * and draws it with Jpxipl.pxip8_drawarrow. renderOnImage writes into the image in mode 115, using
 * the color rescaled to the image's pixel type. renderOnVGA draws for display with a caller-chosen
 * mode and pixel store. Both go through render and log any JpxerrnoException instead of throwing
 * it. Coordinate-map changes run the arrow's own step and then defer to GraphicLine, and
 * getMuiPanel supplies a GraphicArrowPanel for editing.
 */
import java.awt.Dimension;
import java.io.Serializable;

class GraphicArrow extends GraphicLine implements Cloneable, Serializable {
    double headlen;
    double headangle;
    double taillen;
    double tailangle;

    public GraphicArrow(
    Jpxyd start,
    Jpxyd end,
    double headlen,
    double headangle,
    double taillen,
    double tailangle) {
	super(start, end);

	this.headlen = headlen;
	this.headangle = headangle;
	this.taillen = taillen;
	this.tailangle = tailangle;

	// Thickness is set to 1 after the superclass constructor runs, so every new arrow starts one
	// pixel thick.
	this.thickness = 1;
    }

    public Object clone() {
	try {
	// Never runs: keeps the catch legal, since GraphicLine.clone declares no exception.
	if (false) throw (CloneNotSupportedException) null;
	return (GraphicArrow) super.clone();
	} catch (CloneNotSupportedException e) {}

	// Reached only if the superclass clone throws CloneNotSupportedException.
	throw new InternalError();
    }

    /**
     * Moves end from the old coordinate map to the new one by way of image coordinates; a null map
     * means no conversion on that side. toPolar runs after that and before GraphicLine's own
     * conversion.
     */
    public void setNewMapHV(
    ImageMapHV oldMapHV,
    ImageMapHV newMapHV) {
	if (oldMapHV == null && newMapHV == null)
	return; // no-op

	if (oldMapHV != null)
	end = oldMapHV.mapHVtoXY(end);
	if (newMapHV != null)
	end = newMapHV.mapXYtoHV(end);

	toPolar();

	super.setNewMapHV(oldMapHV, newMapHV);
    }

    public String getTypeName() {
	return "Arrow";
    }

    public int getDope() {
	return 136;
    }

    public void renderOnImage(Jpximage image, ImageMapHV mapHV) {
	PixelValue pv = new PixelValue(color);
	pv.resetPixelType(image.d);
	try {
	render(this,
	    image, ImageMapVGANop.mapVGA,
	    mapHV != null ?
	    mapHV : ImageMapHVNop.mapHV,
	    115,
	    pv.getRescaledIntValue(image.d, false),
	    null, null);
	} catch (JpxerrnoException e) {
	ErrLog.post(null, e);
	}
    }

    public void renderOnVGA(Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV) {
	renderOnVGA(
	image, mapVGA, mapHV,
	115,
	AwtX.toBGR(color, image.d.i_bitsused));
    }

    void renderOnVGA(Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV,
    int iwao_tag_array, int[] pix_store) {
	try {
	render(this,
	    image, mapVGA,
	    mapHV != null ?
	    mapHV : ImageMapHVNop.mapHV,
	    iwao_tag_array,
	    pix_store,
	    null, null);
	} catch (JpxerrnoException e) {
	ErrLog.post(null, e);
	}
    }

    /**
     * Maps origin and end to display coordinates and scales thickness, head length and tail length
     * to display size with mapItoG, then draws the arrow anchored at end, using the screen
     * distance between the two points as its length.
     */
    static void render(
    GraphicArrow graphic,
    Jpximage image,
    ImageMapVGA mapVGA,
    ImageMapHV mapHV,
    int mode,
    int[] pix_store,
    Jpximage overlayImage,
    int[] overlayPix_store
    ) throws JpxerrnoException {
	Jpxy start = mapVGA.mapItoVGA(
	mapHV.mapHVtoXY(graphic.origin), true);
	Jpxy end = mapVGA.mapItoVGA(
	mapHV.mapHVtoXY(graphic.end), true);

Dimension dim_thickness = mapVGA.mapItoG(new Jpxywindow(0, 0, graphic.thickness, graphic.thickness));
Dimension dim_headlen = mapVGA.mapItoG(new Jpxywindow(0, 0, (int) graphic.headlen, (int) graphic.headlen));
Dimension dim_taillen = mapVGA.mapItoG(new Jpxywindow(0, 0, (int) graphic.taillen, (int) graphic.taillen));

// The angle passed is the negation of π plus the MathX.atan20 direction of start as seen from end.
Jpxipl.pxip8_drawarrow(
	null,
	image,
	end,
	MathX.hypot(start.y - end.y, start.x - end.x),
	-(Math.PI + MathX.atan20(start.y - end.y, start.x - end.x)),
	1.0,
	118,
	dim_headlen.width,
	graphic.headangle,
	118,
	dim_taillen.width,
	graphic.tailangle,
	1,
	// thickness applies only when storing into the image
	mode == 115 ? dim_thickness.width : 1,
	mode,
	pix_store,
	overlayImage,
	overlayPix_store);
    }

    /**
     * Pixel queries return GraphicLine's results unchanged.
     */
    public int getNumberOfPixelArrays() {
	return super.getNumberOfPixelArrays();
    }

    public int[] getPixelCoord(int index, Jpximage image, ImageMapHV mapHV)
    throws JpxerrnoException {
	return super.getPixelCoord(index, image, mapHV);
    }

    public float[] getPixelData(int index, Jpximage image, ImageMapHV mapHV)
    throws JpxerrnoException {
	return super.getPixelData(index, image, mapHV);
    }

    public GraphicObjPanel getMuiPanel(
    MuiInputee notifee,
    ImageObj imageobj,
    ImageVorker voker,
    ImageMapHV mapHV,
    long mmio_flags,
    String panid,
    String panidparent) {
	return new GraphicArrowPanel(this, notifee, imageobj, voker, mapHV, mmio_flags, panid, panidparent);
    }

    /**
     * Gives origin and end as ((x,y),(x,y)) in stored coordinates.
     */
    public String toString() {
	return "((" + origin.xd + "," + origin.yd + "),(" + end.xd + "," + end.yd + "))";
    }
}
