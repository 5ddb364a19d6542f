/*
 * Holds an ellipse arc: the constructor passes origin, width, height, start, extent and rotation
 * to GraphicArc in that order, and getTypeName supplies its display name.
 */
import java.io.Serializable;

/*	GraphicEllipseArc
**
**	DESCRIPTION
**		Manages an ellipse arc.
*/

class GraphicEllipseArc 
    extends GraphicArc 
    implements Cloneable, Serializable
{

    //--------------------------------------------------------------------
    public
    GraphicEllipseArc
	(
	Jpxyd			origin,
	double			width,
	double			height,
	double			start,
	double			extent,
	double			rotate
	)
    //--------------------------------------------------------------------
    {
	super(origin,width,height,start,extent, rotate);
    }
    //-----------------------------------------------------------------
    @Override
    public String
    getTypeName()
    //-----------------------------------------------------------------
    {
	return "Ellipse Arc";
    }

}
