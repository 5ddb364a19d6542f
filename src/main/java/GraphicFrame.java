import java.io.Serializable;

/*      GraphicFrame
**
**      DESCRIPTION
**
**              Manages a rectangular frame region bounded by an inner
**		and an outer rectangle with the same orientation.
*/

class GraphicFrame extends GraphicAF implements Cloneable, Serializable
{
    //--------------------------------------------------------------------
    public
    GraphicFrame
        (
        Jpxyd                   center,
        double                  width,
        double                  height,
        double                  angle
        )
    //--------------------------------------------------------------------
    {
        // Builds a frame from a single width and height. The base class decides the inner and
        // outer sizes.
        super(center, width, height, angle, false);
    }
    //--------------------------------------------------------------------
    public
    GraphicFrame
        (
        Jpxyd                   center,
        double                  innerwidth,
        double                  innerheight,
	double			outerwidth,
	double			outerheight,
	double			angle
        )
    //--------------------------------------------------------------------
    {
        super
            (
            center,
            innerwidth,
            innerheight,
	    outerwidth,
	    outerheight,
	    angle,
            false
            );
    }

    //--------------------------------------------------------------------
    public Jpxyd[]
    getVertices(boolean inside)
    //--------------------------------------------------------------------
    {
	// The negated angle makes the edge from vertex 0 to vertex 1 point along angle, so setVertices
	// recovers it. With angle 0, outer 4x2 and origin (0,0), the vertices are (-2,-1), (2,-1),
	// (2,1), (-2,1).
	double	cos = Math.cos(-angle), sin = Math.sin(-angle);
	double	w2, w3, h2, h3;
	if (inside)
	{   w2 = innerwidth * cos/2; w3 = innerwidth * sin/2;
	    h2 = innerheight * cos/2; h3 = innerheight * sin/2;
	}
	else
	{   w2 = outerwidth * cos/2; w3 = outerwidth * sin/2;
	    h2 = outerheight * cos/2; h3 = outerheight * sin/2;
	}
	Jpxyd	o = new Jpxyd(origin.xd - (w2 + h3), origin.yd - (h2 - w3)),
		o1 = new Jpxyd(origin.xd + (w2 - h3), origin.yd - (h2 + w3)),
		o2 = new Jpxyd(origin.xd + (w2 + h3), origin.yd + (h2 - w3)),
		o3 = new Jpxyd(origin.xd - (w2 - h3), origin.yd + (h2 + w3));
	Jpxyd[] res = new Jpxyd[4];
	res[0] = o; res[1] = o1; res[2] = o2; res[3] = o3;
	return res;
    }

    //--------------------------------------------------------------------
    public void
    setVertices(boolean inside, Jpxyd[] vertices)
    //--------------------------------------------------------------------
    {
	// Takes exactly four vertices in getVertices order: 0 to 1 along the width, 0 to 3 along the
	// height.
	if (vertices.length != 4) {
	    throw new IllegalArgumentException();
	}
        // Get new center point by averaging corners.
        origin.xd = (vertices[ 0].xd +
	    vertices[ 1].xd + vertices[ 2].xd + vertices[3].xd)/4;
        origin.yd = (vertices[ 0].yd +
	    vertices[ 1].yd + vertices[ 2].yd + vertices[3].yd)/4;
        // Get new width and height by checking the side lengths.
	if (inside)
	{
	    innerwidth = MathX.hypot(vertices[ 1].xd-vertices[ 0].xd,
		vertices[ 1].yd-vertices[0].yd);
	    innerheight = MathX.hypot(vertices[3].xd-vertices[0].xd,
		vertices[3].yd-vertices[0].yd);
	}
	else
	{
	    outerwidth = MathX.hypot(vertices[ 1].xd-vertices[ 0].xd,
		vertices[ 1].yd-vertices[0].yd);
	    outerheight = MathX.hypot(vertices[3].xd-vertices[0].xd,
		vertices[3].yd-vertices[0].yd);
	}
	// Origin and angle are overwritten whichever rectangle is set. Only the sizes depend on
	// inside.
	angle = MathX.atan20(vertices[ 1].yd-vertices[ 0].yd,
	    vertices[1].xd-vertices[0].xd);
    }

    //--------------------------------------------------------------------
    @Override
    public void
    setNewMapHV(ImageMapHV hv, ImageMapHV vh)
    //--------------------------------------------------------------------
    {
	if ((hv == null) && (vh == null))
	    return; // nothing to do

	Jpxyd[] o, i;
	if (hv != null)  // Map from HV to XY
	{
	    // Transform inside and outside vertices.
	    i = getVertices(true);
	    // Both vertex sets are read before either is written back. setVertices(true) changes the
	    // origin and angle that the outer vertices are built from.
	    o = getVertices(false);
	    for (int ii = 0; ii < i.length; ii++)
	    {
		i[ii] = hv.mapHVtoXY(i[ii]);
		o[ii] = hv.mapHVtoXY(o[ii]);
	    }
	    // Make new inside and outside edges; the outside sets the final origin and angle
	    setVertices(true, i);
	    setVertices(false, o);
	}

	// When both maps are given, this step runs on the result of the HV-to-XY step.
	if (vh != null)  // Map from XY to HV
	{
	    // Transform inside and outside vertices.
	    i = getVertices(true);
	    o = getVertices(false);
	    for (int ii = 0; ii < i.length; ii++)
	    {
		i[ii] = vh.mapXYtoHV(i[ii]);
		o[ii] = vh.mapXYtoHV(o[ii]);
	    }
	    // Make new inside and outside edges; the outside sets the final origin and angle
	    setVertices(true, i);
	    setVertices(false, o);
	}
    }
}
