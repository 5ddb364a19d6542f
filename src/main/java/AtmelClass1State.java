/*
 * Adds three identity strings read from the camera to the base camera state and sets a serial
 * timeout of 1000, which the control code measures in milliseconds.
 */
import java.io.Serializable;

//-------------------------------------------------------------------------------------------------
// CLASS: AtmelClass1State
//-------------------------------------------------------------------------------------------------

class AtmelClass1State extends CameraState implements Serializable  {

//----------------------------------
// Variables, public
//----------------------------------

    public  String  cameraId = "";
    public  String  customerId = "";
    public  String  softwareId = "";

//----------------------------------
// Constructors
//----------------------------------

/** The {@code AtmelClass1State} constructor sets the default serial timeout.
*/
    public AtmelClass1State () { timeout = 1000; }

//----------------------------------
// Methods, public
//----------------------------------

    public boolean equals (CameraState x) {
        if (x instanceof AtmelClass1State)   return equals ((AtmelClass1State) x);
        return false;
      }

    /**
     * All three strings must match before the base comparison runs; this object's strings must be
     * non-null.
     */
    public boolean equals (AtmelClass1State x) {
        if ((customerId.equals (x.customerId)) && (cameraId.equals (x.cameraId)) && (softwareId.equals (x.softwareId))) return super. equals (x);
        return false;
      }

    public Object clone () {
        return super. clone ();
      }

    public void copy (CameraState x, CameraState y) {
       // Both arguments must be AtmelClass1State or a subclass; otherwise IllegalArgumentException
       // is thrown.
       if ((x instanceof AtmelClass1State) && (y instanceof AtmelClass1State)) copy ((AtmelClass1State) x, (AtmelClass1State) y);
        else   throw new IllegalArgumentException ();
      }

    /**
     * The strings are shared by reference, and the base fields are copied last.
     */
    public void copy (AtmelClass1State x, AtmelClass1State y) {
        y.customerId = x.customerId;
        y.cameraId = x.cameraId;
        y.softwareId = x.softwareId;
        super.copy (x, y);
      }
}
