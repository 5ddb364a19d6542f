/**
 * Describes a circle as a GraphicEllipse whose width and height are both the diameter, with its
 * own type name and text form.
 */
class GraphicCircle extends GraphicEllipse {
    
    public GraphicCircle(Jpxyd origin_, double diameter) {
        super(origin_, diameter, diameter);
    }
    
    public String getTypeName() { return "Circular Region"; }
    
    public String toString() {
        return "("
            + origin.xd+","+origin.yd+","+width+","+aspect
            + ")";
    }
}
