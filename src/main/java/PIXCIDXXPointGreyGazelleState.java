import java.io.Serializable;

/**
 * Adjustment settings saved per unit; trigger fields hold char codes such as 's', 'c', 'n', '+',
 * '-' and 'b'.
 */
class PIXCIDXXPointGreyGazelleState
extends XCAPCaptureAdjustState
implements Cloneable, Serializable
         {
public int trigmode = 's';              // Trigger Mode: 's'ingle shot or 'c'ontinuous
public double framerate = 0.;           // exposure pulse frequency (when trigmode == 'c')
public double exposure = 20.;           // manually set exposure time
public double maxframerate = 30.;       // maximum frame rate computed
public int triginput = 'n';             // trigger input: 'n'one, '+' rising edge, '-' falling edge, 'b'utton
public double camclock = 85000000.;     // camera clock (Hz) for computing trigger period above.
public int bitpack = 1;

public
PIXCIDXXPointGreyGazelleState()
   {
   super();
   }


@Override
public Object
clone()
   {
   // Fields declared here are primitives, so a clone's copies of them are independent. Because the
   // class is Cloneable, the catch is not expected to run.
   try {
      return (PIXCIDXXPointGreyGazelleState)super.clone();
      }
   catch (CloneNotSupportedException exc) {
      throw new InternalError();
      }
   }
}
