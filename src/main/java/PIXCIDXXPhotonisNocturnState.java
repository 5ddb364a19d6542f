import java.io.Serializable;

/**
 * Adjustment settings that dispose saves per unit. Trigger fields use the same char codes as the
 * panel widgets.
 */
class PIXCIDXXPhotonisNocturnState
extends XCAPCaptureAdjustState
implements Cloneable, Serializable
         {
public int trigmode = 's';           // Trigger Mode: 's'ingle shot or 'c'ontinuous
public double framerate = 100.;      // exposure pulse frequency (when trigmode == 'c')
public double exposure = 10.;        // manually set exposure time
public int triginput = 'n';             // trigger input: 'n'one, '+' rising edge, '-' falling edge, 'b'utton
public double maxframerate = 30.;    // maximum frame rate computed
public int bitpack = 0;              // bit packing: 0 off, 1 on
public double camclock = 80000000.;  // camera clock (Hz) for computing trigger period above.

public
PIXCIDXXPhotonisNocturnState()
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
      return (PIXCIDXXPhotonisNocturnState)super.clone();
      }
   catch (CloneNotSupportedException exc) {
      throw new InternalError();
      }
   }
}
