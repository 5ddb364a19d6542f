/*
 * Holds one unit's adjustment settings as serializable, cloneable fields with instance-initializer
 * defaults; char-coded fields store the panel's list item keys, such as 'n' (110) for no trigger
 * and 'm' (109) for Mastered.
 */
import java.io.Serializable;

class PIXCIDXXSentechSTL7400State extends XCAPCaptureAdjustState
	implements Cloneable, Serializable
{

public int	pixperchanel = 2048;

public char	mode;

public double camclock;
{
camclock = 40d;
}

public double	linerate;
{
linerate = 5000d;
}

public double	exposure;
{
exposure = 100d;
}

public int	linemode;
{
linemode = 99;
}

public int	triginput;
{
triginput = 110;
}

public int	vertinput;
{
vertinput = 109;
}

public int	expcontrol;
{
expcontrol = 100;
}

public int	ydim;
{
ydim = 256;
}

public int sensorsize;
{
sensorsize = 7664;
}

public Object
clone()
{
try {return (PIXCIDXXSentechSTL7400State)super.clone();}
    catch (CloneNotSupportedException e) {}	// Can't happen
throw new InternalError();
}

}
