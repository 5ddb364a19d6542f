/*
 * Describes a circle arc as a GraphicArc that uses one radius for both axes between two angles.
 */
import java.io.Serializable;

class GraphicCircleArc extends GraphicArc
 implements Cloneable, Serializable {

    public GraphicCircleArc(
        Jpxyd origin_
      , double radius, double theta0_, double theta1_) {
        super(origin_, radius, radius, theta0_, theta1_);
    }
    
    public String getTypeName() { return "Circle Arc"; }
}
