/*
 * Adds a version string to the camera state and extends equality and copying to cover it, handling
 * version first and then deferring to the parent CameraState for the inherited fields.
 */
import java.io.Serializable;

//=============================================================================
//  TakenakaClass1State.java

//=============================================================================
//
  class TakenakaClass1State extends CameraState implements Serializable
    {
    public String version = "";

//--------------------------------------------
    public boolean equals(CameraState c)
      {
      // Goes to the typed overload only when c is a TakenakaClass1State; any other CameraState, or
      // a null one, compares unequal because instanceof is false.
      if(c instanceof TakenakaClass1State) return equals((TakenakaClass1State)c);
      return false;
      }

    public boolean equals(TakenakaClass1State c)
      {
      if(!this.version.equals(c.version)) return false;
      return super.equals(c);
      }

//--------------------------------------------
    public void copy(CameraState a, CameraState b)
      {
      // Both arguments must be TakenakaClass1State or an IllegalArgumentException is thrown;
      // values flow from a into b.
      if(a instanceof TakenakaClass1State && b instanceof TakenakaClass1State)
        copy((TakenakaClass1State)a, (TakenakaClass1State)b);
      else throw new IllegalArgumentException();
      }

    public void copy(TakenakaClass1State a, TakenakaClass1State b)
      {
      b.version = a.version;
      super.copy(a, b);
      }
    }

/********** end of TakenakaClass1State.java **********/
