/*
 * Holds an arc of an elliptical annulus defined by two ellipses with one shared centre and
 * rotation. The constructor forwards the centre, inner and outer sizes, rotation, start angle and
 * extent unchanged to GraphicAFA, which holds all state and behaviour.
 */
import java.io.Serializable;

/*      GraphicEllipseAnnulusArc	
**
**      DESCRIPTION
**
**              Manages an arc of an ellipse annulus consisting of two
**		ellipses with same orientation.
*/

class GraphicEllipseAnnulusArc 
    extends GraphicAFA 
    implements Cloneable, Serializable
{

    //--------------------------------------------------------------------
    public
    GraphicEllipseAnnulusArc
        (
        Jpxyd                  center,
        double                  innerwidth,
        double                  innerheight,
        double                  outerwidth,
        double                  outerheight,
        double                  angle,
	double			startAngle,
	double			extent
        )
    //--------------------------------------------------------------------
    {
        super(center, innerwidth, innerheight, outerwidth, outerheight,
		angle, startAngle, extent);
    }
}
