/*
 * Adjustment state for the Hitachi panel, with default mode, trigger, integration and frame-rate
 * values and a setonce flag. The constructor overrides the inherited bayeralg. clone copies
 * through Object.clone, and every field declared here is primitive.
 */
import java.io.Serializable;

class PIXCIDXXHitachKPF100State extends XCAPCaptureAdjustState implements Cloneable, Serializable
	{
	 public int mode = 115;
  public int trigger = 110;  
  public double integration = 1.;
  public double framerate = 60.;
  public boolean setonce = false;
	
	public PIXCIDXXHitachKPF100State ()
	  { super ();
     bayeralg = 27;
	  }
	/*****************************************************************************/
	public Object clone ()
	  {
	  try
	    { return super.clone (); }
	  catch (CloneNotSupportedException xc)
	    { throw new InternalError (); }
	  }
	}
