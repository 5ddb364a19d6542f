/**
 * Creates a GraphicBZ from the given vertices with its region flag false.
 */
class GraphicBezierCurve extends GraphicBZ {
    
    public GraphicBezierCurve(Jpxyd[] vertices) {
        super(vertices, false);
    }
}
