/*
 * Holds one camera configuration: gain, offset, multiplexing, binning, clock choice, internal
 * clock rate, timing mode and integration period. equals and copy handle these eight fields
 * themselves, then pass to the CameraState versions for the inherited settings.
 */
import java.io.Serializable;

class ThomsonTH78CA13State extends CameraState implements Serializable
{

  public int gain = 0;

  public int offset = 1;
  public int multiplexing = 2;
  public int binning = 1;
  public int extclock = 1;
  public int intclock = 40000;
  public int timing = 0;
  public double intperiod = 1000;


 //--------------------------------------------------------------------------------------- equals
  @Override
  public boolean equals(CameraState cs1)
  {
   // Any other CameraState subclass, or null, compares unequal instead of failing the cast.
   if(cs1 instanceof ThomsonTH78CA13State)
    return(equals((ThomsonTH78CA13State)cs1));
   return(false);
  }

  public boolean equals(ThomsonTH78CA13State cs1)
  {
   // intperiod is compared exactly as a double.
   if(gain!=cs1.gain || offset!=cs1.offset || multiplexing!=cs1.multiplexing
      || binning!=cs1.binning || extclock!=cs1.extclock || intclock!=cs1.intclock
      || timing!=cs1.timing || intperiod!=cs1.intperiod)
     return(false);
    return(super.equals(cs1));
  }

 //---------------------------------------------------------------------------------- copy
  @Override
  public void copy(CameraState cs0, CameraState cs1)
  {
   // Both arguments must be this type; a mixed pair throws.
   if(cs0 instanceof ThomsonTH78CA13State && cs1 instanceof ThomsonTH78CA13State)
    copy((ThomsonTH78CA13State)cs0, (ThomsonTH78CA13State)cs1);
   else
    throw new IllegalArgumentException();
  }

  /**
   * Copies from cs0 into cs1, so the second argument is overwritten.
   */
  public void copy(ThomsonTH78CA13State cs0, ThomsonTH78CA13State cs1)
  {
   cs1.gain = cs0.gain;
   cs1.offset = cs0.offset;
   cs1.multiplexing = cs0.multiplexing;
   cs1.binning = cs0.binning;
   cs1.extclock = cs0.extclock;
   cs1.intclock = cs0.intclock;
   cs1.timing = cs0.timing;
   cs1.intperiod = cs0.intperiod;
   super.copy(cs0, cs1);
  }


}
