/*
 * Holds a camera's switch-backed settings as five ints, with equality and copying that cover those
 * ints and then defer to CameraState for the base fields. The general overloads check the runtime
 * class and narrow to the typed ones. copy throws IllegalArgumentException when either side is
 * another type or null.
 */
import java.io.Serializable;

class TeliCS3910Settings
extends CameraState
    implements Serializable
{
    /**
     * The default of 120 is not one of the two values the BH switch panel accepts, and that panel
     * replaces it with 150.
     */
    int framerate   = 120;
    int shutterspeed = 30;
    int shuttermode = 110;
    int fieldmode   = 1;
    int partialscan = 0;

    public boolean equals(CameraState oCs) {
	if(oCs instanceof TeliCS3910Settings) return equals((TeliCS3910Settings) oCs); else return false;
    }
    public boolean equals(TeliCS3910Settings oCs) {
	if(    framerate    != oCs.framerate  ||
	       shutterspeed != oCs.shutterspeed  ||
	       shuttermode  != oCs.shuttermode   ||
	       fieldmode    != oCs.fieldmode   ||
	       partialscan  != oCs.partialscan ) return false;
	return super.equals(oCs);
    }
    public void copy(CameraState oFrom, CameraState oTo ) {
	if(!(oFrom instanceof TeliCS3910Settings)  || ! (oTo instanceof TeliCS3910Settings) ) throw new IllegalArgumentException();
	copy((TeliCS3910Settings)oFrom, (TeliCS3910Settings) oTo);
    }
    public void copy(TeliCS3910Settings oFrom, TeliCS3910Settings oTo) {
	oTo.framerate    = oFrom.framerate;
	oTo.shutterspeed = oFrom.shutterspeed;
	oTo.shuttermode  = oFrom.shuttermode;
	oTo.fieldmode    = oFrom.fieldmode;
	oTo.partialscan  = oFrom.partialscan;
	super.copy(oFrom, oTo);
    }
}
