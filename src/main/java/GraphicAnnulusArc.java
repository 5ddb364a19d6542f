/*
 * Annulus arc region built through GraphicAFA from an origin, inner and outer widths, a, starta
 * and arca; the constructor also stores the last two in its starta and arca fields.
 */
import java.io.Serializable;

////////////////////////////////////////////////////////////
///// Annulus Arc Graphic ////////////////////////////////
//////////////////////////////////////////////////////////

class GraphicAnnulusArc extends GraphicAFA implements Cloneable, Serializable {

    public GraphicAnnulusArc(Jpxyd o,
                             double iw, double ow, double a,
                             double starta, double arca) {
        super(o, iw, ow, a, starta, arca);
        this.starta = starta;
        this.arca = arca;
    }

} // GraphicAnnulusArc////
