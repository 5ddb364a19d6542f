/*      GraphicEllipse
**
**      DESCRIPTION
**
**              Manages an ellipse region
*/
class GraphicEllipse extends GraphicRE
{
    //--------------------------------------------------------------------
    public GraphicEllipse(Jpxyd origin, double width, double height,
	double angle)
    //--------------------------------------------------------------------
    {
	// Rotated form. The three-argument form below passes no angle and different flags.
	super(origin, width, height, angle, false);
    }

    //--------------------------------------------------------------------
    public GraphicEllipse(Jpxyd origin, double width, double height)
    //--------------------------------------------------------------------
    {
	super(origin, width, height, false, true);
    }

    //--------------------------------------------------------------------
    @Override
    public String
    getTypeName()
    //--------------------------------------------------------------------
    {
	return "Elliptical Region";

    }

    //--------------------------------------------------------------------
    @Override
    public String
    toString()
    //--------------------------------------------------------------------
    {
	return "(" + origin.xd + "," + origin.yd + "," +
	    width + "," + height + "," + angle + ")";
    }

    //--------------------------------------------------------------------
     private void
     map(ImageMapHV hv, boolean hvToSky)
    //--------------------------------------------------------------------
    // Converts back and forth between HV and XY.
    // If hvToSky is true, maps the corners with mapXYtoHV, otherwise with mapHVtoXY.
    {
	// The rotated width x height rectangle around origin. With angle 0, width 4, height 2 and
	// origin (0,0), the corners are (-2,-1), (2,-1), (2,1), (-2,1). The negated angle makes the
	// edge from corner 0 to corner 1 point along angle.
	double	cos = Math.cos(-angle), sin = Math.sin(-angle);
	double	w2 = width * cos/2, w3 = width * sin/2;
	double	h2 = height * cos/2, h3 = height * sin/2;
	Jpxyd i0 = new Jpxyd(origin.xd - (w2 + h3), origin.yd - (h2 - w3)),
		i1 = new Jpxyd(origin.xd + (w2 - h3), origin.yd - (h2 + w3)),
		i2 = new Jpxyd(origin.xd + (w2 + h3), origin.yd + (h2 - w3)),
		i3 = new Jpxyd(origin.xd - (w2 - h3), origin.yd + (h2 + w3)),
		o0, o1, o2, o3;
	// The mapped corners give back centre, sides and angle. This assumes the mapped quad stays
	// close to a parallelogram.
	if (hvToSky)
	{
	    o0 = hv.mapXYtoHV(i0);
	    o1 = hv.mapXYtoHV(i1);
	    o2 = hv.mapXYtoHV(i2);
	    o3 = hv.mapXYtoHV(i3);
	}
	else
	{
	    o0 = hv.mapHVtoXY(i0);
	    o1 = hv.mapHVtoXY(i1);
	    o2 = hv.mapHVtoXY(i2);
	    o3 = hv.mapHVtoXY(i3);
	}
        // Get new center point by averaging corners.
        origin.xd = (o0.xd + o1.xd + o2.xd + o3.xd)/4;
        origin.yd = (o0.yd + o1.yd + o2.yd + o3.yd)/4;
        // Get new width and height by checking the side lengths.
        width = MathX.hypot(o1.xd-o0.xd,  o1.yd-o0.yd);
        height = MathX.hypot(o3.xd-o0.xd,  o3.yd-o0.yd);
	angle = MathX.atan20(o1.yd-o0.yd,  o1.xd-o0.xd);
    }
    //--------------------------------------------------------------------
    @Override
    public void
    setNewMapHV(ImageMapHV hv, ImageMapHV xy)
    //--------------------------------------------------------------------
    {
	if ((hv == null) && (xy == null))
	    return; // nothing to do

	// When both maps are given, the HV-to-XY step runs first and the XY-to-HV step works on its
	// result.
	if (hv != null)
	    map(hv, false);

	if (xy != null)
	    map(xy, true);
    }

}
