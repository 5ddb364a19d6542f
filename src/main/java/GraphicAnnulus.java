/*
 * Annulus region that reuses the ellipse-annulus base unchanged, built from an origin, two widths
 * and a, and only supplies its type name.
 */
import java.io.Serializable;

////////////////////////////
///// Annulus Graphic /////
//////////////////////////

class GraphicAnnulus extends GraphicEllipseAnnulus implements Cloneable, Serializable {

    public GraphicAnnulus(Jpxyd o,
                          double iw, double ow, double a) {
        super(o, iw, ow, a);
    }

    @Override
    public String getTypeName() {
        return "Annulus Region";
    }
} // GraphicAnnulus////
