/*
 * Holds one unit's board-side trigger, rate and exposure settings, with defaults set in the
 * constructor. clone gives the open window and the saved keeper separate copies.
 */
import java.io.Serializable;

class PIXCIDXXKodak168IState
   extends XCAPCaptureAdjustState
   implements Cloneable, Serializable
{
   public double frameratemin;
   public double framerate, exposure, frameratemax, linetime, expmin;
	public int trigmode, triginput;

   public PIXCIDXXKodak168IState()
   {
      super();
      framerate = 15;
      trigmode = 'c';
      exposure = 1;
      triginput = 'n';
		frameratemax = 0.47;
      linetime = 5.147e-4;
      expmin = 10;
   }
   public Object clone()
   {
      try { return (PIXCIDXXKodak168IState) super.clone(); }
      catch (CloneNotSupportedException e) { throw new InternalError(); }
   }
}
