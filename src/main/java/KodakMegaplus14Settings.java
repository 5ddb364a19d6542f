/*
 * Holds one camera model's settings on top of the shared CameraState: shutter and trigger mode as
 * IntX.CC two-letter codes, plus exposure, gain and a black-level flag. Equality and copying go
 * field by field and then defer to the base class.
 */
import java.io.Serializable;

class KodakMegaplus14Settings extends CameraState implements Serializable {

    int	    shutter = IntX.CC('O', 'N');
    double  exposure = 10.0;
    int	    trigmode = IntX.CC('C', 'S');
    int	    gain = 0;
    boolean factoryBlack = true;

    /**
     * An overload of equals, not an override of equals(Object); it returns false for any other
     * CameraState subtype and otherwise dispatches to the typed overload.
     */
    public boolean equals(CameraState settings) {
	if (settings instanceof KodakMegaplus14Settings)
	    return equals((KodakMegaplus14Settings) settings);
	return false;
    }

    public boolean equals(KodakMegaplus14Settings settings) {
	if (shutter != settings.shutter) return false;
	// Compares exposure as an exact double.
	if (exposure != settings.exposure) return false;
	if (trigmode != settings.trigmode) return false;
	if (gain != settings.gain) return false;
	if (factoryBlack != settings.factoryBlack) 
	    return false;
	return super.equals(settings);
    }

    /**
     * Throws IllegalArgumentException unless both arguments are this type.
     */
    public void copy(CameraState from, CameraState to) {
	if (from instanceof KodakMegaplus14Settings
		&& to instanceof KodakMegaplus14Settings)
	    copy((KodakMegaplus14Settings) from, (KodakMegaplus14Settings) to);
	else throw new IllegalArgumentException();
    }

    public void copy(KodakMegaplus14Settings from, KodakMegaplus14Settings to) {
	to.shutter = from.shutter;
	to.exposure = from.exposure;
	to.trigmode = from.trigmode;
	to.gain = from.gain;
	to.factoryBlack = from.factoryBlack;
	super.copy(from, to);
    }

}
