/*
 * Adjustable trigger, exposure and rate settings, defaulting to single shot, no trigger input and
 * a 30 fps maximum; clone delegates to the superclass, mapping CloneNotSupportedException to
 * InternalError.
 */
import java.io.Serializable;

class PIXCIDXXPulnixTMC9700State extends XCAPCaptureAdjustState implements Cloneable, Serializable
	{
	public int trigmode = 's';
	public double framerate, exposure;
	public int trigger = 'n', trigwidth = 4;
  public double camclock = 1.4318E07;
  public double linetime = 6.355662895640016e-05;
	public double maxframerate = 30.0;
	@Override
	public Object clone() 
		{ try { return(super.clone()); } catch (CloneNotSupportedException cnse) { throw new InternalError(); }}
	}
