import java.io.Serializable;

class PIXCISV234State extends XCAPCaptureAdjustState implements Cloneable, Serializable
{
  // members which can be different per state...
  public int mux = 0, brightness = 0, hue = 0, gain = 216;
  public int[] uvgain = { 0xfe, 0xb4 };
  public int uvgaingang = 0xfe;
  public int captmode = 2, pixhint = 0;
  
  // members which can be different per state...
  public double[] _uvgain = { 0xfe, 0xb4 };
  public double _uvgaingang = 0xb4;

  // clone...
  public Object clone()
  {
    try
    {
      // super.clone copies the ints, and the arrays are cloned so a copy's gains can change
      // without altering this state.
      PIXCISV234State copy = (PIXCISV234State)super.clone();
      copy.uvgain = uvgain.clone();
      copy._uvgain = _uvgain.clone();
      return copy;
    }
    catch(CloneNotSupportedException exc) { throw new InternalError(); }
  }
}
