/**
 * Creates a GraphicBZ from the given vertices with its region flag true.
 */
class GraphicBezierRegion extends GraphicBZ {
    
    public GraphicBezierRegion(Jpxyd[] vertices) {
        super(vertices, true);
    }
}
