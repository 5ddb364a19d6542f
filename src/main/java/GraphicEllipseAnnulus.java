/*
 * Holds an elliptical annulus made of two ellipses that share one centre and one rotation, with
 * all size fields and behaviour coming from GraphicAF and both constructors passing true as its
 * last flag. setNewMapHV converts the shape between HV and XY coordinates by mapping the corners
 * of each ellipse's bounding rectangle and rebuilding centre, angle and all four sizes from the
 * mapped corners.
 */
import java.io.Serializable;

/*      GraphicEllipseAnnulus   
**
**      DESCRIPTION
**
**              Manages an ellipse annulus consisting of two ellipses with
**		same orientation.
*/

class GraphicEllipseAnnulus 
    extends GraphicAF 
    implements Cloneable, Serializable
{
    //--------------------------------------------------------------------
    public
    GraphicEllipseAnnulus
        (
        Jpxyd                   center,
        double                  innerwidth,
        double                  innerheight,
        double                  outerwidth,
        double                  outerheight,
        double                  angle
        )
    //--------------------------------------------------------------------
    {
        super(center, innerwidth, innerheight, outerwidth, outerheight, 
		angle, true);
    }
    //--------------------------------------------------------------------
    public
    GraphicEllipseAnnulus
        (
        Jpxyd                   center,
        double                  width,
        double                  height,
        double                  angle
        )
    //--------------------------------------------------------------------
    {
        super(center, width, height, angle, true);
    }

    //--------------------------------------------------------------------
     private void
     map(ImageMapHV hv, boolean hvToSky)
    //--------------------------------------------------------------------
    // Converts back and forth between HV and XY.
    // If hvToSky is true, maps the corners with mapXYtoHV, otherwise with mapHVtoXY.
    {
	// The negated angle makes the edge from corner 0 to corner 1 point along angle.
	double	cos = Math.cos(-angle), sin = Math.sin(-angle);
	// Half-size components of each rectangle after rotation, used to offset the corners from the
	// origin.
	double	iw2 = innerwidth * cos/2, iw3 = innerwidth * sin/2;
	double	ih2 = innerheight * cos/2, ih3 = innerheight * sin/2;
	double	ow2 = outerwidth * cos/2, ow3 = outerwidth * sin/2;
	double	oh2 = outerheight * cos/2, oh3 = outerheight * sin/2;
	// With angle 0, inner width 4, inner height 2 and origin (0,0), the inner corners are (-2,-1),
	// (2,-1), (2,1), (-2,1); the outer corners are built the same way from the outer sizes.
	Jpxyd i0 = new Jpxyd(origin.xd - (iw2 + ih3), origin.yd - (ih2 - iw3)),
		i1 = new Jpxyd(origin.xd + (iw2 - ih3), origin.yd - (ih2 + iw3)),
		i2 = new Jpxyd(origin.xd + (iw2 + ih3), origin.yd + (ih2 - iw3)),
		i3 = new Jpxyd(origin.xd - (iw2 - ih3), origin.yd + (ih2 + iw3));
	Jpxyd o0 = new Jpxyd(origin.xd - (ow2 + oh3), origin.yd - (oh2 - ow3)),
		o1 = new Jpxyd(origin.xd + (ow2 - oh3), origin.yd - (oh2 + ow3)),
		o2 = new Jpxyd(origin.xd + (ow2 + oh3), origin.yd + (oh2 - ow3)),
		o3 = new Jpxyd(origin.xd - (ow2 - oh3), origin.yd + (oh2 + ow3));
	// ii holds the mapped inner corners and oi the mapped outer ones.
	Jpxyd oi0, oi1, oi2, oi3, ii0, ii1, ii2, ii3;
	if (hvToSky)
	{
	    ii0 = hv.mapXYtoHV(i0);
	    ii1 = hv.mapXYtoHV(i1);
	    ii2 = hv.mapXYtoHV(i2);
	    ii3 = hv.mapXYtoHV(i3);
	    oi0 = hv.mapXYtoHV(o0);
	    oi1 = hv.mapXYtoHV(o1);
	    oi2 = hv.mapXYtoHV(o2);
	    oi3 = hv.mapXYtoHV(o3);
	}
	else
	{
	    ii0 = hv.mapHVtoXY(i0);
	    ii1 = hv.mapHVtoXY(i1);
	    ii2 = hv.mapHVtoXY(i2);
	    ii3 = hv.mapHVtoXY(i3);
	    oi0 = hv.mapHVtoXY(o0);
	    oi1 = hv.mapHVtoXY(o1);
	    oi2 = hv.mapHVtoXY(o2);
	    oi3 = hv.mapHVtoXY(o3);
	}
        // Get new center point by averaging outer corners.
        origin.xd = (oi0.xd + oi1.xd + oi2.xd + oi3.xd)/4;
        // Only the outer corners set the new centre, so both ellipses keep one shared centre.
        origin.yd = (oi0.yd + oi1.yd + oi2.yd + oi3.yd)/4;
        // Get new angle
	angle = MathX.atan20(oi1.yd-oi0.yd,  oi1.xd-oi0.xd);
        // Get new width and height of annulus by checking the side lengths.
        innerwidth = MathX.hypot(ii1.xd-ii0.xd,  ii1.yd-ii0.yd);
        // The mapped corners need not form a rectangle, so width is taken from edge 0 to 1 and
        // height from edge 0 to 3 only; the inner ellipse's own rotation is discarded in favour of
        // the outer angle.
        innerheight = MathX.hypot(ii3.xd-ii0.xd,  ii3.yd-ii0.yd);
        outerwidth = MathX.hypot(oi1.xd-oi0.xd,  oi1.yd-oi0.yd);
        outerheight = MathX.hypot(oi3.xd-oi0.xd,  oi3.yd-oi0.yd);
    }
    //--------------------------------------------------------------------
    @Override
    public void
    setNewMapHV(ImageMapHV hv, ImageMapHV xy)
    //--------------------------------------------------------------------
    {
	if ((hv == null) && (xy == null))
	    return; // nothing to do

	// When both maps are given, HV to XY runs first and XY to HV is then applied to that result.
	if (hv != null)
	    map(hv, false);

	if (xy != null)
	    map(xy, true);
    }

    //--------------------------------------------------------------------
    @Override
    public String
    getTypeName()
    //--------------------------------------------------------------------
    {
        return "Elliptical Annulus Region";
    }
}
