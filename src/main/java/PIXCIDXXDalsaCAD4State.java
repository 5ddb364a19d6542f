import java.io.Serializable;

//
//	P I X C I D X X C A D A D J U S T S T A T E
//


class PIXCIDXXDalsaCAD4State
	extends XCAPCaptureAdjustState
	implements Cloneable, Serializable {

public int		trigmode = 99;

public int		control = 102;

public double	framerate = 15.0;

public double	exposure = 1.0d;

public int		triginput = 110;

/**
 * These are defaults only; the adjust panel constructor overwrites camclock, trt and pbf for each
 * model.
 */
public double	camclock = 1.0e7 * (25.0 / 10.0);
public double	trt = 0.001012;
public double	pbf = 6882.0;

public double	expmax;		// computed
public double	frameratemin;		// computed
public double	frameratemax;
public double	framevalid;

public int pixperchannel;
public int bitperpixel;

public int bin;
public int channels;

/**
 * Fields declared here are all primitives, so the clone shares none of them. InternalError covers
 * the checked exception.
 */
public Object
clone() {
	try {
		return (PIXCIDXXDalsaCAD4State) super.clone ();
	}
	catch (CloneNotSupportedException e) {
		throw new InternalError();
	}
}
}
// vim:sw=4:ts=4
